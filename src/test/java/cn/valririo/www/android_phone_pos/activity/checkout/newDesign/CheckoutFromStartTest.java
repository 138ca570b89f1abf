package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.RamStatic;
import app.db.DbHelper;
import app.db.TicketDao;
import app.payment2.CheckUtil;
import checkout.coupon.TuangouCouponHelperKt;
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.QuickShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.util.ClickGuard;
import standin.server.CheckoutRoutes;
import standin.server.DataStore;
import standin.server.StandInServer;

/** Sales from the program's start: the launcher's sign-in, products tapped on the main screen, the checkout's own keys. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutFromStartTest {
    private StandInServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        CheckUtil.clear();
        server.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void waitFor(BooleanSupplier done) {
        long until = System.currentTimeMillis() + 8000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Signs in, taps each product's row once per uid given, and opens the checkout through the cart. */
    private CheckoutNewActivity checkoutOf(long... productUids) {
        MainActivity main = start(MainActivity.class, SeedSignIn.signIn());
        for (long uid : productUids) {
            main.onProductClick(uid, null, null); // what a tap on the product's row calls
            settle();
        }
        ClickGuard.reset();
        main.findViewById(R.id.checkout_tv).performClick();
        ShadowActivity.IntentForResult cart = shadowOf(main).getNextStartedActivityForResult();
        QuickShoppingCarListActivity cartScreen = start(QuickShoppingCarListActivity.class, cart.intent);
        ClickGuard.reset();
        cartScreen.findViewById(R.id.checkout_tv).performClick();
        return start(CheckoutNewActivity.class, shadowOf(cartScreen).getNextStartedActivity());
    }

    private static SdkTicket savedTicket() {
        return TicketDao.getInstance().queryTickets("uid=?",
                new String[]{String.valueOf(RamStatic.sdkUserState.lastSaleUid)}).get(0).getSdkTicket();
    }

    private JsonObject uploadedTicket() throws Exception {
        java.lang.reflect.Field field = StandInServer.class.getDeclaredField("store");
        field.setAccessible(true);
        DataStore store = (DataStore) field.get(server);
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
        return start(PopCheckoutDiscountInput.class, shadowOf(checkout).getNextStartedActivityForResult().intent);
    }

    private static GenNumberKeyboardFragment keyboardOf(PopCheckoutDiscountInput pop) {
        return (GenNumberKeyboardFragment) pop.getSupportFragmentManager().findFragmentById(R.id.keyboard_f);
    }

    private static void closeWithOk(CheckoutNewActivity checkout, PopCheckoutDiscountInput pop) {
        keyboardOf(pop).press(GenNumberKeyboardFragment.KEY_OK);
        assertTrue(pop.isFinishing());
        shadowOf(checkout).receiveResult(pop.getIntent(), Activity.RESULT_OK, null);
    }

    private static BigDecimal amount() {
        return RamStatic.sdkUserState.state.amount;
    }

    @Test
    public void aWholeOrderDeductionIsSavedAndUploadedWithWhatWasPaid() throws Exception {
        // water 1.50 and juice 4.50: 6.00
        CheckoutNewActivity checkout = checkoutOf(3001, 3002);
        PopCheckoutDiscountInput pop = openDiscount(checkout);
        GenNumberKeyboardFragment keyboard = keyboardOf(pop);

        // a deduction above the total is refused
        pop.findViewById(R.id.sub_money_btn).performClick();
        keyboard.setValue("9");
        assertEquals("扣减金额不能大于可折扣总额", ShadowToast.getTextOfLatestToast());

        // a deduction of 1.20 leaves 4.80 to pay
        keyboard.setValue("1.2");
        waitFor(() -> new BigDecimal("4.8").compareTo(amount()) == 0);
        settle();
        closeWithOk(checkout, pop);

        ((EditText) checkout.findViewById(R.id.checkout_received_et)).setText("5");
        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SdkTicket ticket = savedTicket();
        assertEquals(0, new BigDecimal("4.8").compareTo(ticket.getTotalAmount()));
        assertEquals(0, new BigDecimal("80").compareTo(ticket.getDiscount()));
        assertEquals(1, DbHelper.count("payment", "payMethodCode=1 AND amount=4.8 AND sn=?", new String[]{ticket.getSn()}));
        JsonObject uploaded = uploadedTicket();
        assertEquals(0, new BigDecimal("4.8").compareTo(uploaded.get("totalAmount").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("80").compareTo(uploaded.get("discount").getAsBigDecimal()));

        // the next sale starts without the deduction
        MainActivity main = (MainActivity) opened.get(0).get();
        main.onProductClick(3001, null, null);
        settle();
        app.payment2.CheckoutSession.reprice();
        assertEquals(0, new BigDecimal("1.5").compareTo(amount()));
    }

    @Test
    public void theWipeKeyTogglesTheWipeAndTheRoundingIsSavedAndUploaded() throws Exception {
        // water 1.50 and chips 2.80: 4.30
        CheckoutNewActivity checkout = checkoutOf(3001, 3003);
        PopCheckoutDiscountInput pop = openDiscount(checkout);

        // the wipe key wipes the jiao, a second press gives them back, a third wipes them again
        keyboardOf(pop).getWipeButton().performClick();
        assertEquals(0, new BigDecimal("4").compareTo(amount()));
        keyboardOf(pop).getWipeButton().performClick();
        assertEquals(0, new BigDecimal("4.3").compareTo(amount()));
        keyboardOf(pop).getWipeButton().performClick();
        settle();
        closeWithOk(checkout, pop);
        assertEquals(0, new BigDecimal("4").compareTo(amount()));

        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SdkTicket ticket = savedTicket();
        assertEquals(0, new BigDecimal("4").compareTo(ticket.getTotalAmount()));
        assertEquals(0, new BigDecimal("0.3").compareTo(ticket.getRounding()));
        assertEquals(1, DbHelper.count("payment", "payMethodCode=1 AND amount=4 AND sn=?", new String[]{ticket.getSn()}));
        JsonObject uploaded = uploadedTicket();
        assertEquals(0, new BigDecimal("4").compareTo(uploaded.get("totalAmount").getAsBigDecimal()));
        assertEquals(0, new BigDecimal("0.3").compareTo(uploaded.get("rounding").getAsBigDecimal()));
    }

    @Test
    public void aGroupBuyCouponIsLookedUpByItsCode() {
        CheckoutNewActivity checkout = checkoutOf(3002);
        app.config.ThirdPartyCouponApi.prepareCoupons.clear();
        cn.valririo.www.vo.SdkCustomerPayMethod groupBuy = new cn.valririo.www.vo.SdkCustomerPayMethod();
        groupBuy.setCode(61);
        TuangouCouponHelperKt.hangWithPayMethod(checkout, groupBuy, "SN-1");
        Intent toSearch = shadowOf(checkout).getNextStartedActivity();
        cn.valririo.www.android_phone_pos.activity.main.TuangouCouponSearchV2Activity search =
                start(cn.valririo.www.android_phone_pos.activity.main.TuangouCouponSearchV2Activity.class, toSearch);

        // a code no coupon has is answered as unknown
        ((EditText) search.findViewById(R.id.tuangou_code_et)).setText("GB-NONE");
        search.findViewById(R.id.tuangou_search_btn).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no such coupon"));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no such coupon"));
        assertTrue(app.config.ThirdPartyCouponApi.prepareCoupons.isEmpty());

        // the seed's coupon is found and listed
        ((EditText) search.findViewById(R.id.tuangou_code_et)).setText("GB-TEA-5");
        search.findViewById(R.id.tuangou_search_btn).performClick();
        waitFor(search::isFinishing);
        assertEquals(1, app.config.ThirdPartyCouponApi.prepareCoupons.size());
        Intent toList = shadowOf(search).getNextStartedActivity();
        assertEquals("SN-1", toList.getStringExtra("sn"));
        cn.valririo.www.android_phone_pos.activity.main.TuangouCouponListV2Activity list =
                start(cn.valririo.www.android_phone_pos.activity.main.TuangouCouponListV2Activity.class, toList);
        android.widget.ListView rows = list.findViewById(R.id.tuangou_coupons_ls);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(String.valueOf(rows.getAdapter().getItem(0)).startsWith("GB-TEA-5 Tea voucher"));
        app.config.ThirdPartyCouponApi.prepareCoupons.clear();
    }
}
