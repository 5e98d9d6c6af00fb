/*
 * Stand-in of the platform's CustomControl (not the platform itself): data pushed to the client is
 * recorded (control data "data"); the client's events reach the plug-ins' customEvent (fireEvent).
 */
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.form.FormView;

public class CustomControl extends Control {

    public void setData(Object data) {
        show("data", data);
    }

    /** The client sends an event with its JSON arguments. */
    public void fireEvent(String eventName, String eventArgs) {
        CustomEventArgs e = new CustomEventArgs(this, getKey(), eventName, eventArgs);
        for (IFormPlugin plugin : ((FormView) getView()).getPlugins()) {
            plugin.customEvent(e);
        }
    }
}
