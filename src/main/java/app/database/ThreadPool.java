/*
 * Lazily creates one fixed-size ThreadPoolExecutor per instance, using double-checked locking on a
 * volatile field. All of its threads carry the same name and are non-daemon, and the work queue is
 * unbounded.
 */
package app.database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 数据库执行线程池类
 *
 */
public final class ThreadPool {

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example: 8 processors give min(7, 4) = 4 and then max(2, 4) = 4; 2 processors give min(1, 4)
     * = 1, which is raised to 2.
     */
    public static final int MAX_THREADS = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    public final Object lock = new Object();
    public String threadName;
    public volatile ThreadPoolExecutor executor;

    public ThreadPool(String threadName) {
        this.threadName = threadName;
    }

    public ExecutorService getExecutor() {
        if (executor != null) {
            return executor;
        }
        synchronized(lock) {
            if (executor != null) {
                return executor;
            }
            ThreadPoolExecutor newExecutor = new ThreadPoolExecutor(MAX_THREADS, MAX_THREADS, 30L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), createThreadFactory(threadName, false));
            // Core and maximum sizes are equal, so this setting alone lets idle threads end after
            // 30 seconds instead of staying alive.
            newExecutor.allowCoreThreadTimeOut(true);
            executor = newExecutor;
        }
        return executor;
    }

    public static ThreadFactory createThreadFactory(final String threadName, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread result = new Thread(runnable, threadName);
                result.setDaemon(daemon);
                return result;
            }
        };
    }


}
