/*
 * Routes call-layer log messages to app.util.Logger under the tag "core". debug and info forward
 * through logError, error forwards msg through logFailure, and verbose checks its argument and
 * then drops it.
 */
package app.call;

import kotlin.jvm.internal.Intrinsics;

public final class Logger {
    public static final Logger INSTANCE = new Logger();

    public static void verbose(String msg) {
        // Verbose messages are discarded.
        Intrinsics.checkNotNullParameter(msg, "msg");
    }

    public static void debug(String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        app.util.Logger.logError("core", msg);
    }

    public static void info(String msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        app.util.Logger.logError("core", msg);
    }

    /**
     * Both arguments must be non-null.
     */
    public static void error(String msg, Throwable e) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(e, "e");
        app.util.Logger.logFailure("core", msg);
    }
}
