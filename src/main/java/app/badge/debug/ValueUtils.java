package app.badge.debug;

import android.text.TextUtils;

/**
 * Typed reads of loosely typed values such as view tags, with a fallback.
 */
public final class ValueUtils {
    private ValueUtils() {
    }

    public static boolean toBooleanOr(Object value, boolean fallback) {
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    public static int toIntOr(Object value, int fallback) {
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    public static boolean isStringEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
