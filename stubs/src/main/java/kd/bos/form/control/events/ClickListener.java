/*
 * Stand-in of the platform's click listener (not the platform itself).
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    default void click(EventObject evt) {
    }
}
