package events;

import app.display.AppLogger;

/**
 * Logs notable events (such as table upgrades): each event goes to the app log as one line made
 * of its parts.
 */
public final class EventLogger {
    private static final EventLogger INSTANCE = new EventLogger();

    private EventLogger() {
    }

    public static EventLogger getInstance() {
        return INSTANCE;
    }

    public void log(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        AppLogger.info(sb.toString());
    }
}
