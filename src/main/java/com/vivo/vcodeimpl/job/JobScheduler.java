/*
 * Runs the SDK's jobs on Android's JobScheduler and keeps a JobStatus for each job id it
 * scheduled. A run starts in startJobFromService, which looks up the status, checks isJobRunnable,
 * binds the service's callback and then calls startJob; a listener that finishes on the calling
 * thread ends the run at once. A listener that goes on elsewhere ends it later through
 * handleCallbackFinished. initState and initCallbacks must have run before any other method, since
 * they create the map and the handler, and start must be called before any job is allowed to run.
 */
package com.vivo.vcodeimpl.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's jobs on Android's JobScheduler: each Job becomes a JobInfo for VCodeJobService; when
 * the system starts it, the service hands it back here and the job's listener runs (on the
 * caller's thread or the SDK's pool, by the job's callback policy). The job is finished towards
 * the system when its listener is done.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public final class JobScheduler extends AbstractJobScheduler {
    private static final String TAG = RuleUtil.genTag(JobScheduler.class);
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile JobScheduler sInstance;

    /**
     * Keyed by job id and created in initState; a ConcurrentHashMap, because the service's
     * callbacks and the SDK's own threads read and change it.
     */
    private Map<Integer, JobStatus> jobs;
    private JobHandler handler;
    /**
     * Read by isJobRunnable: until start and after stop, the service's job starts are refused.
     */
    private volatile boolean started;

    /** What a job runs. */
    public interface JobListener {
        void onJobScheduled(Context context, Job job);

        /** The system stopped the job early; true to run it again later. */
        boolean onStopJob(Job job);
    }

    private JobScheduler(Context context) {
        super(context);
    }

    /**
     * The first call takes its context from TrackerConfigImpl, so that context must be set before
     * the scheduler is first used.
     */
    public static JobScheduler getInstance() {
        if (sInstance == null) {
            synchronized (JobScheduler.class) {
                if (sInstance == null) {
                    sInstance = new JobScheduler(TrackerConfigImpl.getInstance().getContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void initState() {
        jobs = new ConcurrentHashMap<>();
    }

    @Override
    public void initCallbacks() {
        handler = new JobHandler();
    }

    @Override
    public void onInitState() {
        LogUtil.d(TAG, "jobs: " + jobs.keySet());
    }

    private android.app.job.JobScheduler system() {
        return (android.app.job.JobScheduler) getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public void start() {
        started = true;
        onInitState();
    }

    /**
     * Clears started before cancelling, so a start arriving during the loop is refused; removing
     * keys while iterating a ConcurrentHashMap's key set is allowed.
     */
    public void stop() {
        started = false;
        for (Integer jobId : jobs.keySet()) {
            cancel(jobId, true);
        }
    }

    /**
     * Turns the job into a JobInfo for VCodeJobService. The battery and storage conditions are set
     * only on Android O and later. A periodic job gets an interval and flex window, and a one-shot
     * job gets its initial delay as minimum latency. Returns true only when the system reports
     * RESULT_SUCCESS.
     */
    public boolean schedule(@NonNull Job job) {
        JobInfo.Builder builder = new JobInfo.Builder(job.getJobId(),
                new ComponentName(getContext(), VCodeJobService.class))
                .setRequiredNetworkType(job.getNetworkType())
                .setRequiresCharging(job.isRequireCharging())
                .setRequiresDeviceIdle(job.isRequireDeviceIdle());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setRequiresBatteryNotLow(job.isRequireBatteryNotLow());
            builder.setRequiresStorageNotLow(job.isRequireStorageNotLow());
        }
        if (job.isPeriodic()) {
            builder.setPeriodic(job.getIntervalMillis(), job.getPeriodicFlexMillis());
        } else {
            builder.setMinimumLatency(job.getInitialDelayMillis());
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString("smc_job_name", job.getJobName());
        // The policy is stored as its enum ordinal, so reordering that enum changes what stored
        // extras mean.
        extras.putInt("smc_callback_policy", job.getCallbackPolicy().ordinal());
        extras.putLong("smc_initial_delay", job.getInitialDelayMillis());
        builder.setExtras(extras);
        // The status is stored before the system call, replacing any earlier status with the same
        // id, and stays in the map whatever result the system gives.
        jobs.put(job.getJobId(), new JobStatus(job));
        int result = system().schedule(builder.build());
        LogUtil.d(TAG, "schedule job#" + job.getJobId() + " " + job.getJobName() + " result " + result);
        return result == android.app.job.JobScheduler.RESULT_SUCCESS;
    }

    public boolean addJob(@NonNull Job job) {
        return schedule(job);
    }

    /**
     * With cancelSystemJob false the system job stays pending; when the system starts it,
     * startJobFromService finds no status and returns false.
     */
    public void cancel(int jobId, boolean cancelSystemJob) {
        jobs.remove(jobId);
        if (cancelSystemJob) {
            system().cancel(jobId);
        }
    }

    public void removeJob(int jobId, boolean cancelSystemJob) {
        cancel(jobId, cancelSystemJob);
    }

    @Override
    public boolean hasJob(int jobId) {
        return jobs.containsKey(jobId);
    }

    public JobStatus getJobStatus(int jobId) {
        return jobs.get(jobId);
    }

    /** A run is over: a one-shot job is forgotten, a periodic one waits for its next run. */
    public void onJobStatusFinished(@NonNull JobStatus jobStatus) {
        // markFinished returns how long the run took, in milliseconds, which is only logged.
        long elapsed = jobStatus.markFinished();
        LogUtil.d(TAG, "job#" + jobStatus.getJobId() + " finished in " + elapsed + " ms");
        if (!jobStatus.getJob().isPeriodic()) {
            jobs.remove(jobStatus.getJobId());
        }
    }

    public void handleCallbackFinished(int jobId) {
        // The handler decides how the bound service callback is told that this job is done.
        handler.sendFinishedMessage(jobId, false);
    }

    public void recordStartError(@NonNull JobStatus jobStatus, Throwable ex) {
        jobStatus.markError();
        LogUtil.e(TAG, "job#" + jobStatus.getJobId() + " failed to start", ex);
    }

    @Override
    public boolean isJobRunnable(@NonNull JobStatus jobStatus) {
        // Both conditions must hold: the scheduler is started, and the job has a callback to run.
        return started && jobStatus.getJob().hasCallback();
    }

    /** The service started a job: runs it; true while it still runs on another thread. */
    public boolean startJobFromService(int jobId, JobFinishCallback callback, JobParameters params) {
        JobStatus jobStatus = jobs.get(jobId);
        if (jobStatus == null || !isJobRunnable(jobStatus)) {
            LogUtil.w(TAG, "no runnable job#" + jobId);
            return false;
        }
        // Binding comes before startJob, because startJob clears the bindings right away when the
        // listener finishes synchronously.
        handler.bindService(jobStatus, callback, params);
        return startJob(jobStatus);
    }

    public boolean stopJobFromService(int jobId, JobFinishCallback callback, JobParameters params) {
        JobStatus jobStatus = jobs.get(jobId);
        // An unknown id returns false, so the system is not asked to run it again.
        return jobStatus != null && stopJob(jobStatus);
    }

    @Override
    public boolean startJob(@NonNull JobStatus jobStatus) {
        // Marks the start before calling the listener, so the elapsed time from markFinished
        // counts the listener's own run.
        jobStatus.markStarted();
        boolean async;
        try {
            async = callOnJobScheduled(jobStatus);
        } catch (RuntimeException e) {
            onJobStatusFinished(jobStatus);
            handler.clearBindings(jobStatus);
            return false;
        }
        // A synchronous run ends here; an async one stays bound until handleCallbackFinished.
        if (!async) {
            onJobStatusFinished(jobStatus);
            handler.clearBindings(jobStatus);
        }
        return async;
    }

    @Override
    public boolean stopJob(@NonNull JobStatus jobStatus) {
        jobStatus.markStopped();
        JobListener listener = jobStatus.getJob().getScheduledCallback();
        // With no listener the job is not rescheduled.
        boolean reschedule = listener != null && listener.onStopJob(jobStatus.getJob());
        handler.clearBindings(jobStatus);
        return reschedule;
    }
}
