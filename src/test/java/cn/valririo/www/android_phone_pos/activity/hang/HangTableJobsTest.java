package cn.valririo.www.android_phone_pos.activity.hang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.List;

import app.common.AppSettings;
import app.common.RamStatic;
import app.db.DbHelper;
import app.hang.HangReceiptManager;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import selling.SellingManager;

/**
 * The table screen with the sale of the selling screen: hang it on a free table, see the table
 * taken, add more to the order on it, join two free tables for one order, and move an order to
 * another table.
 */
@RunWith(RobolectricTestRunner.class)
public class HangTableJobsTest {

    @Before
    public void setUp() {
        DbHelper.getDatabase().execSQL("INSERT INTO product (uid, name, sellPrice) VALUES (9100, 'Tea', 3)");
        DbHelper.getDatabase().execSQL("INSERT INTO restaurantArea (uid, name) VALUES (1, 'Hall')");
        for (int i = 1; i <= 3; i++) {
            DbHelper.getDatabase().execSQL("INSERT INTO restaurantTable (uid, restaurantAreaUid, name) VALUES (" + (10 + i) + ", 1, 'T" + i + "')");
        }
        ManagerApp.afterAccountSync();
        AppSettings.hangMode = 0;
        AppSettings.hangDeviceMode = 0;
        RamStatic.cashierData = new CashierData(new SdkCashier(1001));
        RamStatic.sdkUserState = new SellingManager();
        cart(2);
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

    private static void cart(int qty) {
        RamStatic.sdkUserState.sellingData.products.clear();
        SdkProduct tea = new SdkProduct(9100);
        tea.setName("Tea");
        tea.setSellPrice(new BigDecimal("3"));
        Product line = new Product(tea, new BigDecimal(qty));
        line.setManualDiscount(new BigDecimal(100)); // as the cart's discount pass leaves it
        RamStatic.sdkUserState.sellingData.products.add(line);
        RamStatic.sdkUserState.sellingData.amount = new BigDecimal(3 * qty);
    }

    private static SdkRestaurantTable table(int index) {
        return RamStatic.restaurantAreas.get(0).getSdkRestaurantTables().get(index);
    }

    private static HangTableActivity open() {
        return Robolectric.buildActivity(HangTableActivity.class).setup().get();
    }

    /** Answers the people-count screen the table screen opened, as its OK button does. */
    private static void commit(HangTableActivity screen, int people) {
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PopTableCommitActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("cnt", people));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cartIsHungOnAFreeTableAndTheTableShowsTaken() {
        HangTableActivity screen = open();
        ((ListView) screen.findViewById(R.id.table_ls)).performItemClick(null, 0, 0);
        commit(screen, 2);

        assertTrue(screen.isFinishing());
        List<HangReceipt> receipts = HangReceiptManager.getTableReceipts(table(0));
        assertEquals(1, receipts.size());
        assertEquals(1, table(0).getShowState());
        assertEquals(2, table(0).getCnt());

        HangTableActivity again = open();
        ListView tables = again.findViewById(R.id.table_ls);
        TextView people = tables.getAdapter().getView(0, null, tables).findViewById(R.id.cnt_tv);
        assertTrue(people.getText().toString().startsWith("2"));
    }

    @Test
    public void moreIsAddedToTheOrderOnATakenTable() {
        HangTableActivity first = open();
        ((ListView) first.findViewById(R.id.table_ls)).performItemClick(null, 0, 0);
        commit(first, 2);
        cart(1);

        HangTableActivity screen = open();
        ((ListView) screen.findViewById(R.id.table_ls)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<HangReceipt> receipts = HangReceiptManager.getTableReceipts(table(0));
        BigDecimal qty = BigDecimal.ZERO;
        for (HangReceipt receipt : receipts) {
            for (Product product : receipt.getProducts()) {
                if (product.getSdkProduct().getUid() == 9100) {
                    qty = qty.add(product.getQty());
                }
            }
        }
        assertEquals(0, new BigDecimal("3").compareTo(qty));
    }

    @Test
    public void twoFreeTablesAreJoinedForOneOrder() {
        HangTableActivity screen = open();
        screen.findViewById(R.id.combine_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the click debouncer lets the next click through
        ListView tables = screen.findViewById(R.id.table_ls);
        tables.performItemClick(null, 0, 0);
        tables.performItemClick(null, 1, 1);
        screen.findViewById(R.id.ok_btn).performClick();
        commit(screen, 4);

        List<HangReceipt> first = HangReceiptManager.getTableReceipts(table(0));
        assertEquals(1, first.size());
        assertEquals(first, HangReceiptManager.getTableReceipts(table(1)));
    }

    @Test
    public void anOrderMovesToAFreeTableAndNotToATakenOne() {
        HangTableActivity screen = open();
        ((ListView) screen.findViewById(R.id.table_ls)).performItemClick(null, 0, 0);
        commit(screen, 2);
        cart(1);
        HangTableActivity second = open();
        ((ListView) second.findViewById(R.id.table_ls)).performItemClick(null, 1, 1);
        commit(second, 1);

        assertEquals(4, HangReceiptManager.exchangeTables(table(0), table(1)));
        assertEquals(0, HangReceiptManager.exchangeTables(table(0), table(2)));
        assertEquals(0, table(0).getShowState());
        assertEquals(1, table(2).getShowState());
        assertEquals(1, HangReceiptManager.getTableReceipts(table(2)).size());
    }
}
