/*
 * An eagerly created singleton DAO. The constructor sets the table name, createTable builds the
 * table only when it is absent, and query maps the matching rows into PendingOrderRefundItem
 * objects.
 */
package dao;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.valririo.www.hostclient.objects.PendingOrderRefundItem;

/**
 * Items refunded from pending (held) orders (table pendingOrderRefund), by pendingOrderUid.
 */
public class PendingOrderRefundDao extends BaseDao {
    /**
     * Built when the class loads, so getting it needs no lock.
     */
    public static final PendingOrderRefundDao instance = new PendingOrderRefundDao();

    private PendingOrderRefundDao() {
        super();
        tableName = "pendingOrderRefund";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS pendingOrderRefund (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER,"
                + " pendingOrderUid INTEGER)");
        return true;
    }

    /**
     * The where clause and args go to queryRows unchanged, with a null fourth argument.
     */
    public ArrayList<PendingOrderRefundItem> query(String where, String[] args) {
        return queryRows(PendingOrderRefundItem.class, where, args, null);
    }
}
