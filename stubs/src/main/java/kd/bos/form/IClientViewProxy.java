/*
 * Stand-in of the platform's client proxy of a view (not the platform itself): the client state of
 * its entry grids, and control methods run on the client (the view records each as control data).
 */
package kd.bos.form;

import kd.bos.form.control.EntryState;

public interface IClientViewProxy {

    EntryState getEntryState(String entryKey);

    void invokeControlMethod(String key, String methodName, Object... args);
}
