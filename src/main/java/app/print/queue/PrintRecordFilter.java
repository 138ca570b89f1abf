/*
 * Hooks that PrintJob calls with its record: rejects when preparing it, accepts when saving it.
 */
package app.print.queue;

public interface PrintRecordFilter {
    boolean accepts(PrintRecord record);

    boolean rejects(PrintRecord record);
}
