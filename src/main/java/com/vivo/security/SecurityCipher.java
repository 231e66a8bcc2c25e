package com.vivo.security;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.security.ic.VLog;
import com.vivo.security.jni.SecurityCryptor;
import app.crypto.entry.CryptoEntry;
import app.crypto.entry.CryptoEntryFactory;
import app.crypto.entry.CryptoHeader;
import com.vivo.security.utils.AESUtils;
import com.vivo.security.utils.CommonUtils;
import com.vivo.security.utils.RSAUtils;
import com.vivo.security.utils.VersionComparator;

import java.util.HashMap;
import java.util.Map;

/**
 * 加解密接口类
 */
public class SecurityCipher {
    private static final String TAG = "MobileAgentManager";
    /**
     * Joined to the package name to form the key token that aesEncryptBinary writes into the
     * header and aesDecryptBinary requires.
     */
    private static final String JNI_SECURITY_CIPHER_KEY_PREFIX = "jnisgmain@";

    /**
     * Application context, or null when the constructor got null; only aesEncryptBinary reads it,
     * for the package name.
     */
    private Context mContext;

    /**
     * Scheme codes written into the jvq_type tag: 0 for Base64-only payloads, 1 for AES payloads,
     * 4 for payloads carrying an RSA-wrapped key; 1 also selects the CryptoEntry kind in
     * aesEncryptBinary.
     */
    private static final int SECURITY_CIPHER_BASE64 = 0;
    private static final int SECURITY_CIPHER_AES_128 = 1;
    private static final int SECURITY_CIPHER_AES_192 = 2;
    private static final int SECURITY_CIPHER_AES_256 = 3;
    private static final int SECURITY_CIPHER_RSA = 4;
    /**
     * Key sizes in bits, passed to the native AES calls and the only values generateAESKey
     * accepts.
     */
    public static final int AES_KEY_LENGTH_128 = 128;
    public static final int AES_KEY_LENGTH_192 = 192;
    public static final int AES_KEY_LENGTH_256 = 256;
    /**
     * Keys of the map returned by getRSAKeyPair.
     */
    public static final String RSA_PUBLIC_KEY = "public_key";
    public static final String RSA_PRIVATE_KEY = "private_key";

    /**
     * URL_FORMAT rebuilds a plain base?query URL; ENCODE_URL_FORMAT gives
     * base?param=<encoded>&jvq=<SDK version>.
     */
    private static final String URL_FORMAT = "%s?%s";
    private static final String ENCODE_URL_FORMAT = "%s?param=%s&jvq=%s";

    /**
     * ENCRYPT_PARAM_FORMAT and RSA_ENCRYPT_PARAM_FORMAT build an inner query that is
     * Base64-encoded once more, the RSA one also carrying the wrapped key as jvq_key;
     * ENCRYPT_TYPE_FORMAT is appended to an existing query, e.g. "&jvq_type=0" for
     * SECURITY_CIPHER_BASE64.
     */
    private static final String ENCRYPT_PARAM_FORMAT = "encrypt=%s&jvq_type=%s";
    private static final String ENCRYPT_TYPE_FORMAT = "&jvq_type=%s";
    private static final String RSA_ENCRYPT_PARAM_FORMAT = "encrypt=%s&jvq_type=%s&jvq_key=%s";

    /**
     * Longest allowed result URL, 2 * 1024 = 2048 characters, checked by both encodeUrl overloads
     * and aesEncryptUrl.
     */
    private static final int URL_MAX_LEN = 2 * 1024;
    /**
     * Sent as the jvq value and compared with "1.1.0" to choose the last joinMapString argument;
     * since both sides are constants, that choice is fixed for a build.
     */
    public static final String SDK_VAERSION = "1.0.9";

    /**
     * Keeps the application context rather than the given one, so this object does not hold on to
     * a shorter-lived context; a null context leaves mContext null.
     */
    public SecurityCipher(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Base64编码
     *
     * @param str 要编码的字符串
     * @return 返回编码后的字符串(base64 string)
     * @throws JVQException 参数无效、未初始化或编码失败
     */
    public String encodeString(String str) throws JVQException {
        // The argument check comes before the initialization check, so an empty string gives 501
        // even when the SDK is not initialized.
        if (TextUtils.isEmpty(str)) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        String encryptedStr;
        try {

            // Encodes the UTF-8 bytes and reads the native result with the platform default
            // charset; any exception is logged and falls through to the 520 throw.
            byte[] encryptData = SecurityCryptor.nativeBase64Encrypt(str.getBytes("utf-8"));
            encryptedStr = new String(encryptData);
            return encryptedStr;
        } catch (Exception e) {
            VLog.e(TAG, "encodeString", e);
        }
        throw new JVQException(520);
    }

    /**
     * Base64编码
     *
     * @param input 要编码的字节数组
     * @return 返回编码后的字节数组
     * @throws JVQException 参数无效、未初始化或编码失败
     */
    public byte[] encodeBinary(byte[] input) throws JVQException {
        // Unlike encodeString, an empty array is accepted; only null is rejected.
        if (input == null) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            return SecurityCryptor.nativeBase64Encrypt(input);
        } catch (Exception e) {
            VLog.e(TAG, "encodeBinary", e);
        }

        throw new JVQException(520);
    }

    /**
     * Base64解码
     *
     * @param str 要解码的字符串
     * @return 返回解码后的字符串
     * @throws JVQException 参数无效、未初始化或解码失败
     */
    public String decodeString(String str) throws JVQException {
        if (TextUtils.isEmpty(str)) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        String decodeStr;
        try {
            // Input bytes use the default charset and the decoded bytes are read as UTF-8,
            // mirroring encodeString; input the native decoder rejects ends in 520.
            byte[] decryptData = SecurityCryptor.nativeBase64Decrypt(str.getBytes());
            decodeStr = new String(decryptData, "utf-8");
            return decodeStr;
        } catch (Exception e) {
            VLog.e(TAG, "decodeString", e);
        }
        throw new JVQException(520);
    }

    /**
     * Base64解码
     *
     * @param input 要解码的字节数组
     * @return 返回解码后的字节数组
     * @throws JVQException 参数无效、未初始化或解码失败
     */
    public byte[] decodeBinary(byte[] input) throws JVQException {
        // As with encodeBinary, only null is rejected and an empty array goes to the native
        // decoder.
        if (input == null) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            return SecurityCryptor.nativeBase64Decrypt(input);
        } catch (Exception e) {
            VLog.e(TAG, "decodeBinary", e);
        }

        throw new JVQException(520);
    }

    /**
     * 对url和参数进行base64编码，编码后URL超长时返回未编码的参数拼接URL
     * 返回值如下所示：
     * "https://www.baidu.com?param=%s&jvq=%s"
     *
     * @throws JVQException 参数无效、未初始化或编码失败
     */
    public String encodeUrl(String baseUrl, Map<String, String> params) throws JVQException {
        // An empty map is rejected here, whereas encodeUrl(String) returns a URL without a query
        // unchanged.
        if (TextUtils.isEmpty(baseUrl) || params == null || params.size() == 0) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            String newUrl;
            String url = CommonUtils.getBaseUrl(baseUrl);
            boolean isEncode = VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0 ? true : false;
            String params_url = CommonUtils.joinMapString(params, false, isEncode);
            // The jvq_type tag is appended before encoding, so scheme code 0 ends up inside the
            // encoded param value rather than in the visible URL.
            String encryptParam = params_url + String.format(ENCRYPT_TYPE_FORMAT, String.valueOf(SECURITY_CIPHER_BASE64));
            byte[] encryptData = SecurityCryptor.nativeBase64Encrypt(encryptParam.getBytes("utf-8"));
            newUrl = String.format(ENCODE_URL_FORMAT, url, new String(encryptData), SDK_VAERSION);
            // Example: a 30-character base URL and a 2010-character encoded value give 30 + 7 +
            // 2010 + 5 + 5 = 2057 characters, over 2048, so the result falls back to the unencoded
            // base?query form instead of failing.
            if (newUrl.length() > URL_MAX_LEN) {
                VLog.w(TAG, "encodeUrl(): url is invalid or encodeUrl > 2048!");
                newUrl = String.format(URL_FORMAT, url, params_url);
            }
            return newUrl;
        } catch (Exception e) {
            VLog.e(TAG, "encodeUrl", e);
        }
        throw new JVQException(520);
    }

    /**
     * 对带有参数的url进行base64编码，未初始化、编码失败或URL超长时返回原url
     * 返回值如下所示：
     * "https://www.baidu.com?param=%s&jvq=%s"
     *
     * @throws JVQException 参数无效
     */
    public String encodeUrl(String url) throws JVQException {
        if (TextUtils.isEmpty(url)) {
            throw new JVQException("invalid input params!", 501);
        }
        // Unlike the map overload, a missing initialization or any failure below returns the input
        // URL unchanged; only an empty URL throws.
        if (!MobileAgentManager.getInstance().checkInited()) {
            return url;
        }
        String newUrl;
        try {
            String baseUrl = CommonUtils.getBaseUrl(url);
            // If the query string obtained here or the base URL is empty, there is nothing to
            // encode and the original URL is returned as is.
            String params = CommonUtils.encodeParameters(url, null);
            if (TextUtils.isEmpty(params) || TextUtils.isEmpty(baseUrl)) {
                VLog.w(TAG, "request params(or baseUrl) of url is empty, return url!");
                return url;
            }
            String encryptParam = params + String.format(ENCRYPT_TYPE_FORMAT, String.valueOf(SECURITY_CIPHER_BASE64));
            byte[] encryptData = SecurityCryptor.nativeBase64Encrypt(encryptParam.getBytes("utf-8"));
            newUrl = String.format(ENCODE_URL_FORMAT, baseUrl, new String(encryptData), SDK_VAERSION);
            // Same 2048-character limit as the map overload, but here the fallback is the original
            // URL.
            if (TextUtils.isEmpty(newUrl) || newUrl.length() > URL_MAX_LEN) {
                VLog.w(TAG, "encodeUrl(): url is invalid or encodeUrl > 2048!");
                newUrl = url;
            }
            return newUrl;
        } catch (Exception e) {
            VLog.e(TAG, "encodeUrl", e);
        }
        return url;
    }

    /**
     * Base64url编码，并返回jvq的值
     *
     * @param params 参数
     * @return 编码后的参数，未初始化或异常时返回原参数
     */
    public Map<String, String> encodeUrlParams(Map<String, String> params) throws JVQException {
        // Only a null or empty map throws; when not initialized or when encoding fails, the caller
        // gets back the same map object it passed in.
        if (params == null || params.size() == 0) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            return params;
        }
        Map<String, String> uriMap = null;
        try {
            boolean isEncode = VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0 ? true : false;
            String params_url = CommonUtils.joinMapString(params, false, isEncode);
            // Passing the int directly yields the same "&jvq_type=0" text as the String.valueOf
            // form in encodeUrl.
            String encryptParam = params_url + String.format(ENCRYPT_TYPE_FORMAT, SECURITY_CIPHER_BASE64);
            // The result is a new map with exactly two entries, param and jvq; the input map is
            // not modified.
            uriMap = new HashMap<String, String>();
            byte[] encryptData = SecurityCryptor.nativeBase64Encrypt(encryptParam.getBytes("utf-8"));
            uriMap.put("param", new String(encryptData));
            uriMap.put("jvq", SDK_VAERSION);
        } catch (Exception e) {
            VLog.e(TAG, "encodeUrlParams", e);
            // Resetting to null makes the return below hand back the input map even when the new
            // map was created before the failure.
            uriMap = null;
        }
        return uriMap != null ? uriMap : params;
    }

    /**
     * AES加密方法
     *
     * @param str 要加密的字符串
     * @return 加密并base64编码后的字符串
     */
    public String encryptString(String str) throws JVQException {
        if (TextUtils.isEmpty(str)) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        String encryptedStr;
        try {
            // No key is passed, so the native layer supplies it; the ciphertext is then
            // Base64-encoded so it survives as text, and decryptString undoes both steps in
            // reverse order.
            byte[] encryptData = SecurityCryptor.nativeAesEncrypt(str.getBytes("UTF-8"), AES_KEY_LENGTH_128);
            encryptData = SecurityCryptor.nativeBase64Encrypt(encryptData);
            encryptedStr = new String(encryptData);
            return encryptedStr;

        } catch (Exception e) {
            VLog.e(TAG, "encryptString", e);
        }
        throw new JVQException(520);
    }

    /**
     * AES加密方法
     *
     * @param input 要加密的字节数组
     * @return 加密并base64编码后的字节数组
     */
    public byte[] encryptBinary(byte[] input) throws JVQException {
        if (input == null) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            // Same two steps as encryptString, returning the Base64 bytes.
            byte[] encryptData = SecurityCryptor.nativeAesEncrypt(input, AES_KEY_LENGTH_128);
            encryptData = SecurityCryptor.nativeBase64Encrypt(encryptData);
            return encryptData;
        } catch (Exception e) {
            VLog.e(TAG, "encryptBinary", e);
        }

        throw new JVQException(520);

    }

    /**
     * aesEncryptBinary encrypt binary data
     *
     * @param inputData data to be encrypted
     * @return encrypted data
     * @throws JVQException
     */
    public byte[] aesEncryptBinary(byte[] inputData) throws JVQException {
        // Unlike encryptBinary, the ciphertext is not Base64-encoded but wrapped in a CryptoEntry
        // whose header carries exactly what aesDecryptBinary checks: key version 2, encrypt type 5
        // and a key token containing JNI_SECURITY_CIPHER_KEY_PREFIX.
        VLog.d(TAG, "start aesEncryptBinary");
        long startTime = System.currentTimeMillis();
        byte[] entryBytes = null;

        if (inputData == null) {
            throw new JVQException("invalid input params!", 501);
        }
        // Inputs above 10 * 1024 * 1024 = 10,485,760 bytes are refused with 507; an input of
        // exactly 10,485,760 bytes passes.
        if (inputData.length > 10 * 1024 * 1024) {
            throw new JVQException("input length > 10M", 507);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        // Called outside the try, so anything thrown here reaches the caller directly rather than
        // as a JVQException.
        CryptoEntry entry = CryptoEntryFactory.create(SECURITY_CIPHER_AES_128, false);
        try {
            // With a null mContext this line throws, which the catch reports as 520.
            String packageName = mContext.getPackageName();
            byte[] encryptBinData = SecurityCryptor.nativeAesEncrypt(inputData, AES_KEY_LENGTH_128);
            packageName = JNI_SECURITY_CIPHER_KEY_PREFIX + packageName;
            entry.setKeyVersion(2);
            entry.setExtraBytes(encryptBinData);
            entry.setEncryptType(5);
            entry.setKeyToken(packageName);
            // toBytes runs inside the try so its failures are mapped to codes; getRawBytes is read
            // only after it has run.
            entry.toBytes();
        } catch (Exception e) {
            VLog.e(TAG, "aesEncryptBinary", e);
            // A JVQException keeps its message and code; any other exception becomes 520.
            if (e instanceof JVQException) {
                throw new JVQException(e.getMessage(), ((JVQException) e).getErrorCode());
            } else {
                throw new JVQException(520);
            }
        }
        VLog.d(TAG, "aesEncryptBinary consume time: " + (System.currentTimeMillis() - startTime));
        entryBytes = entry.getRawBytes();

        return entryBytes;
    }

    /**
     * AES解密方法
     *
     * @param str 要解密的字符串
     * @return 解密后的字符串
     */
    public String decryptString(String str) throws JVQException {
        if (TextUtils.isEmpty(str)) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        String decodeStr ="";
        try {
            byte[] base64Data = SecurityCryptor.nativeBase64Decrypt(str.getBytes());
            byte[] decryptData = SecurityCryptor.nativeAesDecrypt(base64Data, AES_KEY_LENGTH_128);
            decodeStr = new String(decryptData, "utf-8");
            return decodeStr;
        } catch (Exception e) {
            VLog.e(TAG, "decryptString", e);
        }
        throw new JVQException(520);
    }

    /**
     * AES解密方法
     *
     * @param input 要解密的字节数组
     * @return 解密后的字节数组
     */
    public byte[] decryptBinary(byte[] input) throws JVQException {
        if (input == null) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        byte[] decodeBinary ;
        try {
            input = SecurityCryptor.nativeBase64Decrypt(input);
            decodeBinary = SecurityCryptor.nativeAesDecrypt(input, AES_KEY_LENGTH_128);
            return decodeBinary;
        } catch (Exception e) {
            VLog.e(TAG, "decryptBinary", e);
        }
        throw new JVQException(520);
    }

    /**
     * aesDecryptBinary decrypt binary data
     *
     * @param inputData data to be decrypted
     * @return decrypted data
     * @throws JVQException
     */
    public byte[] aesDecryptBinary(byte[] inputData) throws JVQException {
        // Parses the entry, then rejects it unless the header, key token and body are present
        // (505, 505, 506), the encrypt type is 5 (509), the body is at most 10 MiB plus 16 bytes
        // (508), and the token holds the prefix with key version 2 (510); only then is the body
        // AES-decrypted.
        VLog.d(TAG, "start aesDecryptBinary");
        long startTime = System.currentTimeMillis();
        byte[] decryptBytes = null;

        if (inputData == null) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        // fromBytes runs outside the try, so anything it throws reaches the caller unwrapped.
        CryptoEntry entry = CryptoEntryFactory.fromBytes(inputData, false);
        CryptoHeader header = entry.getHeader();

        if (header == null) {
            VLog.w(TAG, "aesDecryptBinary CryptoHeader is null!");
            throw new JVQException("crypto header problem", 505);
        }
        String keyToken = header.getKeyToken();
        if (TextUtils.isEmpty(keyToken)) {
            VLog.w(TAG, "aesDecryptBinary CryptoHeader packageName is empty!");
            throw new JVQException("crypto header problem", 505);
        }
        VLog.d(TAG, "aesDecryptBinary packageName=" + keyToken);
        byte[] bodyByte = entry.getExtraBytes();
        if (bodyByte == null) {
            VLog.w(TAG, "aesDecryptBinary CryptoEntry body is null!");
            throw new JVQException("crypto body problem", 506);
        }

        try {
            byte[] outputData;
            int keyVersion = header.getKeyVersion();
            VLog.d(TAG, "aesDecryptBinary keyVersion=" + keyVersion);
            int encryptType = header.getEncryptType();
            VLog.d(TAG, "aesDecryptBinary encryptType=" + encryptType);
            if (5 != encryptType) {
                VLog.w(TAG, "encrypt type error!");
                throw new JVQException("encrypt type error!", 509);
            }

            // The limit is 16 bytes above the encrypt-side 10,485,760, so ciphertext from a
            // maximal input that grew by up to 16 bytes still passes: 10,485,776 is accepted and
            // 10,485,777 is not.
            if (bodyByte.length > 10 * 1024 * 1024 + 16) {
                throw new JVQException("input length > 10M + 16", 508);
            }

            // contains, not startsWith, is used, so the prefix may appear anywhere in the token.
            if (!keyToken.contains(JNI_SECURITY_CIPHER_KEY_PREFIX) || 2 != keyVersion) {
                VLog.w(TAG, "keyToken or keyVersion error!");
                throw new JVQException("keyToken or keyVersion error!", 510);
            }

            outputData = SecurityCryptor.nativeAesDecrypt(bodyByte, AES_KEY_LENGTH_128);
            decryptBytes = outputData;
        } catch (Exception e) {
            VLog.e(TAG, "aesDecryptBinary", e);
            if (e instanceof JVQException) {
                // Rebuilding the exception keeps the 509, 508 and 510 codes raised above instead
                // of flattening them to 520.
                throw new JVQException(e.getMessage(), ((JVQException) e).getErrorCode());
            } else {
                throw new JVQException(520);
            }
        }
        VLog.d(TAG, "aesDecryptBinary consume time: " + (System.currentTimeMillis() - startTime));

        return decryptBytes;
    }

    /**
     * 对带有参数的url进行AES加密，加密后URL超长时抛出异常
     * 返回值如下所示：
     * "https://www.baidu.com?param=%s&jvq=%s"
     *
     * @param url
     * @return 加密后的url，url无参数时返回原url
     */
    public String aesEncryptUrl(String url) throws JVQException {
        if (TextUtils.isEmpty(url)) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            String baseUrl = CommonUtils.getBaseUrl(url);
            // If the URL has no query or no base part, the original URL is returned unencrypted.
            String params = CommonUtils.encodeParameters(url, null);
            if (TextUtils.isEmpty(params) || TextUtils.isEmpty(baseUrl)) {
                VLog.w(TAG, "request params(or baseUrl) of url is empty, return url!");
                return url;
            }
            //AES 加密
            byte[] encryptData = SecurityCryptor.nativeAesEncrypt(params.getBytes("utf-8"), AES_KEY_LENGTH_128);
            // base64
            String encryptStr = new String(SecurityCryptor.nativeBase64Encrypt(encryptData), "US-ASCII");
            // There are two layers: the Base64 of the AES ciphertext goes into
            // encrypt=<text>&jvq_type=1, and that whole string is Base64-encoded again as the
            // param value; decryptResponse removes the same layers in reverse.
            String encryptParam = String.format(ENCRYPT_PARAM_FORMAT, encryptStr, SECURITY_CIPHER_AES_128);
            byte[] base64EncryptData = SecurityCryptor.nativeBase64Encrypt(encryptParam.getBytes());
            String newUrl = String.format(ENCODE_URL_FORMAT, baseUrl, new String(base64EncryptData, "US-ASCII"), SDK_VAERSION);
            if (TextUtils.isEmpty(newUrl) || newUrl.length() > URL_MAX_LEN) {
                VLog.w(TAG, "url is invalid or encodeUrl > 2048!");
                throw new JVQException("encrypt url length > 2048!", 504);
            }
            return newUrl;
        } catch (Exception e) {
            VLog.e(TAG, "aesEncryptUrl", e);
        }
        throw new JVQException(520);
    }

    /**
     * AES加密方法，并返回jvq的值
     *
     * @param params 参数
     * @return 加密后的参数
     */
    public Map<String, String> aesEncryptPostParams(Map<String, String> params) throws JVQException {
        // Unlike encodeUrlParams, a failure here throws 520 instead of returning the input map.
        if (params == null || params.size() == 0) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        try {
            // Builds the same payload as aesEncryptUrl, but from the map, and returns it as a
            // two-entry map with param and jvq instead of a URL, so no length limit applies.
            boolean isEncode = VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0 ? true : false;
            String params_url = CommonUtils.joinMapString(params, false, isEncode);
            //AES 加密
            byte[] encryptData = SecurityCryptor.nativeAesEncrypt(params_url.getBytes("utf-8"), AES_KEY_LENGTH_128);
            // base64
            String encryptStr = new String(SecurityCryptor.nativeBase64Encrypt(encryptData), "US-ASCII");
            String encryptParam = String.format(ENCRYPT_PARAM_FORMAT, encryptStr, SECURITY_CIPHER_AES_128);
            Map<String, String> uriMap = new HashMap<String, String>();
            byte[] base64EncryptData = SecurityCryptor.nativeBase64Encrypt(encryptParam.getBytes());
            uriMap.put("param", new String(base64EncryptData, "US-ASCII"));
            uriMap.put("jvq", SDK_VAERSION);
            return uriMap;
        } catch (Exception e) {
            VLog.e(TAG, "aesEncryptPostParams", e);
        }
        throw new JVQException(520);
    }

    /**
     * RSA加密方法，并返回jvq的值
     *
     * @param params 参数
     * @return 加密后的参数，异常时返回原参数
     */
    public Map<String, String> encryptPostParams(Map<String, String> params) throws JVQException {
        // After validation, any failure returns the input map unencrypted, so the return value
        // alone does not show whether encryption happened.
        if (params == null || params.size() == 0) {
            throw new JVQException("invalid input params!", 501);
        }
        if (!MobileAgentManager.getInstance().checkInited()) {
            throw new JVQException("not inited or init failed!", 503);
        }
        Map<String, String> uriMap = null;
        try {
            boolean isEncode = VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0 ? true : false;
            String params_url = CommonUtils.joinMapString(params, false, isEncode);
            // 生成AES key
            String aesKey = AESUtils.generateKey(AES_KEY_LENGTH_128);
            byte[] keyBytes = SecurityCryptor.nativeBase64Decrypt(aesKey.getBytes("US-ASCII"));
            byte[] encryptData = SecurityCryptor.nativeAesEncrypt(params_url.getBytes("utf-8"), keyBytes, AES_KEY_LENGTH_128);
            //对aesKey进行RSA加密
            byte[] encryptKeyData = RSAUtils.encryptByPublicKey(keyBytes, SecurityCryptor.nativeGetRsaPublicKey());
            String encryptStr = new String(SecurityCryptor.nativeBase64Encrypt(encryptData));
            String encryptKey = new String(SecurityCryptor.nativeBase64Encrypt(encryptKeyData), "US-ASCII");
            // The inner string is encrypt=<Base64 ciphertext>&jvq_type=4&jvq_key=<Base64 wrapped
            // key>, which is then Base64-encoded once more as param.
            String encryptParam = String.format(RSA_ENCRYPT_PARAM_FORMAT, encryptStr, SECURITY_CIPHER_RSA, encryptKey);
            uriMap = new HashMap<String, String>();
            byte[] base64EncryptData = SecurityCryptor.nativeBase64Encrypt(encryptParam.getBytes());
            uriMap.put("param", new String(base64EncryptData, "US-ASCII"));
            uriMap.put("jvq", SDK_VAERSION);
            return uriMap;
        } catch (Exception e) {
            VLog.e(TAG, "encodeUrlParams", e);
        }
        return params;
    }

    /**
     * RSA加密方法，并返回jvq的值
     *
     * @param params 参数
     * @return 加密后的参数，异常时返回原参数
     */
    public Map<String, String> encryptPostParams(Map<String, String> params, String aesKey) throws JVQException {
        // This overload skips the initialization check and takes the Base64 key text from the
        // caller; a null or undecodable aesKey fails inside the try and returns params unchanged.
        if (params == null || params.size() == 0) {
            throw new JVQException("invalid input params!", 501);
        }
        Map<String, String> uriMap = null;
        try {
            boolean isEncode = VersionComparator.compare(SDK_VAERSION, "1.1.0") >= 0 ? true : false;
            String params_url = CommonUtils.joinMapString(params, false, isEncode);
            byte[] keyBytes = SecurityCryptor.nativeBase64Decrypt(aesKey.getBytes("US-ASCII"));
            // The length argument here is AES_KEY_LENGTH_256, whereas the one-argument overload
            // passes AES_KEY_LENGTH_128.
            byte[] encryptData = SecurityCryptor.nativeAesEncrypt(params_url.getBytes("utf-8"), keyBytes, AES_KEY_LENGTH_256);
            //对aesKey进行RSA加密
            byte[] encryptKeyData = RSAUtils.encryptByPublicKey(keyBytes, SecurityCryptor.nativeGetRsaPublicKey());
            String encryptStr = new String(SecurityCryptor.nativeBase64Encrypt(encryptData), "US-ASCII");
            String encryptKey = new String(SecurityCryptor.nativeBase64Encrypt(encryptKeyData), "US-ASCII");

            String encryptParam = String.format(RSA_ENCRYPT_PARAM_FORMAT, encryptStr, SECURITY_CIPHER_RSA, encryptKey);
            uriMap = new HashMap<String, String>();
            byte[] base64EncryptData = SecurityCryptor.nativeBase64Encrypt(encryptParam.getBytes());
            uriMap.put("param", new String(base64EncryptData, "US-ASCII"));
            uriMap.put("jvq", SDK_VAERSION);
            return uriMap;
        } catch (Exception e) {
            VLog.e(TAG, "encodeUrlParams", e);
        }
        return params;
    }

    /**
     * 解密响应内容：base64解码后取encrypt参数，再进行AES解密
     *
     * @param responseBody 响应内容
     * @return 解密后的字符串
     */
    public String decryptResponse(String responseBody) throws JVQException {
        // No initialization check is made. The body is Base64-decoded to a query string, its
        // encrypt value is Base64-decoded and AES-decrypted, and the resulting bytes are read as
        // UTF-8.
        if (TextUtils.isEmpty(responseBody)) {
            throw new JVQException("invalid input params!", 501);
        }
        try {
            String uriParam = new String(SecurityCryptor.nativeBase64Decrypt(responseBody.getBytes("US-ASCII")), "US-ASCII");
            Map<String, String> uriParamMap = CommonUtils.parseRequestParams(uriParam);
            // A response without an encrypt entry gives null here, which fails on the next line
            // and ends as 520.
            String encryptValue = uriParamMap.get("encrypt");
            byte[] decryptData = SecurityCryptor.nativeAesDecrypt(SecurityCryptor.nativeBase64Decrypt(encryptValue.getBytes("US-ASCII")), AES_KEY_LENGTH_128);
            String decryptStr = new String(decryptData, "utf-8");
            return decryptStr;
        } catch (Exception e) {
            VLog.e(TAG, "decryptResponse", e);
        }
        throw new JVQException(520);
    }

    /**
     * 生成AES Key，AES Key的长度分别是：128、192、256（位，bit)
     *
     * @param aesLen aes key的长度
     * @return 生成的AES Key，参数无效或异常时为null
     */
    public String generateAESKey(int aesLen) {
        String aesKey = null;
        // Only 128, 192 and 256 are accepted. For example, 64 logs a warning and returns null, as
        // does any exception from key generation. No initialization check is made.
        if (AES_KEY_LENGTH_128 == aesLen
                || AES_KEY_LENGTH_192 == aesLen
                || AES_KEY_LENGTH_256 == aesLen) {
            try {
                aesKey = AESUtils.generateKey(aesLen);
            } catch (Exception e) {
                VLog.e(TAG, "generateAesKey", e);
            }
        } else {
            VLog.w(TAG, "generateAesKey invalid params(aesLen is 128, 192 or 256)!");
        }
        return aesKey;
    }

    /**
     * 获取RSA 密钥对
     *
     * @return Map<String, String> base64编码的公钥和私钥，签名校验失败时为空
     */
    public Map<String, String> getRSAKeyPair() {
        Map<String, String> keyMap = new HashMap<>();
        // When the native signature check fails, the map is returned empty.
        if (!SecurityCryptor.nativeCheckSignatures()) {
            VLog.w(TAG, "getRSAKeyPair invalid app signatures!");
            return keyMap;
        }
        try {
            // Both keys are fetched before any put, but the public entry is added first, so a
            // failure encoding the private key leaves a map holding only public_key.
            byte[] publicKeyByte = SecurityCryptor.nativeGetRsaPublicKey();
            byte[] privateKeyByte = SecurityCryptor.nativeGetRsaPrivateKey();
            keyMap.put(RSA_PUBLIC_KEY, new String(SecurityCryptor.nativeBase64Encrypt(publicKeyByte)));
            keyMap.put(RSA_PRIVATE_KEY, new String(SecurityCryptor.nativeBase64Encrypt(privateKeyByte)));
        } catch (Exception e) {
            VLog.e(TAG, "generateRSAKeyPair", e);
        }
        return keyMap;
    }


}
