/*
 * Replacement of the sibling library's entity helper (not the library itself): entity metadata read
 * through the platform stand-in.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;

public final class SWCEntityServiceHelper {

    private SWCEntityServiceHelper() {
    }

    /** The entity's header fields, comma separated, as select fields of a query. */
    public static String getSelectProperties(String entityNumber) {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(entityNumber).getProperties()) {
            if (!(p instanceof EntryProp)) {
                names.add(p.getName());
            }
        }
        return String.join(",", names);
    }
}
