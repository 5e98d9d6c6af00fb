/*
 * Stand-in of the platform's TextProp (not the platform itself).
 */
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    private static final long serialVersionUID = 1L;

    private int maxLenth;

    public TextProp() {
        setPropertyType(String.class);
    }

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }
}
