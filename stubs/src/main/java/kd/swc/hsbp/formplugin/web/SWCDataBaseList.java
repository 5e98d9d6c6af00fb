/*
 * Replacement of the sibling library's base list plug-in (not the library itself).
 */
package kd.swc.hsbp.formplugin.web;

import kd.bos.form.control.events.ClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

public class SWCDataBaseList extends AbstractListPlugin implements ClickListener {

    protected String getCheckRightAppId(String defaultAppId) {
        return SWCPermissionServiceHelper.getCheckRightAppId(getView(), defaultAppId);
    }
    /** The page-cache scope of the list's rows (fileQFilter, a serialized filter) joins its filters. */
    @Override
    public void setFilter(kd.bos.form.events.SetFilterEvent e) {
        String fileQFilter = getPageCache().get("fileQFilter");
        if (fileQFilter != null && !fileQFilter.isEmpty()) {
            e.getQFilters().add(kd.bos.orm.query.QFilter.fromSerializedString(fileQFilter));
        }
    }

    /**
     * After batchedit or batchsave, opens the form the subclass cached for it (batchEditPageNum,
     * batchSavePageNum); batch save hands on the list's paramKey.
     */
    @Override
    public void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs e) {
        String key = e.getOperateKey();
        String formId = "batchedit".equals(key) ? getPageCache().get("batchEditPageNum")
                : "batchsave".equals(key) ? getPageCache().get("batchSavePageNum") : null;
        if (formId == null || formId.isEmpty() || !e.getOperationResult().isSuccess()) {
            return;
        }
        kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(kd.bos.form.ShowType.Modal);
        if ("batchsave".equals(key)) {
            parameter.setCustomParam("paramKey", getView().getFormShowParameter().getCustomParam("paramKey"));
        }
        getView().showForm(parameter);
    }
}
