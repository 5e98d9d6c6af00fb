/*
 * Replacement of the sibling library's permission helper (not the library itself), written from its
 * callers: it asks the platform's permission stand-in (kd.bos.stub.Permission). With no permission set,
 * the user has every org and no data rule.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.stub.Metadata;
import kd.bos.stub.Permission;
import kd.bos.stub.Store;

public class SWCPermissionServiceHelper {

    private static QFilter always() {
        return new QFilter("1", "=", 1);
    }

    /** The app id the view's rights are checked in: its show parameter's checkRightAppId or appId, or the default. */
    public static String getCheckRightAppId(IFormView view, String defaultAppId) {
        for (IFormView v = view; v != null; v = v.getParentView()) {
            Object appId = v.getFormShowParameter().getCustomParam("checkRightAppId");
            if (appId == null) {
                appId = v.getFormShowParameter().getAppId();
            }
            if (appId != null && !appId.toString().isEmpty()) {
                return appId.toString();
            }
        }
        return defaultAppId;
    }

    public static boolean isSuperUser() {
        return Permission.isFull();
    }

    public static HasPermOrgResult getPermOrgs(String appId, String entityNumber, String permItemId) {
        Set<Long> orgs = Permission.permittedOrgs(entityNumber, permItemId);
        return new HasPermOrgResult(orgs == null, orgs == null ? null : new ArrayList<>(orgs));
    }

    /** An org the current user holds the item in: the user's own org when permitted, else the first; null for none. */
    public static Long getCurUserHasPermOrg(String orgViewType, String appId, String entityNumber, String permItemId) {
        Set<Long> orgs = Permission.permittedOrgs(entityNumber, permItemId);
        long own = kd.bos.context.RequestContext.get().getOrgId();
        if (orgs == null) {
            if (Store.get().exists("bos_org", own)) {
                return own;
            }
            List<DynamicObject> all = Store.get().loadAll("bos_org");
            return all.isEmpty() ? null : (Long) all.get(0).getPkValue();
        }
        if (orgs.contains(own)) {
            return own;
        }
        return orgs.isEmpty() ? null : orgs.iterator().next();
    }

    public static boolean hasPermission(long userId, long orgId, String appId, String entityNumber, String permItemId) {
        Set<Long> orgs = Permission.permittedOrgs(entityNumber, permItemId);
        return orgs == null || orgs.contains(orgId);
    }

    public static boolean hasViewPermission(String appId, String entityNumber) {
        Set<Long> orgs = Permission.permittedOrgs(entityNumber, null);
        return orgs == null || !orgs.isEmpty();
    }

    /** Refuses the view's operation when the user holds no right on its entity. */
    public static void checkCancelDataAndFunctionRightWithException(IFormView view, boolean checkFunction) {
        if (view != null && !hasViewPermission(getCheckRightAppId(view, null), view.getEntityId())) {
            throw new KDBizException("无“" + view.getEntityId() + "”的操作权限。");
        }
    }

    /** The data rules on the rows of an entity; empty for none. */
    public static List<QFilter> getAuthorizedDataRuleQFilter(String appId, String entityNumber, String permItemId) {
        return Permission.dataRules(entityNumber, null);
    }

    /** The data rule on the base data of a property, always-true for none. */
    public static QFilter getDataRuleForBdProp(long userId, String appId, String entityNumber, String propKey,
            String permItemId) {
        QFilter filter = always();
        for (QFilter rule : Permission.dataRules(entityNumber, propKey)) {
            filter.and(rule);
        }
        return filter;
    }

    /** The base data usable by an org: that org's (createorg) rows where the entity has an owner org. */
    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        if (orgId != null && Metadata.entityType(entityNumber).getProperty("createorg") != null) {
            return new QFilter("createorg", "=", orgId);
        }
        return always();
    }

    /** Rows of a base entity whose owner org (createorg) is permitted. */
    public static QFilter getOrgFilterByOrgPerm(String appId, String entityNumber, String permItemId,
            String baseEntityNumber) {
        Set<Long> orgs = Permission.permittedOrgs(entityNumber, permItemId);
        return orgs == null ? always() : new QFilter("createorg", "in", orgs);
    }

    /** The payroll groups (hsas_payrollgrp) of permitted orgs; null for all. */
    public static Set<Long> getPayrollGrpSetByPermItem(String appId, String entityNumber, String permItemId) {
        Set<Long> orgs = Permission.permittedOrgs(entityNumber, permItemId);
        if (orgs == null) {
            return null;
        }
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject grp : Store.get().loadAll("hsas_payrollgrp", new QFilter("org", "in", orgs))) {
            ids.add((Long) grp.getPkValue());
        }
        return ids;
    }

    /** The permitted admin orgs; null for all. */
    public static Set<Long> getAdminOrgSetByPermItem(String appId, String entityNumber, String permItemId,
            String propKey) {
        return Permission.permittedOrgs(entityNumber, permItemId);
    }
}
