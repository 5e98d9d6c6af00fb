/*
 * Replacement of the sibling library's entity helper (not the library itself), written from its callers.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.StringJoiner;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.stub.Metadata;
import java.util.ArrayList;
import java.util.List;
import kd.bos.entity.MainEntityType;

public class SWCEntityServiceHelper {

    /** The header fields of an entity as a select list: "id,number,name,...". */
    public static String getSelectProperties(String entityNumber) {
        StringJoiner fields = new StringJoiner(",");
        for (IDataEntityProperty p : Metadata.entityType(entityNumber).getProperties()) {
            if (!(p instanceof EntryProp)) {
                fields.add(p.getName());
            }
        }
        return fields.toString();
    }

    private SWCEntityServiceHelper() {
    }

    /** The properties of an entry's rows. */
    public static List<IDataEntityProperty> getEntityPropeties(MainEntityType type, String entryKey) {
        return new ArrayList<>(((EntryProp) type.getProperty(entryKey)).getDynamicCollectionItemPropertyType()
                .getProperties());
    }
}
