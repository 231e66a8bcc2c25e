/*
 * Contract for reporting a finished job, with its reschedule flag, to whatever ran it.
 */
package com.vivo.vcodeimpl.job;

/**
 * 作业结束时的回调接口，可以通知给{@link android.app.job.JobService}。
 */
public interface JobFinishCallback {

    boolean notifyJobFinished(JobStatus job, boolean reschedule);
}
