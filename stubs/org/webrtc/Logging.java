/*
 * Stand-in for the native WebRTC media engine (io.github.webrtc-sdk:android and its vendor fork),
 * which cannot load on a JVM: only the members the project calls.
 * Messages go to logcat, and to the injected Loggable when there is one.
 */
package org.webrtc;

import android.util.Log;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static Loggable loggable;
    private static Severity minSeverity = Severity.LS_NONE;

    public static void injectLoggable(Loggable injected, Severity severity) {
        loggable = injected;
        minSeverity = severity;
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
        if (loggable != null && minSeverity.ordinal() <= Severity.LS_INFO.ordinal()) {
            loggable.onLogMessage(message, Severity.LS_INFO, tag);
        }
    }
}
