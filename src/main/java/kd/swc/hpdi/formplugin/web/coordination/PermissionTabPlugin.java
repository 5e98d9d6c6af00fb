/*
 * Builds a permission-aware tab control for a form and closes the host view when an embedded tab
 * form closes. loadCustomControlMetas reads the form's runtime metadata and finds the top-level
 * control keyed tabap. It drops every tab item the current user lacks permission for under the app
 * id and the given permission item, then adds the rebuilt control to the event's items.
 * beforeShowEmbedForm attaches a close callback with action id tab_item_closed to each embedded
 * form, and closedCallBack closes this view when that callback arrives.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.embedform.BeforeShowEmbedFormEvent;
import kd.bos.form.control.embedform.EmbedFormListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

/**
 * <p> 权限分配tab标签页 展示插件 </p>
 */
public class PermissionTabPlugin extends AbstractFormPlugin implements EmbedFormListener {

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        FormShowParameter showParameter = (FormShowParameter)e.getSource();
        String formId = showParameter.getFormId();

        TabAp tabAp = PermissionTabPlugin.findApByPath(formId, MetaCategory.Form, "tabap");
        // A form without a top-level tabap, or with no tab items, gets no custom control from this
        // method.
        if (tabAp == null) {
            return;
        }
        List<ControlAp<?>> items = tabAp.getItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        // 过滤没有查看权限的页签
        items.removeIf(next -> !SWCPermissionServiceHelper.hasPermission(RequestContext.get()
            .getCurrUserId(), RequestContext.get()
            .getOrgId(), showParameter.getAppId(), next.getKey(), "47150e89000000ac"));
        // The rebuilt control map is added to the event's items.
        Map<String, Object> control = tabAp.createControl();
        e.getItems()
            .add(control);
    }

    @Override
    public void beforeShowEmbedForm(final BeforeShowEmbedFormEvent beforeShowEmbedFormEvent) {
        FormShowParameter parameter = beforeShowEmbedFormEvent.getShowParameter();
        if (parameter != null) {
            // The action id tab_item_closed is what closedCallBack matches to close this view.
            parameter.setCloseCallBack(new CloseCallBack(this, "tab_item_closed"));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("tab_item_closed".equals(actionId)) {
            this.getView()
                .close();
        }
    }


    // 读取表单运行时元数据，按标识查找顶层控件
    public static <T extends ControlAp> T findApByPath(String template, MetaCategory category, final String key) {
        // Only top-level items are searched, so a control nested in a container is not found and
        // null is returned. The cast to T is unchecked, so the caller must request the matching
        // control type.
        FormMetadata formMetadata = (FormMetadata)MetadataDao
            .readRuntimeMeta(MetadataDao.getIdByNumber(template, category), category);
        List<ControlAp<?>> listControls = formMetadata.getItems();
        for (ControlAp<?> control : listControls) {
            if (control.getKey()
                .equals(key)) {
                return (T)control;
            }
        }
        return null;
    }
}
