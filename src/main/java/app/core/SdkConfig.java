package app.core;

/**
 * Debug switches of the cast SDK pieces. In debug mode VersionChecker checks against the debug
 * versions instead of the device's, and failed checks throw when throwException is on.
 */
public final class SdkConfig {
    public static boolean debug = false;
    public static boolean throwException = false;
    public static int debugAndroidVersion = -1;
    public static int debugApiVersion = -1;

    private SdkConfig() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isThrowException() {
        return throwException;
    }

    public static int getDebugAndroidVersion() {
        return debugAndroidVersion;
    }

    public static int getDebugApiVersion() {
        return debugApiVersion;
    }
}
