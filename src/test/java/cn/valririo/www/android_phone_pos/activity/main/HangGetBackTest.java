package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import org.robolectric.shadows.ShadowToast;
import app.hang.HangReceiptManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import app.common.AppSettings;
import app.common.RamStatic;
import app.db.DbHelper;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.activity.checkout.RemarkEntryActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import selling.SellingManager;
import standin.server.StandInServer;

/** A cart hung under a mark number from the main screen, taken back from the hang list and checked out. */
@RunWith(RobolectricTestRunner.class)
public class HangGetBackTest {

    private StandInServer server;
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
        SeedSignIn.signIn("shop02", "shop02-pass", "2001", "2001-pass"); // a store without tables: hung orders are on the plain list
        AppSettings.hangMode = 0;
        AppSettings.hangDeviceMode = 0;
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO product (uid, name, barcode, sellPrice, buyPrice, stock, enable)"
                + " VALUES (9200, 'Tea', '69200', 3, 1, 50, 1)");
        ManagerApp.afterAccountSync();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        DbHelper.getDatabase().execSQL("DELETE FROM product WHERE uid=9200");
        DbHelper.getDatabase().execSQL("DELETE FROM hangOrderItem");
        DbHelper.getDatabase().execSQL("DELETE FROM hangReceipt");
        ManagerApp.afterAccountSync();
        RamStatic.sdkUserState = new SellingManager();
        server.stop();
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void click(android.app.Activity activity, int id) {
        ClickGuard.reset();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aHungCartComesBackFromTheHangListAndIsCheckedOut() throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = screen.get();
        ShadowActivity mainShadow = shadowOf(main);
        RamStatic.sdkUserState.addProduct(new Product(ProductTable.getInstance().findByUid(9200), new BigDecimal(2)), false, false);
        RamStatic.sdkUserState.pauseSale(); // the cart's recalculation, as after a tap
        settle();

        // hang: the hang entry asks the mark number
        click(main, R.id.hang_tv);
        ShadowActivity.IntentForResult entry = mainShadow.getNextStartedActivityForResult();
        assertEquals(49, entry.requestCode);
        RemarkEntryActivity remark = Robolectric.buildActivity(RemarkEntryActivity.class, entry.intent).setup().get();
        ((EditText) remark.findViewById(R.id.remark_entry_mark_no_et)).setText("A1");
        click(remark, R.id.remark_entry_ok_btn);
        mainShadow.receiveResult(entry.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        settle();
        assertEquals(1, DbHelper.count("hangReceipt", null, null));
        assertEquals(1, RamStatic.hangReceipts.size());
        assertTrue(RamStatic.sdkUserState.state.salingPlus.isEmpty());

        // get it back from the hang list
        click(main, R.id.hang_get_iv);
        ShadowActivity.IntentForResult list = mainShadow.getNextStartedActivityForResult();
        HangGetActivity hangGet = Robolectric.buildActivity(HangGetActivity.class, list.intent).setup().get();
        ListView rows = hangGet.findViewById(R.id.hang_get_ls);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        click(hangGet, R.id.hang_get_btn);
        mainShadow.receiveResult(list.intent, shadowOf(hangGet).getResultCode(), shadowOf(hangGet).getResultIntent());
        settle();
        assertEquals(1, RamStatic.sdkUserState.state.salingPlus.size());
        assertEquals(0, new BigDecimal(2).compareTo(RamStatic.sdkUserState.state.salingPlus.get(0).getQty()));
        assertEquals("A1", RamStatic.sdkUserState.state.markNo);
        Intent cart = mainShadow.getNextStartedActivity();
        assertTrue(cart.getBooleanExtra("hangCheckout", false));

        // the cart screen goes on to the checkout; checked out in cash: the ticket is saved and the hung order is gone
        QuickShoppingCarListActivity cartScreen = Robolectric.buildActivity(QuickShoppingCarListActivity.class, cart).setup().get();
        click(cartScreen, R.id.checkout_tv);
        CheckoutNewActivity checkout = Robolectric.buildActivity(CheckoutNewActivity.class, shadowOf(cartScreen).getNextStartedActivity()).setup().get();
        click(checkout, R.id.checkout_cash_btn);
        assertEquals(1, DbHelper.count("ticket", "uid=? AND isHangReceipt=1",
                new String[]{String.valueOf(RamStatic.sdkUserState.lastSaleUid)}));
        assertEquals(0, DbHelper.count("hangReceipt", null, null));
        assertTrue(RamStatic.hangReceipts.isEmpty());
    }

    @Test
    public void moreIsAddedToAHungOrderChosenFromTheHangList() throws Exception {
        RamStatic.sdkUserState = new SellingManager();
        RamStatic.sdkUserState.addProduct(new Product(ProductTable.getInstance().findByUid(9200), new BigDecimal(2)), false, false);
        RamStatic.sdkUserState.state.products.addAll(RamStatic.sdkUserState.state.salingPlus);
        HangReceiptManager.hangWithPeopleCount("B2", RamStatic.sdkUserState.state, 0); // an order hung earlier
        screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = screen.get();
        ShadowActivity mainShadow = shadowOf(main);

        click(main, R.id.hang_get_iv);
        ShadowActivity.IntentForResult list = mainShadow.getNextStartedActivityForResult();
        HangGetActivity hangGet = Robolectric.buildActivity(HangGetActivity.class, list.intent).setup().get();
        ((ListView) hangGet.findViewById(R.id.hang_get_ls)).performItemClick(null, 0, 0);
        click(hangGet, R.id.hang_get_add_btn);
        mainShadow.receiveResult(list.intent, shadowOf(hangGet).getResultCode(), shadowOf(hangGet).getResultIntent());
        settle();
        assertEquals(6, RamStatic.sdkUserState.saleMode);
        assertEquals(main.getString(R.string.hang_add), ((TextView) main.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(main.getString(R.string.hang_add), ((TextView) main.findViewById(R.id.checkout_tv)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.hang_get_iv).getVisibility());
        assertEquals("B2", RamStatic.sdkUserState.hangReceipt.getMarkNO());

        main.onProductClick(9200, null, null); // a tap on the product's row
        settle();
        // the hang-add screen answers as its OK does
        main.onActivityResult(48, Activity.RESULT_OK, new Intent().putExtra("remark", ""));
        settle();
        assertEquals(main.getString(R.string.host_add_to_success), ShadowToast.getTextOfLatestToast());
        BigDecimal hung = BigDecimal.ZERO; // what is hung under B2, its first part and the one added
        for (cn.valririo.www.mo.HangReceipt receipt : RamStatic.hangReceipts) {
            for (Product line : receipt.getProducts()) {
                hung = receipt.getMarkNO().equals("B2") ? hung.add(line.getQty()) : hung;
            }
        }
        assertEquals(0, new BigDecimal(3).compareTo(hung));
    }
}
