/*
 * Part of the platform stand-in (not the platform itself): the permission service. It holds, in the
 * store, the current user's permitted orgs (perm_userorg: user, org, entity, permitem; an empty entity
 * or item grants all) and data rules (perm_datarule: user, entity, prop, field, cp, value; prop empty for
 * a rule on the entity's rows, else a rule on the base data of that property). A user with no
 * perm_userorg row has full permission; with no perm_datarule row, no data rules.
 */
package kd.bos.stub;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class Permission {

    private Permission() {
    }

    private static QFilter user() {
        return new QFilter("user", "=", RequestContext.get().getCurrUserId());
    }

    /** Whether the current user has full permission (no permitted orgs set). */
    public static boolean isFull() {
        return Store.get().loadAll("perm_userorg", user()).isEmpty();
    }

    /** The orgs the current user holds the item in for the entity; null for all orgs. */
    public static Set<Long> permittedOrgs(String entity, String permItem) {
        if (isFull()) {
            return null;
        }
        Set<Long> orgs = new LinkedHashSet<>();
        for (DynamicObject row : Store.get().loadAll("perm_userorg", user())) {
            if (grants(row.getString("entity"), entity) && grants(row.getString("permitem"), permItem)) {
                orgs.add(row.getLong("org"));
            }
        }
        return orgs;
    }

    private static boolean grants(String granted, String asked) {
        return granted == null || granted.isEmpty() || asked == null || granted.equals(asked);
    }

    /** The current user's data rules on the rows of an entity (prop null) or on a base-data property. */
    public static List<QFilter> dataRules(String entity, String prop) {
        List<QFilter> rules = new ArrayList<>();
        for (DynamicObject row : Store.get().loadAll("perm_datarule", user(), new QFilter("entity", "=", entity))) {
            String ruleProp = row.getString("prop");
            boolean rowRule = ruleProp == null || ruleProp.isEmpty();
            if (prop == null ? rowRule : prop.equals(ruleProp)) {
                rules.add(new QFilter(row.getString("field"), row.getString("cp"), row.getString("value")));
            }
        }
        return rules;
    }
}
