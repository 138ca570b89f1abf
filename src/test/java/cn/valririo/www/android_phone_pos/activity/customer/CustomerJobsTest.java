package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static cn.valririo.www.android_phone_pos.activity.customer.CustomerScreens.firstButton;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.AppConfig;
import app.common.CurrencyConfig;
import app.common.RamStatic;
import app.printer.KitchenNetPrinter2;
import app.printer.PrintJobKey;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.history.CustomerSearchActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.DailyStatementActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.android_phone_pos.activity.main.PrepaidCardBuyActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.CustomerRechargeReceipt;
import cn.valririo.www.hardware.printer.oject.PrepaidCardReceipt;
import cn.valririo.www.mo.CheckedPassProduct;
import core.app.common.job.receipt.passproduct.PassProductPayment;
import core.data.api.entity.customer.CustomerPassProduct;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCustomer;
import standin.server.StandInServer;

/** The customer's screens reached from the launcher: sign-in, the main screen's customer icon, a search by phone, her detail. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {
    private StandInServer server;
    /**
     * open inserts at index 0, so a forward walk over this list meets the newest screen first.
     * tearDown relies on that order.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The main screen opened from the sign-in intent. detailOf and menu both start from its icons.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        server = SeedSignIn.startServer();
        main = open(MainActivity.class, SeedSignIn.signIn());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Coupons left in the static selling data would carry into the next test, because
        // RamStatic outlives a single test.
        RamStatic.sdkUserState.sellingData.promotionCoupons.clear();
        SeedSignIn.emptySyncedTables(); // the tests after this one find the tables as they found them
        server.stop();
    }

    /** The screen's loading dialog answered (its first button) until the screen finishes. */
    private static void answerLoadingUntilFinished(Activity screen) {
        // Each waitFor pass finds the LoadingDialog by its class-name tag and taps its window's
        // first button when fragment, dialog and button all exist. The pass then reports whether
        // the screen is finishing. If the screen never finishes, the test fails after 20 seconds
        // with the latest toast.
        waitFor(() -> {
            LoadingDialog dialog = (LoadingDialog) screen.getFragmentManager().findFragmentByTag(LoadingDialog.class.getName());
            Button ok = dialog == null || dialog.getDialog() == null ? null : firstButton(dialog.getDialog().getWindow().getDecorView());
            if (ok != null) {
                ok.performClick();
            }
            return screen.isFinishing();
        });
    }

    @Test
    public void theCustomersCouponsAreListedAndOneOpensItsDetail() {
        CustomerDetailActivityNew detail = detailOf("13800000001");
        // The coupon list must be started for a result, with request code 2016.
        IntentForResult opened = tapUntilOpened(detail, R.id.coupon_ll, CustomerCouponSelectActivity.class);
        assertEquals(2016, opened.requestCode);
        CustomerCouponSelectActivity list = open(CustomerCouponSelectActivity.class, opened.intent);
        ListView rows = list.findViewById(R.id.list_ls);
        // Two coupons are listed, and the second row's text carries the expired label.
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(rows.getAdapter().getItem(1).toString().contains(list.getString(R.string.expired)));

        // the expired one's detail offers no use
        shadowOf(rows).performItemClick(1);
        PopCouponDetailActivity expired = open(PopCouponDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("SPRING-5-0001", ((TextView) expired.findViewById(R.id.codeTv)).getText().toString());
        // The expired coupon's details are shown with a disabled use button.
        assertTrue(!expired.findViewById(R.id.useTv).isEnabled());

        shadowOf(rows).performItemClick(0);
        PopCouponDetailActivity valid = open(PopCouponDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Mug 25% off", ((TextView) valid.findViewById(R.id.nameTv)).getText().toString());
        assertTrue(valid.findViewById(R.id.useTv).isEnabled());
    }

    @Test
    public void aCustomerIsRechargedInCashAndTheRechargePrinted() {
        // The printer is registered before the recharge, so the recharge receipt lands in its
        // queue. The finally block unregisters it even when an assert fails.
        KitchenNetPrinter2 printer = printer(CustomerRechargeReceipt.class);
        try {
            CustomerDetailActivityNew detail = detailOf("13800000001");
            IntentForResult opened = tapUntilOpened(detail, R.id.recharge_ll, CustomerRechargeWithCardsActivity.class);
            assertEquals(31, opened.requestCode);
            // CustomerRechargeWithCardsActivity is started but held as a CustomerRechargeActivity,
            // so it must extend that class. The field and button ids below come from it.
            CustomerRechargeActivity recharge = open(CustomerRechargeWithCardsActivity.class, opened.intent);
            EditText amount = recharge.findViewById(R.id.input_et);
            // A zero amount must be refused with the correct-money toast before any payment choice
            // appears.
            amount.setText("0");
            recharge.findViewById(R.id.ok_btn).performClick();
            assertEquals(recharge.getString(R.string.please_input_correct_money), ShadowToast.getTextOfLatestToast());

            // With the seed balance of 120.5, a recharge of 30 should leave 150.5.
            amount.setText("30");
            recharge.findViewById(R.id.ok_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The payment methods appear as a list dialog, and its first item must be cash. Idling
            // before this lets the dialog show.
            AlertDialog payMethods = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(recharge.getString(R.string.pay_type_cash), payMethods.getListView().getAdapter().getItem(0));
            shadowOf(payMethods).clickOnItem(0);
            waitFor(recharge::isFinishing);
            SdkCustomer after = (SdkCustomer) shadowOf(recharge).getResultIntent().getSerializableExtra("sdkCustomer");
            // compareTo ignores scale, so 150.5 and 150.50 both pass where equals would not.
            assertEquals(0, new BigDecimal("150.5").compareTo(after.getMoney()));
            // Only the first pending job is read. Its print strings, joined, must name 30.00, the
            // new balance 150.50 and the customer number C2001.
            String text = String.join("", printer.getPendingJobs().peek().toPrintStrings(printer));
            assertTrue(text, text.contains("30.00") && text.contains("150.50") && text.contains("C2001"));
            // paid in cash: the receipt names cash, not a card-to-card recharge
            assertTrue(text, text.contains(recharge.getString(R.string.pay_type_cash))
                    && !text.contains(recharge.getString(R.string.customer_card2card_recharge)));
            // The recharge result goes back to the detail, which must then show the new balance.
            shadowOf(detail).receiveResult(opened.intent, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
            assertTrue(((TextView) detail.findViewById(R.id.balance_tv)).getText().toString().endsWith("150.50"));
            // her coupons are asked again after the recharge, and served
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            for (int i = 0; i < 50; i++) { // the answer (or its error's toast) comes back meanwhile
                shadowOf(Looper.getMainLooper()).idle();
                sleep(30);
            }
            assertEquals("1", ((TextView) detail.findViewById(R.id.coupon_tv)).getText().toString()); // the one still usable
            // String.valueOf turns a missing toast into "null", so the check also passes when no
            // toast was shown.
            assertTrue(ShadowToast.getTextOfLatestToast(), !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("no such API"));

            // her recharges: the seed's two, then this one
            CustomerRechargeRecordActivity records = open(CustomerRechargeRecordActivity.class,
                    tapUntilOpened(detail, R.id.recharge_record_ll, CustomerRechargeRecordActivity.class).intent);
            ListView rows = records.findViewById(R.id.recharge_lv);
            waitFor(() -> rows.getAdapter().getCount() == 3);
            // The first record shows its pay code as the cash method's name.
            assertEquals("2026-11-02 10:00:00  +100.00  " + recharge.getString(R.string.pay_type_cash), rows.getAdapter().getItem(0).toString()); // pay code 1, by its name
            assertTrue(rows.getAdapter().getItem(2).toString().contains("+30.00"));
            assertEquals("2026-11-02 10:00:00", ((TextView) records.findViewById(R.id.start_date_tv)).getText().toString());

            // Tapping the balance opens the balance history, whose header must show the balance
            // after the recharge.
            BalanceDetailsActivity balance = open(BalanceDetailsActivity.class,
                    tapUntilOpened(detail, R.id.balance_tv, BalanceDetailsActivity.class).intent);
            assertEquals(balance.getString(R.string.balance) + " 150.50", ((TextView) balance.findViewById(R.id.balance_tv)).getText().toString());
            ListView changes = balance.findViewById(R.id.recharge_lv);
            // Three balance changes must be listed before row 1 is checked.
            waitFor(() -> changes.getAdapter().getCount() == 3);
            assertTrue(changes.getAdapter().getItem(1).toString().startsWith("2026-11-25 16:30:00  +20.50"));
        } finally {
            AppConfig.printManager.unregisterPrinter(printer);
        }
    }

    @Test
    public void sheIsChosenForTheSaleWithHerRuleUsesAndCancelSelectionTakesHerOut() {
        CustomerDetailActivityNew detail = detailOf("13800000001");
        // loaded waits for the detail's balance and for the screen to stop being busy, so the
        // choose button acts on fully loaded data.
        loaded(detail);
        assertTrue(ShadowToast.getTextOfLatestToast(), !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("no such API"));
        detail.findViewById(R.id.choose_btn).performClick();
        // Choosing her makes customer 2001 the sale's customer.
        assertEquals(2001L, RamStatic.sdkUserState.state.customer.getUid());
        // her uses of the store's promotion rules came with her, served by the store
        assertTrue(RamStatic.sdkUserState.sellingData.promotionTimes.length > 0);
        // The first promotion rule she brings has been used zero times.
        assertEquals(0, RamStatic.sdkUserState.sellingData.promotionTimes[0].getUsedTimes().intValue());

        // the customer icon now opens her detail, whose button takes her out of the sale
        CustomerDetailActivityNew again = open(CustomerDetailActivityNew.class,
                tapUntilOpened(main, R.id.right_iv, CustomerDetailActivityNew.class).intent);
        loaded(again);
        again.findViewById(R.id.choose_btn).performClick();
        assertTrue(again.isFinishing());
        // The same choose button now takes her out: the screen finishes and the sale's customer is
        // null.
        assertEquals(null, RamStatic.sdkUserState.state.customer);
    }

    @Test
    public void theSeedsPassCardIsRefundedForWhatItsUsesLeftAreWorth() {
        CustomerDetailActivityNew detail = detailOf("13800000001");
        PassProductActivity cards = open(PassProductActivity.class,
                tapUntilOpened(detail, R.id.pass_product_ll, PassProductActivity.class).intent);
        BackPassProductActivity back = open(BackPassProductActivity.class,
                tapUntilOpened(cards, R.id.refund_tv, BackPassProductActivity.class).intent);
        ListView list = back.findViewById(R.id.pass_product_ls);
        // Row 0 is chosen before the confirm, so the confirm starts the follow-up screen instead
        // of refusing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        IntentForResult opened = tapUntilOpened(back, R.id.ok_back_tv, PopBackPassProductActivity.class);
        // The follow-up screen must offer the price spread over the uses left: 100 × 7 / 10 = 70.
        PopBackPassProductActivity pop = open(PopBackPassProductActivity.class, opened.intent);
        // 7 of the 10 uses of a card bought for 100
        assertEquals("70", ((TextView) pop.findViewById(R.id.remain_balance_tv)).getText().toString());
        pop.findViewById(R.id.ok_btn).performClick();
        // Pausing and resuming need the controller, so the list is searched for the one that holds
        // the take-back screen.
        ActivityController<?> backScreen = null;
        for (ActivityController<?> screen : screens) {
            backScreen = screen.get() == back ? screen : backScreen;
        }
        backScreen.pause(); // the refund is sent when the screen comes back
        // The follow-up screen's answer is delivered while the take-back screen is paused. The
        // resume that follows then sends the refund.
        shadowOf(back).receiveResult(opened.intent, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        backScreen.resume();
        // The refund is a server call, so its loading dialog is answered until the screen
        // finishes, and then RESULT_OK is required.
        answerLoadingUntilFinished(back);
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
    }

    @Test
    public void aNewCustomersCategoryIsChosenFromTheStoresCategories() {
        CustomerAddActivity add = menu(R.string.menu_add_customer, CustomerAddActivity.class);
        TextView category = add.findViewById(R.id.ctg_tv);
        IntentForResult opened = tapUntilOpened(add, R.id.ctg_tv, CustomerCategoryActivity.class);
        // The category list must be started for a result with request code 44. The same code is
        // passed to onActivityResult below.
        assertEquals(44, opened.requestCode);
        CustomerCategoryActivity categories = open(CustomerCategoryActivity.class, opened.intent);
        ListView rows = categories.findViewById(R.id.list_ls);
        assertEquals(2, rows.getAdapter().getCount()); // none, Gold (Platinum is bought, not chosen)

        // left without a choice: the category stays
        String before = category.getText().toString();
        // onActivityResult is called directly with RESULT_CANCELED and null data: the category
        // text must stay as it was.
        add.onActivityResult(44, Activity.RESULT_CANCELED, null);
        assertEquals(before, category.getText().toString());

        // Row 1 is Gold, and its result must put "Gold/" at the start of the category text.
        shadowOf(rows).performItemClick(1);
        add.onActivityResult(44, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        assertTrue(category.getText().toString().startsWith("Gold/"));
    }

    @Test
    public void aTicketOfTheCustomersHistoryOpensItsDetail() {
        CustomerDetailActivityNew detail = detailOf("13800000001");
        CustomerHistoryOrderListActivity history = open(CustomerHistoryOrderListActivity.class,
                tapUntilOpened(detail, R.id.history_order_ll, CustomerHistoryOrderListActivity.class).intent);
        // The history list is a fragment placed in android.R.id.content, so it is found by that
        // container id.
        HistoryOrderFragment fragment = (HistoryOrderFragment) history.getSupportFragmentManager().findFragmentById(android.R.id.content);
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        // a product she never bought: nothing listed
        fragment.filterByProduct("Cocoa");
        waitFor(() -> fragment.requireView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // A null filter brings back both of her tickets.
        fragment.filterByProduct(null);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // View holders exist only after measure and layout, so the list gets a 480x800 frame
        // before position 1's holder is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        CustomerHistoryOrderDetailNewActivity ticket = open(CustomerHistoryOrderDetailNewActivity.class, shadowOf(history).getNextStartedActivity());
        ListView rows = ticket.findViewById(R.id.list_ls);
        // The ticket's rows are read by position: row 1 is its time, row 3 starts with the product
        // Tea, and row 4 ends with 20.
        assertEquals("2026-11-20 09:00:00", rows.getAdapter().getItem(1));
        assertTrue(rows.getAdapter().getItem(3).toString().startsWith("Tea"));
        assertTrue(rows.getAdapter().getItem(4).toString().endsWith("20"));
    }

    @Test
    public void twoPrepaidCardsAreSoldInCash() {
        KitchenNetPrinter2 printer = printer(PrepaidCardReceipt.class);
        try {
            PrepaidCardBuyActivity sale = menu(R.string.menu_prepaidcard, PrepaidCardBuyActivity.class);
            EditText number = sale.findViewById(R.id.input_et);
            ListView cards = sale.findViewById(R.id.list_ls);
            // type fills the field and then fires the done action, as the keyboard's done key
            // would, so each number is looked up.
            type(number, "PC-8101");
            waitFor(() -> cards.getAdapter().getCount() == 1);
            type(number, "PC-8101"); // the same card again: refused
            waitFor(() -> sale.getString(R.string.card_already_in_list).equals(ShadowToast.getTextOfLatestToast()));
            type(number, "PC-8102");
            // Two different card numbers give two rows; the repeat added none.
            waitFor(() -> cards.getAdapter().getCount() == 2);

            sale.findViewById(R.id.ok_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog payMethods = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(sale.getString(R.string.pay_type_cash), payMethods.getListView().getAdapter().getItem(0));
            // Choosing cash pays for both cards at once. The printed job must name both numbers
            // and the total 80.00.
            shadowOf(payMethods).clickOnItem(0);
            String text = String.join("", printer.getPendingJobs().peek().toPrintStrings(printer));
            assertTrue(text, text.contains("PC-8101") && text.contains("PC-8102") && text.contains("80.00"));
            // The cashier's first recorded prepaid-card payment must also be 80.
            assertEquals(0, new BigDecimal("80").compareTo(RamStatic.cashierData.getPrepaidCardPayments().get(0).getAmount()));
        } finally {
            AppConfig.printManager.unregisterPrinter(printer);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void twoPassCardsAreBoughtAtTheCounterEachWithItsReceipt() {
        KitchenNetPrinter2 printer = printer(PassProductPayment.class);
        try {
            CustomerDetailActivityNew detail = detailOf("13800000001");
            // Each card is bought in its own pass through the buy screen. Its result list must
            // contain a card with that name.
            for (String name : new String[]{"Ten waters", "Five washes"}) {
                BuyPassProductActivity buy = buyInCash(detail, name);
                List<CheckedPassProduct> returned = (List<CheckedPassProduct>) shadowOf(buy).getResultIntent().getSerializableExtra("passProducts");
                boolean bought = false;
                for (CheckedPassProduct card : returned) {
                    // |= keeps the flag true once any returned card matches, whatever the cards
                    // after it are.
                    bought |= name.equals(card.getPassProduct().getProductName());
                }
                assertTrue(name, bought);
            }
            // a receipt laid out for each, naming the card and the cash it was paid with
            assertEquals(2, printer.getPendingJobs().size());
            String[] names = {"Ten waters", "Five washes"};
            int i = 0;
            // Pending jobs are checked in purchase order, so job i must name names[i] and the cash
            // method.
            for (BasePrintJob job : printer.getPendingJobs()) {
                String text = String.join("", job.toPrintStrings(printer));
                assertTrue(text, text.contains(names[i++]) && text.contains(detail.getString(R.string.pay_type_cash)));
            }
        } finally {
            AppConfig.printManager.unregisterPrinter(printer);
        }
    }

    @Test
    public void aCustomersPassCardIsUsedButNotForMoreUsesThanItHasLeft() {
        CustomerDetailActivityNew detail = detailOf("13800000001");
        PassProductActivity cards = open(PassProductActivity.class,
                tapUntilOpened(detail, R.id.pass_product_ll, PassProductActivity.class).intent);
        ListView list = cards.findViewById(R.id.pass_product_lv);
        // Only the one usable card, Ten coffees, is offered for use.
        assertEquals(1, list.getAdapter().getCount()); // the used-up and the expired cards are not offered for use
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ten coffees", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        // The remaining-uses text is built from the same string resource with 7 and 10, so the
        // wording does not matter.
        assertEquals(cards.getString(R.string.pass_product_remain_times, 7, 10), ((TextView) row.findViewById(R.id.remain_time_tv)).getText().toString());
        // The row comes from the adapter rather than the list on screen, so the View variant is
        // used: it taps inside the row and reads the started screen from the cards screen.
        IntentForResult opened = tapUntilOpened(row, R.id.use_pass_product_ll, cards, UsePassProductActivity.class);
        assertEquals(34, opened.requestCode);

        UsePassProductActivity use = open(UsePassProductActivity.class, opened.intent);
        EditText times = use.findViewById(R.id.input_et);
        times.setText("8"); // 7 uses left
        use.findViewById(R.id.ok_btn).performClick();
        // Asking for 8 uses when 7 are left must leave the correct-times toast without finishing.
        assertEquals(use.getString(R.string.please_input_correct_times), ShadowToast.getTextOfLatestToast());
        times.setText("2");
        use.findViewById(R.id.ok_btn).performClick();
        waitFor(use::isFinishing);
        shadowOf(cards).receiveResult(opened.intent, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
        // Once the answer is handed back, the card in row 0 must show 7 − 2 = 5 uses left.
        assertEquals(5, ((CheckedPassProduct) list.getAdapter().getItem(0)).getPassProduct().getAvailableTimes().intValue());
    }

    @Test
    public void aSecondTapOnUseWhileTheFirstIsOutTakesTheUsesOffTheCardOnce() {
        CustomerDetailActivityNew detail = detailOf("13800000001");
        PassProductActivity cards = open(PassProductActivity.class,
                tapUntilOpened(detail, R.id.pass_product_ll, PassProductActivity.class).intent);
        ListView list = cards.findViewById(R.id.pass_product_lv);
        IntentForResult opened = tapUntilOpened(list.getAdapter().getView(0, null, list), R.id.use_pass_product_ll, cards, UsePassProductActivity.class);
        UsePassProductActivity use = open(UsePassProductActivity.class, opened.intent);
        ((EditText) use.findViewById(R.id.input_et)).setText("2"); // of 7
        use.findViewById(R.id.ok_btn).performClick();
        // The second tap comes before anything has idled or finished, while the first request is
        // still out.
        use.findViewById(R.id.ok_btn).performClick();
        waitFor(use::isFinishing);

        // A second use screen is opened with the same intent.
        UsePassProductActivity rest = open(UsePassProductActivity.class, opened.intent);
        ((EditText) rest.findViewById(R.id.input_et)).setText("5"); // the 5 left are all there to use
        rest.findViewById(R.id.ok_btn).performClick();
        waitFor(rest::isFinishing);
        // Using the 5 uses left must bring the card to 0. That holds only if the double tap took 2
        // uses once: 7 − 2 − 5 = 0.
        assertEquals(0, ((CheckedPassProduct) shadowOf(rest).getResultIntent().getSerializableExtra("passProduct")).getPassProduct().getAvailableTimes().intValue());
    }


    /** Buys her the pass card of that name at the counter in cash (first tapping buy with none picked): the buy screen, finished. */
    private BuyPassProductActivity buyInCash(CustomerDetailActivityNew detail, String name) {
        BuyPassProductActivity buy = open(BuyPassProductActivity.class,
                tapUntilOpened(detail, R.id.buy_pass_product_ll, BuyPassProductActivity.class).intent);
        buy.findViewById(R.id.ok_buy_tv).performClick(); // no card picked yet
        assertEquals(buy.getString(R.string.select_pass_product_first), ShadowToast.getTextOfLatestToast());
        ListView cards = buy.findViewById(R.id.pass_product_ls);
        // The named card must be among the rows. The loop walks from row 0 until a product name
        // matches.
        int row = 0;
        while (!((CustomerPassProduct) cards.getAdapter().getItem(row)).getProductName().equals(name)) {
            row++;
        }
        cards.performItemClick(cards.getAdapter().getView(row, null, cards), row, row);
        IntentForResult opened = tapUntilOpened(buy, R.id.ok_buy_tv, ChoosePayMethodActivity.class);
        // The pay-method screen must be started for a result with request code 39.
        assertEquals(39, opened.requestCode);
        ChoosePayMethodActivity pay = open(ChoosePayMethodActivity.class, opened.intent);
        ListView methods = pay.findViewById(R.id.list_ls);
        assertEquals(pay.getString(R.string.pay_type_cash), methods.getAdapter().getItem(0));
        shadowOf(methods).performItemClick(0); // the receipt left ticked
        // The pay screen's answer goes back to the buy screen, which then makes the purchase
        // through a server call behind a loading dialog.
        shadowOf(buy).receiveResult(opened.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        answerLoadingUntilFinished(buy);
        return buy;
    }

    @Test
    public void theDailyStatementShowsTheShiftsRechargesAndPassCardSale() {
        CustomerDetailActivityNew detail = detailOf("13800000001");
        // Two cash recharges, 30 and 12.5, total 42.5. Each result is handed back to the detail
        // before the next recharge.
        for (String money : new String[]{"30", "12.5"}) {
            IntentForResult opened = tapUntilOpened(detail, R.id.recharge_ll, CustomerRechargeWithCardsActivity.class);
            CustomerRechargeActivity recharge = open(CustomerRechargeWithCardsActivity.class, opened.intent);
            ((EditText) recharge.findViewById(R.id.input_et)).setText(money);
            recharge.findViewById(R.id.ok_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Item 0 of the pay-method dialog is cash, as checked in the recharge test.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // cash
            waitFor(recharge::isFinishing);
            shadowOf(detail).receiveResult(opened.intent, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
        }
        buyInCash(detail, "Ten waters"); // 12.00

        DailyStatementActivity statement = menu(R.string.main_menu_daily_statement, DailyStatementActivity.class);
        // The method reference binds the button found at this moment. The wait ends when that
        // button becomes enabled.
        waitFor(statement.findViewById(R.id.daily_statement_commit_btn)::isEnabled);
        ListView rows = statement.findViewById(R.id.list_view);
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            // Rows 3 to 5 are built from the adapter by position, and their info_tv texts are
            // read.
            shown[i] = ((TextView) rows.getAdapter().getView(3 + i, null, rows).findViewById(R.id.info_tv)).getText().toString();
        }
        // Expected texts use the app's own currency symbol and MoneyUtil formatting. The pass-card
        // sale is 12, and the recharge row shows 42.5 recharged with 0 gift money.
        assertEquals(CurrencyConfig.symbol + MoneyUtil.formatNumber(new BigDecimal("12")), shown[0]);
        assertEquals(statement.getString(R.string.recharge_money_str) + CurrencyConfig.symbol + MoneyUtil.formatNumber(new BigDecimal("42.5"))
                + "," + statement.getString(R.string.gift_money_str) + CurrencyConfig.symbol + MoneyUtil.formatNumber(BigDecimal.ZERO), shown[1]);
        assertEquals("2", shown[2]);
    }

    /** Opens the main menu by its icon and taps the entry of this label: the screen it opens. */
    private <T extends Activity> T menu(int label, Class<T> type) {
        // The menu is opened from the main screen's left icon, and its started intent is kept so
        // the menu's result can be routed back to main.
        Intent menuIntent = tapUntilOpened(main, R.id.left_iv, MenuActivity.class).intent;
        MenuActivity menu = open(MenuActivity.class, menuIntent);
        GridView grid = menu.findViewById(R.id.menu_gv);
        // The first grid entry whose label equals the string is clicked. If none matches, nothing
        // is clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (menu.getString(label).equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                break;
            }
        }
        // The menu's result is handed to main, and main is expected to start the chosen screen,
        // which is opened next.
        shadowOf(main).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        return open(type, shadowOf(main).getNextStartedActivity());
    }

    private static void type(EditText field, String text) {
        field.setText(text);
        // The done action fires the field's editor-action listener, as the keyboard's done key
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** A printer (the kitchen printer at a local address) that takes the jobs of kind. */
    private static KitchenNetPrinter2 printer(Class<? extends BasePrintJob> kind) {
        // The printer needs the app context and the kitchen printer's address set before it is
        // built.
        AppConfig.context = RuntimeEnvironment.getApplication();
        AppConfig.kitchenPrinterIpInfo1 = "127.0.0.1";
        AppConfig.printManager.stopPrintService(); // a print thread left by an earlier test would take the job
        KitchenNetPrinter2 printer = new KitchenNetPrinter2(1);
        AppConfig.printManager.addPrinter(printer);
        // The job key for this kind is added, so the printer keeps jobs of that kind in its
        // pending queue.
        printer.addJobIfAbsent(new PrintJobKey(kind, 0L));
        return printer;
    }

    /** Waits for the detail's answers: her balance shown, then a moment for the rest. */
    private static void loaded(CustomerDetailActivityNew detail) {
        // The balance text must be non-empty and the detail not busy. Then 50 passes of idle plus
        // 30 ms, about 1.5 seconds, let later answers arrive.
        waitFor(() -> ((TextView) detail.findViewById(R.id.balance_tv)).getText().length() > 0 && !detail.isBusy());
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(30);
        }
    }

    /** The detail of the customer found by phone from the main screen's customer icon. */
    private CustomerDetailActivityNew detailOf(String phone) {
        // The customer icon opens the search only while the sale has no customer.
        CustomerSearchActivity search = open(CustomerSearchActivity.class,
                tapUntilOpened(main, R.id.right_iv, CustomerSearchActivity.class).intent);
        ((EditText) search.findViewById(R.id.customer_search_et)).setText(phone);
        return open(CustomerDetailActivityNew.class,
                tapUntilOpened(search, R.id.search_btn, CustomerDetailActivityNew.class).intent);
    }

    /** Taps the view of id in root until screen opens a screen of class type; how it was opened. */
    private static IntentForResult tapUntilOpened(View root, int id, Activity screen, Class<?> type) {
        // The lambda cannot assign a local variable, so a one-slot array carries the match out of
        // it.
        IntentForResult[] opened = new IntentForResult[1];
        waitFor(() -> {
            root.findViewById(id).performClick();
            // This variant idles after each tap before reading started screens. The Activity
            // variant below leaves that to waitFor's idle between passes.
            shadowOf(Looper.getMainLooper()).idle();
            // Each pass drains every started-for-result record and keeps the last one whose
            // component class matches. Records for other screens are discarded.
            for (IntentForResult next; (next = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent().getClassName().equals(type.getName())) {
                    opened[0] = next;
                }
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    /** Taps the view of id on screen until it opens a screen of class type (its data comes from the server); how it was opened. */
    private static IntentForResult tapUntilOpened(Activity screen, int id, Class<?> type) {
        IntentForResult[] opened = new IntentForResult[1];
        waitFor(() -> {
            screen.findViewById(id).performClick();
            for (IntentForResult next; (next = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent().getClassName().equals(type.getName())) {
                    opened[0] = next;
                }
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Inserting at the front keeps the list newest first, which is the order tearDown destroys
        // screens in.
        screens.add(0, screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again, so code further up can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        // Each pass checks the condition, idles the main looper and sleeps 20 ms, until the
        // condition holds or 20 seconds pass.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        // The condition is checked once more after the loop, so one met on the last pass still
        // passes. A timeout fails with the latest toast in its message.
        assertTrue("timed out " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }
}
