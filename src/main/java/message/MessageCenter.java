package message;

import app.db.DbHelper;

/**
 * The store messages (notifications synced from the cloud, kept in the syncNotification table):
 * how many there are for the main screen's message badge.
 */
public final class MessageCenter {
    private static int storedCount;
    private static int unreadCount;

    private MessageCenter() {
    }

    /** Reads how many messages are stored. */
    public static void load() {
        storedCount = DbHelper.count("syncNotification", null, null);
    }

    /** The badge count becomes the stored count. */
    public static void refresh() {
        unreadCount = storedCount;
    }

    /** Reads and counts again (after messages were synced). */
    public static void sync() {
        load();
        refresh();
    }

    public static int getUnreadCount() {
        return unreadCount;
    }
}
