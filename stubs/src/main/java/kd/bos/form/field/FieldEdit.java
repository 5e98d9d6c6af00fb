/*
 * Stand-in of the platform's field editor (not the platform itself): a field's control; its must-input
 * state is recorded on the view.
 */
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class FieldEdit extends Control {

    public void setMustInput(boolean mustInput) {
        ((FormView) getView()).record().mustInput.put(getKey(), mustInput);
    }
}
