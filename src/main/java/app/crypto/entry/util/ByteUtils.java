package app.crypto.entry.util;

/**
 * Big-endian conversions for the entry header fields: the most significant byte comes first, as
 * in the entries the tree carries (app.transmit.Transmitter's constants).
 */
public class ByteUtils {

    /** Reads 1 to 8 bytes as an unsigned big-endian number. */
    public static int toInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < bytes.length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static byte[] toBytes(short value) {
        return toBytes(value, 2);
    }

    public static byte[] toBytes(int value) {
        return toBytes(value, 4);
    }

    public static byte[] toBytes(long value) {
        return toBytes(value, 8);
    }

    private static byte[] toBytes(long value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (value >>> (8 * (size - 1 - i)));
        }
        return bytes;
    }
}
