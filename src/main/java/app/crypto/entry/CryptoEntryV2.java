/*
 * Builds and parses version 2 of the encrypted-entry header. toBytes lays out length, CRC32,
 * protocol version, magic, key token, key version and encrypt type in one array. It then runs
 * encodeBody on that array, appends any extra bytes and caches the result as the raw bytes.
 * parseHeader goes the other way: it checks the version read by the base class, then reads the key
 * fields back from the raw bytes at the same offsets.
 */
package app.crypto.entry;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

import app.crypto.entry.exception.InvalidHeaderException;
import app.crypto.entry.util.ByteUtils;
import app.crypto.entry.util.Validator;

public class CryptoEntryV2 extends CryptoEntryBase {

    /**
     * Written at offsets 12-13 of every serialized header; parseHeader skips those bytes without
     * reading them.
     */
    public int magic = 0xCA;

    public CryptoEntryV2(boolean withCRC){
        super(withCRC);
    }

    public CryptoEntryV2(byte[] raw, boolean withCRC){
        super(raw, withCRC);
    }

    @Override
    public int getProtocolVersion() {
        return 2;
    }

    @Override
    public byte[] toBytes() {
        // Cached raw bytes, from parsing or an earlier call, are returned as they are, so setters
        // called afterwards do not change the output.
        if (this.getRawBytes() != null) {
            return this.getRawBytes();
        }

        if (!Validator.hasValue(getKeyToken())) {
            throw new IllegalArgumentException("keyToken must have value");
        }
        byte[] magicBytes = ByteUtils.toBytes(this.magic);
        byte[] protocolVersionBytes = ByteUtils.toBytes((short) getProtocolVersion());

        // string
        String keyToken = getKeyToken();
        byte[] keyTokenBytes = new byte[0];
        try {
            keyTokenBytes = keyToken.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] keyTokenLengthBytes = new byte[1];
        keyTokenLengthBytes[0] = (byte) keyTokenBytes.length;


        byte[] keyVersionBytes = ByteUtils.toBytes((short) this.getKeyVersion());
        byte[] encryptTypeBytes = new byte[1];
        encryptTypeBytes[0] = (byte) this.getEncryptType();

        // With two-byte shorts this is 18 plus the token length: e.g. token "abc" gives 21 bytes,
        // with the encrypt type at offset 20.
        int rawLength = 12/*10+2*/
                            + protocolVersionBytes.length
                            + 1/*keyTokenLength*/
                            + keyTokenBytes.length
                            + keyVersionBytes.length
                            + 1 /*EncryptType*/;
        byte[] raw = new byte[rawLength];

        // 0~1 消息长度
        System.arraycopy(
                ByteUtils.toBytes((short) rawLength),
                0,
                raw,
                0,
                2);

        System.arraycopy(protocolVersionBytes, 0, raw, 10, 2);
        // 10~11，这个crc只从protocol_version开始计算。
        System.arraycopy(magicBytes, 0, raw, 12, 2);
        // 12~13

        int pos = 14;
        System.arraycopy(keyTokenLengthBytes, 0, raw, pos/*14*/, 1);
        pos += 1;// 15

        System.arraycopy(keyTokenBytes, 0, raw, pos, keyTokenBytes.length);
        pos += keyTokenBytes.length;// 15 - end

        System.arraycopy(keyVersionBytes, 0, raw, pos, 2);
        pos += 2;

        System.arraycopy(encryptTypeBytes, 0, raw, pos, 1);

        // The CRC covers offset 10 to the end of the header, e.g. 11 bytes for a 21-byte header,
        // so the length field and the CRC slot itself are left out.
        byte[] crcBytes = new byte[rawLength - 10];
        System.arraycopy(raw, 10, crcBytes, 0, crcBytes.length);

        // crc 10~末尾 写入到 2~9
        CRC32 crc32 = new CRC32();
        crc32.update(crcBytes);
        long checksum = crc32.getValue();
        System.arraycopy(ByteUtils.toBytes(checksum), 0, raw, 2, 8);

        // encodeBody runs after the checksum is written, so the CRC is taken over the array as
        // laid out above.
        this.encodeBody(raw);

        // Either has extra bytes or not.
        byte[] extraBytes = getExtraBytes();
        // Extra bytes go after the header and are counted in neither the length field nor the CRC.
        if (extraBytes != null) {
            byte[] newRaw = new byte[raw.length + extraBytes.length];
            System.arraycopy(raw, 0, newRaw, 0, raw.length);
            System.arraycopy(extraBytes, 0, newRaw, raw.length, extraBytes.length);
            raw = newRaw;
        }
        this.setRawBytes(raw);
        return raw;
    }

    @Override
    public void parseHeader() {
        int protocolVersion = this.readProtocolVersion();
        if (protocolVersion != this.getProtocolVersion()) {
            throw new InvalidHeaderException("Unsupported version of:" + protocolVersion + " for this Header + "
                    + String.valueOf(CryptoEntryV2.class));
        }
        byte[] raw = this.readRawBytes();
        // 15 bytes is the minimum needed to read the key token length at offset 14.
        if (raw.length < 15) {
            throw new InvalidHeaderException("Header too short: " + raw.length);
        }
        // 14 keyTokenLength
        int offset = 14;
        byte[] keyTokenLengthBytes = new byte[1];
        System.arraycopy(raw, offset/*14*/, keyTokenLengthBytes, 0, keyTokenLengthBytes.length);
        offset ++ ; // 15

        Integer keyTokenLength = ByteUtils.toInt(keyTokenLengthBytes);
        // The 3 covers the two key version bytes and the encrypt type byte after the token; a
        // token length of 3 needs at least 21 bytes.
        if (raw.length < 15 + keyTokenLength + 3) {
            throw new InvalidHeaderException("Header too short for key token length: " + keyTokenLength);
        }
        byte[] keyTokenBytes = new byte[keyTokenLength];
        System.arraycopy(raw, offset/*15*/, keyTokenBytes, 0, keyTokenLength);
        offset += keyTokenBytes.length;// 15 - end
        try {
            this.setKeyToken(new String(keyTokenBytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Key version sits right after the token, matching the order toBytes writes.
        byte[] keyVersionBytes = new byte[2];
        System.arraycopy(raw, offset, keyVersionBytes, 0, keyVersionBytes.length);
        offset += keyVersionBytes.length;
        this.setKeyVersion(ByteUtils.toInt(keyVersionBytes));

        byte[] encryptTypeBytes = new byte[1];
        System.arraycopy(raw, offset, encryptTypeBytes, 0, encryptTypeBytes.length);
        this.setEncryptType(ByteUtils.toInt(encryptTypeBytes));
    }
}
