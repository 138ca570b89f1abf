/*
 * Checks the totals that promotion rules stored in the shared database give a cart built through
 * SellingManager. The cases are second-item half price, a combo price, two rules stacking, and
 * every RoundingType. setUp writes four products and half-price rule 921 on Juice, and each test
 * adds its own rule rows. cartOf sets up the data provider and starts a new cart on every call,
 * then reprices and returns the payable total. tearDown runs CLEANUP, restores ROUNDING_FEN, and
 * clears the checkout library's provider and database.
 */
package app.selling;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import app.common.RamStatic;
import app.db.DbHelper;
import app.db.ProductTable;
import app.payment2.CheckoutSession;
import cn.garravan.valririo.checkout.data.DBHelper;
import cn.garravan.valririo.checkout.data.DataProviderManager;
import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCashier;
import selling.SellingManager;

/** Promotion rules stored in the database price the main screen's cart through SellingManager. */
@RunWith(RobolectricTestRunner.class)
public class PromotionRulesTest {
    /**
     * Lists by uid every row that setUp or any test writes. tearDown deletes them all, so the
     * shared database is left without them whichever test ran.
     */
    private static final String[] CLEANUP = {
            "DELETE FROM product WHERE uid BETWEEN 120 AND 123",
            "DELETE FROM promotionrule WHERE uid BETWEEN 921 AND 923",
            "DELETE FROM promotionproductdiscount WHERE uid=931",
            "DELETE FROM promotionsecondproducthalfpricerule WHERE uid=932",
            "DELETE FROM promotionsecondproducthalfprice WHERE uid=933",
            "DELETE FROM promotionComboGroup WHERE uid=934",
            "DELETE FROM promotioncombo WHERE uid IN (935, 936)",
            "DELETE FROM promotionstackablerule WHERE uid=937",
            "DELETE FROM promotionstackableruleitem WHERE uid IN (938, 939)",
    };

    @Before
    public void setUp() {
        // Cheese at 12.37 gives the rounding test a total with two decimal places, so each
        // rounding type has something to round.
        sql("INSERT OR REPLACE INTO product (uid, name, barcode, sellPrice, buyPrice, stock, enable) VALUES (120, 'Juice', '7120', 10, 1, 50, 1)",
                "INSERT OR REPLACE INTO product (uid, name, barcode, sellPrice, buyPrice, stock, enable) VALUES (121, 'Cake', '7121', 9, 1, 50, 1)",
                "INSERT OR REPLACE INTO product (uid, name, barcode, sellPrice, buyPrice, stock, enable) VALUES (122, 'Coffee', '7122', 11, 1, 50, 1)",
                "INSERT OR REPLACE INTO product (uid, name, barcode, sellPrice, buyPrice, stock, enable) VALUES (123, 'Cheese', '7123', 12.37, 1, 50, 1)",
                // second Juice at half price
                "INSERT OR REPLACE INTO promotionrule (uid, name, enable, forShop) VALUES (921, 'Second juice half', 1, 1)",
                "INSERT OR REPLACE INTO promotionsecondproducthalfpricerule (uid, promotionRuleUid, limitSameProduct, secondProductDiscount) VALUES (932, 921, 1, 50)",
                "INSERT OR REPLACE INTO promotionsecondproducthalfprice (uid, promotionRuleUid, productUid) VALUES (933, 921, 120)");
        RamStatic.cashierData = new CashierData(new SdkCashier(7L));
        RamStatic.sdkUserState = new SellingManager();
    }

    @After
    public void tearDown() {
        sql(CLEANUP);
        // Restores the rounding type that the rounding test changes. In the expected table,
        // ROUNDING_FEN leaves 12.37 as it is.
        RamStatic.roundingType = RoundingType.ROUNDING_FEN;
        RamStatic.sdkUserState = new SellingManager();
        DataProviderManager.setDataProvider(null);
        DBHelper.setDatabase(null);
    }

    private static void sql(String... statements) {
        for (String statement : statements) {
            DbHelper.getDatabase().execSQL(statement);
        }
    }

    /**
     * Arguments come in pairs of product uid and quantity, both as Integer; cartOf(120, 2, 121, 1)
     * is two Juices and one Cake. Each call starts a fresh SellingManager, so an earlier cart
     * never adds to the total.
     */
    private static BigDecimal cartOf(Object... uidsAndQuantities) {
        RamStatic.initDataProvider();
        RamStatic.sdkUserState = new SellingManager();
        for (int i = 0; i < uidsAndQuantities.length; i += 2) {
            Product line = new Product(ProductTable.getInstance().findByUid((Integer) uidsAndQuantities[i]),
                    BigDecimal.valueOf((Integer) uidsAndQuantities[i + 1]));
            RamStatic.sdkUserState.addProduct(line, false, false);
        }
        CheckoutSession.reprice();
        return CheckoutSession.payableTotal();
    }

    @Test
    public void theSecondItemSellsAtItsPriceAndAComboAtTheComboPrice() {
        // Combo group 934 sells Cake at 9 and Coffee at 11 together for 15.
        sql("INSERT OR REPLACE INTO promotionrule (uid, name, enable, forShop) VALUES (922, 'Cake and coffee', 1, 1)",
                "INSERT OR REPLACE INTO promotionComboGroup (uid, promotionRuleUid, comboName, comboPrice, enable) VALUES (934, 922, 'Cake and coffee', 15, 1)",
                "INSERT OR REPLACE INTO promotioncombo (uid, promotionComboGroupUid, productUid) VALUES (935, 934, 121)",
                "INSERT OR REPLACE INTO promotioncombo (uid, promotionComboGroupUid, productUid) VALUES (936, 934, 122)");
        // 10 + 5 for two juices, 15 for the cake and coffee instead of 20
        assertEquals(0, new BigDecimal("30").compareTo(cartOf(120, 2, 121, 1, 122, 1)));
        // a cake alone is no combo
        assertEquals(0, new BigDecimal("9").compareTo(cartOf(121, 1)));
    }

    @Test
    public void twoRulesOnOneProductStackOnlyWhenAStackableRuleJoinsThem() {
        // Rule 923, with discountType 1 at 90, makes a Juice 9 instead of 10.
        sql("INSERT OR REPLACE INTO promotionrule (uid, name, enable, forShop) VALUES (923, 'Juice 10% off', 1, 1)",
                "INSERT OR REPLACE INTO promotionproductdiscount (uid, promotionRuleUid, productUid, discountType, discount) VALUES (931, 923, 120, 1, 90)");
        // the product discount takes the juices; the half price cannot stack on it
        assertEquals(0, new BigDecimal("18").compareTo(cartOf(120, 2)));

        // Stackable rule 937 lists both 923 and 921 as its items, and that is what lets the two
        // Juice rules apply together.
        sql("INSERT OR REPLACE INTO promotionstackablerule (userId, uid, name) VALUES (1, 937, 'Juice offers')",
                "INSERT OR REPLACE INTO promotionstackableruleitem (userId, uid, stackableRuleUid, promotionRuleUid) VALUES (1, 938, 937, 923)",
                "INSERT OR REPLACE INTO promotionstackableruleitem (userId, uid, stackableRuleUid, promotionRuleUid) VALUES (1, 939, 937, 921)");
        // 9 + 4.5: the second juice is half of its discounted price
        assertEquals(0, new BigDecimal("13.5").compareTo(cartOf(120, 2)));
    }

    @Test
    public void eachRoundingTypeRoundsTheAmountToPay() {
        // There is one row per RoundingType, each giving the total expected for a single Cheese at
        // 12.37. For example, ROUNDING_JIAO gives 12.4, WIPE_ZERO_FEN gives 12.3 and
        // WIPE_ZERO_YUAN gives 10.
        String[][] expected = {
                {"NONE", "12.37"}, {"ROUNDING_FEN", "12.37"}, {"ROUNDING_JIAO", "12.4"}, {"ROUNDING_YUAN", "12"},
                {"WIPE_ZERO_LI", "12.37"}, {"WIPE_ZERO_FEN", "12.3"}, {"WIPE_ZERO_JIAO", "12"}, {"WIPE_ZERO_YUAN", "10"},
                {"MEDIAN_DOWN", "12.35"}, {"MEDIAN", "12.35"}, {"MEDIAN_UP", "12.4"}, {"THREE_HALF_DOWN", "12.35"},
        };
        // Keeps the table complete: if a RoundingType is added to the enum without a row here,
        // this check fails.
        assertEquals(RoundingType.values().length, expected.length);
        for (String[] row : expected) {
            RamStatic.roundingType = RoundingType.valueOf(row[0]);
            // The type's name is the assertion message, so a failure names the rounding that went
            // wrong. valueOf throws for a row whose name is not a constant of the enum.
            assertEquals(row[0], 0, new BigDecimal(row[1]).compareTo(cartOf(123, 1)));
        }
    }
}
