/*
 * Tracks the current local day as a yyyyMMdd string and tells registered listeners when it
 * changes. init registers a broadcast receiver for date, time and time-zone changes and records
 * today. The receiver calls dispatchAnotherDay, which runs on the handler built on
 * EventLooperHolder's looper. Listener add, remove and dispatch are all posted to that handler, so
 * the list is touched on one thread only and operations run in posting order.
 */
package com.vivo.vcodeimpl.date;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.event.EventLooperHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 日期变化的通知
 */
public class AnotherDayManager {

    private static final String TAG = RuleUtil.genTag(AnotherDayManager.class);

    /**
     * Volatile because the receiver reads it on its own thread while the dispatch runnable writes
     * it on the handler thread. It holds the last day handed to listeners, or the day recorded by
     * init.
     */
    private volatile String currentDay;

    /**
     * 事件处理器
     */
    private Handler handler;

    /**
     * 监听器
     */
    private final ArrayList<AnotherDayListener> listeners =
        new ArrayList<AnotherDayListener>();

    /**
     * 日变化事件接收器
     */
    private class DayChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Null inputs are ignored; only the three actions added in init are expected here.
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                LogUtil.e(TAG, "AnotherDayManager onReceive action is null");
                return;
            }
            LogUtil.d(TAG, "AnotherDayManager onReceive " + action);
            switch (action) {
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_TIMEZONE_CHANGED: {
                    // 时间或时区变化导致的本地时间变化，只在日期不同时通知
                    String newDay = today();
                    String currentDay = AnotherDayManager.this.currentDay;
                    // A manual time or zone change within the same day sends nothing; only a
                    // different yyyyMMdd string triggers a dispatch.
                    if (newDay == null || newDay.equals(currentDay)) {
                        return;
                    }
                    dispatchAnotherDay(newDay);
                    break;
                }
                case Intent.ACTION_DATE_CHANGED: {
                    // 日期变化
                    dispatchAnotherDay(today());
                    break;
                }
                default: {
                    LogUtil.e(TAG, "Don't reach forever");
                }
            }
        }
    }

    /**
     * 初始化
     */
    public void init() {
        Context context = TrackerConfigImpl.getInstance().getContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        // Each call registers one more receiver, so init is meant to run once.
        context.registerReceiver(new DayChangeReceiver(), filter);
        setCurrentDay(today());
        LogUtil.d(TAG, "AnotherDayManager init");
    }

    private AnotherDayManager() {
        // All listener bookkeeping and every dispatch run on this handler's thread.
        handler = new Handler(EventLooperHolder.getInstance().getLooper());
    }

    /**
     * 单例对象持有者
     */
    private static class InstanceHolder {

        /**
         * The JVM initialises the holder class once, so only one instance is built even when the
         * first calls are concurrent.
         */
        private static final AnotherDayManager INSTANCE =
            new AnotherDayManager();

        private static AnotherDayManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取单例对象
     */
    public static AnotherDayManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 指定yyyy MM dd格式拼接一天的字符串
     *
     * @return yyyyMMdd格式的天
     */
    public String today() {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and
        // today() is called from several threads. Locale.CHINA fixes the digit style whatever the
        // device locale, and the default time zone decides the day.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        return dateFormat.format(new Date());
    }

    private void setCurrentDay(String currentDay) {
        this.currentDay = currentDay;
    }

    /**
     * 注册日期监听
     *
     * @param listener [AnotherDayListener] 日期监听器
     */
    public void registerListener(final AnotherDayListener listener) {
        if (listener == null) {
            LogUtil.i(TAG, "registerAnotherDayListener invalid params");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler thread; contains uses equals, so a listener registered twice
                // is kept once.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        });
    }

    /**
     * 注销日期监听
     *
     * @param listener [AnotherDayListener] 日期监听器
     */
    public void unregisterListener(final AnotherDayListener listener) {
        if (listener == null) {
            LogUtil.i(TAG, "unregisterAnotherDayListener invalid params");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Queued behind any registration or dispatch already posted, so those still apply
                // first.
                listeners.remove(listener);
            }
        });
    }

    private void dispatchAnotherDay(final String day) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Listeners are called in registration order, and currentDay changes only after
                // all of them have run.
                for (AnotherDayListener listener : listeners) {
                    if (listener != null) {
                        listener.onAnotherDay(day);
                    }
                }
                // Updating here rather than in the receiver means currentDay reflects the last day
                // actually delivered.
                setCurrentDay(day);
            }
        });
    }
}
