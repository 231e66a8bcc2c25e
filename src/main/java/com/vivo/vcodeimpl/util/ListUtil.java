/*
 * Both overloads treat null the same as empty, so callers can skip a separate null check before
 * testing size.
 */
package com.vivo.vcodeimpl.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-or-empty checks.
 */
public final class ListUtil {
    private ListUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
