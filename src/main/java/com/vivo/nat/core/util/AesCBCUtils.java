package com.vivo.nat.core.util;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jalmelio.Logger;
import org.jalmelio.LoggerFactory;

/**
 * AES/CBC 加密解密工具类
 *
 */
public class AesCBCUtils {

    static {
        // Cipher.getInstance below searches every installed provider, and once this runs Bouncy
        // Castle is among them for the PKCS7Padding name.
        Security.addProvider(new BouncyCastleProvider());
    }

    //算法： AES/CBC/PKCS7Padding
    public final static String ALGORITHM_AES_CBC_PKCS7Padding = "AES/CBC/PKCS7Padding";

    private static final Logger LOGGER = LoggerFactory.getLogger(AesCBCUtils.class);

    /**
     * AES/CBC加密
     *
     * @param data
     * @param keyBytes
     * @param iv
     * @param algorithm
     * @return
     */
    public static byte[] encryptByAESCBC(byte[] data, byte[] keyBytes, byte[] iv, String algorithm) {
        // Encryption failures are logged and return null, while decryption failures throw.
        byte[] bytes = null;
        try {
            //还原密钥
            Key key = new SecretKeySpec(keyBytes, "AES");
            // For AES-CBC the IV must be exactly 16 bytes and must match the one used to encrypt.
            IvParameterSpec ivSpack = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpack);
            return cipher.doFinal(data);
        } catch (Exception ex) {
            LOGGER.error("AES/CBC加密失败,原因", ex);
        }
        return bytes;
    }

    /**
     * AES/CBC 解密
     *
     * @param data
     * @param keyBytes
     * @param iv
     * @param algorithm
     * @return
     */
    public static byte[] decryptByAESCBC(byte[] data, byte[] keyBytes, byte[] iv, String algorithm) {
        try {
            //采用aes加密算法生成key
            Key key = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpack = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance(algorithm);
            //设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpack);
            byte[] decryptDataBytes = cipher.doFinal(data);
            return decryptDataBytes;
        } catch (Exception ex) {
            // A wrong key, a wrong IV or bad padding surfaces here as an unchecked exception.
            throw new RuntimeException("AES/CBC解密失败,原因", ex);
        }
    }

    //测试
    public static void main(String[] args) throws UnsupportedEncodingException {
        String data = "123456789aaaccdddss";
        //密钥
        byte[] keyBytes = new byte[16];
        //向量
        byte[] iv = new byte[16];
        // A fresh random key and IV are made on each run, and the same pair must be passed to
        // decryption.
        new SecureRandom().nextBytes(keyBytes);
        new SecureRandom().nextBytes(iv);
        byte[] encryByte = encryptByAESCBC(data.getBytes("utf-8"), keyBytes, iv, ALGORITHM_AES_CBC_PKCS7Padding);
        byte[] decyByte = decryptByAESCBC(encryByte, keyBytes, iv, ALGORITHM_AES_CBC_PKCS7Padding);
        System.out.println(new String(decyByte, "utf-8"));
    }
}
