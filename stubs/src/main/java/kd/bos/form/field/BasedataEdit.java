/*
 * Stand-in of the platform's BasedataEdit (not the platform itself): the edit of a base-data field. The
 * user opens its lookup (openF7): the listeners narrow or stop it, and it lists the matching rows of the
 * referenced entity.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;
import kd.bos.form.control.Control;
import kd.bos.mvc.FormDataModel;
import kd.bos.mvc.form.FormView;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** Stand-in only: the user opens the lookup; the rows it lists, or null when a listener stopped it. */
    public List<DynamicObject> openF7() {
        IDataEntityProperty property = getModel().getProperty(getKey());
        String entity = property instanceof MulBasedataProp ? ((MulBasedataProp) property).getBaseEntityId()
                : ((BasedataProp) property).getBaseEntityId();
        ListShowParameter lookUp = new ListShowParameter();
        lookUp.setBillFormId(entity);
        lookUp.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, property, lookUp);
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(e);
            if (e.isCancel()) {
                show("f7", null);
                return null;
            }
        }
        List<DynamicObject> rows = Store.get().loadAll(entity, e.getCustomQFilters().toArray(new QFilter[0]));
        List<Object> ids = new ArrayList<>();
        rows.forEach(r -> ids.add(r.getPkValue()));
        show("f7", ids);
        return rows;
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

    /** Stand-in only: the user opens the lookup on a row (-1 for a header field); null when cancelled. */
    public ListShowParameter openF7(int row) {
        BasedataProp prop = (BasedataProp) getModel().getProperty(getKey());
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(prop.getBaseEntityId());
        parameter.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, prop, row, parameter);
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(e);
        }
        if (e.isCancel()) {
            return null;
        }
        show("f7", parameter);
        return parameter;
    }
}
