/*
 * Stand-in of the platform's control metadata (not the platform itself): a control by key; its control
 * map is what the client renders.
 */
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class ControlAp<T extends ControlAp<?>> {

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
}
