/*
 * Stand-in of the platform's control metadata (not the platform itself): a control by key; its control
 * map is what the client renders (createControl), and it builds the runtime control
 * (buildRuntimeControl).
 */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class ControlAp<T> {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", key);
        return control;
    }

    public kd.bos.form.control.Control buildRuntimeControl() {
        kd.bos.form.control.Control control = new kd.bos.form.control.Control();
        control.setKey(key);
        return control;
    }
}
