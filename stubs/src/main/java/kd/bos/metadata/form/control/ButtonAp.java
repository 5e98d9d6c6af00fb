/*
 * Stand-in of the platform's button metadata (not the platform itself): a button described for the
 * client, as a map.
 */
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ButtonAp {

    private String key;
    private String parentId;
    private LocaleString name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", "button");
        control.put("key", key);
        control.put("parentId", parentId);
        control.put("name", name == null ? null : name.getLocaleValue());
        return control;
    }
}
