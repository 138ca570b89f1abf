package app.hang;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import app.common.AppSettings;
import app.common.RamStatic;
import app.db.DbHelper;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.TableInputConfigVo;
import selling.SellingManager;

/**
 * Hanging a cart on a table with this device keeping the tables (hang mode 0): the table shows taken
 * with the order on it, and the order moves to a free table but not onto a taken one.
 */
@RunWith(RobolectricTestRunner.class)
public class HangOrderJobsTest {

    @Before
    public void setUp() {
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO product (uid, name, sellPrice) VALUES (9100, 'Tea', 3)");
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO restaurantArea (uid, name) VALUES (1, 'Hall')");
        for (int i = 1; i <= 3; i++) {
            DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO restaurantTable (uid, restaurantAreaUid, name) VALUES (" + (10 + i) + ", 1, 'T" + i + "')");
        }
        ManagerApp.afterAccountSync();
        AppSettings.hangMode = 0;
        AppSettings.hangDeviceMode = 0;
        RamStatic.cashierData = new CashierData(new SdkCashier(1001));
        RamStatic.sdkUserState = new SellingManager();
    }

    /** The database outlives the test: take out what this test put in. */
    @After
    public void tearDown() {
        DbHelper.getDatabase().execSQL("DELETE FROM hangOrderItem WHERE productUid=9100");
        DbHelper.getDatabase().execSQL("DELETE FROM hangReceipt");
        DbHelper.getDatabase().execSQL("DELETE FROM product WHERE uid=9100");
        DbHelper.getDatabase().execSQL("DELETE FROM restaurantTable WHERE uid IN (11, 12, 13)");
        DbHelper.getDatabase().execSQL("DELETE FROM restaurantArea WHERE uid=1");
    }

    private static void hang(SdkRestaurantTable table, int qty, int people) {
        SdkProduct tea = new SdkProduct(9100);
        tea.setName("Tea");
        tea.setSellPrice(new BigDecimal("3"));
        Product line = new Product(tea, new BigDecimal(qty));
        line.setManualDiscount(new BigDecimal(100)); // as the cart's discount pass leaves it
        RamStatic.sdkUserState.sellingData.products.add(line);
        RamStatic.sdkUserState.sellingData.amount = new BigDecimal(3 * qty);
        TableInputConfigVo config = new TableInputConfigVo.Builder().peopleCnt(people).seatFee(BigDecimal.ZERO).build();
        HangReceiptManager.hangOrder("0", RamStatic.sdkUserState.sellingData, Collections.singletonList(table), config);
        RamStatic.sdkUserState.sellingData.products.clear();
    }

    private static SdkRestaurantTable table(int index) {
        return RamStatic.restaurantAreas.get(0).getSdkRestaurantTables().get(index);
    }

    @Test
    public void cartHungOnATableTakesItAndMovesOnlyToAFreeTable() {
        hang(table(0), 2, 2);

        List<HangReceipt> receipts = HangReceiptManager.getTableReceipts(table(0));
        assertEquals(1, receipts.size());
        assertEquals(0, new BigDecimal("2").compareTo(receipts.get(0).getProducts().get(0).getQty()));
        assertEquals(1, table(0).getShowState());

        hang(table(1), 1, 1);
        assertEquals(4, HangReceiptManager.exchangeTables(table(0), table(1)));
        assertEquals(0, HangReceiptManager.exchangeTables(table(0), table(2)));
        assertEquals(0, table(0).getShowState());
        assertEquals(1, table(2).getShowState());
        assertEquals(1, HangReceiptManager.getTableReceipts(table(2)).size());
    }
}
