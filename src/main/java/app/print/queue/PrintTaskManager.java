/*
 * Routes each task to a TaskQueue for its key and creates queues on demand. The key is the task's
 * describe text, compared without regard to case. Tasks with the same key therefore run one after
 * another on that queue's worker.
 */
package app.print.queue;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 打印任务管理器
 */
public class PrintTaskManager {
    /**
     * Built eagerly when the class loads, so getInstance needs no locking.
     */
    private final static PrintTaskManager instance = new PrintTaskManager();

    private final Map<String, TaskQueue> queues;
    private final ReentrantReadWriteLock lock;

    private PrintTaskManager() {
        // Keys are compared case-insensitively: "KDS:A" and "kds:a" map to the same queue.
        this.queues = new TreeMap<String, TaskQueue>(String.CASE_INSENSITIVE_ORDER);

        this.lock = new ReentrantReadWriteLock();
    }

    /**
     * 安排任务
     *
     * @param task PrintTask
     */
    public void enqueue(PrintTask task) {
        // A null task, or a null or empty description, is rejected before any locking.
        final String key = task == null ? null : task.describe();

        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("task");
        }

        // 加锁获取
        TaskQueue queue = null;

        // The read lock lets lookups of existing queues run in parallel.
        lock.readLock().lock();

        try {
            queue = queues.get(key);
        } finally {
            lock.readLock().unlock();
        }

        if (queue == null) {
            lock.writeLock().lock();

            try {
                // 再次获取
                queue = queues.get(key);

                if (queue == null) {
                    // 创建队列
                    queue = new TaskQueue(key);

                    queues.put(key, queue);
                }
            } finally {
                lock.writeLock().unlock();
            }
        }

        // 加入队列
        queue.submit(task);
    }

    public static PrintTaskManager getInstance() {
        return instance;
    }
}
