/*
 * Resolves and caches the app's package name, process name and pid, and derives a per-process
 * database file name from them. getProcessName tries three sources in order:
 * Application.getProcessName on API 28+, ActivityThread.currentProcessName via reflection, then
 * the ActivityManager entry matching the own pid. Each source logs and swallows its errors and
 * returns "" on failure. Only a non-empty answer is cached, so a failed lookup is tried again on
 * the next call.
 */
package app.config2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.log.Logger;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

// 进程信息管理器
public final class ProcessInfo {
    public final Context context;
    /**
     * Only the process-name lookup runs under this lock; the package-name and pid caches are
     * written without it.
     */
    public final Object lock = new Object();
    /**
     * An empty string means "not resolved yet", and the getters keep retrying while it stays
     * empty.
     */
    public String cachedPackageName = "";
    public String cachedProcessName = "";
    public int cachedPid = 0;

    public ProcessInfo(Context context) {
        this.context = context;
    }

    public static String processNameFromApplication() {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                String processName = Application.getProcessName();
                if (!TextUtils.isEmpty(processName)) {
                    return processName;
                }
            } catch (Throwable e) {
                if (Logger.debugEnabled) {
                    Logger.error("ProcessInfo", "getProcessNameByApplication", e);
                }
            }
        }

        return "";
    }

    public static String processNameFromActivityThread() {
        try {
            // initialize=false loads the class without running its static initializers. The class
            // is resolved through the loader of Application.
            Class<?> cls = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method method = cls.getDeclaredMethod("currentProcessName"); // Retrieves the declared method by name currentProcessName
            method.setAccessible(true);
            // currentProcessName is static, so the receiver passed is null.
            Object result = method.invoke(null);
            if (result instanceof String) {
                String processName = (String)result;
                if (!TextUtils.isEmpty(processName)) {
                    return processName;
                }
            }
        } catch (Throwable e) {
            if (Logger.debugEnabled) {
                Logger.error("ProcessInfo", "getProcessNameByActivityThread", e);
            }
        }

        return "";
    }

    public static String processNameFromActivityManager(Context context) {
        // A null context returns "" at once, which leaves getProcessName with an empty name and
        // nothing cached.
        if (context == null) {
            return "";
        } else {
            try {
                int p = android.os.Process.myPid();
                ActivityManager am = (ActivityManager)context.getSystemService("activity");
                if (am != null) {
                    List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
                    if (infos != null) {
                        Iterator<ActivityManager.RunningAppProcessInfo> iterator = infos.iterator();

                        String procName;
                        // Linear scan for the entry whose pid equals our own; without a match
                        // procName becomes "". A null manager or list skips the scan and ends at
                        // the final "".
                        while (true) {
                            if (!iterator.hasNext()) {
                                procName = "";
                                break;
                            }

                            ActivityManager.RunningAppProcessInfo info = iterator.next();
                            if (info.pid == p) {
                                procName = info.processName;
                                break;
                            }
                        }

                        if (TextUtils.isEmpty(procName)) {
                            return "";
                        } else {
                            return procName;
                        }
                    }
                }
            } catch (Throwable e) {
                if (Logger.debugEnabled) {
                    Logger.error("ProcessInfo", "getProcessNameByActivityManager", e);
                }
            }

            return "";
        }
    }

    public String getPackageName() {
        if (TextUtils.isEmpty(this.cachedPackageName)) {
            String pkg = this.context.getPackageName();
            if (!TextUtils.isEmpty(pkg)) {
                this.cachedPackageName = pkg;
            }
        }

        return this.cachedPackageName;
    }

    /**
     * The cache is checked outside the lock, so two threads that both see it empty will each run
     * the full lookup, one after the other.
     */
    public String getProcessName() {
        if (TextUtils.isEmpty(this.cachedProcessName)) {
            synchronized(this.lock) {
                String processName = processNameFromApplication();
                if (TextUtils.isEmpty(processName)) {
                    processName = processNameFromActivityThread();
                }

                if (TextUtils.isEmpty(processName)) {
                    processName = processNameFromActivityManager(this.context);
                }

                if (!TextUtils.isEmpty(processName)) {
                    this.cachedProcessName = processName;
                }
            }
        }

        return this.cachedProcessName;
    }

    public int getPid() {
        // A value of zero or less means unset; myPid does not change within a process, so one read
        // is enough.
        if (this.cachedPid <= 0) {
            this.cachedPid = android.os.Process.myPid();
        }

        return this.cachedPid;
    }

    /**
     * Returns "" when the process name equals the package name. For "a.b:remote" it returns
     * "remote", the text after the first colon. When there is no colon past index 0, the whole
     * name is returned. If the process name is still "", indexOf gives -1 and the suffix is "".
     */
    public String getProcessSuffix() {
        String pkg = this.getPackageName();
        String fullName = this.getProcessName();
        if (pkg.equals(fullName)) {
            return "";
        } else {
            int colonIndex = fullName.indexOf(":");
            String suffix;
            if (colonIndex > 0) {
                suffix = fullName.substring(colonIndex + 1);
            } else {
                suffix = fullName;
            }

            return suffix;
        }
    }

    /**
     * For base "cache", the main process gets "cache.db" and process "a.b:remote" gets
     * "cache-remote.db".
     */
    public String getDatabaseName(String base) {
        String suffix = this.getProcessSuffix();
        return TextUtils.isEmpty(suffix) ? base + ".db" : base + "-" + suffix + ".db";
    }
}
