/*
 * Stand-in for the vendor crash-collector SDK's core (not on any registry): it catches uncaught
 * exceptions, stores each crash with the device identifiers in files/crash/ and hands the crash on
 * to the handler that was there before; at start it reads the app's new ANRs from DropBox
 * (DropBoxAnrLoader) on a thread of its own. Logs may be sent only while the user config allows
 * the network (isSendLog); no upload server is named, so nothing is sent.
 */
package com.vivo.ic.crashcollector;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.vivo.ic.crashcollector.crash.anr.DropBoxAnrLoader;
import com.vivo.ic.crashcollector.model.CollectorInfo;
import com.vivo.ic.crashcollector.utils.CrashInfoUtils;
import com.vivo.ic.crashcollector.utils.CryptoUtils;
import com.vivo.ic.crashcollector.utils.IUserConfig;
import com.vivo.ic.crashcollector.utils.Identifer;

import org.json.JSONObject;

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
    private CollectorInfo cacheInfo;

    /** The crash callback type NativeCrashListener keeps; nothing calls it, so it has no members. */
    public interface CrashCallback {
    }

    public static CrashCollector getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean debugMode, boolean encrypt, Identifer identifer, IUserConfig userConfig) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.debugMode = debugMode;
        this.encrypt = encrypt;
        this.identifer = identifer;
        this.userConfig = userConfig;
        this.cacheInfo = launchInfo();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            storeCrash(thread, throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
        new Thread(() -> {
            try {
                new DropBoxAnrLoader(null, new CrashInfoUtils()).readAndStoreAnr(this.context);
            } catch (Throwable t) {
                Log.e(TAG, "read ANRs failed", t);
            }
        }, "crash-anr").start();
    }

    /** This launch: package, process, version and ROM, the base of each record. */
    private CollectorInfo launchInfo() {
        CollectorInfo info = new CollectorInfo();
        info.packageName = context.getPackageName();
        info.processName = getProcessName();
        info.rv = android.os.Build.DISPLAY;
        info.launchTime = System.currentTimeMillis();
        try {
            android.content.pm.PackageInfo pkg = context.getPackageManager().getPackageInfo(info.packageName, 0);
            info.versionName = pkg.versionName;
            info.versionCode = pkg.versionCode;
        } catch (Exception e) {
            Log.w(TAG, "no package info: " + e.getMessage());
        }
        return info;
    }

    public CollectorInfo getCacheInfo() {
        return cacheInfo;
    }

    /** This launch's record as JSON, with one more key when key is given; sealed when encrypting. */
    public String getCacheInfoStr(String key, String value) {
        try {
            JSONObject json = cacheInfo.infoToJson();
            if (key != null && !key.isEmpty()) {
                json.put(key, value);
            }
            return encrypt ? CryptoUtils.encrypt(json.toString()) : json.toString();
        } catch (Exception e) {
            Log.e(TAG, "cache info failed", e);
            return "";
        }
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
