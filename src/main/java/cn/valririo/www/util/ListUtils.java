/*
 * Null-tolerant helpers that test whether a list is empty and whether two lists hold the same
 * elements.
 */
package cn.valririo.www.util;

import java.util.List;

public class ListUtils {

    /**
     * 判断两个列表是否包含相同的元素，不考虑顺序
     *
     * @return true: 相同 false: 不相同
     */
    public static <E> boolean containsSameElements(List<E> list1, List<E> list2) {
        // Order and counts are ignored, so [a, a, b] and [b, a] count as the same; if either list
        // is null the result is false.
        return list1 != null && list2 != null && list1.containsAll(list2) && list2.containsAll(list1);
    }

    public static <T> boolean isNotEmpty(List<T> ts) {
        return (ts != null) && (!ts.isEmpty());
    }

    public static <T> boolean isEmpty(List<T> ts) {
        return (ts == null) || (ts.isEmpty());
    }

    public static <T> boolean isNullOrEmpty(List<T> ts) {
        return ts == null || ts.isEmpty();
    }

    public static <T> boolean hasItems(List<T> ts) {
        return ts != null && !ts.isEmpty();
    }
}
