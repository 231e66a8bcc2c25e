package com.vivo.nat.core.util;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public final class OpenSSLPEMReader {

    private static final String PUBK_START_MARK = "-----BEGIN PUBLIC KEY-----\n";
    private static final String PUBK_END_MARK = "\n-----END PUBLIC KEY-----";
    private static final String PRIVK_START_MARK = "-----BEGIN PRIVATE KEY-----\n";
    private static final String PRIVK_END_MARK = "\n-----END PRIVATE KEY-----";

    /**
     * 从openssl格式公钥中提取公钥数据
     *
     * @param key openssl 公钥
     * @return 公钥数据
     */
    public static String extractKey(String key) throws IllegalArgumentException {
        // Both markers must appear with their newlines exactly, so text using \r\n line endings is
        // rejected.
        if (!key.contains(PUBK_START_MARK) || !key.contains(PUBK_END_MARK)) {
            throw new IllegalArgumentException("illegal openssl public key : " + key);
        }

        // The string must start with the start marker; the body ends where the end marker begins.
        // For "-----BEGIN PUBLIC KEY-----\nABCD\n-----END PUBLIC KEY-----\n" (57 chars)
        // this is substring(27, 31), giving "ABCD".
        return key.substring(PUBK_START_MARK.length(), key.indexOf(PUBK_END_MARK));
    }

    private String provider;
    private KeyFactory rsaKeyFact;

    /**
     * @param provider ,when it is null then use the default provider
     */
    public OpenSSLPEMReader(String provider) {
        // An unknown provider name throws here. A missing RSA algorithm is ignored and leaves
        // rsaKeyFact null, and a null provider uses the default JCA lookup.
        if (provider != null) {
            try {
                this.provider = provider;
                this.rsaKeyFact = KeyFactory.getInstance("RSA", this.provider);
            } catch (NoSuchAlgorithmException e) {
                // ignore;
            } catch (NoSuchProviderException e) {
                throw new RuntimeException("can't find provider " + provider);
            }
        } else {
            try {
                this.rsaKeyFact = KeyFactory.getInstance("RSA");
            } catch (NoSuchAlgorithmException e) {
                //ignore
            }
        }
    }

    /**
     * read publick key
     *
     * @param key openssl key
     * @return publick key
     * @throws InvalidKeySpecException
     */
    public PublicKey readRSAPublicKey(String key) throws InvalidKeySpecException {
        // After Base64 decoding, the body is passed on as X.509 SubjectPublicKeyInfo bytes.
        byte[] byteKey = Base64Utils.decodeFromString(extractKey(key));

        return readRSAPublicKey(byteKey);
    }

    /**
     * read publick key
     *
     * @param key openssl key
     * @return publick key
     * @throws InvalidKeySpecException
     */
    public PublicKey readRSAPublicKey(byte[] key) throws InvalidKeySpecException {
        // X.509 SubjectPublicKeyInfo is the form PublicKey.getEncoded() produces for RSA keys.
        KeySpec keySpec = new X509EncodedKeySpec(key);
        return rsaKeyFact.generatePublic(keySpec);
    }

    /**
     * read private key
     *
     * @param key openssl private key
     * @return private key
     * @throws InvalidKeySpecException
     */
    public PrivateKey readRSAPrivateKey(byte[] key) throws InvalidKeySpecException {
        // PKCS#8 is the form PrivateKey.getEncoded() produces, which is what createKeyPairs emits.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
        return rsaKeyFact.generatePrivate(keySpec);
    }

    /**
     * read private key
     *
     * @param key openssl private key
     * @return privatge key
     * @throws InvalidKeySpecException
     */
    public PrivateKey readRSAPrivateKey(String key) throws InvalidKeySpecException {
        // The PKCS#8 body between openssl's private-key markers, checked and cut as extractKey
        // does the public one.
        if (!key.contains(PRIVK_START_MARK) || !key.contains(PRIVK_END_MARK)) {
            throw new IllegalArgumentException("illegal openssl private key");
        }
        byte[] byteKey = Base64Utils.decodeFromString(key.substring(PRIVK_START_MARK.length(), key.indexOf(PRIVK_END_MARK)));

        return readRSAPrivateKey(byteKey);
    }

    /**
     * @return the provider
     */
    public String getProvider() {
        return provider;
    }
}
