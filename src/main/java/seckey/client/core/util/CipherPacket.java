package seckey.client.core.util;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The key SDK's binary packet: a header naming the key, then the data.
 * 0 format (1), 1 label length, label (UTF-8), key version (1 byte), encrypt type (1 byte), data.
 * The label is the key alias: a soft key's alias starts with "jnisgmain", a TEE key's is the bare
 * class name, so the label also gives the cipher mode (3 soft, 2 TEE).
 */
public class CipherPacket {

    private static final int FORMAT = 1;

    private final String label;
    private final int keyVersion;
    private final int type;
    private final byte[] data;

    public CipherPacket(String label, int keyVersion, int type, byte[] data) {
        this.label = label == null ? "" : label;
        this.keyVersion = keyVersion;
        this.type = type;
        this.data = data == null ? new byte[0] : data;
    }

    public static CipherPacket parse(byte[] packet) throws SecurityKeyException {
        if (packet == null || packet.length < 4 || packet[0] != FORMAT || packet.length < 4 + (packet[1] & 0xFF)) {
            throw new SecurityKeyException("invalid cipher packet", 102);
        }
        int labelLength = packet[1] & 0xFF;
        String label = new String(packet, 2, labelLength, StandardCharsets.UTF_8);
        int pos = 2 + labelLength;
        return new CipherPacket(label, packet[pos] & 0xFF, packet[pos + 1] & 0xFF,
                Arrays.copyOfRange(packet, pos + 2, packet.length));
    }

    public byte[] toHeader() {
        byte[] labelBytes = label.getBytes(StandardCharsets.UTF_8);
        byte[] header = new byte[4 + labelBytes.length];
        header[0] = FORMAT;
        header[1] = (byte) labelBytes.length;
        System.arraycopy(labelBytes, 0, header, 2, labelBytes.length);
        header[2 + labelBytes.length] = (byte) keyVersion;
        header[3 + labelBytes.length] = (byte) type;
        return header;
    }

    public byte[] encode() {
        byte[] header = toHeader();
        byte[] packet = Arrays.copyOf(header, header.length + data.length);
        System.arraycopy(data, 0, packet, header.length, data.length);
        return packet;
    }

    /** The bytes after the header. */
    public byte[] getPayload() {
        return data;
    }

    public byte[] getData() {
        return data;
    }

    public int getKeyVersion() {
        return keyVersion;
    }

    public int getCipherMode() {
        return label.startsWith("jnisgmain") ? 3 : 2;
    }

    public int getEncryptType() {
        return type;
    }

    public String getToken() {
        return label;
    }

    /** Names the key environment of a key version for logs: 0 means the device holds no key. */
    public static String describeEnv(int keyVersion) {
        return keyVersion == 0 ? "no key" : "key v" + keyVersion;
    }

    @Override
    public String toString() {
        return "{token: " + label + ", mode: " + getCipherMode() + ", kv: " + keyVersion + ", type: " + type
                + ", length: " + data.length + "}";
    }
}
