/*
 * Wraps Settings.System reads so any exception becomes the default, or null for strings, instead
 * of reaching the caller.
 */
package com.vivo.vcodecommon;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Reads of Settings.System values with defaults, for DeviceUtil.
 */
public final class SystemSettingUtils {
    private SystemSettingUtils() {
    }

    public static int getInt(ContentResolver cr, String name, int def) {
        try {
            // The platform call already returns def when the setting is absent or not a number;
            // the catch covers failures of the read itself.
            return Settings.System.getInt(cr, name, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static long getLong(ContentResolver cr, String name, long def) {
        try {
            return Settings.System.getLong(cr, name, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static String getString(ContentResolver cr, String name) {
        try {
            // Null means either absent or a failed read; the two cannot be told apart.
            return Settings.System.getString(cr, name);
        } catch (Exception e) {
            return null;
        }
    }
}
