/*
 * Replacement of the sibling library's import validation result (not the library itself).
 */
package kd.swc.hsbp.business.imports;

import kd.bos.entity.validate.ErrorLevel;

public class ValidateResults {

    private final ErrorLevel level;
    private boolean failed;

    public ValidateResults(ErrorLevel level) {
        this.level = level;
    }

    public void failed() {
        failed = true;
    }

    public boolean isFailed() {
        return failed;
    }

}
