package app.record;

import app.display.AppLogger;

/**
 * Records faults met while storing data: each record goes to the app log as one error line made of
 * its parts (a throwable part adds its message).
 */
public final class ErrorRecorder {
    private static final ErrorRecorder INSTANCE = new ErrorRecorder();

    private ErrorRecorder() {
    }

    public static ErrorRecorder getInstance() {
        return INSTANCE;
    }

    public void record(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part instanceof Throwable ? String.valueOf(((Throwable) part).getMessage()) : String.valueOf(part));
        }
        AppLogger.error(sb.toString());
    }
}
