/*
 * Stand-in of the platform's control design item (not the platform itself): builds the client
 * metadata (createControl) and the runtime control (buildRuntimeControl).
 */
package kd.bos.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public class ControlAp<T extends Control> {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", key);
        return map;
    }

    public Control buildRuntimeControl() {
        Control control = new Control();
        control.setKey(key);
        return control;
    }
}
