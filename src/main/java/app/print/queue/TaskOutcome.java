/*
 * Outcome of a send passed in JobResult, each with an integer code; for example, FailAndRetry is
 * 2.
 */
package app.print.queue;

public enum TaskOutcome {
    None(0),
    Success(1),
    FailAndRetry(2),
    FailAndFinished(3);

    private final int value;

    TaskOutcome(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
