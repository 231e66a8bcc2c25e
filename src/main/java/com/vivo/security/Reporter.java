/*
 * Writes each error report as a single error log line under MobileAgentManager.TAG, with the
 * package name, type, code and message; one shared instance serves all callers.
 */
package com.vivo.security;

import android.content.Context;

import com.vivo.security.ic.VLog;

/**
 * Reports SDK errors; they go to the log.
 */
public class Reporter {

    private static final Reporter INSTANCE = new Reporter();

    public static Reporter getInstance() {
        return INSTANCE;
    }

    public void reportError(Context context, String msg, int type, int code) {
        // The context must not be null, because its package name is read for the line.
        VLog.e(MobileAgentManager.TAG, "report " + context.getPackageName() + " type=" + type + " code=" + code + ": " + msg);
    }
}
