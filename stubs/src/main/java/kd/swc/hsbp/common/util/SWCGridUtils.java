/*
 * Replacement of the sibling library's grid utilities (not the library itself).
 */
package kd.swc.hsbp.common.util;

import kd.bos.form.IClientViewProxy;

public final class SWCGridUtils {

    private SWCGridUtils() {
    }

    /** Colours the text of one cell of an entry grid (absolute row). */
    public static void setGridStyle(IClientViewProxy proxy, String entryKey, int row, String field, String color) {
        proxy.invokeControlMethod(entryKey, "setCellStyle", row, field, color);
    }
}
