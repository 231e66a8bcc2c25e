package app.crypto.entry.util;

/**
 * Little-endian conversions for the entry header fields: the low byte comes first, so the
 * first two bytes of an int hold a value below 0x10000 (the magic of CryptoEntryV2).
 */
public class ByteUtils {

    /** Reads 1 to 8 bytes as an unsigned little-endian number. */
    public static int toInt(byte[] bytes) {
        int value = 0;
        for (int i = bytes.length - 1; i >= 0; i--) {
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
            bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }
}
