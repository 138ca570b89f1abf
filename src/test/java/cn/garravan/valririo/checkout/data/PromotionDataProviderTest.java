/*
 * Checks the cache-backed data provider and the discount service against a real WCDB database file
 * that is rebuilt for each test. setUp deletes and reopens the file, creates the promotion tables,
 * and installs the database in DBHelper and a CacheDataProvider in DataProviderManager. tearDown
 * clears both holders before closing the database. Each test inserts rows with raw SQL, directly
 * or through rule, then asks the selector, the service or the provider and compares the answers.
 */
package cn.garravan.valririo.checkout.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.garravan.valririo.checkout.data.android.CacheDataProvider;
import cn.garravan.valririo.checkout.data.android.dao.PromotionTables;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.discount.DiscountService;
import cn.garravan.valririo.checkout.discount.rule.promotion.PromotionProductDiscountSelector;
import cn.garravan.valririo.checkout.domain.PromotionProductDiscountGroup;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.NormalBasketItem;

import com.tencent.wcdb.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The data provider over the promotion tables: rule selection by time and channel, selection rules, stackable rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromotionDataProviderTest {
    /**
     * Opened in setUp and closed in tearDown, once per test.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "engine-test.db");
        // Deleting the previous file makes each test start with empty tables; the result of delete
        // is ignored, so a file that is not there is no problem.
        file.delete();
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // promotionrule and the stackable tables as the app's schema creates them
        db.execSQL("CREATE TABLE promotionrule (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER,"
                + " promotionCouponUid INTEGER, name TEXT, enable INTEGER DEFAULT 1, forRShop INTEGER DEFAULT 0, UNIQUE(uid))");
        // UNIQUE(uid) here, as on promotionrule, makes a second insert with the same uid fail.
        db.execSQL("CREATE TABLE promotionstackablerule (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, uid INTEGER, name TEXT, UNIQUE(uid))");
        db.execSQL("CREATE TABLE promotionstackableruleitem (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
                + " uid INTEGER, stackableRuleUid INTEGER, promotionRuleUid INTEGER, UNIQUE(uid))");
        // The inserts into promotionproductdiscount and the selection-rule tables depend on this
        // call having created those tables.
        PromotionTables.createTables(db);
        // The database is installed before the provider that the service and selector read
        // through.
        DBHelper.setDatabase(db);
        DataProviderManager.setDataProvider(new CacheDataProvider());
    }

    @After
    public void tearDown() {
        // Both static holders are cleared before close, so no later test finds a closed database
        // still installed.
        DataProviderManager.setDataProvider(null);
        DBHelper.setDatabase(null);
        db.close();
    }

    /**
     * Inserts an enabled rule for user 1 that is valid from start to end; the first test expects a
     * rule with forShop 0 to be left out.
     */
    private void rule(long uid, String name, String start, String end, int forShop) {
        db.execSQL("INSERT INTO promotionrule (userId, uid, name, enable, forShop, startDatetime, endDatetime) VALUES (1, ?, ?, 1, ?, ?, ?)",
                new Object[]{uid, name, forShop, start, end});
    }

    /**
     * Shifts now by whole days of 86,400,000 ms. The long literal keeps offset times the constant
     * in long arithmetic, and Locale.US fixes the digits. For example, day(-1) is this time
     * yesterday in the stored yyyy-MM-dd HH:mm:ss form.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    @Test
    public void selectsRulesInForceForTheShop() {
        // Of the three rules, only rule 1 is both in force now and marked for the shop; rule 2
        // ended two days ago.
        rule(1, "now", day(-1), day(1), 1);
        rule(2, "expired", day(-3), day(-2), 1);
        rule(3, "eshop only", day(-1), day(1), 0);
        // Gives each rule the same discount on product 5, with uids 101 to 103, so the only thing
        // that can tell the rules apart is time and channel.
        for (long ruleUid = 1; ruleUid <= 3; ruleUid++) {
            db.execSQL("INSERT INTO promotionproductdiscount (userId, uid, promotionRuleUid, productUid, discountType, discount) VALUES (1, ?, ?, 5, 1, 80)",
                    new Object[]{100 + ruleUid, ruleUid});
        }
        List<PromotionProductDiscountGroup> groups = PromotionProductDiscountSelector.getInstance()
                .getEffectDiscountRules(1, new Date(), false, false);
        assertEquals(1, groups.size());
        assertEquals("now", groups.get(0).getPromotionRule().getName());
        // The service's list of available rules agrees on the same single rule.
        assertEquals(1, DiscountService.getInstance().getAvailablePromotionRules(1, new Date()).size());
    }

    @Test
    public void selectionRuleMatchesCategoriesAndCalculates() {
        rule(1, "category sale", day(-1), day(1), 1);
        db.execSQL("INSERT INTO promotionproductselectionrule (userId, uid, includeAll) VALUES (1, 50, 0)");
        db.execSQL("INSERT INTO promotionproductselectionruleitem (userId, uid, productSelectionRuleUid, entityType, entityKey, includeType) VALUES (1, 51, 50, 'category', 9, 1)");
        db.execSQL("INSERT INTO promotionproductselectionruleitem (userId, uid, productSelectionRuleUid, entityType, entityKey, includeType) VALUES (1, 52, 50, 'product', 6, 0)");
        // productUid 0 together with promotionProductSelectionRuleUid 50 leaves product matching
        // to selection rule 50; type 1 with 90 turns 10.00 into 9.00.
        db.execSQL("INSERT INTO promotionproductdiscount (userId, uid, promotionRuleUid, productUid, discountType, discount, promotionProductSelectionRuleUid) VALUES (1, 101, 1, 0, 1, 90, 50)");

        List<BasketItem> items = new ArrayList<BasketItem>();
        // Makes products 5, 6 and 7, each priced 10.00; product 7 gets category 8 and the others
        // get category 9. The expected total is 9.00 + 10.00 + 10.00 = 29.00.
        for (long productUid = 5; productUid <= 7; productUid++) {
            NormalBasketItem item = new NormalBasketItem();
            item.setUid(productUid);
            item.setProductUid(productUid);
            item.setCategoryUid(productUid == 7 ? 8L : 9L);
            item.setSellPrice(new BigDecimal("10.00"));
            items.add(item);
        }
        DiscountContext context = new DiscountContext();
        context.setUserId(1);
        DiscountResult result = DiscountService.getInstance().calculate(context, items);
        // product 5 (category 9) is discounted; 6 is excepted; 7 is in another category
        assertEquals(0, new BigDecimal("9.00").compareTo(items.get(0).getTotalMoney(null, null, null)));
        assertEquals(0, new BigDecimal("10.00").compareTo(items.get(1).getTotalMoney(null, null, null)));
        assertEquals(0, new BigDecimal("10.00").compareTo(items.get(2).getTotalMoney(null, null, null)));
        assertEquals(0, new BigDecimal("29.00").compareTo(result.getTotalMoney()));
    }

    @Test
    public void readsStackableRules() {
        // One stackable rule groups promotion rules 10 and 11 through two item rows; no
        // promotionrule rows are inserted for either of them.
        db.execSQL("INSERT INTO promotionstackablerule (userId, uid, name) VALUES (1, 1, 'a')");
        db.execSQL("INSERT INTO promotionstackableruleitem (userId, uid, stackableRuleUid, promotionRuleUid) VALUES (1, 1, 1, 10)");
        db.execSQL("INSERT INTO promotionstackableruleitem (userId, uid, stackableRuleUid, promotionRuleUid) VALUES (1, 2, 1, 11)");
        // Both item rows must be gathered under the single stackable rule, not returned as two
        // rules.
        assertEquals(1, DataProviderManager.getDataProvider().getPromotionStackableRules(1).size());
        assertTrue(DataProviderManager.getDataProvider().getPromotionStackableRules(1).get(0).getPromotionRuleUids().contains(11L));
    }
}
