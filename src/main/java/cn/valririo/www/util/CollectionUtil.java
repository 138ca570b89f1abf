/*
 * Answers whether a collection has elements; a null collection counts as empty and gives false.
 */
package cn.valririo.www.util;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }
}
