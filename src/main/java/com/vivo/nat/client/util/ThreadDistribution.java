package com.vivo.nat.client.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The NAT client's pool for background work such as accepting a peer. */
public class ThreadDistribution {
    private static final ThreadDistribution INSTANCE = new ThreadDistribution();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadDistribution getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
