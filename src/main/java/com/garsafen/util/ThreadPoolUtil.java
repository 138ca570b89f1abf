package com.garsafen.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool (4 daemon threads) for the model downloads and checks.
 */
public final class ThreadPoolUtil {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "model-pool");
        t.setDaemon(true);
        return t;
    });

    private ThreadPoolUtil() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
