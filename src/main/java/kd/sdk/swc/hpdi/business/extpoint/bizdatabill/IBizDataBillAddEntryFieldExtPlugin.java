/*
 * Extension point of the business-data bill's entry grid: adds or rearranges columns.
 */
package kd.sdk.swc.hpdi.business.extpoint.bizdatabill;

import kd.sdk.swc.hpdi.common.events.AfterAddFieldContainerEventArgs;

/**
 * @desc 业务数据提报单分录添加字段扩展插件
 */
public interface IBizDataBillAddEntryFieldExtPlugin {

    /**
     * 标准字段添加后：可在参数中加入额外字段、修改标准字段、隐藏模板列、改写模板提示与批注
     */
    default void afterAddFieldContainer(AfterAddFieldContainerEventArgs args) {
    }
}
