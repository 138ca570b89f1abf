/*
 * Gives one shared access point to the userticket_taggroup table. getInstance builds the instance
 * once under the class lock, createTable makes the table when it is absent, and query reads
 * matching rows as SyncUserTicketTagGroup objects.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup;

/**
 * Groups of ticket tags (table userticket_taggroup, filled by the sync).
 */
public class UserTicketTagGroupDao extends BaseDao {
    private static UserTicketTagGroupDao instance;

    public static synchronized UserTicketTagGroupDao getInstance() {
        if (instance == null) {
            instance = new UserTicketTagGroupDao();
        }
        return instance;
    }

    private UserTicketTagGroupDao() {
        super();
        tableName = "userticket_taggroup";
    }

    @Override
    public boolean createTable() {
        // Only id, userId and uid are declared, with no UNIQUE(uid). IF NOT EXISTS makes a
        // repeated call a no-op.
        db.execSQL("CREATE TABLE IF NOT EXISTS userticket_taggroup (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER)");
        return true;
    }

    public ArrayList<SyncUserTicketTagGroup> query(String where, String[] args) {
        return queryRows(SyncUserTicketTagGroup.class, where, args, null);
    }
}
