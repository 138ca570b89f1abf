/*
 * Drives the launcher, signed in with SeedSignIn's account against a server it starts, and checks
 * the store data the sign-in synced and the answers worked out from uploaded sales. Each test
 * starts from the MainActivity that signIn opens. Helpers put products straight into
 * RamStatic.sdkUserState and reprice through CheckoutSession. open builds each screen and records
 * its controller so tearDown can close them newest first. waitFor polls with the main looper
 * idling, because server replies are handled there. tearDown then empties the cart, the synced
 * tables and the in-memory copies, so one test's sales and sign-in do not carry into the next.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.RamStatic;
import app.db.DbHelper;
import app.db.ProductTable;
import app.payment2.CheckoutSession;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PrePaidActivity;
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerHistoryOrderListActivity;
import cn.valririo.www.android_phone_pos.activity.customer.HistoryOrderFragment;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.DailyStatementActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCustomer;
import standin.server.StandInServer;

/**
 * The store's data as the sign-in syncs it from the stand-in (promotions, prepaid card rules, pass products,
 * coupons, tables) and the stand-in's answers computed from what the till uploads (card balances, the daily
 * statement, a customer's history), from the launcher with the seed's account and cashier.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncedStoreJobsTest {
    /**
     * Started by SeedSignIn in signIn and stopped last in tearDown, after the screens that could
     * still call it are destroyed.
     */
    private StandInServer server;
    /**
     * Every controller that open builds, in opening order, so tearDown can undo them in reverse.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = SeedSignIn.startServer();
        open(MainActivity.class, SeedSignIn.signIn());
    }

    @After
    public void tearDown() {
        // Reversing closes the newest screen first, for example checkout before the MainActivity
        // that preceded it.
        Collections.reverse(opened);
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // The cart lives in a static, so without this the next test's totals would include this
        // test's products.
        RamStatic.sdkUserState.state.salingPlus.clear();
        SeedSignIn.emptySyncedTables();
        // what the app loaded from those tables goes too, and the signed-in user that chooses the promotion rules
        RamStatic.reloadRamData(true);
        RamStatic.sdkUser = null;
        server.stop();
    }

    @Test
    public void aProductDiscountAndASecondItemRulePriceTheCart() {
        add(3001, 1); // water 1.50 at 80%
        // 1.50 × 0.8 = 1.20; assertMoney compares by value, so "1.2" matches 1.20.
        assertMoney("1.2", CheckoutSession.payableTotal());
        add(3003, 2); // chips 2.80, the second one at half
        // 1.20 for the water + 2.80 for the first chips + 1.40 for the half-priced second = 5.40.
        assertMoney("5.4", CheckoutSession.payableTotal());
    }

    @Test
    public void aPrepaidCardPaysPartOfASaleAndACardWithNothingLeftIsRefused() {
        add(3002, 8); // 36.00
        CheckoutNewActivity checkout = open(CheckoutNewActivity.class, null);
        PrePaidActivity cards = prepaid(checkout, "PC-8101");
        waitFor(() -> cards.getPrepaidCards().size() == 1);
        // The card offers no more than its balance: 30 of the 36 due, which leaves 6 for cash.
        assertMoney("30", cards.getPrepaidCards().get(0).getThisTimeUse()); // the card's whole balance
        cards.findViewById(R.id.ok_tv).performClick();
        // Robolectric does not pass results between screens by itself, so the prepaid screen's
        // result intent is handed to checkout along with the request intent that prepaid() saved.
        shadowOf(checkout).receiveResult(cardsIntent, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
        // 36.00 − 30.00 = 6.00 left to pay after the card.
        assertEquals("6.00", ((TextView) checkout.findViewById(R.id.checkout_total_tv)).getText().toString());
        ((EditText) checkout.findViewById(R.id.checkout_received_et)).setText("6");
        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        // The second half depends on the server having applied this sale, so the test waits until
        // the ticket's upload is seen.
        waitUploaded(RamStatic.sdkUserState.lastSaleUid);

        // the stand-in took the 30 off the card: a second sale cannot use it
        add(3002, 1);
        PrePaidActivity again = prepaid(open(CheckoutNewActivity.class, null), "PC-8101");
        // The refusal comes as a toast once the server's answer is handled on the main looper, so
        // the test polls for its text.
        waitFor(() -> again.getString(R.string.lack_of_balance).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.getPrepaidCards().isEmpty());
    }

    @Test
    public void aCustomersValidCouponAndPassCardsShowButNotTheExpiredCoupon() {
        // customer() has already waited for the server's answer to replace the prepaid hint before
        // the counts below are read.
        CustomerDetailActivityNew detail = customer(2001);
        // coupon MUG-25 is valid, SPRING-5 ended in March 2025
        assertEquals("1", ((TextView) detail.findViewById(R.id.coupon_tv)).getText().toString());
        // of the three cards: Ten coffees with 7 uses left; Five washes is used up, the summer pass expired
        assertEquals("1", ((TextView) detail.findViewById(R.id.pass_product_tv)).getText().toString());
    }

    @Test
    public void theTableScreenListsTheSeedsTables() {
        HangTableActivity tables = open(HangTableActivity.class, null);
        ListView list = tables.findViewById(R.id.table_ls);
        assertEquals(2, list.getAdapter().getCount()); // the Hall's H1 and H2
        // getView with a null convertView builds the first row fresh, so its table_tv can be read
        // without laying out the list.
        assertEquals("H1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.table_tv)).getText().toString());
    }

    @Test
    public void theDailyStatementShowsTheCashiersSales() {
        add(3002, 2); // 9.00
        cashSale();
        DailyStatementActivity statement = open(DailyStatementActivity.class, null);
        // The test takes the commit button becoming enabled as the sign that the statement has
        // loaded.
        waitFor(() -> statement.findViewById(R.id.daily_statement_commit_btn).isEnabled());
        ListView rows = statement.findViewById(R.id.list_view);
        // Row 0 carries the sales amount and is checked only by its ending 9, so any text before
        // the 9 does not matter. Row 1 is the count, one sale.
        assertTrue(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.info_tv)).getText().toString().endsWith("9"));
        assertEquals("1", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.info_tv)).getText().toString());
    }

    @Test
    public void aSoldCustomersTicketShowsInTheirHistory() {
        // The customer is chosen before the product is added, so the cash sale that follows is the
        // one expected in their history.
        customer(2001).findViewById(R.id.choose_btn).performClick();
        add(3002, 1);
        cashSale();

        CustomerDetailActivityNew detail = customer(2001);
        detail.findViewById(R.id.history_order_ll).performClick();
        // The detail screen only asks for the history screen to start. The screen is built here
        // from that recorded intent.
        CustomerHistoryOrderListActivity host = open(CustomerHistoryOrderListActivity.class, shadowOf(detail).getNextStartedActivity());
        // The history list is a fragment placed in the activity's content view.
        HistoryOrderFragment fragment = (HistoryOrderFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        // The adapter may still be null before the answer arrives, hence the null check before
        // counting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3); // the seed's two and this sale
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /**
     * Request intent of the last prepaid screen opened, kept so its result can later be returned
     * to checkout under the right request.
     */
    private Intent cardsIntent;

    /** The prepaid screen opened from checkout's prepaid button, with number typed and confirmed. */
    private PrePaidActivity prepaid(CheckoutNewActivity checkout, String number) {
        checkout.findViewById(R.id.checkout_prepaid_btn).performClick();
        // Takes the intent that checkout asked to start for a result, and builds the prepaid
        // screen from it.
        cardsIntent = shadowOf(checkout).getNextStartedActivityForResult().intent;
        PrePaidActivity cards = open(PrePaidActivity.class, cardsIntent);
        ((EditText) cards.findViewById(R.id.input_tv)).setText(number);
        ((GenNumberKeyboardFragment) cards.getSupportFragmentManager().findFragmentById(R.id.keyboard_f))
                .press(GenNumberKeyboardFragment.KEY_OK);
        // The card lookup that OK starts may still be pending, so callers wait on getPrepaidCards
        // or a toast.
        return cards;
    }

    /** The customer's detail screen once the stand-in's cards and coupons are shown. */
    private CustomerDetailActivityNew customer(long uid) {
        // Only the uid is filled in before the customer travels as the sdkCustomer extra.
        SdkCustomer customer = new SdkCustomer();
        customer.setUid(uid);
        CustomerDetailActivityNew detail = open(CustomerDetailActivityNew.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivityNew.class).putExtra("sdkCustomer", customer));
        TextView prepaid = detail.findViewById(R.id.customer_prepaid_summary);
        // Polls until the prepaid summary no longer shows its query hint, so the screen has shown
        // the server's answer.
        waitFor(() -> !prepaid.getText().toString().equals(detail.getString(R.string.customer_prepaid_query_hint)));
        return detail;
    }

    private static void add(long uid, int quantity) {
        // addProduct must accept the product. reprice then applies the synced promotions, so
        // payableTotal includes them.
        assertTrue(RamStatic.sdkUserState.addProduct(new Product(ProductTable.getInstance().findByUid(uid), BigDecimal.valueOf(quantity)), false, false));
        CheckoutSession.reprice();
    }

    /** Pays the cart in cash on the checkout screen and waits for the ticket's upload. */
    private void cashSale() {
        // A new checkout screen over the current cart, paid with its cash button.
        open(CheckoutNewActivity.class, null).findViewById(R.id.checkout_cash_btn).performClick();
        waitUploaded(RamStatic.sdkUserState.lastSaleUid);
    }

    private static void waitUploaded(long ticketUid) {
        // Polls until exactly one ticket row with this uid has sentState 0, the condition this
        // test takes as uploaded.
        waitFor(() -> DbHelper.count("ticket", "uid=? AND sentState=0", new String[]{String.valueOf(ticketUid)}) == 1);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() carries the activity through create, start, resume and visible, so the screen is
        // showing when it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        // Idling runs whatever the screen posted to the main looper while it started.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void assertMoney(String expected, BigDecimal actual) {
        // compareTo ignores scale, so 1.2 and 1.20 count as equal, which equals would not allow.
        // The message shows both values on failure.
        assertEquals(expected + " != " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    /** Runs the main loop until done (the stand-in answers on it). */
    private static void waitFor(BooleanSupplier done) {
        // Ten-second limit. Each pass idles the main looper and then sleeps 10 ms so that network
        // threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Still false after the limit fails the test with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
