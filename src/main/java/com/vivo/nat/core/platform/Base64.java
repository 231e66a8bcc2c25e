package com.vivo.nat.core.platform;

public class Base64 {

    public static String encodeToString(byte[] input) {
        // NO_WRAP keeps the output on one line, and decode uses the same flag.
        return android.util.Base64.encodeToString(input, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
    }
}
