/*
 * Static helpers shared by the business-data plug-ins.
 */
package kd.swc.hpdi.business.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;

/**
 * @desc 业务数据帮助类
 */
public final class BizDataHelper {

    private BizDataHelper() {
    }

    /**
     * 分录选中行的行号，未选中时为空数组
     */
    public static int[] getEntryIndexArrByEntryName(IFormView view, String entryKey) {
        EntryGrid entryGrid = view.getControl(entryKey);
        return entryGrid == null ? new int[0] : entryGrid.getSelectRows();
    }

    /**
     * 两个日期中较晚的一个，都为空时为空
     */
    public static Date getMaxDate(Date a, Date b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        return a.after(b) ? a : b;
    }

    /**
     * 两个日期中较早的一个，都为空时为空
     */
    public static Date getMinDate(Date a, Date b) {
        if (a == null || b == null) {
            return a == null ? b : a;
        }
        return a.before(b) ? a : b;
    }

    /**
     * 业务数据模板及其业务项目：{success, result:[{bizitemgroupid, bizitem:[{bizitemid, enable, status, usestatus,
     * maxinputtime, cycle}]}]}；模板不存在或不可用时 success 为 false
     */
    public static Map<String, Object> getBizItemGroupMapById(DynamicObject bizItemGroup) {
        Map<String, Object> map = new HashMap<>(4);
        DynamicObject group = bizItemGroup == null ? null
                : HPDIDataServiceHelper.HSBS_BIZITEMGROUP_HELPER.queryOne(bizItemGroup.getPkValue());
        if (group == null || !"1".equals(group.getString("enable")) || !"C".equals(group.getString("status"))) {
            map.put("success", Boolean.FALSE);
            return map;
        }
        List<Map<String, Object>> items = new ArrayList<>(10);
        for (DynamicObject row : group.getDynamicObjectCollection("entryentity")) {
            DynamicObject item = row.getDynamicObject("bizitem");
            if (item == null) {
                continue;
            }
            Map<String, Object> itemMap = new HashMap<>(8);
            itemMap.put("bizitemid", item.getPkValue());
            itemMap.put("enable", item.getString("enable"));
            itemMap.put("status", item.getString("status"));
            itemMap.put("usestatus", row.getString("usestatus"));
            itemMap.put("maxinputtime", item.getInt("maxinputtime"));
            itemMap.put("cycle", item.getBoolean("cycle"));
            items.add(itemMap);
        }
        Map<String, Object> groupMap = new HashMap<>(4);
        groupMap.put("bizitemgroupid", group.getPkValue());
        groupMap.put("bizitem", items);
        List<Map<String, Object>> result = new ArrayList<>(1);
        result.add(groupMap);
        map.put("success", Boolean.TRUE);
        map.put("result", result);
        return map;
    }

    /**
     * 首次保存前记下单据所用的对象规则版本（单据有该字段时）
     */
    public static void setRuleVersionCaseSaveBizItemGroup(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        DynamicObject group = bill.getDynamicObject("bizitemgroup");
        if (group != null && bill.containsProperty("bizdataobjrule")) {
            bill.set("bizdataobjrule", group.get("bizdataobjrule"));
        }
    }

    /**
     * 默认的业务数据对象规则
     */
    public static DynamicObject queryDefaultBizDataObjRule() {
        return HPDIDataServiceHelper.HSBS_BIZDATAOBJRULE_HELPER.loadDynamicObject(
                new QFilter("isdefault", "=", Boolean.TRUE).toArray());
    }

    /**
     * 任职经历在该期间已提报的业务数据，按业务项目分组
     */
    public static Map<Long, List<DynamicObject>> getSubmittedDataMap(List<Long> itemIds, DynamicObject calPeriod,
            Long empPosOrgRelId) {
        QFilter filter = new QFilter("bizitem", "in", itemIds);
        filter.and("empposorgrel", "=", empPosOrgRelId);
        if (calPeriod != null) {
            filter.and("calperiod", "=", calPeriod.getPkValue());
        }
        Map<Long, List<DynamicObject>> map = new HashMap<>(16);
        for (DynamicObject data : HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.queryOriginalCollection(
                "id, bizitem.id as bizitemid", filter.toArray())) {
            map.computeIfAbsent(data.getLong("bizitemid"), k -> new ArrayList<>()).add(data);
        }
        return map;
    }

    /**
     * 其他未审核的同期间提报单中该任职经历的业务数据，加入 itemAndBizDataMap
     */
    public static void getUnSubmittedDataMap(List<Long> itemIds, DynamicObject calPeriod, Long empPosOrgRelId,
            Map<Long, List<DynamicObject>> itemAndBizDataMap, Long currentBillId, IFormView view) {
        QFilter filter = new QFilter("entryentity.bizitem", "in", itemIds);
        filter.and("empposorgrel", "=", empPosOrgRelId);
        filter.and("bizdatabillid", "!=", currentBillId);
        for (DynamicObject ent : HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.queryOriginalCollection(
                "id, bizdatabillid, entryentity.bizitem.id as bizitemid", filter.toArray())) {
            QFilter billFilter = new QFilter("id", "=", ent.get("bizdatabillid"));
            billFilter.and("billstatus", "!=", "C");
            if (calPeriod != null) {
                billFilter.and("calperiod", "=", calPeriod.getPkValue());
            }
            if (HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.isExists(billFilter.toArray())) {
                itemAndBizDataMap.computeIfAbsent(ent.getLong("bizitemid"), k -> new ArrayList<>()).add(ent);
            }
        }
    }

    /**
     * 界面分录按任职经历、业务项目分组
     */
    public static Table<Long, Long, List<DynamicObject>> getCurrentDataEntityItemMap(DynamicObjectCollection entries) {
        Table<Long, Long, List<DynamicObject>> table = HashBasedTable.create();
        for (DynamicObject row : entries) {
            long relId = row.getLong("empposorgrel.id");
            long itemId = row.getLong("bizitem.id");
            if (relId == 0L || itemId == 0L) {
                continue;
            }
            List<DynamicObject> rows = table.get(relId, itemId);
            if (rows == null) {
                rows = new ArrayList<>();
                table.put(relId, itemId, rows);
            }
            rows.add(row);
        }
        return table;
    }

    /**
     * 已达最大录入次数的业务项目：已提报、未审核及本单的条数之和不小于最大录入次数（为 0 时不限）
     */
    public static List<Long> getNeedRemoveItemIdList(DynamicObjectCollection bizItemColl,
            Map<Long, Integer> maxInputTimeMap, Map<Long, List<DynamicObject>> itemAndBizDataMap,
            Table<Long, Long, List<DynamicObject>> bizDataItemTable, Long empPosOrgRelId) {
        List<Long> remove = new ArrayList<>(10);
        for (DynamicObject row : bizItemColl) {
            long itemId = row.getLong("bizitem.id");
            Integer max = maxInputTimeMap.get(itemId);
            if (max == null || max <= 0) {
                continue;
            }
            List<DynamicObject> data = itemAndBizDataMap.get(itemId);
            List<DynamicObject> current = bizDataItemTable.get(empPosOrgRelId, itemId);
            int count = (data == null ? 0 : data.size()) + (current == null ? 0 : current.size());
            if (count >= max) {
                remove.add(itemId);
            }
        }
        return remove;
    }

    /**
     * 距截止时间的倒计时文本（x天x小时x分钟），无截止时间或已过截止时间时为空串
     */
    public static String getCountDownByTime(Date endTime, Date now) {
        if (endTime == null || !endTime.after(now)) {
            return "";
        }
        long minutes = (endTime.getTime() - now.getTime()) / 60000L;
        return (minutes / 1440) + "天" + (minutes % 1440 / 60) + "小时" + (minutes % 60) + "分钟";
    }
}
