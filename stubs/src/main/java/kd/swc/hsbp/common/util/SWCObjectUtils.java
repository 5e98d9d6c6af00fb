/*
 * Replacement of the sibling library's object utility (not the library itself).
 */
package kd.swc.hsbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import kd.bos.dataentity.entity.DynamicObject;

public final class SWCObjectUtils {

    private SWCObjectUtils() {
    }

    /** True for null, an empty text, collection, map or array. */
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
        return obj.getClass().isArray() && Array.getLength(obj) == 0;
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
