/*
 * Delays and gates uploads to save power. A module's upload is deferred by a per-module timer on a
 * scheduler Handler, and when the timer fires the upload runs only if power saving is off or the
 * device is on Wi-Fi. The powerSaving flag is recomputed from inherited charging, screen and
 * battery state whenever the monitor callbacks fire, using the own module's minimum battery level
 * (20 by default). onFinish also schedules a periodic job, and release undoes the job, the timers
 * and the listener registration. onReport restarts an existing timer only when asked to delay.
 */
package com.vivo.vcodeimpl.core;

import android.os.Build;
import android.os.Handler;

import androidx.annotation.RequiresApi;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.net.NetworkUtils;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.JobScheduler;
import com.vivo.vcodeimpl.log.Logger;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 省电上报类, 无论前台还是切后台还是充电状态,都判断是否可以上报,不可以上报则加入JobScheduler 轮询监测
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PowerSavingReporter extends PowerStateMonitor implements PowerStateMonitor.Listener, ReportCallback {
    public static final String TAG = RuleUtil.genTag(PowerSavingReporter.class);
    /**
     * Static, so every instance shares the same per-module pending timers, including one created
     * after setPowerSaving switches back; there is at most one runnable per module id.
     */
    public static final Map<String, DelayRunnable> delayRunnables = new ConcurrentHashMap<>();
    public static final Random random = new Random();
    //随机的基础延时(毫秒)
    public static final long reportDelayBase = random.nextInt(TestUtil.isInnerTestMode() ? 10000 : 180000) + 20000;

    public Job job;
    public ModuleConfig config;
    /**
     * Volatile so a value written by a state callback is seen by readers on other threads, such as
     * the handler's.
     */
    public volatile boolean powerSaving = false;
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * Bound to the shared scheduler looper; onReport replaces it if that looper's thread has died.
     */
    public Handler handler = new Handler(SchedulerHelper.getInstance().getLooper());

    @Override
    public void setScreenOn(boolean screenOn) {
        // With the screen on and not charging, battery 15 against a threshold of 20 gives true,
        // and battery 50 gives false. Charging clears the flag, and screen off without charging
        // sets it.
        if (screenOn) {
            //亮屏，先判断充电
            if (charging) {
                //充电中不处于省电状态
                LogUtil.d(TAG, "screen on and charging mPowerSavingNow false");
                powerSaving = false;
            } else {
                //电量低于上报的电量阈值
                powerSaving = batteryLevel < getReportInterval();
                LogUtil.d(TAG, "screen on and not charging mPowerSavingNow define by battery | " + powerSaving);
            }
        } else {
            //熄屏
            if (charging) {
                //充电
                LogUtil.d(TAG, "screen off and charging mPowerSavingNow false");
                powerSaving = false;
            } else {
                //非充电下熄屏肯定是省电
                LogUtil.d(TAG, "screen off and not charging mPowerSavingNow true");
                powerSaving = true;
            }
        }
    }

    @Override
    public void setCharging(boolean charging) {
        // Only the start of charging is handled here; when charging stops, the flag stays until
        // the next screen or battery callback recomputes it.
        if (charging) {
            //充电,上报肯定不被处于省电状态
            LogUtil.d(TAG, "charging mPowerSavingNow false");
            powerSaving = false;
        }
    }

    @Override
    public void dispatchBatteryLevel(int batteryLevel) {
        // Battery changes are ignored while charging. Otherwise power saving holds when the screen
        // is off or the level is under the threshold.
        if (!charging) {
            //不充电,判断屏幕状态和电量
            powerSaving = !screenOn || batteryLevel < getReportInterval();
            LogUtil.d(TAG, "not charging mPowerSavingNow define by battery | " + powerSaving);
        }
    }

    /**
     * Returns the own module's minimum battery level for reporting, or 20 when no config is
     * cached. The fetched config is also kept in the config field.
     */
    private int getReportInterval() {
        String moduleId = ModuleIdManager.getSelfModuleId();
        config = ConfigManager.getInstance().getModuleConfig(moduleId);
        if (config != null) {
            return config.getModule().getMinBatteryReport();
        }
        return 20;
    }

    @Override
    public void onEvent(String moduleId) {
        // Cancels and forgets the module's pending delayed upload, if any; scheduleTasks calls
        // this just before uploading directly.
        lock.lock();
        try {
            if (delayRunnables.containsKey(moduleId)) {
                handler.removeCallbacks(delayRunnables.get(moduleId));
                delayRunnables.remove(moduleId);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void release() {
        // super.release runs first. Then the job is cancelled, and every pending handler callback
        // is dropped along with the shared timer map, so none fires after the strategy is swapped.
        super.release();
        if (job != null) {
            JobScheduler.getInstance().cancel(job.getJobId(), true);
        }
        lock.lock();
        try {
            handler.removeCallbacksAndMessages(null);
            delayRunnables.clear();
        } finally {
            lock.unlock();
        }
        removeListener(this);
    }

    @Override
    public void onReport(String moduleId, String eventId, boolean delay) {
        // In the AIE main process no timers are started at all.
        if (SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
            return;
        }
        StringBuilder log = new StringBuilder();
        lock.lock();
        try {
            //已有延时任务时，仅在delay为true时重新计时
            if (delayRunnables.containsKey(moduleId)) {
                // delay false, as from a plain reportModule call, keeps an existing timer so the
                // pending upload is not pushed further out. delay true cancels it so the countdown
                // starts over from this event.
                if (!delay) {
                    return;
                }
                log.append("remove last delay runnable:");
                log.append(moduleId);
                log.append("; ");
                handler.removeCallbacks(delayRunnables.get(moduleId));
                delayRunnables.remove(moduleId);
            }
            ModuleConfig config = ConfigManager.getInstance().getModuleConfig(moduleId);
            // A timer is started only when a config exists and its isEnabled() returns false;
            // otherwise the branch below just logs.
            if (config != null && !config.isEnabled()) {
                log.append("startDelay: ");
                log.append(moduleId);
                log.append("; ");
                DelayRunnable delayRunnable = new DelayRunnable(moduleId);
                long random = 0;
                //如果eventId不为空,则按照eventId生成随机延时
                if (eventId != null) {
                    ModuleConfig.EventConfig eventConfig = config.getEvent(eventId);
                    // A positive per-event randomDelay adds a uniform 0 to 599,999 ms.
                    if (eventConfig != null && eventConfig.getRandomDelay() > 0) {
                        random = new java.util.Random().nextInt(600_000);
                    }
                }

                long delayTime = 0;
                if (TestUtil.isInnerTestMode()) {
                    delayTime = reportDelayBase;
                } else {
                    // For example, reportDelayTime 5 with a random of 120,000 gives 5 × 60,000 +
                    // 120,000 = 420,000 ms. Inner test mode uses reportDelayBase instead and
                    // ignores the random part.
                    delayTime = config.getModule().getReportDelayTime() * 60_000L + random;
                }
                log.append(" report delay time = ");
                log.append(delayTime);
                log.append("; ");
                Logger.debug(TAG, log.toString());
                // The runnable is recorded before posting so onEvent or a later onReport can find
                // and cancel it.
                delayRunnables.put(moduleId, delayRunnable);
                //handler线程已失效则重建
                if (SchedulerHelper.getInstance().isThreadDead(handler)) {
                    handler = SchedulerHelper.getInstance().rebuildHandler(handler);
                }
                handler.postDelayed(delayRunnable, delayTime);
            } else {
                //模块被禁用，或配置为空
                Logger.warn(TAG, "module forbid or config empty " + moduleId);
            }
        } catch (Exception exception) {
            LogUtil.e(TAG, "startDelay is error", exception);
        } finally {
            lock.unlock();
        }
    }


    @Override
    public void onFinish() {
        // Setup runs only once per instance. It seeds powerSaving from the current state,
        // registers as listener, and schedules the periodic ReprotJob every 30 minutes, or 15 in
        // inner test mode.
        if (job == null) {
            if (charging) {
                powerSaving = false;
            } else {
                powerSaving = !screenOn || batteryLevel < getReportInterval();
            }
            ReportJob reportJob = new ReportJob();
            addListener(this);
            Job.Builder builder = new Job.Builder(reportJob);
            builder.setJobName("ReprotJob");
            builder.setNetworkType(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setRequireBatteryNotLow(true);
            }
            builder.setSensitive(false);
            builder.setPeriodic(TestUtil.isInnerTestMode() ? 15 * 60 * 1000L : 30 * 60 * 1000L, TestUtil.isInnerTestMode() ? 0 : reportDelayBase);
            builder.setCallbackPolicy(Job.CallbackPolicy.BuiltInAsyncThread);
            job = builder.build();
            JobScheduler.getInstance().schedule(job);
            LogUtil.d(TAG, "add ReprotJob");
        }
    }

    public boolean isPowerSaving() {
        // Power saving blocks uploads only off Wi-Fi; on Wi-Fi this returns false whatever the
        // flag.
        if (powerSaving && !NetworkUtils.isWifi(TrackerConfigImpl.getInstance().getContext())) {
            return true;
        }
        return false;
    }

    public class DelayRunnable implements Runnable {
        public String moduleId;

        private DelayRunnable(String moduleId) {
            this.moduleId = moduleId;
        }

        @Override
        public void run() {
            lock.lock();
            try {
                // The map entry is removed only if it still holds this runnable, so a newer timer
                // posted for the same module is not lost.
                if (delayRunnables.get(moduleId) == this) {
                    delayRunnables.remove(moduleId);
                }
            } finally {
                lock.unlock();
            }
            // While power saving, the upload is skipped, not retried here; stored data stays for a
            // later trigger.
            if (!isPowerSaving()) {
                LogUtil.d(getTag(), "powersaving false execute DelayRunnable");
                EventReporter.getInstance().uploadModule(moduleId);
            } else {
                LogUtil.i(getTag(), "powersaving true skip DelayRunnable");
            }
        }

    }

    /**
     * Lets DelayRunnable log under this class's tag.
     */
    public static String getTag() {
        return TAG;
    }
}
