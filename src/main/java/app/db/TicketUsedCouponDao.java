/*
 * Keeps the coupons used on each ticket in ticketusedcoupon through BaseDao's db, with one lazily
 * built instance. query and its alias queryUsedCoupons map rows matching the caller's where
 * clause. insert writes a whole list in one transaction, and deleteByTicketUid removes a ticket's
 * rows.
 */
package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.TicketUsedCoupon;

/**
 * Coupons used on a ticket (table ticketusedcoupon).
 */
public class TicketUsedCouponDao extends BaseDao {
    private static TicketUsedCouponDao instance;

    public static synchronized TicketUsedCouponDao getInstance() {
        if (instance == null) {
            instance = new TicketUsedCouponDao();
        }
        return instance;
    }

    private TicketUsedCouponDao() {
        super();
        tableName = "ticketusedcoupon";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS ticketusedcoupon (id INTEGER PRIMARY KEY AUTOINCREMENT, ticketUid INTEGER)");
        return true;
    }

    public ArrayList<TicketUsedCoupon> query(String where, String[] args) {
        return queryRows(TicketUsedCoupon.class, where, args, null);
    }

    public ArrayList<TicketUsedCoupon> queryUsedCoupons(String where, String[] args) {
        return query(where, args);
    }

    public synchronized void insert(List<TicketUsedCoupon> coupons) {
        // A null list is a no-op, while an empty list opens and commits an empty transaction.
        if (coupons == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (TicketUsedCoupon coupon : coupons) {
                RowMapper.save(db, tableName, coupon, new String[0]);
            }
            // Reached only when every save has returned; if one throws, endTransaction in finally
            // rolls back all the rows of the list.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized int deleteByTicketUid(long ticketUid) {
        return db.delete(tableName, "ticketUid=?", new String[]{String.valueOf(ticketUid)});
    }
}
