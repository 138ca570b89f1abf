/*
 * Covers four stock-taking DAOs on one database: batch counts saved by product and batch number,
 * earlier batch counts and counted items looked up by selection, and
 * StockTakingPlanDao.buildPlanFilter, whose join and WHERE texts pick a plan's products from
 * stockTakingItem. Rows no save method covers are inserted with raw SQL, and the rows helper reads
 * the first column of any query as strings so results compare as lists.
 */
package app.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanScope;
import kotlin.Pair;

/** Stock-taking: counted batches saved and recounted, earlier counts found, and a plan's products chosen. */
@RunWith(RobolectricTestRunner.class)
public class StockTakingDaoTest {

    @Test
    public void batchesAreCountedRecountedAndFoundAndPlansChooseTheirProducts() {
        SQLiteDatabase db = DbHelper.getDatabase();
        StockTakingBatchDao batches = StockTakingBatchDao.getInstance();
        batches.save(batch(7, "B1", "3"));
        batches.save(batch(7, "B2", "4"));
        batches.save(batch(7, "B1", "5")); // a recount replaces the first count of B1
        // Joining batch number and count in SQL lets one list check both rows, sorted by batch
        // number.
        assertEquals(Arrays.asList("B1=5", "B2=4"), rows(db,
                "SELECT productBatchNo || '=' || takingStock FROM StockTakingPlanProductBatchStockItem"
                        + " WHERE productUid=7 ORDER BY productBatchNo"));

        // the count made before is found by product and batch (as the check screen asks)
        db.execSQL("INSERT INTO StockTakingProductBatchItem (productUid, productBatchNo) VALUES (7, 'B1')");
        assertEquals(1, StockTakingProductBatchDao.getInstance()
                .query("productUid=? AND productBatchNo=?", new String[]{"7", "B1"}).size());
        assertEquals(0, StockTakingProductBatchDao.getInstance()
                .query("productUid=? AND productBatchNo=?", new String[]{"7", "B9"}).size());

        // counted products by product
        db.execSQL("INSERT INTO stockTakingItem (uid, productUid) VALUES (1, 7), (2, 8), (3, 9)");
        assertEquals(1, StockTakingItemDao.getInstance().query("productUid=?", new String[]{"8"}).size());

        // a plan over category 20 keeps products 7 and 9; a plan without scopes keeps all
        db.execSQL("CREATE TABLE IF NOT EXISTS product (uid INTEGER, categoryUid INTEGER)");
        db.execSQL("INSERT INTO product (uid, categoryUid) VALUES (7, 20), (8, 21), (9, 20)");
        SyncStockTakingPlan plan = new SyncStockTakingPlan();
        SyncStockTakingPlanScope scope = new SyncStockTakingPlanScope();
        // Scope type 1 with key 20 selects category 20, which holds products 7 and 9.
        scope.setScopeType(1);
        scope.setEntityKey(20);
        plan.setScopes(new ArrayList<>(Arrays.asList(scope)));
        // A plan with no scopes gets a filter that keeps all three counted items.
        assertEquals(Arrays.asList("7", "9"), planProducts(db, plan));
        assertEquals(Arrays.asList("7", "8", "9"), planProducts(db, new SyncStockTakingPlan()));

        // a template plan keeps the products and categories its template includes
        db.execSQL("INSERT INTO stocktakingTemplateSelectionRuleItem (templateUserId, templateUid, entityKey, entityType, includeType)"
                + " VALUES (1, 50, 8, 'product', 1), (1, 50, 20, 'category', 0), (1, 50, 7, 'product', 0)");
        // With plan type -9996 the scope key 50 is matched to templateUid 50 in the rule rows;
        // product 8 has includeType 1 while category 20 and product 7 have includeType 0, so only
        // 8 is kept.
        plan.setPlanType(-9996);
        scope.setEntityKey(50);
        assertEquals(Arrays.asList("8"), planProducts(db, plan));
        // Products 7 to 9 are removed so later queries on product in the same database do not see
        // them.
        db.execSQL("DELETE FROM product WHERE uid IN (7, 8, 9)");
    }

    private static SyncStockTakingPlanProductBatchStockItem batch(long product, String no, String stock) {
        SyncStockTakingPlanProductBatchStockItem item = new SyncStockTakingPlanProductBatchStockItem();
        item.setProductUid(product);
        item.setProductBatchNo(no);
        item.setTakingStock(new BigDecimal(stock));
        return item;
    }

    /**
     * Appends the join text after the alias s and uses the second part as the WHERE condition,
     * ordered by product uid.
     */
    private static List<String> planProducts(SQLiteDatabase db, SyncStockTakingPlan plan) {
        Pair<String, String> filter = StockTakingPlanDao.INSTANCE.buildPlanFilter(plan, "s");
        return rows(db, "SELECT s.productUid FROM stockTakingItem s" + filter.getFirst()
                + " WHERE " + filter.getSecond() + " ORDER BY s.productUid");
    }

    /**
     * Each value is read with getString, so uids come back as text such as "7"; the cursor is
     * closed once read.
     */
    static List<String> rows(SQLiteDatabase db, String sql) {
        List<String> out = new ArrayList<>();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            out.add(c.getString(0));
        }
        c.close();
        return out;
    }
}
