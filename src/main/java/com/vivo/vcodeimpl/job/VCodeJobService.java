/*
 * Bridges the system JobService lifecycle to JobScheduler. onStartJob passes on the job id, this
 * service and the parameters, and onStopJob passes on the id and this service. notifyJobFinished
 * later turns a finished JobStatus back into jobFinished for the system.
 */
package com.vivo.vcodeimpl.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

/**
 * 系统JobService。将作业的启动与停止转交给JobScheduler，并在作业结束时通知系统。
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)

public class VCodeJobService extends JobService implements JobFinishCallback {

    @Override
    public boolean notifyJobFinished(@NonNull JobStatus job, boolean needReschedule) {
        LogUtil.i("VCodeJobService", "notifyJobFinished:" + job.getJobId());
        Job currentJob = job.getJob();
        // The JobParameters must have been stored as the JobStatus attachment, as
        // JobHandler.bindService does. Any other attachment, or none, returns false without
        // telling the system.
        if (!(job.getAttachment() instanceof JobParameters)) {
            return false;
        }
        JobParameters jobParameters = ((JobParameters) job.getAttachment());
        if (jobParameters != null) {
            jobFinished(jobParameters, needReschedule);
        } else {
            LogUtil.w("VCodeJobService", hashCode() + ", jobParameters is not found when notifyJobFinished:" + currentJob.getJobId());
            return false;
        }
        return true;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Before the tracker config and its context exist, returning false tells the system there
        // is no ongoing work.
        if (TrackerConfigImpl.getInstance() == null ||
                TrackerConfigImpl.getInstance().getContext() == null) {
            return false;
        }
        int jobId = params.getJobId();
        return JobScheduler.getInstance().startJobFromService(jobId, this, params);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        int jobId = params.getJobId();
        // Unlike start, no JobParameters are passed on stop.
        return JobScheduler.getInstance().stopJobFromService(jobId, this, null);
    }


}
