/*
 * Replacement of the sibling library's object utilities (not the library itself).
 */
package kd.swc.hsbp.common.util;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public final class SWCObjectUtils {

    private SWCObjectUtils() {
    }

    /** True for null, an empty text, collection or map. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value instanceof Map && ((Map<?, ?>) value).isEmpty();
    }

    /** Null-safe; two DynamicObjects of the same type and pk are equal. */
    public static boolean equals(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            DynamicObject x = (DynamicObject) a;
            DynamicObject y = (DynamicObject) b;
            return Objects.equals(x.getDynamicObjectType().getName(), y.getDynamicObjectType().getName())
                    && Objects.equals(x.getPkValue(), y.getPkValue());
        }
        return Objects.equals(a, b);
    }
}
