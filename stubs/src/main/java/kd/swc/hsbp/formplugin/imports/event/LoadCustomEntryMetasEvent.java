/*
 * Replacement of the sibling library's template column event (not the library itself).
 */
package kd.swc.hsbp.formplugin.imports.event;

import java.util.EventObject;

import kd.swc.hsbp.common.entity.EntryColumnWrapper;

public class LoadCustomEntryMetasEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private EntryColumnWrapper entryColumnWrapper;

    public LoadCustomEntryMetasEvent(Object source) {
        super(source);
    }

    public EntryColumnWrapper getEntryColumnWrapper() {
        return entryColumnWrapper;
    }

    public void setEntryColumnWrapper(EntryColumnWrapper entryColumnWrapper) {
        this.entryColumnWrapper = entryColumnWrapper;
    }
}
