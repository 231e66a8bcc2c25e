/*
 * Turns a map of POST parameters into one encrypted parameter. The map is serialized to a string
 * and encoded as UTF-8. aesEncryptBinary wraps the result in a crypto entry, and SecurityCryptor
 * Base64-encodes it under the key "jvq_param". The constructor keeps the application context,
 * whose package name goes into the entry's key token, and runs SecurityInit.initialize when
 * SecurityInitializer is not yet initialized. Each public method checks that state again and
 * throws JVQ_ERROR_INIT_FAILED if it fails.
 */
package security.crypto;

import android.content.Context;

import com.vivo.security.jni.SecurityCryptor;

import app.crypto.entry.CryptoEntry;
import app.crypto.entry.CryptoEntryFactory;

import java.util.HashMap;
import java.util.Map;

import security.crypto.util.ParamSerializer;
import security.crypto.util.SecurityLog;

/**
 * 安全组件参数加密类
 * <p>
 * post请求参数的加密
 */
public class ParamsSecurityCipher {

    /** 依赖的Context */
    private Context context = null;

    /**
     * 构造函数
     *
     * @param paramContext 由调用者传入
     */
    public ParamsSecurityCipher(Context paramContext) {
        // A null context makes the constructor return at once, so the context field stays null and
        // initialization is skipped.
        if (paramContext == null) {
            return;
        }
        context = paramContext.getApplicationContext();

        boolean init = SecurityInitializer.getInstance().checkInited();
        if (!init) {
            try {
                SecurityLog.debug(SecurityInitializer.TAG, "VivoSecurityCipher SecurityInit.initialize");
                // An initialization failure is only printed here, not rethrown, so construction
                // still completes. The checkInited call at the start of each method is what
                // reports the failure later.
                SecurityInit.initialize(paramContext);
            } catch (CryptoException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * post请求参数加密
     *
     * @param map post请求参数的map
     * @return 加密后的post请求参数的map
     * @throws CryptoException 加解密失败异常
     */
    public Map<String, String> encryptParams(Map<String, String> map) throws CryptoException {

        return encryptPostParams(map, false);

    }

    /**
     * post请求参数加密
     *
     * @param map post请求参数的map
     * @param sort boolean参数，判断是否需要对参数map进行排序
     * @return 加密后的post请求参数的map
     * @throws CryptoException 加解密失败异常
     */
    public Map<String, String> encryptPostParams(Map<String, String> map, boolean sort) throws CryptoException {

        // A null or empty map is rejected with 501 before the initialization check runs.
        if (map == null || map.size() == 0) {
            throw new CryptoException("invalid input params!", CryptoException.JVQ_ERROR_INVALID_INPUT);
        }

        //check init
        boolean init = SecurityInitializer.getInstance().checkInited();
        if (!init) {
            throw new CryptoException("not inited or init failed!", CryptoException.JVQ_ERROR_INIT_FAILED);
        }

        try {

            String paramsStr = null;

            // Both serializers get the same two flags. Only the sort argument chooses between the
            // sorted and the unsorted form.
            if (sort) {

                paramsStr = ParamSerializer.serialize(map, false, true);

            } else {
                paramsStr = ParamSerializer.serializeUnsorted(map, false, true);
            }
            byte[] rawBytes = paramsStr.getBytes("utf-8");

            byte[] encoded = SecurityCryptor.nativeBase64Encrypt(aesEncryptBinary(rawBytes));

            HashMap<String, String> hashMap = new HashMap<String, String>();

            // The Base64 output is ASCII, so US-ASCII turns it into the string without loss. The
            // returned map always holds exactly this one entry.
            hashMap.put("jvq_param", new String(encoded, "US-ASCII"));

            return hashMap;


        } catch (Exception e) {

            // Any exception from serializing, encoding or aesEncryptBinary (a 507 for oversized
            // input, for example) is rethrown here as JVQ_ERROR_UNKNOWN. The specific cause
            // survives only in the log.
            SecurityLog.error(SecurityInitializer.TAG, "aesEncryptPostParams", e);

            throw new CryptoException(CryptoException.JVQ_ERROR_UNKNOWN);
        }
    }


    /**
     * aes加密二进制数据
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
            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes, so a 10,485,761-byte input stops
            // here with 507. An empty array passes both checks.
            throw new CryptoException("input length > 10M", CryptoException.JVQ_ERROR_EK_ENCRYPT_INPUT_LEN);
        }

        boolean init = SecurityInitializer.getInstance().checkInited();
        if (!init) {
            throw new CryptoException("not inited or init failed!", CryptoException.JVQ_ERROR_INIT_FAILED);
        }

        // The entry is created outside the try block so that its raw bytes can still be returned
        // after the block.
        CryptoEntry entry = CryptoEntryFactory.create(1, false);
        try {
            String packageName = context.getPackageName();

            byte[] aesEncryptedBytes = SecurityCryptor.nativeAesEncrypt(rawData, 128);

            // For package "com.example.app" the token is the fixed prefix followed by
            // "com.example.app". SecurityCipher.aesDecryptBinary accepts only tokens that contain
            // this prefix, with key version 2 and encrypt type 5.
            String keyToken = "jnisgmain@" + packageName;
            entry.setKeyVersion(2);
            entry.setExtraBytes(aesEncryptedBytes);
            entry.setEncryptType(5);
            entry.setKeyToken(keyToken);
            entry.toBytes();

        } catch (Exception e) {

            // 将所有异常转换成CryptoException，保留原有的错误信息
            SecurityLog.error(SecurityInitializer.TAG, "aesEncryptBinary", e);
            // A CryptoException is rebuilt with the same message and code. Any other exception
            // becomes 520.
            if (e instanceof CryptoException) {
                throw new CryptoException(e.getMessage(), ((CryptoException) e).getErrorCode());
            } else {
                throw new CryptoException(CryptoException.JVQ_ERROR_UNKNOWN);
            }
        }
        return entry.getRawBytes();
    }


    /**
     * 返回Sdk版本号，用来做区分.
     */
    public static String getSdkVersion() {
        // A fixed version string that does not depend on initialization.
        return "securitysdk-v1.4.3-66431bb";
    }

}
