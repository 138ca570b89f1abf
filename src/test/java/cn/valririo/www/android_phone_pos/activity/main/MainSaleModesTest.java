/*
 * Covers the selling modes MainActivity enters from a menu answer: refund (code 2), Chinese food
 * (code 49), and paying by a code scanned on the main screen after settings (code 12) switch it
 * on. The main screen is built directly with Robolectric from the intent that SeedSignIn.signIn()
 * returns. Its controller is kept in a field so tearDown can take it down. Products are added
 * through onProductClick, and the main looper is then pumped with short sleeps between idles, so
 * work posted later gets its turn. tearDown also resets AppSettings.homeMode, stops the server and
 * signs out.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import org.robolectric.shadows.ShadowActivity;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.pay.PaymentPayRequest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

import app.common.AppSettings;
import app.common.RamStatic;
import app.db.DbHelper;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.payment.PayActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.ClickGuard;
import standin.server.StandInServer;

/** The main screen's selling modes after the launcher's sign-in, each entered by the menu's answer: refund, Chinese food, scan to pay. */
@RunWith(RobolectricTestRunner.class)
public class MainSaleModesTest {

    private StandInServer server;
    /**
     * Stays null when a test fails before open(), so tearDown checks it before destroying.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void signIn() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Chinese food mode sets this static flag, and nothing else in tearDown resets it.
        AppSettings.homeMode = false;
        server.stop();
        SeedSignIn.signOut();
    }

    private MainActivity open() {
        // setup() runs create, start and resume; idling afterwards lets work posted during startup
        // run.
        screen = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** The menu's answer, as MenuActivity returns the tapped entry's code. */
    private static void menu(MainActivity main, int code) {
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the seed's Potato Chips (2.80, 60 in stock). */
    private static void tapChips(MainActivity main) throws InterruptedException {
        // Product uid 3003 is passed with null for the other two arguments.
        main.onProductClick(3003, null, null); // what a tap on the product's row calls
        // 40 rounds, each an idle and a 20 ms sleep, so at least 800 ms pass before the caller
        // checks the cart.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void aRefundTakesBackWhatWasSoldAndItsStockComesBack() throws Exception {
        MainActivity main = open();
        menu(main, 2);
        assertEquals(2, RamStatic.sdkUserState.saleMode);
        assertEquals(main.getString(R.string.menu_product_back), text(main, R.id.title_tv));
        assertEquals(main.getString(R.string.back_product_btn), text(main, R.id.checkout_tv));
        // In refund mode the title and checkout labels change and the hang area is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.hang_rl).getVisibility());

        tapChips(main);
        assertEquals(1, RamStatic.sdkUserState.state.salingPlus.size());
        // idleFor moves the looper clock 600 ms ahead, so the delayed update of the quick bar's
        // total runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // the quick bar's total follows
        assertTrue(text(main, R.id.qty_amount_tv), text(main, R.id.qty_amount_tv).endsWith("2.80"));
        ClickGuard.reset();
        main.findViewById(R.id.checkout_tv).performClick();
        ShadowActivity.IntentForResult cart = shadowOf(main).getNextStartedActivityForResult();
        // The checkout tap opens the quick cart for a result with request code 176; the cart shows
        // the single line, totalling 2.80.
        assertEquals(176, cart.requestCode);
        QuickShoppingCarListActivity cartScreen = Robolectric.buildActivity(QuickShoppingCarListActivity.class, cart.intent).setup().get();
        assertEquals(1, ((android.widget.ListView) cartScreen.findViewById(R.id.data_ls)).getAdapter().getCount());
        assertTrue(((TextView) cartScreen.findViewById(R.id.quick_amount_tv)).getText().toString().endsWith("2.80"));
        ClickGuard.reset();
        cartScreen.findViewById(R.id.checkout_tv).performClick();
        Intent toCheckout = shadowOf(cartScreen).getNextStartedActivity();
        CheckoutNewActivity checkout = Robolectric.buildActivity(CheckoutNewActivity.class, toCheckout).setup().get();
        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Paying cash writes a ticket with refund=1 under lastSaleUid, and the returned unit
        // raises stock from 60 to 61.
        assertEquals(1, DbHelper.count("ticket", "uid=? AND refund=1",
                new String[]{String.valueOf(RamStatic.sdkUserState.lastSaleUid)}));
        assertEquals(0, new BigDecimal(61).compareTo(ProductTable.getInstance().findStock(3003)));
    }

    @Test
    public void chineseFoodModePutsATappedProductOnItsList() throws Exception {
        MainActivity main = open();
        menu(main, 49);
        // Code 49 turns on homeMode but leaves saleMode at 1, with the plain checkout label.
        assertTrue(AppSettings.homeMode);
        assertEquals(1, RamStatic.sdkUserState.saleMode);
        assertEquals(main.getString(R.string.check_out), text(main, R.id.checkout_tv));
        assertEquals(View.GONE, main.findViewById(R.id.hang_rl).getVisibility());

        tapChips(main);
        // In this mode a tap adds the product to changedProducts with quantity 1 rather than to
        // the sale lines.
        assertEquals(1, RamStatic.sdkUserState.changedProducts.size());
        assertEquals("Potato Chips", RamStatic.sdkUserState.changedProducts.get(0).getSdkProduct().getName());
        assertEquals(0, BigDecimal.ONE.compareTo(RamStatic.sdkUserState.changedProducts.get(0).getQty()));
    }

    @Test
    public void aPaymentCodeScannedOnTheMainScreenReachesPaymentAndAnUnpaidAnswerKeepsTheCart() throws Exception {
        // the seed's in-store scan pay method (alipayInStore, code 11) comes with the sign-in's sync
        try {
            MainActivity main = open();
            menu(main, 12); // scan to pay on main is switched on in the settings
            Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
            // The settings start also sits in the plain started-activity queue; reading it there
            // empties that queue as well.
            shadowOf(main).getNextStartedActivity();
            // Clicking the switch stores payOnMain, which the finally block removes again.
            Robolectric.buildActivity(SettingActivity.class, settings).setup().get().findViewById(R.id.pay_on_main_sw).performClick();
            tapChips(main);
            // The scanned code is posted as an InputEvent of type 0, the same way scanner input
            // reaches the bus.
            BusProvider.getInstance().post(new InputEvent(0, "280000000000000001"));
            ShadowActivity.IntentForResult pay = null;
            long until = System.currentTimeMillis() + 5000;
            // Polls for up to 5 seconds for the pay screen; if it never starts, pay stays null and
            // the next line fails.
            while (pay == null && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                pay = shadowOf(main).getNextStartedActivityForResult();
            }
            assertEquals(378, pay.requestCode);
            PaymentPayRequest request = (PaymentPayRequest) pay.intent.getSerializableExtra("paymentPayRequest");
            // The request's amount equals the one tapped product, 2.80, and compareTo accepts it
            // written as 2.8.
            assertEquals(0, new BigDecimal("2.8").compareTo(request.getAmount()));
            assertTrue(main.isAutoPaying());

            // the pay screen sends the code to the gateway, which answers not paid
            PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
            until = System.currentTimeMillis() + 5000;
            // Polls for up to 5 seconds until the pay screen finishes after the gateway's answer.
            while (!payScreen.isFinishing() && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(Activity.RESULT_CANCELED, shadowOf(payScreen).getResultCode());
            shadowOf(main).receiveResult(pay.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
            // After the cancel is handed back, the looper is pumped for at least 800 ms so the
            // cart can be recalculated.
            for (int i = 0; i < 40; i++) { // the cart is recalculated as it was
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertFalse(main.isAutoPaying());
            assertEquals(1, RamStatic.sdkUserState.state.salingPlus.size());
            // The cart still holds its one line and auto paying has ended; no ticket exists under
            // the request's payTag, so nothing was booked.
            assertEquals(0, DbHelper.count("ticket", "uid=?", new String[]{String.valueOf(request.getPayTag())}));
        } finally {
            // Runs even when an assertion fails, so the payOnMain switch is never left on for
            // later tests.
            RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().remove("payOnMain").commit();
        }
    }
}
