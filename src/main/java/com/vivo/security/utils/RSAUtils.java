/*
 * Encrypts bytes under an RSA public key given in X.509 SubjectPublicKeyInfo encoding, with ECB
 * mode and PKCS#1 v1.5 padding.
 */
package com.vivo.security.utils;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    /** RSA/PKCS#1 encryption of data under the X.509-encoded public key. */
    public static byte[] encryptByPublicKey(byte[] data, byte[] publicKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
        // PKCS#1 padding caps the data at the key size in bytes minus 11, for example 245 bytes
        // for a 2048-bit key; longer input throws.
        return cipher.doFinal(data);
    }
}
