/*
 * Stand-in of the platform's Container (not the platform itself): a control holding other controls. A
 * container of a form takes its items from the form's metadata ("containers") when first asked.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class Container extends Control {

    private final List<Control> items = new ArrayList<>();
    private boolean filled;

    public List<Control> getItems() {
        if (!filled) {
            filled = true;
            if (getView() instanceof FormView && getKey() != null) {
                items.addAll(((FormView) getView()).containerItems(getKey()));
            }
        }
        return items;
    }
}
