/*
 * Replacement of the sibling library's string utilities (not the library itself).
 */
package kd.swc.hsbp.common.util;

import org.apache.commons.lang.StringUtils;

public final class SWCStringUtils {

    private SWCStringUtils() {
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }
}
