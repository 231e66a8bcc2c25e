/*
 * Stores encrypted strings either in a key-value settings store or as files in an "Identity"
 * directory on external storage. Each write encrypts with a fresh SecurityCipher built on the
 * saved application context before handing the data to SettingSp or SDCardUtils, and each read
 * reverses this. Empty keys, values or file names raise JVQException code 501, and any failure
 * inside storage or ciphering is logged and rethrown as code 520.
 */
package com.vivo.security;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.security.ic.VLog;
import com.vivo.security.utils.SDCardUtils;
import com.vivo.security.utils.SettingSp;

import java.io.File;

public class SecurityStorage {
    private static final String SDCARD_DIR = "Identity";
    private static final String SDCARD_FILE = "identity.bin";
    private Context mContext;

    /**
     * Keeps the application context rather than the one passed in; with a null context, mContext
     * stays null and that null is what later calls hand to SettingSp and SecurityCipher.
     */
    public SecurityStorage(Context context) {
        if (context != null) {
            this.mContext = context.getApplicationContext();
        }

    }

    public void putString(String key, String value) throws JVQException {
        // Both key and value must be non-empty, so an empty string cannot be stored; only the
        // ciphertext from encryptString is written under the key.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            try {
                String encryptStr = (new SecurityCipher(this.mContext)).encryptString(value);
                SettingSp.getInstance(this.mContext).putString(key, encryptStr);
            } catch (Exception e) {
                VLog.e("MobileAgentManager", "putStringToSettings", e);
                throw new JVQException(520);
            }
        } else {
            throw new JVQException("invalid input params!", 501);
        }
    }

    public String getString(String key, String defaultValue) throws JVQException {
        if (TextUtils.isEmpty(key)) {
            throw new JVQException("invalid input params!", 501);
        } else {
            try {
                String decryptStr = SettingSp.getInstance(this.mContext).getString(key, null);
                // A missing or empty stored entry returns defaultValue without decrypting.
                // Otherwise the stored text is decrypted with the same cipher putString used, so
                // it must have been written by putString.
                return !TextUtils.isEmpty(decryptStr) ? (new SecurityCipher(this.mContext)).decryptString(decryptStr) : defaultValue;
            } catch (Exception e) {
                VLog.e("MobileAgentManager", "putStringToSettings", e);
                throw new JVQException(520);
            }
        }
    }

    public void removeString(String key) throws JVQException {
        if (TextUtils.isEmpty(key)) {
            throw new JVQException("invalid input params!", 501);
        } else {
            try {
                // Removal touches only the settings store; no cipher step is needed.
                SettingSp.getInstance(this.mContext).remove(key);
            } catch (Exception e) {
                VLog.e("MobileAgentManager", "removeString", e);
                throw new JVQException(520);
            }
        }
    }

    public boolean saveToSDCard(String input, String fileName) throws JVQException {
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(fileName)) {
            throw new JVQException("invalid input params!", 501);
        } else {
            try {
                // The string is encoded as UTF-8 before binary encryption, matching the UTF-8
                // decoding in getFromSDCard. The directory literal here must stay equal to the one
                // read there.
                byte[] encryptData = (new SecurityCipher(this.mContext)).encryptBinary(input.getBytes("utf-8"));
                return SDCardUtils.saveFileIntoSDCard(encryptData, "Identity", fileName);
            } catch (Exception e) {
                VLog.e("MobileAgentManager", "saveToSDCard", e);
                throw new JVQException(520);
            }
        }
    }

    public String getFromSDCard(String fileName) throws JVQException {
        if (TextUtils.isEmpty(fileName)) {
            throw new JVQException("invalid input params!", 501);
        } else {
            try {
                // The path is the "Identity" directory, the platform separator, then fileName: the
                // same place saveToSDCard writes to.
                byte[] encryptData = SDCardUtils.getFileFromSDCard("Identity" + File.separator + fileName);
                String s;
                if (encryptData != null) {
                    byte[] decryptData = (new SecurityCipher(this.mContext)).decryptBinary(encryptData);
                    s = new String(decryptData, "utf-8");
                } else {
                    // When no file data comes back the result is null, not an exception.
                    s = null;
                }

                return s;
            } catch (Exception e) {
                VLog.e("MobileAgentManager", "getFromSDCard", e);
                throw new JVQException(520);
            }
        }
    }
}
