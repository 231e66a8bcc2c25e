/*
 * Joins values into one string, and parses trimmed numbers with a fallback.
 */
package com.vivo.vcodecommon;

/**
 * String helpers of the SDK.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                // StringBuilder.append writes null parts as "null", e.g. concat("a", null, 1)
                // gives "anull1".
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static int parse2Int(String s, int def) {
        try {
            // A null string throws on trim and, like bad text or overflow, yields def.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static long parse2Long(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
