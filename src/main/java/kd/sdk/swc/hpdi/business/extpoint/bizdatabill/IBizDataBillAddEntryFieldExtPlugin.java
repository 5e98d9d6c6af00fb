/*
 * Extension point: lets an extension add fields to the business-data entry (bill grid and batch modify
 * page) after the standard fields are assembled.
 */
package kd.sdk.swc.hpdi.business.extpoint.bizdatabill;

import kd.sdk.swc.hpdi.common.events.AfterAddFieldContainerEventArgs;

/**
 * @desc 业务数据分录添加字段扩展插件
 */
public interface IBizDataBillAddEntryFieldExtPlugin {

    /**
     * 标准字段组装完成后调用，扩展字段放入 fieldParamMaps
     */
    default void afterAddFieldContainer(AfterAddFieldContainerEventArgs args) {
    }
}
