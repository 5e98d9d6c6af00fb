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
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class BasedataEdit extends Control {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public void setMustInput(boolean mustInput) {
        ((kd.bos.mvc.form.FormView) getView()).record().mustInput.put(getKey(), mustInput);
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
}
