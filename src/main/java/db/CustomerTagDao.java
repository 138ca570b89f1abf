package db;

import java.util.ArrayList;

import app.db.BaseDao;
import app.db.DbHelper;
import cn.garravan.valririo.sync.entity.SyncCustomerTag;

/**
 * Customer tags (table customertag, filled by the sync).
 */
public class CustomerTagDao extends BaseDao {
    private static final CustomerTagDao INSTANCE = new CustomerTagDao();

    public static CustomerTagDao instance() {
        return INSTANCE;
    }

    private CustomerTagDao() {
        super();
        tableName = "customertag";
    }

    @Override
    public boolean createTable() {
        // customertag is one of DbSchema's plain tables
        return DbHelper.tableExists(tableName);
    }

    /** Tags matching where, in stored order. */
    public ArrayList<SyncCustomerTag> query(String where, String[] args) {
        return queryRows(SyncCustomerTag.class, where, args, null);
    }
}
