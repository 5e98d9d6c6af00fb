/*
 * Stand-in of the platform's form metadata (not the platform itself): its top-level controls.
 */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

public class FormMetadata {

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
