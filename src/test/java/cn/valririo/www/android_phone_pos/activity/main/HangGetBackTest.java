/*
 * Checks the mark number hang flow in shop02, a store without tables. One tea goes into the cart,
 * the hang button's entry screen takes a mark number, the hang list gives the order back, and a
 * cash checkout of the cart ends it. Each screen is built from the intent main recorded and
 * answered back to main with receiveResult, and settle then lets the asynchronous cart work
 * finish. tearDown ends the main screen and resets the hang tables, hung receipts and selling
 * state, which are shared by all tests.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import app.common.RamStatic;
import app.db.DbHelper;
import cn.valririo.www.android_phone_pos.activity.checkout.RemarkEntryActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import android.content.Intent;
import cn.valririo.www.util.ClickGuard;
import selling.SellingManager;
import standin.server.StandInServer;

/** A cart hung under a mark number from the main screen, taken back from the hang list and checked out. */
@RunWith(RobolectricTestRunner.class)
public class HangGetBackTest {

    private StandInServer server;
    /**
     * Only the main screen is kept, so that tearDown can pause, stop and destroy it; it stays null
     * if a test fails before shop02 runs.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        // Skipped when no screen was built.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        DbHelper.getDatabase().execSQL("DELETE FROM hangOrderItem");
        DbHelper.getDatabase().execSQL("DELETE FROM hangReceipt");
        RamStatic.hangReceipts.clear();
        RamStatic.sdkUserState = new SellingManager();
        SeedSignIn.emptySyncedTables(); // the seed's rows would stand among a later test's own
        server.stop();
    }

    private static void settle() throws InterruptedException {
        // Forty rounds of idling with 20 ms sleeps, about 0.8 s, give background work time to post
        // its results to the main thread.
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

    /** The main screen of shop02: a store without tables, whose hung orders are on the plain list. */
    private MainActivity shop02() {
        screen = Robolectric.buildActivity(MainActivity.class,
                SeedSignIn.signIn("shop02", "shop02-pass", "2001", "2001-pass")).setup();
        return screen.get();
    }

    private static void tapTea(MainActivity main) {
        main.onProductClick(3101, null, null); // a tap on the seed's tea
        // Waits until the click's asynchronous add has put a product in the cart.
        MainScreenSignIn.waitFor(() -> !RamStatic.sdkUserState.state.products.isEmpty());
    }

    /** The hang button, whose entry asks the mark number, answered with markNo and OK. */
    private static void hang(MainActivity main, String markNo) throws InterruptedException {
        click(main, R.id.hang_tv);
        ShadowActivity.IntentForResult entry = shadowOf(main).getNextStartedActivityForResult();
        // Request 49 is the mark number entry; in shop01, which has tables, the same button starts
        // the table screen instead.
        assertEquals(49, entry.requestCode);
        RemarkEntryActivity remark = Robolectric.buildActivity(RemarkEntryActivity.class, entry.intent).setup().get();
        ((EditText) remark.findViewById(R.id.remark_entry_mark_no_et)).setText(markNo);
        click(remark, R.id.remark_entry_ok_btn);
        // The entry's result must reach main for the cart to be hung; settle waits for the hang to
        // be stored.
        shadowOf(main).receiveResult(entry.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        settle();
    }

    /** The one hung order taken back from the hang list. */
    private static void getBack(MainActivity main) throws InterruptedException {
        click(main, R.id.hang_get_iv);
        ShadowActivity.IntentForResult list = shadowOf(main).getNextStartedActivityForResult();
        HangGetActivity hangGet = Robolectric.buildActivity(HangGetActivity.class, list.intent).setup().get();
        ListView rows = hangGet.findViewById(R.id.hang_get_ls);
        // Exactly one hung order is expected, so the row at position zero is the one taken back.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        click(hangGet, R.id.hang_get_btn);
        shadowOf(main).receiveResult(list.intent, shadowOf(hangGet).getResultCode(), shadowOf(hangGet).getResultIntent());
        settle();
    }

    @Test
    public void aHungCartComesBackFromTheHangListAndIsCheckedOut() throws Exception {
        MainActivity main = shop02();
        ShadowActivity mainShadow = shadowOf(main);
        tapTea(main);

        hang(main, "A1");
        // The hang is stored both in the database and in RamStatic, and the cart is left empty.
        assertEquals(1, DbHelper.count("hangReceipt", null, null));
        assertEquals(1, RamStatic.hangReceipts.size());
        assertTrue(RamStatic.sdkUserState.state.salingPlus.isEmpty());

        getBack(main);
        assertEquals(1, RamStatic.sdkUserState.state.salingPlus.size());
        assertEquals(0, BigDecimal.ONE.compareTo(RamStatic.sdkUserState.state.salingPlus.get(0).getQty()));
        // The mark number typed at hang time comes back with the order.
        assertEquals("A1", RamStatic.sdkUserState.state.markNo);
        // Taking the order back starts the cart screen with hangCheckout set.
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
        // The hung order is removed from memory as well as from the table.
        assertTrue(RamStatic.hangReceipts.isEmpty());
    }
}
