/*
 * Helpers of the business-data bill page: the totals button and the save before entries are added.
 */
package kd.swc.hpdi.business.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import java.util.Map;
import kd.bos.entity.param.CustomParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * @desc 业务数据提报单帮助类
 */
public final class BizDataBillHelper {

    private static final String AUTO_CALC_SUMMARY = "SWC_HPDI_BIZDATABILL_AUTOCALCSUMMARY";

    private BizDataBillHelper() {
    }

    /**
     * 计算合计按钮仅横表显示
     */
    public static void setVisibleBtnCalsummary(IFormView view) {
        // The button is shown only when BizDataBillEntryHelper.isHorizontalTable reports a
        // horizontal table and hidden otherwise, so the result follows whatever that check returns
        // at the moment of the call.
        view.setVisible(BizDataBillEntryHelper.isHorizontalTable(view), "btn_calsummary");
    }

    /**
     * 系统参数：横表是否自动计算汇总行
     */
    public static boolean isAutoCalcSummary() {
        CustomParam param = new CustomParam();
        param.getSearchKeySet().add(AUTO_CALC_SUMMARY);
        Map<String, String> values = SystemParamServiceHelper.loadCustomParameterFromCache(param);
        // The value is read from the parameter cache. Only the text "true", in any letter case,
        // gives true; a missing key yields null, and equalsIgnoreCase(null) is false, so an unset
        // parameter means no automatic summary.
        return "true".equalsIgnoreCase(values.get(AUTO_CALC_SUMMARY));
    }

    /**
     * 单据未保存或已修改时需要先保存
     */
    public static boolean checkBillIsNeedSave(IFormView view, Object unused) {
        Object pk = view.getModel().getDataEntity().getPkValue();
        // The checks run in order and stop at the first true one. A null key or a key of 0 means a
        // new bill and skips the existence query. Otherwise a key with no stored record, or
        // unsaved changes in the model, also requires a save. The null test must come before the
        // Number cast.
        return pk == null || ((Number) pk).longValue() == 0L
                || !HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.isExists(pk) || view.getModel().getDataChanged();
    }

    /**
     * 添加分录前校验表头必填项并保存单据，失败时提示并取消操作
     */
    public static boolean checkAndSaveBaseData(IFormView view, BeforeDoOperationEventArgs args) {
        DynamicObject bill = view.getModel().getDataEntity();
        // All three header fields are required. If any is blank, the triggering operation is
        // cancelled and no save is attempted.
        if (SWCObjectUtils.isEmpty(bill.getString("billname")) || bill.getDynamicObject("adminorg") == null
                || bill.getDynamicObject("calperiod") == null) {
            view.showTipNotification(ResManager.loadKDString("请填写“单据名称”、“行政组织”、“薪资期间”。",
                    "BizDataBillHelper_0", "swc-hpdi-business", new Object[0]));
            args.setCancel(true);
            return false;
        }
        if (checkBillIsNeedSave(view, null)) {
            OperateOption option = OperateOption.create();
            // The save is run with the operation variable is_self_save set to "true", which the
            // save operation's plug-ins can read. If the save fails, the original operation is
            // cancelled. A true result means the header is complete and the bill is stored
            // unchanged.
            option.setVariableValue("is_self_save", "true");
            OperationResult result = view.invokeOperation("save", option);
            if (!result.isSuccess()) {
                args.setCancel(true);
                return false;
            }
        }
        return true;
    }
}
