/*
 * Stand-in for the OEM identifier SDK (com.vivo.identifier), a client of a ROM service that this
 * build has no device for. It answers as a device without that service: unsupported, no ids.
 * Called members only.
 */
package com.vivo.identifier;

import android.content.Context;

public final class IdentifierManager {
    private IdentifierManager() {
    }

    public static boolean isSupported(Context context) {
        return false;
    }

    public static String getOAID(Context context) {
        return null;
    }

    public static String getVAID(Context context) {
        return null;
    }

    public static String getAAID(Context context) {
        return null;
    }

    public static String getUDID(Context context) {
        return null;
    }

    public static String getGUID(Context context) {
        return null;
    }
}
