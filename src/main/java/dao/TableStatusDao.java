/*
 * A lazily created singleton DAO for table status rows. getInstance builds it on first use, and
 * createTable leaves an existing table alone. query, queryTableStatuses and findWhere all go
 * through queryRows, so they return the same rows for the same where clause and arguments.
 */
package dao;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.valririo.www.hostclient.objects.TableStatus;

/**
 * State of the dining tables (table tableStatus): one row per table (tableUid) and status uid,
 * with the pending (held) order on it.
 */
public class TableStatusDao extends BaseDao {
    private static TableStatusDao instance;

    /**
     * Synchronized, so two threads that call at the same time cannot each build an instance.
     */
    public static synchronized TableStatusDao getInstance() {
        if (instance == null) {
            instance = new TableStatusDao();
        }
        return instance;
    }

    private TableStatusDao() {
        super();
        tableName = "tableStatus";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS tableStatus (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER,"
                + " tableUid INTEGER, groupUid INTEGER, pendingOrderUid INTEGER)");
        return true;
    }

    public ArrayList<TableStatus> query(String where, String[] args) {
        return queryRows(TableStatus.class, where, args, null);
    }

    /**
     * Delegates to query with the same arguments.
     */
    public ArrayList<TableStatus> queryTableStatuses(String where, String[] args) {
        return query(where, args);
    }

    /**
     * Delegates to query with the same arguments.
     */
    public ArrayList<TableStatus> findWhere(String where, String[] args) {
        return query(where, args);
    }
}
