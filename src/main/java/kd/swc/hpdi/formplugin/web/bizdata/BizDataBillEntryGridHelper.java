/*
 * Reads the bill's entry rows for its grid page by page from the stored bill entries
 * (hpdi_bizdatabillent), one grid row per entry: the relation's fields, and the item values either in
 * one item/value pair (vertical) or one column per item (horizontal, item number in lower case). Rows
 * edited but not yet saved come from the bill's app cache instead.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.BizDataBillEntryHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.DynamicObjectCompressUtil;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * @desc 业务数据提报单分录表格取数帮助类
 */
public final class BizDataBillEntryGridHelper {

    /**
     * The entity name given to the ad-hoc row type built in convertDataSet.
     */
    private static final String KEY_ENTITY = "hpdi_bizdatabillent";

    /** 取自任职经历的同名字段 */
    private static final String[] REL_FIELDS = {"job", "company", "position", "postype", "assignment", "startdate",
        "enddate"};

    /**
     * The private constructor means the class only holds static readers.
     */
    private BizDataBillEntryGridHelper() {
    }

    /**
     * 当前页的分录行（start 含，end 不含）
     */
    public static List<DynamicObject> getEntryDataEntitiesCore(IFormView view, int start, int end) {
        // Reads one page for the whole bill, with no extra filter.
        return getEntryDataEntitiesCoreFull(view, start, end, null);
    }

    /**
     * 分录行，可加过滤条件（导出、模板用）
     */
    public static List<DynamicObject> getEntryDataEntitiesCoreFull(IFormView view, int start, int end,
            QFilter filter) {
        // Entries are found by the bizdatabillid of the bill open on the form; any extra filter is
        // ANDed onto that condition.
        long billId = view.getModel().getDataEntity().getLong("id");
        QFilter billFilter = new QFilter("bizdatabillid", "=", billId);
        if (filter != null) {
            billFilter.and(filter);
        }
        // Only ids are read here, ordered by id, so paging indexes into a stable list. Each row on
        // the page is then loaded on its own.
        DynamicObjectCollection ids = HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.queryOriginalCollection("id",
                new QFilter[] {billFilter}, "id");
        // The row type comes from the form's entryentity, so the rows built here carry the grid's
        // columns, not the stored entity's.
        DynamicObjectType rowType = ((EntryProp) view.getModel().getDataEntityType().getProperty("entryentity"))
                .getDynamicCollectionItemPropertyType();
        boolean horizontal = BizDataBillEntryHelper.isHorizontalTable(view);
        // The cache is per bill; bill 1001 uses hpdi_bizdatabill_entry_changed_1001. Its set under
        // changed_entry_id_collection names entries edited but not saved, and each such row is
        // kept under its id as Base64 compressed text.
        ISWCAppCache appCache = SWCAppCache.get(String.format(Locale.ROOT, "hpdi_bizdatabill_entry_changed_%s", billId));
        Set<?> changed = appCache.get("changed_entry_id_collection", HashSet.class);
        // The capacity is never negative, even when end is below start.
        List<DynamicObject> rows = new ArrayList<>(Math.max(0, end - start));
        // The range is clamped to the list. A start below 0 reads from 0, and an end past the
        // count stops at the last entry; 25 entries with start 20 and end 40 give 5 rows.
        for (int i = Math.max(0, start); i < Math.min(end, ids.size()); i++) {
            long id = ids.get(i).getLong("id");
            DynamicObject row;
            // A cached row wins over the stored entry; the lookup boxes the id as a Long.
            if (changed != null && changed.contains(id)) {
                row = DynamicObjectCompressUtil.decompressFromBase64(appCache.get(String.valueOf(id), String.class));
                // The decompressed row gets the grid's row type back before it is used.
                row.setDynamicObjectType(rowType);
            } else {
                row = toGridRow(HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.queryOne(id), rowType, horizontal);
            }
            // seq is the 1-based position in the whole bill, not in the page: the first row of a
            // page starting at 20 gets 21.
            row.set("seq", i + 1);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Copies fields with matching names, then overlays the relation fields and the item values;
     * set skips any key the grid lacks.
     */
    private static DynamicObject toGridRow(DynamicObject ent, DynamicObjectType rowType, boolean horizontal) {
        DynamicObject row = new DynamicObject(rowType);
        row.setPkValue(ent.getPkValue());
        for (IDataEntityProperty p : rowType.getProperties()) {
            String key = p.getName();
            // id is carried by setPkValue and the item collection is flattened below, so both are
            // skipped here.
            if (!"id".equals(key) && !"entryentity".equals(key) && ent.containsProperty(key)) {
                row.set(key, ent.get(key));
            }
        }
        DynamicObject rel = ent.getDynamicObject("empposorgrel");
        // Without a relation, the employee and position columns keep only what was copied above.
        // isprimary is shown as text: 1 for a primary relation, 0 otherwise.
        if (rel != null) {
            set(row, "employee", rel.get("employee"));
            set(row, "employee_empnumber", rel.getString("employee.empnumber"));
            set(row, "employee_name", rel.getString("employee.name"));
            set(row, "entadminorg", rel.get("adminorg"));
            set(row, "empposorgrelnumber", rel.getString("number"));
            set(row, "isprimary", rel.getBoolean("isprimary") ? "1" : "0");
            // The REL_FIELDS are copied only where the relation has them.
            for (String key : REL_FIELDS) {
                if (rel.containsProperty(key)) {
                    set(row, key, rel.get(key));
                }
            }
        }
        DynamicObjectCollection items = ent.getDynamicObjectCollection("entryentity");
        // The dates come from the first item row only.
        if (!items.isEmpty()) {
            set(row, "effectivedate", items.get(0).get("effectivedate"));
            set(row, "expirydate", items.get(0).get("expirydate"));
        }
        for (DynamicObject item : items) {
            // A vertical row shows only the first item and its value, and the loop stops there.
            if (!horizontal) {
                set(row, "bizitem", item.get("bizitem"));
                set(row, "value", item.get("value"));
                break;
            }
            // Horizontal rows use the item number in lower case as the column key. Stored values
            // are text and are converted to the column's type.
            String key = item.getString("bizitem.number").toLowerCase(Locale.ROOT);
            IDataEntityProperty p = rowType.getProperty(key);
            Object value = item.get("value");
            // A decimal column parses the text into a BigDecimal, which throws
            // NumberFormatException on text that is not a number.
            if (p instanceof DecimalProp && value != null) {
                value = new BigDecimal(value.toString());
            } else if (p instanceof DateTimeProp && value != null) {
                // A date column parses the text through SWCDateTimeUtils.parseDate; a failure
                // surfaces as an IllegalArgumentException that names the text.
                value = toDate(value.toString());
            }
            set(row, key, value);
        }
        return row;
    }

    private static Date toDate(String text) {
        try {
            return SWCDateTimeUtils.parseDate(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    /**
     * Writes only when the grid type has the key, so fields the grid lacks are dropped without
     * error.
     */
    private static void set(DynamicObject row, String key, Object value) {
        if (row.containsProperty(key)) {
            row.set(key, value);
        }
    }

    /**
     * 分录行数
     */
    public static int getRowCountCore(IFormView view) {
        // Counts every entry of the bill, with no extra filter.
        long billId = view.getModel().getDataEntity().getLong("id");
        return HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.count(
                new QFilter("bizdatabillid", "=", billId).toArray());
    }

    /**
     * 全部分录 id，按表格顺序
     */
    public static List<Long> getRowIdCore(IFormView view) {
        // Uses the same query and id order as the unfiltered page reader, so position i here is
        // the row with seq i + 1 there.
        long billId = view.getModel().getDataEntity().getLong("id");
        List<Long> ids = new ArrayList<>(16);
        for (DynamicObject row : HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.queryOriginalCollection("id",
                new QFilter("bizdatabillid", "=", billId).toArray(), "id")) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * 分录排序：横表按分录，竖表按分录及其业务项目行
     */
    public static String getBizDataOrderBy(Long bizDataBillId, boolean horizontal) {
        // bizDataBillId is not used; the order depends only on the layout.
        return horizontal ? "id" : "id, entryentity.seq";
    }

    /**
     * 分录查询字段，别名即表格列标识
     */
    public static String getBillEntSelectProp() {
        // Aliases match grid column keys, so convertDataSet's objects can be read by column name.
        // The entryentity fields give one result row per item row of each entry.
        return "id, bizdatabillid, bizdate, remark, dataapprovestatus, approvedesc, bizdatastatus, "
                + "enttranssalarystatus, errormsg, submiterror, bizdatacode, "
                + "empposorgrel.number as empposorgrelnumber, "
                + "empposorgrel.employee.empnumber as employee_empnumber, "
                + "empposorgrel.employee.name as employee_name, "
                + "empposorgrel.isprimary as isprimary, "
                + "empposorgrel.startdate as startdate, "
                + "empposorgrel.enddate as enddate, "
                + "entryentity.bizitem.number as bizitem_number, "
                + "entryentity.value as value, "
                + "entryentity.effectivedate as effectivedate, "
                + "entryentity.expirydate as expirydate";
    }

    /**
     * 按分录 id 分组的行，保持查询顺序
     */
    public static LinkedHashMap<Long, List<DynamicObject>> convertDataSet(DataSet dataSet) {
        // Builds a loose type with one Object property per result field, so any selection of
        // fields can be held.
        String[] names = dataSet.getRowMeta().getFieldNames();
        DynamicObjectType type = new DynamicObjectType(KEY_ENTITY);
        for (String name : names) {
            type.registerSimpleProperty(name, Object.class);
        }
        LinkedHashMap<Long, List<DynamicObject>> map = new LinkedHashMap<>(16);
        // The DataSet is read once, in a single pass.
        for (Row row : dataSet) {
            DynamicObject obj = new DynamicObject(type);
            for (String name : names) {
                obj.set(name, row.get(name));
            }
            // Rows with the same id gather in one list in query order, and the map keeps ids in
            // the order they first appear.
            map.computeIfAbsent(row.getLong("id"), k -> new ArrayList<>()).add(obj);
        }
        return map;
    }
}
