/*
 * Job listener that asks QualityManager to report one module's quality events, but only when the
 * device is charging at the moment the job fires. Charging is read from the last battery broadcast
 * with the same status and plug rules as PowerStateMonitor.
 */
package com.vivo.vcodeimpl.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.event.quality.QualityManager;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.JobScheduler;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class QualityJobListener implements JobScheduler.JobListener {
    public static final String TAG = RuleUtil.genTag(QualityJobListener.class);
    /**
     * May be null; the report then uses the module id "unknown".
     */
    public final String moduleId;

    public QualityJobListener(String moduleId) {
        this.moduleId = moduleId;
    }

    @Override
    public void onJobScheduled(Context context, Job job) {
        LogUtil.i(TAG, "on QualityJobScheduled ");
        // The check uses the tracker's context, not the context passed to the job.
        if (isCharging(TrackerConfigImpl.getInstance().getContext()) ) {
            QualityManager.getInstance().reportEvents(moduleId == null ? "unknown" : moduleId);
        } else {
            LogUtil.i(TAG, "skip the QualityJobScheduled , not charging");
        }
    }

    // Charging, or full while still plugged in over USB or AC
    private boolean isCharging(Context context) {
        // Only reads the last battery broadcast, with no receiver kept; a missing broadcast gives
        // false.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean charging = false;
        if (null != intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                return true;
            }
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean usb = (plugged == BatteryManager.BATTERY_PLUGGED_USB);
                boolean ac = (plugged == BatteryManager.BATTERY_PLUGGED_AC);
                if (usb || ac) {
                    charging = true;
                }
            }
        }
        return charging;
    }

    /**
     * Returning false tells the scheduler this job has nothing to stop.
     */
    @Override
    public boolean onStopJob(Job job) {
        return false;
    }
}
