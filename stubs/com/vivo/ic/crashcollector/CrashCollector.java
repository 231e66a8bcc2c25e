/*
 * Stand-in for the vendor crash-collector SDK's core (not on any registry): it catches uncaught
 * exceptions, stores each crash with the device identifiers in files/crash/ and hands the crash on
 * to the handler that was there before. Logs may be sent only while the user config allows the
 * network (isSendLog); no upload server is named, so nothing is sent.
 */
package com.vivo.ic.crashcollector;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.vivo.ic.crashcollector.utils.IUserConfig;
import com.vivo.ic.crashcollector.utils.Identifer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CrashCollector {
    private static final String TAG = "CrashCollector";
    private static final CrashCollector INSTANCE = new CrashCollector();
    private Context context;
    private boolean debugMode;
    private boolean encrypt;
    private boolean sendLog;
    private Identifer identifer;
    private IUserConfig userConfig;

    public static CrashCollector getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean debugMode, boolean encrypt, Identifer identifer, IUserConfig userConfig) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.debugMode = debugMode;
        this.encrypt = encrypt;
        this.identifer = identifer;
        this.userConfig = userConfig;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            storeCrash(thread, throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    /** Writes one crash file: time, process, thread, identifiers and the stack trace. */
    public File storeCrash(Thread thread, Throwable throwable) {
        File dir = new File(context.getFilesDir(), "crash");
        long now = System.currentTimeMillis();
        File file = new File(dir, "crash_" + now + ".log");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println("time=" + now);
            out.println("process=" + getProcessName());
            out.println("thread=" + thread.getName());
            if (identifer != null) {
                out.println("vaid=" + identifer.getVaid());
                out.println("oaid=" + identifer.getOaid());
                out.println("aaid=" + identifer.getAaid());
            }
            throwable.printStackTrace(out);
            return file;
        } catch (IOException e) {
            Log.e(TAG, "store crash failed", e);
            return null;
        }
    }

    public void setSendLog(boolean sendLog) {
        this.sendLog = sendLog;
    }

    /** True only when sending is switched on and the user allows network access. */
    public boolean isSendLog() {
        return sendLog && userConfig != null && userConfig.isUserAllowAccessNet();
    }

    public Context getContext() {
        return context;
    }

    public String getProcessName() {
        return Application.getProcessName();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isEncrypt() {
        return encrypt;
    }
}
