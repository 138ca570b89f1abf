package app.db;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.SdkCreateCoupon;

/**
 * Coupons a sale hands out, waiting to be sent to the server (table createcoupon): sendState 0 to send, 3 held with a pre-saved ticket.
 */
public class CreateCouponDao extends BaseDao {
    private static CreateCouponDao instance;

    public static synchronized CreateCouponDao getInstance() {
        if (instance == null) {
            instance = new CreateCouponDao();
        }
        return instance;
    }

    private CreateCouponDao() {
        super();
        tableName = "createcoupon";
    }

    @Override
    public boolean createTable() {
        db.execSQL("CREATE TABLE IF NOT EXISTS createcoupon (id INTEGER PRIMARY KEY AUTOINCREMENT, ticketUid INTEGER, code TEXT, customerUid INTEGER, promotionCouponUid INTEGER, sendState INTEGER DEFAULT 0)");
        return true;
    }

    public ArrayList<SdkCreateCoupon> query(String where, String[] args) {
        return queryRows(SdkCreateCoupon.class, where, args, null);
    }

    public ArrayList<SdkCreateCoupon> queryCoupons(String where, String[] args) {
        return query(where, args);
    }

    public synchronized long insert(SdkCreateCoupon coupon) {
        return RowMapper.save(db, tableName, coupon, new String[0]);
    }

    /** Stores the coupon's state again, on the row of its ticket and code. */
    public synchronized long updateCoupon(SdkCreateCoupon coupon) {
        return RowMapper.save(db, tableName, coupon, new String[]{"ticketUid", "code"});
    }
}
