/*
 * A process-wide singleton over the private preferences file "security_setting"; writes use apply,
 * so they show to reads at once and reach the disk later.
 */
package com.vivo.security.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's private key-value store.
 */
public class SettingSp {

    /**
     * volatile lets the double-checked locking publish a fully built instance to other threads.
     */
    private static volatile SettingSp sInstance;
    private final SharedPreferences mPreferences;

    private SettingSp(Context context) {
        // The application context keeps the singleton from holding an activity alive.
        mPreferences = context.getApplicationContext().getSharedPreferences("security_setting", Context.MODE_PRIVATE);
    }

    public static SettingSp getInstance(Context context) {
        // Only the first caller's context is used; contexts passed later are ignored.
        if (sInstance == null) {
            synchronized (SettingSp.class) {
                if (sInstance == null) {
                    sInstance = new SettingSp(context);
                }
            }
        }
        return sInstance;
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
