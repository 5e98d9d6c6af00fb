/*
 * Replacement of the sibling library's grid utilities (not the library itself): cell styles sent to
 * the client.
 */
package kd.swc.hsbp.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IClientViewProxy;

public final class SWCGridUtils {

    private SWCGridUtils() {
    }

    public static void setGridStyle(IClientViewProxy proxy, String entryKey, int row, String fieldKey, String foreColor) {
        Map<String, Object> style = new HashMap<>(4);
        style.put("row", row);
        style.put("fieldKey", fieldKey);
        style.put("fc", foreColor);
        proxy.invokeControlMethod(entryKey, "setCellStyle", style);
    }
}
