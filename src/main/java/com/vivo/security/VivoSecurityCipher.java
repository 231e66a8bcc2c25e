/*
 * Encrypts and decrypts byte arrays through native AES routines given 128 as key length, wrapping
 * the ciphertext in a CryptoEntry whose header records a key version, an encryption type and a key
 * token. aesEncryptBinary writes header values 2, 5 and "jnisgmain@" plus the package name.
 * aesDecryptBinary accepts only entries carrying those same values before calling the native
 * decrypt. Both require MobileAgentManager to report itself initialised, and both report each
 * failed check as a JVQException with its own code.
 */
package com.vivo.security;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.security.ic.VLog;
import com.vivo.security.jni.SecurityCryptor;
import app.crypto.entry.CryptoEntry;
import app.crypto.entry.CryptoEntryFactory;
import app.crypto.entry.CryptoHeader;

public class VivoSecurityCipher {
    public static final int AES_KEY_LENGTH_128 = 128;
    private Context mContext;

    /**
     * Keeps the application context; encryption reads it only for the package name.
     */
    public VivoSecurityCipher(Context context) {
        if (context != null) {
            this.mContext = context.getApplicationContext();
        }

    }

    public byte[] aesEncryptBinary(byte[] inputData) throws JVQException {
        VLog.d("MobileAgentManager", "start aesEncryptBinary");
        long startTime = System.currentTimeMillis();
        if (inputData == null) {
            throw new JVQException("invalid input params!", 501);
        } else if (inputData.length > 10485760) {
            throw new JVQException("input length > 10M", 507);
        } else if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        } else {
            // The entry is created outside the try so that its raw bytes can be returned after it.
            CryptoEntry entry = CryptoEntryFactory.create(1, false);

            try {
                String packageName = this.mContext.getPackageName();
                // By the time native encryption runs, the package name has already been read; if
                // mContext is null, getPackageName throws first and the call ends with code 520.
                byte[] encryptParamData = SecurityCryptor.nativeAesEncrypt(inputData, 128);
                packageName = "jnisgmain@" + packageName;
                entry.setKeyVersion(2);
                entry.setExtraBytes(encryptParamData);
                entry.setEncryptType(5);
                entry.setKeyToken(packageName);
                // toBytes is called only after every field is set; the bytes returned below come
                // from getRawBytes on this same entry.
                entry.toBytes();
            } catch (Exception e) {
                VLog.e("MobileAgentManager", "aesEncryptBinary", e);
                // A JVQException keeps its message and code; any other exception becomes code 520.
                if (e instanceof JVQException) {
                    throw new JVQException(e.getMessage(), ((JVQException)e).getErrorCode());
                }

                throw new JVQException(520);
            }

            VLog.d("MobileAgentManager", "aesEncryptBinary consume time: " + (System.currentTimeMillis() - startTime));
            return entry.getRawBytes();
        }
    }

    public byte[] aesDecryptBinary(byte[] inputData) throws JVQException {
        VLog.d("MobileAgentManager", "start aesDecryptBinary");
        long startTime = System.currentTimeMillis();
        if (inputData == null) {
            throw new JVQException("invalid input params!", 501);
        } else if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        } else {
            // Parsing happens outside the try, so an exception from fromBytes is not converted
            // into a JVQException here.
            CryptoEntry entry = CryptoEntryFactory.fromBytes(inputData, false);
            CryptoHeader header = entry.getHeader();
            if (header == null) {
                VLog.w("MobileAgentManager", "aesDecryptBinary CryptoHeader is null!");
                throw new JVQException("crypto header problem", 505);
            } else {
                String packageName = header.getKeyToken();
                // An empty key token gives code 505, the same as a missing header.
                if (TextUtils.isEmpty(packageName)) {
                    VLog.w("MobileAgentManager", "aesDecryptBinary CryptoHeader packageName is empty!");
                    throw new JVQException("crypto header problem", 505);
                } else {
                    VLog.d("MobileAgentManager", "aesDecryptBinary packageName=" + packageName);
                    byte[] bodyData = entry.getExtraBytes();
                    // A missing body gives code 506.
                    if (bodyData == null) {
                        VLog.w("MobileAgentManager", "aesDecryptBinary CryptoEntry body is null!");
                        throw new JVQException("crypto body problem", 506);
                    } else {
                        byte[] decryptData;
                        try {
                            int keyVersion = header.getKeyVersion();
                            VLog.d("MobileAgentManager", "aesDecryptBinary keyVersion=" + keyVersion);
                            int encryptType = header.getEncryptType();
                            VLog.d("MobileAgentManager", "aesDecryptBinary encryptType=" + encryptType);
                            // The checks run in this order: type 5 (else 509), body size (else
                            // 508), then token and version (else 510). Because they sit inside the
                            // try, the catch below rethrows each with its own code.
                            if (5 != encryptType) {
                                VLog.w("MobileAgentManager", "encrypt type error!");
                                throw new JVQException("encrypt type error!", 509);
                            }

                            // 10485776 is the encryption cap of 10485760 plus 16, so a body of
                            // exactly 10485776 bytes passes.
                            if (bodyData.length > 10485776) {
                                throw new JVQException("input length > 10M + 16", 508);
                            }

                            // The entry is rejected when the token lacks "jnisgmain@" or the key
                            // version is not 2.
                            if (!packageName.contains("jnisgmain@") || 2 != keyVersion) {
                                VLog.w("MobileAgentManager", "keyToken or keyVersion error!");
                                throw new JVQException("keyToken or keyVersion error!", 510);
                            }

                            // Decryption uses the same 128 as encryption; the package part of the
                            // token is only logged, not compared with this app's package.
                            decryptData = SecurityCryptor.nativeAesDecrypt(bodyData, 128);
                        } catch (Exception e) {
                            VLog.e("MobileAgentManager", "aesDecryptBinary", e);
                            if (e instanceof JVQException) {
                                throw new JVQException(e.getMessage(), ((JVQException)e).getErrorCode());
                            }

                            throw new JVQException(520);
                        }

                        // The timing covers the header checks as well as the native call.
                        VLog.d("MobileAgentManager", "aesDecryptBinary consume time: " + (System.currentTimeMillis() - startTime));
                        return decryptData;
                    }
                }
            }
        }
    }
}
