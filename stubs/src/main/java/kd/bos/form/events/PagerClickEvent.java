/*
 * Stand-in of the platform's pager click event (not the platform itself).
 */
package kd.bos.form.events;

import java.util.EventObject;

public class PagerClickEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public PagerClickEvent(Object source) {
        super(source);
    }
}
