/*
 * Stand-in of the platform's BasedataEdit (not the platform itself): a base-data field whose lookup (F7)
 * opens a list of the referenced entity, after the listeners had their say.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.BasedataProp;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormDataModel;
import kd.bos.mvc.form.FormView;

public class BasedataEdit extends Control {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /**
     * Stand-in only: the user opens the lookup on this field, in an entry row (-1 for a header field).
     * The row becomes the entry's current row; the lookup shown is recorded with its filters unless a
     * listener cancelled it.
     */
    public BeforeF7SelectEvent openF7(String entryKey, int row) {
        if (entryKey != null) {
            ((FormDataModel) getModel()).setEntryCurrentRowIndex(entryKey, row);
        }
        BasedataProp prop = (BasedataProp) getModel().getProperty(getKey());
        ListShowParameter lookup = new ListShowParameter();
        lookup.setBillFormId(prop.getBaseEntityId());
        lookup.setLookUp(true);
        lookup.setMultiSelect(true);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, prop, row, lookup);
        for (BeforeF7SelectListener listener : new ArrayList<>(listeners)) {
            listener.beforeF7Select(event);
        }
        if (!event.isCancel()) {
            ((FormView) getView()).record().shown.add(lookup);
        }
        return event;
    }
}
