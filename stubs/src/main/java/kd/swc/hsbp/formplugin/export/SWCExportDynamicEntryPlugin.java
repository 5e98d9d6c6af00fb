/*
 * Replacement of the sibling library's export base of a form with a dynamic entry grid (not the library
 * itself). Its export operation (donothing_exportentry) counts the rows of the entry (custom param
 * EXPORT_ENTRYKEY, else entryentity); with none it shows a tip, otherwise it keeps the entry key, the
 * total and the grid's columns in the page cache (EXPORT_ENTRYKEY, EXPORT_TOTAL, EntryColumnWrapper)
 * and asks for confirmation with the callback confirm_exprot, aimed at the plug-in; the subclass opens
 * the export form from there.
 */
package kd.swc.hsbp.formplugin.export;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCBaseFormPlugin;

public abstract class SWCExportDynamicEntryPlugin extends SWCBaseFormPlugin {

    private static final String OP_EXPORT = "donothing_exportentry";
    private static final String ENTRY_KEY = "EXPORT_ENTRYKEY";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        if (!OP_EXPORT.equals(args.getOperateKey()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        IFormView view = getView();
        String entryKey = (String) view.getFormShowParameter().getCustomParam(ENTRY_KEY);
        entryKey = SWCStringUtils.isEmpty(entryKey) ? "entryentity" : entryKey;
        int total = getEntryRowCount(view, entryKey);
        if (total == 0) {
            view.showTipNotification(ResManager.loadKDString("没有可导出的分录数据。", "SWCExportDynamicEntryPlugin_0",
                    "swc-hsbp-formplugin"));
            return;
        }
        view.getPageCache().put(ENTRY_KEY, entryKey);
        view.getPageCache().put("EXPORT_TOTAL", String.valueOf(total));
        view.getPageCache().put("EntryColumnWrapper",
                SerializationUtils.serializeToBase64(SWCExportEntryHelper.readEntryColumnInfo(view, entryKey)));
        view.showConfirm(MessageFormat.format(ResManager.loadKDString("将导出{0}行分录数据，是否继续？",
                "SWCExportDynamicEntryPlugin_1", "swc-hsbp-formplugin"), total), MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener("confirm_exprot", this));
    }

    /** The number of rows of the entry: those of the model. */
    protected int getEntryRowCount(IFormView view, String entryKey) {
        return view.getModel().getEntryRowCount(entryKey);
    }
}
