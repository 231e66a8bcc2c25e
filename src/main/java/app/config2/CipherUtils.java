/*
 * Keeps one shared instance that, when first created, Base64-decodes an embedded blob and runs it
 * block by block through an RSA cipher set up with an embedded X.509 public key. The result is
 * stored as a text table. The AES-CBC methods take a 16-character key from that table at an index
 * the caller passes, and the 16 characters before it as the IV. Encryption and decryption must
 * therefore use the same index, and randomIndex picks one in the allowed range. If loading fails
 * the table stays null and both AES methods throw.
 */
package app.config2;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.log.Logger;

public class CipherUtils {

    /**
     * Set once by the constructor; null when loadTable failed, which both AES methods check before
     * slicing keys from it.
     */
    private String table = null;

    private SecureRandom random = new SecureRandom();

    private static String rsaAlgorithm = "RSA";

    private static String aesAlgorithm = "AES";

    /**
     * CBC mode needs an IV, which the AES methods build from the 16 table characters just before
     * the key.
     */
    private static String aesTransformation = aesAlgorithm + "/CBC/PKCS5Padding";

    /**
     * Decoding runs at construction, so its cost and any failure land on the first getDefault
     * call.
     */
    private CipherUtils() {
        this.table = loadTable();
    }

    /**
     * The JVM initialises this nested class, and so creates INSTANCE, only on the first getDefault
     * call. Class initialisation is thread-safe, so exactly one instance is built without explicit
     * locking.
     */
    private static class InstanceHolder {

        static final CipherUtils INSTANCE = new CipherUtils();

        public static CipherUtils get() {
            return INSTANCE;
        }

    }

    public static CipherUtils getDefault() {
        return InstanceHolder.get();
    }

    /**
     * Splits the body into modulus-sized chunks, passes each to doFinal and concatenates the
     * outputs. Any exception is printed and swallowed, so the caller gets only the chunks decoded
     * before the failure, possibly an empty array.
     */
    public static byte[] rsaDecrypt(RSAPublicKey publicKey, byte[] body) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Cipher cipher = Cipher.getInstance(rsaAlgorithm);
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            // The chunk size is the modulus length in bytes. For example, a 2048-bit modulus gives
            // 256-byte chunks.
            final byte[][] blocks = splitBlocks(body, publicKey.getModulus().bitLength() / 8);
            for (byte[] block : blocks) {
                final byte[] bs = cipher.doFinal(block);
                bos.write(bs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * Decodes Base64 with default flags. It then builds either an X.509 public key or a PKCS#8
     * private key, depending on isPublic. Bad Base64, a bad encoding or a key of the wrong type
     * all print a stack trace and return null.
     */
    public static RSAKey parseRsaKey(String key, boolean isPublic) {
        try {
            final byte[] bs0 = Base64.decode(key, 0);
            KeyFactory keyFactory = KeyFactory.getInstance(rsaAlgorithm);
            if (isPublic) {
                RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(
                        bs0));
                return publicKey;
            }

            RSAPrivateKey privateKey = (RSAPrivateKey) keyFactory.generatePrivate(new PKCS8EncodedKeySpec(
                    bs0));
            return privateKey;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies body into consecutive slices of bytesLen bytes, and only the last slice may be
     * shorter. For example, 600 bytes with bytesLen 256 gives rem 88 and quotient 2, so three
     * slices of 256, 256 and 88 bytes, while 512 bytes gives two full slices. An empty body yields
     * an empty outer array; bytesLen 0 throws ArithmeticException.
     */
    public static byte[][] splitBlocks(byte[] body, int bytesLen) {
        final int rem = body.length % bytesLen;
        final int quotient = body.length / bytesLen;
        int c = quotient;
        // A leftover partial chunk needs one extra slot.
        if (rem > 0) {
            c = quotient + 1;
        }
        byte[][] result = new byte[c][];
        for (int i = 0; i < c; i++) {
            final int offset = i * bytesLen;
            byte[] temp = null;
            // The last slot holds rem bytes, unless the split came out exact.
            if (i == c - 1) {
                if (rem == 0) {
                    temp = new byte[bytesLen];
                    System.arraycopy(body, offset, temp, 0, temp.length);
                } else {
                    temp = new byte[rem];
                    System.arraycopy(body, offset, temp, 0, temp.length);
                }
            } else {
                temp = new byte[bytesLen];
                System.arraycopy(body, offset, temp, 0, temp.length);
            }
            result[i] = temp;
        }
        return result;
    }

    /**
     * Parses the embedded public key, decodes the embedded ciphertext and hands both to
     * rsaDecrypt, then turns the bytes into a String with the default charset. Exceptions are
     * logged and return null. Because rsaDecrypt swallows its own errors, an RSA failure gives an
     * empty or shortened string instead of null.
     */
    public final String loadTable() {
        try {
            final String pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuDBTuu9AFRnoq+rhxMN11nPUEXeZwbd4TSY9EFOBM/yscCtM4j14ce4J+SLTJ3jfHbgziEOJYkPhVK1a+0F10PTveqTCReXIkcMNc5SOQQ1oyTA7btVl7ENfGrQzKmmLoq2y+dH6B7GsnA42uIp+4gtK3nRpXYfExTkWm7B+kUb33DiaTwrO956mfdxPzmNgxWf4CehVE7lzB/4EumHDkchymZGJy3ueSR/hEpzrN/r4IxgCsOXtpLZ1tg3eOxWTp9HbXpshYTjjIQUrKOLj8XqX0l6aGQstTE4SAwVgsmLziRVw6WgtSNBJWFYf4D//ILSUIE5ROp/HUaQSSBsEZQIDAQAB";
            final String key = "hlYkziUltq4UcCMCbCphwkUwWbRH5XqJ95hLYl4IUoanmR8zHuIkzoIeL2ki5QLj3vfbP9w0QjcLXRMwpWof9TlNbAdOy9aFLf/4OAvRLEwOcrT8pkokrWCxenrovr+bFLfypGng3+tEDCMQBDGuf3nM7pDBkHpM3xd7jK+1Co/8a29rrIiNeZGwc0m3QmFW6h74CKltA7HgAgGXioKh3NnGbXDjAmdTStVNjVUr2+DbR3firC5D02/6IurpwOmE2qQbfcq+39+5KOXSccLD4k8K6jty4Swcc5UxFE3zq0XUiRFe7eec3qJUGx2aRQhLtjj9NKBIOjCRk1axjhyWdLdDXWIyWYEJujxebnWdF/rbEnntjiLoRtzXA1JqbbROAJSc1hOV73jOhKgP0yx6DX035qkl7xsZ3bKYzMluPg26OFifbhKFYcA6Fa95TbCcLmJbjWAwYoDGVz2Uf/vAk6p82nw9Bj6v6us/K435UNlwBFWBsxAVMuJNgL+MTPTZvOzq093RW6IllHKc1oZ/voqZGOYMMsD0TpSH4KpeCkgpXOiZvvXf+Se9wOSBKCzDcUTiYSLC7OslPAgQzc/TAeNfRgmDlUDtQGncFuW7wkZEm1b4NSlWnwit9LCoqiAPsHRwF3x9tD7AtWZy1oEBEoh5YdWunA8tHaJZbmAQrICGO7ZpmlOdGKA3ig6YlC/AJx6qZBTaXa6trmUflULWz4WBMreORczKcuhjxkRDNqn+TGRnzhux0qqMQkA/ZTm+pH6jkZMFab1D48KZmoXMAJ91yNzfeQ+l9ZxAXHPNcuO1+M1TvMvsN3CdnutUStmR4M6BYhK14Ex5jFBsyM9BovXwB9FdCL+B5eVxhzegVDcOG5cWhHQM+EGQfT+yccYdZRAPZKucHVoRLkYQqryf0h01fRmKJguLN5YZjFY0AEx8IIrYxIjzur7gRywWbU7UcJeAosjdT6ZnLZiVVPsMmZciC+/SCrq8UrW97KfImc/2P2Nyfnp9+QTbKksIsbPdfen8RhNJaakth3EgsWb4lH2owywwfJbD99skMTyUny2gIK3gqkLme9G/xV7fIQsYHanbvMY8H+X7CkQQjwdTaVOnN4fNSa9BTDMqqT7dwaXRkpo93Zx2gxir0C9R3rBEbEoAmeol/HnNeSYODt/JuHxZyPJBxKkzmp8uQc8nIMx1mKj74tysKsmYAFjfOf4xb/2L6BtrVQoTllFNOYl9ePOblQ/JvfNtkj54HyPWe3YyycgDlbrq9OWwilY86sarfL3PsQN+E0NwynDq8pcEpWZL0ksKvdEJID3lD4FHZmkM9c69UQpcnxumtrq9l0v7HbAJ3BYyVo8SwZEADn7Q8Q0zXFXuFh7rZdA1DjYj0mbt5F8FUWlxUAP7XGl2gWx3MaA6SW6lsGCkv5AJidycMcaDcFmkoD2RgcdFdDCLslOweedn8xtEinyfB5ZK+ykCPT91kCovaCeV/NJAx8phqLJ4UXAE5fST94a8oqAMUGjJNAVb/9i9rrkcRPIhHEfKZVIZvhkWyeXXI2zem0wwv7MtT2MG9O7uirgGanZP5nJh1Rj9H/wctitgcA9HfpAlbnsHd3vBVS+4osTky9XM11Bx5UVQBtvFxqAxCRiYA7kAXxoSEr+mSxXEiVTSkcZ9nTBhW9TA4b+NRiSzoSwGV62UnaHjhwQYysv19cz1P9k=";
            byte[] servKey = Base64.decode(key, 0);
            final byte[] table = rsaDecrypt((RSAPublicKey) parseRsaKey(pubKey, true), servKey);
            return new String(table);
        } catch (Exception ex) {
            Logger.error("EnUtils", "initTable", ex);
            return null;
        }
    }

    /**
     * nextInt(1008) gives 0..1007. Taking modulo 992 folds 992..1007 back onto 0..15, and adding
     * 16 gives 16..1007; for example 5 becomes 21 and 1000 becomes 24. The floor of 16 keeps
     * index-16 non-negative for the IV slice.
     */
    public int randomIndex() {
        int index = random.nextInt(2 * 504);
        index = (index % 992) + 16;
        return index;
    }

    /**
     * Requires index >= 16 and index+16 no greater than the table length, or substring throws. The
     * key and IV characters become bytes in the default charset, and the output is Base64 with
     * default flags, so long results contain line breaks. aesDecrypt must receive the same index.
     */
    public String aesEncrypt(String pt, int index) throws Exception {
        if (table == null) {
            throw new RuntimeException("se table is null, can not enc");
        }
        final String key = table.substring(index, index + 16);
        final String iv = table.substring(index - 16, index);
        // This is a 16-byte AES key only while the sliced characters encode to one byte each.
        SecretKeySpec kp = new SecretKeySpec(key.getBytes(), aesAlgorithm);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
        if (Logger.enabled) {
            Logger.debug("EnUtils", "enData, index : " + index);
        }
        Cipher cipher = Cipher.getInstance(aesTransformation);
        cipher.init(Cipher.ENCRYPT_MODE, kp, ivParameterSpec);
        final byte[] bytes = cipher.doFinal(pt.getBytes());
        final String data = Base64.encodeToString(bytes, 0);
        return data;
    }

    /**
     * Decodes the Base64 body and rebuilds the key and IV exactly as aesEncrypt does, so it has
     * the same index bounds. A wrong index or a damaged body typically fails the padding check,
     * and that exception reaches the caller. Plaintext bytes are decoded with the default charset.
     */
    public String aesDecrypt(String body, int index) throws Exception {
        if (table == null) {
            throw new RuntimeException("se table is null, can not dec");
        }
        final byte[] encryptData = Base64.decode(body, 0);
        final String key = table.substring(index, index + 16);
        final String iv = table.substring(index - 16, index);
        SecretKeySpec kp = new SecretKeySpec(key.getBytes(), aesAlgorithm);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
        if (Logger.enabled) {
            Logger.debug("EnUtils", "deData, index : " + index);
        }
        Cipher cipher2 = Cipher.getInstance(aesTransformation);
        cipher2.init(Cipher.DECRYPT_MODE, kp, ivParameterSpec);
        final byte[] decrypt = cipher2.doFinal(encryptData);
        return new String(decrypt);
    }

}
