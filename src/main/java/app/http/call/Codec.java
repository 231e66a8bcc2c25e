/*
 * Declares a byte-array transform with support and enabled checks, encode and decode operations,
 * and a version number.
 */
package app.http.call;

import security.crypto.CryptoException;

import java.io.IOException;

public interface Codec {
    boolean isSupported(int worldId, int paramInt);

    boolean isEnabled();

    byte[] encode(byte[] paramArrayOfbyte)
            throws IOException;

    byte[] decode(byte[] paramArrayOfbyte)
            throws CryptoException;

    int getVersion();
}
