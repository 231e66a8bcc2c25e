/*
 * Serial runner for storage work: one daemon worker, an unbounded queue served in order, and a
 * worker that exits after 60 idle seconds. Its thread name is "v-storage-" followed by the name
 * CommonUtils gives for the mode.
 */
package app.util.executor;

import app.config2.CommonUtils;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @description 用于存储相关任务，单线程按提交顺序执行，线程名带有模式名称
 */
public class StorageExecutor implements TaskRunner {

    public final ThreadPoolExecutor executor;

    public StorageExecutor(int mode) {
        // Two instances for the same mode share a thread name but not a queue, so order holds only
        // within one instance.
        this("v-storage-" + CommonUtils.getModeName(mode));
    }

    @Override
    public boolean execute(Runnable command) {
        // A null task is refused with false.
        if (command != null) {
            executor.execute(command);
            return true;
        }
        return false;
    }

    public StorageExecutor(String name) {
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        executor = new ThreadPoolExecutor(
                1, 1, 60L, TimeUnit.SECONDS,
                queue, ThreadPools.newThreadFactory(name, true)
        );
        executor.allowCoreThreadTimeOut(true);
    }
}
