package app.display;

/**
 * Where the printing code reports: log lines by level, problems worth reporting, and print
 * statistics. The app installs one when it sets up the printers.
 */
public interface Logger {

    void debug(Object... args);

    void info(Object... args);

    void error(Object... args);

    void verbose(Object... args);

    void report(String msg);

    void reportDeviceInfo();

    void countEvent();

    void recordDuration(int time);

    default void log(Object... args) {
        debug(args);
    }

    default void warn(Object... args) {
        info(args);
    }
}
