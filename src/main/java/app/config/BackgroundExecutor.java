/*
 * One shared pool for background work: callers take the single instance and pass Runnables to
 * execute, which hands them on to the pool.
 */
package app.config;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs work off the main thread, on up to four threads that end when idle for a minute. */
public final class BackgroundExecutor implements Executor {

    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    private final ExecutorService pool;

    private BackgroundExecutor() {
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum are both 4 with an unbounded queue, so there are never more than four
        // threads and extra tasks wait instead of being rejected.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    Thread thread = new Thread(r, "background-" + count.incrementAndGet());
                    // Daemon threads do not keep the process from exiting.
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
        pool = executor;
    }

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
