/*
 * Replacement of the sibling library's org service (not the library itself): the root of the
 * administrative org tree (haos_adminorghr with no parent) in the store.
 */
package kd.hr.hbp.business.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public final class OrgServiceUtil {

    private OrgServiceUtil() {
    }

    public static long getAdminRootOrgId() {
        List<DynamicObject> roots = Store.get().loadAll("haos_adminorghr", QFilter.isNull("parentorg"));
        return roots.isEmpty() ? 0L : (Long) roots.get(0).getPkValue();
    }
}
