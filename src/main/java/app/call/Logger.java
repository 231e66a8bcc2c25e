package app.call;

import kotlin.jvm.internal.Intrinsics;

public final class Logger {
    public static final Logger INSTANCE = new Logger();

    /**
     * The null check on msg still runs even though nothing is logged.
     */
    public final void verbose(String msg) {
        // Verbose messages are discarded.
        Intrinsics.c(msg, "msg");
    }

    /**
     * Debug and info both go to logError under the "core" tag.
     */
    public final void debug(String msg) {
        Intrinsics.c(msg, "msg");
        app.util.Logger.logError("core", msg);
    }

    public final void info(String msg) {
        Intrinsics.c(msg, "msg");
        app.util.Logger.logError("core", msg);
    }

    /**
     * Only msg reaches logFailure; e is null-checked and nothing more.
     */
    public final void error(String msg, Throwable e) {
        Intrinsics.c(msg, "msg");
        Intrinsics.c(e, "e");
        app.util.Logger.logFailure("core", msg);
    }
}
