/*
 * Stand-in of the platform's chart axis (not the platform itself): its name, categories and display
 * properties.
 */
package kd.bos.form.chart;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class Axis {

    private final String name;
    private final String[] categories;
    private final Map<String, Object> props = new LinkedHashMap<>();

    Axis(String name, String[] categories) {
        this.name = name;
        this.categories = categories;
    }

    public String getName() {
        return name;
    }

    public String[] getCategories() {
        return categories;
    }

    public void setPropValue(String key, Object value) {
        props.put(key, value);
    }

    @Override
    public String toString() {
        return name + (categories == null ? "" : Arrays.toString(categories));
    }
}
