/*
 * Null-safe list reads: a null list counts as empty, and a read outside its range gives null
 * instead of throwing.
 */
package app.badge.debug;

import java.util.List;

/**
 * Null-safe list reads.
 */
public final class ListUtils {
    private ListUtils() {
    }

    public static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    public static <T> T get(List<T> list, int index) {
        // A null result can mean a null list, an index outside 0 to size()-1, or a null element.
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }
}
