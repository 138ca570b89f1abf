/*
 * Gives one shared access point to the userticket_tag table. getInstance builds the instance once
 * under the class lock, createTable makes the table when it is absent, and query reads matching
 * rows as SyncUserTicketTag objects.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.garravan.valririo.sync.entity.SyncUserTicketTag;

/**
 * Tags a ticket can carry (table userticket_tag, filled by the sync).
 */
public class UserTicketTagDao extends BaseDao {
    private static UserTicketTagDao instance;

    public static synchronized UserTicketTagDao getInstance() {
        if (instance == null) {
            instance = new UserTicketTagDao();
        }
        return instance;
    }

    private UserTicketTagDao() {
        super();
        tableName = "userticket_tag";
    }

    @Override
    public boolean createTable() {
        // enable defaults to 1 when an insert omits it, and uid has no UNIQUE constraint here.
        db.execSQL("CREATE TABLE IF NOT EXISTS userticket_tag (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, enable INTEGER DEFAULT 1)");
        return true;
    }

    public ArrayList<SyncUserTicketTag> query(String where, String[] args) {
        return queryRows(SyncUserTicketTag.class, where, args, null);
    }
}
