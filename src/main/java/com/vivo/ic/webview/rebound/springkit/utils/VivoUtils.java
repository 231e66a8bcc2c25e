/*
 * Static helpers that read a system property through reflection, snap the default display's
 * refresh rate to a standard value, and check whether the default locale lays out right to left.
 */
package com.vivo.ic.webview.rebound.springkit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.vivo.ic.webview.LogUtils;

import java.lang.reflect.Method;
import java.util.Locale;

public class VivoUtils {
    public static final String TAG = "VivoUtils";

    public static String getPropertyString(String key, String def) {
        try {
            // Any failure falls to the catch and returns def, including a missing class or method.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", new Class[]{String.class, String.class});
            // The method is static, so the clazz receiver passed to invoke is ignored.
            return (String) get.invoke(clazz, new Object[]{key, def});
        } catch (Exception e) {
            // 异常时返回默认值
            return def;
        }
    }


    public static int getRefreshRate(Context context) {
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float rate = mWindowManager.getDefaultDisplay().getRefreshRate();
        LogUtils.d("getRefreshRate", "rate=" + rate);
        // Rates are snapped to buckets: 59.94 becomes 60 and 88 becomes 72. Rates below 20, or 150
        // and above, pass through unchanged and are only truncated by the cast, so 165.5 becomes
        // 165.
        if (rate >= 20 && rate < 59) {
            rate = 30;
        } else if (rate >= 59 && rate < 65) {
            rate = 60;
        } else if (rate >= 65 && rate < 90) {
            rate = 72;
        } else if (rate >= 90 && rate < 120) {
            rate = 90;
        } else if (rate >= 120 && rate < 140) {
            rate = 120;
        } else if (rate >= 140 && rate < 150) {
            rate = 144;
        }
        return (int) rate;
    }


    /**
     * This reads the default locale, not the layout direction of any view.
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
