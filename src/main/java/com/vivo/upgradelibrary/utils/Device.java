package com.vivo.upgradelibrary.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM facts sent with the queries, gathered once by getNetInfo: the operator id of the SIM,
 * the time it was gathered and the phone's SIM slot count. The second slot is not read.
 */
public class Device {
    private static boolean sNetState = false;
    private static String sSimId1 = "";
    private static long sSimTime1 = 0;
    private static int sSimMode = 0;

    public static boolean getNetState(Context context) {
        return sNetState;
    }

    public static void getNetInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            sSimId1 = tm.getSimOperator() == null ? "" : tm.getSimOperator();
            sSimMode = tm.getPhoneCount();
            sSimTime1 = System.currentTimeMillis();
        }
        sNetState = true;
    }

    public static long getSimTime1(Context context) {
        return sSimTime1;
    }

    public static long getSimTime2(Context context) {
        return 0;
    }

    public static String getSimId1(Context context) {
        return sSimId1;
    }

    public static String getSimId2(Context context) {
        return "";
    }

    public static int getSimMode(Context context) {
        return sSimMode;
    }
}
