package table;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.garravan.valririo.sync.entity.SyncProductReminder;

/**
 * Next-consumption reminders set on products (table productReminder, filled by the sync): how long
 * after a sale a customer is reminded, and whether the cycle doubles with the quantity sold.
 */
public class ProductReminderTable extends BaseDao {
    private static ProductReminderTable instance;

    public static synchronized ProductReminderTable getInstance() {
        if (instance == null) {
            instance = new ProductReminderTable();
        }
        return instance;
    }

    private ProductReminderTable() {
        super();
        tableName = "productReminder";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS productReminder (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " productUid INTEGER, doubleCycleWithQuantity INTEGER, UNIQUE(uid))");
        return true;
    }

    /** Reminders matching where, in stored order. */
    public ArrayList<SyncProductReminder> query(String where, String[] args) {
        return queryRows(SyncProductReminder.class, where, args, null);
    }
}
