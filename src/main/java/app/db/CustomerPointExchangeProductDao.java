/*
 * Reads products that can be exchanged for customer points, together with the point cost of one
 * unit, from the CustomerPointExchangeProduct table. It works through a singleton holding a
 * DbHelper handle. createTable creates the table and refreshes that handle, and
 * queryUniqueProducts then filters rows and collapses duplicates.
 */
package app.db;

import android.database.Cursor;

import cn.garravan.valririo.checkout.domain.CustomerPointExchangeProduct;

import cn.valririo.www.util.MoneyUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import app.display.AppLogger;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CustomerPointExchangeProductDao {

    /**
     * Replaced on each createTable call.
     */
    private SQLiteDatabase database;
    private static CustomerPointExchangeProductDao instance;

    public static synchronized CustomerPointExchangeProductDao getInstance() {
        if (instance == null) {
            instance = new CustomerPointExchangeProductDao();
        }
        return instance;
    }

    private CustomerPointExchangeProductDao() {
        database = DbHelper.getDatabase();
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS CustomerPointExchangeProduct "
                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INT(10) NOT NULL,productUid INT(19) NOT NULL,pointExchangeOneProduct DECIMAL(10,2)"
                + ");";
        database.execSQL(sql);
        return true;
    }

    /**
     * Columns are read by position: 2 is productUid and 3 is the point cost, parsed with
     * MoneyUtil; userId is not carried over. Duplicates are dropped using
     * CustomerPointExchangeProduct.equals, keeping the first in cursor order. contains is a linear
     * scan, so the work grows with the square of the row count.
     */
    public ArrayList<CustomerPointExchangeProduct> queryUniqueProducts(String searchKeywords, String[] values) {
        ArrayList<CustomerPointExchangeProduct> customerPointExchangeProducts = new ArrayList<>();

        AppLogger.log("GGG database = " + database + ", tbname = "+ "CustomerPointExchangeProduct" + ", searchKeywords = " + searchKeywords + ", values = " + values);
        Cursor cursor = database.query("CustomerPointExchangeProduct", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long productUid = cursor.getLong(2);
                    BigDecimal pointExchangeOneProduct = MoneyUtil.parseMoney(cursor.getString(3));
                    CustomerPointExchangeProduct product = new CustomerPointExchangeProduct();
                    product.setProductUid(productUid);
                    product.setPointExchangeOneProduct(pointExchangeOneProduct);
                    if (!customerPointExchangeProducts.contains(product)) {
                        customerPointExchangeProducts.add(product);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return customerPointExchangeProducts;
    }
}
