/*
 * Static helpers of the business-data bill.
 */
package kd.swc.hpdi.business.helper;

import java.util.Map;

import kd.bos.entity.param.CustomParam;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * @desc 业务数据提报单帮助类
 */
public final class BizDataBillHelper {

    private static final String AUTO_CALC_SUMMARY = "SWC_HPDI_BIZDATABILL_AUTOCALCSUMMARY";

    private BizDataBillHelper() {
    }

    /**
     * 单据未保存或有修改时需要先保存
     */
    public static boolean checkBillIsNeedSave(IFormView view, Object args) {
        Object pk = view.getModel().getDataEntity().getPkValue();
        if (pk == null || ((Number) pk).longValue() == 0L
                || !HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.isExists(pk)) {
            return true;
        }
        return view.getModel().getDataChanged();
    }

    /**
     * 系统参数：横表是否自动计算汇总行
     */
    public static boolean isAutoCalcSummary() {
        CustomParam param = new CustomParam();
        param.getSearchKeySet().add(AUTO_CALC_SUMMARY);
        Map<String, String> values = SystemParamServiceHelper.loadCustomParameterFromCache(param);
        return "true".equalsIgnoreCase(values.get(AUTO_CALC_SUMMARY));
    }
}
