/*
 * Default of the entry-grid column extension point: adds nothing.
 */
package kd.swc.hpdi.business.helper;

import kd.sdk.swc.hpdi.business.extpoint.bizdatabill.IBizDataBillAddEntryFieldExtPlugin;

/**
 * @desc 业务数据提报单分录添加字段默认扩展实现
 */
public class BizDataBillAddEntryFieldExtPlugin implements IBizDataBillAddEntryFieldExtPlugin {
}
