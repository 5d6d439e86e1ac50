/*
 * Copies an iterable into a fresh ArrayList, a LinkedHashSet or a sorted list; each walks the
 * input once and returns a new mutable collection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Copies of iterables. */
public final class IterableHelpers {
    private IterableHelpers() {}

    public static <T> List<T> toList(Iterable<T> values) {
        List<T> list = new ArrayList<>();
        for (T value : values) list.add(value);
        return list;
    }

    /** The distinct values in their first order. */
    public static <T> Set<T> toMutableSet(Iterable<T> values) {
        Set<T> set = new LinkedHashSet<>();
        for (T value : values) set.add(value);
        return set;
    }

    public static <T> List<T> sortedWith(Iterable<T> values, Comparator<? super T> comparator) {
        List<T> list = toList(values);
        // List.sort is stable, so equal elements keep their iteration order.
        list.sort(comparator);
        return list;
    }
}
