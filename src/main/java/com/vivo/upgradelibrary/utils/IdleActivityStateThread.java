/*
 * Polls the framework's activity table by reflection until it finds an activity that is neither
 * paused nor stopped, then posts it to the caller's Handler as an ACTIVITY_IS_ACTIVE message. The
 * caller supplies the Handler and the ActivityThread object. run() calls init() to resolve the
 * mActivities field, repeats getActivity() until one matches, sends the result and drops its
 * references. The message carries the Activity object across threads, so the receiver reads it on
 * the handler's looper.
 */
package com.vivo.upgradelibrary.utils;

import android.app.Activity;
import android.os.Handler;

import com.vivo.upgradelibrary.log.LogPrinter;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class IdleActivityStateThread extends Thread {
    private static final String TAG = "IdleActivityStateThread";
    public static final int ACTIVITY_IS_ACTIVE = 1;
    private Handler mTargetHandler = null;
    private Object mActivityThread = null;
    private Class<?> mActivityThreadClass = null;
    private Field mActivityMap = null;
    public IdleActivityStateThread(Handler handler, Object activityThread) {
        LogPrinter.print(TAG, "constructor");
        mTargetHandler = handler;
        mActivityThread = activityThread;
    }

    @Override
    public void run() {
        LogPrinter.print(TAG, "thread run");
        Activity activity;

        // Must come before getActivity. If resolving the field fails, mActivityMap stays null, and
        // getActivity catches the resulting exception and returns null on every pass.
        init();
        // Keeps polling until some record reports both flags false.
        do {
            activity = getActivity();
        } while(activity == null);

        notifyActivityState(activity);
        // Drops the handler, the activity thread and the reflection objects so the finished thread
        // holds no references to them.
        mTargetHandler = null;
        mActivityThread = null;
        mActivityThreadClass = null;
        mActivityMap = null;
    }

    public void init() {
        try {
            mActivityThreadClass = Class.forName("android.app.ActivityThread");
            mActivityMap = mActivityThreadClass.getDeclaredField("mActivities");
            mActivityMap.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void  notifyActivityState (Activity activity) {
        if (mTargetHandler != null) {
            mTargetHandler.obtainMessage(ACTIVITY_IS_ACTIVE, activity).sendToTarget();
        }
    }

    public Activity getActivity() {
        Collection values;
        Object activityRecord = null;

        try {
            // The map's values are the per-activity records. The first unpaused, unstopped one in
            // the map's iteration order wins when several qualify.
            values = ((Map) mActivityMap.get(mActivityThread)).values();
            Class<?> activityClientRecordClass = null;

            for (Iterator iterator = values.iterator(); iterator.hasNext();) {
                activityRecord = iterator.next();
                activityClientRecordClass = activityRecord.getClass();
                // getDetail returns false when a flag can't be read, so such a record counts as
                // active.
                boolean paused = getDetail("paused", activityClientRecordClass, activityRecord);
                boolean stopped = getDetail("stopped",activityClientRecordClass, activityRecord);

                if (!paused && !stopped) {
                    Field activity = activityClientRecordClass.getDeclaredField("activity");
                    activity.setAccessible(true);
                    return (Activity) activity.get(activityRecord);
                }
            }
        } catch (Exception e) {

        }

        return null;
    }


    /**
     * 获取activity信息的详细信息
     * @param member
     * @param clazz
     * @param object
     * @return
     */
    public boolean getDetail(String member, Class clazz ,Object object) {
        // A missing field or non-boolean value gives false.
        boolean result = false;
        try {
            //根据Class对象获得属性 member
            Field activityField = clazz.getDeclaredField(member);
            activityField.setAccessible(true);
            result = activityField.getBoolean(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取activity信息的详细信息
     * @param member
     * @param clazz
     * @param object
     * @return
     */
    public String getDetailString(String member, Class clazz ,Object object) {
        String result = null;
        try {
            //根据Class对象获得属性 member
            Field activityField = clazz.getDeclaredField(member);
            activityField.setAccessible(true);
            // Concatenating with "" turns a null field value into the string "null". A reflection
            // failure instead leaves the result null.
            result = activityField.get(object) + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
