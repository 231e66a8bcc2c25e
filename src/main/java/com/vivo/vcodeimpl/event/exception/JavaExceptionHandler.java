/*
 * Writes each exception or crash it is handed to the error log, with a hash of the throwable from
 * ExceptionHashUtil and the name of the thread it came from.
 */
package com.vivo.vcodeimpl.event.exception;

import com.vivo.vcode.interf.exception.IExceptionHandler;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

/**
 * Logs exceptions that reach the SDK (its own caught ones and the app's crashes) with the hash
 * that identifies their stack.
 */
public class JavaExceptionHandler implements IExceptionHandler {
    private static final String TAG = RuleUtil.genTag(JavaExceptionHandler.class);
    private static volatile JavaExceptionHandler sInstance;

    public JavaExceptionHandler() {
        // Each construction replaces the shared instance, so getInstance returns the most recently
        // made handler.
        sInstance = this;
    }

    public static JavaExceptionHandler getInstance() {
        // Double-checked locking; volatile makes the published instance visible to other threads.
        if (sInstance == null) {
            synchronized (JavaExceptionHandler.class) {
                if (sInstance == null) {
                    sInstance = new JavaExceptionHandler();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void handle(Thread thread, Throwable throwable, boolean isCrash) {
        LogUtil.e(TAG, (isCrash ? "crash " : "exception ") + ExceptionHashUtil.hashThrowable(throwable)
                + " in " + (thread == null ? "?" : thread.getName()), throwable);
    }
}
