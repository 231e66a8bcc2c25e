/*
 * Shared thread pool that runs SDK background work, such as EventBatcher flushes and ReportJob
 * runs, through a lazily held singleton. Tasks queue without limit; after each submit, a queue
 * holding 100 or more tasks is reported to QualityManager under the SDK's own module id.
 */
package com.vivo.vcodeimpl.core;

import androidx.annotation.NonNull;

import com.vivo.vcodeimpl.event.quality.QualityManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class VCodeThreadPool {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * At most 2 core threads: 8 CPUs give min(2, min(7, 4)) = 2, and a single CPU gives 0.
     */
    public static final int CORE_POOL_SIZE = Math.min(2, Math.min(CPU_COUNT - 1, 4));
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2;
    public static final int KEEP_ALIVE_SECONDS = 120;
    /**
     * An unbounded queue, so execute queues tasks rather than rejecting them.
     */
    public final static BlockingQueue<Runnable> QUEUE = new LinkedBlockingQueue<>();
    public static final int MAX_THREAD_COUNT = 100;

    /**
     * Names threads "VCodeThreadPool#1", "#2" and so on, in creation order.
     */
    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        public final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "VCodeThreadPool#" + counter.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }

    };

    public static class InstanceHolder {
        public static final VCodeThreadPool instance = new VCodeThreadPool();

        public static VCodeThreadPool getInstance() {
            return instance;
        }
    }

    public static VCodeThreadPool getInstance() {
        return InstanceHolder.getInstance();
    }

    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                QUEUE, THREAD_FACTORY);
        // Core threads also end after 120 idle seconds, so an idle pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
        THREAD_POOL_EXECUTOR = executor;
    }

    private VCodeThreadPool() {
    }

    /**
     * The task is queued first, so the size check counts it too.
     */
    public void submit(Runnable runnable) {
        THREAD_POOL_EXECUTOR.execute(runnable);
        // Reported on every submit while the backlog stays at or above 100, not just once.
        if (MAX_THREAD_COUNT <= QUEUE.size()) {
            QualityManager.getInstance().onThreadCountIncrease(ModuleIdManager.getSelfModuleId());
        }
    }
}
