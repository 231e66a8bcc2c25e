/*
 * Reads the app's own ApplicationInfo once and caches three results: whether it is a persistent
 * system app, whether it is persistent, and an app id taken from manifest meta-data. getInstance
 * lazily builds one shared instance with double-checked locking. The constructor calls
 * initialize(), which invokes the inherited run() directly on the constructing thread; execute()
 * is the override that does the parsing and is guarded by the volatile parsed flag. When meta-data
 * exists, the four report URL entries are read and handed to MessageSender together with the app
 * id, so building the instance also has that side effect.
 */
package app.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.config2.VersionUtils;
import app.handler.NamedRunnable;
import app.log.Logger;
import app.dispatch.core.MessageSender;
import app.report.config.ReportConfig;

/**
 * <p>解析applicationInfo.flags</p>
 * <ul>
 *     <li>是否是系统级APP</li>
 *     <li>是否为常驻进程</li>
 * </ul>
 */
public class ManifestParser extends NamedRunnable {
    /**
     * Defaults to "0", the same value execute() uses to mean "no string id in the manifest";
     * setAppId can replace it later, but only with a non-empty value.
     */
    public String appId = "0";
    public boolean isSystemBuild = false;
    /**
     * Volatile so that a thread seeing true also sees the fields written before it in execute().
     * It is set even when ApplicationInfo is null, so a failed read is not retried.
     */
    public volatile boolean parsed = false;
    public boolean isPersistent = false;
    public final Context appContext;

    public ManifestParser(Context context) {
        super("v-manifest");
        // The application context is held rather than the caller's, so the static singleton does
        // not keep an Activity alive.
        appContext = context.getApplicationContext();
        initialize();
    }

    public static volatile ManifestParser instance;

    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static ManifestParser getInstance(Context context) {
        if (instance == null) {
            synchronized (ManifestParser.class) {
                if (instance == null) {
                    instance = new ManifestParser(context);
                }
            }
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isSystemBuild() {
        return isSystemBuild;
    }

    public boolean isPersistent() {
        return isPersistent;
    }

    /**
     * Returns true when this call started the parse, and false when parsed was already set.
     */
    public final boolean initialize() {
        if (!parsed) {
            run();
            return true;
        }
        return false;
    }

    public void setAppId(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
        }
    }

    @Override
    public void execute() {
        if (!parsed) {
            ApplicationInfo info = VersionUtils.getApplicationInfo(appContext);
            if (info != null) {
                // persistent system app
                isSystemBuild = (info.flags & ApplicationInfo.FLAG_PERSISTENT) != 0 && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                // isPersistent is written only for system apps on API 24 or higher; otherwise it
                // keeps its false default even when FLAG_PERSISTENT is set.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && Build.VERSION.SDK_INT >= 24) {
                    isPersistent = (info.flags & ApplicationInfo.FLAG_PERSISTENT) != 0;
                }
                // check appId & other configuration
                //init url
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    boolean isInt = false;
                    String key = "com.vivo.analytics.AppId";
                    String v = metaData.getString(key, "0");
                    // The id may be declared as a string or as an integer. Bundle.getString
                    // returns the default "0" when the stored value is an Integer, so "0" triggers
                    // the int read. For example, an integer 1234 yields "1234" with isInt true,
                    // and a missing key ends as "0".
                    if ("0".equals(v)) {
                        int i = metaData.getInt(key, 0);
                        v = String.valueOf(i);
                        isInt = true;
                    }
                    // This overwrites any earlier setAppId value, including with "0", unlike
                    // setAppId, which ignores empty input.
                    appId = v;
                    if (Logger.DEBUG) {
                        Logger.d("ManiFestParser", "read appId from manifest value: " + appId + ", isInt: " + isInt);
                    }
                    String abImdKey = "com.vivo.analytics.imediateUrl";
                    String abImd = metaData.getString(abImdKey, "");
                    String abDelayKey = "com.vivo.analytics.delayUrl";
                    String abDelay = metaData.getString(abDelayKey, "");
                    String abTraceImdKey = "com.vivo.analytics.imediatetraceUrl";
                    String abTraceImd = metaData.getString(abTraceImdKey, "");
                    String abTraceDelayKey = "com.vivo.analytics.traceUrl";
                    String abTraceDelay = metaData.getString(abTraceDelayKey, "");
                    // Missing URL keys are passed on as empty strings, and all four setters are
                    // always called. The URLs become the manifest appId's config.
                    MessageSender.getInstance().sendConfig(appId, new ReportConfig.ReportConfigBuilder()
                            .setSingleDelayUrl2(abDelay)
                            .setSingleImmUrl2(abImd)
                            .setTraceDelayUrl2(abTraceDelay)
                            .setTraceImmUrl2(abTraceImd)
                            .build2());
                } else {
                    if (Logger.DEBUG) {
                        Logger.d("ManiFestParser", "manifest.xml don't has <meta-data />");
                    }
                }
            }
            parsed = true;
        }
    }
}
