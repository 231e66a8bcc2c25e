/*
 * Provides one process-wide executor backed by a single worker thread, created on the first
 * getInstance call through the holder class. Tasks from execute and submit run one at a time in
 * submission order. Callers such as TrackerConfig rely on that order so that setup queued first
 * finishes before later settings are applied.
 */
package com.vivo.vcode.executor;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.StringUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class TrackerExecutor {
    public static final String TAG = RuleUtil.genTag(TrackerExecutor.class);

    /**
     * Assigned by the private constructor, which runs once when SingletonHolder is loaded.
     */
    public static ExecutorService executor;

    /**
     * 静态内部类,实现了单例的按需加载
     */
    public static class SingletonHolder {
        public static final TrackerExecutor instance = new TrackerExecutor();

        public static TrackerExecutor getInstance() {
            return instance;
        }
    }

    public static TrackerExecutor getInstance() {

        return SingletonHolder.getInstance();
    }

    /**
     * 构造函数
     */
    private TrackerExecutor() {

        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            public final AtomicInteger threadIndex = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                // Names threads TrackerCore-1, TrackerCore-2 and so on. A later number appears
                // only if the executor replaces a thread that died from an uncaught exception.
                Thread thread = new Thread(runnable
                        , StringUtil.concat("TrackerCore", "-", threadIndex.getAndIncrement()));
                // Each worker thread is set to run at Thread.MAX_PRIORITY.
                if (thread.getPriority() != Thread.MAX_PRIORITY) {
                    thread.setPriority(Thread.MAX_PRIORITY);
                }
                return thread;
            }
        });
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public <V> Future<V> submit(Callable<V> callable) {
        return executor.submit(callable);
    }
}
