/*
 * Receives the JobResult that a task builds after a send attempt.
 */
package app.print.queue;

public interface JobCallback {
    void onResult(JobResult result);
}
