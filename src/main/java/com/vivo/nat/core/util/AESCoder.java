/*
 * Runs AES in ECB mode with PKCS5 padding under a raw key. Encrypt and decrypt both go through
 * run, which builds a fresh Cipher for each call.
 */
package com.vivo.nat.core.util;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES with the key alone (no IV), for the STUN datagrams. */
public class AESCoder {
    private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        // SecretKeySpec takes the key bytes as given, so a key that is not 16, 24 or 32 bytes long
        // fails at init with InvalidKeyException.
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
