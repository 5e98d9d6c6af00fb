/*
 * Replacement of the sibling library's template event (not the library itself): the rows to write.
 */
package kd.swc.hsbp.formplugin.imports.event;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BeforeWriteTemplateEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private DynamicObjectCollection dynamicObjectCollection;

    public BeforeWriteTemplateEvent(Object source) {
        super(source);
    }

    public DynamicObjectCollection getDynamicObjectCollection() {
        return dynamicObjectCollection;
    }

    public void setDynamicObjectCollection(DynamicObjectCollection rows) {
        this.dynamicObjectCollection = rows;
    }
}
