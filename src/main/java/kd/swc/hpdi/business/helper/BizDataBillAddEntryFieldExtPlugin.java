/*
 * The default of the add-entry-field extension point, used when no extension is registered.
 */
package kd.swc.hpdi.business.helper;

import kd.sdk.swc.hpdi.business.extpoint.bizdatabill.IBizDataBillAddEntryFieldExtPlugin;

/**
 * @desc 业务数据分录添加字段默认扩展插件，标准产品不添加字段
 */
public class BizDataBillAddEntryFieldExtPlugin implements IBizDataBillAddEntryFieldExtPlugin {
}
