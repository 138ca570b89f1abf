package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.RamStatic;
import app.db.DbHelper;
import app.db.TicketDao;
import app.payment2.CheckUtil;
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.customer.PassProductActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkTicket;
import standin.server.CheckoutRoutes;
import standin.server.DataStore;
import standin.server.StandInServer;

/** Sales from the program's start: the launcher's sign-in, products tapped on the main screen, the checkout's own keys. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutFromStartTest {
    private StandInServer server;
    private final CheckoutFromMain screens = new CheckoutFromMain();

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        app.common.AppSettings.passProductSelectMode = false; // the default, as the next test's till has it
        screens.closeAll();
        CheckUtil.clear();
        server.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        return screens.start(type, intent);
    }

    private static void waitFor(BooleanSupplier done) {
        CheckoutFromMain.waitFor(done);
    }

    private static void settle() {
        CheckoutFromMain.settle();
    }

    private CheckoutNewActivity checkoutOf(long... productUids) {
        return screens.checkoutOf(screens.main(), productUids);
    }

    private static SdkTicket savedTicket() {
        return TicketDao.getInstance().queryTickets("uid=?",
                new String[]{String.valueOf(RamStatic.sdkUserState.lastSaleUid)}).get(0).getSdkTicket();
    }

    private JsonObject uploadedTicket() throws Exception {
        DataStore store = server.store();
        String uid = String.valueOf(RamStatic.sdkUserState.lastSaleUid);
        waitFor(() -> find(CheckoutRoutes.tickets(store), uid) != null);
        return find(CheckoutRoutes.tickets(store), uid);
    }

    private static JsonObject find(JsonArray tickets, String uid) {
        for (int i = 0; i < tickets.size(); i++) {
            JsonObject ticket = tickets.get(i).getAsJsonObject();
            if (ticket.has("uid") && uid.equals(ticket.get("uid").getAsString())) {
                return ticket;
            }
        }
        return null;
    }

    private PopCheckoutDiscountInput openDiscount(CheckoutNewActivity checkout) {
        checkout.findViewById(R.id.checkout_discount_btn).performClick();
        PopCheckoutDiscountInput pop = start(PopCheckoutDiscountInput.class, shadowOf(checkout).getNextStartedActivityForResult().intent);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); // the wipe key's caption follows
        return pop;
    }

    private static GenNumberKeyboardFragment keyboardOf(PopCheckoutDiscountInput pop) {
        return (GenNumberKeyboardFragment) pop.getSupportFragmentManager().findFragmentById(R.id.keyboard_f);
    }

    private static void closeWithOk(CheckoutNewActivity checkout, PopCheckoutDiscountInput pop) {
        waitFor(() -> { // the keypad drops keys while the sale is summed
            keyboardOf(pop).press(GenNumberKeyboardFragment.KEY_OK);
            return pop.isFinishing();
        });
        shadowOf(checkout).receiveResult(pop.getIntent(), Activity.RESULT_OK, null);
    }

    private static BigDecimal amount() {
        return RamStatic.sdkUserState.state.amount;
    }

    @Test
    public void aSaleWithAProductDiscountAndADeductionIsSavedAndUploadedWithWhatWasPaid() throws Exception {
        // water 1.50 at the seed's 20% off (1.20) and juice 4.50: 5.70
        CheckoutNewActivity checkout = checkoutOf(3001, 3002);
        assertEquals(0, new BigDecimal("5.7").compareTo(amount()));
        PopCheckoutDiscountInput pop = openDiscount(checkout);
        GenNumberKeyboardFragment keyboard = keyboardOf(pop);

        // a deduction above the total is refused
        pop.findViewById(R.id.sub_money_btn).performClick();
        keyboard.setValue("9");
        assertEquals("扣减金额不能大于可折扣总额", ShadowToast.getTextOfLatestToast());

        // a deduction of 1.20 leaves 4.50 to pay
        keyboard.setValue("1.2");
        waitFor(() -> new BigDecimal("4.5").compareTo(amount()) == 0);
        settle();
        closeWithOk(checkout, pop);

        ((EditText) checkout.findViewById(R.id.checkout_received_et)).setText("5");
        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // total and payment as paid; the discount is the whole-order rate 4.50 / 5.70
        BigDecimal rate = new BigDecimal("78.95");
        SdkTicket ticket = savedTicket();
        assertEquals(0, new BigDecimal("4.5").compareTo(ticket.getTotalAmount()));
        assertEquals(0, rate.compareTo(ticket.getDiscount().setScale(2, java.math.RoundingMode.HALF_UP)));
        assertEquals(0, BigDecimal.ZERO.compareTo(ticket.getRounding()));
        assertEquals(1, DbHelper.count("payment", "payMethodCode=1 AND amount=4.5 AND sn=?", new String[]{ticket.getSn()}));
        JsonObject uploaded = uploadedTicket();
        assertEquals(0, new BigDecimal("4.5").compareTo(uploaded.get("totalAmount").getAsBigDecimal()));
        assertEquals(0, rate.compareTo(uploaded.get("discount").getAsBigDecimal().setScale(2, java.math.RoundingMode.HALF_UP)));

        // the next sale starts without the deduction
        MainActivity main = (MainActivity) screens.opened.get(0).get();
        main.onProductClick(3002, null, null);
        settle();
        app.payment2.CheckoutSession.reprice();
        assertEquals(0, new BigDecimal("4.5").compareTo(amount()));
    }

    @Test
    public void theWipeKeyTogglesTheWipeAndTheRoundingIsSavedAndUploaded() throws Exception {
        // chips 2.80
        CheckoutNewActivity checkout = checkoutOf(3003);
        PopCheckoutDiscountInput pop = openDiscount(checkout);

        // the wipe key wipes the jiao, a second press gives them back, a third wipes them again
        keyboardOf(pop).getWipeButton().performClick();
        assertEquals(0, new BigDecimal("2").compareTo(amount()));
        keyboardOf(pop).getWipeButton().performClick();
        assertEquals(0, new BigDecimal("2.8").compareTo(amount()));
        keyboardOf(pop).getWipeButton().performClick();
        settle();
        closeWithOk(checkout, pop);
        assertEquals(0, new BigDecimal("2").compareTo(amount()));

        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SdkTicket ticket = savedTicket();
        assertEquals(0, new BigDecimal("2").compareTo(ticket.getTotalAmount()));
        assertEquals(0, new BigDecimal("0.8").compareTo(ticket.getRounding()));
        assertEquals(1, DbHelper.count("payment", "payMethodCode=1 AND amount=2 AND sn=?", new String[]{ticket.getSn()}));
        JsonObject uploaded = uploadedTicket();
        assertEquals(0, new BigDecimal("2").compareTo(uploaded.get("totalAmount").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("0.8").compareTo(uploaded.get("rounding").getAsBigDecimal()));
    }

    /** Taps the checkout's group-buy tile and looks code up on the coupon search it opens. */
    private cn.valririo.www.android_phone_pos.activity.main.TuangouCouponSearchV2Activity searchCoupon(
            CheckoutNewActivity checkout, String code) {
        android.widget.LinearLayout tiles = checkout.findViewById(R.id.checkout_pay_methods_ll);
        tiles.getChildAt(0).performClick();
        cn.valririo.www.android_phone_pos.activity.main.TuangouCouponSearchV2Activity search =
                start(cn.valririo.www.android_phone_pos.activity.main.TuangouCouponSearchV2Activity.class,
                        shadowOf(checkout).getNextStartedActivityForResult().intent);
        ((EditText) search.findViewById(R.id.tuangou_code_et)).setText(code);
        search.findViewById(R.id.tuangou_search_btn).performClick();
        return search;
    }

    @Test
    public void aGroupBuyCouponLowersTheSaleAndIsConsumedWhenItCompletes() throws Exception {
        // juice 4.50 and the mug 20.00: 24.50; the seed's group-buy pay method (sub-number 0) has its tile
        CheckoutNewActivity checkout = checkoutOf(3002, 3010);
        assertEquals(0, new BigDecimal("24.5").compareTo(amount()));
        android.widget.LinearLayout tiles = checkout.findViewById(R.id.checkout_pay_methods_ll);
        assertEquals(1, tiles.getChildCount());
        assertEquals("Group-buy coupon", ((android.widget.Button) tiles.getChildAt(0)).getText().toString());

        // a code no coupon has is answered as unknown
        cn.valririo.www.android_phone_pos.activity.main.TuangouCouponSearchV2Activity search = searchCoupon(checkout, "GB-NONE");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no such coupon"));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no such coupon"));
        assertTrue(app.config.ThirdPartyCouponApi.prepareCoupons.isEmpty());

        // the seed's coupon is found; the checkout opens the list of prepared coupons
        ((EditText) search.findViewById(R.id.tuangou_code_et)).setText("GB-TEA-5");
        search.findViewById(R.id.tuangou_search_btn).performClick();
        waitFor(search::isFinishing);
        shadowOf(checkout).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), null);
        ShadowActivity.IntentForResult toList = shadowOf(checkout).getNextStartedActivityForResult();
        cn.valririo.www.android_phone_pos.activity.main.TuangouCouponListV2Activity list =
                start(cn.valririo.www.android_phone_pos.activity.main.TuangouCouponListV2Activity.class, toList.intent);
        android.widget.ListView rows = list.findViewById(R.id.tuangou_coupons_ls);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(String.valueOf(rows.getAdapter().getItem(0)).startsWith("GB-TEA-5 Tea voucher"));

        // OK prices the sale's juice with the coupon; the checkout shows 24.50 less its 5.00
        list.findViewById(R.id.tuangou_ok_btn).performClick();
        waitFor(list::isFinishing);
        assertEquals(list.getString(R.string.tuangou_coupon_calculated_success), ShadowToast.getTextOfLatestToast());
        shadowOf(checkout).receiveResult(toList.intent, shadowOf(list).getResultCode(), null);
        assertEquals(0, new BigDecimal("19.5").compareTo(amount()));
        assertEquals("19.50", ((android.widget.TextView) checkout.findViewById(R.id.checkout_total_tv)).getText().toString());

        // cash completes the sale once the coupon is consumed: 19.50 in cash, the coupon as the discount
        ((EditText) checkout.findViewById(R.id.checkout_received_et)).setText("20");
        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        waitFor(checkout::isFinishing);
        assertTrue(checkout.isFinishing());
        SdkTicket ticket = savedTicket();
        assertEquals(0, new BigDecimal("19.5").compareTo(ticket.getTotalAmount()));
        assertEquals(1, DbHelper.count("payment", "payMethodCode=1 AND amount=19.5 AND sn=?", new String[]{ticket.getSn()}));
        assertEquals(1, DbHelper.count("payment", "payMethodCode=9610 AND sn=?", new String[]{ticket.getSn()}));

        // the next sale starts at its full price, and the consumed code is refused
        CheckoutNewActivity next = checkoutOf(3002);
        assertEquals(0, new BigDecimal("4.5").compareTo(amount()));
        searchCoupon(next, "GB-TEA-5");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("coupon already used"));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("coupon already used"));
    }

    @Test
    public void twoPassCardSalesAreLowerByTheCardsProductsAndTakeTheirUses() throws Exception {
        MainActivity main = start(MainActivity.class, SeedSignIn.signIn());
        // Settings: "Pass cards are picked for the sale"
        screens.settings(main).findViewById(R.id.pass_product_select_sw).performClick();

        // her Ten coffees card pays two of its product; the water (1.50 at 20% off) is paid in cash
        tickHerCard(main);
        CheckoutNewActivity checkout = screens.checkoutOf(main, 3005, 3005, 3001);
        assertEquals(0, new BigDecimal("1.2").compareTo(amount()));
        paidInCashWithUses(checkout, 2);

        // again, the card's product tapped in the main screen's "Pay type pass product" category
        tickHerCard(main);
        ListView categories = main.findViewById(R.id.ctg_ls);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (((cn.valririo.www.vo.SdkCategoryOption) categories.getAdapter().getItem(i)).getSdkCategory().getUid() == -997L) {
                categories.performItemClick(categories.getAdapter().getView(i, null, categories), i, i);
            }
        }
        settle();
        android.widget.ListAdapter cardProducts = ((android.widget.HeaderViewListAdapter) ((ListView) main.findViewById(R.id.product_ls)).getAdapter()).getWrappedAdapter();
        for (int i = 0; i < cardProducts.getCount(); i++) {
            android.view.View row = cardProducts.getView(i, null, null);
            if ("Ten coffees card".equals(((TextView) row.findViewById(R.id.name_tv)).getText().toString())) {
                cn.valririo.www.util.ClickGuard.reset();
                row.performClick();
            }
        }
        settle();
        checkout = screens.checkoutOf(main, 3001);
        assertEquals(0, new BigDecimal("1.2").compareTo(amount()));
        paidInCashWithUses(checkout, 1);
    }

    /** Her detail from main's customer icon, her Ten coffees card ticked and used in the sale. */
    private void tickHerCard(MainActivity main) {
        CustomerDetailActivityNew detail = screens.customerDetail(main, "13800000001");
        waitFor(() -> "1".equals(((TextView) detail.findViewById(R.id.pass_product_tv)).getText().toString())); // her usable card, checked
        ShadowActivity.IntentForResult[] opened = {null};
        // a reload of her detail empties its cards until they are checked again: tapped until the list opens (a tap
        // that opens nothing answers an older start)
        waitFor(() -> (opened[0] = tapped(detail, R.id.pass_product_ll)) != null
                && opened[0].intent.getComponent().getClassName().equals(PassProductActivity.class.getName()));
        ShadowActivity.IntentForResult toCards = opened[0];
        PassProductActivity cards = start(PassProductActivity.class, toCards.intent);
        ListView rows = cards.findViewById(R.id.pass_product_lv);
        waitFor(() -> rows.getAdapter().getCount() > 0); // her cards, as the stand-in answers them
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.use_log_ll).performClick(); // Ten coffees ticked
        shadowOf(Looper.getMainLooper()).idle();
        cards.findViewById(R.id.buy_tv).performClick(); // used in the sale
        assertEquals(1, shadowOf(cards).getResultCode());
        shadowOf(detail).receiveResult(toCards.intent, 1, null);
        assertTrue(detail.isFinishing());
        assertEquals(2001L, RamStatic.sdkUserState.state.customer.getUid());
    }

    /** Cash pays the 1.20 left; the uploaded ticket's card lines carry uses of her card. */
    private void paidInCashWithUses(CheckoutNewActivity checkout, int uses) throws Exception {
        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DbHelper.count("payment", "payMethodCode=1 AND amount=1.2 AND sn=?", new String[]{savedTicket().getSn()}));
        for (com.google.gson.JsonElement item : uploadedTicket().getAsJsonArray("ticketItems")) {
            JsonObject cost = item.getAsJsonObject().getAsJsonObject("sdkcustomerPassProductCost");
            if (cost != null) {
                assertEquals(5001, cost.get("uid").getAsLong());
                uses -= cost.get("useTime").getAsInt();
            }
        }
        assertEquals(0, uses);
    }

    /** Taps the view of id on screen: the newest screen started for a result. */
    private static ShadowActivity.IntentForResult tapped(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void aSalePaidPartlyByPrepaidCardAndPartlyInCashIsUploadedAndItsReceiptQueued() throws Exception {
        // the receipt printer's address, set on its settings screen; the bottle case 30.00 and juice 4.50: 34.50
        MainActivity main = start(MainActivity.class, SeedSignIn.signIn());
        cn.valririo.www.android_phone_pos.activity.setting.PrinterSettingSteps.networkPrinterIp(main, 0, "127.0.0.1");
        CheckoutNewActivity checkout = screens.checkoutOf(main, 3004, 3002);
        app.common.AppConfig.printManager.stopPrintService();
        app.printer.BasePrinter receiptPrinter = null;
        for (app.printer.BasePrinter printer : app.common.AppConfig.printManager.getPrinters()) {
            if (printer instanceof app.printer.ReceiptNetPrinter) {
                receiptPrinter = printer;
            }
        }
        checkout.findViewById(R.id.checkout_prepaid_btn).performClick();
        ShadowActivity.IntentForResult toCards = shadowOf(checkout).getNextStartedActivityForResult();
        PrePaidActivity cards = start(PrePaidActivity.class, toCards.intent);
        ((EditText) cards.findViewById(R.id.input_tv)).setText("PC-8101");
        ((GenNumberKeyboardFragment) cards.getSupportFragmentManager().findFragmentById(R.id.keyboard_f)).press(GenNumberKeyboardFragment.KEY_OK);
        waitFor(() -> cards.getPrepaidCards().size() == 1);
        // the card of 30 has too little for the sale: it pays its whole balance
        assertEquals(0, new BigDecimal("30").compareTo(cards.getPrepaidCards().get(0).getThisTimeUse()));
        cards.findViewById(R.id.ok_tv).performClick();
        shadowOf(checkout).receiveResult(toCards.intent, Activity.RESULT_OK, shadowOf(cards).getResultIntent());

        // cash short of the 4.50 left is refused; 5 pays it
        ((EditText) checkout.findViewById(R.id.checkout_received_et)).setText("4");
        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        assertEquals(checkout.getString(R.string.checkout_amount_short), ShadowToast.getTextOfLatestToast());
        ((EditText) checkout.findViewById(R.id.checkout_received_et)).setText("5");
        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SdkTicket ticket = savedTicket();
        assertEquals(0, new BigDecimal("34.5").compareTo(ticket.getTotalAmount()));
        assertEquals(1, DbHelper.count("payment", "payMethodCode=1 AND amount=4.5 AND sn=?", new String[]{ticket.getSn()}));
        assertEquals(2, DbHelper.count("payment", "sn=?", new String[]{ticket.getSn()}));
        JsonObject uploaded = uploadedTicket();
        assertEquals(0, new BigDecimal("34.5").compareTo(uploaded.get("totalAmount").getAsBigDecimal()));
        String uid = String.valueOf(RamStatic.sdkUserState.lastSaleUid);
        waitFor(() -> DbHelper.count("ticket", "uid=? AND sentState=0", new String[]{uid}) == 1);
        assertEquals(1, DbHelper.count("ticket", "uid=? AND sentState=0", new String[]{uid}));
        app.printer.BasePrinter printer = receiptPrinter;
        waitFor(() -> printer.getPendingJobs().stream().anyMatch(cn.valririo.www.hardware.printer.oject.ReceiptJob.class::isInstance));
        assertTrue(printer.getPendingJobs().stream().anyMatch(cn.valririo.www.hardware.printer.oject.ReceiptJob.class::isInstance));
        // laid out, it names the prepaid card's payment by its pay method's shown name
        String text = String.join("", printer.getPendingJobs().stream().filter(cn.valririo.www.hardware.printer.oject.ReceiptJob.class::isInstance)
                .findFirst().get().toPrintStrings(printer));
        assertTrue(text, text.contains(checkout.getString(R.string.pay_type_customer)));
    }

    @Test
    public void twoCombosAreChosenFromTheMainScreensComboCategoryAtTwiceTheComboPrice() {
        MainActivity main = screens.main();
        // the combo category, by its name, lists the synced combo group; a tap on its row opens the combo screen
        android.widget.ListView categories = main.findViewById(R.id.ctg_ls);
        int comboCategory = -1;
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            cn.valririo.www.vo.SdkCategoryOption option = (cn.valririo.www.vo.SdkCategoryOption) categories.getAdapter().getItem(i);
            if (main.getString(R.string.combo_ctg).equals(option.getSdkCategory().getName())) {
                comboCategory = i;
            }
        }
        assertTrue(comboCategory >= 0);
        categories.performItemClick(categories.getAdapter().getView(comboCategory, null, categories), comboCategory, comboCategory);
        settle();
        android.widget.ListView groups = main.findViewById(R.id.product_ls);
        assertEquals("Juice and chips", RamStatic.sdkUserState.comboGroups.get(0).getComboName());
        android.view.View group = groups.getAdapter().getView(0, null, groups);
        // its price as the seed gives it: the least and the most a combo costs are both 6.50
        assertEquals(app.common.CurrencyConfig.symbol + "6.50", ((TextView) group.findViewById(R.id.price_tv)).getText().toString());
        group.findViewById(R.id.root_ll).performClick();
        Intent toCombo = shadowOf(main).getNextStartedActivity();
        cn.valririo.www.android_phone_pos.activity.main.PromotionComboWithIntegerActivity combo =
                start(cn.valririo.www.android_phone_pos.activity.main.PromotionComboWithIntegerActivity.class, toCombo);
        android.widget.ListView lines = combo.findViewById(R.id.combo_products_ls);
        assertEquals(2, lines.getAdapter().getCount());

        // below one combo the count stays one; plus makes three, each product three times; minus takes one off
        combo.findViewById(R.id.combo_minus_btn).performClick();
        assertEquals("1", ((android.widget.TextView) combo.findViewById(R.id.combo_qty_tv)).getText().toString());
        combo.findViewById(R.id.combo_plus_btn).performClick();
        combo.findViewById(R.id.combo_plus_btn).performClick();
        assertEquals("Orange Juice 1L x 3", String.valueOf(lines.getAdapter().getItem(0)));
        combo.findViewById(R.id.combo_minus_btn).performClick();
        assertEquals("Potato Chips x 2", String.valueOf(lines.getAdapter().getItem(1)));
        combo.findViewById(R.id.combo_plus_btn).performClick();
        combo.findViewById(R.id.combo_minus_btn).performClick();
        combo.findViewById(R.id.combo_ok_btn).performClick();
        assertTrue(combo.isFinishing());
        settle();
        // the sale holds each of the combo's products twice, under the combo group, at twice the seed's combo
        // price: the second bag of chips takes no second-item price as the combo prices it
        assertEquals(2, RamStatic.sdkUserState.state.salingPlus.size());
        for (cn.valririo.www.mo.Product line : RamStatic.sdkUserState.state.salingPlus) {
            assertEquals(Long.valueOf(6301L), line.getGroupUid());
            assertEquals(0, new BigDecimal(2).compareTo(line.getQty()));
        }
        app.payment2.CheckoutSession.reprice();
        assertEquals(new BigDecimal("13.00"), app.payment2.CheckoutSession.payableTotal().setScale(2));
    }

    @Test
    public void theDiscountRulesIconListsTheStoresRulesInForce() {
        MainActivity main = screens.main();
        android.view.View icon = main.findViewById(R.id.discount_rules_select_iv);
        main.onProductClick(3002, null, null);
        settle();
        assertEquals(android.view.View.VISIBLE, icon.getVisibility());
        icon.performClick();
        cn.valririo.www.android_phone_pos.activity.main.DiscountRulesSelectActivity rules =
                start(cn.valririo.www.android_phone_pos.activity.main.DiscountRulesSelectActivity.class, shadowOf(main).getNextStartedActivity());
        android.widget.ListView rows = rules.findViewById(R.id.list_ls);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add(String.valueOf(rows.getAdapter().getItem(i)));
        }
        assertTrue(names.contains("Water 20% off"));
        assertTrue(names.contains("Juice and chips set"));
        shadowOf(rows).performItemClick(0);
        assertTrue(rules.isFinishing());
    }

    @Test
    public void theRoundingComesFromTheStoresOptionOrTheTillsOwnSetting() {
        MainActivity main = screens.main();
        // the store's option, as the sign-in synced it: rounding to the fen
        assertEquals(cn.garravan.valririo.checkout.vo.RoundingType.ROUNDING_FEN, RamStatic.roundingType);

        // the settings, from the menu's icon
        cn.valririo.www.android_phone_pos.activity.setting.SettingActivity settings = screens.settings(main);
        android.widget.Spinner rounding = settings.findViewById(R.id.rounding_mode_sp);
        assertEquals(0, rounding.getSelectedItemPosition());

        // the till's own rounding to the .x5 up takes over; back to the store's option gives the fen again
        rounding.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cn.garravan.valririo.checkout.vo.RoundingType.MEDIAN_UP, RamStatic.roundingType);
        rounding.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cn.garravan.valririo.checkout.vo.RoundingType.ROUNDING_FEN, RamStatic.roundingType);
    }
}
