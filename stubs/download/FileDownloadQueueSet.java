// Stand-in for the FileDownloader library's FileDownloadQueueSet (an AAR), under the name this code
// imports: downloads its tasks one after another on a worker thread (HTTP GET into a temporary
// file, then renamed onto the task's path), retrying a failed task as often as set, and reports
// to its listener on the main thread.
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * paused and warn are never called and nothing can be paused. FileDownloader calls warn for a task
 * that is already running, and paused when a task is paused.
 */
public class FileDownloadQueueSet {

    private final FileDownloadListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BaseDownloadTask> tasks = new ArrayList<>();
    private boolean progressCallbacks = true;
    private int autoRetryTimes;

    public FileDownloadQueueSet(FileDownloadListener listener) {
        this.listener = listener;
    }

    public FileDownloadQueueSet disableCallbackProgressTimes() {
        progressCallbacks = false;
        return this;
    }

    public FileDownloadQueueSet setAutoRetryTimes(int autoRetryTimes) {
        this.autoRetryTimes = Math.max(0, autoRetryTimes);
        return this;
    }

    public FileDownloadQueueSet downloadSequentially(List<BaseDownloadTask> tasks) {
        this.tasks.clear();
        this.tasks.addAll(tasks);
        return this;
    }

    public void start() {
        final List<BaseDownloadTask> queue = new ArrayList<>(tasks);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (BaseDownloadTask task : queue) {
                    runTask(task);
                }
            }
        }, "file-download-queue").start();
    }

    private FileDownloadListener listenerOf(BaseDownloadTask task) {
        // The task's own listener wins over the queue's. FileDownloader's queue set instead sets
        // its listener on every task when it starts.
        return task.getListener() != null ? task.getListener() : listener;
    }

    private void post(Runnable r) {
        main.post(r);
    }

    private void runTask(final BaseDownloadTask task) {
        final FileDownloadListener l = listenerOf(task);
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.pending(task, 0, 0);
                }
            }
        });
        Throwable last = null;
        for (int attempt = 0; attempt <= autoRetryTimes; attempt++) {
            if (attempt > 0) {
                final Throwable cause = last;
                final int times = attempt;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) {
                            l.retry(task, cause, times, task.getSmallFileSoFarBytes());
                        }
                    }
                });
            }
            try {
                download(task, l);
                try {
                    if (l != null) {
                        // In FileDownloader, a throw from blockComplete turns the task into an
                        // error callback.
                        l.blockComplete(task);
                    }
                } catch (Throwable ignored) {
                    // blockComplete runs on this worker thread; its failure does not fail the task.
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (l != null) {
                            l.completed(task);
                        }
                    }
                });
                return;
            } catch (IOException | RuntimeException e) {
                last = e;
            }
        }
        final Throwable failure = last;
        post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.error(task, failure);
                }
            }
        });
    }

    private void download(final BaseDownloadTask task, final FileDownloadListener l) throws IOException {
        if (task.getPath() == null) {
            throw new IOException("no path for " + task.getUrl());
        }
        File target = new File(task.getPath());
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        File temp = new File(task.getPath() + ".temp");
        HttpURLConnection connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + task.getUrl());
            }
            final int total = connection.getContentLength();
            final String etag = connection.getHeaderField("ETag");
            task.setProgress(0, total);
            post(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        // This always reports a fresh start. The stub sends no Range header and
                        // deletes the temp file on any failure, so it never resumes a partial
                        // download as FileDownloader does.
                        l.connected(task, etag, false, 0, total);
                    }
                }
            });
            int soFar = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    soFar += n;
                    task.setProgress(soFar, total);
                    // This posts one progress call for every buffer read, not a limited number of
                    // progress callbacks per task as FileDownloader does.
                    if (progressCallbacks) {
                        final int done = soFar;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (l != null) {
                                    l.progress(task, done, total);
                                }
                            }
                        });
                    }
                }
            }
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot move " + temp + " to " + target);
            }
        } finally {
            connection.disconnect();
            if (temp.exists()) {
                temp.delete();
            }
        }
    }
}
