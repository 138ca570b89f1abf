/*
 * Drives checkout against a local HTTP server loaded from a seed data store. setUp points
 * ApiConfig at that server, inserts product 100 (Tea, sell price 3) and gives RamStatic a cashier
 * and a fresh SellingManager, which each test fills through addTea. Prices are read from
 * CheckoutSession after reprice, and sales go through CheckoutNewActivity's buttons. Results come
 * from the ticket, ticket item and payment tables and from what the server recorded, read through
 * CheckoutRoutes. Work posted to the main looper runs only when the looper is idled, so the tests
 * poll in idle loops with deadlines.
 */
package app.payment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.ThirdPartyCouponApi;
import app.db.DbHelper;
import app.db.ProductTable;
import app.db.TicketDao;
import app.db.TicketItemTable;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import checkout.coupon.TuangouCouponHelperKt;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import selling.SellingManager;
import standin.server.CheckoutRoutes;
import standin.server.DataStore;
import standin.server.StandInServer;

/** A sale from the cart: priced through the discount bridge, discounted as a whole, paid in cash and saved. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutSaleTest {
    private DataStore store;
    private StandInServer server;

    @Before
    public void setUp() throws IOException {
        // The store is kept in a field because the upload and payment assertions read what the
        // server recorded from it through CheckoutRoutes.
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = new StandInServer(store).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        // INSERT OR REPLACE still succeeds if a row with uid 100 already exists, and tearDown
        // deletes the row again. The sell price of 3 is the basis of every amount asserted below.
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO product (uid, name, barcode, sellPrice, buyPrice, stock, isCustomerDiscount, enable)"
                + " VALUES (100, 'Tea', '6901', 3, 1, 50, 1, 1)");
        RamStatic.cashierData = new CashierData(new SdkCashier(7L));
        // A new SellingManager replaces the previous test's selling state, so each test starts
        // with an empty cart.
        RamStatic.sdkUserState = new SellingManager();
    }

    @After
    public void tearDown() {
        DbHelper.getDatabase().execSQL("DELETE FROM product WHERE uid=100");
        server.stop();
    }

    /**
     * Looks the product up by uid 100, adds qty of it as one cart line and reprices; the test
     * fails here if addProduct refuses the line.
     */
    private static void addTea(int qty) {
        Product line = new Product(ProductTable.getInstance().findByUid(100), BigDecimal.valueOf(qty));
        assertTrue(RamStatic.sdkUserState.addProduct(line, false, false));
        CheckoutSession.reprice();
    }

    @Test
    public void productsAddedToTheCartArePricedAndAMemberPaysTheirRate() {
        addTea(2);
        // Two at 3 gives 6. BigDecimal values are compared with compareTo because equals also
        // compares scale, and 6 and 6.00 would differ. With the member discount of 90, the next
        // total is 6 × 0.9 = 5.4.
        assertEquals(0, new BigDecimal("6").compareTo(CheckoutSession.payableTotal()));

        SdkCustomer member = new SdkCustomer(5L);
        member.setDiscount(new BigDecimal("90"));
        RamStatic.sdkUserState.state.customer = member;
        CheckoutSession.reprice();
        assertEquals(0, new BigDecimal("5.4").compareTo(CheckoutSession.payableTotal()));
    }

    @Test
    public void aWholeOrderDiscountLowersTheAmountToPayButNotTheTotal() {
        addTea(4);
        // Four at 3 totals 12. A whole-order discount of 80 brings the payable to 12 × 0.8 = 9.6,
        // while totalAmount stays 12 and baseRate reports the 80.
        CheckoutSession.setDiscountAmount(new BigDecimal("80"));
        assertEquals(0, new BigDecimal("9.6").compareTo(CheckoutSession.payableTotal()));
        assertEquals(0, new BigDecimal("12").compareTo(CheckoutSession.totalAmount()));
        assertEquals(0, new BigDecimal("80").compareTo(CheckoutSession.baseRate()));
    }

    @Test
    public void aCashSaleIsSavedWithItsItemsAndPaymentAndTheCartIsCleared() {
        addTea(2);
        CheckoutNewActivity screen = Robolectric.buildActivity(CheckoutNewActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.checkout_received_et)).setText("10");
        // A received amount of 10 against 6 payable passes the shortfall check that the last test
        // triggers with 5.
        screen.findViewById(R.id.checkout_cash_btn).performClick();
        // Idling the main looper runs the work posted by the cash click before the tables are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The saved ticket, its items and its payment are all looked up by lastSaleUid, which the
        // sale sets.
        List<Ticket> tickets = TicketDao.getInstance().queryTickets("uid=?",
                new String[]{String.valueOf(RamStatic.sdkUserState.lastSaleUid)});
        assertEquals(1, tickets.size());
        assertEquals(0, new BigDecimal("6").compareTo(tickets.get(0).getSdkTicket().getTotalAmount()));
        assertEquals(1, TicketItemTable.getInstance().queryItems("ticketUid=?",
                new String[]{String.valueOf(RamStatic.sdkUserState.lastSaleUid)}).size());
        // Exactly one payment row with payMethodCode 1 must exist for this ticket's sn.
        assertEquals(1, DbHelper.count("payment", "payMethodCode=1 AND sn=?", new String[]{tickets.get(0).getSdkTicket().getSn()}));
        assertTrue(RamStatic.sdkUserState.state.salingPlus.isEmpty());
        assertTrue(screen.isFinishing());

        // the ticket is uploaded to the server
        long until = System.currentTimeMillis() + 5000;
        // The upload is asynchronous. This loop idles the looper until the server holds one ticket
        // or 5 s pass, and the assertion after it fails on a timeout.
        while (CheckoutRoutes.tickets(store).size() == 0 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, CheckoutRoutes.tickets(store).size());
        until = System.currentTimeMillis() + 5000;
        // After the server has the ticket, the local row must reach sentState 0 within another 5
        // s.
        while (sentState(RamStatic.sdkUserState.lastSaleUid) != 0 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, sentState(RamStatic.sdkUserState.lastSaleUid));
    }

    @Test
    public void aSaleTheServerCannotTakeStaysSavedForARetry() {
        // With the server stopped, the upload cannot succeed. Within 8 s the ticket must reach
        // sentState 6 with uploadCount 1, so the sale stays saved for a later retry.
        server.stop();
        addTea(1);
        CheckoutNewActivity screen = Robolectric.buildActivity(CheckoutNewActivity.class).setup().get();
        screen.findViewById(R.id.checkout_cash_btn).performClick();

        long uid = RamStatic.sdkUserState.lastSaleUid;
        long until = System.currentTimeMillis() + 8000;
        while (sentState(uid) != 6 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(6, sentState(uid));
        assertEquals(1, DbHelper.count("ticket", "uid=? AND uploadCount=1", new String[]{String.valueOf(uid)}));
    }

    @Test
    public void aGroupBuyCouponIsPricedBeforeAHangAndConsumedOnlyOnce() {
        addTea(2);
        PrepareCouponResponse prepared = new PrepareCouponResponse();
        prepared.setCouponCode("GB-TEA-5");
        prepared.setCouponType(100);
        prepared.setMaxConsume(1);
        // The coupon wraps the prepared response with the arguments 1 and 61; 61 is the same value
        // later passed to useTuangouCouponV2.
        UsePrepareCouponV2 coupon = new UsePrepareCouponV2(prepared, 1, 61);
        RamStatic.sdkUserState.state.usePrepareCouponV2s = new ArrayList<>(Collections.singletonList(coupon));
        CheckoutNewActivity screen = Robolectric.buildActivity(CheckoutNewActivity.class).setup().get();

        // before a hang the sale's coupons are priced by the coupon platform
        boolean[] priced = {false};
        // The one-element array lets the lambda set a flag that the test thread reads. The
        // callback fires once pricing is done, and the loop idles the looper until then or for 5
        // s.
        TuangouCouponHelperKt.refreshTuangouCouponsBeforeHangV2(screen, () -> priced[0] = true);
        long until = System.currentTimeMillis() + 5000;
        while (!priced[0] && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(priced[0]);
        // Pricing must leave a consumeResponseInfo with a total discount of 5 for the coupon
        // GB-TEA-5.
        assertEquals(0, new BigDecimal("5").compareTo(RamStatic.sdkUserState.state.consumeResponseInfo.getTotalDiscountAmount()));

        // at checkout the prepared coupon is consumed; the same code cannot be consumed again
        ThirdPartyCouponApi.prepareCoupons = new ArrayList<>(Collections.singletonList(coupon));
        // prepareCoupons is set just before this call with the same coupon. A successful consume
        // adds one entry to consumeResponses and shows the success toast.
        TuangouCouponHelperKt.useTuangouCouponV2(screen, 61, "");
        until = System.currentTimeMillis() + 5000;
        while (ThirdPartyCouponApi.consumeResponses.isEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ThirdPartyCouponApi.consumeResponses.size());
        assertEquals(screen.getString(R.string.tuangou_coupon_hexing_success), ShadowToast.getTextOfLatestToast());

        // With the responses cleared, the second attempt must add nothing and must end in a toast
        // containing "already used".
        ThirdPartyCouponApi.consumeResponses.clear();
        TuangouCouponHelperKt.useTuangouCouponV2(screen, 61, "");
        until = System.currentTimeMillis() + 5000;
        while (!String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already used") && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("already used"));
        assertTrue(ThirdPartyCouponApi.consumeResponses.isEmpty());
    }

    /**
     * Returns which of 0, 1 or 6 the ticket's sentState holds, by checking for exactly one
     * matching row per value. It returns -1 when none matches, for example before the ticket row
     * exists.
     */
    private static int sentState(long uid) {
        for (int state : new int[]{0, 1, 6}) {
            if (DbHelper.count("ticket", "uid=? AND sentState=" + state, new String[]{String.valueOf(uid)}) == 1) {
                return state;
            }
        }
        return -1;
    }

    @Test
    public void anOnlinePaymentTheGatewayLeavesUnpaidSavesNothing() {
        SdkCustomerPayMethod wechat = new SdkCustomerPayMethod();
        wechat.setCode(11);
        wechat.setName("wxpayInStore");
        // The pay method is added to the shared RamStatic list; the finally block removes it so
        // later tests do not see it.
        RamStatic.mobilePayMethods.add(wechat);
        try {
            addTea(2);
            // count with a null selection counts every ticket row, so the check after the failure
            // compares the whole table size.
            long ticketsBefore = DbHelper.count("ticket", null, null);
            CheckoutNewActivity screen = Robolectric.buildActivity(CheckoutNewActivity.class).setup().get();
            ((EditText) screen.findViewById(R.id.checkout_pay_code_et)).setText("134567890123456789");
            // The server must record one pay request carrying the typed code. The sale must then
            // fail with the failure toast, add no ticket row and leave the cart's one line in
            // place.
            screen.findViewById(R.id.checkout_online_btn).performClick();
            long until = System.currentTimeMillis() + 5000;
            while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast());
            assertEquals(1, CheckoutRoutes.payRequests(store).size());
            assertEquals("134567890123456789", CheckoutRoutes.payRequests(store).get(0).getAsJsonObject().get("code").getAsString());
            assertEquals(ticketsBefore, DbHelper.count("ticket", null, null));
            assertEquals(1, RamStatic.sdkUserState.state.salingPlus.size());
        } finally {
            RamStatic.mobilePayMethods.remove(wechat);
        }
    }

    @Test
    public void cashShortOfTheAmountToPayIsRefusedAndNothingIsSaved() {
        addTea(2);
        long ticketsBefore = DbHelper.count("ticket", null, null);
        CheckoutNewActivity screen = Robolectric.buildActivity(CheckoutNewActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.checkout_received_et)).setText("5");
        // The shortfall is caught at the click itself, so the toast is read without idling the
        // looper: 5 received against 6 payable.
        screen.findViewById(R.id.checkout_cash_btn).performClick();

        assertEquals(screen.getString(R.string.checkout_amount_short), ShadowToast.getTextOfLatestToast());
        assertEquals(ticketsBefore, DbHelper.count("ticket", null, null));
        assertEquals(1, RamStatic.sdkUserState.state.salingPlus.size());
    }
}
