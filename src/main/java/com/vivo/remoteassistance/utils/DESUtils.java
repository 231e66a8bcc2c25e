/*
 * Encrypts bytes with DESede in ECB mode with PKCS5 padding, deriving the 24-byte key from a
 * string. A small demonstration method runs it on one padded block.
 */
package com.vivo.remoteassistance.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DESUtils {

    public static byte[] des3EncodeECB(String key, byte []data) {
        byte[] tmp = new byte[24];
        // The key's bytes are copied into a zero-filled 24-byte array, so shorter keys are padded
        // with zeros; a key longer than 24 bytes makes arraycopy throw before the try.
        System.arraycopy(key.getBytes(), 0, tmp, 0, key.getBytes().length);
        try {
            DESedeKeySpec dks = new DESedeKeySpec(tmp);
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
            Key deskey = keyfactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deskey);
            byte[] bOut = cipher.doFinal(data);
            return bOut;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void test() {
        String key = "1234567";
        String data = "hello";
        byte[] byte_data = new byte[8];
        // "hello" is zero-padded to one 8-byte block; PKCS5 padding then adds a full block, giving
        // 16 bytes of ciphertext.
        System.arraycopy(data.getBytes(), 0, byte_data, 0, data.getBytes().length);
        byte[] ret_data = des3EncodeECB(key, byte_data);
        com.vivo.nat.core.util.Base64Utils.encodeToString(ret_data);
    }

}
