/*
 * Defines and reads the store's customer attributes; this class only creates the
 * UserCustomerAttribute table and queries it. One instance is built lazily under the class lock
 * and is reached through getInstance() or instance(). query maps rows matching the caller's where
 * clause.
 */
package app.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncUserCustomerAttribute;

/**
 * Customer archive attributes the store defines (table UserCustomerAttribute, filled by the sync).
 */
public class UserCustomerAttributeDao extends BaseDao {
    private static UserCustomerAttributeDao instance;

    public static synchronized UserCustomerAttributeDao getInstance() {
        if (instance == null) {
            instance = new UserCustomerAttributeDao();
        }
        return instance;
    }

    private UserCustomerAttributeDao() {
        super();
        tableName = "UserCustomerAttribute";
    }

    @Override
    public boolean createTable() {
        // UNIQUE(uid) means no two rows can share an attribute uid.
        db.execSQL("CREATE TABLE IF NOT EXISTS UserCustomerAttribute (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, attributeKey TEXT, attributeName TEXT, UNIQUE(uid))");
        return true;
    }

    public ArrayList<SyncUserCustomerAttribute> query(String where, String[] args) {
        return queryRows(SyncUserCustomerAttribute.class, where, args, null);
    }

    /** The same as getInstance(), for callers that write instance(). */
    public static UserCustomerAttributeDao instance() {
        return getInstance();
    }
}
