/*
 * Adds confirmed export of bill entry rows to a form. After the template-export operation it picks
 * the entry key, stores it in the page cache and counts rows through BizDataBillEntryGridHelper.
 * With no rows it shows a tip; otherwise it asks for confirmation. confirmCallBack then does one
 * of two things, depending on the callback id: it opens the modal export-config form, fed from the
 * page cache, or it downloads the template for all rows. When the form was opened with SOURCE
 * "WF", operations get permission-related option variables and the callback's permission check is
 * skipped.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.export.SWCExportDynamicEntryPlugin;

public final class BizDataBillEntryExportPlugin extends SWCExportDynamicEntryPlugin {

    private static final String OP_EXPORTTPL = "donothing_exportbytpl"; // 模板导出按钮

    private static final String CONFIRM_EXPORT = "confirm_exprot"; // 使用勾选导出弹框confirm回调

    private static final String CONFIRM_EXPORTTPL = "confirm_exprotbytpl"; // 使用模板导出弹框confirm回调
    private static final String EXPORT_ENTRYKEY = "EXPORT_ENTRYKEY";

    /**
     * Applies to every operation on the form, not only exports. Both option variables are set as
     * strings ("true") and only when the SOURCE custom parameter is exactly "WF".
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if ("WF".equals(
            this.getView().getFormShowParameter().getCustomParam("SOURCE"))){
            FormOperate operate = (FormOperate)args.getSource();
            operate.getOption().setVariableValue("ishasright", String.valueOf(true));
            operate.getOption().setVariableValue("skipCheckDataPermission", Boolean.toString(true));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 使用模板导出
        final String operateKey = args.getOperateKey();
        if (OP_EXPORTTPL.equals(operateKey)) {
            IFormView view = this.getView();
            String entryKey = (String) view.getFormShowParameter().getCustomParam(EXPORT_ENTRYKEY);
            // A null or empty custom parameter falls back to the "entryentity" entry.
            entryKey = SWCStringUtils.isEmpty(entryKey) ? "entryentity" : entryKey;
            // Cached so the confirm callback, which arrives later, can pass the same entry key to
            // the export-config form.
            getView().getPageCache().put(EXPORT_ENTRYKEY, entryKey);
            int rowCount = getEntryRowCount(view, entryKey);
            String noDataMsg = ResManager.loadKDString("暂无数据可以导出。", "BizDataBillEntryExportPlugin_0", "swc-hpdi-formplugin",
                new Object[0]);
            // With zero rows no confirmation is shown, so confirmCallBack is never reached for
            // this export.
            if (rowCount == 0) {
                this.getView().showTipNotification(noDataMsg);
                return;
            }
            // MessageFormat inserts the count with locale grouping, so 1200 rows shows as "1,200"
            // in an English locale.
            String msg = MessageFormat.format(ResManager.loadKDString("本次将导出{0}行数据，点击“确定”开始执行。", "BizDataBillEntryExportPlugin_1", "swc-hpdi-formplugin", new Object[0]),
                rowCount);
            // The callback id decides which branch of confirmCallBack handles the answer.
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONFIRM_EXPORTTPL, this);
            view.showConfirm(msg, MessageBoxOptions.OKCancel, confirmCallBacks);
        }
    }

    /**
     * The count comes from the helper over the whole view; it is the same source the grid uses for
     * its row count outside ADD mode.
     */
    protected int getEntryRowCount(IFormView view, String entryKey) {
        return BizDataBillEntryGridHelper.getRowCountCore(this.getView());
    }

    // 弹框Confirm回调
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // Runs before either branch and for every result, Cancel included, so a failing check
        // stops both the config form and the download.
        if (!"WF".equals(this.getView().getFormShowParameter().getCustomParam("SOURCE"))){
            //校验取消业务数据和相关操作功能权限
            SWCPermissionServiceHelper.checkCancelDataAndFunctionRightWithException(this.getView(), true);
        }

        // Only a Yes result for this callback id proceeds; any other answer leaves the view
        // unchanged.
        if (CONFIRM_EXPORT.equals(evt.getCallBackId()) && MessageBoxResult.Yes.equals(evt.getResult())) {
            String pageId = getView().getPageId();
            // 跳plugin的路径
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hpdi_bizdatabillentryexportconfig");
            SWCSecurityServiceHelper.setSwcSecurityFlag(showParameter);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("pageid", pageId);
            // These values pass through from the page cache as stored, giving the config form the
            // total, entry key and column layout of this page.
            showParameter.setCustomParam("EXPORT_TOTAL", this.getView().getPageCache().get("EXPORT_TOTAL"));
            showParameter.setCustomParam("entrykey", this.getView().getPageCache().get(EXPORT_ENTRYKEY));
            showParameter.setCustomParam("entryColumnWrapper", this.getView().getPageCache().get("EntryColumnWrapper"));
            String hideenEntryFields = (String) getView().getFormShowParameter().getCustomParam("hideen_entry_fields");
            showParameter.setCustomParam("hideen_entry_fields", hideenEntryFields);
            this.getView().showForm(showParameter);
        }

        // 使用模板导出按钮操作Confirm回调
        if (CONFIRM_EXPORTTPL.equals(evt.getCallBackId()) && MessageBoxResult.Yes.equals(evt.getResult())) {
            // Here the download uses the fixed "entryentity" key rather than the cached one.
            String entryKey = "entryentity";
            BizDataBillEntryImpTplDownLoadHelper tplDownLoadHelper = new BizDataBillEntryImpTplDownLoadHelper(this.getView(), entryKey,
                null, "2");
            tplDownLoadHelper.downloadTemplateAll();
        }
    }
}
