/*
 * Stand-in of the platform's AbstractFormPlugin (not the platform itself): a plug-in bound to one view.
 */
package kd.bos.form.plugin;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * getModel, getPageCache and getControl dereference the view, so call setView first.
 */
public abstract class AbstractFormPlugin implements IFormPlugin {

    private IFormView view;

    @Override
    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T> T getControl(String key) {
        return view.getControl(key);
    }

    public void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
    }

    public void destory() {
    }
}
