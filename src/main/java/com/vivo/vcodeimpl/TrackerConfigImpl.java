/*
 * Holds the tracker's runtime settings in volatile fields, which the interface setters write and
 * the SDK reads through getters, and starts the SDK. init starts the module list, the dispatcher,
 * quality, duration, day-change and identifier managers in that order, then registers the config
 * receiver. initByComponent adds one module to the dispatcher and schedules its tasks. getInstance
 * returns the last constructed instance, and ConfigPrefs reaches the context through it.
 */
package com.vivo.vcodeimpl;

import android.content.Context;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.interf.ITrackerConfig;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ImmediateConfig;
import com.vivo.vcodeimpl.core.EventDispatcher;
import com.vivo.vcodeimpl.core.ModuleIdManager;
import com.vivo.vcodeimpl.date.AnotherDayManager;
import com.vivo.vcodeimpl.event.alert.FuseManager;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.event.session.duration.DurationEvent;
import com.vivo.vcodeimpl.identifier.IdentifierManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The tracker's settings and its start: init (on the tracker core thread) brings up the module
 * list, the dispatcher with its report strategy and jobs, quality counting, session durations,
 * day changes and identifiers; initByComponent registers a module and asks for its config.
 */
public final class TrackerConfigImpl implements ITrackerConfig {
    private static final String TAG = RuleUtil.genTag(TrackerConfigImpl.class);
    private static volatile TrackerConfigImpl sInstance;

    private final Context context;
    private volatile boolean trackerEnabled = true;
    private volatile int powerModule = 0;
    private volatile long sessionTimeoutMillis = 30 * 1000L;
    private volatile boolean activityDurationAutoStat = false;
    private volatile ArrayList<String> firstLaunchEvents;
    private final Map<String, Integer> identifiers = new HashMap<>();

    public TrackerConfigImpl(Context context) {
        this.context = context;
        // getInstance returns null until a constructor has run, and a later construction replaces
        // the earlier instance.
        sInstance = this;
    }

    public static TrackerConfigImpl getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return context;
    }

    public String getModuleId() {
        return ModuleIdManager.getCurrentModuleId();
    }

    @Override
    public void init(long sdkVersion, long minSdkVersion, Context context) {
        LogUtil.i(TAG, "init sdk " + sdkVersion + " (min " + minSdkVersion + ")");
        ModuleIdManager.init();
        EventDispatcher.getInstance().init();
        QualityManager.getInstance().init();
        DurationEvent.getInstance().init();
        AnotherDayManager.getInstance().init();
        IdentifierManager.getInstance().init(this.context);
        ImmediateConfig.getInstance().registerConfigReceiver(this.context);
    }

    @Override
    public void initByComponent(ModuleInfo moduleInfo) {
        // A null module, or one whose id fails RuleUtil's check, is logged and returned before the
        // dispatcher sees it.
        if (moduleInfo == null || !RuleUtil.isLegalModuleId(moduleInfo.getModuleId())) {
            LogUtil.e(TAG, "initByComponent invalid module " + moduleInfo);
            return;
        }
        EventDispatcher.getInstance().initModule(moduleInfo);
        EventDispatcher.getInstance().scheduleTasks();
    }

    @Override
    public void setTrackerEnable(boolean enable) {
        trackerEnabled = enable;
    }

    @Override
    public void setPowerModule(int modules) {
        powerModule = modules;
    }

    @Override
    public void setIdentifier(Map<String, Integer> identifiers) {
        // The lock lets concurrent calls merge their entries; a key already present takes the new
        // value.
        synchronized (this.identifiers) {
            this.identifiers.putAll(identifiers);
        }
    }

    @Override
    public void setFirstLaunchEvent(ArrayList<String> events) {
        firstLaunchEvents = events;
    }

    @Override
    public void setSessionTimeoutMillis(long millis) {
        sessionTimeoutMillis = millis;
    }

    @Override
    public void setActivityDurationAutoStat(boolean autoStat) {
        activityDurationAutoStat = autoStat;
    }

    @Override
    public boolean isFused() {
        String moduleId = getModuleId();
        // With no current module id the answer is false, and FuseManager is not asked.
        return moduleId != null && FuseManager.getInstance().isFusing(moduleId);
    }

    public long getSessionTimeoutMillis() {
        return sessionTimeoutMillis;
    }

    public boolean isTrackerEnabled() {
        return trackerEnabled;
    }

    /** Bit 2 of the power module flags: battery-dependent collection stopped, reports batched. */
    public boolean isPowerSavingEnabled() {
        // For powerModule 2, 2 >> 1 is 1 and 1 % 2 is 1, so the result is true. For 1 the shift
        // gives 0, so false. Negative values leave a remainder of -1 and so give false.
        return (powerModule >> 1) % 2 == 1;
    }

    /** Bit 1 of the power module flags: screen-dependent collection stopped. */
    public boolean isScreenEnabled() {
        // True for 1 or 3, false for 0 or 2. A negative value gives a remainder of -1 and so
        // false.
        return powerModule % 2 == 1;
    }

}
