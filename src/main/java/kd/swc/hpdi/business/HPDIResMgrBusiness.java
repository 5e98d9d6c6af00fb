/*
 * Localized texts of the business layer.
 */
package kd.swc.hpdi.business;

import kd.bos.dataentity.resource.ResManager;

/**
 * @desc 业务层多语言文本
 */
public final class HPDIResMgrBusiness {

    private HPDIResMgrBusiness() {
    }

    public static String getMsgOfRollbackSuccess() {
        return ResManager.loadKDString("撤回成功。", "HPDIResMgrBusiness_0", "swc-hpdi-business");
    }
}
