package rtc.client;

import rtc.core.RtcConfig;

/**
 * Facts about the app that hosts the SDK, read from RtcConfig.appContext.
 */
public class AppUtils {

    public static String getPackageName() {
        return RtcConfig.appContext == null ? "" : RtcConfig.appContext.getPackageName();
    }

    /** The app is reported under its package name. */
    public static String getAppId() {
        return getPackageName();
    }

    /** The calling thread, for log lines. */
    public static String getDebugInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }
}
