/*
 * Picks the CryptoEntry implementation for a protocol version, either read from serialized bytes
 * or given by the caller; versions 1 and 2 are known, and any other throws
 * UnsupportedVersionException.
 */
package app.crypto.entry;

import app.crypto.entry.exception.UnsupportedVersionException;
import app.crypto.entry.util.ByteUtils;

public class CryptoEntryFactory {

    /**
     * src needs at least 12 bytes, else arraycopy throws IndexOutOfBoundsException; the whole
     * array, not just the version bytes, goes to the chosen constructor together with withCRC.
     */
    public static CryptoEntry fromBytes(byte[] src, boolean withCRC){
        byte[] protocolByte = new byte[2];
        // 协议版本位于偏移10，占2字节
        System.arraycopy(src, 10, protocolByte, 0, 2);

        int protocolVersion = ByteUtils.toInt(protocolByte);

        switch (protocolVersion) {
        case 1:
            return new CryptoEntryV1(src, withCRC);
        case 2:
            return new CryptoEntryV2(src, withCRC);
        default:
            throw new UnsupportedVersionException("Unsupported protocol version for CryptoEntry:" + protocolVersion
                    + ": (This data is illegal ciphertext, please check!)");
        }
    }

    public static CryptoEntry create(int protocolVersion, boolean withCRC) {
        switch (protocolVersion) {
        case 1:
            return new CryptoEntryV1(withCRC);
        case 2:
            return new CryptoEntryV2(withCRC);
        default:
            throw new UnsupportedVersionException("Unsupported protocol version for CryptoEntry:" + protocolVersion
                    + ": (This data is illegal ciphertext, please check!)");
        }
    }
}
