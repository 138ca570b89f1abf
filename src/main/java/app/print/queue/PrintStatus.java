/*
 * Print record states, each with a fixed integer code from getValue; for example, Fail is 3.
 */
package app.print.queue;

public enum PrintStatus {
    All(-2),
    UnStarted(0),
    Normal(1),
    Success(2),
    Fail(3),
    Retry(4),
    Printing(5),
    Ignore(6);

    private final int value;

    PrintStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
