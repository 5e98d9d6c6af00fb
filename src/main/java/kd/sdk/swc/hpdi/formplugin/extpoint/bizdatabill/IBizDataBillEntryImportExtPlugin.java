/*
 * Extension point of the business-data bill's import template.
 */
package kd.sdk.swc.hpdi.formplugin.extpoint.bizdatabill;

import kd.sdk.swc.hpdi.common.events.BizDataBillEntryImportEventArgs;

/**
 * @desc 业务数据提报单分录导入扩展插件
 */
public interface IBizDataBillEntryImportExtPlugin {

    /**
     * 下载模板前设置人员行的字段默认值
     */
    default void beforeDownTemplateSetFieldDefaultValue(BizDataBillEntryImportEventArgs args) {
    }

    /**
     * 查询模板人员前改写人员过滤条件
     */
    default void beforeGetEmpForAddFilter(BizDataBillEntryImportEventArgs args) {
    }
}
