package com.vivo.vcodeimpl.config;

import android.content.Context;

import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * Named preference files of the SDK's settings (e.g. host overrides of the report and rule
 * servers, file "com.vivo.vcodeimpl").
 */
public final class ConfigPrefs {
    private static final ConfigPrefs INSTANCE = new ConfigPrefs();

    private ConfigPrefs() {
    }

    public static ConfigPrefs getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String def, String file) {
        Context context = TrackerConfigImpl.getInstance() == null ? null
                : TrackerConfigImpl.getInstance().getContext();
        if (context == null) {
            return def;
        }
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }
}
