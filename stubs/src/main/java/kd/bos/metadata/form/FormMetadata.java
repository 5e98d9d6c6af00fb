/*
 * Stand-in of the platform's form design metadata (not the platform itself): its controls.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.control.ControlAp;

public class FormMetadata extends AbstractMetadata {

    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public ControlAp<?> getItemByKey(String key) {
        for (ControlAp<?> item : items) {
            if (key.equals(item.getKey())) {
                return item;
            }
        }
        return null;
    }
}
