/*
 * Stand-in of the platform's ComboProp (not the platform itself).
 */
package kd.bos.entity.property;

public class ComboProp extends FieldProp {

    private static final long serialVersionUID = 1L;

    private final java.util.List<kd.bos.entity.ValueMapItem> comboItems = new java.util.ArrayList<>();

    public ComboProp() {
        setPropertyType(String.class);
    }

    /** The values with their captions. */
    public java.util.List<kd.bos.entity.ValueMapItem> getComboItems() {
        return comboItems;
    }
}
