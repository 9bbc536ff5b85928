// Small working replacement of the treasury base library's empty checks.
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class EmptyUtil {

    private EmptyUtil() {
    }

    /** null, "", an empty collection, map or array, and a Long 0 (the id of a new record) are empty. */
    public static boolean isEmpty(Object o) {
        return o == null
                || o instanceof CharSequence && ((CharSequence) o).length() == 0
                || o instanceof Collection && ((Collection<?>) o).isEmpty()
                || o instanceof Map && ((Map<?, ?>) o).isEmpty()
                || o.getClass().isArray() && Array.getLength(o) == 0
                || o instanceof Long && (Long) o == 0L;
    }

    public static boolean isNoEmpty(Object o) {
        return !isEmpty(o);
    }

    public static boolean isAnyoneEmpty(Object... objs) {
        for (Object o : objs) {
            if (isEmpty(o)) {
                return true;
            }
        }
        return false;
    }
}
