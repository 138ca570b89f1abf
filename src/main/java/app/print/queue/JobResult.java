/*
 * Carries the result of one send attempt to a JobCallback: start time, outcome, log text, job,
 * task and reporter. Only code inside this package can build it, and getJob is its sole accessor.
 */
package app.print.queue;

import java.util.Date;

/**
 * 任务操作结果
 */
public class JobResult {
    private final Date time;
    private final TaskOutcome outcome;
    private final StringBuilder log;
    private final PrintJob job;
    private final PrintTask task;
    private final TaskReporter context;

    JobResult(Date time, TaskOutcome outcome, StringBuilder log, PrintJob job, PrintTask task, TaskReporter context) {
        this.time = time;
        this.outcome = outcome;
        this.log = log;
        this.job = job;
        this.task = task;
        this.context = context;
    }

    public PrintJob getJob() {
        return job;
    }
}
