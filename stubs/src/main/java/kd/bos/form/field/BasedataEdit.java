/*
 * Stand-in of the platform's base-data editor (not the platform itself). Opening its F7 (openF7) calls
 * the registered listeners with the lookup's list show parameter; unless one cancels, the lookup list
 * of the referenced entity opens with their filters.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.stub.Host;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** Stand-in only: the user opens the F7; the lookup list, or null when it was cancelled. */
    public ListView openF7() {
        ListShowParameter lookup = new ListShowParameter();
        lookup.setBillFormId(((BasedataProp) getProperty()).getBaseEntityId());
        lookup.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, getProperty(), lookup);
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(e);
            if (e.isCancel()) {
                return null;
            }
        }
        lookup.getListFilterParameter().getQFilters().addAll(e.getCustomQFilters());
        getView().showForm(lookup);
        return (ListView) Host.view(lookup.getPageId());
    }
}
