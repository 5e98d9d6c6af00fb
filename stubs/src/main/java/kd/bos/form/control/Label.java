/*
 * Stand-in of the platform's Label (not the platform itself).
 */
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        show("text", text);
    }
}
