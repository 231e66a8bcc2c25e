/*
 * Read-only view of the three key-identifying fields of an entry.
 */
package app.crypto.entry;

public interface CryptoHeader {

    String getKeyToken();

    int getKeyVersion();

    int getEncryptType();
}
