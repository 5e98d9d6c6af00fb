/*
 * Stand-in of the platform's MulBasedataProp (not the platform itself): several references, held as rows
 * whose fbasedataid is the referenced object.
 */
package kd.bos.entity.property;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class MulBasedataProp extends FieldProp {

    private static final long serialVersionUID = 1L;

    private String baseEntityId;

    public MulBasedataProp() {
        setPropertyType(DynamicObjectCollection.class);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public boolean isEmpty(Object value) {
        return value == null || ((Collection<?>) value).isEmpty();
    }

    /** The base-data property of each row (fbasedataid). */
    public BasedataProp getRefBaseProp() {
        BasedataProp prop = new BasedataProp();
        prop.setName("fbasedataid");
        prop.setBaseEntityId(baseEntityId);
        return prop;
    }
}
