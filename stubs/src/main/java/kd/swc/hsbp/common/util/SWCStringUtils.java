/*
 * Replacement of the sibling library's string utility (not the library itself).
 */
package kd.swc.hsbp.common.util;

public class SWCStringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
