/*
 * Gives one shared access point to the promotioncoupon table. getInstance builds the instance once
 * under the class lock, createTable makes the table when it is absent, and query reads matching
 * rows as SdkPromotionCoupon objects.
 */
package db;

import java.util.ArrayList;

import app.db.BaseDao;
import cn.valririo.www.vo.SdkPromotionCoupon;

/**
 * Promotion coupons the store issues (table promotioncoupon, filled by the sync).
 */
public class PromotionCouponDao extends BaseDao {
    private static PromotionCouponDao instance;

    public static synchronized PromotionCouponDao getInstance() {
        if (instance == null) {
            instance = new PromotionCouponDao();
        }
        return instance;
    }

    private PromotionCouponDao() {
        super();
        tableName = "promotioncoupon";
    }

    @Override
    public boolean createTable() {
        // There is no UNIQUE(uid) here, so a uid may have several rows. When an insert omits them,
        // enable defaults to 1 and countAmountInUse to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS promotioncoupon (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, enable INTEGER DEFAULT 1, countAmountInUse INTEGER DEFAULT 0, couponIncomeCustomPaymethod TEXT)");
        return true;
    }

    public ArrayList<SdkPromotionCoupon> query(String where, String[] args) {
        return queryRows(SdkPromotionCoupon.class, where, args, null);
    }
}
