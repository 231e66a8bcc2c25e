/*
 * Concatenates byte arrays in argument order into one new array, using one pass to size it and one
 * to copy.
 */
package com.vivo.nat.core.util;

public class VivoArrayUtils {
    public static byte[] merge(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            // A null element fails here with NullPointerException.
            length += array.length;
        }
        byte[] merged = new byte[length];
        int at = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, merged, at, array.length);
            at += array.length;
        }
        return merged;
    }
}
