/*
 * Stand-in of the platform's BooleanProp (not the platform itself).
 */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    private static final long serialVersionUID = 1L;

    public BooleanProp() {
        setPropertyType(Boolean.class);
    }
}
