/*
 * Checks of the values typed into the entry of a business-data bill and of the batch modify page: a value
 * against its item, the dates against each other, an amount against its currency's precision. A wrong
 * value is reported; a wrong date or currency on the bill also gets its old value back.
 */
package kd.swc.hpdi.business.helper;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.form.IFormView;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * @desc 提报单分录值校验
 */
public final class BizDataBillEntryCheckingHelper {

    private BizDataBillEntryCheckingHelper() {
    }

    /**
     * 校验单元格的值：纵向取本行业务项目（字段 value），横向取表头模板中该列的业务项目；不合法时提示
     */
    public static void checkValue(IFormView view, ChangeData changeData, String newValue, String fieldKey) {
        DynamicObject row = changeData.getDataEntity();
        // Only the vertical value column carries its item on the row. Any other key is a
        // horizontal column, whose item comes from the header template by lowercase item number. A
        // key with no matching item yields null, and then nothing is checked.
        DynamicObject bizItem = "value".equals(fieldKey) && row.containsProperty("bizitem")
                ? row.getDynamicObject("bizitem")
                : BizDataBillEntryHelper.getHorizontalBizItemMap(
                        view.getModel().getDataEntity().getDynamicObject("bizitemgroup")).get(fieldKey);
        // The row's currency, when the entry has that column, lets an amount item use the currency
        // precision as its decimal limit.
        DynamicObject currency = row.containsProperty("currency") ? row.getDynamicObject("currency") : null;
        String msg = getValueErrorMsg(bizItem, newValue, currency);
        if (msg != null) {
            // getRowIndex is zero-based, so index 0 shows as row 1. Unlike reject, the entered
            // value is not restored.
            view.showErrorNotification(rowMsg(changeData.getRowIndex() + 1, msg));
        }
    }

    /**
     * 生效日期不能晚于失效日期
     */
    public static void checkEffectiveDate(IFormView view, ChangeData cd, Date effectiveDate) {
        Date expiryDate = cd.getDataEntity().getDate("expirydate");
        // Requires a non-null effectiveDate. An empty expiry date skips the check.
        if (expiryDate != null && effectiveDate.after(expiryDate)) {
            reject(view, cd, "effectivedate", ResManager.loadKDString("生效日期不能晚于失效日期。",
                    "BizDataBillEntryCheckingHelper_6", SWC_HPDI_BUSINESS));
        }
    }

    /**
     * 失效日期不能早于生效日期
     */
    public static void checkExpiryDate(IFormView view, ChangeData cd, Date expiryDate) {
        Date effectiveDate = cd.getDataEntity().getDate("effectivedate");
        // Requires a non-null expiryDate. An empty effective date skips the check.
        if (effectiveDate != null && expiryDate.before(effectiveDate)) {
            reject(view, cd, "expirydate", ResManager.loadKDString("失效日期不能早于生效日期。",
                    "BizDataBillEntryCheckingHelper_7", SWC_HPDI_BUSINESS));
        }
    }

    /**
     * 币别变化后已录入值的小数位数不能超过币别精度，超过时提示并还原币别
     */
    public static void checkCurrencyPrecision(IFormView view, ChangeData cd, DynamicObject currency) {
        // Checks the value already on the row against the newly chosen currency. reject does
        // nothing when msg is null, so a value that fits keeps the new currency.
        String msg = getPrecisionErrorMsg(cd.getDataEntity().getString("value"), currency);
        reject(view, cd, "currency", msg == null ? null : rowMsg(cd.getRowIndex() + 1, msg));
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
        // The old value is written between beginInit and endInit, so restoring it is not handled
        // as a new user change and does not re-run these checks. updateView then refreshes that
        // one cell.
        model.beginInit();
        model.setValue(fieldKey, cd.getOldValue(), cd.getRowIndex());
        model.endInit();
        view.updateView(fieldKey, cd.getRowIndex());
    }

    private static final String SWC_HPDI_BUSINESS = "swc-hpdi-business";
    /** 数据类型：数值、金额、文本、日期 */
    private static final long TYPE_NUM = 1010L;
    private static final long TYPE_AMOUNT = 1020L;
    private static final long TYPE_TEXT = 1030L;
    private static final long TYPE_DATE = 1050L;

    /**
     * 币别变化后校验金额的小数位数不超过币别精度；值为空或非数值时不校验
     */
    public static void checkAmountValuePrecision(IFormView view, String value, DynamicObject currency,
            String fieldKey, int rowIndex) {
        // Only reports the problem; unlike checkCurrencyPrecision, it does not restore the
        // currency.
        String msg = getPrecisionErrorMsg(value, currency);
        if (msg != null) {
            view.showErrorNotification(rowMsg(rowIndex + 1, msg));
        }
    }

    /**
     * 金额的小数位数超过币别精度时的提示，未超过、值为空或非数值时为 null
     */
    private static String getPrecisionErrorMsg(String value, DynamicObject currency) {
        // An empty or non-numeric value gives null from toNumber, so there is no message.
        BigDecimal amount = toNumber(value);
        if (amount == null || currency == null) {
            return null;
        }
        int precision = currency.getInt("amtprecision");
        // stripTrailingZeros makes 12.500 count as scale 1, so trailing zeros never fail the
        // check. An integer such as 1200 strips to scale -2 and always passes.
        return amount.stripTrailingZeros().scale() <= precision ? null : ResManager.loadKDString(
                "金额“{0}”的小数位数超过币别“{1}”的精度{2}位。", "BizDataBillEntryCheckingHelper_0",
                SWC_HPDI_BUSINESS, value, currency.getString("name"), String.valueOf(precision));
    }

    /**
     * 值不符合业务项目（数据类型、长度、小数位数）时的提示，符合时为 null
     */
    public static String getValueErrorMsg(DynamicObject bizItem, String value, DynamicObject currency) {
        // Without an item or a value there is nothing to check, so an empty cell is accepted here.
        if (bizItem == null || value == null || value.isEmpty()) {
            return null;
        }
        String name = bizItem.getString("name");
        long dataType = bizItem.getLong("datatype.id");
        if (dataType == TYPE_NUM || dataType == TYPE_AMOUNT) {
            BigDecimal number = toNumber(value);
            if (number == null) {
                return ResManager.loadKDString("“{0}”须填写数值。", "BizDataBillEntryCheckingHelper_1",
                        SWC_HPDI_BUSINESS, name);
            }
            String scaleLimit = bizItem.getString("scalelimit");
            // An amount item with a currency takes the currency's precision; otherwise it takes
            // scalelimit, or 10 when scalelimit is empty. For example, an amount item with
            // currency precision 2 and value 3.145 has scale 3 > 2 and gets a message.
            int scale = dataType == TYPE_AMOUNT && currency != null ? currency.getInt("amtprecision")
                    : scaleLimit == null || scaleLimit.isEmpty() ? 10 : Integer.parseInt(scaleLimit);
            if (number.stripTrailingZeros().scale() > scale) {
                return ResManager.loadKDString("“{0}”的小数位数不能超过{1}位。", "BizDataBillEntryCheckingHelper_2",
                        SWC_HPDI_BUSINESS, name, String.valueOf(scale));
            }
        } else if (dataType == TYPE_TEXT) {
            // A datalength of 0 falls back to 1000 characters.
            int length = bizItem.getInt("datalength") == 0 ? 1000 : bizItem.getInt("datalength");
            if (value.length() > length) {
                return ResManager.loadKDString("“{0}”的长度不能超过{1}个字符。", "BizDataBillEntryCheckingHelper_3",
                        SWC_HPDI_BUSINESS, name, String.valueOf(length));
            }
        } else if (dataType == TYPE_DATE && toDate(value) == null) {
            return ResManager.loadKDString("“{0}”须填写日期（yyyy-MM-dd）。", "BizDataBillEntryCheckingHelper_4",
                    SWC_HPDI_BUSINESS, name);
        }
        return null;
    }

    private static String rowMsg(int rowNo, String msg) {
        return ResManager.loadKDString("第{0}行：{1}", "BizDataBillEntryCheckingHelper_5", SWC_HPDI_BUSINESS,
                String.valueOf(rowNo), msg);
    }

    private static BigDecimal toNumber(String value) {
        try {
            // Trims before parsing, so " 5 " is accepted. Text that BigDecimal rejects gives null
            // instead of an exception.
            return value == null || value.isEmpty() ? null : new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static java.util.Date toDate(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Strict parsing rejects a 13th month or a 30th of February instead of rolling it into the
        // next month.
        format.setLenient(false);
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
