/*
 * Stand-in of the platform's BasedataProp (not the platform itself): a reference to a row of another
 * entity, held as that row's object.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

public class BasedataProp extends FieldProp {

    private static final long serialVersionUID = 1L;

    private String baseEntityId;

    public BasedataProp() {
        setPropertyType(DynamicObject.class);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public boolean isEmpty(Object value) {
        return value == null;
    }

    /** The text shown for a referenced object: its name, else its number. */
    public String getDisplayValue(kd.bos.dataentity.entity.DynamicObject obj) {
        if (obj == null) {
            return "";
        }
        return obj.containsProperty("name") ? obj.getString("name") : obj.getString("number");
    }
}
