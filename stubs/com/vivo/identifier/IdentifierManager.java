/*
 * Stand-in for the OEM identifier SDK (com.vivo.identifier), a client of a ROM service that this
 * build has no device for. It answers as a device with that service: each id is made once per
 * install and kept in the app's preferences (the connect job sends the VAID, encrypted, and the
 * key SDK refuses empty data). Called members only.
 */
package com.vivo.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class IdentifierManager {
    private IdentifierManager() {
    }

    public static boolean isSupported(Context context) {
        return true;
    }

    public static String getOAID(Context context) {
        return id(context, "oaid");
    }

    public static String getVAID(Context context) {
        return id(context, "vaid");
    }

    public static String getAAID(Context context) {
        return id(context, "aaid");
    }

    public static String getUDID(Context context) {
        return id(context, "udid");
    }

    public static String getGUID(Context context) {
        return id(context, "guid");
    }

    private static synchronized String id(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("identifier", Context.MODE_PRIVATE);
        String id = prefs.getString(name, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(name, id).apply();
        }
        return id;
    }
}
