/*
 * Stand-in of the platform's entry-grid bind event (not the platform itself).
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

public class EntryGridBindDataEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private final Map<String, Object> data;

    public EntryGridBindDataEvent(Object source, Map<String, Object> data) {
        super(source);
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
