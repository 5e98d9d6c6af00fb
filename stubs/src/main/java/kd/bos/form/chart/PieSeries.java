/*
 * Stand-in of the platform's pie series (not the platform itself).
 */
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

public class PieSeries extends Series {

    private final List<ItemValue> data = new ArrayList<>();

    PieSeries(String name) {
        super(name);
    }

    public void addData(ItemValue item) {
        data.add(item);
    }

    public void setRadius(String inner, String outer) {
        setPropValue("radius", new String[] {inner, outer});
    }

    public void setCenter(String x, String y) {
        setPropValue("center", new String[] {x, y});
    }

    public List<ItemValue> getData() {
        return data;
    }

    @Override
    public String toString() {
        return getName() + data;
    }
}
