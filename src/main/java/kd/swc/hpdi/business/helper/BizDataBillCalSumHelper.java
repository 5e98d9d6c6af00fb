/*
 * Totals of the item columns of a horizontal business-data bill.
 */
package kd.swc.hpdi.business.helper;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;

/**
 * @desc 提报单合计计算
 */
public final class BizDataBillCalSumHelper {

    /**
     * Holds no state, so the one shared instance can serve every view.
     */
    private static final BizDataBillCalSumHelper INSTANCE = new BizDataBillCalSumHelper();

    private BizDataBillCalSumHelper() {
    }

    public static BizDataBillCalSumHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 按业务项目列合计数值，写入分录合计行；非数值的单元格不参与合计
     */
    public void doCalculate(IFormView view) {
        DynamicObject group = view.getModel().getDataEntity().getDynamicObject("bizitemgroup");
        // Without a template there are no item columns, so the totals row is left unchanged.
        if (group == null) {
            return;
        }
        Map<String, Object> totals = new LinkedHashMap<>(16);
        for (String fieldKey : BizDataBillEntryHelper.getHorizontalBizItemMap(group).keySet()) {
            BigDecimal total = BigDecimal.ZERO;
            for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
                Object value = row.containsProperty(fieldKey) ? row.get(fieldKey) : null;
                // Only plain decimals such as -12.50 are added. Values like 1e3, +5 or 1,000 fail
                // the pattern and are skipped.
                if (value != null && value.toString().trim().matches("-?\\d+(\\.\\d+)?")) {
                    total = total.add(new BigDecimal(value.toString().trim()));
                }
            }
            // A column with no numeric cells shows 0. The LinkedHashMap keeps the template's
            // column order.
            totals.put(fieldKey, total.toPlainString());
        }
        EntryGrid grid = view.getControl("entryentity");
        grid.setFloatButtomData(totals);
    }
}
