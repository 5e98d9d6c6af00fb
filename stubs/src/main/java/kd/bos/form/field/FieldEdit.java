/*
 * Stand-in of the platform's FieldEdit (not the platform itself): the edit control of a field.
 */
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    private String fieldKey;

    public String getFieldKey() {
        return fieldKey == null ? getKey() : fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setMustInput(boolean mustInput) {
        ((kd.bos.mvc.form.FormView) getView()).record().mustInput.put(getKey(), mustInput);
    }

    private boolean columnVisible = true;

    /** Stand-in only: whether the column of an entry grid is shown (its design item's "visible"). */
    public boolean isColumnVisible() {
        return columnVisible;
    }

    public void setColumnVisible(boolean columnVisible) {
        this.columnVisible = columnVisible;
    }
}
