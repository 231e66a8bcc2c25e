/*
 * Serializes an int through a ByteBuffer, so 258 becomes the bytes 0, 0, 1, 2.
 */
package com.vivo.nat.core.util;

import java.nio.ByteBuffer;

public class VivoNumberUtils {
    /** Four bytes, big-endian. */
    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }
}
