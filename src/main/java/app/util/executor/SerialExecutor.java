/*
 * Runs submitted tasks one at a time on a single daemon worker, in the order they were queued. The
 * queue is unbounded, so tasks are never refused for lack of room. The worker ends after 60 idle
 * seconds, and a new one starts with the next task.
 */
package app.util.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @description 单线程按提交顺序执行任务，空闲60秒后回收线程。
 */
public class SerialExecutor implements TaskRunner {

    public final ThreadPoolExecutor executor;

    public SerialExecutor() {
        // Each instance has its own worker, so order holds only among tasks sent to the same
        // instance.
        this("all-data");
    }

    @Override
    public boolean execute(Runnable command) {
        // A null task is refused with false and never reaches the pool.
        if (command != null) {
            executor.execute(command);
            return true;
        }
        return false;
    }

    public SerialExecutor(String name) {
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        executor = new ThreadPoolExecutor(
                1, 1, 60L, TimeUnit.SECONDS,
                queue, ThreadPools.newThreadFactory(name, true)
        );
        // Lets even the single core thread time out when idle.
        executor.allowCoreThreadTimeOut(true);
    }
}
