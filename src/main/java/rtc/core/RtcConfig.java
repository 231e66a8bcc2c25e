/*
 * Static holders, shared across the process, for the SDK app id and key and the application
 * Context.
 */
package rtc.core;

import android.content.Context;

public class RtcConfig {
    //sdk
    public static String appId;
    public static String appKey;

    //app
    public static Context appContext;
}
