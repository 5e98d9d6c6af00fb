/*
 * Replacement of the sibling library's date formatting (not the library itself).
 */
package kd.swc.hsbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class SWCInteDateTimeUtil {

    private SWCInteDateTimeUtil() {
    }

    public static String formateDate(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
