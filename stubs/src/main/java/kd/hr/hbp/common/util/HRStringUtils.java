/*
 * Replacement of the sibling library's string utilities (not the library itself).
 */
package kd.hr.hbp.common.util;

import org.apache.commons.lang.StringUtils;

public class HRStringUtils {

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private HRStringUtils() {
    }

    public static boolean isNotEmpty(String s) {
        return StringUtils.isNotEmpty(s);
    }

    public static String[] split(String s, char separator) {
        return StringUtils.split(s, separator);
    }
}
