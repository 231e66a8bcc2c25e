/*
 * Stand-in for the OEM ROM's platform cipher class: its presence tells the key SDK that the
 * device has a TEE, and the SDK looks for its exportKey(int) before exporting. Exports hand on to
 * the keystore stand-in (level 2).
 */
package com.vivo.services.cipher;

import com.vivo.services.cipher.utils.SecurityKeyProxy;

public class SecurityKeyCipher {

    /** The public key of key type keyType (2 or 4) as X.509, or null when it cannot be exported. */
    public byte[] exportKey(int keyType) {
        return new SecurityKeyProxy().vivoSecurityKeyOperate(2, 10, 0, keyType, null, 0, null, null, null).operateData;
    }
}
