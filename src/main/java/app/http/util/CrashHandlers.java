package app.http.util;

import app.log.Logger;

/**
 * The uncaught-exception handler of the analytics SDK's own threads: an error there is logged and
 * ends only that thread, never the host app.
 */
public final class CrashHandlers {
    private static final Thread.UncaughtExceptionHandler HANDLER =
            (thread, throwable) -> Logger.error("CrashHandlers", "uncaught in " + thread.getName(), throwable);

    private CrashHandlers() {
    }

    public static Thread.UncaughtExceptionHandler getUncaughtHandler() {
        return HANDLER;
    }

    public static Thread.UncaughtExceptionHandler getDefault() {
        return HANDLER;
    }
}
