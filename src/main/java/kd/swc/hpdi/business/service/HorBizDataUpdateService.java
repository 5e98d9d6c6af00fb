/*
 * Horizontal business data: one modify row per business-data record, with a column per chosen business
 * item whose values are kept on the record's business data (hpdi_bizdata.bizdatarecord).
 */
package kd.swc.hpdi.business.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.BizDataBillEntryCheckingHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * @desc 横向业务数据批量修改服务
 */
public class HorBizDataUpdateService extends AbstractBizDataUpdateService {

    /** 数据类型：日期 */
    private static final long TYPE_DATE = 1050L;

    /**
     * The selected items are cached on first use by getBizItems. Every later call on this instance
     * reuses them, whatever itemIdList it passes, so one instance serves one item selection.
     */
    private Map<String, DynamicObject> bizItems;

    /**
     * Builds the fixed columns first, then one column per selected item keyed by its lower-case
     * number. The expiry date column is hidden unless isCircle is true.
     */
    @Override
    public List<Map<String, Object>> assembleSchema(List<Long> itemIdList, boolean isCircle) {
        List<Map<String, Object>> schema = new ArrayList<>(16);
        schema.add(column(KEY_DATA_ID, "数据id", "TEXT", true, false));
        schema.add(column(KEY_DATA_INDEX, "序号", "TEXT", true, false));
        schema.add(column("bizitemgroup", ResManager.loadKDString("业务数据模板", "HorBizDataUpdateService_0",
                SWC_HPDI_BUSINESS), "BASEDATA", true, true));
        schema.add(column("bizdatacode", ResManager.loadKDString("业务数据编码", "HorBizDataUpdateService_1",
                SWC_HPDI_BUSINESS), "TEXT", false, true));
        schema.add(column("payrollgrp", ResManager.loadKDString("薪资核算组", "HorBizDataUpdateService_2",
                SWC_HPDI_BUSINESS), "BASEDATA", false, false));
        schema.add(column("effectivedate", ResManager.loadKDString("生效日期", "HorBizDataUpdateService_3",
                SWC_HPDI_BUSINESS), "DATETIME", false, false));
        schema.add(column("expirydate", ResManager.loadKDString("失效日期", "HorBizDataUpdateService_4",
                SWC_HPDI_BUSINESS), "DATETIME", !isCircle, false));
        for (Map.Entry<String, DynamicObject> item : getBizItems(itemIdList).entrySet()) {
            Map<String, Object> column = column(item.getKey(), item.getValue().getString("name"),
                    item.getValue().getLong("datatype.id") == TYPE_DATE ? "DATETIME" : "TEXT", false, false);
            // The item's primary key travels on the column as bizitemid.
            column.put("bizitemid", item.getValue().getPkValue());
            schema.add(column);
        }
        return schema;
    }

    /**
     * Rows are business-data records; the item values live on the business data that point at each
     * record.
     */
    @Override
    protected SWCDataServiceHelper getDataHelper() {
        return HPDIDataServiceHelper.HPDI_BIZDATARECORD_HELPER;
    }

    /**
     * Fills each selected item's column from this record's business data, matching by lower-case
     * item number. Values stay as their stored text, and an item with no business data leaves its
     * column absent.
     */
    @Override
    protected void fillItemValues(DynamicObject record, Map<String, Object> data, List<Long> itemIdList) {
        Map<String, DynamicObject> items = getBizItems(itemIdList);
        for (DynamicObject bizData : queryBizData(record)) {
            // Lower-casing matches the column keys built in getBizItems.
            String key = bizData.getString("bizitem.number").toLowerCase(Locale.ROOT);
            if (items.containsKey(key)) {
                data.put(key, bizData.getString("value"));
            }
        }
    }

    /**
     * Only values sent as text are checked, each against its item and with no currency. Items
     * absent from the row, or sent as other types, are not checked.
     */
    @Override
    protected void validateValues(DynamicObject record, Map<String, Object> row, List<Long> itemIdList,
            List<String> msgs) {
        for (Map.Entry<String, DynamicObject> item : getBizItems(itemIdList).entrySet()) {
            Object value = row.get(item.getKey());
            if (value instanceof String) {
                String msg = BizDataBillEntryCheckingHelper.getValueErrorMsg(item.getValue(), (String) value, null);
                if (msg != null) {
                    msgs.add(msg);
                }
            }
        }
    }

    /** 记录下各业务项目的业务数据：写入该项目列的值，及行上修改的生效日期、薪资核算组等 */
    @Override
    protected void saveItemValues(DynamicObject record, Map<String, Object> row, List<Long> itemIdList) {
        // Every business data of the record receives the row's shared fields, such as an edited
        // payroll group or effective date, including items not shown as columns. Only shown items
        // present in the row get a new value.
        Map<String, DynamicObject> items = getBizItems(itemIdList);
        for (DynamicObject bizData : queryBizData(record)) {
            setValues(bizData, row);
            String key = bizData.getString("bizitem.number").toLowerCase(Locale.ROOT);
            if (items.containsKey(key) && row.containsKey(key)) {
                Object value = row.get(key);
                // A Date is stored as formatted text, any other value as its string, and null
                // clears the value.
                bizData.set("value", value instanceof Date ? SWCDateTimeUtils.format((Date) value)
                        : value == null ? null : String.valueOf(value));
            }
            // Each business data is saved on its own, after the record itself has been saved.
            HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.saveOne(bizData);
        }
    }

    private DynamicObject[] queryBizData(DynamicObject record) {
        // Only id, bizitem and value are requested, and these are the objects that saveItemValues
        // writes and saves.
        return HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.query("id,bizitem,value",
                new QFilter[] {new QFilter("bizdatarecord", "=", record.getPkValue())});
    }

    /** 选择的业务项目，按 itemIdList 的顺序，key 为项目列标识（编码小写） */
    private Map<String, DynamicObject> getBizItems(List<Long> itemIdList) {
        // The items are built on the first call only; later calls ignore their itemIdList.
        if (bizItems == null) {
            Map<Object, DynamicObject> byId = new LinkedHashMap<>(16);
            // All ids are read in one query; ids that match no item are dropped below.
            for (DynamicObject item : new SWCDataServiceHelper("hsbs_bizitem").query("id,number,name,datatype",
                    new QFilter[] {new QFilter("id", "in", itemIdList)})) {
                byId.put(item.getPkValue(), item);
            }
            bizItems = new LinkedHashMap<>(16);
            // The map is rebuilt in itemIdList order, so item columns follow the selection rather
            // than the query. Two items whose numbers differ only in case collapse into one key.
            for (Long itemId : itemIdList) {
                DynamicObject item = byId.get(itemId);
                if (item != null) {
                    bizItems.put(item.getString("number").toLowerCase(Locale.ROOT), item);
                }
            }
        }
        return bizItems;
    }
}
