/*
 * Contract for a versioned ciphertext header: key token, key version and encrypt type. toBytes
 * serializes it with a length and CRC32, and raw and extra bytes travel alongside.
 */
package app.crypto.entry;

public interface CryptoEntry {
    int getProtocolVersion();

    /**
     * 塞入crc32，消息长度
     */
    byte[] toBytes();

    // 非persist field，从toByte传过来。
    byte[] getRawBytes();

    void setExtraBytes(byte[] bytes);
    byte[] getExtraBytes();

    /* [key identifier] 3 persist field*/

    void setKeyToken(String token);

    String getKeyToken();

    void setKeyVersion(int version);
    int getKeyVersion();

    void setEncryptType(int type);
    int getEncryptType();

    CryptoHeader getHeader();

}
