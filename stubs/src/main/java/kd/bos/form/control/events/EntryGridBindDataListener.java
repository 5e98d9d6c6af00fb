/*
 * Stand-in of the platform's EntryGridBindDataListener (not the platform itself).
 */
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {

    void entryGridBindData(EntryGridBindDataEvent e);
}
