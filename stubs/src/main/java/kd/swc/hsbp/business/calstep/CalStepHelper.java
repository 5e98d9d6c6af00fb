/*
 * Replacement of the sibling library's calculation-step helper (not the library itself): a page opened
 * from a page inside a calculation step (custom param calStepId) opens in that step's drawer; any other
 * parameter is left as it is.
 */
package kd.swc.hsbp.business.calstep;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public final class CalStepHelper {

    private CalStepHelper() {
    }

    public static void setPageDrawer(IFormView view, FormShowParameter parameter) {
        Object calStepId = view.getFormShowParameter().getCustomParam("calStepId");
        if (calStepId != null) {
            parameter.getOpenStyle().setShowType(ShowType.Floating);
            parameter.setCustomParam("calStepId", calStepId);
        }
    }
}
