/*
 * Checks of the values typed into the entry of a business-data bill; a wrong value is reported and the
 * cell gets its old value back.
 */
package kd.swc.hpdi.business.helper;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;

/**
 * @desc 提报单分录值校验
 */
public final class BizDataBillEntryCheckingHelper {

    /**
     * 数值、金额类型的业务项目数据类型
     */
    private static final long DATATYPE_NUMBER = 1010L;
    private static final long DATATYPE_AMOUNT = 1020L;

    private BizDataBillEntryCheckingHelper() {
    }

    /**
     * 按业务项目的数据类型、小数位数和长度校验录入值
     */
    public static void checkValue(IFormView view, ChangeData cd, String newValue, String fieldKey) {
        DynamicObject bizItem = "value".equals(fieldKey) ? cd.getDataEntity().getDynamicObject("bizitem")
                : BizDataBillEntryHelper.getHorizontalBizItemMap(
                        view.getModel().getDataEntity().getDynamicObject("bizitemgroup")).get(fieldKey);
        if (bizItem == null) {
            return;
        }
        String name = bizItem.getString("name");
        long dataType = bizItem.getLong("datatype.id");
        int scale = bizItem.getInt("scalelimit");
        int length = bizItem.getInt("datalength");
        String message = null;
        if (dataType == DATATYPE_NUMBER || dataType == DATATYPE_AMOUNT) {
            if (!newValue.trim().matches("-?\\d+(\\.\\d+)?")) {
                message = ResManager.loadKDString("“{0}”的值应为数值。", "BizDataBillEntryCheckingHelper_0",
                        "swc-hpdi-business", new Object[] {name});
            } else if (new BigDecimal(newValue.trim()).scale() > scale) {
                message = ResManager.loadKDString("“{0}”的值最多保留{1}位小数。", "BizDataBillEntryCheckingHelper_1",
                        "swc-hpdi-business", new Object[] {name, String.valueOf(scale)});
            }
        }
        if (message == null && length > 0 && newValue.length() > length) {
            message = ResManager.loadKDString("“{0}”的值长度不能超过{1}。", "BizDataBillEntryCheckingHelper_2",
                    "swc-hpdi-business", new Object[] {name, String.valueOf(length)});
        }
        reject(view, cd, fieldKey, message);
    }

    /**
     * 生效日期不能晚于失效日期
     */
    public static void checkEffectiveDate(IFormView view, ChangeData cd, Date effectiveDate) {
        Date expiryDate = cd.getDataEntity().getDate("expirydate");
        if (expiryDate != null && effectiveDate.after(expiryDate)) {
            reject(view, cd, "effectivedate", ResManager.loadKDString("生效日期不能晚于失效日期。",
                    "BizDataBillEntryCheckingHelper_3", "swc-hpdi-business", new Object[0]));
        }
    }

    /**
     * 失效日期不能早于生效日期
     */
    public static void checkExpiryDate(IFormView view, ChangeData cd, Date expiryDate) {
        Date effectiveDate = cd.getDataEntity().getDate("effectivedate");
        if (effectiveDate != null && expiryDate.before(effectiveDate)) {
            reject(view, cd, "expirydate", ResManager.loadKDString("失效日期不能早于生效日期。",
                    "BizDataBillEntryCheckingHelper_4", "swc-hpdi-business", new Object[0]));
        }
    }

    /**
     * 已录入值的小数位数不能超过币别精度
     */
    public static void checkCurrencyPrecision(IFormView view, ChangeData cd, DynamicObject currency) {
        String value = cd.getDataEntity().getString("value");
        if (value == null || !value.trim().matches("-?\\d+(\\.\\d+)?")) {
            return;
        }
        int precision = currency.getInt("amtprecision");
        if (new BigDecimal(value.trim()).scale() > precision) {
            reject(view, cd, "currency", ResManager.loadKDString("“值”的小数位数超过币别“{0}”的精度{1}位。",
                    "BizDataBillEntryCheckingHelper_5", "swc-hpdi-business",
                    new Object[] {currency.getString("name"), String.valueOf(precision)}));
        }
    }

    /**
     * 提示错误并还原单元格原值
     */
    private static void reject(IFormView view, ChangeData cd, String fieldKey, String message) {
        if (message == null) {
            return;
        }
        view.showErrorNotification(message);
        IDataModel model = view.getModel();
        model.beginInit();
        model.setValue(fieldKey, cd.getOldValue(), cd.getRowIndex());
        model.endInit();
        view.updateView(fieldKey, cd.getRowIndex());
    }
}
