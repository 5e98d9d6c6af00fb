/*
 * Replacement of the sibling library's object utilities (not the library itself).
 */
package kd.swc.hsbp.common.util;

import java.util.Collection;
import java.util.Map;

public class SWCObjectUtils {

    /** True for null, an empty text, collection or map. */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        return o instanceof Map && ((Map<?, ?>) o).isEmpty();
    }
}
