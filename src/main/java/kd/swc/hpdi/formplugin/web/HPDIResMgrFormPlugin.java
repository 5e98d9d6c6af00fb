/*
 * The texts the form plug-ins show, in one place.
 */
package kd.swc.hpdi.formplugin.web;

import kd.bos.dataentity.resource.ResManager;

/**
 * @desc 表单插件多语言文本
 */
public final class HPDIResMgrFormPlugin {

    private HPDIResMgrFormPlugin() {
    }

    public static String getMsgOfRefreshTransStatusSuccess() {
        return ResManager.loadKDString("刷新推送状态成功。", "HPDIResMgrFormPlugin_0", "swc-hpdi-formplugin");
    }

    public static String getMsgOfSelectBizItemGroupFirst() {
        return ResManager.loadKDString("请先选择“业务数据模板”。", "HPDIResMgrFormPlugin_1", "swc-hpdi-formplugin");
    }
}
