package app.print.task;

import java.util.UUID;

import app.print.PrintAction;
import app.print.queue.PrintStatus;

/** One document (action and the model it prints) on its way to a printer, with its state and tries. */
public class PrintTask {
    private final PrintAction action;
    private final Object model;
    private final String taskId = UUID.randomUUID().toString();
    private PrintStatus state = PrintStatus.UnStarted;
    private int retryCount;

    public PrintTask(PrintAction action, Object model) {
        this.action = action;
        this.model = model;
    }

    public PrintAction getAction() {
        return action;
    }

    public Object getModel() {
        return model;
    }

    public String getTaskId() {
        return taskId;
    }

    public PrintStatus getState() {
        return state;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
