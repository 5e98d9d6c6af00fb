/*
 * Vertical business data: one modify row per business data (hpdi_bizdata), its item, value and currency.
 */
package kd.swc.hpdi.business.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.swc.hpdi.business.helper.BizDataBillEntryCheckingHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @desc 纵向业务数据批量修改服务
 */
public class VerBizDataUpdateService extends AbstractBizDataUpdateService {

    /**
     * Builds the columns for one business data per row. The item and code columns are locked, and
     * the expiry date column is hidden unless isCircle is true.
     */
    @Override
    public List<Map<String, Object>> assembleSchema(List<Long> itemIdList, boolean isCircle) {
        List<Map<String, Object>> schema = new ArrayList<>(16);
        schema.add(column(KEY_DATA_ID, "数据id", "TEXT", true, false));
        schema.add(column(KEY_DATA_INDEX, "序号", "TEXT", true, false));
        // The template column is hidden and locked, and setValues never writes it back.
        schema.add(column("bizitemgroup", text("业务数据模板", 0), "BASEDATA", true, true));
        schema.add(column("bizdatacode", text("业务数据编码", 1), "TEXT", false, true));
        schema.add(column("bizitem", text("业务项目", 2), "BASEDATA", false, true));
        schema.add(column("value", text("值", 3), "TEXT", false, false));
        schema.add(column("currency", text("币别", 4), "BASEDATA", false, false));
        schema.add(column("calfrequency", text("计薪频度", 5), "BASEDATA", false, false));
        schema.add(column("payrollgrp", text("薪资核算组", 6), "BASEDATA", false, false));
        schema.add(column("effectivedate", text("生效日期", 7), "DATETIME", false, false));
        schema.add(column("expirydate", text("失效日期", 8), "DATETIME", !isCircle, false));
        return schema;
    }

    /**
     * Loads the text under VerBizDataUpdateService_ plus the index; index 3 gives
     * VerBizDataUpdateService_3.
     */
    private static String text(String text, int index) {
        return ResManager.loadKDString(text, "VerBizDataUpdateService_" + index, SWC_HPDI_BUSINESS);
    }

    @Override
    protected SWCDataServiceHelper getDataHelper() {
        // Rows are business data themselves, so setValues writes value, currency and the other
        // columns straight onto them.
        return HPDIDataServiceHelper.HPDI_BIZDATA_HELPER;
    }

    @Override
    protected void validateValues(DynamicObject bizData, Map<String, Object> row, List<Long> itemIdList,
            List<String> msgs) {
        // An edited value wins over the stored one. The cast requires the page to send the value
        // as text.
        String value = row.containsKey("value") ? (String) row.get("value") : bizData.getString("value");
        DynamicObject currency = bizData.getDynamicObject("currency");
        // A currency in the row replaces the stored one and is loaded by its id; an empty currency
        // checks the value with no currency.
        if (row.containsKey("currency")) {
            Long currencyId = toId(row.get("currency"));
            currency = currencyId == null ? null : new SWCDataServiceHelper("bd_currency").queryOne(currencyId);
        }
        // The check always uses the stored item, because the item column is locked.
        String msg = BizDataBillEntryCheckingHelper.getValueErrorMsg(bizData.getDynamicObject("bizitem"), value,
                currency);
        if (msg != null) {
            msgs.add(msg);
        }
    }
}
