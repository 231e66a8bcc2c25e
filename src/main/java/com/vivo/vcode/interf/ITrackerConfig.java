/*
 * Declares setup, either from SDK version bounds with a context or from a module's info, then
 * setters for tracking switches, identifiers and timings, plus a query of whether the tracker is
 * fused.
 */
package com.vivo.vcode.interf;

import android.content.Context;

import com.vivo.vcode.bean.ModuleInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * The tracker's settings behind the TrackerConfig facade.
 */
public interface ITrackerConfig {
    void init(long sdkVersion, long minSdkVersion, Context context);

    void initByComponent(ModuleInfo moduleInfo);

    void setTrackerEnable(boolean enable);

    void setPowerModule(int modules);

    void setIdentifier(Map<String, Integer> identifiers);

    void setFirstLaunchEvent(ArrayList<String> events);

    void setSessionTimeoutMillis(long millis);

    void setActivityDurationAutoStat(boolean autoStat);

    boolean isFused();
}
