/*
 * Stand-in of the platform's chart series (not the platform itself): a named set of values with display
 * properties.
 */
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Series {

    private final String name;
    private final Map<String, Object> props = new LinkedHashMap<>();

    protected Series(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPropValue(String key, Object value) {
        props.put(key, value);
    }

    /** Stand-in only: the display properties set. */
    public Map<String, Object> getProps() {
        return props;
    }
}
