package com.vivo.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the ROM's device identifier SDK (it asks a system service for the ids). Here each
 * id is made once per install and kept in the app's preferences.
 */
public final class IdentifierManager {
    private IdentifierManager() {
    }

    public static String getVAID(Context context) {
        return get(context, "vaid");
    }

    public static String getOAID(Context context) {
        return get(context, "oaid");
    }

    public static String getAAID(Context context) {
        return get(context, "aaid");
    }

    private static synchronized String get(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("identifier", Context.MODE_PRIVATE);
        String id = prefs.getString(name, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(name, id).apply();
        }
        return id;
    }
}
