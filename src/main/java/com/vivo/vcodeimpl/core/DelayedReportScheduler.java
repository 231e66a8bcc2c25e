/*
 * Decides when buffered tracking events get uploaded, using one handler on SchedulerHelper's
 * looper. onReport starts or replaces a delayed DelayRunnable for one module and keeps it in the
 * static DELAYED_TASKS map; onEvent cancels that module's pending timer; and each DelayRunnable
 * uploads its module when EventDispatcher allows reporting. Three ReportRunner instances upload
 * every known module: one after a random delay once onFinish is called, one after a random delay
 * when the network switches to Wi-Fi, and one 30 s after scheduleBackground. The lock serialises
 * the check-then-put steps on the map, and release cancels all posted work and detaches the screen
 * and network listeners.
 */
package com.vivo.vcodeimpl.core;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.log.Logger;
import com.vivo.vcodeimpl.network.ConnectivityListener;
import com.vivo.vcodeimpl.network.NetworkMonitor;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 调度器，决策某些事件应该延时多长时间后上传
 */
public class DelayedReportScheduler implements ReportCallback, ConnectivityListener {

    private static final String TAG = RuleUtil.genTag(DelayedReportScheduler.class);

    /**
     * 网络初始化全部任务延时运行执行时间
     * 延时时间：[20,200)s 随机
     */
    private static final long INIT_DELAY = new Random().nextInt(
        TestUtil.isInnerTestMode() ? 10000 : 180000
    ) + 20000;

    /**
     * 切换wifi后全部任务延时运行执行时间
     * 延时时间：[20,200)s 随机
     */
    private static final long WIFI_DELAY = new Random().nextInt(
        TestUtil.isInnerTestMode() ? 10000 : 180000
    ) + 20000;

    /**
     * 模块任务池
     */
    private static final Map<String, DelayRunnable> DELAYED_TASKS = new ConcurrentHashMap<String,
        DelayRunnable>();

    /**
     * 任务调度器是否生效
     */
    private boolean enabled = true;

    /**
     * 调度锁
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * 调度handler
     */
    private Handler handler = new Handler(SchedulerHelper.getInstance().getLooper());

    /**
     * 周期后台上报任务
     */
    private final ReportRunner backgroundReporter = new ReportRunner("backgroundReporter");

    /**
     * 初始化上报任务
     */
    private final ReportRunner initReporter = new ReportRunner("initReporter");

    /**
     * 网络变化上报任务
     */
    private final ReportRunner netAvailableReporter = new ReportRunner("netAvailableRepoter");

    /**
     * 屏幕电量监听器
     */
    private final PowerStateMonitor screenMonitor;
    /**
     * Both the monitor and this listener are null when screen tracking is off, so release checks
     * both before detaching.
     */
    private final PowerStateMonitor.Listener screenListener;

    /**
     * Registers with NetworkMonitor whether or not screen tracking is on, so every instance stays
     * a network listener until release is called.
     */
    public DelayedReportScheduler() {
        if (TrackerConfigImpl.getInstance().isScreenEnabled()) {
            screenMonitor = new PowerStateMonitor();
            // 确保调度器初始时机与屏幕当前状态一致
            enabled = screenMonitor.screenOn;

            screenListener = new PowerStateMonitor.Listener() {
                @Override
                public void setScreenOn(boolean screenOn) {
                    // Runs on the monitor's callback; when screen monitoring is off, enabled keeps
                    // its initial true.
                    enabled = screenOn;
                }

                @Override
                public void setCharging(boolean present) {
                }

                @Override
                public void dispatchBatteryLevel(int level) {
                }
            };
            screenMonitor.addListener(screenListener);
        } else {
            screenMonitor = null;
            screenListener = null;
        }
        NetworkMonitor.addListener(this);
    }

    /**
     * 缓存后上报
     */
    private void startDelay(final String moduleId, final String eventId, boolean forceReplace) {
        // Collects the debug pieces so that each scheduled timer produces a single log line.
        StringBuilder dumpInfo = new StringBuilder();
        try {
            // The lock makes the containsKey/remove/put sequence atomic against onEvent and other
            // onReport calls; the concurrent map alone would not stop two callers from both seeing
            // no entry and posting two timers.
            lock.lock();
            if (DELAYED_TASKS.containsKey(moduleId)) {
                // With forceReplace the pending timer is cancelled and restarted from now. Without
                // it, the existing timer wins and this call does nothing, so repeated reports do
                // not push the upload further out.
                if (forceReplace) {
                    dumpInfo.append("remove last delay runnable:" + moduleId + "; ");
                    handler.removeCallbacks(DELAYED_TASKS.get(moduleId));
                    DELAYED_TASKS.remove(moduleId);
                } else {
                    return;
                }
            }

            ModuleConfig moduleConfig = ConfigManager.getInstance()
                .getModuleConfig(moduleId);
            // Scheduling stops when the module has no config or when isEnabled() returns true,
            // which is the same skip test ReportRunner uses.
            if (moduleConfig == null || moduleConfig.isEnabled()) {
                Logger.warn(TAG, "module forbid or config empty " + moduleId);
                return;
            }

            dumpInfo.append("startDelay: " + moduleId + "; ");
            DelayRunnable dr = new DelayRunnable(moduleId);
            long extraTime = 0;
            if (eventId != null) {
                ModuleConfig.EventConfig eventConfig = moduleConfig.getEvent(eventId);
                if (eventConfig != null) {
                    int randomDelay = eventConfig.getRandomDelay();
                    // Any positive randomDelay adds a jitter in [0, 600000) ms; the configured
                    // number only acts as a switch.
                    if (randomDelay > 0) {
                        extraTime = new Random().nextInt(10 * 60 * 1000);
                    }
                }
            }

            // The report delay is configured in minutes: 5 becomes 5 * 60000 = 300000 ms, plus the
            // jitter. The long cast keeps large minute counts from overflowing int. Inner test
            // mode ignores both config and jitter and uses 10000 ms.
            long delayTime = TestUtil.isInnerTestMode()
                ? 10000 : ((long) moduleConfig.getModule().getReportDelayTime() * 60000 + extraTime);
            dumpInfo.append(" report delay time = " + delayTime + "; ");
            Logger.debug(TAG, dumpInfo.toString());
            // The entry is stored before posting, so onEvent, which takes the same lock, can
            // always find and cancel it.
            DELAYED_TASKS.put(moduleId, dr);
            // A handler whose looper thread has died would not deliver the task, so it is
            // replaced; the new handler stays in the field and is used by every later call.
            if (SchedulerHelper.getInstance().isThreadDead(handler)) {
                handler = SchedulerHelper.getInstance().rebuildHandler(handler);
            }
            handler.postDelayed(dr, delayTime);
        } catch (Exception e) {
            // Any failure is only logged, and finally still releases the lock.
            LogUtil.e(TAG, "startDelay is error", e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 取消后台等待的上报任务
     */
    public void cancelBackground() {
        // Only removes a backgroundReporter that is still waiting; one already running finishes.
        handler.removeCallbacks(backgroundReporter);
    }

    /**
     * 调度上报任务
     */
    public void scheduleBackground() {
        // 将任务插入队列中，延时30秒后上报
        handler.postDelayed(backgroundReporter, 30000);
    }

    /**
     * 取消全部任务
     */
    public void cancelAll() {
        // A null token removes every pending callback and message on this handler, including
        // module timers and all three reporters.
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isEnabled() {
        return enabled;
    }

    // 子任务，延迟上报单个模块
    static class DelayRunnable implements Runnable {
        /**
         * Instance identity matters here: remove(key, value) in run only drops the entry if it
         * still maps to this object, so a newer timer stored by forceReplace is left in place.
         */
        private String moduleName;

        private DelayRunnable(final String moduleName) {
            this.moduleName = moduleName;
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "DelayRunnable running");
            // Running removes this module's map entry, so a later report can start a new timer.
            // If uploading is not allowed, the task is dropped, not reposted.
            DELAYED_TASKS.remove(moduleName, this);
            // When reporting is not allowed, the module waits for its next report or for a
            // ReportRunner pass.
            if (EventDispatcher.getInstance().isReportAllowed()) {
                EventReporter.getInstance().uploadModule(moduleName);
            } else {
                LogUtil.i(TAG, "sigle report break by power saving");
            }
        }
    }

    // 周期任务
    static class ReportRunner implements Runnable {

        private final String taskTag;

        private ReportRunner(final String taskTag) {
            this.taskTag = taskTag;
        }

        @Override
        public void run() {
            LogUtil.d(TAG, "ReportRunner start " + taskTag);
            // Clears every module's timer entry before the full upload, so the next onReport for
            // any module starts a new timer instead of returning early.
            DELAYED_TASKS.clear();

            final List<String> moduleIds = ModuleIdManager.getModuleIds();
            // With no module ids nothing is uploaded, and that includes the init modules.
            if (moduleIds == null) {
                return;
            }
            // Init ids that the first loop uploads are removed from this list, so the second loop
            // does not upload them a second time.
            final List<String> uninstallTasks = ModuleIdManager.getInitModuleIds();
            for (String moduleId : moduleIds) {
                ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
                // Same skip rule as startDelay: empty id, no config, or isEnabled() returning
                // true.
                if (TextUtils.isEmpty(moduleId)
                    || moduleConfig == null || moduleConfig.isEnabled()) {
                    continue;
                }

                // 将所有模块的report任务插入到任务调度器中
                LogUtil.d(TAG, "schedule " + moduleId + " task！");
                EventReporter.getInstance().uploadModule(moduleId);
                if (uninstallTasks != null && uninstallTasks.size() > 0) {
                    uninstallTasks.remove(moduleId);
                }
            }
            if (uninstallTasks != null && uninstallTasks.size() > 0) {
                for (String task : uninstallTasks) {
                    // Init ids whose module info cannot be loaded are skipped before their config
                    // is looked up.
                    if (ModuleIdManager.getOrLoadModuleInfo(task) == null) {
                        continue;
                    }
                    ModuleConfig moduleConfig = ConfigManager.getInstance()
                        .getModuleConfig(task);
                    if (TextUtils.isEmpty(task)
                        || moduleConfig == null || moduleConfig.isEnabled()) {
                        continue;
                    }

                    LogUtil.d(TAG, "schedule uninstall " + task + " task！");
                    EventReporter.getInstance().uploadModule(task);
                }
            }
        }
    }

    /**
     * Cancels and forgets a module's pending timer under the lock, so the next onReport schedules
     * a new one; ids with no entry are ignored.
     */
    @Override
    public void onEvent(String moduleId) {
        try {
            lock.lock();
            if (DELAYED_TASKS.containsKey(moduleId)) {
                handler.removeCallbacks(DELAYED_TASKS.get(moduleId));
                DELAYED_TASKS.remove(moduleId);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void release() {
        // Cancels every posted task first, then detaches the screen and network listeners.
        cancelAll();
        if (screenMonitor != null && screenListener != null) {
            screenMonitor.removeListener(screenListener);
        }
        NetworkMonitor.removeListener(this);
    }

    /**
     * eventId may be null, in which case startDelay adds no jitter.
     */
    @Override
    public void onReport(String moduleId, String eventId, boolean forceReplace) {
        startDelay(moduleId, eventId, forceReplace);
    }

    @Override
    public void onNetworkChanged(@NonNull Bundle extras) {
        // Bundle.getInt returns 0 when the key is missing.
        int netType = extras.getInt("network_type");
        // 切换到wifi环境后[20,200)s随机延时上报
        if (netType == ConnectivityManager.TYPE_WIFI) {
            // Removing first keeps at most one Wi-Fi pass pending, and each new Wi-Fi event
            // restarts the countdown. WIFI_DELAY is drawn once per process: nextInt(180000) +
            // 20000 gives [20000, 200000) ms, or [20000, 30000) ms in inner test mode.
            handler.removeCallbacks(netAvailableReporter);
            handler.postDelayed(netAvailableReporter, WIFI_DELAY);
            LogUtil.i(TAG, "on connectivity changed to wifi. "
                + WIFI_DELAY + " millisecond later will report");
        }
    }

    /**
     * Posts the init pass after INIT_DELAY, which is drawn once per process like WIFI_DELAY; for
     * example, nextInt returning 40000 gives a 60000 ms wait.
     */
    @Override
    public void onFinish() {
        // 延迟[20,200)s执行各模块等待上报任务
        handler.postDelayed(initReporter, INIT_DELAY);
    }
}
