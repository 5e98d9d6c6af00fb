/*
 * Replacement of the sibling library's dynamic-grid text column (not the library itself).
 */
package kd.swc.hsbp.common.dynamic.grid;

public class TextFieldParamContainer extends FieldParamContainer {

    private static final long serialVersionUID = 1L;

    private int maxLength;

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}
