package com.vivo.seckeysdk;

import android.content.Context;

import com.vivo.seckeysdk.platform.IPlatformCipher;
import com.vivo.seckeysdk.utils.SecurityKeyException;

import java.util.HashMap;
import java.util.Map;

import c.e.f.platform.PlatformCipherProxy;
import seckey.client.core.util.DataCodec;

/**
 * Public face of the key SDK: one cipher per package, its binary packets carried as text.
 */
public class SecurityKeyCipher {

    private static final Map<String, SecurityKeyCipher> INSTANCES = new HashMap<>();

    private final IPlatformCipher cipher;

    private SecurityKeyCipher(IPlatformCipher cipher) {
        this.cipher = cipher;
    }

    /**
     * configToken is the caller's SDK configuration as issued to it; it is taken as given and not
     * read here. Null for a null context.
     */
    public static synchronized SecurityKeyCipher getInstance(Context context, String configToken) {
        if (context == null) {
            return null;
        }
        String packageName = context.getPackageName();
        SecurityKeyCipher instance = INSTANCES.get(packageName);
        if (instance == null) {
            instance = new SecurityKeyCipher(PlatformCipherProxy.createProxy(context.getApplicationContext()));
            INSTANCES.put(packageName, instance);
        }
        return instance;
    }

    public String aesEncryptData(byte[] data) throws SecurityKeyException {
        return DataCodec.encode(cipher.aesEncrypt(data));
    }

    public byte[] aesDecryptData(String data) throws SecurityKeyException {
        return cipher.aesDecrypt(DataCodec.decode(data));
    }

    /** 1 auto, 2 TEE, 3 soft. */
    public static String modeToString(int mode) {
        switch (mode) {
            case 1: return "auto";
            case 2: return "TEE";
            case 3: return "soft";
            default: return "unknown(" + mode + ")";
        }
    }
}
