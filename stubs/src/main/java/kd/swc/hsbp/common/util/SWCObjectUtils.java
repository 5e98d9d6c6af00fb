/*
 * Replacement of the sibling library's object utilities (not the library itself).
 */
package kd.swc.hsbp.common.util;

import java.util.Collection;
import java.util.Map;

public final class SWCObjectUtils {

    private SWCObjectUtils() {
    }

    /** True for null, an empty string, collection, map or array. */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        return obj.getClass().isArray() && java.lang.reflect.Array.getLength(obj) == 0;
    }
}
