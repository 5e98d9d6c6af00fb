/*
 * Shows in a dialog how many rows are selected in the parent list view, and after the dialog's
 * save operation returns to that list and closes.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;

/**
 * @desc 业务数据引用-选择统计期间插件
 */
public final class BizDataCalSalaryPlugin extends AbstractFormPlugin {
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        this.init();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        switch (key) {
            case "dosave":
                this.afterSaveDo();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // The parent view must be a list view; the label shows its selected-row count, e.g. 5
        // selected rows give "5".
        IListView listView = (IListView) this.getView().getParentView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        Label labelTotal = this.getView().getControl("totalnum");
        labelTotal.setText(String.valueOf(selectedRows.size()));
    }

    /**
     * 返回数据给父页面，并关闭弹框
     */
    private void afterSaveDo() {
        // The dialog returns its own form identifier as the data, then closes.
        this.getView().returnDataToParent("hpdi_bizdatacalsalary");
        this.getView().close();
    }
}
