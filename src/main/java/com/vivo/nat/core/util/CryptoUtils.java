/*
 * Wraps AESCoder so that callers see five specific JCE exceptions instead of
 * GeneralSecurityException, and makes random AES keys. Encrypt and decrypt both pass through run,
 * which picks the direction and narrows the exceptions.
 */
package com.vivo.nat.core.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/** Encryption of the NAT message payloads with the session's AES key. */
public class CryptoUtils {
    public static byte[] encrypt(byte[] data, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return run(true, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        return run(false, data, key);
    }

    public static byte[] generateKey() {
        // Sixteen random bytes make an AES-128 key.
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    private static byte[] run(boolean encrypt, byte[] data, byte[] key) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        try {
            return encrypt ? AESCoder.encrypt(data, key) : AESCoder.decrypt(data, key);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException
                | IllegalBlockSizeException e) {
            // Exceptions already of a declared type pass through unchanged.
            throw e;
        } catch (java.security.GeneralSecurityException e) {
            // Any other GeneralSecurityException that AESCoder may throw is wrapped as
            // InvalidKeyException, with the original kept as its cause, so the declared list
            // covers every failure.
            throw new InvalidKeyException(e);
        }
    }
}
