/*
 * Thin wrapper over android.util.Log that prefixes every tag with "RAT_". The error, failure and
 * error-event families all write at error level, each with a variant that also takes a throwable.
 * The "nothing" family discards its input.
 */
package app.util;

import android.util.Log;

public final class Logger {
    public static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public final String prefixTag(String str) {
        // Example: "DeviceInfoManager" becomes "RAT_DeviceInfoManager".
        return "RAT_" + str;
    }

    public static final void logNothing(String str, String str2) {
        logNothingWithCause(str, str2, null);
    }

    public static final void logNothingWithCause(String str, String str2, Throwable th) {
        // Does not log anything.
    }

    public static final void logError(String str, String str2) {
        logErrorWithCause(str, str2, null);
    }

    public static final void logErrorWithCause(String str, String str2, Throwable th) {
        // With a throwable, Log.e also prints its stack trace.
        if (th != null) {
            Log.e(INSTANCE.prefixTag(str), str2, th);
        } else {
            Log.e(INSTANCE.prefixTag(str), str2);
        }
    }

    public static final void logFailure(String str, String str2) {
        logFailureWithCause(str, str2, null);
    }

    public static final void logFailureWithCause(String str, String str2, Throwable th) {
        if (th != null) {
            Log.e(INSTANCE.prefixTag(str), str2, th);
        } else {
            Log.e(INSTANCE.prefixTag(str), str2);
        }
    }

    public static final void logErrorEvent(String str, String str2) {
        logErrorEventWithCause(str, str2, null);
    }

    public static final void logErrorEventWithCause(String str, String str2, Throwable th) {
        if (th != null) {
            Log.e(INSTANCE.prefixTag(str), str2, th);
        } else {
            Log.e(INSTANCE.prefixTag(str), str2);
        }
    }
}
