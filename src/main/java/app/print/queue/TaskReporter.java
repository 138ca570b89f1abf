/*
 * Carries a task's result from execute back to TaskQueue. It starts as success with code -1.
 * setFailed stores a message and a code, where a positive code is the retry delay in milliseconds;
 * fail uses -1 so the task isn't retried.
 */
package app.print.queue;

// 任务上下文

/**
 * 任务报告
 */
public class TaskReporter {
    private boolean success;
    private String message;
    private int code;
    private final TaskQueueListener callback;

    /**
     * 构造器
     *
     * @param l TaskQueueListener
     */
    public TaskReporter(TaskQueueListener l) {
        this.callback = l;

        this.setSuccess();
    }

    public void setFailed(String message, int code) {
        this.success = false;
        this.message = message;
        this.code = code;
    }

    public void setSuccess() {
        this.success = true;
        this.message = null;
        this.code = -1;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void fail(String msg) {
        setFailed(msg, -1);
    }
}
