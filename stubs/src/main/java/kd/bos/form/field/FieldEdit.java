/*
 * Stand-in of the platform's field editor (not the platform itself): the control of a field, on the
 * header or as a column of an entry grid; its key is the field's.
 */
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class FieldEdit extends Control {

    private String fieldKey;
    private boolean columnVisible = true;

    /** The field property behind the control. */
    public IDataEntityProperty getProperty() {
        return getModel().getProperty(getKey());
    }

    /** The must-input mark on the control only; the save check reads the property's. */
    public void setMustInput(boolean mustInput) {
        ((kd.bos.mvc.form.FormView) getView()).record().mustInput.put(getKey(), mustInput);
    }

    public String getFieldKey() {
        return fieldKey == null ? getKey() : fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    /** Stand-in only: whether the column of an entry grid is shown (its design item's "visible"). */
    public boolean isColumnVisible() {
        return columnVisible;
    }

    public void setColumnVisible(boolean columnVisible) {
        this.columnVisible = columnVisible;
    }
}
