/*
 * Stand-in of the platform's bar chart (not the platform itself): a category x axis, a value y axis and
 * bar series.
 */
package kd.bos.form.chart;

public class HistogramChart extends Chart {

    public Axis createXAxis(String name, String[] categories) {
        Axis axis = new Axis(name, categories);
        show("xAxis", axis);
        return axis;
    }

    public Axis createYAxis(String name) {
        Axis axis = new Axis(name, null);
        show("yAxis", axis);
        return axis;
    }

    public BarSeries createSeries(String name) {
        return addSeries(new BarSeries(name));
    }

    @Override
    public void clearData() {
        super.clearData();
        show("xAxis", null);
        show("yAxis", null);
    }
}
