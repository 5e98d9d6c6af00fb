/*
 * Stand-in of the platform's flex panel metadata (not the platform itself): a panel and its buttons
 * described for the client, as a map.
 */
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.control.ButtonAp;

public class FlexPanelAp {

    private String id;
    private String key;
    private String alignContent;
    /**
     * Holds only buttons here; the platform's flex panel, being a container, takes controls of any
     * kind.
     */
    private final List<ButtonAp> items = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setAlignContent(String alignContent) {
        this.alignContent = alignContent;
    }

    public List<ButtonAp> getItems() {
        return items;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", "flexpanel");
        control.put("id", id);
        control.put("key", key);
        control.put("alignContent", alignContent);
        List<Map<String, Object>> children = new ArrayList<>();
        for (ButtonAp item : items) {
            children.add(item.createControl());
        }
        control.put("items", children);
        return control;
    }
}
