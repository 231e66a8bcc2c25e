/*
 * Wraps a platform security-key cipher (reached through state.getCipher()) to offer AES, RSA,
 * signing, key export and key download for one app package, or for one module of the "android"
 * system package, at TEE level 2 or soft level 3. getInstance keeps one instance per token and
 * runs initialize, which calls syncDeviceInfo to load key versions, alias, owner hash and subject
 * into the shared CipherConfig state. Each operation first calls ensureKeyReady, which may
 * download and store keys through fetchKeyWithRetry and storeKeyData. It then calls the cipher
 * with at most two attempts via shouldRetry and wraps the output in a CipherPacket. When a level-2
 * encrypt or sign fails with a code isKeyUsable accepts and the mode is auto (1), switchToMode(3)
 * moves to soft level and the operation runs once more.
 */
package c.e.f.platform;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import seckey.update.CipherConfig;
import seckey.update.UpdateKeyResult;
import seckey.update.UpdateKeyTask;
import seckey.client.core.util.ActionLogger;
import seckey.client.core.util.CipherPacket;
import seckey.client.core.util.DataCodec;
import seckey.client.core.util.EncodingUtils;
import seckey.client.core.util.Logger;

import com.vivo.seckeysdk.SecurityKeyCipher;
import com.vivo.seckeysdk.platform.IPlatformCipher;
import com.vivo.seckeysdk.platform.utils.VivoSecurityKeyResult;
import com.vivo.seckeysdk.utils.SDKCipherConfig;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对接平台Platform的安全osk
 **/
public class PlatformCipherImpl implements IPlatformCipher {
    /**
     * Instances keyed by token: the module name for the "android" package, otherwise the package
     * name. It is written inside the static synchronized getInstance(Context, String).
     */
    public static volatile Map<String, PlatformCipherImpl> instances = new HashMap<String, PlatformCipherImpl>();
    /**
     * Shared state read and updated by every operation: context, requested mode (1 auto or an
     * explicit level), level in effect (2 or 3), alias, subject, owner hash, payload, per-type
     * flag bytes, a status flag and the start and end timestamps.
     */
    public CipherConfig state = new CipherConfig();
    /**
     * Set true by a successful syncDeviceInfo. While it is false, ensureKeyReady runs a full sync
     * before anything else, and getUniqueId returns "Unknown".
     */
    public boolean available = false;
    /**
     * When true, ensureKeyReady may download missing keys and checkKeyVersionMatch updates keys on
     * a version mismatch. When false, a mismatch throws 153 and readiness depends only on the flag
     * byte.
     */
    public boolean autoUpdateKey = true;
    /**
     * Packed per-type versions, one byte each: type 1 in bits 0-7, type 2 in bits 8-15, type 4 in
     * bits 16-23. syncSoftKeyVersion fills this field and buildKeyAlias reads its type-1 byte.
     */
    public int softKeyVersion = 0;
    /**
     * Same packing as softKeyVersion, filled by syncTeeKeyVersion. checkKeyVersionMatch compares
     * incoming TEE packets against it.
     */
    public int teeKeyVersion = 0;
    /**
     * 7 is 1|2|4, all three key types. It is used for the default update query and for every
     * storeKeyData write, whatever key types were requested.
     */
    public int updateKeyType = 7;
    /**
     * Set only by syncTeeKeyVersion and never cleared. It gates both server update paths and picks
     * the level when setCipherMode(1) is called.
     */
    public boolean supportTee = false;

    /**
     * Static cache for isTeeAvailable, shared by all instances: -1 means not yet checked, 1 means
     * present, 0 means absent.
     */
    public static int teeAvailability = -1;

    /**
     * Mode starts as auto (1). For the "android" package the class name becomes package + "." +
     * module and the level is forced to 2; getInstance refuses a null module for that package, so
     * the inner branch always runs from there. For other packages the class name is the package
     * name, and the level is left for syncDeviceInfo in initialize to set.
     */
    public PlatformCipherImpl(Context ctx, String moduleName) {
        this.state.setContext(ctx);

        // 1: 自动模式
        int type = 1;
        state.setMode(type);

        if (isSystemPackage(ctx)) {
            if (moduleName != null) {
                state.setClassName(ctx.getPackageName() + "." + moduleName);
                state.getCipher().init(ctx, moduleName);
                state.setLevel(2);
            }
        } else {
            state.setClassName(ctx.getPackageName());
            state.getCipher().init(ctx, null);
        }
        Logger.info("SecurityKey", state, "Create new PlatformCipher");
    }

    /**
     * Returns null without throwing when the platform class has no exportKey(int) method. Key type
     * 1 must be ready and the level must be 2, otherwise 101 is thrown. Result codes -16 and -26
     * are logged and give a null return; any other nonzero code throws with that code.
     */
    @Override
    public byte[] exportKey(int keyType) throws SecurityKeyException {
        long cost = System.currentTimeMillis();
        if (!hasExportKeyMethod()) {
            Logger.error("SecurityKey", state, "exportKey interface not exist");
            return null;
        }

        // ensureKeyReady can start a full sync or a key download before the level check below
        // runs.
        if (!ensureKeyReady(1)) {
            Logger.error("SecurityKey", state, "security key cipher is not available while e");
            throw new SecurityKeyException("not available!", 101);
        }

        // 只有TEE模式(2)支持导出密钥
        if (state.getLevel() != 2) {
            Logger.error("SecurityKey", state, "Not support key exported");
            throw new SecurityKeyException("not available!", 101);
        }

        // The same loop shape is used throughout: shouldRetry returns true only after a failed
        // first attempt, so the cipher call runs at most twice.
        int retryCount = 0;
        VivoSecurityKeyResult result;
        do {
            result = state.getCipher().exportKey(state.getLevel(), keyType);
            retryCount++;
        } while (shouldRetry(21319, retryCount, result));

        // data stays null when the code is -16 or -26, because that branch neither assigns nor
        // throws.
        byte[] data = null;
        if (null == result) {
            Logger.error("SecurityKey", state, "exportKey result is null");
            throw new SecurityKeyException("security storage read error", 1000);
        } else if (result.resultCode == 0) {
            data = result.operateData;
            if (data == null) {
                Logger.error("SecurityKey", state, "exportKey operateData is null");
                throw new SecurityKeyException("security storage read error", 1000);
            }
        } else {
            Logger.error("SecurityKey", state, "exportKey error: " + result.resultCode);
            if (result.resultCode != -16 && result.resultCode != -26) {
                throw new SecurityKeyException("security storage read error", result.resultCode);
            }
        }
        // The reported time covers the readiness check and both attempts, not only the export
        // itself.
        cost = System.currentTimeMillis() - cost;
        Logger.info("SecurityKey", state, "exportKey consume time: " + cost);
        return data;
    }

    /**
     * Looks up the platform class and its exportKey(int) method by reflection on every call, with
     * nothing cached. Any exception, such as a missing class or method or a refused setAccessible,
     * gives false.
     */
    @SuppressWarnings("PMD")
    public final boolean hasExportKeyMethod() {
        try {
            Class.forName("com.vivo.services.cipher.SecurityKeyCipher").getDeclaredMethod("exportKey", int.class)
                    .setAccessible(true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.vivo.seckeysdk.platform.IPlatformCipher#getUniqueId()
     */
    @Override
    public String getUniqueId() {
        // The alias comes from syncDeviceInfo: the platform uniqueId, or the device id when
        // uniqueId is "0000" and a non-empty device id is returned.
        if (!available) {
            Logger.error("SecurityKey", state, "security key cipher is not available while g");
            return "Unknown";
        }

        return state.getAlias();
    }

    /**
     * 获取密钥管理分配的当前加解密模式
     */
    @Override
    public int getCurCipherMode() {
        // Only in auto mode at TEE level: if none of key types 1, 2 and 4 is ready, or a readiness
        // check throws, the instance drops to soft level. The && stops at the first ready type.
        // Each ensureKeyReady call may start a server download, so this getter can block on the
        // network. The level returned reflects any switch.
        try {
            if (state.getLevel() == 2
                    && state.getMode() == 1) {
                if (!ensureKeyReady(1)
                        && !ensureKeyReady(2)
                        && !ensureKeyReady(4)) {
                    switchToMode(3);
                }
            }
        } catch (SecurityKeyException e) {
            Logger.info("SecurityKey", state, "isKeyReady Fail. Error: " + e.getMessage(), e);
            switchToMode(3);
        }
        return state.getLevel();
    }

    /**
     * 获取指定keyType对应的keyVersion
     *
     * @param keyType
     * @return int
     */
    @Override
    public int getKeyVersion(int keyType) {
        // Applies the same soft fallback as getCurCipherMode, but for one key type. It then
        // returns that type's flag byte, which syncDeviceInfo filled from the platform keyVersion.
        try {
            if (state.getLevel() == 2
                    && state.getMode() == 1) {
                if (!ensureKeyReady(keyType)) {
                    switchToMode(3);
                }
            }
        } catch (SecurityKeyException e) {
            Logger.info("SecurityKey", state, "isKeyReady Fail. Error: " + e.getMessage(), e);
            switchToMode(3);
        }
        return state.getFlagByte(keyType);
    }

    @Override
    public byte[] getProtocolHeader(int action) throws SecurityKeyException {
        int usedkeyType;
        switch (action) {
            case 5:
            case 15:
            case 17:
                usedkeyType = 1;
                break;
            case 6:
            case 10:
                usedkeyType = 2;
                break;
            default:
                usedkeyType = 0;
                break;
        }
        int keyVersion = getKeyVersion(usedkeyType);
        CipherPacket packet = new CipherPacket(this.state.getSubject(), keyVersion, action, null);
        return packet.toHeader();
    }

    /*
     * (non-Javadoc)
     * @see com.vivo.seckeysdk.platform.IPlatformCipher#getSoftKeyVersion(int)
     */
    @Override
    public int getSoftKeyVersion(int keyType) {
        // Example: with softKeyVersion 0x030201, type 1 gives 1, type 2 gives 2 and type 4 gives
        // 3. Any other type gives 0.
        return extractKeyVersion(softKeyVersion, keyType);
    }

    /*
     * (non-Javadoc)
     * @see com.vivo.seckeysdk.platform.IPlatformCipher#getTEEKeyVersion(int)
     */
    @Override
    public int getTEEKeyVersion(int keyType) {
        return extractKeyVersion(teeKeyVersion, keyType);
    }


    /*
     * (non-Javadoc)
     *
     * @see com.vivo.seckeysdk.platform.IPlatformCipher#getToken()
     */
    @Override
    public String getToken() {
        // The subject is set by buildKeyAlias at the end of a successful syncDeviceInfo, so it
        // follows the level chosen by that sync.
        return state.getSubject();
    }

    /**
     * 获取update key传递的字符串参数信息
     *
     * @return String
     */
    @Override
    public String getUpdateKeyString() {
        // Always asks for all key types (updateKeyType, 7). Returns null when the payload, class
        // name or owner hash is still empty.
        return buildUpdateKeyQuery(updateKeyType);
    }

    /**
     * 是否自动更新密钥
     *
     * @return boolean
     */
    @Override
    public boolean isAutoUpdateKey() {
        return this.autoUpdateKey;
    }

    /*
     * (non-Javadoc)
     * @see com.vivo.seckeysdk.platform.IPlatformCipher#setAutoUpdateKey(boolean)
     */
    @Override
    public boolean setAutoUpdateKey(boolean isAutoUpdateKey) {
        // Returns the value just set, not the previous one. It takes effect on the next
        // ensureKeyReady or checkKeyVersionMatch.
        Logger.debug("SecurityKey", state, "setAutoUpdateKey  " + isAutoUpdateKey);
        this.autoUpdateKey = isAutoUpdateKey;
        return isAutoUpdateKey;
    }

    @Override
    public boolean setCipherMode(int cipherMode) throws SecurityKeyException {
        // Stores the requested mode and derives the level: mode 1 becomes 2 if supportTee,
        // otherwise 3, and any other mode is used as the level directly. The partial sync that
        // follows can still change the level (for example to 3 when uniqueId is "0000"). It throws
        // on failure rather than returning false.
        Logger.debug("SecurityKey", state, "switch mode of cipher to " + cipherMode);
        state.setMode(cipherMode);
        // 自动模式下: 支持TEE用TEE模式(2)，否则用软件模式(3)
        if (cipherMode == 1) {
            state.setLevel(isSupportTEE() ? 2 : 3);
        } else {
            state.setLevel(cipherMode);
        }
        return syncDeviceInfo(false);
    }

    /*
     * (non-Javadoc)
     * @see com.vivo.seckeysdk.platform.IPlatformCipher#isSupportTEE()
     */
    @Override
    public boolean isSupportTEE() {
        return supportTee;
    }

    @Override
    public byte[] aesDecrypt(byte[] input) throws SecurityKeyException {
        // Steps run in this order: null check, type-1 readiness, 20 ms spacing, packet parse,
        // payload limit, version match (which may download a key), then encrypt-type check. Unlike
        // the encrypt paths, this method has no fallback to soft level.
        long startTime = System.currentTimeMillis();
        if (input == null) {
            Logger.error("SecurityKey", state, "aesDecrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }

        if (!ensureKeyReady(1)) {
            Logger.error("SecurityKey", state, "security key cipher is not available while aD");
            throw new SecurityKeyException("not available!", 101);
        }

        // If the last AES operation recorded in state ended less than 20 ms ago, the method sleeps
        // for the rest of that gap. Example: last end at t and now t+7, so it sleeps 13 ms. An
        // interrupt is only logged. If the clock reads earlier than the stored time, there is no
        // wait.
        if (startTime > state.getStartTime() && startTime - state.getStartTime() < 20L) {
            try {
                Thread.sleep(20L - (startTime - state.getStartTime()));
            } catch (InterruptedException e) {
                Logger.info("SecurityKey", "Error: " + e.getMessage(), e);
            }
        }
        CipherPacket cipherPacket = CipherPacket.parse(input);
        // 204816 is the 204800-byte encrypt limit plus 16 bytes, as the error message "200k + 16"
        // states.
        if (cipherPacket.getPayload().length > 204816) {
            Logger.error("SecurityKey", state, "aesDecrypt input data length " + cipherPacket.getPayload().length + " max length:204816");
            throw new SecurityKeyException("input length > 200k + 16", 121);
        }

        checkKeyVersionMatch(cipherPacket, 1, "aesDecrypt");
        if (5 != cipherPacket.getEncryptType()) {
            Logger.error("SecurityKey", state, "aesDecrypt decrypt type " + cipherPacket.getEncryptType() + " is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        }

        VivoSecurityKeyResult result;
        int n = 0;

        do {
            // Cipher mode and key version come from the packet, not from the current level, so
            // data written at one level can still be decrypted after the level changes.
            result = this.state.getCipher().aesDecrypt(cipherPacket.getCipherMode(),
                    cipherPacket.getKeyVersion(), cipherPacket.getPayload());
            ++n;
        } while (this.shouldRetry(21313, n, result));
        byte[] data = null;
        if (null == result) {
            Logger.error("SecurityKey", state, "aesDecrypt result is null");
            throw new SecurityKeyException("aes decrypt error", 1000);
        } else if (result.resultCode == 0) {
            data = result.operateData;
            if (data == null) {
                Logger.error("SecurityKey", state, "aesDecrypt operateData is null");
                throw new SecurityKeyException("aes decrypt error", 1000);
            }
        } else {
            this.logCipherError(result, cipherPacket, 1, "aesDecrypt");
            throw new SecurityKeyException("aes decrypt error", result.resultCode);
        }
        long cost = System.currentTimeMillis() - startTime;
        Logger.debug("SecurityKey", state, "aesDecrypt consume time: " + cost);
        // The end time is stored only on success and feeds the next 20 ms spacing check.
        state.setStartTime(System.currentTimeMillis());
        return data;
    }

    @Override
    public byte[] aesEncrypt(byte[] input) throws SecurityKeyException {
        // Fallback rule used by every encrypt and sign entry point: isKeyUsable is true only at
        // level 2 with a negative or retryable code, and switchToMode succeeds only in auto mode.
        // Validation errors such as 101 or 102 are positive and not in the retryable list, so they
        // are rethrown. The second attempt is not guarded and throws directly.
        try {
            this.validateAesInput(input);
            return this.aesEncryptData(input, state.getLevel(), 5);
        } catch (SecurityKeyException e) {
            if (isKeyUsable(e.getErrorCode()) && switchToMode(3)) {
                Logger.warn("SecurityKey", state, "Aes Encrypt Auto Switch to Soft Mode");
                this.validateAesInput(input);
                return this.aesEncryptData(input, state.getLevel(), 5);
            }
            throw e;
        }
    }

    @Override
    public byte[] aesEncrypt(byte[] input, String jsonInfo) throws SecurityKeyException {
        this.validateAesInput(input);
        int cipherMode = this.state.getLevel();
        int encryptionType = 5;
        try {
            JSONObject jsObjAesEncrypt = new JSONObject(jsonInfo);
            if (jsObjAesEncrypt.has("cipherMode")) {
                cipherMode = jsObjAesEncrypt.getInt("cipherMode");
            }
            if (jsObjAesEncrypt.has("encryptionType")) {
                encryptionType = jsObjAesEncrypt.getInt("encryptionType");
            }
        } catch (JSONException | NullPointerException e) {
            Logger.info("SecurityKey", "Error: " + e.getMessage(), e);
        }
        try {
            return this.aesEncryptData(input, cipherMode, encryptionType);
        } catch (SecurityKeyException e) {
            if (isKeyUsable(e.getErrorCode()) && switchToMode(3)) {
                Logger.warn("SecurityKey", state, "Aes Encrypt Auto Switch to Soft Mode");
                return this.aesEncryptData(input, 3, encryptionType);
            }
            throw e;
        }
    }

    @Override
    public byte[] sign(byte[] input) throws SecurityKeyException {
        try {
            return this.signData(input, state.getLevel());
        } catch (SecurityKeyException e) {
            if (isKeyUsable(e.getErrorCode()) && switchToMode(3)) {
                Logger.warn("SecurityKey", state, "Sign Auto Switch to Soft Mode");
                return this.signData(input, state.getLevel());
            }
            throw e;
        }
    }

    @Override
    public byte[] signFast(byte[] input) throws SecurityKeyException {
        try {
            this.validateAesInput(input);
            return signFastData(EncodingUtils.toHexString(input).getBytes(), state.getLevel(),
                    17, 21321);
        } catch (SecurityKeyException e) {
            if (isKeyUsable(e.getErrorCode()) && switchToMode(3)) {
                Logger.warn("SecurityKey", state, "Aes Encrypt Auto Switch to Soft Mode");
                this.validateAesInput(input);
                return signFastData(EncodingUtils.toHexString(input).getBytes(), state.getLevel(),
                        17, 21321);
            }
            throw e;
        }
    }

    @Override
    public boolean signatureVerifyFast(byte[] data, byte[] sign) throws SecurityKeyException {
        byte[] rightSign = null;
        byte[] realSignData = null;

        try {
            this.validateAesInput(data);
            rightSign = signFastData(EncodingUtils.toHexString(data).getBytes(), state.getLevel(),
                    17, 21322);
        } catch (SecurityKeyException e) {
            if (isKeyUsable(e.getErrorCode()) && switchToMode(3)) {
                Logger.warn("SecurityKey", state, "Aes Encrypt Auto Switch to Soft Mode");
                this.validateAesInput(data);
                rightSign = signFastData(EncodingUtils.toHexString(data).getBytes(), state.getLevel(),
                        17, 21322);
            } else {
                throw e;
            }
        }
        CipherPacket rightPacket = CipherPacket.parse(rightSign);
        realSignData = CipherPacket.parse(sign).getData();
        return Arrays.equals(rightPacket.getData(), realSignData);
    }

    @Override
    public boolean storeKey(String keyFromBusinessServer) throws SecurityKeyException {
        // A null or empty string returns false. Otherwise the text is decoded with DataCodec and
        // must yield at least 32 bytes in storeKeyData.
        if (TextUtils.isEmpty(keyFromBusinessServer)) {
            return false;
        }
        byte[] keyDataByte = DataCodec.decode(keyFromBusinessServer);
        return storeKeyData(keyDataByte);
    }

    /*
     * (non-Javadoc)
     * @see com.vivo.seckeysdk.platform.IPlatformCipher#updateKey()
     */
    @Override
    public boolean updateKey() throws SecurityKeyException {
        // Requests all three key types (7) without forcing a refresh.
        Logger.info("SecurityKey", state, "Update all key");
        return updateKeyFromServer(7, false);
    }

    @Override
    public boolean updateKeyFromBusinessServer(String url4GET) throws SecurityKeyException {
        // Unlike updateKeyFromServer, this path has no region check and is not synchronized. Key
        // type 0 fails isValidKeyType, so the query string is null and the request relies on
        // url4GET. An empty URL throws 602, a device without TEE returns false, and no network
        // throws 157.
        if (TextUtils.isEmpty(url4GET)) {
            Logger.error("SecurityKey", "updateKeyFromBusinessServer url4GET is empty");
            throw new SecurityKeyException("Invalied url", 602);
        }
        if (!this.supportTee) {
            Logger.error("SecurityKey", this.state, "Update key fail: device is not supported tee");
            return false;
        } else if (!EncodingUtils.isNetworkAvailable(state.getContext())) {
            Logger.error("SecurityKey", "updateKeyFromBusinessServer network is not Available");
            throw new SecurityKeyException("network is not Available", 157);
        } else {
            Logger.debug("SecurityKey", this.state, "Platform.updateKeyFromBusinessServer enter");
            byte[] keyData = fetchKeyWithRetry(0, url4GET, false);
            return this.storeKeyData(keyData);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.vivo.seckeysdk.platform.IPlatformCipher#rsaDecrypt(byte[])
     */
    @Override
    public byte[] rsaDecrypt(byte[] input) throws SecurityKeyException {
        // The payload may be at most 256 bytes and is checked against key type 2 for readiness and
        // version. Encrypt types 6 and 7 are accepted, and rsaEncryptData writes 7. This method
        // has no soft fallback.
        long cost = System.currentTimeMillis();
        if (input == null) {
            Logger.error("SecurityKey", state, "rsaDecrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }

        if (!ensureKeyReady(2)) {
            Logger.error("SecurityKey", state, "security key cipher is not available rD");
            throw new SecurityKeyException("not available!", 101);
        }

        CipherPacket cipherPacket = CipherPacket.parse(input);

        if (cipherPacket.getPayload().length > 256) {
            Logger.error("SecurityKey", state, "rsaDecrypt input data length:" + cipherPacket.getPayload().length + " max length:256");
            throw new SecurityKeyException("input length > 256", 131);
        }

        checkKeyVersionMatch(cipherPacket, 2, "rsaDecrypt");

        if (6 != cipherPacket.getEncryptType() &&
                7 != cipherPacket.getEncryptType()) {
            Logger.error("SecurityKey", state, "rsaDecrypt decrypt type " + cipherPacket.getEncryptType() + " is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        }

        VivoSecurityKeyResult result;
        int n = 0;
        do {
            result = state.getCipher().rsaDecrypt(cipherPacket.getCipherMode(), cipherPacket.getKeyVersion(), cipherPacket.getPayload());
            ++n;
        } while (shouldRetry(21315, n, result));
        byte[] data = null;
        if (null == result) {
            Logger.error("SecurityKey", state, "rsaDecrypt result is null");
            throw new SecurityKeyException("rsa decrypt error", 1000);
        } else if (result.resultCode == 0) {
            data = result.operateData;
            if (data == null) {
                Logger.error("SecurityKey", state, "rsaDecrypt operateData is null");
                throw new SecurityKeyException(
                        "rsa decrypt error", 1000);
            }
        } else {
            this.logCipherError(result, cipherPacket, 2, "rsaDecrypt");
            throw new SecurityKeyException("rsa decrypt error", result.resultCode);
        }

        cost = System.currentTimeMillis() - cost;
        Logger.debug("SecurityKey", state, "rsaDecrypt consume time: " + cost);
        return data;
    }

    /*
     * (non-Javadoc)
     * @see com.vivo.seckeysdk.platform.IPlatformCipher#rsaEncrypt(byte[])
     */
    @Override
    public byte[] rsaEncrypt(byte[] input) throws SecurityKeyException {
        // Same fallback rule as aesEncrypt. The retry reads the level again after switchToMode.
        try {
            return this.rsaEncryptData(input, state.getLevel());
        } catch (SecurityKeyException e) {
            if (isKeyUsable(e.getErrorCode()) && switchToMode(3)) {
                Logger.warn("SecurityKey", state, "rsa Encrypt Auto Switch to Soft Mode");
                return this.rsaEncryptData(input, state.getLevel());
            }
            throw e;
        }
    }

    @Override
    public byte[] rsaEncrypt(byte[] input, String jsonInfo) throws SecurityKeyException {
        // getInt throws JSONException when "cipherMode" is missing, so a missing key, like bad or
        // null JSON, keeps the current level.
        int cipherMode = state.getLevel();
        try {
            JSONObject jsObjRsaEncrpt = new JSONObject(jsonInfo);
            cipherMode = jsObjRsaEncrpt.getInt("cipherMode");
        } catch (JSONException | NullPointerException e) {
            Logger.info("SecurityKey", "Error: " + e.getMessage(), e);
        }
        try {
            return this.rsaEncryptData(input, cipherMode);
        } catch (SecurityKeyException e) {
            if (isKeyUsable(e.getErrorCode()) && switchToMode(3)) {
                Logger.warn("SecurityKey", state, "rsa Encrypt Auto Switch to Soft Mode");
                return this.rsaEncryptData(input, 3);
            }
            throw e;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.vivo.seckeysdk.platform.IPlatformCipher#sign(byte[], String)
     */
    @Override
    public byte[] sign(byte[] input, String jsonInfo) throws SecurityKeyException {
        // Parses "cipherMode" in the same way as rsaEncrypt(byte[], String). The fallback signs at
        // level 3 explicitly.
        int cipherMode = state.getLevel();
        try {
            JSONObject jsObjSign = new JSONObject(jsonInfo);
            cipherMode = jsObjSign.getInt("cipherMode");
        } catch (JSONException | NullPointerException e) {
            Logger.info("SecurityKey", "Error: " + e.getMessage(), e);
        }
        try {
            return this.signData(input, cipherMode);
        } catch (SecurityKeyException e) {
            if (isKeyUsable(e.getErrorCode()) && switchToMode(3)) {
                Logger.warn("SecurityKey", state, "Sign Auto Switch to Soft Mode");
                return signData(input, 3);
            }
            throw e;
        }
    }

    @Override
    public boolean signatureVerify(byte[] plainIn, byte[] signedIn) throws SecurityKeyException {
        long cost = System.currentTimeMillis();
        if (plainIn == null || signedIn == null) {
            Logger.error("SecurityKey", state, "signatureVerify input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }

        if (plainIn.length > 204800) {
            Logger.error("SecurityKey", state, "signatureVerify input data length " + plainIn.length + " max length:204800");
            throw new SecurityKeyException("input length > 200k", 141);
        }

        if (!ensureKeyReady(4)) {
            Logger.error("SecurityKey", state, "security key cipher is not available while v");
            throw new SecurityKeyException("not available!", 101);
        }

        CipherPacket cipherPacket = CipherPacket.parse(signedIn);
        if (cipherPacket.getPayload().length != 256) {
            Logger.error("SecurityKey", state, "signatureVerify length: " + cipherPacket.getPayload().length + " must equals 256");
            throw new SecurityKeyException("sign length != 256", 142);
        }

        checkKeyVersionMatch(cipherPacket, 4, "signatureVerify");
        if (10 != cipherPacket.getEncryptType() &&
                9 != cipherPacket.getEncryptType()) {
            Logger.error("SecurityKey", state, "signatureVerify decrypt type " + cipherPacket.getEncryptType() + "is not supported");
            throw new SecurityKeyException("encrypt type of data is not supported", 154);
        }

        // 明文和签名拼接后一起校验
        byte[] data = new byte[plainIn.length + cipherPacket.getPayload().length];
        System.arraycopy(plainIn, 0, data, 0, plainIn.length);
        System.arraycopy(cipherPacket.getPayload(), 0, data, plainIn.length, cipherPacket.getPayload().length);

        VivoSecurityKeyResult result;
        int n = 0;
        do {
            result = state.getCipher().signatureVerify(cipherPacket.getCipherMode(), cipherPacket.getKeyVersion(), data);
            ++n;
        } while (shouldRetry(21317, n, result));
        if (result == null) {
            Logger.error("SecurityKey", state, "signatureVerify result is null");
            throw new SecurityKeyException("unknown error!", 1000);
        } else if (result.resultCode != 0) {
            logCipherError(result, cipherPacket, 4, "signatureVerify");
            throw new SecurityKeyException("sign verify error ", result.resultCode);
        }
        cost = System.currentTimeMillis() - cost;
        Logger.debug("SecurityKey", state, "signatureVerify consume time: " + cost);

        return true;
    }

    /**
     * Both getKeyVersion and getCurCipherMode can switch the instance to soft level, so the text
     * shows the state after those checks. Example output: "{device kt= 1, kv=3, mode= 3-Soft}".
     */
    public String describeKeyState(int keyType) {
        int keyversion = getKeyVersion(keyType);
        StringBuffer sb = new StringBuffer();
        sb.append("{device kt= " + keyType + ", kv=" + keyversion);
        sb.append(", mode= ");
        int curMode = getCurCipherMode();
        sb.append(curMode);
        if (curMode == 3) {
            sb.append("-Soft");
        } else if (curMode == 2) {
            sb.append("-TEE, env= " + CipherPacket.describeEnv(getKeyVersion(keyType)));
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * 安全密钥组建初始化
     *
     * @return
     * @throws SecurityKeyException
     */
    public boolean initialize() throws SecurityKeyException {
        // syncDeviceInfo returns true or throws, so failures surface as exceptions. getInstance
        // catches and logs them, which leaves available false until ensureKeyReady syncs again.
        boolean result = syncDeviceInfo(true);
        if (!result) {
            Logger.error("SecurityKey", state, "synchronize device information fail");
        } else {
            this.available = true;
        }
        return result;
    }

    /**
     * <p>
     * 同步设备信息，unique id作为标识保存到配置中
     * </p>
     *
     * @throws SecurityKeyException
     */
    public synchronized boolean syncDeviceInfo(boolean isInit) throws SecurityKeyException {
        // A full sync (isInit) queries both TEE and soft device info; a partial sync queries only
        // the current level. Holding the instance lock keeps level, versions and alias consistent
        // with each other. A level other than 2 or 3 leaves result null and throws 1000.
        int realCipherMode = state.getLevel();
        Logger.debug("SecurityKey", state, "sync device information getAll=" + isInit + ",realCipherMode=" + realCipherMode);

        VivoSecurityKeyResult tResult = null;
        VivoSecurityKeyResult sResult = null;
        VivoSecurityKeyResult result = null;

        if (isInit) {
            tResult = syncTeeKeyVersion();
            sResult = syncSoftKeyVersion();
        } else {
            if (realCipherMode == 2) {
                tResult = syncTeeKeyVersion();
            } else {
                sResult = syncSoftKeyVersion();
            }
        }

        // In auto mode at TEE level, a null TEE result or a code accepted by isKeyUsable drops to
        // soft level. Example: the TEE call returns -5, so the level becomes 3 and soft info is
        // fetched if it was not already. In any other mode a TEE failure is thrown.
        if (realCipherMode == 2) {
            if (state.getMode() == 1 &&
                    (tResult == null || (tResult != null && isKeyUsable(tResult.resultCode)))) {
                state.setLevel(3);
                // 改为软件模式，需要同步软件的信息
                if (sResult == null) {
                    sResult = syncSoftKeyVersion();
                }
                result = sResult;
            } else {
                result = tResult;
            }
        } else if (realCipherMode == 3) {
            if (sResult != null) {
                result = sResult;
            }
        }

        if (result == null) {
            String modeInfo = "realCipherMode=" + SecurityKeyCipher.modeToString(state.getLevel()) + ","
                    + "mCipherMode=" + SecurityKeyCipher.modeToString(state.getMode()) + ",getAll=" + isInit;
            Logger.error("SecurityKey", state, "Get device information return null," + modeInfo);
            throw new SecurityKeyException("init failed!", 1000);
        } else if (result.resultCode != 0) {
            Logger.error("SecurityKey", state, "Get device information error: " + result.resultCode
                    + ",realCipherMode=" + SecurityKeyCipher.modeToString(state.getLevel())
                    + ",mCipherMode=" + SecurityKeyCipher.modeToString(state.getMode())
                    + ",getAll=" + isInit);
            throw new SecurityKeyException("init failed!", result.resultCode);
        } else {
            // The level is re-derived from uniqueId even when mode is not auto. When it equals "0000" the
            // level becomes soft and the alias is replaced with the device id if one is returned.
            if (result.uniqueId.equals("0000")) {
                state.setLevel(3);
            } else {
                state.setLevel(2);
            }
            state.setAlias(result.uniqueId);
            if (result.uniqueId.equals("0000")) {
                // The device id replaces the "0000" alias only when it is non-empty; otherwise the
                // alias stays "0000".
                String imei = state.getCipher().getDeviceId();
                if (imei != null && !TextUtils.isEmpty(imei)) {
                    state.setAlias(imei);
                }
            }
            // These packed bytes are what getFlagByte returns. ensureKeyReady and
            // getAvailableModes treat a zero byte as "no key of this type".
            state.setFlagBits(result.keyVersion);
            // On API 27 (O_MR1) the owner hash comes from the app signature rather than from publicKeyHash.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                String sha1 = state.getCipher().getAppSignatureHash();
                state.setOwner(sha1);
            } else {
                state.setOwner(DataCodec.encode(result.publicKeyHash));
            }
            // The subject is built after the level is re-derived, so at soft level it carries the
            // soft prefix chosen by buildKeyAlias.
            String subject = buildKeyAlias(state.getLevel());
            state.setSubject(subject);
            this.available = true;
            return true;
        }
    }

    /**
     * Checks run in order: region, then TEE support, then network. The first two return false; no
     * network throws 157. The method is synchronized and is also called from ensureKeyReady, which
     * holds the same lock; Java monitors are reentrant. forceUpdate is passed through to
     * UpdateKeyTask.
     */
    public final synchronized boolean updateKeyFromServer(int keyType, boolean forceUpdate) throws SecurityKeyException {
        Logger.debug("SecurityKey", state, "Update key " + keyType + ", autoUpdateKey " + this.autoUpdateKey);
        if (!UpdateKeyTask.isChinaRegion(state.getContext())) {
            Logger.error("SecurityKey", state, "Not Allowed to Update key from F machine");
            return false;
        } else if (!supportTee) {
            Logger.error("SecurityKey", state, "Update key fail: device is not supported tee");
            return false;
        } else if (!EncodingUtils.isNetworkAvailable(state.getContext())) {
            Logger.error("SecurityKey", "updateKey network is not Available");
            throw new SecurityKeyException("network is not Available", 157);
        } else {
            byte[] keyData = fetchKeyWithRetry(keyType, null, forceUpdate);
            return this.storeKeyData(keyData);
        }
    }

    /**
     * Key data shorter than 32 bytes is rejected with 103. Keys are written at level 2 with
     * updateKeyType (all types), whatever types were fetched. A platform failure sets the status
     * flag to 2, which turns off the periodic retry in ensureKeyReady. Success runs a full sync,
     * refreshing teeKeyVersion, alias and subject.
     */
    public boolean storeKeyData(byte[] keyData) throws SecurityKeyException {
        if (keyData == null || keyData.length < 32) {
            Logger.error("SecurityKey", state, "storeKey: input keyData error");
            throw new SecurityKeyException("update key fail", 103);
        }

        int n = 0;
        long startTime = System.currentTimeMillis();
        VivoSecurityKeyResult result;

        do {
            result = state.getCipher().updateKey(2, updateKeyType, keyData);
            ++n;
        } while (shouldRetry(21311, n, result));

        if (result == null) {
            Logger.error("SecurityKey", state, "updateKeyV2 return null");
            throw new SecurityKeyException("update key fail", 1000);
        } else if (result.resultCode != 0) {
            Logger.error("SecurityKey", state, "updateKeyV2 error: " + result.resultCode);
            state.setFlags(2);
            throw new SecurityKeyException("update key fail", result.resultCode);
        } else {
            syncDeviceInfo(true);
            long cost = System.currentTimeMillis() - startTime;
            Logger.debug("SecurityKey", state, "Save Key consume time: " + cost);
            return true;
        }
    }

    /**
     * Does no validation itself; callers run validateAesInput first. The alias is taken from the
     * requested mode, and the packet records that alias, the encoder type and the ciphertext. The
     * end time is stored for the 20 ms spacing.
     */
    public byte[] aesEncryptData(byte[] input, int mode, int encoderType) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        String keySecretLabel = buildKeyAlias(mode);

        int n = 0;
        VivoSecurityKeyResult result;
        do {
            result = this.state.getCipher().aesEncrypt(mode, input);
            ++n;
        } while (this.shouldRetry(21312, n, result));
        if (result == null) {
            Logger.error("SecurityKey", state, "aesEncrypt result is null");
            throw new SecurityKeyException("aes encrypt error", 1000);
        }

        if (result.resultCode != 0) {
            Logger.error("SecurityKey", state, "aesEncrypt error: " + result.resultCode);
            throw new SecurityKeyException("aes encrypt error", result.resultCode);
        }

        if (result.operateData == null) {
            Logger.error("SecurityKey", state, "aesEncrypt operateData is null ");
            throw new SecurityKeyException("aes encrypt error", 1000);
        }
        // The version stored in the packet is keyVersion from this call, not the cached version fields.
        CipherPacket cipherPacket = new CipherPacket(keySecretLabel, result.keyVersion, encoderType, result.operateData);
        byte[] encoded = cipherPacket.encode();
        long cost = System.currentTimeMillis() - startTime;
        Logger.debug("SecurityKey", state, "aesEncrypt consume time: " + cost);
        this.state.setStartTime(System.currentTimeMillis());
        return encoded;
    }

    /**
     * Input may be at most 245 bytes, and readiness is checked for key type 4. Output is wrapped
     * as packet type 7, which rsaDecrypt accepts.
     */
    public byte[] rsaEncryptData(byte[] input, int mode) throws SecurityKeyException {
        long cost = System.currentTimeMillis();
        String keySecretLabel = buildKeyAlias(mode);

        if (input == null) {
            Logger.error("SecurityKey", state, "rsaEncrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }

        if (input.length > 245) {
            Logger.error("SecurityKey", state, "rsaEncrypt input data length:" + input.length + "max length:245");
            throw new SecurityKeyException("input length > 245", 130);
        }

        if (!ensureKeyReady(4)) {
            Logger.error("SecurityKey", state, "security key cipher is not available while rE");
            throw new SecurityKeyException("not available!", 101);
        }

        int n = 0;
        VivoSecurityKeyResult result;
        do {
            result = this.state.getCipher().rsaEncrypt(mode, input);
            ++n;
        } while (shouldRetry(21314, n, result));

        if (result == null) {
            Logger.error("SecurityKey", state, "rsaEncrypt result is null");
            throw new SecurityKeyException("rsa encrypt error", 1000);
        }

        if (result.resultCode != 0) {
            Logger.error("SecurityKey", state, "rsaEncrypt error:" + result.resultCode);
            throw new SecurityKeyException("rsa encrypt error", result.resultCode);
        }

        if (result.operateData == null) {
            Logger.error("SecurityKey", state, "rsaEncrypt operateData is null");
            throw new SecurityKeyException("rsa encrypt error", 1000);
        }
        CipherPacket cipherPacket = new CipherPacket(keySecretLabel, result.keyVersion, 7, result.operateData);
        byte[] encoded = cipherPacket.encode();
        cost = System.currentTimeMillis() - cost;
        Logger.debug("SecurityKey", state, "rsaEncrypt consume time: " + cost);
        return encoded;
    }

    /**
     * Input may be at most 204800 bytes, and readiness is checked for key type 2. Output is
     * wrapped as packet type 9, which signatureVerify accepts.
     */
    public byte[] signData(byte[] input, int mode) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        String keySecretLabel = buildKeyAlias(mode);

        if (input == null) {
            Logger.error("SecurityKey", state, "sign input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }

        if (input.length > 204800) {
            Logger.error("SecurityKey", state, "sign input data length " + input.length + " max length:204800");
            throw new SecurityKeyException("input length > 200k", 140);
        }

        if (!ensureKeyReady(2)) {
            Logger.error("SecurityKey", state, "security key cipher is not available while s");
            throw new SecurityKeyException("not available!", 101);
        }

        int n = 0;
        VivoSecurityKeyResult result;
        do {
            result = this.state.getCipher().sign(mode, input);
            ++n;
        } while (this.shouldRetry(21316, n, result));
        if (result == null) {
            Logger.error("SecurityKey", state, "sign result is null");
            throw new SecurityKeyException("sk sign error:", 1000);
        }

        if (result.resultCode != 0) {
            Logger.error("SecurityKey", state, "sign error: " + result.resultCode);
            throw new SecurityKeyException("sk sign error:", result.resultCode);
        }

        if (result.operateData == null) {
            Logger.error("SecurityKey", state, "sign operateData is null");
            throw new SecurityKeyException("sk sign error:", 1000);
        }

        CipherPacket cipherPacket = new CipherPacket(keySecretLabel, result.keyVersion,
                9, result.operateData);
        byte[] encoded = cipherPacket.encode();
        long cost = System.currentTimeMillis() - startTime;
        Logger.debug("SecurityKey", state, "sign consume time: " + cost);
        return encoded;
    }

    /**
     * Performs the same cipher AES encryption as aesEncryptData, but the caller chooses the packet
     * type and the action code used for retry logging. That is how signFast (21321) and
     * signatureVerifyFast (21322) are told apart.
     */
    public byte[] signFastData(byte[] input, int mode, int type,
                               int action) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();
        VivoSecurityKeyResult result;
        String keySecretLabel = buildKeyAlias(mode);

        int n = 0;
        do {
            result = this.state.getCipher().aesEncrypt(mode, input);
            ++n;
        } while (this.shouldRetry(action, n, result));
        if (result == null) {
            Logger.error("SecurityKey", state, "signFastImpl result is null");
            throw new SecurityKeyException("aes encrypt error", 1000);
        }

        if (result.resultCode != 0) {
            Logger.error("SecurityKey", state, "signFastImpl error: " + result.resultCode);
            throw new SecurityKeyException("aes encrypt error", result.resultCode);
        }

        if (result.operateData == null) {
            Logger.error("SecurityKey", state, "signFastImpl operateData is null ");
            throw new SecurityKeyException("aes encrypt error", 1000);
        }
        CipherPacket cipherPacket = new CipherPacket(keySecretLabel, result.keyVersion, type, result.operateData);
        byte[] encoded = cipherPacket.encode();
        long cost = System.currentTimeMillis() - startTime;
        Logger.debug("SecurityKey", state, "signFastImpl consume time: " + cost);
        this.state.setStartTime(System.currentTimeMillis());
        return encoded;
    }

    /**
     * Stores teeKeyVersion on every successful call. supportTee is set only when getUniqueId() is non-empty
     * and is never cleared here. The stored payload becomes the uid of the update request.
     */
    public final VivoSecurityKeyResult syncTeeKeyVersion() {
        int retryCount = 0;
        VivoSecurityKeyResult result;

        do {
            // Device info at level 2. The version and payload are stored on whichever attempt
            // succeeds.
            result = state.getCipher().getDeviceInfo(2);
            if (result != null && result.resultCode == 0) {
                teeKeyVersion = result.keyVersion;
                if (!TextUtils.isEmpty(result.getUniqueId())) {
                    supportTee = true;
                    this.state.setPayload(result.getUniqueId());
                }
            }
            ++retryCount;
        } while (shouldRetry(21310, retryCount, result));
        return result;
    }

    /**
     * Device info at level 3. Only softKeyVersion is stored; buildKeyAlias reads it to choose the
     * alias prefix.
     */
    public final VivoSecurityKeyResult syncSoftKeyVersion() {
        int retryCount = 0;
        VivoSecurityKeyResult result;

        do {
            result = state.getCipher().getDeviceInfo(3);
            if (result != null && result.resultCode == 0) {
                softKeyVersion = result.keyVersion;
            }
            ++retryCount;
        } while (shouldRetry(21310, retryCount, result));
        return result;
    }

    /**
     * Decides whether a failed call may fall back to soft level. Example: at level 2, code 161 or
     * -5 gives true and 102 gives false. At level 3 it is always false, so soft failures are never
     * re-run.
     */
    public boolean isKeyUsable(int errcode) {
        if (state.getLevel() != 2) {
            return false;
        } else {
            return errcode < 0 || isRetryableError(errcode);
        }
    }

    /**
     * Each call repeats the class lookup; isTeeAvailable caches the answer.
     */
    public static boolean isSecurityKeyCipherPresent() {
        try {
            Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
            return true;
        } catch (Exception e) {
            Logger.info("SecurityKey", "PlatformCipher Exception:" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * For the "android" package this returns null, because a module name is required there.
     */
    public static PlatformCipherImpl getInstance(Context ctx) {
        return getInstance(ctx, null);
    }

    /**
     * The first call decides and later calls return the cached value.
     */
    public static boolean isTeeAvailable() {
        if (teeAvailability != -1)
            return teeAvailability == 1;

        boolean isSecurityCipherPresent = isSecurityKeyCipherPresent();
        if (isSecurityCipherPresent) {
            teeAvailability = 1;
        } else {
            teeAvailability = 0;
        }
        return isSecurityCipherPresent;
    }

    /**
     * Sets a bit for each key type whose flag byte is 0. Example: bytes type1=3, type2=0, type4=0
     * give 2|4 = 6. The mask is passed to updateKeyFromServer as the set of types to request.
     */
    public final int getAvailableModes() {
        int keyTypes = 0;
        if (state.getFlagByte(1) == 0) {
            keyTypes |= 1;
        }
        if (state.getFlagByte(2) == 0) {
            keyTypes |= 2;
        }
        if (state.getFlagByte(4) == 0) {
            keyTypes |= 4;
        }
        return keyTypes;
    }

    /**
     * The list includes codes this file throws itself: 157 when there is no network, 161 on
     * download timeout, 171 for an unexpected fetch exception and 172 when no key data arrives.
     * 1000 is not in the list.
     */
    public final boolean isRetryableError(int errcode) {
        return errcode == 162
                || errcode == 157
                || errcode == 161
                || errcode == 163
                || errcode == 156
                || errcode == 166
                || errcode == 167
                || errcode == 164
                || errcode == 168
                || errcode == 169
                || errcode == 170
                || errcode == 171
                || errcode == 172
                || errcode == 165;
    }

    /**
     * Passes no packet, so failures are recorded without token, cipher mode or key version
     * details.
     */
    public final boolean shouldRetry(int actionType, int retryTime, VivoSecurityKeyResult result) {
        return shouldRetryWithPacket(actionType, retryTime, result, null);
    }

    /**
     * Returns true only while the call failed (null result or non-zero resultCode) and fewer than 2
     * attempts were made, so each cipher call runs at most twice. Action 21322 (the fast verify
     * path) is never recorded to ActionLogger, though it is still logged and retried.
     */
    public final boolean shouldRetryWithPacket(int actionType, int retryTime, VivoSecurityKeyResult result, CipherPacket packet) {
        if (null != result) {
            if (21322 != actionType) {
                if (result.resultCode != 0 && packet != null) {
                    String token = packet.getToken();
                    int ciphermode = packet.getCipherMode();
                    int keyVersion = packet.getKeyVersion();
                    String text = "pkg: {token: " + token + "ciphermode: " + ciphermode + "kv: " + keyVersion + "}";

                    ActionLogger.record(state, retryTime, actionType, result.resultCode, text);
                } else {
                    ActionLogger.record(state, retryTime, actionType, result.resultCode);
                }
            }
            if (result.resultCode == 0) {
                return false;
            } else {
                Logger.error("SecurityKey", state, "Actiontype " + ActionLogger.actionName(actionType) + "error: " + result.resultCode);
                // retryTime counts attempts already made: after the first failure it is 1 and
                // gives true, after the second it is 2 and gives false.
                return retryTime < 2;
            }
        } else {
            if (21322 != actionType) {
                ActionLogger.record(state, retryTime, actionType, 1000);
            }
            Logger.error("SecurityKey", state, "Actiontype " + ActionLogger.actionName(actionType) + "return null");
            return retryTime < 2;
        }
    }

    /**
     * Only the package name "android" counts. All such callers share that name, so a module name
     * is what tells their instances apart.
     */
    public static boolean isSystemPackage(Context context) {
        return context.getPackageName().equals("android");
    }


    /**
     * Java evaluates >> before &, so each case reads one byte. Example: 0x050302 gives 0x02 for
     * type 1, 0x03 for type 2 and 0x05 for type 4. Combined types such as 7 give 0.
     */
    public static int extractKeyVersion(int keyVersion, int keyType) {
        switch (keyType) {
            case 1: {
                return keyVersion & 0xFF;
            }
            case 2: {
                return keyVersion >> 8 & 0xFF;
            }
            case 4: {
                return keyVersion >> 16 & 0xFF;
            }
        }
        return 0;
    }


    /**
     * Returns null for a null context, for the "android" package without a module, or for an empty
     * token. A new instance is put in the map before initialize runs, and initialize failures are
     * only logged. The same instance is returned later with available false, and ensureKeyReady
     * then retries the sync.
     */
    public static synchronized PlatformCipherImpl getInstance(Context ctx, String moduleName) {
        if (ctx == null) {
            Logger.error("SecurityKey", "getInstance context inputed is null");
            return null;
        }
        if (isSystemPackage(ctx) && moduleName == null) {
            Logger.error("SecurityKey", "getInstance moduleName inputed is null");
            return null;
        }

        String token;
        if (isSystemPackage(ctx)) {
            token = moduleName;
        } else {
            token = ctx.getPackageName();
        }
        if (token == null || TextUtils.isEmpty(token)) {
            Logger.error("SecurityKey", "getInstance package name is null or empty");
            return null;
        }
        if (!instances.containsKey(token)) {
            PlatformCipherImpl cipher = new PlatformCipherImpl(ctx, moduleName);
            instances.put(token, cipher);
            try {
                cipher.initialize();
            } catch (Exception ex) {
                Logger.info("SecurityKey", "PlatformCipher init fail," + "Error: " + ex.getMessage(), ex);
            }
            return cipher;
        }
        return instances.get(token);
    }

    /**
     * <p>
     * 切换到指定的加解密模式
     * </p>
     *
     * @param targetMode 目标模式
     */
    public final boolean switchToMode(int targetMode) {
        // Acts only in auto mode. The level stays at the target value even when the sync throws,
        // in which case false is returned.
        Logger.debug("SecurityKey", state, "PlatformCipher internal switch mode of cipher to " + targetMode);

        if (state.getMode() != 1) {
            Logger.error("SecurityKey", state, "Current mode is not auto");
            return false;
        }

        state.setLevel(targetMode);
        try {
            return syncDeviceInfo(false);
        } catch (SecurityKeyException ex) {
            Logger.info("SecurityKey", "Error: " + ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Mode 2 uses the bare class name. Any other mode adds a prefix chosen by the soft type-1
     * version. Example: softKeyVersion 0x0102 has type-1 byte 2, so the "_v2" prefix is used; a
     * byte of 0 or 1 uses the plain prefix.
     */
    public final String buildKeyAlias(int mode) {
        String keyAlias = "";
        if (mode == 2) {
            keyAlias = state.getClassName();
        } else {
            int keyVersion = (extractKeyVersion(softKeyVersion, 1));
            String prefix = (keyVersion >= 2) ? "jnisgmain_v2@" : "jnisgmain@";
            keyAlias = prefix + state.getClassName();
        }
        return keyAlias;
    }

    /**
     * Readiness runs before the null and size checks, so even a null input can trigger a sync or
     * key download. Size limit errors use 120, unlike the 140 and 141 used on the sign paths.
     */
    public void validateAesInput(byte[] input) throws SecurityKeyException {
        long startTime = System.currentTimeMillis();

        if (!ensureKeyReady(1)) {
            Logger.error("SecurityKey", state, "security key cipher is not available while aE");
            throw new SecurityKeyException("not available!", 101);
        }

        // 两次AES操作之间至少间隔20ms
        if (startTime > state.getStartTime() && startTime - state.getStartTime() < 20L) {
            try {
                Thread.sleep(20L - (startTime - state.getStartTime()));
            } catch (InterruptedException e) {
                Logger.info("SecurityKey", "Error: " + e.getMessage(), e);
            }
        }
        if (input == null) {
            Logger.error("SecurityKey", state, "aesEncrypt input data is null");
            throw new SecurityKeyException("invalid input params!", 102);
        }
        if (input.length > 204800) {
            Logger.error("SecurityKey", state, "aesEncrypt input data length " + input.length + " max length:204800");
            throw new SecurityKeyException("input length > 200k", 120);
        }
    }

    /**
     * If the instance is unavailable, a full sync runs first; it throws rather than returning
     * false on failure. Without auto update, readiness is simply a nonzero flag byte. With auto
     * update, soft level always counts as ready, while TEE level with a missing key returns the
     * result of a download for every missing type.
     */
    public synchronized boolean ensureKeyReady(int keyType) throws SecurityKeyException {
        if (!this.available && !syncDeviceInfo(true)) {
            return false;
        }

        if (isAutoUpdateKey()) {
            // The block is entered at a level other than 2 (unless mode is 3), or when this type
            // has no key. At level 2 entry therefore means this type's byte is 0, so the mask
            // passed to the download is never 0.
            if ((state.getLevel() != 2
                    && state.getMode() != 3)
                    || state.getFlagByte(keyType) == 0) {

                long now = System.currentTimeMillis();
                int avaiableKeys = this.getAvailableModes();
                if (state.getLevel() == 2) {
                    Logger.warn("SecurityKey", state, "Try to get key " + keyType + "again");
                    state.setEndTime(now);
                    return updateKeyFromServer(avaiableKeys, false);
                }

                // Periodic TEE retry: it runs only when the status flag is 1 (set by
                // fetchKeyWithRetry when retryable errors persist), in auto mode at soft level,
                // and 8 hours after the last end time. Example: last attempt 9 h ago, so it tries
                // TEE sync and download.
                if (state.getFlags() == 1
                        && state.getMode() == 1
                        && state.getLevel() == 3
                        // 8小时
                        && (now - state.getEndTime()) > 28800000L) {
                    Logger.info("SecurityKey", state, "Auto try to get keyType " + keyType + " again");
                    boolean isKeyUpdated = false;

                    try {
                        state.setLevel(2);
                        if (syncDeviceInfo(false)) {
                            isKeyUpdated = updateKeyFromServer(this.getAvailableModes(), false);
                        }
                    } catch (SecurityKeyException ex) {
                        // A non-retryable failure sets the status flag to 2, which stops later
                        // periodic retries. Retryable failures keep the flag at 1.
                        if (!isRetryableError(ex.getErrorCode())) {
                            state.setFlags(2);
                        }
                    }
                    // If the attempt failed, the time is recorded so the next try waits another 8
                    // hours, and the level goes back to soft. This partial sync may throw to the
                    // caller.
                    if (!isKeyUpdated) {
                        state.setEndTime(now);
                        state.setLevel(3);
                        syncDeviceInfo(false);
                    }
                }
                return true;
            }
            return true;
        }
        return state.getFlagByte(keyType) != 0;
    }

    /**
     * 根据keyType构建获取密钥的参数
     *
     * @param keyType 1-7
     * @return
     */
    public String buildUpdateKeyQuery(int keyType) {
        // Requires the payload (the TEE uniqueId), class name, owner hash and a key type from 1 to
        // 7; otherwise it logs and returns null. Parameter order follows HashMap iteration and is
        // not fixed.
        if (!(TextUtils.isEmpty(state.getPayload()) ||
                TextUtils.isEmpty(state.getClassName()) ||
                !isValidKeyType(keyType) ||
                TextUtils.isEmpty(state.getOwner()))) {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", state.getPayload());
            params.put("kt", state.getClassName());
            params.put("ktp", String.valueOf(keyType));
            params.put("pkh", state.getOwner());
            params.put("cc", UpdateKeyTask.getCountryCode(state.getContext()));

            StringBuffer sb = new StringBuffer();
            try {
                // 组装请求参数
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append(entry.getKey());
                    sb.append("=");
                    sb.append(URLEncoder.encode(entry.getValue(), "utf-8"));
                    sb.append("&");
                }
                // Removes the trailing "&" left by the loop, which always adds at least five
                // pairs.
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            } catch (Exception ex) {
                // Any exception while encoding is logged and the method falls through to return
                // null.
                Logger.info("SecurityKey", state, "Build request data Error: " + ex.getMessage(), ex);
            }
        } else {
            Logger.error("SecurityKey", state, "Request(update key) params: id=" + state.getAlias() +
                    ";packageName=" + state.getSubject() +
                    ";keyType=" + keyType +
                    ";appSignHash=" + state.getOwner());
        }
        return null;
    }

    /**
     * Valid types are the non-empty combinations of bits 1, 2 and 4.
     */
    public final boolean isValidKeyType(int aesType) {
        return aesType > 0 && aesType <= 7;
    }

    /**
     * Trace: on attempt 1 a retryable error continues the loop. On attempt 2 a retryable error
     * sets the status flag to 1 and is rethrown. A non-retryable error is rethrown at once. Any
     * other exception becomes 171. A null key after a successful call becomes 172. Each failure is
     * recorded under action 21311.
     */
    public final byte[] fetchKeyWithRetry(int keyType, String url4GET, boolean forceUpdate) throws SecurityKeyException {
        byte[] keyData = null;
        int retry = 0;
        long startTime = System.currentTimeMillis();
        do {
            ++retry;
            try {
                keyData = fetchKeyFromServer(keyType, url4GET, forceUpdate);
            } catch (SecurityKeyException ex) {
                ActionLogger.record(state, retry, 21311, ex.getErrorCode(), ex.getMessage());
                Logger.error("SecurityKey", state, "update key network occur exception:" + ex.getErrorCode());
                if (isRetryableError(ex.getErrorCode()) && retry != 2) {
                    if (retry <= 2) {
                        continue;
                    }
                } else {
                    if (isRetryableError(ex.getErrorCode())) {
                        state.setFlags(1);
                    }
                    throw ex;
                }
            } catch (Exception ex) {
                ActionLogger.record(state, retry, 21311, 1000);
                Logger.info("SecurityKey", state, "update key network occur Error:" + ex.getMessage(), ex);
                throw new SecurityKeyException("update key fail", 171);
            }
            break;
        } while (true);
        long cost = System.currentTimeMillis() - startTime;
        Logger.debug("SecurityKey", state, "Get key from server consume time: " + cost);

        if (keyData == null) {
            Logger.error("SecurityKey", state, "update key network keyData is null");
            throw new SecurityKeyException("update key fail", 172);
        }
        return keyData;
    }

    /**
     * <p>
     * 从服务器下载密钥,通过FutureTask在新线程中完成
     * </p>
     */
    public final byte[] fetchKeyFromServer(int keyType, String url4GET, boolean forceUpdate) throws SecurityKeyException {
        // The download runs on a new thread and is waited on for 3000 ms. On timeout the task is
        // cancelled with interruption and 161 is thrown. Other wait failures give 1000. An error
        // carried in a failed result is rethrown unchanged.
        UpdateKeyTask updateKeyTask = new UpdateKeyTask(this.state, buildUpdateKeyQuery(keyType), url4GET, forceUpdate, SDKCipherConfig.cacheUpdateKeyResponse, SDKCipherConfig.cacheResponseMaxTime);
        int time_out = 3000;
        byte[] keyData = null;
        UpdateKeyResult updateKeyResult;

        FutureTask<UpdateKeyResult> future = new FutureTask<>(updateKeyTask);
        Thread thread = new Thread(future);
        thread.start();

        // 接收FutureTask的结果
        try {
            updateKeyResult = future.get(time_out, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            future.cancel(true);
            Logger.info("SecurityKey", state, "update key network timeout:" + e.getMessage(), e);
            throw new SecurityKeyException("update key time out", 161);
        } catch (Exception e) {
            Logger.info("SecurityKey", state, "update key network error:" + e.getMessage(), e);
            throw new SecurityKeyException("update key fail", 1000);
        }

        if (updateKeyResult != null) {
            if (updateKeyResult.isSuccess()) {
                keyData = updateKeyResult.getKeyData();
                if (null == keyData) {
                    Logger.error("SecurityKey", state, "update key network keys is null");
                    throw new SecurityKeyException("update key fail", 1000);
                }
            } else {
                if (updateKeyResult.getError() != null) {
                    Logger.error("SecurityKey", state, "update key network occur exception");
                    throw updateKeyResult.getError();
                } else {
                    Logger.error("SecurityKey", state, "update key network occur unkown error");
                    throw new SecurityKeyException("update key fail", 1000);
                }
            }
        } else {
            Logger.error("SecurityKey", state, "update key network return null");
            throw new SecurityKeyException("update key fail", 1000);
        }
        return keyData;
    }

    /**
     * Only packets with cipher mode 2 are checked, against the type's byte in teeKeyVersion; the
     * log lines show the state flag byte instead. Example: packet version 3 and local 2 lead to a
     * forced download of that type. If the full sync in storeKeyData still leaves 2, 153 is
     * thrown.
     */
    public final void checkKeyVersionMatch(CipherPacket cipherPacket, int keyType, String action) throws SecurityKeyException {
        if (2 != cipherPacket.getCipherMode()) {
            return;
        }
        if (cipherPacket.getCipherMode() == 2 &&
                cipherPacket.getKeyVersion() != extractKeyVersion(teeKeyVersion, keyType)) {
            Logger.warn("SecurityKey", state, action + " key version is not match current:" + state.getFlagByte(keyType) +
                    " target:" + cipherPacket.getKeyVersion());
            Logger.warn("SecurityKey", state, action + " Please check env info. machine's env:" + CipherPacket.describeEnv(state.getFlagByte(keyType)) +
                    ". but cipher's env:" + CipherPacket.describeEnv(cipherPacket.getKeyVersion()));
            // Without auto update, a mismatch is final and no download is tried.
            if (!isAutoUpdateKey()) {
                throw new SecurityKeyException("security key not match", 153);
            }

            boolean updated = updateKeyFromServer(keyType, true);
            if (!updated) {
                Logger.error("SecurityKey", state, action + " update key fail");
                throw new SecurityKeyException("update key fail", 155);
            }

            // 重试后还是无法匹配，抛出异常
            int newKeyVersion = extractKeyVersion(teeKeyVersion, keyType);
            if (cipherPacket.getKeyVersion() != newKeyVersion) {
                Logger.error("SecurityKey", state, action + " key version still not match after sync key with server");
                throw new SecurityKeyException("security key not match", 153);
            }
        }
    }

    /**
     * A null result is ignored. Environment details, and the packet text when one is given, are
     * added only for codes flagged by SecurityKeyException.keyVersionNotMatched. describeKeyState
     * may switch the instance to soft level while building that text.
     */
    public final void logCipherError(VivoSecurityKeyResult result, CipherPacket cipherPacket,
                                     int keyType, String action) throws SecurityKeyException {
        if (result == null) {
            return;
        }

        int resultCode = result.resultCode;
        StringBuilder msg = new StringBuilder(action);
        msg.append(" error: ").append(resultCode);
        if (SecurityKeyException.keyVersionNotMatched(resultCode)) {
            msg.append(" Please check env info ").append(describeKeyState(keyType));
            if (cipherPacket != null) {
                msg.append(cipherPacket.toString());
            }
        }
        Logger.error("SecurityKey", state, msg.toString());
    }
}
