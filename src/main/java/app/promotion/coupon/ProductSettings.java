package app.promotion.coupon;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;

import app.db.DbHelper;

/**
 * The stock a product already has taken by other held orders: the stock check subtracts it from
 * the sell-check stock so that held orders and the current sale cannot oversell together.
 */
public class ProductSettings {

    /**
     * The total quantity of productUid on the held orders (hangOrderItem) other than the order
     * orderUid, which is the one being sold. Zero when there is none or the table can't be read.
     */
    public BigDecimal getQuantity(long productUid, long orderUid) {
        SQLiteDatabase database = DbHelper.getDatabase();
        if (database == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal total = BigDecimal.ZERO;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "SELECT qty FROM hangOrderItem WHERE productUid=? AND hangReceiptUid<>?",
                    new String[]{String.valueOf(productUid), String.valueOf(orderUid)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String qty = cursor.getString(0);
                    if (qty != null && !qty.isEmpty()) {
                        total = total.add(new BigDecimal(qty));
                    }
                }
            }
        } catch (Exception e) {
            // An unreadable table or value counts as nothing held elsewhere.
            return total;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return total;
    }
}
