/*
 * Synchronous helpers around SecurityCryptor native calls. They cover binary AES encryption and
 * decryption inside a CryptoEntry envelope, string versions that carry the envelope as URL-safe
 * Base64 without padding or line breaks, and plain Base64 encoding and decoding of strings. The
 * constructor stores the application context and runs SecurityInit.initialize when
 * SecurityInitializer is not yet initialized. Each operation then validates its input, checks
 * SecurityInitializer.checkInited, and maps failures onto CryptoException codes. Encryption writes
 * key version 2, encrypt type 5 and a key token built from a fixed prefix and the package name,
 * and decryption accepts only entries with those values.
 */
package security.crypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.vivo.security.jni.SecurityCryptor;

import app.crypto.entry.CryptoEntry;
import app.crypto.entry.CryptoEntryFactory;
import app.crypto.entry.CryptoHeader;

import java.io.UnsupportedEncodingException;

import security.crypto.util.SecurityLog;

/**
 * 安全组件辅助工具类
 * <p>
 * 包括aes加解密以及base64编解码
 * <p>
 * 提供同步的方法
 *
 */
public class SecurityCipher {

    /**
     * Stays null when the constructor gets a null context. Only aesEncryptBinary reads it, to get
     * the package name.
     */
    private Context context = null;

    public SecurityCipher(Context paramContext) {
        if (paramContext == null) {
            return;
        }
        context = paramContext.getApplicationContext();

        boolean init = SecurityInitializer.getInstance().checkInited();
        if (!init) {
            try {
                SecurityLog.debug(SecurityInitializer.TAG, "SecurityCipher SecurityInit.initialize");
                // Initialization failure is only printed, so construction still completes. Each
                // method reports the state later through checkInited.
                SecurityInit.initialize(paramContext);
            } catch (CryptoException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * aes解密二进制数据
     *
     * @return 已解密的byte[]
     * @throws CryptoException 解析，加解密失败异常
     */
    public byte[] aesDecryptBinary(byte[] rawData) throws CryptoException {

        long start = System.currentTimeMillis();

        if ((rawData == null)) {
            throw new CryptoException("invalid input params!", CryptoException.JVQ_ERROR_INVALID_INPUT);
        }

        //check init
        boolean init = SecurityInitializer.getInstance().checkInited();
        if (!init) {
            throw new CryptoException("not inited or init failed!", CryptoException.JVQ_ERROR_INIT_FAILED);
        }

        CryptoHeader header = null;
        byte[] srcBody = null;

        // Parsing happens outside the try block below. Whatever fromBytes throws therefore reaches
        // the caller without being converted to CryptoException.
        CryptoEntry entry = CryptoEntryFactory.fromBytes(rawData, false);

        header = entry.getHeader();
        if (header == null) {
            SecurityLog.debug(SecurityInitializer.TAG, "aesDecryptBinary CryptoHeader is null!");
            throw new CryptoException("crypto header problem", CryptoException.JVQ_ERROR_CRYPTO_HEADER);
        }

        // The key token is read into packageName. A null or empty token is rejected with 505
        // before the body is examined.
        String packageName = header.getKeyToken();
        if (TextUtils.isEmpty(packageName)) {
            SecurityLog.debug(SecurityInitializer.TAG, "aesDecryptBinary CryptoHeader packageName is empty!");
            throw new CryptoException("crypto header problem", CryptoException.JVQ_ERROR_CRYPTO_HEADER);
        }

        // A null body gives 506. An empty body passes this check and is handled by the checks
        // below.
        srcBody = entry.getExtraBytes();
        if (srcBody == null) {
            SecurityLog.debug(SecurityInitializer.TAG, "aesDecryptBinary CryptoEntry body is null!");
            throw new CryptoException("crypto body problem", CryptoException.JVQ_ERROR_CRYPTO_BODY);
        }

        try {
            int keyVersion = header.getKeyVersion();
            int cryption = header.getEncryptType();
            // 只支持加密类型5
            if (5 != cryption) {
                SecurityLog.debug(SecurityInitializer.TAG, "encrypt type error!");
                throw new CryptoException("encrypt type error!", CryptoException.JVQ_ERROR_ENCRYPT_TYPE);
            }

            //input length limit
            int limitLength = 10 * 1024 * 1024 + 16;
            // The limit is 10,485,760 + 16 = 10,485,776 bytes, which allows 16 bytes more than the
            // encryption limit.
            if (srcBody.length > limitLength) {
                throw new CryptoException("input length > 10M + 16", CryptoException.JVQ_ERROR_EK_DECRYPT_INPUT_LEN);
            }
            //encrypt key match
            if (!packageName.contains("jnisgmain@") || 2 != keyVersion) {
                // The token only has to contain the prefix somewhere, not start with it. The key
                // version must be exactly 2; otherwise the call fails with 510.
                SecurityLog.debug(SecurityInitializer.TAG, "keyToken or keyVersion error!");
                throw new CryptoException("keyToken or keyVersion error!", CryptoException.JVQ_ERROR_ENCRYPT_KEY);
            }
            // The native decryption result is returned unchanged.
            byte[] dstBody = SecurityCryptor.nativeAesDecrypt(srcBody, 128);

            return dstBody;

        } catch (Exception e) {

            // 将所有异常转换成CryptoException
            SecurityLog.error(SecurityInitializer.TAG, "aesDecryptBinary", e);
            // CryptoExceptions thrown inside the try keep their message and code. Everything else
            // becomes 520.
            if (e instanceof CryptoException) {
                throw new CryptoException(e.getMessage(), ((CryptoException) e).getErrorCode());
            } else {
                throw new CryptoException(CryptoException.JVQ_ERROR_UNKNOWN);
            }
        }
    }
    /**
     * aes加密二进制数据
     * 一对一报错
     *
     * @param rawData 待加密的二进制数据
     * @return 已加密的byte[]
     * @throws CryptoException 解析，加解密失败异常
     */
    public byte[] aesEncryptBinary(byte[] rawData) throws CryptoException {

        long start = System.currentTimeMillis();

        if (rawData == null) {
            throw new CryptoException("invalid input params!", CryptoException.JVQ_ERROR_INVALID_INPUT);
        }

        //input length limit
        if (rawData.length > 10 * 1024 * 1024) {
            throw new CryptoException("input length > 10M", CryptoException.JVQ_ERROR_EK_ENCRYPT_INPUT_LEN);
        }


        boolean init = SecurityInitializer.getInstance().checkInited();
        if (!init) {
            throw new CryptoException("not inited or init failed!", CryptoException.JVQ_ERROR_INIT_FAILED);
        }

        String packageName = null;
        // The entry is created before the try block so that it is still in scope at the return.
        // The context is read inside the try, so a failure there is converted to 520.
        CryptoEntry entry = CryptoEntryFactory.create(1, false);
        try {
            packageName = context.getPackageName();

            byte[] aesEncryptedBytes = SecurityCryptor.nativeAesEncrypt(rawData, 128);

            String keyToken = "jnisgmain@" + packageName;
            entry.setKeyVersion(2);

            entry.setExtraBytes(aesEncryptedBytes);

            entry.setEncryptType(5);

            entry.setKeyToken(keyToken);
            // toBytes is called before getRawBytes, which the return below reads.
            entry.toBytes();

        } catch (Exception e) {

            // 将所有异常转换成CryptoException，保留原有的错误信息
            SecurityLog.error(SecurityInitializer.TAG, "aesEncryptBinary", e);
            if (e instanceof CryptoException) {
                throw new CryptoException(e.getMessage(), ((CryptoException) e).getErrorCode());
            } else {
                throw new CryptoException(CryptoException.JVQ_ERROR_UNKNOWN);
            }
        }
        return entry.getRawBytes();
    }

    /**
     * base64解码
     *
     * @return 解密后的字符串
     * @throws CryptoException 解析，加解密失败异常
     */
    public String decodeString(String input) throws CryptoException {
        // A null or empty string is rejected with 501.
        if (TextUtils.isEmpty(input)) {
            throw new CryptoException("invalid input params!", CryptoException.JVQ_ERROR_INVALID_INPUT);
        }
        boolean init = SecurityInitializer.getInstance().checkInited();
        if (!init) {

            throw new CryptoException("not inited or init failed!", CryptoException.JVQ_ERROR_INIT_FAILED);
        }
        try {
            // The input is turned into bytes with the platform default charset, and the decoded
            // bytes are read as UTF-8.
            return new String(SecurityCryptor.nativeBase64Decrypt(input.getBytes()), "utf-8");
        } catch (Exception e) {
            SecurityLog.error(SecurityInitializer.TAG, "decodeString", e);
            throw new CryptoException(CryptoException.JVQ_ERROR_UNKNOWN);
        }
    }

    /**
     * base64加密
     *
     * @return 加密后的字符串
     * @throws CryptoException 解析，加解密失败异常
     */
    public String encodeString(String input) throws CryptoException {

        if (TextUtils.isEmpty(input)) {
            throw new CryptoException("invalid input params!", CryptoException.JVQ_ERROR_INVALID_INPUT);
        }

        boolean isInit = SecurityInitializer.getInstance().checkInited();
        if (!isInit) {


            throw new CryptoException("not inited or init failed!", CryptoException.JVQ_ERROR_INIT_FAILED);
        }

        try {
            // The input is encoded from UTF-8 bytes, and the native Base64 output is turned back
            // into a string with the platform default charset.
            return new String(SecurityCryptor.nativeBase64Encrypt(input.getBytes("utf-8")));
        } catch (Exception e) {


            SecurityLog.error(SecurityInitializer.TAG, "encodeString", e);

            throw new CryptoException(CryptoException.JVQ_ERROR_UNKNOWN);
        }

    }


    /**
     * aes加密字符串
     *
     * @param rawData 待加密的String
     * @return 已加密的base64字符串
     * @throws CryptoException 解析，加解密失败异常
     */
    public String aesEncryptString(String rawData) throws CryptoException {

        String pword = null;

        try {
            // A null rawData throws NullPointerException from getBytes, not CryptoException.
            // CryptoExceptions from aesEncryptBinary propagate. Only an
            // UnsupportedEncodingException gives an empty string.
            pword = Base64.encodeToString(aesEncryptBinary(rawData.getBytes("UTF-8")), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);

            return pword;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            pword = "";
            return pword;
        }
    }

    /**
     * aes解密base64字符串
     *
     * @param rawData 待解密的base64字符串
     * @return 已解密的String
     * @throws CryptoException 解析，加解密失败异常
     */
    public String aesDecryptString(String rawData) throws CryptoException {

        String desc = null;
        try {
            // The decode flags match aesEncryptString. Malformed Base64 makes Base64.decode throw
            // IllegalArgumentException, which is caught and gives "". Errors from aesDecryptBinary
            // propagate as CryptoException.
            byte decrypted[] = aesDecryptBinary(Base64.decode(rawData, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
            desc = new String(decrypted, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            desc = "";

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            desc = "";
        }

        return desc;
    }
}
