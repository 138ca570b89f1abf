package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.valririo.www.mo.SdkProductCheckHistory;

/**
 * Products counted at the till (table checkHistory), kept until the count is cleared.
 */
public class CheckHistoryDao extends BaseDao {
    private static CheckHistoryDao instance;

    public static synchronized CheckHistoryDao getInstance() {
        if (instance == null) {
            instance = new CheckHistoryDao();
        }
        return instance;
    }

    private CheckHistoryDao() {
        super();
        tableName = "checkHistory";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS checkHistory (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        return true;
    }

    /** Adds the counted product. */
    public synchronized long save(SdkProductCheckHistory history) {
        return saveRow(history);
    }

    /** Removes every counted product. */
    public synchronized void clearAll() {
        db.delete(tableName, null, null);
    }

    /** The check histories matching where (null for all), in stored order. */
    public ArrayList<SdkProductCheckHistory> query(String where, String[] args) {
        return queryRows(SdkProductCheckHistory.class, where, args, null);
    }
}
