package app.report;

import app.display.AppLogger;

/**
 * Reports an unexpected condition found at run time (not a crash) under an issue code, through
 * the app's persisted log so that it reaches the uploaded log files.
 */
public final class IssueReporter {

    private IssueReporter() {
    }

    /**
     * Records message under code; tag and detail are added when given (null or empty is left out).
     */
    public static void report(String message, String code, String tag, String detail) {
        StringBuilder line = new StringBuilder("code=").append(code);
        if (tag != null && !tag.isEmpty()) {
            line.append(" tag=").append(tag);
        }
        line.append(' ').append(message);
        if (detail != null && !detail.isEmpty()) {
            line.append(' ').append(detail);
        }
        AppLogger.warn("IssueReporter", line.toString());
    }
}
