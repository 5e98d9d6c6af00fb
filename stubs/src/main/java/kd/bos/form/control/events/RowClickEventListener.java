/*
 * Stand-in of the platform's RowClickEventListener (not the platform itself).
 */
package kd.bos.form.control.events;

public interface RowClickEventListener {

    default void entryRowClick(RowClickEvent e) {
    }
}
