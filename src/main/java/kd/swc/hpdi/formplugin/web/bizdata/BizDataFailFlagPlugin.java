/*
 * Runs as a dialog over a bill view with an entry grid. On open it verifies the security flag. After
 * save it returns the entered reason to the parent as a map under "approvedesc" and closes.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;

/**
 * @desc 业务数据提报单-打回标记插件
 */
public final class BizDataFailFlagPlugin extends AbstractFormPlugin {


    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        SWCSecurityServiceHelper.checkSwcSecurityFlag(evt);
        super.preOpenForm(evt);
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("dosave".equals(args.getOperateKey())) {
            this.afterSaveDo();
        }
    }


    /**
     * 返回打回原因给父页面，并关闭弹框
     */
    private void afterSaveDo() {
        Map<String, Object> returnData = new HashMap<>(1);
        returnData.put("approvedesc", this.getModel().getValue("approvedesc"));
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }
}
