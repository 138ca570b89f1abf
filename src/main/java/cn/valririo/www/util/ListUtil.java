package cn.valririo.www.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks of collections and maps.
 */
public final class ListUtil {

    private ListUtil() {
    }

    /** True for null or an empty collection. */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    /** True for null or an empty map. */
    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> m) {
        return m != null && !m.isEmpty();
    }
}
