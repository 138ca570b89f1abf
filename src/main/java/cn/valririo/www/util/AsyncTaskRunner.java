package cn.valririo.www.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the main thread and hands results back on it.
 *
 * <p>A task's background part runs on a small pool (4 threads); its result or error part then runs
 * on the main thread. {@link #isBusy()} is true while any task's background part runs. A task whose
 * background part throws gets {@code onError} (Callback, AsyncCallback) or is only logged (Task,
 * BackgroundTask).
 */
public final class AsyncTaskRunner {

    private static final String TAG = "AsyncTaskRunner";
    private static final AtomicInteger RUNNING = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, new ThreadFactory() {
        private final AtomicInteger n = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "async-task-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });
    private static volatile Handler mainHandler;

    private AsyncTaskRunner() {
    }

    private static Handler main() {
        Handler h = mainHandler;
        if (h == null) {
            synchronized (AsyncTaskRunner.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                h = mainHandler;
            }
        }
        return h;
    }

    /** A background computation with a result for the main thread. Override doInBackground (or compute) and onPostExecute (or onResult). */
    public abstract static class Task<T> {
        public T doInBackground() {
            return compute();
        }

        public T compute() {
            return null;
        }

        public void onPostExecute(T result) {
            onResult(result);
        }

        public void onResult(T result) {
        }
    }

    /** A background computation with a result for the main thread. */
    public abstract static class BackgroundTask<T> {
        public abstract T doInBackground();

        public void onPostExecute(T result) {
        }
    }

    /** A background computation with a success or an error part on the main thread. */
    public abstract static class AsyncCallback<T> {
        public abstract T doInBackground();

        public void onSuccess(T result) {
        }

        public void onError(Throwable throwable) {
            Log.w(TAG, "task failed", throwable);
        }
    }

    /** Same shape as {@link AsyncCallback}, for tasks written as their own classes. */
    public abstract static class Callback<T> {
        public abstract T doInBackground() throws Exception;

        public void onSuccess(T result) {
        }

        public void onError(Throwable throwable) {
            Log.w(TAG, "task failed", throwable);
        }
    }

    private interface Work<T> {
        T run() throws Exception;
    }

    private interface Done<T> {
        void ok(T result);

        void failed(Throwable t);
    }

    private static <T> void submit(final Work<T> work, final Done<T> done) {
        RUNNING.incrementAndGet();
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Throwable error = null;
                try {
                    result = work.run();
                } catch (Throwable t) {
                    error = t;
                } finally {
                    RUNNING.decrementAndGet();
                }
                final T r = result;
                final Throwable e = error;
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            done.ok(r);
                        } else {
                            done.failed(e);
                        }
                    }
                });
            }
        });
    }

    public static <T> void execute(final Task<T> task) {
        submit(task::doInBackground, new Done<T>() {
            @Override
            public void ok(T result) {
                task.onPostExecute(result);
            }

            @Override
            public void failed(Throwable t) {
                Log.w(TAG, "task failed", t);
            }
        });
    }

    public static <T> void execute(final BackgroundTask<T> task) {
        submit(task::doInBackground, new Done<T>() {
            @Override
            public void ok(T result) {
                task.onPostExecute(result);
            }

            @Override
            public void failed(Throwable t) {
                Log.w(TAG, "task failed", t);
            }
        });
    }

    public static <T> void execute(final AsyncCallback<T> task) {
        submit(task::doInBackground, new Done<T>() {
            @Override
            public void ok(T result) {
                task.onSuccess(result);
            }

            @Override
            public void failed(Throwable t) {
                task.onError(t);
            }
        });
    }

    public static <T> void execute(final Callback<T> task) {
        submit(task::doInBackground, new Done<T>() {
            @Override
            public void ok(T result) {
                task.onSuccess(result);
            }

            @Override
            public void failed(Throwable t) {
                task.onError(t);
            }
        });
    }

    /** Runs r on the pool; an exception is logged. */
    public static void execute(final Runnable r) {
        submit(new Work<Void>() {
            @Override
            public Void run() {
                r.run();
                return null;
            }
        }, new Done<Void>() {
            @Override
            public void ok(Void result) {
            }

            @Override
            public void failed(Throwable t) {
                Log.w(TAG, "task failed", t);
            }
        });
    }

    /** True while a task's background part is running. */
    public static boolean isBusy() {
        return RUNNING.get() > 0;
    }

    /** Runs r on the main thread, after what is already queued there. */
    public static void post(Runnable r) {
        main().post(r);
    }

    public static void postToUi(Runnable r) {
        main().post(r);
    }

    /** Runs r on the main thread after delayMs. */
    public static void postDelayed(Runnable r, long delayMs) {
        main().postDelayed(r, delayMs);
    }

    public static void runDelayed(Runnable r, long delayMs) {
        main().postDelayed(r, delayMs);
    }
}
