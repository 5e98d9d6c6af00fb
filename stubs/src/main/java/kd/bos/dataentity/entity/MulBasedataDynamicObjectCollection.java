/*
 * Stand-in of the platform's multi-reference collection (not the platform itself): each row holds the
 * referenced object in fbasedataid.
 */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    private static final long serialVersionUID = 1L;

    public MulBasedataDynamicObjectCollection() {
    }

    public MulBasedataDynamicObjectCollection(MulBasedataProp prop, DynamicObject parent) {
        super(rowType(prop), parent);
    }

    private static DynamicObjectType rowType(MulBasedataProp prop) {
        DynamicObjectType t = new DynamicObjectType(prop.getName());
        t.registerSimpleProperty("id", Long.class);
        t.registerSimpleProperty("pkid", Long.class);
        BasedataProp ref = new BasedataProp();
        ref.setName("fbasedataid");
        ref.setBaseEntityId(prop.getBaseEntityId());
        t.addProperty(ref);
        return t;
    }
}
