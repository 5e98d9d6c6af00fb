/*
 * Static helpers shared by the business-data plug-ins.
 */
package kd.swc.hpdi.business.helper;

import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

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
        // A missing grid control gives an empty array, the same as no selection.
        return entryGrid == null ? new int[0] : entryGrid.getSelectRows();
    }

    /**
     * 按业务组织权限拼接组织过滤：有全部组织权限时不限制，否则限定在有权组织内（无权组织时查不到数据）
     */
    public static QFilter assembleOrgFilterByBizOrgPerm(String checkRightAppId) {
        HasPermOrgResult permOrgResult = SWCPermissionServiceHelper.getPermOrgs(checkRightAppId, null, null);
        // With permission on all organizations, the filter "1 = 1" matches every row. Otherwise it
        // is limited to the returned organizations, so an empty list matches nothing.
        if (permOrgResult.hasAllOrgPerm()) {
            return new QFilter("1", "=", 1);
        }
        return new QFilter("org", "in", permOrgResult.getHasPermOrgs());
    }

    /** 业务数据提报的权限项 */
    private static final String PERM_ITEM = "47150e89000000ac";

    /**
     * 距截止时间的倒计时，如“2天3小时15分钟”；截止时间为空或已过时返回空串
     */
    public static String getCountDownByTime(Date endTime, Date now) {
        if (endTime == null || now == null || !endTime.after(now)) {
            return "";
        }
        // Integer division drops the seconds. For example, 2 days 3 h 15 min 40 s is 3075 minutes:
        // 3075/1440 = 2 days, 3075/60 = 51 and 51 % 24 = 3 hours, 3075 % 60 = 15 minutes. Less
        // than one minute left gives zero in every part.
        long minutes = (endTime.getTime() - now.getTime()) / 60000L;
        return ResManager.loadKDString("{0}天{1}小时{2}分钟", "BizDataHelper_0", "swc-hpdi-business",
                String.valueOf(minutes / 1440L), String.valueOf(minutes / 60L % 24L), String.valueOf(minutes % 60L));
    }

    /**
     * 当前用户有业务数据提报权限的组织，null 表示全部组织
     */
    private static List<Long> getPermOrgIds(String appId) {
        HasPermOrgResult result = SWCPermissionServiceHelper.getPermOrgs(appId, "hpdi_bizdatabill", PERM_ITEM);
        // Permission is checked on the hpdi_bizdatabill form with PERM_ITEM. Null is used as the
        // marker for all organizations, which both callers below test for.
        return result.hasAllOrgPerm() ? null : result.getHasPermOrgs();
    }

    /**
     * 业务数据模板按创建组织的业务单元权限过滤
     */
    public static QFilter getOrgFilterBizOrgPerm(String appId) {
        List<Long> orgIds = getPermOrgIds(appId);
        // The filter is on the creating organization (createorg), not on org as in
        // assembleOrgFilterByBizOrgPerm.
        return orgIds == null ? new QFilter("1", "=", 1) : new QFilter("createorg", "in", orgIds);
    }

    /**
     * 是否有该业务单元的权限
     */
    public static boolean hasOrgPermission(long orgId, String appId) {
        List<Long> orgIds = getPermOrgIds(appId);
        // The long orgId is autoboxed to Long for contains. A null list, meaning all
        // organizations, always grants access.
        return orgIds == null || orgIds.contains(orgId);
    }

    /**
     * 废弃前确认，确认后由 abandonCheckClose 执行 doabandon
     */
    public static void abandonBeforeDo(IFormView view) {
        // The callback id abandon_confirm reaches the page's message-box close handler.
        // abandonCheckClose does not check that id itself, so the caller must route only this
        // confirm to it.
        view.showConfirm(ResManager.loadKDString("废弃后数据将无法恢复，是否继续？", "BizDataHelper_1", "swc-hpdi-business"),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("abandon_confirm"));
    }

    public static void abandonCheckClose(IFormView view, MessageBoxClosedEvent evt) {
        // Any result other than Yes leaves the data untouched.
        if (MessageBoxResult.Yes.equals(evt.getResult())) {
            view.invokeOperation("doabandon");
        }
    }

    /**
     * 废弃结果提示
     */
    public static void afterDoAbandon(IFormView view, AfterDoOperationEventArgs args) {
        // A missing or failed operation result shows nothing here.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            view.showSuccessNotification(ResManager.loadKDString("废弃成功。", "BizDataHelper_2", "swc-hpdi-business"));
        }
    }

    /**
     * 模板是否含有效的循环业务项目（可用、已审核、启用）
     */
    @SuppressWarnings("unchecked")
    public static boolean isContainLoopItem(long bizItemGroupId) {
        // A group that fails to load gives an empty result list, so the loop does not run and the
        // method returns false.
        DynamicObject group = HPDIDataServiceHelper.HSBS_BIZITEMGROUP_HELPER.loadOne(bizItemGroupId);
        Map<String, Object> map = getBizItemGroupMapById(group);
        for (Map<String, Object> result : (List<Map<String, Object>>) map.get("result")) {
            for (Map<String, Object> item : (List<Map<String, Object>>) result.get("bizitem")) {
                // An item counts only when enable is "1", status is "C", usestatus on the group
                // entry is "1" and cycle is true. The first match ends the search.
                if ("1".equals(item.get("enable")) && "C".equals(item.get("status")) && "1".equals(item.get("usestatus"))
                        && Boolean.TRUE.equals(item.get("cycle"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 模板的业务项目：{success, result:[{bizitemgroupid, bizitem:[{bizitemid, enable, status, usestatus, cycle, maxinputtime}]}]}
     */
    public static Map<String, Object> getBizItemGroupMapById(DynamicObject bizItemGroup) {
        Map<String, Object> map = new HashMap<>(4);
        List<Map<String, Object>> resultList = new ArrayList<>(1);
        // success is false only for a null group; result is always present so that callers can
        // iterate it without a null check.
        map.put("success", bizItemGroup != null);
        map.put("result", resultList);
        if (bizItemGroup == null) {
            return map;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        // Entry rows with no business item are skipped. usestatus is read from the group's entry
        // row, while the other fields come from the item itself.
        for (DynamicObject entry : bizItemGroup.getDynamicObjectCollection("entryentity")) {
            DynamicObject bizItem = entry.getDynamicObject("bizitem");
            if (bizItem == null) {
                continue;
            }
            Map<String, Object> item = new HashMap<>(8);
            item.put("bizitemid", bizItem.getLong("id"));
            item.put("enable", bizItem.getString("enable"));
            item.put("status", bizItem.getString("status"));
            item.put("usestatus", entry.getString("usestatus"));
            item.put("cycle", bizItem.getBoolean("cycle"));
            item.put("maxinputtime", bizItem.getInt("maxinputtime"));
            items.add(item);
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("bizitemgroupid", bizItemGroup.getLong("id"));
        result.put("bizitem", items);
        resultList.add(result);
        return map;
    }

    /**
     * 业务数据批量修改服务：HORIZONTAL 为横向（业务数据记录），否则为纵向（业务数据）
     */
    public static kd.swc.hpdi.business.service.AbstractBizDataUpdateService getBizDataUpdateService(String bizDataType) {
        // The comparison ignores case, and any other value, including null, selects the vertical
        // service. A new instance is created on every call.
        return "HORIZONTAL".equalsIgnoreCase(bizDataType) ? new kd.swc.hpdi.business.service.HorBizDataUpdateService()
                : new kd.swc.hpdi.business.service.VerBizDataUpdateService();
    }

    /**
     * 当前业务数据模板所用业务数据规则的版本号，无模板或无规则时为空串
     */
    public static String getRuleVersionByBizItemGroup(IFormView view) {
        // The dotted property path reads the rule through the template. A missing rule or a null
        // version both give an empty string.
        DynamicObject rule = (DynamicObject) view.getModel().getDataEntity().get("bizitemgroup.bizdataobjrule");
        return rule == null || rule.getString("version") == null ? "" : rule.getString("version");
    }

    /**
     * 保存业务数据模板时同步规则版本号，模板为空时清空
     */
    public static void setRuleVersionCaseSaveBizItemGroup(IFormView view) {
        boolean hasGroup = view.getModel().getDataEntity().getDynamicObject("bizitemgroup") != null;
        // With no template the field is set to null rather than to an empty string.
        view.getModel().setValue("bizdataruleversion", hasGroup ? getRuleVersionByBizItemGroup(view) : null);
    }

    /**
     * 两个日期中较晚的一个，都为空时为空
     */
    public static Date getMaxDate(Date a, Date b) {
        if (a == null || b == null) {
            // If one date is null, the other is returned. When both dates are equal, b is returned
            // here and in getMinDate.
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
        // A null period leaves the period unrestricted, so data from every period is counted.
        if (calPeriod != null) {
            filter.and("calperiod", "=", calPeriod.getPkValue());
        }
        Map<Long, List<DynamicObject>> map = new HashMap<>(16);
        for (DynamicObject data : HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.queryOriginalCollection(
                "id, bizitem.id as bizitemid", filter.toArray())) {
            // Rows are grouped by business item id. Items that have no data get no key at all.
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
        // The current bill's own rows are excluded because the page counts them separately in
        // getCurrentDataEntityItemMap.
        filter.and("bizdatabillid", "!=", currentBillId);
        for (DynamicObject ent : HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.queryOriginalCollection(
                "id, bizdatabillid, entryentity.bizitem.id as bizitemid", filter.toArray())) {
            // One existence query is run per matching entry row, to test that row's bill for
            // status and period. Matching rows are appended to the caller's map, on top of the
            // submitted data already in it.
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
            // Rows missing a person or an item (id 0) are left out. Rows that repeat the same pair
            // are collected in one list.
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
            // A missing or non-positive maximum means no limit, so the item is never removed.
            if (max == null || max <= 0) {
                continue;
            }
            List<DynamicObject> data = itemAndBizDataMap.get(itemId);
            List<DynamicObject> current = bizDataItemTable.get(empPosOrgRelId, itemId);
            int count = (data == null ? 0 : data.size()) + (current == null ? 0 : current.size());
            // Example: a maximum of 3, with 2 stored or pending rows and 1 row on this bill, gives
            // a count of 3, which is at least 3, so the item is removed. An item listed twice in
            // bizItemColl is added twice.
            if (count >= max) {
                remove.add(itemId);
            }
        }
        return remove;
    }
}
