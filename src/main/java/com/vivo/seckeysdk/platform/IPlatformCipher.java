/*
 * Declares the operations a platform cipher offers: AES and RSA encryption and decryption, signing
 * and verifying, key export, storage and update, and queries of cipher mode and key versions.
 * SecurityKeyCipher reaches only aesEncrypt(byte[]) and aesDecrypt through it.
 */
package com.vivo.seckeysdk.platform;

import com.vivo.seckeysdk.utils.SecurityKeyException;

/**
 * The key SDK's cipher: AES/RSA with the device's keys (TEE level 2, soft level 3), signatures and
 * key management. Results are binary packets that name the key they were made with.
 */
public interface IPlatformCipher {

    byte[] exportKey(int keyType) throws SecurityKeyException;

    String getUniqueId();

    /**
     * SecurityKeyCipher.modeToString names these mode numbers: 1 auto, 2 TEE, 3 soft.
     */
    int getCurCipherMode();

    int getKeyVersion(int keyType);

    byte[] getProtocolHeader(int action) throws SecurityKeyException;

    int getSoftKeyVersion(int keyType);

    int getTEEKeyVersion(int keyType);

    String getToken();

    String getUpdateKeyString();

    boolean isAutoUpdateKey();

    boolean setAutoUpdateKey(boolean isAutoUpdateKey);

    boolean setCipherMode(int cipherMode) throws SecurityKeyException;

    boolean isSupportTEE();

    /**
     * Failures arrive as SecurityKeyException, and SecurityKeyException.keyVersionNotMatched tells
     * from its error code whether the data was made under another key version.
     */
    byte[] aesDecrypt(byte[] input) throws SecurityKeyException;

    byte[] aesEncrypt(byte[] input) throws SecurityKeyException;

    /**
     * The jsonInfo overloads take an extra string alongside the input, while the plain overloads
     * take the input alone.
     */
    byte[] aesEncrypt(byte[] input, String jsonInfo) throws SecurityKeyException;

    byte[] sign(byte[] input) throws SecurityKeyException;

    byte[] sign(byte[] input, String jsonInfo) throws SecurityKeyException;

    byte[] signFast(byte[] input) throws SecurityKeyException;

    boolean signatureVerifyFast(byte[] data, byte[] sign) throws SecurityKeyException;

    boolean storeKey(String keyFromBusinessServer) throws SecurityKeyException;

    boolean updateKey() throws SecurityKeyException;

    boolean updateKeyFromBusinessServer(String url4GET) throws SecurityKeyException;

    byte[] rsaDecrypt(byte[] input) throws SecurityKeyException;

    byte[] rsaEncrypt(byte[] input) throws SecurityKeyException;

    byte[] rsaEncrypt(byte[] input, String jsonInfo) throws SecurityKeyException;

    boolean signatureVerify(byte[] plainIn, byte[] signedIn) throws SecurityKeyException;
}
