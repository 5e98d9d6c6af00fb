/*
 * Stand-in of the platform's bar series (not the platform itself).
 */
package kd.bos.form.chart;

import java.util.Arrays;

public class BarSeries extends Series {

    private Number[] data = new Number[0];

    BarSeries(String name) {
        super(name);
    }

    public void setColor(String color) {
        setPropValue("color", color);
    }

    public void setBarWidth(String width) {
        setPropValue("barWidth", width);
    }

    public void setData(Number[] data) {
        this.data = data;
    }

    public Number[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return getName() + Arrays.toString(data);
    }
}
