package kd.swc.hpdi.formplugin.web.bizdata;

import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillPlugin;

/**
 * @desc 业务数据单插件
 */
public final class BizDataBillPlugin extends SWCCoreBaseBillPlugin {
}
