/*
 * Replacement of the sibling library's calculation-step helper (not the library itself): outside a
 * calculation step's drawer there is nothing to adjust, so the show parameter is left as it is.
 */
package kd.swc.hsbp.business.calstep;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public final class CalStepHelper {

    private CalStepHelper() {
    }

    public static void setPageDrawer(IFormView view, FormShowParameter parameter) {
    }
}
