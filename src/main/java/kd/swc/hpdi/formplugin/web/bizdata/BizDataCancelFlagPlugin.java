/*
 * Runs as a dialog over a bill view with an entry grid. On open it verifies the security flag,
 * then counts the parent's selected entry rows and how many of them carry approval status "1".
 * After save it returns to the parent and closes.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;

/**
 * @desc 业务数据确认列表-人工取消协议数据标记插件
 */
public final class BizDataCancelFlagPlugin extends AbstractFormPlugin {


    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        // The flag check runs before the base preOpenForm, so it takes effect before any other
        // opening logic.
        SWCSecurityServiceHelper.checkSwcSecurityFlag(evt);
        super.preOpenForm(evt);
    }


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
        int[] selectRows = BizDataHelper.getEntryIndexArrByEntryName(this.getView().getParentView(), "entryentity");
        DynamicObjectCollection bizDataBillEntry = this.getView().getParentView().getModel().
                getEntryEntity("entryentity");
        int flagNum = 0;
        // The selected indexes address rows in the parent's entry collection. E.g. three selected
        // rows with statuses "1", "0", "1" show 3 in totalnum and 2 in flagnum.
        for (int row : selectRows) {
            DynamicObject bizDataDy = bizDataBillEntry.get(row);

            String dataApproveStatus = bizDataDy.getString("dataapprovestatus");
            if ("1".equals(dataApproveStatus)) {
                flagNum += 1;
            }
        }
        Label labelTotal = this.getView().getControl("totalnum");
        labelTotal.setText(String.valueOf(selectRows.length));
        Label labelFlag = this.getView().getControl("flagnum");
        labelFlag.setText(String.valueOf(flagNum));
    }


    /**
     * 返回数据给父页面，并关闭弹框
     */
    private void afterSaveDo() {
        // The form identifier is returned as the data, then the dialog closes.
        this.getView().returnDataToParent("hpdi_bizdatacancelflag");
        this.getView().close();
    }
}
