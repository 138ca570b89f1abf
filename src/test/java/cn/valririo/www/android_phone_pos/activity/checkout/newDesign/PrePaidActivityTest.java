/*
 * Pays the 4.50 juice sale through the checkout screen's prepaid key, against a server started by
 * SeedSignIn, and checks the card lookup, the amount a card takes and what the finished sale
 * stores. Each test opens the checkout through CheckoutFromMain, takes the intent the prepaid
 * button asked to start and starts PrePaidActivity with it. Where the sale is paid, the pop-up's
 * result intent is fed back to the checkout with receiveResult. The ticket is then found by the
 * last sale uid in RamStatic, and its sn links it to the payment rows and the prepaid card cost
 * rows.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import app.common.RamStatic;
import app.db.DbHelper;
import app.db.PrepaidCardCostDao;
import app.db.TicketDao;
import app.payment2.CheckUtil;
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Ticket;
import standin.server.StandInServer;

/** A sale paid from the checkout screen with a prepaid card of the seed, looked up on the server. */
@RunWith(RobolectricTestRunner.class)
public class PrePaidActivityTest {
    /**
     * Started before each test and stopped last in tearDown.
     */
    private StandInServer server;
    /**
     * A new helper per test instance; tearDown closes the screens it opened.
     */
    private final CheckoutFromMain screens = new CheckoutFromMain();

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        // Reset first because the second test turns it on through the settings switch; it is a
        // static field, so without this later tests in the same process would still see it on.
        app.common.AppSettings.customerPrepaidEnabled = false; // the default, as the next test's till has it
        screens.closeAll();
        CheckUtil.clear();
        server.stop();
    }

    /** Juice (4.50) tapped on the main screen, the checkout's prepaid key, and the card typed there. */
    private PrePaidActivity cardFound(Intent opened) {
        // Types the card number, confirms with the keyboard's OK, then polls until the lookup
        // returns exactly one card and idles the main looper so the found card is shown; only the
        // amount-editing test uses it.
        PrePaidActivity pop = screens.start(PrePaidActivity.class, opened);
        ((EditText) pop.findViewById(R.id.input_tv)).setText("PC-8101");
        keyboard(pop).press(GenNumberKeyboardFragment.KEY_OK);
        CheckoutFromMain.waitFor(() -> pop.getPrepaidCards().size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        return pop;
    }

    /**
     * The number keyboard is the fragment in the pop-up's keyboard_f slot; its OK key starts the
     * lookup.
     */
    private static GenNumberKeyboardFragment keyboard(PrePaidActivity pop) {
        return (GenNumberKeyboardFragment) pop.getSupportFragmentManager().findFragmentById(R.id.keyboard_f);
    }

    @Test
    public void aPrepaidCardPaysTheSaleAndItsUseIsSavedWithTheTicket() {
        CheckoutNewActivity screen = screens.checkoutOf(screens.main(), 3002);
        screen.findViewById(R.id.checkout_prepaid_btn).performClick();
        // Kept so the result is later returned against the same intent the screen started for a
        // result.
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        PrePaidActivity pop = screens.start(PrePaidActivity.class, opened);
        EditText input = pop.findViewById(R.id.input_tv);

        // a number no card has is answered as not found
        input.setText("PC-0000");
        // The not-found toast is polled for rather than checked straight after the press, then
        // asserted so a timeout fails here.
        keyboard(pop).press(GenNumberKeyboardFragment.KEY_OK);
        CheckoutFromMain.waitFor(() -> pop.getString(R.string.prepaid_card_can_not_find).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(pop.getString(R.string.prepaid_card_can_not_find), ShadowToast.getTextOfLatestToast());

        // the card of 30 is found and takes the whole 4.50 of the sale
        input.setText("PC-8101");
        keyboard(pop).press(GenNumberKeyboardFragment.KEY_OK);
        CheckoutFromMain.waitFor(() -> pop.getPrepaidCards().size() == 1);
        // The card's balance of 30 covers the sale, so its use for this time is the whole 4.50,
        // not the balance.
        assertEquals(0, new BigDecimal("4.5").compareTo(pop.getPrepaidCards().get(0).getThisTimeUse()));
        pop.findViewById(R.id.ok_tv).performClick();
        assertTrue(pop.isFinishing());

        // Receiving RESULT_OK with the pop-up's result intent makes the checkout save the sale;
        // its uid then finds exactly one ticket.
        shadowOf(screen).receiveResult(opened, android.app.Activity.RESULT_OK, shadowOf(pop).getResultIntent());
        long uid = RamStatic.sdkUserState.lastSaleUid;
        List<Ticket> tickets = TicketDao.getInstance().queryTickets("uid=?", new String[]{String.valueOf(uid)});
        assertEquals(1, tickets.size());
        String sn = tickets.get(0).getSdkTicket().getSn();
        assertEquals(0, new BigDecimal("4.5").compareTo(tickets.get(0).getSdkTicket().getTotalAmount()));
        // One payment row with method code 2 is saved under the ticket's sn, and the screen
        // finishes after the sale.
        assertEquals(1, DbHelper.count("payment", "payMethodCode=2 AND sn=?", new String[]{sn}));
        // The prepaid cost row saved under the same sn carries uid 8101.
        assertEquals(8101, PrepaidCardCostDao.getInstance().query("sn=?", new String[]{sn}).get(0).getUid());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aChosenCustomersOwnCardIsListedAndPaysTheSale() {
        MainActivity main = screens.main();
        // Settings: "Customer prepaid cards"
        screens.settings(main).findViewById(R.id.customer_prepaid_sw).performClick();
        // Choosing the customer by phone number sets the state's customer to uid 2001, checked
        // next.
        screens.customerDetail(main, "13800000001").findViewById(R.id.choose_btn).performClick(); // Alice chosen
        assertEquals(2001L, RamStatic.sdkUserState.state.customer.getUid());
        CheckoutNewActivity screen = screens.checkoutOf(main, 3002);
        screen.findViewById(R.id.checkout_prepaid_btn).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        PrePaidActivity pop = screens.start(PrePaidActivity.class, opened);
        CheckoutFromMain.waitFor(() -> pop.getPrepaidCards().size() == 1);
        assertEquals(1, pop.getPrepaidCards().size()); // her P0001, listed without typing; its row tapped
        RecyclerView rows = pop.findViewById(R.id.rv_pre_paid);
        // A RecyclerView creates no row holders until measured and laid out; 480 by 800 gives room
        // for the first row so its holder exists to be clicked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(pop.getPrepaidCards().get(0).isSelect());
        // Read from the card rather than fixed, since it follows the customer's discount; the
        // saved ticket's total must equal it.
        BigDecimal use = pop.getPrepaidCards().get(0).getThisTimeUse(); // the 4.50 juice at her Gold discount
        pop.findViewById(R.id.ok_tv).performClick();
        assertTrue(pop.isFinishing());
        shadowOf(screen).receiveResult(opened, android.app.Activity.RESULT_OK, shadowOf(pop).getResultIntent());
        String sn = TicketDao.getInstance().queryTickets("uid=?", new String[]{String.valueOf(RamStatic.sdkUserState.lastSaleUid)}).get(0).getSdkTicket().getSn();
        // The cost row saved under the sale's sn carries uid 8001.
        assertEquals(8001, PrepaidCardCostDao.getInstance().query("sn=?", new String[]{sn}).get(0).getUid());
        assertEquals(0, use.compareTo(TicketDao.getInstance().queryTickets("sn=?", new String[]{sn}).get(0).getSdkTicket().getTotalAmount()));
    }

    @Test
    public void aCustomersCardTypedByItsNumberIsFound() {
        CheckoutNewActivity screen = screens.checkoutOf(screens.main(), 3002);
        screen.findViewById(R.id.checkout_prepaid_btn).performClick();
        PrePaidActivity pop = screens.start(PrePaidActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent);
        ((EditText) pop.findViewById(R.id.input_tv)).setText("P0001"); // Alice's own card
        // No customer is chosen here, yet the customer's own card number typed in is found and
        // takes the whole 4.50.
        keyboard(pop).press(GenNumberKeyboardFragment.KEY_OK);
        CheckoutFromMain.waitFor(() -> pop.getPrepaidCards().size() == 1);
        assertEquals(0, new BigDecimal("4.5").compareTo(pop.getPrepaidCards().get(0).getThisTimeUse()));
    }

    @Test
    public void theUseOfAFoundCardIsEditedOnTheAmountScreen() {
        CheckoutNewActivity screen = screens.checkoutOf(screens.main(), 3002);
        screen.findViewById(R.id.checkout_prepaid_btn).performClick();
        PrePaidActivity pop = cardFound(shadowOf(screen).getNextStartedActivityForResult().intent);

        // the card's row opens the amount screen with its use and balance; 4 typed there is the card's use
        pop.findViewById(R.id.edit_amount_view).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(pop).getNextStartedActivityForResult();
        // The row's edit view starts the amount screen for a result; the test pins its request
        // code 296.
        assertEquals(296, edit.requestCode);
        cn.valririo.www.android_phone_pos.activity.comm.PopEditAmountActivity amountScreen =
                screens.start(cn.valririo.www.android_phone_pos.activity.comm.PopEditAmountActivity.class, edit.intent);
        // The amount screen opens with the card's current use, shown with two decimals.
        assertEquals("4.50", ((EditText) amountScreen.findViewById(R.id.amount_input_et)).getText().toString());
        ((EditText) amountScreen.findViewById(R.id.amount_input_et)).setText("4");
        amountScreen.findViewById(R.id.amount_input_ok_btn).performClick();
        // Typing 4 and confirming returns the amount; fed back through receiveResult, the card's
        // use drops from 4.50 to 4.
        shadowOf(pop).receiveResult(edit.intent, shadowOf(amountScreen).getResultCode(), shadowOf(amountScreen).getResultIntent());
        assertEquals(0, new BigDecimal("4").compareTo(pop.getPrepaidCards().get(0).getThisTimeUse()));
    }
}
