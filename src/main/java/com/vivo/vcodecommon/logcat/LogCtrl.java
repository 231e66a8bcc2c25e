package com.vivo.vcodecommon.logcat;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.DeviceUtil;

/**
 * The log switch: debug lines are on for a debuggable app, in the SDK's debug mode or when the
 * device's log property asks for them.
 */
public final class LogCtrl {
    private static volatile boolean sDebug = false;

    private LogCtrl() {
    }

    public static void init(Application application) {
        boolean debuggable = application != null
                && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        sDebug = debuggable || DeviceUtil.IS_LOG_ENABLED;
    }

    public static boolean isDebug() {
        return sDebug || TestUtil.isDebugMode();
    }
}
