/*
 * Reads the SIM's IMSI through TelephonyManager and maps its first five digits (country plus
 * network code) to a carrier name.
 */
package com.vivo.security.identity.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardUtils {


    public static String getProvidersName(Context aContext) {
        String providersName = null;
        // 返回唯一的用户ID;就是这张卡的编号神马的
        TelephonyManager telephonyManager = (TelephonyManager) aContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telephonyManager.getSubscriberId();
        // No IMSI available, for example with no SIM, gives null.
        if (IMSI == null) {
            return providersName;
        }
        // Both 46000 and 46002 map to the same name; an IMSI such as "460031234567890" matches
        // "46003", and any unlisted prefix returns null.
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
            providersName = "中国移动";
        } else if (IMSI.startsWith("46001")) {
            providersName = "中国联通";
        } else if (IMSI.startsWith("46003")) {
            providersName = "中国电信";
        }
        return providersName;
    }

    public static String getImsi(Context aContext) {
        TelephonyManager telephonyManager = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }
}
