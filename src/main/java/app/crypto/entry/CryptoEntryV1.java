/*
 * Builds and parses the protocol 1 entry layout. toBytes writes the fixed fields, the token, key
 * version and encrypt type, fills in the CRC over the header, appends the body and caches the
 * result. Parsing goes through CryptoEntryBase's constructor, which checks the length and CRC and
 * then calls parseHeader to read the same fields back.
 */
package app.crypto.entry;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import app.crypto.entry.exception.InvalidHeaderException;
import app.crypto.entry.util.ByteUtils;
import app.crypto.entry.util.Validator;

/**
 * Protocol 1, the layout both SDK generations write: CryptoEntryV2 without the magic.
 * 0-1 header length, 2-9 CRC32 of bytes 10 to the header end, 10-11 protocol version,
 * 12 token length, token (UTF-8), 2-byte key version, 1-byte encrypt type, then the body.
 */
public class CryptoEntryV1 extends CryptoEntryBase {

    public CryptoEntryV1(boolean withCRC) {
        super(withCRC);
    }

    public CryptoEntryV1(byte[] raw, boolean withCRC) {
        super(raw, withCRC);
    }

    @Override
    public int getProtocolVersion() {
        // Written to bytes 10-11 by toBytes, and parseHeader rejects any other value there.
        return 1;
    }

    @Override
    public byte[] toBytes() {
        // Once an entry has been parsed or serialised, its cached bytes are returned as they are,
        // so later setter calls no longer change the output.
        if (this.getRawBytes() != null) {
            return this.getRawBytes();
        }
        if (!Validator.hasValue(getKeyToken())) {
            throw new IllegalArgumentException("keyToken must have value");
        }
        byte[] keyTokenBytes = getKeyToken().getBytes(StandardCharsets.UTF_8);
        // 12 fixed bytes, the token-length byte, the token, 2 key-version bytes and 1 encrypt-type
        // byte: a token "ab" gives 12+1+2+2+1 = 18.
        int rawLength = 12 + 1 + keyTokenBytes.length + 2 + 1;
        byte[] raw = new byte[rawLength];
        // The header length counts only the header, not the body appended below, so a parser can
        // find where the body starts.
        System.arraycopy(ByteUtils.toBytes((short) rawLength), 0, raw, 0, 2);
        System.arraycopy(ByteUtils.toBytes((short) getProtocolVersion()), 0, raw, 10, 2);
        // parseHeader reads this byte unsigned, as 0 to 255.
        raw[12] = (byte) keyTokenBytes.length;
        int pos = 13;
        System.arraycopy(keyTokenBytes, 0, raw, pos, keyTokenBytes.length);
        pos += keyTokenBytes.length;
        System.arraycopy(ByteUtils.toBytes((short) getKeyVersion()), 0, raw, pos, 2);
        raw[pos + 2] = (byte) getEncryptType();

        CRC32 crc32 = new CRC32();
        // The CRC covers bytes 10 to the header end, so it is computed only after every header
        // field is written and before the body is added.
        crc32.update(raw, 10, rawLength - 10);
        // The CRC32 value is written as 8 big-endian bytes, of which the first 4 are zero.
        System.arraycopy(ByteUtils.toBytes(crc32.getValue()), 0, raw, 2, 8);

        // Called with the finished header; CryptoEntryBase's version does nothing.
        this.encodeBody(raw);
        byte[] extraBytes = getExtraBytes();
        if (extraBytes != null) {
            byte[] newRaw = new byte[raw.length + extraBytes.length];
            System.arraycopy(raw, 0, newRaw, 0, raw.length);
            System.arraycopy(extraBytes, 0, newRaw, raw.length, extraBytes.length);
            raw = newRaw;
        }
        // Cached so that later calls return these same bytes.
        this.setRawBytes(raw);
        return raw;
    }

    @Override
    public void parseHeader() {
        int protocolVersion = this.readProtocolVersion();
        if (protocolVersion != this.getProtocolVersion()) {
            throw new InvalidHeaderException("Unsupported version of:" + protocolVersion + " for this Header + "
                    + CryptoEntryV1.class);
        }
        byte[] raw = this.readRawBytes();
        // Guards the read of the token-length byte at offset 12.
        if (raw.length < 13) {
            throw new InvalidHeaderException("Header too short: " + raw.length);
        }
        int keyTokenLength = raw[12] & 0xFF;
        // The 3 extra bytes are the 2-byte key version and the 1-byte encrypt type that follow the
        // token.
        if (raw.length < 13 + keyTokenLength + 3) {
            throw new InvalidHeaderException("Header too short for key token length: " + keyTokenLength);
        }
        int offset = 13;
        this.setKeyToken(new String(raw, offset, keyTokenLength, StandardCharsets.UTF_8));
        offset += keyTokenLength;
        // Key version is read big-endian from the two bytes after the token.
        this.setKeyVersion(ByteUtils.toInt(new byte[]{raw[offset], raw[offset + 1]}));
        this.setEncryptType(raw[offset + 2] & 0xFF);
    }
}
