/*
 * Stand-in of the platform's horizontal chart alignment (not the platform itself).
 */
package kd.bos.form.chart;

public enum XAlign {
    left
}
