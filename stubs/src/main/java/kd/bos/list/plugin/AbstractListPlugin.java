/*
 * Stand-in of the platform's list plug-in base (not the platform itself).
 */
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin implements IListPlugin {

    /** The toolbar items whose clicks reach itemClick; the stand-in list has no toolbar to register them on. */
    public void addItemClickListeners(String... keys) {
    }
}
