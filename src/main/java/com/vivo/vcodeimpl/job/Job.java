/*
 * Describes one scheduled job: its id, name, sensitivity type, listener or listener class name,
 * callback policy, device conditions, timing and extras. A Job is made either by Builder or from a
 * system JobInfo. Builder fills defaults, turns a daily window into timing, validates the
 * combination and generates an id. A JobInfo's extras bring back the name, class name, policy and
 * initial delay. Most fields are final. The listener can be replaced through setScheduledCallback,
 * and it is the one part a JobInfo cannot restore, so hasCallback also accepts a class name.
 */
package com.vivo.vcodeimpl.job;

import android.app.job.JobInfo;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.Calendar;
import java.util.Random;

/**
 * SMC调度任务的封装。
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class Job {

    //region Enums

    public enum ErrorStage {
        START_ERROR, STOP_ERROR
    }


    /**
     * 作业被跳过的原因，如果跳过，有此原因
     */
    public enum SkipReason {

        /**
         * 作业非法。
         */
        REASON_INVALID_JOB,

        /**
         * 作业要求充电。
         */
        REASON_NOT_CHARGING,

        /**
         * 作业对网络连接有要求。
         */
        REASON_NOT_CONNECTED,

        /**
         * 作业不允许在计费Wi-Fi网络上运行。
         */
        REASON_METERED_WIFI
    }

    /**
     * 回调方法（onScheduled）的执行策略
     */
    public enum CallbackPolicy {

        /**
         * 同步回调，在调度线程中直接执行。
         */
        Sync,

        /**
         * SMC内置异步线程。在SMC的线程池中执行回调。
         */
        BuiltInAsyncThread,

        /**
         * 回调同步执行，业务方自行将IO等耗时任务切换到工作线程。
         */
        CustomAsyncThread,

        /**
         * SMC内置异步进程方式。
         */
        BuiltInAsyncProcess,

        /**
         * 回调同步执行，业务方自行将IO等耗时任务放到独立进程（如jobService）中。
         */
        CustomAsyncProcess;

        /**
         * Maps the stored integer in declaration order: 1 to 4 give BuiltInAsyncThread,
         * CustomAsyncThread, BuiltInAsyncProcess and CustomAsyncProcess. 0, negatives and anything
         * above 4 fall back to Sync, so a missing extra restores a synchronous job.
         */
        public static CallbackPolicy fromValue(int value) {
            switch (value) {
                case 1: {
                    return BuiltInAsyncThread;
                }
                case 2: {
                    return CustomAsyncThread;
                }
                case 3: {
                    return BuiltInAsyncProcess;
                }
                case 4: {
                    return CustomAsyncProcess;
                }
                default:
                    return Sync;
            }
        }
    }
    //endregion


    //region Members
    public final int jobId;
    public final int jobType;  //1- generic job; 2- sensitive job

    /**
     * 回调方式。
     * Callback不可序列化，因此kill后会失效。
     */
    public JobScheduler.JobListener scheduledCallback;

    /**
     * 用于查找实现的包名+类名，用于持久化后的调度。
     */
    public String jobCallbackClassName = "";

    public final CallbackPolicy callbackPolicy;

    public final boolean requireCharging;
    public final boolean requireBatteryNotLow;
    public final boolean requireDeviceIdle;

    public final boolean requireStorageNotLow;
    /**
     * One of the JobInfo NETWORK_TYPE constants; Builder defaults it to NETWORK_TYPE_NONE.
     */
    public final int networkType;
    public final boolean periodic;
    public final long intervalMillis;
    /**
     * Delay before the first run. From a JobInfo it comes from the smc_initial_delay extra, and is
     * 0 when that extra is absent.
     */
    public final long initialDelayMillis;
    public final long periodicFlexMillis;
    /**
     * Null when the Job is rebuilt from a JobInfo that has no extras.
     */
    public String jobName;
    public final boolean persisted;
    public PersistableBundle extras;
    //endregion


    //region Getters

    public int getJobId() {
        return jobId;
    }

    public int getJobType() {
        return jobType;
    }

    public JobScheduler.JobListener getScheduledCallback() {
        return scheduledCallback;
    }

    public String getJobCallbackClassName() {
        return jobCallbackClassName;
    }

    public boolean hasCallback() {
        // True when either a live listener or a lookup class name is present. TextUtils.isEmpty
        // treats a null name as absent; a null name comes from extras that lack smc_cb_class_name.
        return scheduledCallback != null || !TextUtils.isEmpty(jobCallbackClassName);
    }

    public Job.CallbackPolicy getCallbackPolicy() {
        return callbackPolicy;
    }

    /**
     * Return Whether this job requires that the device be charging (or be a
     * non-battery-powered device connected to permanent power, such as Android
     * TV devices) before the job is executed.
     */
    public boolean isRequireCharging() {
        return requireCharging;
    }

    /**
     * Return true if this job requested battery not low.
     *
     * @see android.app.job.JobInfo.Builder#setRequiresBatteryNotLow(boolean)
     */
    public boolean isRequireBatteryNotLow() {
        return requireBatteryNotLow;
    }

    /**
     * Return true if this job requested storage not low.
     *
     * @see android.app.job.JobInfo.Builder#setRequiresStorageNotLow(boolean)
     */
    public boolean isRequireStorageNotLow() {
        return requireStorageNotLow;
    }

    /**
     * Return whether this job requires that the device be in an Idle "maintenance"
     * window.
     */
    public boolean isRequireDeviceIdle() {
        return requireDeviceIdle;
    }

    public int getNetworkType() {
        return networkType;
    }

    /**
     * Returns whether this is a periodic job.
     */
    public boolean isPeriodic() {
        return periodic;
    }

    /**
     * Returns the interval between repetitions of this job, in milliseconds.
     */
    public long getIntervalMillis() {
        return intervalMillis;
    }

    public long getInitialDelayMillis() {
        return initialDelayMillis;
    }

    /**
     * 执行窗口
     *
     * @see JobInfo.Builder#setPeriodic(long, long)
     * <p>
     * 由JobInfo构造且SDK低于24时，为5分钟。
     */
    public long getPeriodicFlexMillis() {
        return periodicFlexMillis;
    }

    public String getJobName() {
        return jobName;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public PersistableBundle getExtras() {
        return extras;
    }

    //endregion


    //region Publics


    public void setScheduledCallback(JobScheduler.JobListener scheduledCallback) {
        this.scheduledCallback = scheduledCallback;
    }

    @Override
    public String toString() {
        // Prints the listener's hashCode rather than the listener itself, and leaves out the
        // battery, storage and idle conditions, the policy and the extras.
        return "Job{" +
                "mJobId=" + jobId +
                ", mJobName=" + jobName +
                ", mJobType=" + jobType +
                ", mIsPersisted=" + persisted +
                ", mJobCallbackClassName=" + jobCallbackClassName +
                ", mJobScheduledCallback=" + (scheduledCallback != null ? scheduledCallback.hashCode() : " null") +
                ", mRequireCharging=" + requireCharging +
                ", mNetworkType=" + networkType +
                ", mPeriodic=" + periodic +
                ", mIntervalMillis=" + intervalMillis +
                ", mInitialDelayInMillis=" + initialDelayMillis +
                ", mPeriodicFlexMillis=" + periodicFlexMillis +
                '}';
    }
    //endregion

    //region APIs for JobInfo API level 21

    public Job(@NonNull JobInfo ji) {
        // Restores a Job from a system JobInfo. No Builder validation runs here, and the SDK
        // checks below default the fields that older JobInfo versions lack.
        jobId = ji.getId();

        jobType = 1;  //1: 普通作业。

        requireCharging = ji.isRequireCharging();

        // Battery and storage requirements are read only on API 26 and above; below that they are
        // false.
        if (Build.VERSION.SDK_INT >= 26) {
            requireBatteryNotLow = ji.isRequireBatteryNotLow();
            requireStorageNotLow = ji.isRequireStorageNotLow();
        } else {
            requireBatteryNotLow = false;
            requireStorageNotLow = false;
        }

        requireDeviceIdle = ji.isRequireDeviceIdle();
        networkType = ji.getNetworkType();

        periodic = ji.isPeriodic();
        intervalMillis = ji.getIntervalMillis();

        // Flex is read from the JobInfo on API 24 and above. Below that, the 5-minute value
        // matches the Builder default.
        if (Build.VERSION.SDK_INT >= 24) {
            periodicFlexMillis = ji.getFlexMillis();
        } else {
            periodicFlexMillis = 5L * 60 * 1000;    // 5 mins
        }

        persisted = ji.isPersisted();
        // The name, class name, policy and initial delay travel in extras under smc_ keys. A
        // missing string key gives null, so jobCallbackClassName can end up null rather than
        // empty.
        if (ji.getExtras() != null) {
            jobCallbackClassName = ji.getExtras().getString("smc_cb_class_name");
            jobName = ji.getExtras().getString("smc_job_name");
            callbackPolicy = CallbackPolicy.fromValue(ji.getExtras().getInt("smc_callback_policy", 0));
            initialDelayMillis = ji.getExtras().getLong("smc_initial_delay", 0);
            extras = ji.getExtras();
        } else {
            // Without extras, the class name keeps its empty initializer while jobName and extras
            // stay null.
            callbackPolicy = CallbackPolicy.Sync;
            initialDelayMillis = 0;
        }
        // A JobInfo carries no listener; one must be attached through setScheduledCallback, or the
        // class name used instead.
        scheduledCallback = null;
    }

    //endregion

    //region Job com.vivo.vcodeimpl.job.Builder

    private Job(Builder builder) {
        // Copies every Builder field. The listener and the extras bundle are the same objects the
        // Builder holds, not copies.
        jobId = Builder.getJobId(builder);
        jobType = Builder.getJobType(builder);
        scheduledCallback = Builder.getScheduledCallback(builder);
        requireCharging = Builder.isRequireCharging(builder);
        requireBatteryNotLow = Builder.isRequireBatteryNotLow(builder);
        requireStorageNotLow = Builder.isRequireStorageNotLow(builder);
        requireDeviceIdle = Builder.isRequireDeviceIdle(builder);
        networkType = Builder.getNetworkType(builder);
        periodic = Builder.isPeriodic(builder);
        intervalMillis = Builder.getIntervalMillis(builder);
        initialDelayMillis = Builder.getInitialDelayMillis(builder);
        periodicFlexMillis = Builder.getFlexMillis(builder);
        jobName = Builder.getJobName(builder);
        persisted = Builder.isPersisted(builder);
        jobCallbackClassName = Builder.getCallbackClassName(builder);
        extras = Builder.getExtras(builder);
        callbackPolicy = Builder.getCallbackPolicy(builder);
    }

    /**
     * 请务必使用Job#Builder构造Job对象。
     * <p>
     * Job指定回调处理逻辑的构造器。
     *
     * <p>
     * <b>参考用伪代码</b>
     * <code>
     * Job job = new Job.Builder(myModule)
     * .setPeriodic(1000 * 30, 1000 * 30)
     * .setJobName(jobName)
     * .build();
     * </code>
     */
    public static final class Builder {

        /**
         * Marks an id not yet chosen; build() replaces it with a generated id.
         */
        private final int INVALID_JOB_ID = -1;

        public int jobId;

        public String jobName;
        public int jobType;
        public boolean persisted;
        public JobScheduler.JobListener scheduledCallback;

        /**
         * 用于查找实现的包名+类名，用于持久化后的调度。
         */
        public String callbackClassName;
        public CallbackPolicy callbackPolicy;
        public boolean requireCharging;
        public boolean requireDeviceIdle;
        public boolean requireBatteryNotLow;
        public boolean requireStorageNotLow;
        public int networkType;
        public long intervalMillis;
        public boolean periodic;
        public long initialDelayMillis;
        public long flexMillis;
        public PersistableBundle extras;

        public Builder() {
            // The defaults make a sensitive (type 2), non-persisted, synchronous, one-shot job
            // with a 3-minute interval, a 3-minute initial delay and a 5-minute flex. Because the
            // type is sensitive, build() rejects persistence and the battery, idle and storage
            // conditions unless setSensitive(false) is called.
            jobId = INVALID_JOB_ID;
            jobName = "";
            jobType = 2;
            persisted = false;
            callbackClassName = "";
            callbackPolicy = CallbackPolicy.Sync;

            requireCharging = false;
            requireDeviceIdle = false;

            requireBatteryNotLow = false;
            requireStorageNotLow = false;

            networkType = JobInfo.NETWORK_TYPE_NONE;
            intervalMillis = 3 * 60 * 1000L;    // default: 3 minutes
            periodic = false;
            initialDelayMillis = 3 * 60 * 1000L;
            flexMillis = 5 * 60 * 1000L;    // 5 mins
        }

        /**
         * 构造任务时，提供{@link JobScheduler.JobListener}作为任务回调处理逻辑。
         *
         * @param scheduledCallback 作业调度后的回调处理逻辑。
         */
        public Builder(@NonNull JobScheduler.JobListener scheduledCallback) {
            // this() runs first so that every default is in place before the listener is stored.
            this();
            this.scheduledCallback = scheduledCallback;
        }

        public Job.Builder setJobName(String mJobName) {
            jobName = mJobName;
            return this;
        }

        public Job.Builder setCallbackPolicy(CallbackPolicy policy) {
            callbackPolicy = policy;
            return this;
        }
        /**
         * Set basic description of the kind of network your job requires.
         *
         * @param networkType Care about whether or not the device can access a
         *                    network, this param must be one of
         *                    JobInfo#NETWORK_TYPE_NONE, JobInfo#NETWORK_TYPE_ANY
         *                    or JobInfo#NETWORK_TYPE_UNMETERED.
         */
        public Job.Builder setNetworkType(int networkType) {
            this.networkType = networkType;
            return this;
        }

        /**
         * Set's the job type as either 1 (generic) or 2 (sensitive).
         */
        public Job.Builder setSensitive(boolean isSensitive) {
            if (isSensitive) {
                jobType = 2;
            } else {
                jobType = 1;
            }
            return this;
        }

        /**
         * 设置，在电池不低时，执行作业。
         *
         * @param requiresBatteryNotLow Whether or not the device's battery level
         *                              must not be low.
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        public Job.Builder setRequireBatteryNotLow(boolean requiresBatteryNotLow) {
            // Setting this on a sensitive job makes build() throw.
            this.requireBatteryNotLow = requiresBatteryNotLow;
            return this;
        }

        /**
         * 指定{@link JobScheduler.JobListener}的单次延时任务执行时间。
         * <p>
         * 注意：此方法将覆盖setPeriodic的设定，只有延时执行一次。
         *
         * @param oneShotDelay Milliseconds before the job will be executed.
         */
        public Job.Builder setOneShotDelay(long oneShotDelay) {
            // The delay is kept in intervalMillis. initialDelayMillis and flexMillis keep their
            // earlier values, and a later setPeriodic call turns periodic back on.
            this.periodic = false;
            this.intervalMillis = oneShotDelay;
            return this;
        }

        /**
         * 指定{@link JobScheduler.JobListener}的循环任务执行间隔。
         *
         * @param intervalMillis     Milliseconds per cycle.
         * @param initialDelayMillis Set the decision cycle starts executing the earliest
         * @see JobInfo.Builder#setPeriodic(long, long)
         */
        public Job.Builder setPeriodic(long intervalMillis, long initialDelayMillis) {
            // Uses a 5-minute flex.
            return setPeriodic(intervalMillis, initialDelayMillis, 5 * 60 * 1000);  // 默认5分钟
        }

        /**
         * 指定{@link JobScheduler.JobListener}的循环任务执行间隔。
         *
         * @param intervalMillis Milliseconds per cycle
         * @param flexMillis     In each cycle, the job performs the execution window, note:
         *                       in each interval's final flexMillis of time so the system can
         *                       effectively batch work together.
         * @see JobInfo.Builder#setPeriodic(long, long)
         */
        public Job.Builder setPeriodic(long intervalMillis, long initialDelayMillis, long flexMillis) {
            // Overrides any earlier setOneShotDelay. build() rejects an interval under 60,000 ms
            // once periodic is set.
            this.periodic = true;
            this.intervalMillis = intervalMillis;
            this.initialDelayMillis = initialDelayMillis;
            this.flexMillis = flexMillis;
            return this;
        }

        /**
         * 设置，每天在主循环的某一时段的执行计划。
         *
         * @param startHour 从几点开始（包括这点）
         * @param endHour   到几点结束（不包括这点）
         * @param isRepeat  是每天设置还是只设置一次。
         */
        public Job.Builder setDailyWindow(int startHour, int endHour, boolean isRepeat) {
            // The start hour must lie in 0..23 and the end hour in 0..24, and they must differ.
            // Equal hours throw rather than meaning a full day.
            if (startHour < 0 || startHour >= 24 || endHour < 0 || endHour > 24 || startHour == endHour) {
                throw new IllegalArgumentException("error duration param!!");
            }
            // A window that crosses midnight wraps: start 22 and end 2 give 2 + (24 - 22) = 4
            // hours, while start 9 and end 11 give 2.
            int durationTime = startHour < endHour ? endHour - startHour : endHour + (24 - startHour);
            // Picks a random point inside the window, spreading jobs across it; a 2-hour window
            // gives an offset in [0, 7,200,000) ms.
            long offset = (long) randomInRange(0, durationTime * 3600 * 1000);

            long nowTime = System.currentTimeMillis();
            long nextExecuteTime = QualityPowerManager.getHourTimeOfDay(nowTime, startHour) + offset;
            // If the chosen time is earlier than now, it is moved one calendar day later before
            // the delay is taken.
            if (nextExecuteTime < nowTime) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(nextExecuteTime);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                nextExecuteTime = calendar.getTimeInMillis();
            }
            long delay = nextExecuteTime - nowTime;
            // jobName is whatever was set before this call, which is empty by default.
            LogUtil.d("SmartJob", String.format("%s, setDuration：%s", jobName, QualityPowerManager.getDateFormat().format(nextExecuteTime)));
            // A repeating window becomes a 24-hour periodic job whose first run is the computed
            // delay. A one-off window becomes a one-shot delay.
            if (isRepeat) {
                setPeriodic(24 * 3600 * 1000, delay);
            } else {
                setOneShotDelay(delay);
            }
            return this;
        }

        /**
         * Returns a value in [min, max), since nextDouble lies in [0, 1).
         */
        private double randomInRange(double min, double max) {
            double range = max - min;
            double scaled = new Random().nextDouble() * range;
            return scaled + min;
        }

        /**
         * 构建Job。名称为空、周期间隔过短、敏感作业设置了不支持的条件、
         * 持久化作业未提供回调类名或回调类不存在时，抛出{@link IllegalArgumentException}。
         *
         * @return 构建好的Job
         */
        public Job build() {
            if (TextUtils.isEmpty(jobName)) {
                throw new IllegalArgumentException("Job's name must be specified!");
            }
            // A periodic interval below one minute fails, for example 59,999 ms. A one-shot delay
            // has no lower bound here.
            if (intervalMillis < 1 * 60 * 1000 && periodic) {
                throw new IllegalArgumentException("Periodic job, but interval too small");
            }

            // sensitive的检验
            if (jobType == 2) {
                if (persisted) {
                    throw new IllegalArgumentException("Sensitive job's persist is not supported!");
                }
                if (requireBatteryNotLow) {
                    throw new IllegalArgumentException("RequiresBatteryNotLow is not supported for sensitive!");
                }
                if (requireDeviceIdle) {
                    throw new IllegalArgumentException("RequiresDeviceIdle is not supported for sensitive!");
                }
                if (requireStorageNotLow) {
                    throw new IllegalArgumentException("RequiresStorageNotLow is not supported for sensitive!");
                }
            }

            // A persisted job must name a listener class. This runs after the sensitive checks, so
            // a persisted sensitive job fails on the earlier persistence check.
            if (persisted) {
                if (TextUtils.isEmpty(callbackClassName)) {
                    throw new IllegalArgumentException("JobCallbackClassName must be provided for persisted job!");
                }
            }

            // call back
            if (!TextUtils.isEmpty(callbackClassName)) {
                try {
                    // Class.forName proves the class can be loaded, and it also initializes the
                    // class, running its static initializers. A missing class becomes an
                    // IllegalArgumentException.
                    Class.forName(callbackClassName);
                } catch (ClassNotFoundException classNotFound) {
                    classNotFound.printStackTrace();
                    throw new IllegalArgumentException("The class of " + callbackClassName + " is not found!");
                }
            }


            // An id already set on the builder is kept; otherwise JobIdHelper supplies one from
            // its range.
            if (jobId == INVALID_JOB_ID) {
                // 生成JobId
                jobId = JobIdHelper.generateJobId();
            }

            // The id is rejected if it is still -1 after generation.
            if (jobId == INVALID_JOB_ID) {
                // 生成Id失败
                throw new RuntimeException("Invalid jobId or fail to generate.");
            }
            return new Job(this);
        }

        /**
         * These static accessors feed the private Job constructor.
         */
        public static int getJobId(Builder builder) {
            return builder.jobId;
        }

        public static int getJobType(Builder builder) {
            return builder.jobType;
        }

        public static JobScheduler.JobListener getScheduledCallback(Builder builder) {
            return builder.scheduledCallback;
        }

        public static boolean isRequireCharging(Builder builder) {
            return builder.requireCharging;
        }

        public static boolean isRequireBatteryNotLow(Builder builder) {
            return builder.requireBatteryNotLow;
        }

        public static boolean isRequireStorageNotLow(Builder builder) {
            return builder.requireStorageNotLow;
        }

        public static boolean isRequireDeviceIdle(Builder builder) {
            return builder.requireDeviceIdle;
        }

        public static int getNetworkType(Builder builder) {
            return builder.networkType;
        }

        public static boolean isPeriodic(Builder builder) {
            return builder.periodic;
        }

        public static long getIntervalMillis(Builder builder) {
            return builder.intervalMillis;
        }

        public static long getInitialDelayMillis(Builder builder) {
            return builder.initialDelayMillis;
        }

        public static long getFlexMillis(Builder builder) {
            return builder.flexMillis;
        }

        public static String getJobName(Builder builder) {
            return builder.jobName;
        }

        public static boolean isPersisted(Builder builder) {
            return builder.persisted;
        }

        public static String getCallbackClassName(Builder builder) {
            return builder.callbackClassName;
        }

        public static PersistableBundle getExtras(Builder builder) {
            return builder.extras;
        }

        public static CallbackPolicy getCallbackPolicy(Builder builder) {
            return builder.callbackPolicy;
        }
    }
    //endregion
}
