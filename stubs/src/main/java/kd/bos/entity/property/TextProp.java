/*
 * Stand-in of the platform's TextProp (not the platform itself).
 */
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    private static final long serialVersionUID = 1L;

    public TextProp() {
        setPropertyType(String.class);
    }

    private int maxLenth;

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }
}
