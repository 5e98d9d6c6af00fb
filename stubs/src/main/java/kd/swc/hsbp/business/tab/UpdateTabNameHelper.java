/*
 * Replacement of the sibling library's tab-name helper (not the library itself): the page's caption
 * becomes the value of a field when it has one.
 */
package kd.swc.hsbp.business.tab;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public final class UpdateTabNameHelper {

    private UpdateTabNameHelper() {
    }

    public static void updateTabName(IFormView view, String fieldKey) {
        Object value = view.getModel().getValue(fieldKey);
        if (value == null || value.toString().isEmpty()) {
            return;
        }
        view.getFormShowParameter().setCaption(value.toString());
        Map<String, Object> caption = new HashMap<>(1);
        caption.put("caption", value.toString());
        view.updateControlMetadata("tab", caption);
    }
}
