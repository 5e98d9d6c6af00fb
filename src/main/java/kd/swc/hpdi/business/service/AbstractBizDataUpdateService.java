/*
 * The update service behind the business-data batch modify page: the columns of the page, its rows for
 * the selected data, and the save of the edited rows. The horizontal service works on business-data
 * records (one column per business item), the vertical one on business data (one row per item).
 */
package kd.swc.hpdi.business.service;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * @desc 业务数据批量修改服务
 */
public abstract class AbstractBizDataUpdateService {

    /**
     * The resource project passed to ResManager.loadKDString for every text of the modify
     * services.
     */
    protected static final String SWC_HPDI_BUSINESS = "swc-hpdi-business";
    /**
     * These row keys hold the selected data's primary key and its 1-based position. assembleData
     * fills them, setValues never writes them back, and batchSave reads dataid to reload each
     * row's data.
     */
    protected static final String KEY_DATA_ID = "dataid";
    protected static final String KEY_DATA_INDEX = "dataindex";
    /** 可修改的业务数据状态：待推送算薪、推送算薪失败、已撤回 */
    private static final List<String> MODIFIABLE_STATUS = Arrays.asList("1", "4", "7");

    /**
     * 页面分录的列：key、name、columnType、hidden、lock，外加各实现的列
     */
    public abstract List<Map<String, Object>> assembleSchema(List<Long> itemIdList, boolean isCircle);

    /** 修改的数据所在实体 */
    protected abstract SWCDataServiceHelper getDataHelper();

    /**
     * 选中数据按选中顺序组装为分录行，每行 {data: {dataid, dataindex, 各列的值}}；基础资料为 id，日期为 yyyy-MM-dd
     */
    public List<Map<String, Object>> assembleData(List<Long> selectIds, List<Map<String, Object>> schema,
            List<Long> itemIdList) {
        // All selected data is loaded in one query and keyed by id. Rows then follow the order of
        // selectIds rather than the query order.
        Map<Long, DynamicObject> stored = loadByIds(selectIds);
        List<Map<String, Object>> rows = new ArrayList<>(selectIds.size());
        for (Long selectId : selectIds) {
            DynamicObject obj = stored.get(selectId);
            // Data that was not found gives no row. The index stays gapless because it is taken
            // from rows.size().
            if (obj == null) {
                continue;
            }
            Map<String, Object> data = new LinkedHashMap<>(16);
            data.put(KEY_DATA_ID, selectId);
            // The index is the 1-based position among the rows actually built. With selectIds [5,
            // 9, 7] and 9 missing, 5 gets 1 and 7 gets 2.
            data.put(KEY_DATA_INDEX, rows.size() + 1);
            for (Map<String, Object> column : schema) {
                String key = String.valueOf(column.get("key"));
                // Columns that are already filled (dataid, dataindex) are skipped, and so are
                // columns the entity lacks, such as the horizontal item columns; fillItemValues
                // supplies those.
                if (!data.containsKey(key) && obj.containsProperty(key)) {
                    Object value = obj.get(key);
                    // A basedata value becomes its primary key and a date goes through
                    // SWCDateTimeUtils.format, so the page receives plain values.
                    data.put(key, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                            : value instanceof Date ? SWCDateTimeUtils.format((Date) value) : value);
                }
            }
            // This runs after the entity columns, so an implementation can add item columns or
            // overwrite entity ones.
            fillItemValues(obj, data, itemIdList);
            // Each row wraps its column values under the key data.
            Map<String, Object> row = new HashMap<>(2);
            row.put("data", data);
            rows.add(row);
        }
        return rows;
    }

    /** 补充业务项目列的值，默认无 */
    protected void fillItemValues(DynamicObject obj, Map<String, Object> data, List<Long> itemIdList) {
    }

    /**
     * 校验并保存修改的行：全部通过时保存并返回 {success: true}；否则不保存，errorMsg 为 数据 id → 提示
     */
    public Map<String, Object> batchSave(List<Map<String, Object>> rows, List<Long> itemIdList) {
        Map<String, Object> result = new HashMap<>(4);
        // An empty save is reported as failure with one message string, not the id-to-messages map
        // used for validation failures.
        if (rows == null || rows.isEmpty()) {
            result.put("success", Boolean.FALSE);
            result.put("errorMsg", ResManager.loadKDString("没有需要保存的数据。", "AbstractBizDataUpdateService_0",
                    SWC_HPDI_BUSINESS));
            return result;
        }
        List<Long> ids = new ArrayList<>(rows.size());
        // toId turns each row's dataid into the key shared by the load, the error map and the save
        // loop.
        rows.forEach(row -> ids.add(toId(row.get(KEY_DATA_ID))));
        Map<Long, DynamicObject> stored = loadByIds(ids);
        Map<Long, List<String>> errors = new LinkedHashMap<>(16);
        // Every row is validated before anything is saved, so one invalid row leaves all rows
        // unsaved.
        for (int i = 0; i < rows.size(); i++) {
            List<String> msgs = new ArrayList<>(4);
            validateRow(stored.get(ids.get(i)), rows.get(i), itemIdList, msgs);
            if (!msgs.isEmpty()) {
                // Each message is prefixed with the row's 1-based number in the submitted list;
                // the third row's message becomes 第3行： followed by the message.
                String rowNo = String.valueOf(i + 1);
                msgs.replaceAll(msg -> ResManager.loadKDString("第{0}行：{1}", "AbstractBizDataUpdateService_1",
                        SWC_HPDI_BUSINESS, rowNo, msg));
                // Errors are keyed by data id in row order. Two rows with the same dataid share
                // one entry, and the later row's messages replace the earlier ones.
                errors.put(ids.get(i), msgs);
            }
        }
        if (!errors.isEmpty()) {
            result.put("success", Boolean.FALSE);
            result.put("errorMsg", errors);
            return result;
        }
        // For each row, the entity fields are written and saved first, then the item values are
        // saved from the same row.
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject obj = stored.get(ids.get(i));
            setValues(obj, rows.get(i));
            getDataHelper().saveOne(obj);
            saveItemValues(obj, rows.get(i), itemIdList);
        }
        result.put("success", Boolean.TRUE);
        return result;
    }

    /** 行的通用校验：数据存在、状态可修改、失效日期不早于生效日期，再加各实现的值校验 */
    protected void validateRow(DynamicObject obj, Map<String, Object> row, List<Long> itemIdList, List<String> msgs) {
        // A row whose data was not found stops here with a single message.
        if (obj == null) {
            msgs.add(ResManager.loadKDString("数据不存在或已删除。", "AbstractBizDataUpdateService_2", SWC_HPDI_BUSINESS));
            return;
        }
        // Only data with billtype 1 and a status in MODIFIABLE_STATUS may change. Any other data
        // gets one message, and the date and value checks are skipped.
        if (!"1".equals(obj.getString("billtype")) || !MODIFIABLE_STATUS.contains(obj.getString("bizdatastatus"))) {
            msgs.add(ResManager.loadKDString("业务数据状态已变更，仅支持修改“待推送算薪、推送算薪失败、已撤回”的数据。",
                    "AbstractBizDataUpdateService_3", SWC_HPDI_BUSINESS));
            return;
        }
        // Dates in the row win over stored ones, so editing only one date is checked against the
        // other as stored. Text that does not parse gives null, and the comparison is then
        // skipped.
        Date effectiveDate = row.containsKey("effectivedate") ? toDate(row.get("effectivedate"))
                : obj.getDate("effectivedate");
        Date expiryDate = row.containsKey("expirydate") ? toDate(row.get("expirydate")) : obj.getDate("expirydate");
        // Equal dates pass; only an expiry date strictly before the effective date fails.
        if (effectiveDate != null && expiryDate != null && expiryDate.before(effectiveDate)) {
            msgs.add(ResManager.loadKDString("失效日期不能早于生效日期。", "AbstractBizDataUpdateService_4",
                    SWC_HPDI_BUSINESS));
        }
        // The implementation's value checks run even after a date error, so one row can collect
        // several messages.
        validateValues(obj, row, itemIdList, msgs);
    }

    /** 值的校验 */
    protected abstract void validateValues(DynamicObject obj, Map<String, Object> row, List<Long> itemIdList,
            List<String> msgs);

    /** 保存业务项目的值，默认无 */
    protected void saveItemValues(DynamicObject obj, Map<String, Object> row, List<Long> itemIdList) {
    }

    /** 把行中实体有的字段写回数据（标识列除外） */
    protected void setValues(DynamicObject obj, Map<String, Object> row) {
        // Every row key that is a property of the target object is written. This lets the same row
        // be applied both to a record and to its business data.
        for (Map.Entry<String, Object> entry : row.entrySet()) {
            String key = entry.getKey();
            // The identity columns and the template are never written back.
            if (KEY_DATA_ID.equals(key) || KEY_DATA_INDEX.equals(key) || "bizitemgroup".equals(key)
                    || !obj.containsProperty(key)) {
                continue;
            }
            Object value = entry.getValue();
            Object prop = obj.getDynamicObjectType().getProperty(key);
            // Basedata is set by id; null, empty text or 0 clears the field.
            if (prop instanceof BasedataProp) {
                Long id = toId(value);
                obj.set(key, id == null || id == 0L ? null : id);
            } else if (prop instanceof DateTimeProp) {
                // A date field accepts a Date or yyyy-MM-dd text; text that does not parse sets
                // null.
                obj.set(key, toDate(value));
            } else {
                // Any other value is stored as its string; the number 1200 becomes the text 1200.
                obj.set(key, value == null ? null : String.valueOf(value));
            }
        }
    }

    /**
     * Maps primary key to object for the ids found. Ids with no data are absent from the map, so a
     * lookup for them returns null.
     */
    protected Map<Long, DynamicObject> loadByIds(List<Long> ids) {
        Map<Long, DynamicObject> map = new HashMap<>(16);
        for (DynamicObject obj : getDataHelper().query(ids.toArray())) {
            // Keys are cast to Long to match the Long ids that callers look up.
            map.put((Long) obj.getPkValue(), obj);
        }
        return map;
    }

    /** 基础资料的值：对象、id 或 id 文本 */
    protected static Long toId(Object value) {
        // A basedata object gives its primary key, a number gives its long value, text is parsed,
        // and null or empty text gives null.
        if (value instanceof DynamicObject) {
            return (Long) ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || String.valueOf(value).isEmpty() ? null : Long.valueOf(String.valueOf(value));
    }

    /** 日期的值：日期或 yyyy-MM-dd 文本 */
    protected static Date toDate(Object value) {
        // Null and Date values pass through unchanged.
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        try {
            // A new formatter is built on each call. It is lenient by default, so a day past the
            // end of a month rolls into the next month instead of failing.
            return new SimpleDateFormat("yyyy-MM-dd").parse(String.valueOf(value));
        } catch (ParseException e) {
            return null;
        }
    }

    /** 列定义 */
    protected static Map<String, Object> column(String key, String name, String columnType, boolean hidden,
            boolean lock) {
        // Insertion order keeps the attributes in the order key, name, columnType, hidden, lock.
        Map<String, Object> column = new LinkedHashMap<>(8);
        column.put("key", key);
        column.put("name", name);
        column.put("columnType", columnType);
        // Flags are passed as text. hidden is 1 or 0; lock is new,edit for a locked column and
        // empty for an editable one.
        column.put("hidden", hidden ? "1" : "0");
        column.put("lock", lock ? "new,edit" : "");
        return column;
    }
}
