/*
 * Stand-in of the platform's business data reader (not the platform itself): loadRefence fills the
 * base-data references of the given objects from the store, in place.
 */
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;

public final class BusinessDataReader {

    private BusinessDataReader() {
    }

    public static void loadRefence(Object[] objs, DynamicObjectType type) {
        for (Object o : objs) {
            DynamicObject obj = (DynamicObject) o;
            for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
                if (p instanceof BasedataProp) {
                    obj.get(p.getName());
                }
            }
        }
    }
}
