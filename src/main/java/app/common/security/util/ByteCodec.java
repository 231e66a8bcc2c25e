/*
 * Turns bytes into a lower-case hex string, two characters per byte.
 */
package app.common.security.util;

public class ByteCodec {

    /** Lower-case hex of bytes. */
    public static String bytesToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble comes first; masking after the shift drops the sign, so byte -1
            // gives "ff".
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }
}
