/*
 * A process-wide singleton that watches activity lifecycle callbacks and reports automatic page
 * events for one module. start registers the callbacks once. From then on, a count of started
 * activities turns the first start into a launch or first-launch event and the last stop into an
 * exit event. Each resume and pause produces exposure events, and the pause event carries a
 * duration measured per task id. Event building runs on the tracker executor, and an event is sent
 * only when the module's config marks it auto ("1"). Exposure also needs a page entry that matches
 * the activity.
 */
package com.vivo.vcode.impl.page;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.executor.TrackerExecutor;
import com.vivo.vcode.bean.PublicEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PageTracker {
    public static final PageTracker INSTANCE = new PageTracker();
    public static final String TAG = RuleUtil.genTag(PageTracker.class);

    /**
     * Local class name of the most recently resumed activity. It is written on the callback thread
     * and read later by executor tasks, and it stays null until the first resume.
     */
    public String currentPage;
    /**
     * Static, and overwritten by every start call, including calls that return early.
     */
    public static String moduleId;
    public boolean started;
    /**
     * Activities between started and stopped. Only 0→1 sends launch and only 1→0 sends exit, e.g.
     * A starts (0→1, launch), B starts (1→2), A stops (2→1), B stops (1→0, exit).
     */
    public final AtomicInteger activeCount = new AtomicInteger();
    /**
     * Resume time in milliseconds, keyed by task id, so each task holds at most one pending entry.
     * Pause removes it.
     */
    public final Map<Integer, Long> startTimes = new ConcurrentHashMap<>();

    public String getCurrentPage() {
        return currentPage;
    }

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    /**
     * moduleId is stored before the guard, so a repeated call or a null application still changes
     * the module used by later events. Callbacks are registered at most once, and nothing here
     * unregisters them.
     */
    public synchronized void start(Application application, String moduleId) {
        PageTracker.moduleId = moduleId;
        if (started || application == null) {
            return;
        }
        LogUtil.i(TAG, "start activity observer");
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        started = true;
    }

    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtil.d(TAG, " start : " + activity.getLocalClassName() + " and count = " + activeCount.get());
            // getAndIncrement returns the old value, so only the start that leaves the count at
            // zero queues a launch event.
            if (activeCount.getAndIncrement() == 0) {
                TrackerExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String eventId;
                        // Picks the first-launch event id when SystemUtil reports a first launch
                        // for this module, and the ordinary launch id otherwise.
                        if (SystemUtil.isFirstLaunch(moduleId)) {
                            eventId = CommonEventUtil.getPubFirstLaunchEventId(moduleId);
                        } else {
                            eventId = CommonEventUtil.getLaunchEventId(moduleId);
                        }
                        if (isAutoEvent(eventId)) {
                            Map<String, String> dataMap = new HashMap<>();
                            PublicEvent event = new PublicEvent(moduleId, eventId, dataMap);
                            // currentPage is read when the task runs. onActivityStarted fires
                            // before onActivityResumed, so this holds the launching activity only
                            // if the resume happened first. Otherwise it holds the previous page,
                            // or null on the very first launch.
                            dataMap.put("page", currentPage);
                            Tracker.onPublicEvent(event);
                        }
                    }
                });
            }
        }

        @Override
        public void onActivityResumed(final Activity activity) {
            LogUtil.d(TAG, " resume : " + activity.getLocalClassName());
            currentPage = activity.getLocalClassName();
            // Recorded on the callback thread before the task is queued, so the matching pause can
            // always find it.
            startTimes.put(activity.getTaskId(), System.currentTimeMillis());
            TrackerExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String eventId = CommonEventUtil.getExposureEventId(moduleId);
                    // Null when tracking is disabled, when the exposure config is missing or not
                    // auto, or when this activity is not listed, and then nothing is sent.
                    ModuleConfig.PageConfig pageConfig = findPageConfig(activity, eventId);
                    if (pageConfig != null) {
                        // pageCode "1" skips the resume exposure and "0" skips the pause exposure.
                        // A page with "0" reports only on resume, "1" only on pause with a
                        // duration, and any other value, null included, on both.
                        if (!"1".equals(pageConfig.getPageCode())) {
                            Map<String, String> dataMap = new HashMap<>();
                            dataMap.put("page", activity.getLocalClassName());
                            PublicEvent event = new PublicEvent(moduleId, eventId, dataMap);
                            Tracker.onPublicEvent(event);
                        } else {
                            LogUtil.d(TAG, " exposure is after , can not excute ");
                        }
                    }
                }
            });

        }

        @Override
        public void onActivityPaused(final Activity activity) {
            LogUtil.d(TAG, " pause : " + activity.getLocalClassName());
            // Removed on the callback thread, so the next resume in this task starts a fresh
            // interval. The final copy is captured by the task.
            final Long timestamp = startTimes.remove(activity.getTaskId());
            TrackerExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String eventId = CommonEventUtil.getExposureEventId(moduleId);
                    ModuleConfig.PageConfig pageConfig = findPageConfig(activity, eventId);
                    if (pageConfig != null) {
                        if (!"0".equals(pageConfig.getPageCode())) {
                            // Null when no resume was recorded for this task, for example if start
                            // registered the callbacks while the activity was already resumed.
                            if (timestamp != null) {
                                Map<String, String> dataMap = new HashMap<>();
                                dataMap.put("page", activity.getLocalClassName());
                                // Measured when the task runs, so executor queue delay is
                                // included. E.g. resumed at 10000 and the task runs at 12500 gives
                                // "2500".
                                String duration = String.valueOf(System.currentTimeMillis() - timestamp);
                                dataMap.put("duration", duration);
                                PublicEvent event = new PublicEvent(moduleId, eventId, dataMap);
                                Tracker.onPublicEvent(event);
                            } else {
                                LogUtil.d(TAG, " exposure have not start time , can not excute ");
                            }
                        } else {
                            LogUtil.d(TAG, " exposure is before , can not excute ");
                        }
                    }
                }
            });
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogUtil.d(TAG, " stop : " + activity.getLocalClassName() + " and count = " + activeCount.get());
            // The exit event is queued only when this stop brings the count to exactly zero.
            if (activeCount.decrementAndGet() == 0) {
                TrackerExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String eventId = CommonEventUtil.getExitEventId(moduleId);
                        if (isAutoEvent(eventId)) {
                            Map<String, String> dataMap = new HashMap<>();
                            PublicEvent event = new PublicEvent(moduleId, eventId, dataMap);
                            // Like the launch event, this uses whatever page was last resumed when
                            // the task runs.
                            dataMap.put("page", currentPage);
                            Tracker.onPublicEvent(event);
                        }
                    }
                });
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * True only when the event config exists and its auto value equals "1"; a null auto gives
     * false.
     */
    private boolean isAutoEvent(String eventId) {
        //判断配置文件
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
        if (eventConfig == null) {
            LogUtil.w(TAG, " eventConfig is null , eventId = " + eventId);
            return false;
        }
        String auto = eventConfig.getAuto();
        boolean isAuto = "1".equals(auto);
        if (!isAuto) {
            LogUtil.w(TAG, " eventConfig is not auto , eventId = " + eventId);
        }
        return isAuto;
    }


    /**
     * Checks run in order: global tracker switch, event config present, auto equal to "1",
     * non-empty page list, then page lookup. The first failing check returns null.
     */
    private ModuleConfig.PageConfig findPageConfig(Activity activity, String eventId) {
        //判断配置开关
        if (!TrackerConfig.isTrackerEnabled()) {
            return null;
        }
        //判断配置文件
        ModuleConfig.EventConfig eventConfig = ConfigManager.getInstance().getEventConfig(moduleId, eventId);
        if (eventConfig == null) {
            LogUtil.w(TAG, " eventConfig is null , eventId = " + eventId);
            return null;
        }
        String auto = eventConfig.getAuto();
        if (!"1".equals(auto)) {
            LogUtil.w(TAG, " eventConfig is not auto , eventId = " + eventId);
            return null;
        }
        List<ModuleConfig.PageConfig> pageConfigs = eventConfig.getPageConfig();
        if (pageConfigs == null || pageConfigs.size() == 0) {
            LogUtil.w(TAG, " pageConfigs is null , eventId = " + eventId);
            return null;
        }
        String className = activity.getLocalClassName();
        // The match is exact against getLocalClassName, and the first entry whose page id matches
        // wins. Later duplicates are ignored.
        for (ModuleConfig.PageConfig pageConfig : pageConfigs) {
            if (className.equals(pageConfig.getPageId())) {
                return pageConfig;
            }
        }
        LogUtil.w(TAG, " pageConfigs is not exit , eventId = " + eventId);
        return null;
    }
}
