/*
 * Static helpers shared by the business-data plug-ins.
 */
package kd.swc.hpdi.business.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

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

    /** 业务数据提报的权限项 */
    private static final String PERM_ITEM = "47150e89000000ac";

    /**
     * 距截止时间的倒计时，如“2天3小时15分钟”；截止时间为空或已过时返回空串
     */
    public static String getCountDownByTime(Date endTime, Date now) {
        if (endTime == null || now == null || !endTime.after(now)) {
            return "";
        }
        long minutes = (endTime.getTime() - now.getTime()) / 60000L;
        return ResManager.loadKDString("{0}天{1}小时{2}分钟", "BizDataHelper_0", "swc-hpdi-business",
                String.valueOf(minutes / 1440L), String.valueOf(minutes / 60L % 24L), String.valueOf(minutes % 60L));
    }

    /**
     * 当前用户有业务数据提报权限的组织，null 表示全部组织
     */
    private static List<Long> getPermOrgIds(String appId) {
        HasPermOrgResult result = SWCPermissionServiceHelper.getPermOrgs(appId, "hpdi_bizdatabill", PERM_ITEM);
        return result.hasAllOrgPerm() ? null : result.getHasPermOrgs();
    }

    /**
     * 业务数据模板按创建组织的业务单元权限过滤
     */
    public static QFilter getOrgFilterBizOrgPerm(String appId) {
        List<Long> orgIds = getPermOrgIds(appId);
        return orgIds == null ? new QFilter("1", "=", 1) : new QFilter("createorg", "in", orgIds);
    }

    /**
     * 列表数据按业务单元（org）权限过滤
     */
    public static QFilter assembleOrgFilterByBizOrgPerm(String appId) {
        List<Long> orgIds = getPermOrgIds(appId);
        return orgIds == null ? new QFilter("1", "=", 1) : new QFilter("org", "in", orgIds);
    }

    /**
     * 是否有该业务单元的权限
     */
    public static boolean hasOrgPermission(long orgId, String appId) {
        List<Long> orgIds = getPermOrgIds(appId);
        return orgIds == null || orgIds.contains(orgId);
    }

    /**
     * 废弃前确认，确认后由 abandonCheckClose 执行 doabandon
     */
    public static void abandonBeforeDo(IFormView view) {
        view.showConfirm(ResManager.loadKDString("废弃后数据将无法恢复，是否继续？", "BizDataHelper_1", "swc-hpdi-business"),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("abandon_confirm"));
    }

    public static void abandonCheckClose(IFormView view, MessageBoxClosedEvent evt) {
        if (MessageBoxResult.Yes.equals(evt.getResult())) {
            view.invokeOperation("doabandon");
        }
    }

    /**
     * 废弃结果提示
     */
    public static void afterDoAbandon(IFormView view, AfterDoOperationEventArgs args) {
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            view.showSuccessNotification(ResManager.loadKDString("废弃成功。", "BizDataHelper_2", "swc-hpdi-business"));
        }
    }

    /**
     * 模板是否含有效的循环业务项目（可用、已审核、启用）
     */
    @SuppressWarnings("unchecked")
    public static boolean isContainLoopItem(long bizItemGroupId) {
        DynamicObject group = HPDIDataServiceHelper.HSBS_BIZITEMGROUP_HELPER.loadSingle(bizItemGroupId);
        Map<String, Object> map = getBizItemGroupMapById(group);
        for (Map<String, Object> result : (List<Map<String, Object>>) map.get("result")) {
            for (Map<String, Object> item : (List<Map<String, Object>>) result.get("bizitem")) {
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
        map.put("success", bizItemGroup != null);
        map.put("result", resultList);
        if (bizItemGroup == null) {
            return map;
        }
        List<Map<String, Object>> items = new ArrayList<>();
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
}
