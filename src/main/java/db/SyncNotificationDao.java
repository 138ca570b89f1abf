package db;

import app.db.BaseDao;
import cn.garravan.valririo.sync.entity.SyncNotification;

/**
 * Notifications (messages) received from the server (table syncNotification), newest last.
 */
public class SyncNotificationDao extends BaseDao {
    private static SyncNotificationDao instance;

    public static synchronized SyncNotificationDao getInstance() {
        if (instance == null) {
            instance = new SyncNotificationDao();
        }
        return instance;
    }

    private SyncNotificationDao() {
        super();
        tableName = "syncNotification";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS syncNotification (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, message TEXT)");
        return true;
    }

    /** Stores the notification (in place of the one of the same uid, when it has one). */
    public synchronized long insert(SyncNotification notification) {
        return saveRow(notification);
    }
}
