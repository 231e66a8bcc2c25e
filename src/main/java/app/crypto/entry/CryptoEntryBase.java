package app.crypto.entry;

import java.util.Arrays;
import java.util.zip.CRC32;

import app.crypto.entry.exception.InvalidHeaderException;
import app.crypto.entry.util.ByteUtils;

/**
 * Fields and parsing shared by the entry layouts. Every layout starts with 0-1 header length,
 * 2-9 CRC32 of the header bytes from offset 10, 10-11 protocol version; the body (extra bytes)
 * follows the header.
 */
public abstract class CryptoEntryBase implements CryptoEntry {

    private byte[] rawBytes;
    private byte[] extraBytes;
    private String keyToken;
    private int keyVersion;
    private int encryptType;

    /** An entry to build; toBytes always writes the CRC, withCRC matters only when parsing. */
    public CryptoEntryBase(boolean withCRC) {
    }

    /**
     * Parses raw: checks the header length (and the CRC when withCRC), reads the layout's fields
     * through parseHeader and keeps what follows the header as the extra bytes.
     */
    public CryptoEntryBase(byte[] raw, boolean withCRC) {
        if (raw == null || raw.length < 12) {
            throw new InvalidHeaderException("entry shorter than 12 bytes");
        }
        this.rawBytes = raw;
        int headerLength = ByteUtils.toInt(new byte[]{raw[0], raw[1]});
        if (headerLength < 12 || headerLength > raw.length) {
            throw new InvalidHeaderException("invalid header length:" + headerLength);
        }
        if (withCRC) {
            CRC32 crc32 = new CRC32();
            crc32.update(raw, 10, headerLength - 10);
            if (!Arrays.equals(ByteUtils.toBytes(crc32.getValue()), Arrays.copyOfRange(raw, 2, 10))) {
                throw new InvalidHeaderException("crc32 of the header does not match");
            }
        }
        parseHeader();
        if (raw.length > headerLength) {
            this.extraBytes = Arrays.copyOfRange(raw, headerLength, raw.length);
        }
    }

    /** Reads the layout's fields from readRawBytes() into this entry. */
    public abstract void parseHeader();

    /**
     * Called with the finished header before the extra bytes are appended to it; the layouts
     * here append the body as it is, a layout that transforms it overrides this.
     */
    protected void encodeBody(byte[] header) {
    }

    protected int readProtocolVersion() {
        return ByteUtils.toInt(new byte[]{rawBytes[10], rawBytes[11]});
    }

    protected byte[] readRawBytes() {
        return rawBytes;
    }

    protected void setRawBytes(byte[] rawBytes) {
        this.rawBytes = rawBytes;
    }

    @Override
    public byte[] getRawBytes() {
        return rawBytes;
    }

    @Override
    public void setExtraBytes(byte[] bytes) {
        this.extraBytes = bytes;
    }

    @Override
    public byte[] getExtraBytes() {
        return extraBytes;
    }

    @Override
    public void setKeyToken(String token) {
        this.keyToken = token;
    }

    @Override
    public String getKeyToken() {
        return keyToken;
    }

    @Override
    public void setKeyVersion(int version) {
        this.keyVersion = version;
    }

    @Override
    public int getKeyVersion() {
        return keyVersion;
    }

    @Override
    public void setEncryptType(int type) {
        this.encryptType = type;
    }

    @Override
    public int getEncryptType() {
        return encryptType;
    }

    @Override
    public CryptoHeader getHeader() {
        return new SimpleCryptoHeader(this);
    }
}
