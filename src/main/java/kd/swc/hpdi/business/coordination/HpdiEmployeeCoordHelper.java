/*
 * Static helpers of the employee-change coordination plug-ins. A coordinated base-data field has the key
 * <fieldnumber>_<alias>: its field group (hrcs_coordbizfieldgrp) carries the alias, and the group's
 * entry row of that field number names the referenced entity (entitynumber). The lookup filters of
 * such a field keep its enabled, audited rows, and with an org those the org may use. Salary systems
 * (hcdm_stdscm) list the salary structures they contain.
 */
package kd.swc.hpdi.business.coordination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.coordination.api.HrDataCoordBizService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

/**
 * @desc 员工变动协同帮助类
 */
public final class HpdiEmployeeCoordHelper {

    /** 查看权限项 */
    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private HpdiEmployeeCoordHelper() {
    }

    /**
     * 字段所属协同业务对象分组的别名；非协同字段返回空串
     */
    public static String getCoordBizObjectAlias(String fieldKey) {
        DynamicObject field = findField(fieldKey);
        return field == null ? "" : HRStringUtils.split(fieldKey, '_')[1];
    }

    /**
     * 协同字段F7的过滤条件（含组织可用范围）
     */
    public static List<QFilter> matchFilesForField(String fieldKey, long orgId, String ctrlStrategy) {
        return matchFilesForField(fieldKey, orgId, ctrlStrategy, true);
    }

    /**
     * 协同字段F7的过滤条件：可用、已审核；按组织过滤时加上该组织可用的基础资料
     */
    public static List<QFilter> matchFilesForField(String fieldKey, long orgId, String ctrlStrategy, boolean byOrg) {
        List<QFilter> filters = new ArrayList<>();
        DynamicObject field = findField(fieldKey);
        String entityNumber = field == null ? null : field.getString("entitynumber");
        if (!HRStringUtils.isNotEmpty(entityNumber)) {
            return filters;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        if (type.getProperty("enable") != null) {
            filters.add(HrDataCoordBizService.getEnableQFilter());
        }
        if (type.getProperty("status") != null) {
            filters.add(HrDataCoordBizService.getStatusQFilter());
        }
        if (byOrg && orgId != 0L) {
            filters.add(SWCPermissionServiceHelper.getBaseDataFilter(entityNumber, orgId));
        }
        return filters;
    }

    /**
     * 薪酬结构包含于的、当前用户有权限的薪酬体系：薪酬结构id -> 薪酬体系id；都没有时为空
     */
    public static Map<Long, Set<Long>> getStdscmAllIdsBySalaryStructureIdsHasPerm(Set<Long> salaryStructureIds) {
        Map<Long, Set<Long>> result = new HashMap<>();
        QFilter perm = SWCPermissionServiceHelper.getOrgFilterByOrgPerm("hcdm", "hcdm_stdscm", PERM_ITEM_VIEW,
                "hcdm_stdscm");
        DynamicObject[] stdscms = new HRBaseServiceHelper("hcdm_stdscm").loadDynamicObjectArray(
                new QFilter[] {new QFilter("salarystructure", "in", salaryStructureIds), perm});
        for (DynamicObject stdscm : stdscms) {
            for (DynamicObject row : stdscm.getDynamicObjectCollection("salarystructure")) {
                long structureId = row.getLong("fbasedataid_id");
                if (salaryStructureIds.contains(structureId)) {
                    result.computeIfAbsent(structureId, k -> new HashSet<>()).add((Long) stdscm.getPkValue());
                }
            }
        }
        return result;
    }

    /** The field group entry row of a <fieldnumber>_<alias> key, or null. */
    private static DynamicObject findField(String fieldKey) {
        String[] parts = HRStringUtils.split(fieldKey, '_');
        if (parts == null || parts.length != 2) {
            return null;
        }
        DynamicObject group = new HRBaseServiceHelper("hrcs_coordbizfieldgrp").loadDynamicObject(new QFilter[] {
            new QFilter("alias", "=", parts[1]), new QFilter("entryentity.fieldnumber", "=", parts[0])});
        if (group == null) {
            return null;
        }
        for (DynamicObject row : group.getDynamicObjectCollection("entryentity")) {
            if (parts[0].equals(row.getString("fieldnumber"))) {
                return row;
            }
        }
        return null;
    }
}
