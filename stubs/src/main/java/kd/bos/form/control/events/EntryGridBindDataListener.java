/*
 * Stand-in of the platform's entry-grid bind listener (not the platform itself).
 */
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {

    default void entryGridBindData(EntryGridBindDataEvent event) {
    }
}
