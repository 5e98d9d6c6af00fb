/*
 * Stand-in of the platform's Label (not the platform itself).
 */
package kd.bos.form.control;

public class Label extends Control {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        show("text", text);
    }
}
