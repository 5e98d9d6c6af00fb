/*
 * Replacement of the sibling library's string utility (not the library itself).
 */
package kd.swc.hsbp.common.util;

public final class SWCStringUtils {

    private SWCStringUtils() {
    }

    /** Null-safe equality. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
