/*
 * Runs the tasks for one key in order on a worker thread and delays retries. submit appends a task
 * and starts a thread only when it wins the change from idle to running. runQueue drains the list;
 * a failed task with a positive code goes to the tail, and a Timer calls resume after that many
 * milliseconds. The list is guarded by its own monitor, and compare-and-set on state decides which
 * thread runs.
 */
package app.print.queue;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;


/**
 * 任务队列
 */
class TaskQueue implements TaskQueueListener {
    private final String name;

    /**
     * Pending tasks in FIFO order; accessed only while holding its monitor.
     */
    private final LinkedList<PrintTask> queue;

    private final AtomicInteger state;

    /**
     * Created on the first delayed retry and reused after that; its thread runs runQueue after a
     * resume.
     */
    private Timer timer;

    /**
     * 构造器
     *
     * @param name 队列名称
     */
    TaskQueue(String name) {
        this.name = name;

        this.queue = new LinkedList<PrintTask>();

        // 0 空闲 1 繁忙 2休眠
        this.state = new AtomicInteger(0);
    }

    private void runQueue() {
        try {
            boolean continued;

            do {
                continued = true;

                // One reporter per pass, shared by every task run in that pass.
                final TaskReporter ctx = new TaskReporter(this);

                PrintTask task = null;

                // 2=休眠，0=停止
                int nextState;

                try {
                    do {
                        task = pollTask();

                        if (task == null) {
                            nextState = 0;
                            break;
                        }

                        try {
                            // A thrown exception is reported, and then the reporter alone decides
                            // whether to retry.
                            task.execute(ctx);
                        } catch (Exception ex) {
                            ErrorReporter.getInstance().report(String.format("[%s] 执行任务“%s”时，出现未知异常", this.name, task.getTitle()), ex);
                        }

                        // Only a positive code means retry; code -1 from fail lets the loop move
                        // on. Example: setFailed(msg, 10000) puts the task at the tail and sleeps
                        // for 10000 ms.
                        if (!ctx.isSuccess() && ctx.getCode() > 0) {
                            requeue(task);

                            // 休眠
                            nextState = 2;

                            break;
                        }

                        // Stop when the list is empty; the recheck after going idle covers tasks
                        // added after this point.
                        if (!hasPending()) {
                            task = null;
                            nextState = 0;
                            break;
                        }
                    } while (true);
                } catch (Throwable ex) {
                    // On any throwable, leave the running state and, if tasks remain, start a new
                    // worker before rethrowing.
                    if (this.state.compareAndSet(1, 0)) {
                        if (this.hasPending() && this.state.compareAndSet(0, 1)) {
                            try {
                                new Thread(() -> {
                                    TaskQueue.this.runQueue();
                                }).start();
                            } catch (Exception startEx) {
                                this.state.compareAndSet(1, 0);
                            }
                        }
                    }

                    throw ex;
                }

                // Only the running worker moves state away from 1, so neither resume nor submit
                // can start a second worker meanwhile.
                if (this.state.compareAndSet(1, nextState)) {
                    if (nextState == 2) {
                        try {
                            if (this.timer == null) {
                                this.timer = new Timer();
                            }

                            // The delay in ms comes from the failing task's reporter, for example
                            // 15000 after the fourth failed KDS send.
                            final int delay = ctx.getCode();

                            this.timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    TaskQueue.this.resume();
                                }
                            }, delay);
                        } catch (Exception ex) {
                            // Scheduling failed, so fall back to idle; the requeued task waits
                            // until the next submit starts a worker.
                            this.state.compareAndSet(nextState, 0);

                            ErrorReporter.getInstance().report(
                                    String.format(
                                            "[%s] 延迟执行任务“%s”时，出现未知异常",
                                            this.name,
                                            task == null ? null : task.getTitle()
                                    ),
                                    ex
                            );
                        }
                    } else if (this.hasPending()) {
                        // A submit that appended while state was 1 could not start a worker; this
                        // recheck after going idle picks its task up on this thread.
                        if (this.state.compareAndSet(0, 1)) {
                            continued = true;

                            continue;
                        }
                    }
                }

                continued = false;
            } while (continued);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(String.format("[%s] 执行任务列表时，出现未知异常", this.name), ex);
        }
    }

    private void resume() {
        // Runs on the Timer thread: from sleeping (2) or idle (0) it moves to running and runs
        // runQueue there; if a worker is already running it does nothing.
        if (this.state.compareAndSet(2, 1) || this.state.compareAndSet(0, 1)) {
            this.runQueue();
        }
    }

    private boolean hasPending() {
        synchronized (this.queue) {
            return this.queue.size() > 0;
        }
    }

    private PrintTask pollTask() {
        synchronized (this.queue) {
            if (!this.queue.isEmpty()) {
                return this.queue.removeFirst();
            }
        }

        return null;
    }

    private void append(PrintTask task) {
        synchronized (this.queue) {
            this.queue.addLast(task);
        }
    }

    /**
     * Retried tasks go to the tail, behind the tasks already waiting.
     */
    private void requeue(PrintTask task) {
        synchronized (this.queue) {
            this.queue.addLast(task);
        }
    }

    public void submit(PrintTask task) {
        this.append(task);

        // Only the caller that moves idle to running starts a thread; while running or sleeping,
        // the task just waits in the list.
        if (this.state.compareAndSet(0, 1)) {
            try {
                new Thread(() -> {
                    TaskQueue.this.runQueue();
                }).start();
            } catch (Exception ex) {
                // The thread failed to start, so return to idle so the next submit can try again;
                // the task stays queued.
                this.state.compareAndSet(1, 0);

                ErrorReporter.getInstance().report(String.format("[%s] 启动任务“%s”时，出现未知异常。", name, task.getTitle()), ex);
            }
        }
    }
}
