/*
 * Default of the import-template extension point: changes nothing.
 */
package kd.swc.hpdi.business.helper;

import kd.sdk.swc.hpdi.formplugin.extpoint.bizdatabill.IBizDataBillEntryImportExtPlugin;

/**
 * @desc 业务数据提报单分录导入默认扩展实现
 */
public class BizDataBillEntryImportExtPlugin implements IBizDataBillEntryImportExtPlugin {
}
