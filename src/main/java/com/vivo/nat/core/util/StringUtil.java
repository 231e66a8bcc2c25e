/*
 * Null, empty, or text that trim reduces to nothing counts as blank.
 */
package com.vivo.nat.core.util;

public class StringUtil {
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
