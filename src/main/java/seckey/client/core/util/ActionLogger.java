/*
 * Writes one info line per cipher action attempt under the tag "SecurityKeyAction", joining the
 * config prefix from Logger, a readable action name, the retry count, the result code and optional
 * extra text.
 */
package seckey.client.core.util;

import android.util.Log;

import seckey.update.CipherConfig;

/**
 * Records the outcome of each cipher action (one log line per attempt).
 */
public class ActionLogger {

    public static void record(CipherConfig config, int retry, int action, int code) {
        record(config, retry, action, code, null);
    }

    public static void record(CipherConfig config, int retry, int action, int code, String text) {
        // For example action 21312, retry 1, code 0 and no text gives the prefix followed by
        // "aesEncrypt try 1 code 0".
        Log.i("SecurityKeyAction", Logger.prefix(config) + actionName(action) + " try " + retry + " code " + code
                + (text == null ? "" : " " + text));
    }

    /** The name of an action id (21310 sync ... 21322 fast verify). */
    public static String actionName(int action) {
        switch (action) {
            case 21310: return "syncDeviceInfo";
            case 21311: return "updateKey";
            case 21312: return "aesEncrypt";
            case 21313: return "aesDecrypt";
            case 21314: return "rsaEncrypt";
            case 21315: return "rsaDecrypt";
            case 21316: return "sign";
            case 21317: return "signatureVerify";
            case 21319: return "exportKey";
            case 21321: return "signFast";
            case 21322: return "signatureVerifyFast";
            // Ids with no case, such as 21318 or 21320, fall back to "action" plus the number,
            // e.g. "action21318".
            default: return "action" + action;
        }
    }
}
