/*
 * Stand-in of the platform's Button (not the platform itself).
 */
package kd.bos.form.control;

public class Button extends Control {

    public void setText(String text) {
        show("text", text);
    }
}
