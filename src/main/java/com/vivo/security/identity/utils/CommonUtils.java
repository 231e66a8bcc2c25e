package com.vivo.security.identity.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class CommonUtils {

    /** The device IMEI, or null when the phone service or the permission is missing. */
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? null : manager.getImei();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /** Lower-case hex of bytes; null gives null. */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xFF));
        }
        return builder.toString();
    }
}
