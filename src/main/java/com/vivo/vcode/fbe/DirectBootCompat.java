package com.vivo.vcode.fbe;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

/**
 * The SDK's context under file-based encryption: while the user is still locked (direct boot)
 * the device-protected storage context, else the application context.
 */
public final class DirectBootCompat {
    private static volatile Context sContext;

    private DirectBootCompat() {
    }

    public static void appInit(Application application) {
        Context context = application.getApplicationContext() != null
                ? application.getApplicationContext() : application;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if (um != null && !um.isUserUnlocked()) {
                context = context.createDeviceProtectedStorageContext();
            }
        }
        sContext = context;
    }

    public static Context getGlobalContext() {
        return sContext;
    }
}
