/*
 * Job listener that decides, on each scheduled run, whether to start power-saving uploads for all
 * known modules. On a pool worker it loads this SDK's own module config, skips the run while
 * EventDispatcher is power saving, and applies a sampling rate when the current hour falls in the
 * configured screen-on or charging busy window. schedulePowerSavingTasks then schedules single,
 * data and trace uploads per module and uploads any initial module ids that were not scheduled.
 */
package com.vivo.vcodeimpl.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ConfigManager;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.data.DataEventStore;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.JobScheduler;
import com.vivo.vcodeimpl.job.QualityPowerManager;
import com.vivo.vcodeimpl.trace.TraceStorageManager;
import com.vivo.vcodeimpl.upload.PowerSavingJobManager;

import java.util.List;
import java.util.Random;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ReportJob implements JobScheduler.JobListener {
    // 定义一个Random实例
    public static final Random random = new Random();
    /**
     * Written on each run before the busy-time checks read it, so those helpers depend on
     * onJobScheduled having set it.
     */
    public ModuleConfig moduleConfig;

    private boolean isScreenBusyTime() {
        long ts = System.currentTimeMillis();
        int from = moduleConfig.getModule().getScreenOnStart();
        int to = moduleConfig.getModule().getScreenOnEnd();
        LogUtil.d("JobVCodeReport", String.format("screen on busy time form %d to %d", from, to));
        return isInTimeWindow(ts, from, to);
    }

    private boolean isChargingBusyTime() {
        long ts = System.currentTimeMillis();
        int from = moduleConfig.getModule().getChargingStart();
        int to = moduleConfig.getModule().getChargingEnd();
        LogUtil.d("JobVCodeReport", String.format("charging busy time form %d to %d", from, to));
        return isInTimeWindow(ts, from, to);
    }

    // Samples whether to report, using the rate configured for the given busy state
    private boolean checkReportRate(int screenState) {
        // State 1 is the screen-on window, 2 the charging window; any other value reports every
        // time.
        int reportRate;
        switch (screenState) {
            case 1:
                reportRate = moduleConfig.getModule().getScreenOnSampleReport();
                break;
            case 2:
                reportRate = moduleConfig.getModule().getChargingSampleReport();
                break;
            default:
                reportRate = 100;
                break;
        }
        if (100 == reportRate) {
            return true;
        }
        // For a rate of 30, max is 70 / 100.0 * 10000 = 7000, and r from 0 to 9999 passes only
        // above 7000, so about 30% of runs report.
        int max = (int) ((100 - reportRate) / 100.0 * 10000.0);
        int r = random.nextInt(10000);
        LogUtil.d("JobVCodeReport", String.format("Report Rate %d Random %d ", max, r));
        return r > max;
    }

    /**
     * From 9 to 18 covers hours 9 through 17; from 22 to 6 wraps past midnight and covers 22, 23
     * and 0 through 5; equal bounds match every hour.
     */
    public static boolean isInTimeWindow(long timestamp, int from, int to) {
        int hourOfDay = QualityPowerManager.getHourOfDay(timestamp);
        if (from <  to) {
            return hourOfDay >= from && hourOfDay < to;
        } else {
            return (hourOfDay >= from && hourOfDay < 24)
                    || (hourOfDay >= 0 && hourOfDay < to);
        }
    }

    @Override
    public void onJobScheduled(final Context context, final Job job) {
        // Work moves off the caller's thread to the shared pool.
        VCodeThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                String selfModuleId = ModuleIdManager.getSelfModuleId();
                moduleConfig = ConfigManager.getInstance().getModuleConfig(selfModuleId);
                if (null == moduleConfig) {
                    LogUtil.w("JobVCodeReport", "VCode Report Job Skip Reason ModuleConfig is Null");
                    return;
                }
                if (EventDispatcher.getInstance().isPowerSaving()) {
                    return;
                }
                // The screen-on window is checked first, so when both windows hold, only the
                // screen-on rate applies.
                if (isScreenBusyTime()) {
                    if (checkReportRate(1)) {
                        schedulePowerSavingTasks();
                    }
                } else if(isChargingBusyTime()) {
                    if (checkReportRate(2)) {
                        schedulePowerSavingTasks();
                    }
                } else {
                    schedulePowerSavingTasks();
                }
            }
        });
    }

    /**
     * An empty module id list ends the run with nothing scheduled.
     */
    private void schedulePowerSavingTasks() {
        List<String> moduleIds = ModuleIdManager.getModuleIds();
        if (moduleIds.isEmpty()) {
            return;
        }
        // Starts as the initial module ids and loses each id scheduled below, leaving only those
        // to be uploaded directly.
        List<String> uninstallModuleIds = ModuleIdManager.getInitModuleIds();
        for (String moduleId : moduleIds) {
            ModuleConfig moduleConfig = ConfigManager.getInstance().getModuleConfig(moduleId);
            // Only ids that are non-empty, have a config and report isEnabled() as false are
            // scheduled.
            if (TextUtils.isEmpty(moduleId) || moduleConfig == null
                    || moduleConfig.isEnabled()) {
                continue;
            }
            LogUtil.d("JobVCodeReport", "power saving schedule "+ moduleId + " task!");
            PowerSavingJobManager.getInstance().schedule(moduleId, true);
            DataEventStore.getInstance().schedule(moduleId, true);
            TraceStorageManager.getInstance().schedule(moduleId, true);
            if (null != uninstallModuleIds && uninstallModuleIds.size() > 0) {
                uninstallModuleIds.remove(moduleId);
            }
        }

        if (null != uninstallModuleIds && uninstallModuleIds.size() > 0) {
            for (String uninstallModuleId : uninstallModuleIds) {
                // Ids with no module info are skipped before their config is read.
                if (null == ModuleIdManager.getOrLoadModuleInfo(uninstallModuleId)) {
                    continue;
                }
                ModuleConfig uninstallModuleConfig = ConfigManager.getInstance().getModuleConfig(uninstallModuleId);
                if (TextUtils.isEmpty(uninstallModuleId) || uninstallModuleConfig == null
                        || uninstallModuleConfig.isEnabled()) {
                    continue;
                }
                LogUtil.d("JobVCodeReport", "power saving schedule uninstall " + uninstallModuleId + " task！");
                EventReporter.getInstance().uploadModule(uninstallModuleId);
            }
        }
    }

    /**
     * Returning false tells the scheduler this job has nothing to stop.
     */
    @Override
    public boolean onStopJob(Job job) {
        return false;
    }
}
