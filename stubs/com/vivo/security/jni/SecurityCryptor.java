/*
 * Stand-in for the crypto SDKs' native class (its JNI library is not in the tree and would not
 * load on a JVM): the same static members, doing real Base64, AES (javax.crypto, ECB/PKCS5) and
 * RSA work in Java on keys it generates per process or is handed. nativeSecurityInit keeps the
 * raw security_data bytes as given and decodes nothing from them, so its output round-trips
 * inside the app and matches nothing that the real library or servers make.
 */
package com.vivo.security.jni;

import android.content.Context;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityCryptor {

    /** Set by the newer SDK's initializer once it has looked at this class. */
    public static boolean initClass = false;

    /** True when the native library loaded; the stand-in stands in for it. */
    public static boolean isLoadSoOK = true;

    private static final Map<Integer, byte[]> AES_KEYS = new HashMap<>();
    private static KeyPair rsaKeyPair;
    private static byte[] securityData;

    /** Reads length bytes at offset of fd (the raw security_data) and keeps them; 0 = ready. */
    public static synchronized int nativeSecurityInit(Context context, FileDescriptor fd, long offset, long length) {
        if (context == null || fd == null || length <= 0) {
            return -1;
        }
        try {
            FileChannel channel = new FileInputStream(fd).getChannel();
            ByteBuffer buffer = ByteBuffer.allocate((int) length);
            while (buffer.hasRemaining() && channel.read(buffer, offset + buffer.position()) > 0) {
                // reads until length bytes are in
            }
            if (buffer.hasRemaining()) {
                return -2;
            }
            securityData = buffer.array();
            return 0;
        } catch (Exception e) {
            return -3;
        }
    }

    public static synchronized boolean nativeFreeResource() {
        boolean had = securityData != null;
        securityData = null;
        return had;
    }

    public static byte[] nativeBase64Encrypt(byte[] data) {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] nativeBase64Decrypt(byte[] data) {
        return Base64.getDecoder().decode(data);
    }

    public static byte[] nativeAesEncrypt(byte[] data, int bits) {
        return aes(Cipher.ENCRYPT_MODE, data, aesKey(bits));
    }

    public static byte[] nativeAesEncrypt(byte[] data, byte[] key, int bits) {
        return aes(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] nativeAesDecrypt(byte[] data, int bits) {
        return aes(Cipher.DECRYPT_MODE, data, aesKey(bits));
    }

    public static byte[] nativeGetRsaPublicKey() {
        return rsaKeyPair().getPublic().getEncoded();
    }

    public static byte[] nativeGetRsaPrivateKey() {
        return rsaKeyPair().getPrivate().getEncoded();
    }

    /** The app signature check of the library; the stand-in's keys belong to this app alone. */
    public static boolean nativeCheckSignatures() {
        return true;
    }

    /** Signs value: the first 8 bytes of its HmacSHA256 under the 128-bit key. */
    public static long nativeWaveStringNet(String value) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(aesKey(128), "HmacSHA256"));
            return ByteBuffer.wrap(mac.doFinal(value.getBytes(StandardCharsets.UTF_8))).getLong();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("wave failed", e);
        }
    }

    /** A failed operation (a wrong key, bad padding) surfaces as an unchecked exception. */
    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("aes failed", e);
        }
    }

    private static synchronized byte[] aesKey(int bits) {
        byte[] key = AES_KEYS.get(bits);
        if (key == null) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(bits);
                key = generator.generateKey().getEncoded();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("no AES key of " + bits + " bits", e);
            }
            AES_KEYS.put(bits, key);
        }
        return key;
    }

    private static synchronized KeyPair rsaKeyPair() {
        if (rsaKeyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                rsaKeyPair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("no RSA key pair", e);
            }
        }
        return rsaKeyPair;
    }
}
