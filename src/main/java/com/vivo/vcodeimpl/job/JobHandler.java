/*
 * Moves job-finished notices onto the event looper's thread. sendFinishedMessage packs the job id
 * and reschedule flag into a message, and handleMessage unpacks them on that thread and runs
 * onJobFinished. bindService and clearBindings attach and detach a JobStatus's finish callback and
 * extra object around a run.
 */
package com.vivo.vcodeimpl.job;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodeimpl.event.EventLooperHolder;

/**
 * 在事件线程上处理作业结束消息的Handler。
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobHandler extends Handler {

    //region Constants
    private static final int MSG_WHAT_JOB_FINISHED = 1;
    //endregion

    //region Implements
    public JobHandler() {
        super(EventLooperHolder.getInstance().getLooper());
    }

    /**
     * 绑定作业结束回调及附加对象。
     *
     * @param jobStatus 当前状态。
     */
    public void bindService(@NonNull JobStatus jobStatus, @NonNull JobFinishCallback jobCallback, Object pm) {
        jobStatus.setScheduleService(jobCallback);
        jobStatus.setAttachment(pm);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_WHAT_JOB_FINISHED) {
            Bundle bundle = msg.getData();
            // If a key is missing, the id reads as -1 and the reschedule flag as false.
            this.onJobFinished(bundle.getInt("job_id", -1), bundle.getBoolean("rescheduler", false));
        }
    }

    /**
     * 解绑服务
     *
     * @param jobStatus 实体对象
     */
    public void clearBindings(@NonNull JobStatus jobStatus) {
        jobStatus.setScheduleService(null);
        jobStatus.setAttachment(null);
    }

    public void sendFinishedMessage(int jobId, boolean needsToReschedule) {
        Message msg = this.obtainMessage(MSG_WHAT_JOB_FINISHED);
        Bundle bundle = new Bundle();
        bundle.putInt("job_id", jobId);
        bundle.putBoolean("rescheduler", needsToReschedule);
        msg.setData(bundle);
        msg.sendToTarget();
    }
    //endregion

    //region privates
    private void onJobFinished(int jobId, boolean needToReschedule) {
        // Notifying comes before clearBindings because notifyJobFinished reads the bound callback,
        // and that callback reads the attachment. An id with no JobStatus is ignored.
        JobStatus jobStatus = JobScheduler.getInstance().getJobStatus(jobId);
        if (jobStatus != null) {
            jobStatus.notifyJobFinished(needToReschedule);
            JobScheduler.getInstance().onJobStatusFinished(jobStatus);
            clearBindings(jobStatus);
        }
    }
    //endregion
}
