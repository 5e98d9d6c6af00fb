/*
 * Stand-in of the platform's list plug-in base (not the platform itself).
 */
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.control.events.ItemClickEvent;

public abstract class AbstractListPlugin extends AbstractFormPlugin implements IListPlugin {

    /** The toolbar items whose clicks reach itemClick; the stand-in list has no toolbar to register them on. */
    public void addItemClickListeners(String... keys) {
    }

    public void itemClick(ItemClickEvent evt) {
    }
}
