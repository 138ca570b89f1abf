package cn.valririo.www.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe emptiness checks of collections and maps, and list copies.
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

    /** A new list holding the collection's elements in its order; null gives an empty list. */
    public static <T> List<T> toList(Collection<? extends T> c) {
        return c == null ? new ArrayList<T>() : new ArrayList<T>(c);
    }
}
