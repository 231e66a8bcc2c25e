/*
 * Reads values from Settings.System. Long reads give 0, and string reads give the null
 * defaultString, when the resolver is null, the name is empty or the lookup throws.
 */
package app.config2;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

import app.log.Logger;

public final class SystemSettingUtils {
    public static final String defaultString = null;

    public static long getLong2(ContentResolver cr, String name) {
        long value = 0L;
        if (cr != null && !TextUtils.isEmpty(name)) {
            try {
                // This overload throws when the setting is absent or is not a valid long, so a
                // missing setting also gives 0.
                value = Settings.System.getLong(cr, name);
            } catch (Exception e) {
                if (Logger.debugEnabled) {
                    Logger.debug("SystemSettingUtils", "getLong()", e);
                }
            }
        }

        return value;
    }

    public static String getString2(ContentResolver cr, String name) {
        // This repeats the guard that getStringOrDefault applies itself, so the result is the same
        // with or without it.
        return cr != null && !TextUtils.isEmpty(name) ? getStringOrDefault(cr, name, defaultString) : defaultString;
    }

    public static String getStringOrDefault(ContentResolver cr, String name, String defaultValue) {
        String value = defaultValue;
        if (cr != null && !TextUtils.isEmpty(name)) {
            try {
                // For a setting that does not exist, getString returns null and replaces
                // defaultValue. The default survives only an exception or a rejected argument.
                value = Settings.System.getString(cr, name);
            } catch (Exception e) {
                if (Logger.debugEnabled) {
                    Logger.debug("SystemSettingUtils", "getString()", e);
                }
            }
        }

        return value;
    }
}
