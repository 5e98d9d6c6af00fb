/*
 * Replacement of the sibling library's import event (not the library itself): the file's header rows
 * (column index to key) and the validation result.
 */
package kd.swc.hsbp.formplugin.imports.event;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.swc.hsbp.business.imports.ValidateResults;

public class DataImportEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private transient List<Map<Integer, String>> dataHead;
    private transient ValidateResults validateResults;

    public DataImportEvent(Object source) {
        super(source);
    }

    public List<Map<Integer, String>> getDataHead() {
        return dataHead;
    }

    public void setDataHead(List<Map<Integer, String>> dataHead) {
        this.dataHead = dataHead;
    }

    public ValidateResults getValidateResults() {
        return validateResults;
    }

    public void setValidateResults(ValidateResults validateResults) {
        this.validateResults = validateResults;
    }
}
