/*
 * Fills the rows of the horizontal record list: each record's item values (its hpdi_bizdata rows) under
 * the lowercase item numbers, and the usage status of a roll-back list.
 */
package kd.swc.hpdi.business.bizdata.herizonlist;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.common.enums.SWCShowType;

/**
 * @desc 业务数据横表记录服务
 */
public class BizDataHorizonRecordService {

    /**
     * 按记录取业务数据值，按数据类型转换（数值为 BigDecimal，日期 yyyy-MM-dd 为 Date，其余为文本）后写入行上同名属性
     */
    public void getBizDataRecordDatas(DynamicObjectCollection records, Map<Long, String> dataTypeMap) {
        // Collects every record id first, so the item values of all records come from one query
        // with an "in" filter instead of one query per record.
        List<Long> recordIds = new ArrayList<>(records.size());
        for (DynamicObject record : records) {
            recordIds.add(record.getLong("id"));
        }
        Map<Long, Map<String, Object>> valueMap = new HashMap<>(16);
        DynamicObjectCollection datas = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.queryOriginalCollection(
                "bizdatarecord, bizitem.number, bizitem.datatype.id, value",
                new QFilter[] {new QFilter("bizdatarecord", "in", recordIds)});
        for (DynamicObject data : datas) {
            String number = data.getString("bizitem.number");
            // A row whose item number is null is skipped, since the number is the property key to
            // write.
            if (number == null) {
                continue;
            }
            // dataType is null when the item's data type id is missing from dataTypeMap, and
            // convert then falls through to text.
            String dataType = dataTypeMap.get(data.getLong("bizitem.datatype.id"));
            // Keys are lowercased, so item number A01 lands on record property a01. A second value
            // of the same item for one record overwrites the first.
            valueMap.computeIfAbsent(data.getLong("bizdatarecord"), k -> new HashMap<>(16))
                    .put(number.toLowerCase(), convert(data.get("value"), dataType));
        }
        for (DynamicObject record : records) {
            Map<String, Object> values = valueMap.get(record.getLong("id"));
            // A record with no value rows keeps the values it already has.
            if (values == null) {
                continue;
            }
            for (Map.Entry<String, Object> value : values.entrySet()) {
                // Only properties that the record's type declares are set, so values of items
                // without a matching column are dropped.
                if (record.containsProperty(value.getKey())) {
                    record.set(value.getKey(), value.getValue());
                }
            }
        }
    }

    private static Object convert(Object value, String dataType) {
        // Null and an empty string both map to null, so an empty number cell never reaches new
        // BigDecimal(""), which would throw.
        if (value == null || "".equals(value)) {
            return null;
        }
        if (SWCShowType.NUM.getCode().equals(dataType)) {
            // A non-numeric string throws NumberFormatException to the caller.
            return new BigDecimal(value.toString());
        }
        if (SWCShowType.DATE.getCode().equals(dataType)) {
            try {
                // A stored Date is kept as it is. A string is parsed leniently as yyyy-MM-dd, and
                // a failed parse is rethrown as IllegalArgumentException.
                return value instanceof Date ? value : new SimpleDateFormat("yyyy-MM-dd").parse(value.toString());
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return value.toString();
    }

    /**
     * 回算列表的算薪使用状态，按记录 id 取值
     */
    public void setBizDataRecordUsageStatus(DynamicObjectCollection records, Map<String, String> usageStatusMap) {
        // A null map leaves every record untouched.
        if (usageStatusMap == null) {
            return;
        }
        for (DynamicObject record : records) {
            // Keys are the record ids as decimal strings. A record missing from the map gets
            // usagestatus set to null.
            record.set("usagestatus", usageStatusMap.get(String.valueOf(record.getLong("id"))));
        }
    }
}
