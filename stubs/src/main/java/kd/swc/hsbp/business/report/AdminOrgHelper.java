/*
 * Replacement of the sibling library's admin-org helper (not the library itself): an org and its
 * sub-orgs, through the parentorg field of haos_adminorghr in the store.
 */
package kd.swc.hsbp.business.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public final class AdminOrgHelper {

    private AdminOrgHelper() {
    }

    public static List<Map<String, Object>> getAllSubAdminOrg(Long orgId) {
        List<Map<String, Object>> result = new ArrayList<>();
        List<Long> level = new ArrayList<>();
        level.add(orgId);
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (Long id : level) {
                Map<String, Object> row = new HashMap<>();
                row.put("orgId", id);
                result.add(row);
            }
            for (DynamicObject child : Store.get().loadAll("haos_adminorghr", new QFilter("parentorg", "in", level))) {
                next.add((Long) child.getPkValue());
            }
            level = next;
        }
        return result;
    }
}
