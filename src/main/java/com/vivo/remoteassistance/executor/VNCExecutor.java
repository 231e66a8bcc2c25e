/*
 * Provides one process-wide thread pool, built once when the class loads. Because the work queue
 * is unbounded, the pool never grows past its 20 core threads, and these exit after 60 idle
 * seconds.
 */
package com.vivo.remoteassistance.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VNCExecutor extends ThreadPoolExecutor {

    private static int corePoolSize = 20;
    private static int maximumPoolSize = Integer.MAX_VALUE;
    private static VNCExecutor instance;

    private VNCExecutor() {
        super(corePoolSize, maximumPoolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new AbortPolicy());
        allowCoreThreadTimeOut(true);
    }

    static {
        // The static fields above are initialized first, so the constructor sees a core size of
        // 20.
        instance = new VNCExecutor();
    }

    public static VNCExecutor getInstance() {
        return instance;
    }
}
