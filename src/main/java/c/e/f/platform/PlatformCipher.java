package c.e.f.platform;

import android.content.Context;

import com.vivo.seckeysdk.platform.utils.VivoSecurityKeyResult;

/**
 * Cipher operations common to the platform layer. CipherConfig supplies SecurityKeyProxy as an
 * instance.
 */
public interface PlatformCipher {
    /**
     * TaChannel calls this with a null config.
     */
    boolean init(Context context, String config);

    String getPlatformName();

    String getSdkVersion();

    VivoSecurityKeyResult encrypt(int keyType, byte[] data);

    VivoSecurityKeyResult encryptData(int keyType, int flags, byte[] data);

    VivoSecurityKeyResult decrypt(int keyType, byte[] data);

    VivoSecurityKeyResult decryptData(int keyType, int flags, byte[] data);

    VivoSecurityKeyResult signData(int keyType, int flags, byte[] data);

    VivoSecurityKeyResult processData(int keyType, byte[] data);

    VivoSecurityKeyResult processKey(int keyType, int flags, byte[] data);

    VivoSecurityKeyResult getKeyInfo(int keyType);

    VivoSecurityKeyResult getKeyStatus(int keyType, int flags);
}
