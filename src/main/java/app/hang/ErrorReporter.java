package app.hang;

import app.display.AppLogger;

/** Reports a fault of the hang engine (an error code with its message) to the app log. */
final class ErrorReporter {

    private ErrorReporter() {
    }

    static void report(String message, String code, Throwable error, String detail) {
        AppLogger.error("hang error ", code, ": ", message, " ", detail, error == null ? "" : " " + error);
    }
}
