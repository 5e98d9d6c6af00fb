/*
 * Stand-in of the platform's chart control (not the platform itself): what a chart shows (name, title,
 * tooltip, legend, series) goes to the view's record under the chart's key.
 */
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public abstract class Chart extends Control {

    private final Map<String, Object> titleProps = new LinkedHashMap<>();
    private final Map<String, Object> legendProps = new LinkedHashMap<>();
    protected final List<Series> series = new ArrayList<>();

    protected <T extends Series> T addSeries(T one) {
        series.add(one);
        show("series", series);
        return one;
    }

    public void setName(LocaleString name) {
        show("name", name == null ? null : name.getLocaleValue());
    }

    public void setShowTitle(boolean showTitle) {
        show("showTitle", showTitle);
    }

    public void setShowTooltip(boolean showTooltip) {
        show("showTooltip", showTooltip);
    }

    public void setShowLegend(boolean showLegend) {
        show("showLegend", showLegend);
    }

    public void setTitlePropValue(String key, Object value) {
        titleProps.put(key, value);
        show("title", titleProps);
    }

    public void setLegendPropValue(String key, Object value) {
        legendProps.put(key, value);
        show("legend", legendProps);
    }

    public void setLegendAlign(XAlign x, YAlign y) {
        show("legendAlign", x + " " + y);
    }

    /** Removes the series (and axes) drawn so far. */
    public void clearData() {
        series.clear();
        show("series", series);
    }
}
