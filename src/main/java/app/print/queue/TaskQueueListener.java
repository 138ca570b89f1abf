package app.print.queue;

/** What a task's report goes back to: the queue that ran the task. */
interface TaskQueueListener {
}
