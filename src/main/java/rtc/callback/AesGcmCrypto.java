/*
 * Encrypts and decrypts byte arrays with AES in GCM mode, binding the aad bytes into the
 * authentication tag. Both methods catch every exception, log it and return an empty array, so a
 * wrong key, IV or aad, or altered data, shows up as a zero-length result.
 */
package rtc.callback;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import rtc.log.RtcLog;

public class AesGcmCrypto {
    public static byte[] encrypt(byte[] plainText, byte[] key, byte[] iv, byte[] aad) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            // 128 is the tag length in bits; encrypt appends this 16-byte tag to the ciphertext,
            // and decrypt expects to find it there.
            GCMParameterSpec gcmSpec = new GCMParameterSpec(128, iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, secretKey, gcmSpec);
            cipher.updateAAD(aad);
            byte[] encryptedData = cipher.doFinal(plainText);
            return encryptedData;
        } catch (Exception e) {
            RtcLog.error("AesGcmEncryption", "加密失败 " + e.getMessage());
            return new byte[0];
        }
    }

    public static byte[] decrypt(byte[] encryptedData, byte[] key, byte[] iv, byte[] aad) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            GCMParameterSpec gcmSpec = new GCMParameterSpec(128, iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey, gcmSpec);
            cipher.updateAAD(aad);
            byte[] decryptedData = cipher.doFinal(encryptedData);
            return decryptedData;
        } catch (Exception e) {
            RtcLog.error("AesGcmEncryption", "解密失败 " + e.getMessage());
            return new byte[0];
        }
    }
}
