/*
 * Replacement of the sibling library's calculation-step helper (not the library itself): a page opened
 * with the drawer carries the marker custom param "calStepDrawer"; everything else of the show parameter
 * is kept.
 */
package kd.swc.hsbp.business.calstep;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class CalStepHelper {

    public static void setPageDrawer(IFormView view, FormShowParameter show) {
        show.setCustomParam("calStepDrawer", "1");
    }

    private CalStepHelper() {
    }
}
