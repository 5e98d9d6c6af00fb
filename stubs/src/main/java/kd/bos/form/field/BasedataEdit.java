/*
 * Stand-in of the platform's BasedataEdit (not the platform itself): the edit of a base-data field, on
 * the header or as a column of an entry grid. The user opens its lookup (openF7), on a row for an entry
 * field: the row becomes the entry's current row, the listeners narrow or stop the lookup, and it lists
 * the matching rows of the referenced entity.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** Stand-in only: an edit put in place of another of the same key keeps the listeners on that key. */
    public void adoptListeners(BasedataEdit old) {
        old.listeners.stream().filter(l -> !listeners.contains(l)).forEach(listeners::add);
    }

    /** Stand-in only: the user opens the lookup on an entry row (-1: a header field); its rows, or null when stopped. */
    public List<DynamicObject> openF7(int row) {
        BeforeF7SelectEvent e = beforeF7Select(row);
        if (e.isCancel()) {
            show("f7", null);
            return null;
        }
        ListShowParameter lookup = e.getFormShowParameter();
        List<QFilter> filters = new ArrayList<>(e.getCustomQFilters());
        filters.addAll(lookup.getListFilterParameter().getQFilters());
        filters.add(lookup.getListFilterParameter().getFilter());
        List<DynamicObject> rows = Store.get().loadAll(lookup.getBillFormId(), filters.toArray(new QFilter[0]));
        List<Object> ids = new ArrayList<>();
        rows.forEach(r -> ids.add(r.getPkValue()));
        ((FormView) getView()).record().shown.add(lookup);
        show("f7", ids);
        return rows;
    }

    /** Stand-in only: the lookup's event on a row (-1: a header field) after the listeners ran. */
    public BeforeF7SelectEvent beforeF7Select(int row) {
        IDataEntityProperty property = getModel().getProperty(getFieldKey());
        if (row >= 0) {
            for (IDataEntityProperty p : getModel().getDataEntityType().getProperties()) {
                if (p instanceof EntryProp && ((EntryProp) p).getDynamicCollectionItemPropertyType()
                        .getProperty(getFieldKey()) != null) {
                    ((FormDataModel) getModel()).setEntryCurrentRowIndex(p.getName(), row);
                }
            }
        }
        ListShowParameter lookup = new ListShowParameter();
        lookup.setBillFormId(property instanceof MulBasedataProp ? ((MulBasedataProp) property).getBaseEntityId()
                : ((BasedataProp) property).getBaseEntityId());
        lookup.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, property, row, lookup);
        for (BeforeF7SelectListener listener : new ArrayList<>(listeners)) {
            listener.beforeF7Select(e);
            if (e.isCancel()) {
                break;
            }
        }
        return e;
    }
}
