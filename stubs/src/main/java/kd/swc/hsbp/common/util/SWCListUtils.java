/*
 * Replacement of the sibling library's list utilities (not the library itself).
 */
package kd.swc.hsbp.common.util;

import java.util.List;

public class SWCListUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    private SWCListUtils() {
    }
}
