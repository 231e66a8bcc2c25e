/*
 * Persisted per-appId counters of event count and flow for immediate uploads (type 1) and batch
 * uploads (type 0), stored as preference fields under the named keys and read in full at
 * construction. addCount and addFlow update them under lock2, and addAndCheck adds and commits
 * only when the policy limits that type. isLimitReached compares the counters with the policy's
 * limits, and resetIfExpired zeroes them once a day has passed since resetTime.
 */
package app.upload.core;

import android.content.Context;

import app.config.RemoteDataConfig;
import app.config2.ProcessInfo;
import app.db.PreferenceCache;

import java.util.concurrent.TimeUnit;

/**
 * Traffic Counter
 *
 */
@PreferenceCache.PrefFile(name = "traffic-stats")
public class TrafficStats extends PreferenceCache {
    /**
     * 24 hours, that is 86,400,000 ms.
     */
    public static final long ONE_DAY_MILLIS = TimeUnit.HOURS.toMillis(24L);
    /**
     * 实时上报事件数  InstantEventCount
     */
    @PrefField(key = "immediate-count")
    public volatile int immediateCount = 0;

    /**
     * 实时上报流量
     */
    @PrefField(key = "immediate-flow")
    public volatile long immediateFlow = 0;

    /**
     * 批量上报事件数  BatchEventCount
     */
    @PrefField(key = "delay-count")
    public volatile int delayCount = 0;

    /**
     * 批量上报流量
     */
    @PrefField(key = "delay-flow")
    public volatile long delayFlow = 0;

    @PrefField(key = "reset-time")
    public volatile long resetTime = 0L;

    /**
     * 重置时间是否已更新
     */
    public boolean reset = false;

    /**
     * Guards the += updates and the zeroing, because volatile fields alone do not make
     * read-modify-write atomic.
     */
    public Object lock2 = new Object();

    public TrafficStats(Context context, ProcessInfo processInfo, String appId) {
        super(context, processInfo.getProcessSuffix(), appId);
        readAll(true);//强制读取数据
    }

    /**
     * Returns false for netType 1, for a type that checkLimit rejects, and for any type other than
     * 0 or 1. Otherwise the result is cfg2's check whether that type's count or flow reached its
     * limit.
     */
    public boolean isLimitReached(int eventType, RemoteDataConfig cfg2, int netType) {
        if (netType == 1) {
            return false;
        }

        if (!checkLimit(eventType, cfg2)) {
            return false;
        }

        // eventType 1: 实时上报, 0: 批量上报
        if (eventType == 1) {
            return cfg2.isImmediateLimitReached(immediateCount, immediateFlow);
        } else if (eventType == 0) {
            return cfg2.isLimitReached(delayCount, delayFlow);
        }

        return false;
    }

    public boolean resolveFileName() {
        return reset;
    }

    /**
     * The int flow is added to a long field; an eventType other than 0 or 1 changes nothing.
     */
    public final TrafficStats addFlow(int eventType, int flow) {
        synchronized (lock2) {
            if (eventType == 1) {
                immediateFlow += flow;
            } else if (eventType == 0) {
                delayFlow += flow;
            }
        }
        return this;
    }

    /**
     * Returns false without counting when checkLimit says the type is not limited; otherwise it
     * returns the result of commitAll.
     */
    public boolean addAndCheck(int eventType, int count, int flow, RemoteDataConfig cfg) {
        if (!checkLimit(eventType, cfg)) {
            return false;
        }
        addCount(eventType, count);
        addFlow(eventType, flow);
        return commitAll();
    }

    public boolean resetIfExpired() {
        final long now = System.currentTimeMillis();
        boolean reset = false;
        // Math.abs also treats a clock moved back a day or more as expired: with resetTime
        // 100000000 and now 10000000, the difference of 90000000 ms is at least a day, so the
        // counters are zeroed.
        if (resetTime > 0L && (Math.abs(now - resetTime) >= ONE_DAY_MILLIS)) {
            synchronized (lock2) {
                immediateCount = 0;
                immediateFlow = 0L;
                delayCount = 0;
                delayFlow = 0L;
            }
            reset = true;
        }

        // On the first call, when resetTime is 0, the time is set and the flag raised, but the
        // method returns false because no counters were zeroed and commitAll is not called.
        if (reset || resetTime <= 0L) {
            resetTime = now;
            this.reset = true;
        }

        return reset && commitAll();

    }

    public final TrafficStats addCount(int eventType, int count) {
        synchronized (lock2) {
            if (eventType == 1) {
                immediateCount += count;
            } else if (eventType == 0) {
                delayCount += count;
            }
        }
        return this;
    }

    /**
     * Type 1 asks whether immediate uploads are limited, type 0 whether delayed ones are, and any
     * other type gives false.
     */
    public final boolean checkLimit(int eventType, RemoteDataConfig cfg2) {
        if (eventType == 1) {
            return cfg2.isImmediateLimited();
        } else if (eventType == 0) {
            return cfg2.isDelayLimited();
        }
        return false;
    }

}
