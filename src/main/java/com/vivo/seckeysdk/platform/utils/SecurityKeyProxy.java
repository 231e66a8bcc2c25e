/*
 * Implements PlatformCipher by sending cipher requests through reflection to a keystore object
 * chosen at construction. On API 27 and below that object is the platform KeyStore's binder; on
 * later levels it is an instance of a proxy class. init must run first, since it stores the
 * context from which the caller's package name and signing public key are read; without it, both
 * come back null. Most operations check their input, gather those two values and call operate,
 * which invokes one nine-argument reflected method and maps the returned object into this
 * package's VivoSecurityKeyResult. Rejected input yields code -201 and an unrecognized result
 * yields -1000.
 */
package com.vivo.seckeysdk.platform.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import c.e.f.platform.PlatformCipher;
import app.common.security.util.ByteCodec;
import app.common.security.util.Logger;
import app.common.security.util.ReflectUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

public class SecurityKeyProxy implements PlatformCipher {
    private static final String TAG = "SecurityKeyProxy";
    /**
     * Name of the class the reflected calls are resolved against; the constructor sets it
     * according to the API level.
     */
    public String keyStoreClassName;
    public Context context;
    public String packageName;
    /**
     * Holds the KeyStore singleton on API 27 and below and a new proxy instance otherwise;
     * getDeviceId calls into it on every level.
     */
    public Object keyStore;
    /**
     * Private mBinder field of the KeyStore singleton. It is read only on API 27 and below and
     * stays null otherwise; operate targets it on those levels.
     */
    public Object binder;
    /**
     * Cached hash; an empty value means it has not been computed yet.
     */
    public String publicKeyHash;

    public SecurityKeyProxy() {
        this.context = null;
        this.packageName = null;
        this.keyStore = null;
        this.keyStoreClassName = "";
        this.publicKeyHash = "";
        this.binder = null;
        if (Build.VERSION.SDK_INT <= 27) { // Android 8.1 (API 27) and below
            this.keyStoreClassName = "android.security.KeyStore";
            // The no-argument static getInstance returns the singleton whose binder operate will
            // later call.
            this.keyStore = ReflectUtils.invokeStatic(this.keyStoreClassName, "getInstance", new Class[0], new Object[0]);
            this.binder = ReflectUtils.getFieldValue(this.keyStoreClassName, this.keyStore, "mBinder");
        } else {
            this.keyStoreClassName = "com.vivo.services.cipher.utils.SecurityKeyProxy";
            // Built with its no-argument constructor; binder stays null on this path.
            this.keyStore = ReflectUtils.newInstance(this.keyStoreClassName);
        }

    }

    /**
     * Sent to the service by ordinal, so ENCRYPT is 1, DECRYPT 2 and INVOKE_CMD 11; inserting or
     * reordering constants changes the codes sent.
     */
    public static enum OperateType {
        NONE,
        ENCRYPT, // encrypt
        DECRYPT, // decrypt
        SIGN, // signature
        VERIFY, // signature verification
        UPDATE,
        UPDATE_WITH_NAME,
        GET_UNIQUE_ID, // get the unique id
        WRITE_SFS,
        READ_SFS,
        EXPORT_KEY,
        INVOKE_CMD,
        END;
    }

    /**
     * The explicit ids differ from the ordinals after SK: VK has id 4 but ordinal 3, so each call
     * site's choice of getId() or ordinal() decides the number sent.
     */
    public static enum KeyType {
        NONE(0),
        EK(1),
        SK(2),
        VK(4),
        END(5);
        public int id;

        private KeyType(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    /**
     * Sent by ordinal, so AES is 1 and RSA is 2; encrypt and decrypt compare against these
     * ordinals to pick their size limits.
     */
    public static enum EncryptType {
        NONE,
        AES,
        RSA,
        END;
        private EncryptType() {
        }
    }

    public final Object getKeyStore() {
        return this.keyStore;
    }

    /**
     * Returns false for a null context. A caller whose package is named "android" must supply
     * customName, which is appended (customName "x" gives "android.x"); any other package keeps
     * its own name.
     */
    @Override
    public boolean init(Context context, String customName) {
        if (context == null) {
            return false;
        } else {
            this.context = context;
            this.packageName = context.getPackageName();
            if (this.packageName.equals("android")) {
                if (customName == null) {
                    return false;
                }

                this.packageName = this.packageName + "." + customName;
            }

            return true;
        }
    }

    public final String resolvePackageName() {
        // Prefers the name set by init, falls back to the context's package, and returns null if
        // init never ran.
        return this.packageName != null ? this.packageName : (this.context != null ? this.context.getPackageName() : null);
    }

    /**
     * Always reads the context's real package, not the suffixed name from init, and returns null
     * on any lookup failure after logging it.
     */
    public final String getPublicKeyBase64() {
        if (this.context == null) {
            Logger.log(TAG, "SecurityKeyContext is null");
            return null;
        } else {
            String packageName = this.context.getPackageName();
            PackageManager pm = this.context.getPackageManager();
            if (packageName != null && pm != null) {
                try {
                    // 64 is the GET_SIGNATURES flag, so the returned PackageInfo carries the
                    // signing certificates; only the first one is used.
                    PackageInfo pis = pm.getPackageInfo(packageName, 64);
                    if (pis != null && pis.signatures.length > 0) {
                        // Signature.getPublicKey is reached through reflection here, not through a
                        // direct call.
                        PublicKey publicKey = (PublicKey)ReflectUtils.invokeClassMethod(Signature.class, "getPublicKey",
                                pis.signatures[0], new Class[0], new Object[0]);
                        if (publicKey != null) {
                            // Base64 flag 0 is DEFAULT, which wraps the output with newlines;
                            // computePublicKeyHash hashes this exact text.
                            return new String(Base64.encode(publicKey.getEncoded(), 0));
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.logError(TAG, "NameNotFoundException", e);
                } catch (Exception e) {
                    Logger.logError(TAG, "Exception", e);
                }

                return null;
            } else {
                return null;
            }
        }
    }

    @Override
    public VivoSecurityKeyResult aesEncrypt(int keyVer, byte[] data) {
        // AES with the EK key id (1) and no target package.
        return this.encrypt(keyVer, SecurityKeyProxy.EncryptType.AES.ordinal(), SecurityKeyProxy.KeyType.EK.getId(), (String)null, data);
    }

    public final VivoSecurityKeyResult encrypt(int keyVer, int encryptType, int keyType, String packageName, byte[] data) {
        String publicKey = this.getPublicKeyBase64();
        String callerPackageName = this.resolvePackageName();
        // Rejects null or empty data, AES data over 204800 bytes and RSA data over 245 bytes
        // before any service call; other encrypt types have no size limit. Example: 300 bytes of
        // RSA input returns -201.
        if (data != null && data.length != 0 && (encryptType != SecurityKeyProxy.EncryptType.AES.ordinal() || data.length <= 204800) && (encryptType != SecurityKeyProxy.EncryptType.RSA.ordinal() || data.length <= 245)) {
            // For encryption, userId is sent as 0.
            return this.operate(keyVer, SecurityKeyProxy.OperateType.ENCRYPT.ordinal(), encryptType, keyType, callerPackageName, 0, packageName, publicKey, data);
        } else {
            Logger.log(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }
    }

    @Override
    public VivoSecurityKeyResult rsaEncrypt(int keyVer, byte[] data) {
        // RSA encryption uses the VK key id (4).
        return this.encrypt(keyVer, SecurityKeyProxy.EncryptType.RSA.ordinal(), SecurityKeyProxy.KeyType.VK.getId(), (String)null, data);
    }

    public final VivoSecurityKeyResult decrypt(int keyVer, int encryptType, int keyType, int userId, String packageName, byte[] data) {
        String publicKey = this.getPublicKeyBase64();
        String callerPackageName = this.resolvePackageName();
        // The decrypt limits sit above the encrypt ones by 16 bytes for AES (204816) and by 11
        // bytes for RSA (256).
        if (data != null && data.length != 0 && (encryptType != SecurityKeyProxy.EncryptType.AES.ordinal() || data.length <= 204816) && (encryptType != SecurityKeyProxy.EncryptType.RSA.ordinal() || data.length <= 256)) {
            return this.operate(keyVer, SecurityKeyProxy.OperateType.DECRYPT.ordinal(), encryptType, keyType, callerPackageName, userId, packageName, publicKey, data);
        } else {
            Logger.log(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }
    }

    @Override
    public VivoSecurityKeyResult sign(int keyVer, byte[] data) {
        String publicKey = this.getPublicKeyBase64();
        String packageName = this.resolvePackageName();
        if (data != null && data.length != 0 && data.length <= 204800) {
            // Crypt type is 0 (NONE), and the key type is SK.ordinal(), which is 2, the same as
            // SK's id.
            return this.operate(keyVer, SecurityKeyProxy.OperateType.SIGN.ordinal(), 0, SecurityKeyProxy.KeyType.SK.ordinal(), packageName, 0, (String)null, publicKey, data);
        } else {
            Logger.log(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }
    }

    @Override
    public VivoSecurityKeyResult signatureVerify(int keyVer, int userId, byte[] data) {
        String publicKey = this.getPublicKeyBase64();
        String packageName = this.resolvePackageName();
        // The 205056-byte cap is the 204800 sign limit plus 256 bytes.
        if (data != null && data.length != 0 && data.length <= 205056) {
            return this.operate(keyVer, SecurityKeyProxy.OperateType.VERIFY.ordinal(), 0, SecurityKeyProxy.KeyType.VK.ordinal(), packageName, userId, (String)null, publicKey, data);
        } else {
            Logger.log(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }
    }

    @Override
    public VivoSecurityKeyResult rsaDecrypt(int keyVer, int userId, byte[] data) {
        // RSA decryption uses SK's id (2), while rsaEncrypt uses VK's; userId is passed through
        // unchanged.
        return this.decrypt(keyVer, SecurityKeyProxy.EncryptType.RSA.ordinal(), SecurityKeyProxy.KeyType.SK.getId(), userId, (String)null, data);
    }

    @Override
    public VivoSecurityKeyResult aesDecrypt(int keyVer, int userId, byte[] data) {
        return this.decrypt(keyVer, SecurityKeyProxy.EncryptType.AES.ordinal(), SecurityKeyProxy.KeyType.EK.getId(), userId, (String)null, data);
    }

    public VivoSecurityKeyResult invokeCmd(int command, byte[] data) {
        // Unlike the cipher calls, this makes no null or size check on data.
        String publicKey = this.getPublicKeyBase64();
        String packageName = this.resolvePackageName();
        // the command travels in the cipher type slot, with key version 2
        return this.operate(2, SecurityKeyProxy.OperateType.INVOKE_CMD.ordinal(), command, 0, packageName, 0, (String)null, publicKey, data);
    }

    @Override
    public VivoSecurityKeyResult updateKey(int keyVer, int type, byte[] data) {
        String publicKey = this.getPublicKeyBase64();
        String packageName = this.resolvePackageName();
        // Only null is rejected; an empty array is still sent.
        if (data == null) {
            Logger.log(TAG, "input data error");
            return new VivoSecurityKeyResult(-201);
        }
        return this.operate(keyVer, SecurityKeyProxy.OperateType.UPDATE.ordinal(), 0, type, packageName, 0, (String)null, publicKey, data);
    }

    @Override
    public VivoSecurityKeyResult getDeviceInfo(int keyVer) {
        String publicKey = this.getPublicKeyBase64();
        String packageName = this.resolvePackageName();
        // Sends no payload and no key type; the operation code is GET_UNIQUE_ID's ordinal, 7.
        return this.operate(keyVer, SecurityKeyProxy.OperateType.GET_UNIQUE_ID.ordinal(), 0, 0, packageName, 0, (String)null, publicKey, (byte[])null);
    }

    @Override
    public VivoSecurityKeyResult exportKey(int keyVer, int type) {
        String publicKey = this.getPublicKeyBase64();
        String packageName = this.resolvePackageName();
        // type is forwarded as the key type, with no payload.
        return this.operate(keyVer, SecurityKeyProxy.OperateType.EXPORT_KEY.ordinal(), 0, type, packageName, 0, (String)null, publicKey, (byte[])null);
    }

    @Override
    public String getDeviceId() {
        Object mKeyStore = this.getKeyStore();
        // Calls the unique-ID method on the keystore object directly instead of going through
        // operate; a null return becomes an empty string.
        Object uniqueID = ReflectUtils.invokeMethod(this.keyStoreClassName, "vivoKeystoreGetUniqueID", mKeyStore, new Class[0], new Object[0]);
        return uniqueID == null ? "" : (String)uniqueID;
    }

    @Override
    public String getAppSignatureHash() {
        // An empty value counts as not computed, so after a failed computation, which yields "",
        // every call tries again.
        if (TextUtils.isEmpty(this.publicKeyHash)) {
            this.publicKeyHash = this.computePublicKeyHash();
        }
        return this.publicKeyHash;
    }

    public final VivoSecurityKeyResult operate(int keyVer, int operateType, int cryptType, int type, String packageName, int userId, String tempPackageName, String publicKey, byte[] signedData) {
        Object result = null;
        // The argument types must match the target method's signature exactly: four ints, a
        // String, an int, two Strings and a byte array.
        if (Build.VERSION.SDK_INT <= 27) { // Android 8.1 (API 27) and below
            // On these levels the call goes to the binder read in the constructor, resolved as
            // IKeystoreService.
            result = ReflectUtils.invokeMethod("android.security.IKeystoreService", "vivoSecurityKeyOperate",
                    this.binder,
                new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, String.class, Integer.TYPE, String.class, String.class, byte[].class},
                new Object[]{keyVer, operateType, cryptType, type, packageName, userId, tempPackageName, publicKey, signedData});
        } else {
            // Later levels call the proxy instance created in the constructor.
            result = ReflectUtils.invokeMethod(this.keyStoreClassName, "vivoSecurityKeyOperate", this.getKeyStore(),
                new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, String.class, Integer.TYPE, String.class, String.class, byte[].class},
                new Object[]{keyVer, operateType, cryptType, type, packageName, userId, tempPackageName, publicKey, signedData});
        }

        return this.convertResult(result);
    }

    public final VivoSecurityKeyResult convertResult(Object result) {
        VivoSecurityKeyResult res = null;
        // Both accepted result classes carry the same six fields, copied in constructor order;
        // null or any other type falls through to code -1000.
        if (result instanceof com.vivo.services.cipher.utils.VivoSecurityKeyResult) {
            com.vivo.services.cipher.utils.VivoSecurityKeyResult src = (com.vivo.services.cipher.utils.VivoSecurityKeyResult)result;
            res = new VivoSecurityKeyResult(src.resultCode,
                                src.operateData,
                                src.keyVersion,
                                src.uniqueId,
                                src.publicKeyHash,
                                src.needUpdateKey);
        } else if (result instanceof android.security.keymaster.VivoSecurityKeyResult) {
            android.security.keymaster.VivoSecurityKeyResult src = (android.security.keymaster.VivoSecurityKeyResult)result;
            res = new VivoSecurityKeyResult(src.resultCode,
                                src.operateData,
                                src.keyVersion,
                                src.uniqueId,
                                src.publicKeyHash,
                                src.needUpdateKey);
        }
        return res == null ? new VivoSecurityKeyResult(-1000) : res;
   }

    public String computePublicKeyHash() {
        String sdkVersion = "";

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            String publicKeyBase64 = this.getPublicKeyBase64();
            if (publicKeyBase64 == null) {
                return "";
            }

            // getBytes uses the default charset, but Base64 text is ASCII, so the bytes match
            // under any ASCII-compatible charset.
            messageDigest.update(publicKeyBase64.getBytes());
            // ByteCodec turns the 32-byte SHA-256 digest into text; on any exception the method
            // returns the empty string it started with.
            sdkVersion = ByteCodec.bytesToString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            Logger.logError(TAG, "Error: " + e.getMessage(), e);
        } catch (Exception e) {
            Logger.logError(TAG, "Error: " + e.getMessage(), e);
        }

        return sdkVersion;
    }
}
