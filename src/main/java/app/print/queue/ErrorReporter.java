package app.print.queue;

import app.display.AppState;

/** Reports failures of the print queues to the app log (and its crash report). */
final class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    private ErrorReporter() {
    }

    static ErrorReporter getInstance() {
        return INSTANCE;
    }

    void report(String message, Throwable error) {
        AppState.logger.error(message, " ", error);
        AppState.logger.report(message + ": " + error);
    }
}
