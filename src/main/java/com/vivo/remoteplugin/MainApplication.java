/*
 * Application class for the app. onCreate stores the instance for the static accessors, which
 * throw if called before it runs. Only in the process named "com.vivo.remoteplugin" does it
 * initialize the assistant manager, inflater registry, fold callback, lifecycle tracking, cast
 * SDK, account manager, event tracker and crash collector. The lifecycle callbacks track how many
 * activities are started but not yet stopped, and the name of the last one started. exitIfIdle
 * reads both values 3 seconds later to decide whether to end the process.
 */
package com.vivo.remoteplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import app.call.RemoteAssistantManager;
import screen.capture.EventTracker;
import app.display.inflate.ActivityInflaterRegistry;
import app.display.metrics.FontScaleUtils;
import app.util.ConsentStatus;
import app.util.DeviceInfoManager;
import app.util.Logger;
import cast.sdk.core.CastSdk;
import rtc.callback.RtcSdk;

import com.evmerel.account.base.BBKAccountManager;
import com.vivo.ic.crashcollector.CrashCollector;
import com.vivo.ic.crashcollector.utils.Identifer;
import com.vivo.identifier.IdentifierManager;

import kotlin.jvm.internal.Intrinsics;

public final class MainApplication extends Application {
    /**
     * Set at the start of onCreate, in every process.
     */
    public static MainApplication sApplication;
    public static final Companion Companion = new Companion();
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so it counts activities that
     * are started but not yet stopped.
     */
    public int mActivityCount;
    /**
     * Cleared on any stop. After starting A, then B, then stopping A, it is "" even though B is
     * still started.
     */
    public String mActivityName = "";
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            MainApplication.this.mActivityCount = MainApplication.this.mActivityCount + 1;
            String localClassName = activity.getLocalClassName();
            // The local class name is relative to the package, so it can equal
            // "AssistantConfirmActivity", the name exitIfIdle compares against.
            MainApplication.this.mActivityName = localClassName;
            Logger.logError("MainApplication", "onActivityStarted mActivityCount = " + MainApplication.this.mActivityCount);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            MainApplication.this.mActivityCount = MainApplication.this.mActivityCount - 1;
            MainApplication.this.mActivityName = "";
            Logger.logError("MainApplication", "onActivityStopped mActivityCount = " + MainApplication.this.mActivityCount);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityPreCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    public static final Context getAppContext() {
        return Companion.getAppContext();
    }

    public static final MainApplication getApp() {
        return Companion.getApp();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        FontScaleUtils.onConfigChanged(configuration);
    }

    public final void initCrashCollector() {
        // The identifier callbacks fetch AAID, OAID and VAID when the collector asks, and IMEI is
        // always empty. PrivacyUserConfig lets network access depend on consent.
        CrashCollector.getInstance().init(this, false, false, new Identifer() {
            @Override
            public String getAaid() {
                String aaid = IdentifierManager.getAAID(MainApplication.this.getApplicationContext());
                return aaid;
            }

            @Override
            public String getOaid() {
                String oaid = IdentifierManager.getOAID(MainApplication.this.getApplicationContext());
                return oaid;
            }

            @Override
            public String getVaid() {
                String vaid = IdentifierManager.getVAID(MainApplication.this.getApplicationContext());
                return vaid;
            }

            @Override
            public String getImei() {
                return "";
            }
        }, PrivacyUserConfig.instance);
        CrashCollector instance = CrashCollector.getInstance();
        instance.setSendLog(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        Logger.logError("MainApplication", " onCreate processName is " + Application.getProcessName());
        // Processes with any other name skip all initialization but still store sApplication and
        // log the version line.
        if (Intrinsics.areEqual("com.vivo.remoteplugin", (Object) Application.getProcessName())) {
            RemoteAssistantManager.INSTANCE.initialize(this);
            ActivityInflaterRegistry.register(this);
            DeviceInfoManager.INSTANCE.registerFoldCallback(this);
            registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
            Logger.logError("MainApplication", "is privacy agreed: " + ConsentStatus.isConsentGranted());
            try {
                // A cast SDK failure is caught and logged, so the later initializations still run.
                // Only this call is guarded.
                CastSdk.init(this);
            } catch (Exception e) {
                Logger.logFailureWithCause("MainApplication", "vivo cast sdk init failed: " + e.getMessage(), e);
            }
            BBKAccountManager.getInstance().init(this);
            EventTracker.INSTANCE.init(this);
            initCrashCollector();
        }
        Logger.logErrorEvent("MainApplication", "versionName: 3.0.2.0, versionCode: 3020000, commit: 56538975");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.logError("MainApplication", "onTerminate.");
        RtcSdk.deInit();
    }

    // After a delay, exits the process unless an assist session is running or other activities are still started.
    public final void exitIfIdle() {
        // A Handler with no arguments binds to the calling thread's Looper, so this must be called
        // on a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (RemoteAssistantManager.INSTANCE.isAssisting()) {
                    Logger.logError("MainApplication", "exitProcess isAssistGoingOn()");
                    return;
                }
                Logger.logError("MainApplication",
                        "exitProcess " + MainApplication.this.mActivityCount + "  "
                        + MainApplication.this.mActivityCount + "  ActivityName = "
                        + MainApplication.this.mActivityName);
                // The process exits only when no activity is started, or exactly one is and it is
                // AssistantConfirmActivity. Counts of 1 with "UserHomeActivity", or any count of 2
                // or more, return without exiting.
                if (MainApplication.this.mActivityCount > 0 && (MainApplication.this.mActivityCount != 1
                        || !Intrinsics.areEqual("AssistantConfirmActivity", (Object) MainApplication.this.mActivityName))) {
                    return;
                }
                try {
                    Logger.logError("MainApplication", "exitProcess");
                    System.exit(0);
                    // System.exit does not return normally. The catch logs any exception the exit
                    // call throws, such as SecurityException.
                    throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
                } catch (Exception e) {
                    Logger.logError("MainApplication", "exitProcess Exception " + e.getMessage());
                    return;
                }
            }
        }, 3000L);
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Both accessors throw UninitializedPropertyAccessException if MainApplication.onCreate
         * has not run yet in this process.
         */
        public final Context getAppContext() {
            MainApplication mainApplication = MainApplication.sApplication;
            if (mainApplication != null) {
                Context applicationContext = mainApplication.getApplicationContext();
                return applicationContext;
            }
            Intrinsics.throwUninitializedPropertyAccessException("sApplication");
            throw null;
        }

        public final MainApplication getApp() {
            MainApplication mainApplication = MainApplication.sApplication;
            if (mainApplication != null) {
                return mainApplication;
            }
            Intrinsics.throwUninitializedPropertyAccessException("sApplication");
            throw null;
        }
    }
}
