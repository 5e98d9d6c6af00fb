/*
 * Stand-in of the platform's ComboProp (not the platform itself).
 */
package kd.bos.entity.property;

public class ComboProp extends FieldProp {

    private static final long serialVersionUID = 1L;

    public ComboProp() {
        setPropertyType(String.class);
    }
}
