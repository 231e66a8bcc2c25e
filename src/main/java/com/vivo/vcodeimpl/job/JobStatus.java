/*
 * Tracks one Job's run: its state (Pending, Started, Stopped, Finished or Error), the
 * elapsedRealtime of each transition, and the thread and process that ran the listener. It also
 * holds a weakly referenced finish callback and an attachment bound for the run. The mark methods
 * change the state and stamp the time, and getElapsedMillis works out the run time from whichever
 * stamps apply to the current state. notifyJobFinished forwards completion to the callback if it
 * is still reachable.
 */
package com.vivo.vcodeimpl.job;

import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.ProcessUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.ref.WeakReference;

/**
 * 作业的运行状态
 **/
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobStatus {

    public enum JobStatusInfo {
        Pending,
        Started,
        Stopped,
        Finished,
        Error
    }

    public Job job;


    // 启动、停止、完成时的elapsedRealtime
    public long startTimeMillis;
    public long stopTimeMillis;
    public long finishTimeMillis;

    public JobStatusInfo state;

    /**
     * 周期作业且初始延时大于0时为true
     *
     * @see Job.Builder#setPeriodic(long, long)
     */
    public boolean periodicWithInterval = false;

    // 仅用于获取当前线程和进程。
    public String threadName;
    public String processName;


    /**
     * 用于回调的
     */
    public WeakReference<JobFinishCallback> scheduleServiceRef;
    public Object attachment;

    public JobStatus(@NonNull Job job) {
        this.job = job;
        this.state = JobStatusInfo.Pending;
        // Needs both periodic and a positive initial delay; a one-shot job never sets this.
        if (this.job.isPeriodic() && this.job.getInitialDelayMillis() > 0) {
            this.periodicWithInterval = true;
        }
    }

    /**
     * 捕获启动/停止的线程和进程
     */
    public void captureThreadInfo() {
        threadName = Thread.currentThread().getName();
        processName = ProcessUtil.myProcessName();
    }

    public int getJobId() {
        return job.getJobId();
    }

    public Job getJob() {
        return this.job;
    }

    public void markStarted() {
        startTimeMillis = SystemClock.elapsedRealtime();
        state = JobStatusInfo.Started;
    }

    public void markStopped() {
        stopTimeMillis = SystemClock.elapsedRealtime();
        state = JobStatusInfo.Stopped;
    }

    public void markError() {
        state = JobStatusInfo.Error;
        // Error stamps stopTimeMillis, but getElapsedMillis still reports 0 in this state.
        stopTimeMillis = SystemClock.elapsedRealtime();
    }

    /**
     * @return 此job从开始到完成所用的时间（毫秒）。
     */
    public long markFinished() {
        // Returns finish minus start: a job started at 1,000 and finished at 4,500 gives 3,500. If
        // markStarted was never called, startTimeMillis is 0 and the result is the raw
        // elapsedRealtime.
        finishTimeMillis = SystemClock.elapsedRealtime();
        state = JobStatusInfo.Finished;
        return getElapsedMillis();
    }

    public long getElapsedMillis() {
        long elapsedMillis = 0;

        // Started and Pending give 0, since the run has no end stamp yet.
        switch (state) {
            case Started:
                break;

            case Stopped:
                elapsedMillis = stopTimeMillis - startTimeMillis;
                break;

            case Finished:
                elapsedMillis = finishTimeMillis - startTimeMillis;
                break;

            case Pending:
            case Error:
            default:
                break;
        }
        return elapsedMillis;
    }

    public JobFinishCallback getScheduleService() {
        // Null when nothing was bound, after setScheduleService(null), or once the callback has
        // been garbage collected.
        return this.scheduleServiceRef != null ? this.scheduleServiceRef.get() : null;
    }

    public Object getAttachment() {
        return this.attachment;
    }

    public void setScheduleService(JobFinishCallback scheduleCallback) {
        LogUtil.d("JobStatus", String.format("job#%d-%d, setScheduleService: %s", getJobId(), hashCode(), scheduleCallback));
        // The callback is held weakly so a JobStatus does not keep a service alive. Passing null
        // clears the reference but keeps the emptied holder.
        if (scheduleCallback != null) {
            this.scheduleServiceRef = new WeakReference<>(scheduleCallback);
        } else {
            if (scheduleServiceRef != null) {
                scheduleServiceRef.clear();
            }
        }
    }

    public void notifyJobFinished(boolean needsToReschedule) {
        JobFinishCallback callback = getScheduleService();
        LogUtil.d("JobStatus", String.format("notifyJobFinished: job#%d - %d, jobService=%s, needsToReschedule=%b", job.getJobId(), job.hashCode(), callback, needsToReschedule));
        // With no reachable callback, the finish is only logged.
        if (callback != null) {
            callback.notifyJobFinished(this, needsToReschedule);
        }
    }

    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }


}
