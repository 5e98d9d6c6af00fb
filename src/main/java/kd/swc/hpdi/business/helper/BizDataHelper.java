/*
 * Static helpers shared by the business-data plug-ins.
 */
package kd.swc.hpdi.business.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.bos.form.control.EntryGrid;

/**
 * @desc 业务数据帮助类
 */
public final class BizDataHelper {

    private BizDataHelper() {
    }

    /**
     * 分录选中行的行号，未选中时为空数组
     */
    public static int[] getEntryIndexArrByEntryName(IFormView view, String entryKey) {
        EntryGrid entryGrid = view.getControl(entryKey);
        return entryGrid == null ? new int[0] : entryGrid.getSelectRows();
    }

    /**
     * 业务项目组F7的业务组织权限过滤：创建组织在有权组织内
     */
    public static QFilter getOrgFilterBizOrgPerm(String appId) {
        return SWCPermissionServiceHelper.getOrgFilterByOrgPerm(appId, "hpdi_bizdatabill", PERM_ITEM_QUERY,
                "hsbs_bizitemgroup");
    }

    /**
     * 业务数据列表行的业务组织权限过滤：全部组织有权时为恒真条件
     */
    public static QFilter assembleOrgFilterByBizOrgPerm(String appId) {
        HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs(appId, "hpdi_bizdatabill", PERM_ITEM_QUERY);
        if (permOrgs.hasAllOrgPerm()) {
            return new QFilter("1", "=", 1);
        }
        return new QFilter("org", "in", permOrgs.getHasPermOrgs());
    }

    /**
     * 当前用户是否有该组织的业务数据提报查询权限
     */
    public static boolean hasOrgPermission(long orgId, String appId) {
        HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs(appId, "hpdi_bizdatabill", PERM_ITEM_QUERY);
        return permOrgs.hasAllOrgPerm() || permOrgs.getHasPermOrgs().contains(orgId);
    }

    /**
     * 废弃前确认，回调标识 abandon_confirm 交由界面插件处理
     */
    public static void abandonBeforeDo(IFormView view) {
        view.showConfirm(ResManager.loadKDString("废弃后数据将无法恢复，是否继续？", "BizDataHelper_0", "swc-hpdi-business"),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("abandon_confirm"));
    }

    /**
     * 废弃确认框关闭：确认则执行废弃操作 doabandon
     */
    public static void abandonCheckClose(IFormView view, MessageBoxClosedEvent evt) {
        if (MessageBoxResult.Yes.equals(evt.getResult())) {
            view.invokeOperation("doabandon");
        }
    }

    /**
     * 废弃操作结果提示，失败信息由操作结果本身展示
     */
    public static void afterDoAbandon(IFormView view, AfterDoOperationEventArgs args) {
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            view.showSuccessNotification(ResManager.loadKDString("废弃成功。", "BizDataHelper_1", "swc-hpdi-business"));
        }
    }

    private static final String PERM_ITEM_QUERY = "47150e89000000ac";
}
