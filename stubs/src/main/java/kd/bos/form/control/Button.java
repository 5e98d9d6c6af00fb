/*
 * Stand-in of the platform's Button (not the platform itself).
 */
package kd.bos.form.control;
import kd.bos.form.control.events.ClickListener;

public class Button extends Control {

    private final java.util.List<ClickListener> clickListeners = new java.util.ArrayList<>();

    public void setText(String text) {
        show("text", text);
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** The user clicks the button: its listeners get click. */
    public void click() {
        java.util.EventObject e = new java.util.EventObject(this);
        for (ClickListener listener : clickListeners) {
            listener.click(e);
        }
    }
}
