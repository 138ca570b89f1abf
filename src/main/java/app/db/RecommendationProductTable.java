/*
 * Creates the recommendationproduct table, which pairs a rule uid with a product uid, and reads
 * matching rows back as SdkRecommenDationProduct objects.
 */
package app.db;

import cn.valririo.www.vo.SdkRecommenDationProduct;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class RecommendationProductTable {
    private static RecommendationProductTable instance;
    private SQLiteDatabase database;

    private RecommendationProductTable() {
        database = DbHelper.getDatabase();
    }

    public synchronized static RecommendationProductTable getInstance() {
        if (instance == null) {
            instance = new RecommendationProductTable();
        }
        return instance;
    }

    public boolean createTable() {
        database = DbHelper.getDatabase();
        // uid is unique, so each recommendation is stored once. LONG is not one of SQLite's type
        // keywords, so those columns take numeric affinity under its type rules.
        database.execSQL("" +
                "CREATE TABLE IF NOT EXISTS " + "recommendationproduct (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid LONG," +
                "userId INTEGER," +
                "ruleUid LONG," +
                "productUid LONG," +
                "UNIQUE(uid));");
        return true;
    }

    /**
     * expression is a WHERE clause with ? placeholders filled from values, and no ORDER BY is
     * given. Columns 1 to 4 are read by position after the skipped id, matching the createTable
     * order, and a null cursor gives an empty list.
     */
    public ArrayList<SdkRecommenDationProduct> queryProducts(String expression, String[] values) {
        ArrayList<SdkRecommenDationProduct> sdkRecommenDationProducts = new ArrayList<>();
        Cursor c = database.query("recommendationproduct", null, expression, values, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    long uid = c.getLong(1);
                    int userId = c.getInt(2);
                    long ruleUid = c.getLong(3);
                    long productUid = c.getLong(4);
                    sdkRecommenDationProducts.add(new SdkRecommenDationProduct(uid, userId, ruleUid, productUid));
                    c.moveToNext();
                }
            }
            c.close();
        }
        return sdkRecommenDationProducts;
    }
}
