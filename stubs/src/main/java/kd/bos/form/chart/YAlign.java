/*
 * Stand-in of the platform's vertical chart alignment (not the platform itself).
 */
package kd.bos.form.chart;

public enum YAlign {
    top
}
