/*
 * Declares the cipher operations the platform layer offers: setup from a context and a config
 * string, device and app-signature identity queries, and AES, RSA, signing, verification, key
 * update, device info and key export calls. Each of these calls takes an int key type and returns
 * a shared result object.
 */
package c.e.f.platform;

import android.content.Context;

import com.vivo.seckeysdk.platform.utils.VivoSecurityKeyResult;

public interface PlatformCipher {
    boolean init(Context context, String config);

    String getDeviceId();

    String getAppSignatureHash();

    VivoSecurityKeyResult aesEncrypt(int keyType, byte[] data);
    VivoSecurityKeyResult rsaEncrypt(int keyType, byte[] data);

    VivoSecurityKeyResult signatureVerify(int keyType, int flags, byte[] data);

    
    VivoSecurityKeyResult aesDecrypt(int keyType, int flags, byte[] data);

    VivoSecurityKeyResult rsaDecrypt(int keyType, int flags, byte[] data);

    VivoSecurityKeyResult sign(int keyType, byte[] data);

    VivoSecurityKeyResult updateKey(int keyType, int flags, byte[] data);

    VivoSecurityKeyResult getDeviceInfo(int keyType);

    VivoSecurityKeyResult exportKey(int keyType, int flags);
}
