/*
 * Stand-in for the vendor crash-collector SDK's DropBox reader (not on any registry): the next ANR
 * entry of either ANR tag after a time. Reading DropBox needs READ_LOGS; without it there is none.
 */
package com.vivo.ic.crashcollector.utils;

import android.content.Context;
import android.os.DropBoxManager;

public final class DropBoxUtils {
    private static DropBoxUtils instance;
    private final Context context;
    private final DropBoxManager dropBox;

    private DropBoxUtils(Context context) {
        this.context = context;
        dropBox = (DropBoxManager) context.getSystemService(Context.DROPBOX_SERVICE);
    }

    public static synchronized DropBoxUtils getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DropBoxUtils(context.getApplicationContext());
        }
        return instance;
    }

    /** The earliest data_app_anr or system_app_anr entry after msec; the caller closes it. */
    public DropBoxManager.Entry getNextEntry(long msec) {
        try {
            DropBoxManager.Entry data = dropBox.getNextEntry("data_app_anr", msec);
            DropBoxManager.Entry system = dropBox.getNextEntry("system_app_anr", msec);
            if (data == null || (system != null && system.getTimeMillis() < data.getTimeMillis())) {
                if (data != null) {
                    data.close();
                }
                return system;
            }
            if (system != null) {
                system.close();
            }
            return data;
        } catch (SecurityException e) {
            Logger.warn("DropBoxUtils", "no READ_LOGS: " + e.getMessage());
            return null;
        }
    }
}
