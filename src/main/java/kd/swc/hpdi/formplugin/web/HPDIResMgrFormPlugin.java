/*
 * Texts shown by several plug-ins of the application.
 */
package kd.swc.hpdi.formplugin.web;

import kd.bos.dataentity.resource.ResManager;

/**
 * @desc 业务数据提报多语言资源
 */
public final class HPDIResMgrFormPlugin {

    private HPDIResMgrFormPlugin() {
    }

    public static String getMsgOfRefreshTransStatusSuccess() {
        return ResManager.loadKDString("刷新推送状态成功。", "HPDIResMgrFormPlugin_0", "swc-hpdi-formplugin", new Object[0]);
    }
}
