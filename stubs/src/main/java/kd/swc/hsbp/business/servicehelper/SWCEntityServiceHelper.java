/*
 * Replacement of the sibling library's entity service (not the library itself).
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

public final class SWCEntityServiceHelper {

    private SWCEntityServiceHelper() {
    }

    /** The properties of an entry's rows. */
    public static List<IDataEntityProperty> getEntityPropeties(MainEntityType type, String entryKey) {
        return new ArrayList<>(((EntryProp) type.getProperty(entryKey)).getDynamicCollectionItemPropertyType()
                .getProperties());
    }
}
