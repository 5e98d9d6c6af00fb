/*
 * Replacement of the sibling library's string utilities (not the library itself), written from its
 * callers: null-safe tests, and split as commons-lang splits.
 */
package kd.hr.hbp.common.util;

import org.apache.commons.lang.StringUtils;

public final class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }

    public static String[] split(String s, char separator) {
        return StringUtils.split(s, separator);
    }
}
