/*
 * Fixed-size pool for upload tasks with an unbounded queue, so at most POOL_SIZE tasks run at once
 * and the rest wait. Its threads are non-daemon and named "v-upload", and they exit after 60 idle
 * seconds.
 */
package app.util.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @description 用于批量上传
 */
public class UploadExecutor implements TaskRunner {

    public final ThreadPoolExecutor executor;

    public UploadExecutor() {
        executor = new ThreadPoolExecutor(
                POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), ThreadPools.newThreadFactory("v-upload", false)
        );
        // Without core timeout, the idle non-daemon threads would stay alive indefinitely.
        executor.allowCoreThreadTimeOut(true);
    }

    @Override
    public boolean execute(Runnable command) {
        if (command != null) {
            executor.execute(command);
            return true;
        }
        return false;
    }

    public static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();

    // 线程数为 CPU 核数减一，限制在 2 到 4 之间
    public static final int POOL_SIZE = Math.max(2, Math.min(CORE_COUNT - 1, 4));
}
