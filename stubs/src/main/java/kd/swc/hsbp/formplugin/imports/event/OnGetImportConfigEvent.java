/*
 * Replacement of the sibling library's import settings event (not the library itself).
 */
package kd.swc.hsbp.formplugin.imports.event;

import java.util.EventObject;

import kd.swc.hsbp.business.export.entity.ImportConfig;

public class OnGetImportConfigEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private ImportConfig importConfig;

    public OnGetImportConfigEvent(Object source) {
        super(source);
    }

    public ImportConfig getImportConfig() {
        return importConfig;
    }

    public void setImportConfig(ImportConfig importConfig) {
        this.importConfig = importConfig;
    }
}
