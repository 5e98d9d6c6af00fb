/*
 * Stand-in of the platform's pie chart (not the platform itself).
 */
package kd.bos.form.chart;

public class PieChart extends Chart {

    public PieSeries createPieSeries(String name) {
        return addSeries(new PieSeries(name));
    }
}
