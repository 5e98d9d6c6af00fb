/*
 * Stand-in of the platform's Toolbar (not the platform itself): its item clicks reach the listeners
 * added to it.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {

    private final List<ItemClickListener> listeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        listeners.add(listener);
    }

    /** Stand-in only: the user clicks the item with this key. */
    public void click(String itemKey) {
        ItemClickEvent evt = new ItemClickEvent(this, itemKey);
        for (ItemClickListener listener : new ArrayList<>(listeners)) {
            listener.itemClick(evt);
        }
    }
}
