/*
 * Schedules a daily quality-report job with JobScheduler instead of posting a Handler message.
 * start and onNewDay both go to scheduleReport, which builds the Job on its first call and keeps
 * it in reportJob. Later calls re-add that same job only when the scheduler no longer holds it.
 * stop removes the job by its id if it was ever built. scheduleReport is synchronized, so
 * concurrent start and onNewDay calls cannot build two jobs or add one twice.
 */
package com.vivo.vcodeimpl.event.quality;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.config.ConfigSwitch;
import com.vivo.vcodeimpl.core.QualityJobListener;
import com.vivo.vcodeimpl.job.Job;
import com.vivo.vcodeimpl.job.JobScheduler;
import com.vivo.vcodeimpl.job.QualityPowerManager;

/**
 * 品控数据上报触发
 *
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class QualityJobTrigger implements QualityManager.QualityStrategy {
    public static final String TAG = RuleUtil.genTag(QualityJobTrigger.class);
    public Job reportJob;

    public QualityJobTrigger() {
    }

    @Override
    public void start() {
        scheduleReport("init");
    }

    @Override
    public void onNewDay(String tag) {
        // The tag is not passed on, so every new-day call uses the same source string.
        scheduleReport("onAnotherDay");
    }

    @Override
    public void stop() {
        // reportJob is kept after removal, so a later start or onNewDay re-adds the same job
        // object instead of building a new one.
        if (reportJob != null) {
            JobScheduler.getInstance().removeJob(reportJob.getJobId(), true);
        }
    }

    private synchronized void scheduleReport(String source) {
        if (!ConfigSwitch.isEnabled()) {
            return;
        }

        if (reportJob == null) {
            // The listener gets the source of the first call only, "init" or "onAnotherDay";
            // sources of later calls appear only in the log.
            QualityJobListener listener = new QualityJobListener(source);
            Job.Builder builder = new Job.Builder(listener);
            builder.setJobName("QualityReportJob");
            builder.setNetworkType(0);
            // The battery-not-low requirement is only set on SDK 26 and above.
            if (Build.VERSION.SDK_INT >= 26) {
                //设置非低电量下生效
                builder.setRequireBatteryNotLow(true);
            }
            builder.setSensitive(false);
            builder.setCallbackPolicy(Job.CallbackPolicy.BuiltInAsyncThread);
            if (TestUtil.isInnerTestMode()) {
                // The test window runs from the current hour to the next, e.g. a call at 14:20
                // gives hours 14 to 15.
                int start = QualityPowerManager.getHourOfDay(System.currentTimeMillis());
                LogUtil.d(TAG, String.format("QualityPowerManager setDuration from %d to %d ", start, start + 1));
                builder.setDailyWindow(start, start + 1, true);
            } else {
                //在0:00-6:00之间的每日窗口内执行
                if (SystemUtil.isAIEMainProcess(TrackerConfigImpl.getInstance().getContext())) {
                    //AIE主进程的窗口推迟一小时
                    builder.setDailyWindow(1, 6, true);
                } else {
                    // Other processes use hours 0 to 5, one hour earlier than the AIE main process
                    // window.
                    builder.setDailyWindow(0, 5, true);
                }
            }
            reportJob = builder.build();
        } else if (JobScheduler.getInstance().hasJob(reportJob.getJobId())) {
            LogUtil.i(TAG, "tryReport has run, skip by " + source);
            return;
        }
        JobScheduler.getInstance().addJob(reportJob);
        LogUtil.d(TAG, "add QualityReportJob ");
    }
}
