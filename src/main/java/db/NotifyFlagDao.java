package db;

import java.util.List;

import app.db.BaseDao;
import app.db.DbHelper;
import cn.valririo.www.vo.notification.NotifyFlag;

/**
 * How far the server's notifications have been taken in: for each message type of the notifyRecord table
 * (one of DbSchema's tables), the id of its latest record (lastId).
 */
public class NotifyFlagDao extends BaseDao {
    private static NotifyFlagDao instance;

    public static synchronized NotifyFlagDao getInstance() {
        if (instance == null) {
            instance = new NotifyFlagDao();
        }
        return instance;
    }

    private NotifyFlagDao() {
        super();
        tableName = "notifyRecord";
    }

    @Override
    public boolean createTable() {
        // notifyRecord is one of DbSchema's plain tables
        return DbHelper.tableExists(tableName);
    }

    /** One flag a message type among the records matching where, with that type's latest record id. */
    public List<NotifyFlag> queryList(String where, String[] args) {
        String sql = "SELECT messageType, MAX(id) AS lastId FROM notifyRecord"
                + (where == null || where.isEmpty() ? "" : " WHERE " + where) + " GROUP BY messageType";
        return readRows(db.rawQuery(sql, args), NotifyFlag.class);
    }
}
