/*
 * Adapts the database layer's logger interface to Logger. Info and warning text is written only
 * while Logger.debugEnabled is set, and the variants that take a throwable always log.
 */
package app.db;

import app.log.Logger;

/**
 * The DAO layer's log output, written through the SDK logger; each call returns 0.
 */
public final class DbLogger implements app.database.DbLogger {

    @Override
    public int logInfo(String tag, String msg) {
        if (Logger.debugEnabled) {
            Logger.info(tag, msg);
        }
        return 0;
    }

    @Override
    public int logWarning(String tag, String msg) {
        if (Logger.debugEnabled) {
            Logger.warn(tag, msg);
        }
        return 0;
    }

    @Override
    public int logWarningError(String tag, String msg, Throwable throwable) {
        // This and logError ignore the debug flag.
        Logger.warn(tag, msg, throwable);
        return 0;
    }

    @Override
    public int logError(String tag, String msg, Throwable throwable) {
        Logger.error(tag, msg, throwable);
        return 0;
    }
}
