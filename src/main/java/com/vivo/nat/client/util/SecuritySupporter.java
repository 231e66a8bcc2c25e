/*
 * Makes a random AES key and IV for each instance and wraps both with an RSA public key, so the
 * wrapped pair can be handed over. Strings are then encrypted and decrypted with AES/CBC and
 * carried as Base64.
 */
package com.vivo.nat.client.util;

import com.vivo.nat.core.util.AesCBCUtils;
import com.vivo.nat.core.util.Base64Utils;
import com.vivo.nat.core.util.RsaUtils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

public class SecuritySupporter {

    private String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApaM0nazl75JVEltWADbjVOWLOb1gi44dsWh/25WXw5LYE/8NCujsyrqrmyMOJW8at82ZOczsFhxzU2gq8BPgULj9ENRv13nvqlAyCNJdpJ5o07BI3HqkC/uyl5c6gspjpSDBTvYD+xu3WBwlpvanuw/qZ4wwASYLqB7RsWDwypyng0i6FqLhh3Ext9ujprmetd/n0pBXq+3XufBpfOI8pp4P/zMx1B22i5qJYpnoACFjdhUKMiyq5s2Bj8Ppsb8CNPmWuVJXsk5IjEm9493pTp0b3PHLUQfGxxJQ1QPSXV1GZvunpEBIcT1R+km+/UHDThVkU8qfv1OfrAMjJLnAGwIDAQAB";

    private byte[] keyBytes = new byte[16];
    private byte[] ivBytes = new byte[16];
    private byte[] keyIvBytesEncrypted;

    private static final String SUPPORT_ENCODE = "utf-8";

    public SecuritySupporter() {
        // The setting nat.dispatcher.publicKey, where set, replaces the dispatcher's key.
        byte[] publicKeyBytes = Base64Utils.decodeFromString(System.getProperty("nat.dispatcher.publicKey", publicKey));

        // One random 32-byte block is split: bytes 0 to 15 become the key and bytes 16 to 31 the
        // IV.
        byte[] keyIvBytes = new byte[32];
        new SecureRandom().nextBytes(keyIvBytes);

        System.arraycopy(keyIvBytes, 0, keyBytes, 0, 16);
        System.arraycopy(keyIvBytes, 16, ivBytes, 0, 16);

        // Both halves are RSA-encrypted together, so whoever holds the matching private key
        // recovers the key and IV from this one value.
        keyIvBytesEncrypted = RsaUtils.encryptByPublicKey(keyIvBytes, publicKeyBytes, "RSA/NONE/PKCS1Padding");
    }

    /**
     * Turns the text into UTF-8 bytes, AES-encrypts them with this instance's key and IV, then
     * Base64-encodes the result. Any failure is rethrown unchecked.
     */
    public String encrypt(String originData) {
        try {
            byte[] data = originData.getBytes(SUPPORT_ENCODE);
            byte[] encryptedData = AesCBCUtils.encryptByAESCBC(data, keyBytes, ivBytes, "AES/CBC/PKCS7Padding");

            return Base64Utils.encodeToString(encryptedData);
        } catch (Exception e) {
            throw new RuntimeException("使用SecuritySupporter加密失败", e);
        }

    }

    /**
     * Reverses encrypt: Base64 decode, AES decrypt with the same key and IV, then UTF-8 decode. It
     * works only on data made with this instance's key pair.
     */
    public String decrypt(String encryptedData) {
        try {
            byte[] data = Base64Utils.decodeFromString(encryptedData);
            byte[] decryptedData = AesCBCUtils.decryptByAESCBC(data, keyBytes, ivBytes, "AES/CBC/PKCS7Padding");

            return new String(decryptedData, SUPPORT_ENCODE);
        } catch (Exception e) {
            throw new RuntimeException("使用SecuritySupporter解密失败", e);
        }
    }

    public String getKeyIvBytesEncrypted() {
        return Base64Utils.encodeToString(keyIvBytesEncrypted);
    }

    /**
     * Runs a round trip on mixed Chinese and ASCII text and prints the wrapped key.
     */
    public static void main(String[] args) throws UnsupportedEncodingException {
        SecuritySupporter securitySupporter = new SecuritySupporter();

        final String test = "好好好测试trewqtfjasdf;j32412341fjcasp0idfjp09测试jcdsaokjfoqj啊啊啊";

        final String encryptedData = securitySupporter.encrypt(test);
        final String decryptedData = securitySupporter.decrypt(encryptedData);

        System.out.println("加密后的数据:" + encryptedData);
        System.out.println("解密后的数据:" + decryptedData);
        System.out.println("传递秘钥向量:" + securitySupporter.getKeyIvBytesEncrypted());
    }

}
