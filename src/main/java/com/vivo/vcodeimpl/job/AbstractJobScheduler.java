/*
 * Base class for the job schedulers. A subclass supplies state setup, callback registration, job
 * lookup and the runnable, start and stop checks. This class holds the Context and runs a job's
 * scheduled listener according to the job's CallbackPolicy. callOnJobScheduled reads the Job from
 * a JobStatus, chooses how and on which thread the listener runs, and tells the caller whether
 * completion will be reported later. Each listener call goes through startJobCallback, which
 * records the running thread and process and turns any failure into a recorded start error and a
 * RuntimeException.
 */
package com.vivo.vcodeimpl.job;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.core.VCodeThreadPool;

/**
 * 作业调度器的公共基类。
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public abstract class AbstractJobScheduler {

    /**
     * 所在程序环境的上下文。
     */
    public Context context;

    /**
     * initState and initCallbacks run from this constructor, before any subclass field initializer
     * or constructor body, so their overrides must not depend on subclass fields set there.
     */
    public AbstractJobScheduler(Context context) {
        this.context = context;
        initState();
        initCallbacks();
    }

    public abstract void initState();

    public abstract void initCallbacks();

    public abstract void onInitState();

    public abstract boolean hasJob(int jobId);

    /**
     * Returns true only for BuiltInAsyncThread, CustomAsyncThread and CustomAsyncProcess, where
     * completion is reported after this returns. A missing job, a missing listener, Sync and
     * BuiltInAsyncProcess all give false.
     */
    public boolean callOnJobScheduled(@NonNull JobStatus jobStatus) {
        final Job job = jobStatus.getJob();

        if (job == null) {
            return false;
        }

        final JobScheduler.JobListener listener = job.getScheduledCallback();

        if (listener == null) {
            // 无实体回调
            return false;
        }

        Job.CallbackPolicy policy = job.getCallbackPolicy();
        boolean isAsync = false;

        switch (policy) {
            case Sync:
                // 同步执行方式
                isAsync = false;
                startJobCallback(jobStatus, job, listener);
                break;

            case BuiltInAsyncThread:
                // 异步线程执行方式
                LogUtil.d("JobManager", String.format("callOnJobScheduledByPolicy:job#%d, %s, BuiltInAsyncThread", job.getJobId(), job.getJobName()));
                // The listener runs on a pool thread and handleCallbackFinished follows it on that
                // thread. If the listener throws, the RuntimeException leaves run() before
                // handleCallbackFinished is reached.
                VCodeThreadPool.getInstance().submit(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d("JobManager", String.format("callOnJobScheduledByPolicy:job#%d, %s, runInBackground", job.getJobId(), job.getJobName()));
                        startJobCallback(jobStatus, job, listener);
                        JobScheduler.getInstance().handleCallbackFinished(jobStatus.getJobId());
                    }
                });

                isAsync = true;
                break;

            case CustomAsyncThread:
            case CustomAsyncProcess:
                // Both custom policies call the listener on this thread, as Sync does, but return
                // true so that completion is left to work the listener hands off.
                startJobCallback(jobStatus, job, listener);
                isAsync = true;
                break;

            case BuiltInAsyncProcess:
                isAsync = false;
                // 不调用scheduled回调，直接结束。
                JobScheduler.getInstance().handleCallbackFinished(jobStatus.getJobId());

                break;
            default:
                break;
        }

        return isAsync;
    }

    /**
     * 检查作业是否可以调度。
     *
     * @return 如果此作业可以运行，则为true。
     */
    public abstract boolean isJobRunnable(@NonNull JobStatus jobStatus);

    public abstract boolean stopJob(@NonNull JobStatus jobStatus);

    public abstract boolean startJob(@NonNull JobStatus jobStatus);

    /**
     * @return 环境的上下文对象
     */
    public final Context getContext() {
        return this.context;
    }

    /**
     * Thread info is captured first so that it records the thread that actually runs the listener,
     * which is a pool thread under BuiltInAsyncThread. This returns false or throws.
     */
    private boolean startJobCallback(@NonNull JobStatus jobStatus, @NonNull Job job, @NonNull JobScheduler.JobListener listener) {
        try {
            // 定点捕获当前线程和进程
            jobStatus.captureThreadInfo();
            listener.onJobScheduled(getContext(), job);
            LogUtil.d("JobManager", String.format("Call onJobScheduled: %s", job.getJobName()));
        } catch (Throwable ex) {
            LogUtil.e("JobManager", String.format("Error occurs when start job#%d", job.getJobId()), ex);
            JobScheduler.getInstance().recordStartError(jobStatus, ex);
            throw new RuntimeException(String.format("Error occurs when calling onJobScheduled(): #%d, %s", job.getJobId(), job.getJobName()), ex);
        }
        return false;
    }

}
