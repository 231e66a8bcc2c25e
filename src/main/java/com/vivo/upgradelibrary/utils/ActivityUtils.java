/*
 * Gets the process's map of activity records through reflection, then either counts the records or
 * scans them for the first activity that is not finishing and whose paused flag is false. Any
 * reflection failure becomes an empty collection, so callers get null or 0 instead of an
 * exception.
 */
package com.vivo.upgradelibrary.utils;

import android.app.Activity;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * The app's own activities, read from ActivityThread's activity records by reflection, as
 * IdleActivityStateThread reads them.
 */
public class ActivityUtils {

    private static Collection<?> getActivityRecords() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            // The static method is invoked with a null receiver and yields the ActivityThread of
            // the current process.
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Map<?, ?> activities = (Map<?, ?>) ReflectHelperUtils.getProperty(activityThread,
                    "android.app.ActivityThread", "mActivities");
            // Only the map's values, the per-activity records, are used; the keys are ignored.
            return activities == null ? Collections.emptyList() : activities.values();
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    /**
     * The first activity that is neither paused nor finishing, null when there is none.
     */
    public static Activity getVisibleActivity() {
        for (Object record : getActivityRecords()) {
            // Fields are looked up by the record's runtime class name, so the lookup follows
            // whatever record class the platform uses.
            String recordClass = record.getClass().getName();
            Activity activity = (Activity) ReflectHelperUtils.getProperty(record, recordClass, "activity");
            Object paused = ReflectHelperUtils.getProperty(record, recordClass, "paused");
            // Comparing with Boolean.FALSE treats a missing or non-Boolean paused field as paused,
            // so such records are skipped.
            if (activity != null && !activity.isFinishing() && Boolean.FALSE.equals(paused)) {
                return activity;
            }
        }
        return null;
    }

    public static int getApplicationActivityNum() {
        // Counts every record, paused and finishing ones included; a reflection failure gives 0.
        return getActivityRecords().size();
    }
}
