/*
 * Stand-in of the platform's BasedataEdit (not the platform itself): the edit of a base-data field. The
 * user opens its lookup (openF7) on a row: the listeners narrow or cancel it; an open lookup is recorded
 * on the view with the ids it lists (control data "f7").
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
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    /** The user opens the lookup on a row (an absolute grid row; 0 for a header field). */
    public List<Object> openF7(int row) {
        IDataEntityProperty property = getModel().getProperty(getFieldKey());
        String entity = property instanceof MulBasedataProp ? ((MulBasedataProp) property).getBaseEntityId()
                : ((BasedataProp) property).getBaseEntityId();
        ListShowParameter lookup = new ListShowParameter();
        lookup.setBillFormId(entity);
        lookup.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(this, property, row, lookup);
        for (BeforeF7SelectListener l : f7Listeners) {
            l.beforeF7Select(e);
            if (e.isCancel()) {
                show("f7", null);
                return null;
            }
        }
        List<Object> ids = new ArrayList<>();
        for (DynamicObject obj : Store.get().loadAll(entity, e.getCustomQFilters().toArray(new QFilter[0]))) {
            ids.add(obj.getPkValue());
        }
        ((FormView) getView()).record().shown.add(lookup);
        show("f7", ids);
        return ids;
    }

    public void setQuickAddNew(boolean quickAddNew) {
        show("quickAddNew", quickAddNew);
    }

    /** Stand-in only: an edit put in place of another of the same key keeps the listeners on that key. */
    public void adoptListeners(BasedataEdit old) {
        old.f7Listeners.stream().filter(l -> !f7Listeners.contains(l)).forEach(f7Listeners::add);
    }
}
