/*
 * Adapts a CryptoEntry to CryptoHeader by passing each getter through to the wrapped entry, so
 * values follow later changes to that entry instead of being copied.
 */
package app.crypto.entry;

public class SimpleCryptoHeader implements CryptoHeader {

    public CryptoEntry entry;

    /**
     * Rejects a null entry here rather than on the first getter call.
     */
    public SimpleCryptoHeader(CryptoEntry entry) {
        if (entry == null) {
            throw new NullPointerException("CryptoEntry must not be null");
        }
        this.entry = entry;
    }

    @Override
    public String getKeyToken() {
        return entry.getKeyToken();
    }

    @Override
    public int getKeyVersion() {
        return entry.getKeyVersion();
    }

    @Override
    public int getEncryptType() {
        return entry.getEncryptType();
    }

    /**
     * Not part of CryptoHeader; kept here so toString can show the protocol version.
     */
    public int getProtocolVersion() {
        return entry.getProtocolVersion();
    }

    @Override
    public String toString() {
        return "SimpleCryptoHeader{"
                + "SupportedProtocolVersion ="
                + getProtocolVersion()
                + ", KeyToken=" + getKeyToken()
                + ", KeyVersion=" + getKeyVersion()
                + ", EncryptType=" + getEncryptType() + '}';
    }
}
