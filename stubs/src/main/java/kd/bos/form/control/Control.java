/*
 * Stand-in of the platform's Control (not the platform itself): a control of a view by key. What it
 * shows goes to the view's record.
 */
package kd.bos.form.control;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public class Control {

    private String key;
    private IFormView view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public void setVisible(Boolean visible) {
        view.setVisible(visible, key);
    }

    /** Stand-in only: records what the control shows. */
    protected void show(String property, Object value) {
        ((FormView) view).record().control(key, property, value);
    }
}
