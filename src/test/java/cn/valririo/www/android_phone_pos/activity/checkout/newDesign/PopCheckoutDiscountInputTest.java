/*
 * Drives the checkout's discount pop-up under Robolectric against a server started by SeedSignIn,
 * checking that a typed rate or a custom rounding changes the payable total CheckoutSession
 * reports. Each test gets its checkout screen from the CheckoutFromMain helper and opens the
 * pop-up through the screen's discount button. Answers from the started screens are handed back
 * with receiveResult, since Robolectric records a started activity without running it or
 * delivering its result. The teardown closes the screens, removes the feature switch's stored flag
 * and clears CheckUtil before stopping the server.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.payment2.CheckUtil;
import app.payment2.CheckoutSession;
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.evvoVel.PopQuantityInputActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.MoneyUtil;
import standin.server.StandInServer;

/** The checkout's discount pop-up, from the launcher's sign-in and a product tapped on the main screen (juice, 4.50). */
@RunWith(RobolectricTestRunner.class)
public class PopCheckoutDiscountInputTest {
    /**
     * Started before each test and stopped after it.
     */
    private StandInServer server;
    /**
     * JUnit builds a new test instance for each test, so each test gets its own helper; tearDown
     * calls closeAll on it.
     */
    private final CheckoutFromMain screens = new CheckoutFromMain();

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        screens.closeAll();
        // Removes the "enabled" key the settings switch stores in the second test, so the
        // turned-on features are not left in the preferences; commit writes it at once rather than
        // in the background.
        RuntimeEnvironment.getApplication().getSharedPreferences(FeatureSwitch.PREFS, Context.MODE_PRIVATE).edit().remove("enabled").commit();
        CheckUtil.clear();
        server.stop();
    }

    /**
     * Starts the pop-up with the very intent the screen asked to start for a result, so a caller
     * can later hand the answer back against that same intent.
     */
    private PopCheckoutDiscountInput openDiscount(CheckoutNewActivity screen) {
        screen.findViewById(R.id.checkout_discount_btn).performClick();
        return screens.start(PopCheckoutDiscountInput.class, shadowOf(screen).getNextStartedActivityForResult().intent);
    }

    /**
     * The number keyboard is a fragment in the pop-up's keyboard_f slot; the tests press its keys
     * instead of typing into a view.
     */
    private static GenNumberKeyboardFragment keyboardOf(PopCheckoutDiscountInput pop) {
        return (GenNumberKeyboardFragment) pop.getSupportFragmentManager().findFragmentById(R.id.keyboard_f);
    }

    @Test
    public void aRateTypedOnTheCheckoutScreenLowersTheTotal() {
        CheckoutNewActivity screen = screens.checkoutOf(screens.main(), 3002);
        PopCheckoutDiscountInput pop = openDiscount(screen);
        Intent opened = pop.getIntent();
        GenNumberKeyboardFragment keyboard = keyboardOf(pop);

        // a rate of 90 typed and confirmed: the sale comes to 4.05
        pop.findViewById(R.id.discount_btn).performClick();
        // Pressing 9 then 0 enters a rate of 90; the session's base rate is polled until it reads
        // 90, then the main looper is idled before OK is pressed.
        keyboard.press("9");
        keyboard.press("0");
        CheckoutFromMain.waitFor(() -> CheckoutSession.baseRate().compareTo(new BigDecimal("90")) == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // OK finishes the pop-up; 4.50 × 90 / 100 = 4.05 is the payable total asserted next.
        keyboard.press(GenNumberKeyboardFragment.KEY_OK);
        assertTrue(pop.isFinishing());
        assertEquals(0, new BigDecimal("4.05").compareTo(CheckoutSession.payableTotal()));

        // The finish is answered as RESULT_CANCELED, and the test still expects the screen's total
        // label to show 4.05, formatted by MoneyUtil.
        shadowOf(screen).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals(MoneyUtil.formatMoney(new BigDecimal("4.05")),
                ((TextView) screen.findViewById(R.id.checkout_total_tv)).getText().toString());
    }

    @Test
    public void aCustomRoundingTypedOnTheNumberScreenLowersTheTotalAndOneAboveTheSaleIsRefused() {
        // the store's option allows custom rounding (the seed's userOptionExt, synced at the sign-in); the edition's
        // optional features are turned on in the settings (menu, Settings), then juice is sold from the main screen
        cn.valririo.www.android_phone_pos.activity.main.MainActivity main = screens.main();
        ((android.widget.Switch) screens.settings(main).findViewById(R.id.feature_enabled_sw)).performClick();
        // Checked before the checkout opens, so everything after runs with the optional features
        // on.
        assertTrue(FeatureSwitch.isEnabled());
        CheckoutNewActivity screen = screens.checkoutOf(main, 3002);
        PopCheckoutDiscountInput pop = openDiscount(screen);

        // the wipe key's options: custom rounding opens the number screen
        keyboardOf(pop).getWipeButton().performClick();
        // The wipe key shows its choices in a popup window; the latest one Robolectric tracked is
        // taken and its custom row clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.custom_ll).performClick();
        ShadowActivity.IntentForResult input = shadowOf(pop).getNextStartedActivityForResult();
        // The test pins the request code the pop-up uses for the number screen; the same intent is
        // reused for both tries below.
        assertEquals(329, input.requestCode);
        PopQuantityInputActivity number = screens.start(PopQuantityInputActivity.class, input.intent);

        // 99 on a sale of 4.50 is refused
        ((EditText) number.findViewById(R.id.amount_input_et)).setText("99");
        // 99 is above the 4.50 sale, so the pop-up toasts max_money_str with 4.5 formatted and the
        // payable total stays at 4.5.
        number.findViewById(R.id.amount_input_ok_btn).performClick();
        shadowOf(pop).receiveResult(input.intent, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());
        assertEquals(pop.getString(R.string.max_money_str, MoneyUtil.format(new BigDecimal("4.5"))), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new BigDecimal("4.5").compareTo(CheckoutSession.payableTotal()));

        // 0.5 is taken as the sale's rounding
        number = screens.start(PopQuantityInputActivity.class, input.intent);
        ((EditText) number.findViewById(R.id.amount_input_et)).setText("0.5");
        number.findViewById(R.id.amount_input_ok_btn).performClick();
        shadowOf(pop).receiveResult(input.intent, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());
        // The 0.5 accepted is read back as the rounding money in the discount context of the
        // session's selling data.
        assertEquals(0, new BigDecimal("0.5").compareTo((BigDecimal) CheckoutSession.sellingData().discountResult.getDiscountContext().getRoundingMoney()));
        // settle lets pending work finish before the total is read: 4.50 − 0.50 = 4.00.
        CheckoutFromMain.settle();
        assertEquals(0, new BigDecimal("4").compareTo(CheckoutSession.payableTotal()));

        // the rounded sale is paid in cash on the checkout screen and saved with its rounding
        keyboardOf(pop).press(GenNumberKeyboardFragment.KEY_OK);
        // The pop-up's OK is passed to the screen as RESULT_OK; cash then pays the 4.00 sale, and
        // the ticket found by the last sale uid must keep total 4 and rounding 0.5.
        shadowOf(screen).receiveResult(pop.getIntent(), Activity.RESULT_OK, null);
        screen.findViewById(R.id.checkout_cash_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cn.valririo.www.vo.SdkTicket ticket = app.db.TicketDao.getInstance().queryTickets("uid=?",
                new String[]{String.valueOf(app.common.RamStatic.sdkUserState.lastSaleUid)}).get(0).getSdkTicket();
        assertEquals(0, new BigDecimal("4").compareTo(ticket.getTotalAmount()));
        assertEquals(0, new BigDecimal("0.5").compareTo(ticket.getRounding()));
    }
}
