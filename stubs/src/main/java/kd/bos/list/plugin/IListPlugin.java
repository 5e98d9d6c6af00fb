/*
 * Stand-in of the platform's list plug-in contract (not the platform itself).
 */
package kd.bos.list.plugin;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;

public interface IListPlugin extends IFormPlugin {

    default void setFilter(SetFilterEvent e) {
    }
    default void beforeCreateListColumns(kd.bos.form.events.BeforeCreateListColumnsArgs e) {
    }

    default void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs e) {
    }
}
