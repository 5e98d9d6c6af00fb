/*
 * Stand-in of the platform's base-data field editor (not the platform itself): its F7 listeners; the
 * user opens the lookup with openF7.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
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
