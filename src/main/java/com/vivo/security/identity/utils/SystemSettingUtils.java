/*
 * Wraps Settings.System reads and writes behind guards: a null resolver or empty name skips the
 * platform call, and any exception is printed and swallowed. Reads then return their fallback
 * (defStr, null or 0), and writes do nothing.
 */
package com.vivo.security.identity.utils;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

public final class SystemSettingUtils {

    /**
     * Null fallback returned by the two-argument getString.
     */
    public static final String NULL_STRING = null;

    private SystemSettingUtils() {
    }

    public static String getString(ContentResolver cr, String name, String defStr) {
        String result = defStr;
        if (cr != null && !TextUtils.isEmpty(name)) {
            try {
                // defStr is only kept when the guard fails or the call throws; an absent setting
                // makes getString return null, and that null is returned.
                result = Settings.System.getString(cr, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String getString(ContentResolver cr, String name) {
        String result = NULL_STRING;
        if (cr != null && !TextUtils.isEmpty(name)) {
            try {
                result = Settings.System.getString(cr, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static int getInt(ContentResolver cr, String name) {
        int result = 0;
        if (cr != null && !TextUtils.isEmpty(name)) {
            try {
                // The two-argument getInt throws SettingNotFoundException for a missing or
                // non-integer setting; it is caught, so 0 is returned, which looks the same as a
                // stored 0.
                result = Settings.System.getInt(cr, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 函 数 ： getLong
     * 功 能 ： 根据Key获取Long值
     */
    public static long getLong(ContentResolver cr, String name) {
        long result = 0L;
        if (cr != null && !TextUtils.isEmpty(name)) {
            try {
                // As with getInt, a missing or unparsable setting gives 0L.
                result = Settings.System.getLong(cr, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 函 数 ： putString
     * 功 能  ：
     * 用Key作键值(不能取直接值)保存 字符串 到 System表中
     */
    public static void putString(ContentResolver cr, String name, String val) {
        if (cr == null) {
            return;
        }

        // An empty value is never written, so this method cannot set a setting to the empty
        // string.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(val)) {
            return;
        }
        try {
            Settings.System.putString(cr, name, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putInt(ContentResolver cr, String name, int val) {
        if (cr == null) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            // Any int, including 0, is written; only the resolver and name are checked.
            Settings.System.putInt(cr, name, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putLong(ContentResolver cr, String name, long val) {
        if (cr == null) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        try {
            // A rejected write, such as one refused for lacking permission, is only printed, and
            // the caller gets no signal of failure.
            Settings.System.putLong(cr, name, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
