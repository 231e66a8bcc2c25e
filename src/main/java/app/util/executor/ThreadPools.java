/*
 * Hands out task runners: one shared pool for tasks whose order does not matter, and a new
 * single-thread runner on each call for ordered or storage work. newThreadFactory gives each
 * pool's threads a fixed name, the crash handler from CrashHandlers and the chosen daemon flag.
 */
package app.util.executor;

import app.http.util.CrashHandlers;
import java.util.concurrent.ThreadFactory;

public class ThreadPools {

    /**
     * 默认的异步执行器
     */
    public static final TaskRunner DEFAULT_RUNNER = new UploadExecutor();

    /**
     * 获取默认的异步任务执行器，运用于不关心执行顺序的异步任务
     *
     * @return 默认的异步任务执行器
     */
    public static TaskRunner getDefault() {
        return DEFAULT_RUNNER;
    }

    /**
     * 获取一个顺序执行的异步任务执行器，任务按照提交顺序执行
     *
     * @return 新建的顺序异步任务执行器
     */
    public static TaskRunner newSerial() {
        // Each call creates a new executor with its own worker, so callers must keep the instance
        // to keep tasks in order.
        return new SerialExecutor();
    }

    /**
     * 获取顺序执行的存储异步任务执行器
     *
     * @param mode 模式
     * @return 新建的存储异步任务执行器
     */
    public static TaskRunner newStorage(int mode) {
        return new StorageExecutor(mode);
    }

    /**
     * 获取自定义线程工厂，用于生成线程池中的工作线程
     *
     * @param name   线程名称
     * @param daemon 生成的线程是否为守护线程
     * @return 自定义线程工厂
     */
    public static ThreadFactory newThreadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Every thread from one factory gets the same name.
                Thread thread = new Thread(r, name);
                // Exceptions that escape a task go to the shared crash handler.
                thread.setUncaughtExceptionHandler(CrashHandlers.getDefault());
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }
}
