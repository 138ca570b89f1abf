/*
 * Robolectric test of PassProductActivity, started with customer 2001 and three checked pass
 * cards, of which only card 5001 has times left and a live end date. The first test checks the
 * single listed row, then taps the row's log and the header's refund, used and buy buttons, and
 * checks the class and extras of each intent. The second test feeds results from the buy and
 * refund screens back through the shadow and checks how the list changes. It also puts an item in
 * the shared cart so that using a card starts nothing, then checks the list handed back on
 * leaving. Each tap runs the main looper before the next.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.activity.customer.v2.CustomerPassProductExpiredOrUsedActivity;
import cn.valririo.www.android_phone_pos.activity.customer.v2.CustomerPassProductUsageActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import standin.server.StandInServer;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.vo.SdkAuth;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCustomer;
import core.data.api.entity.customer.CustomerPassProduct;
import selling.SellingManager;

/** The customer's pass-card list: the cards still to use, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class PassProductListTest {
    @Rule
    public final CustomerScreens.SignedIn signedIn = new CustomerScreens.SignedIn(); // cashier 1001 holds the pass-card buy right

    /**
     * Builds a checked card with 10 total times, enabled set to 1, and the given times left and
     * end date. useTimesFromCountStartTime is set to 0 so no recent uses count against the card.
     */
    private static CheckedPassProduct card(long uid, String name, int left, String endDate) {
        CustomerPassProduct passProduct = new CustomerPassProduct();
        passProduct.setUid(uid);
        passProduct.setProductName(name);
        passProduct.setAvailableTimes(left);
        passProduct.setTotalTimes(10);
        passProduct.setEnable(1);
        passProduct.setEndDate(endDate);
        CheckedPassProduct checked = new CheckedPassProduct();
        checked.setPassProduct(passProduct);
        checked.setUseTimesFromCountStartTime(0);
        return checked;
    }

    /** A tap; ButterKnife takes the next tap only once the main looper has run. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PassProductActivity open() {
        ArrayList<CheckedPassProduct> cards = new ArrayList<>();
        cards.add(card(5001, "Ten coffees", 7, "2099-12-31 23:59:59"));
        // Zero times left, so this card is expected in the used list rather than this one.
        cards.add(card(5002, "Five washes", 0, ""));
        // Three times left, but an end date the test expects to count as expired, so it is not
        // listed either.
        cards.add(card(5003, "Summer pass", 3, "2024-08-31 23:59:59"));
        SdkCustomer customer = new SdkCustomer();
        customer.setUid(2001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassProductActivity.class)
                .putExtra("sdkCustomer", customer).putExtra("passProducts", cards);
        return Robolectric.buildActivity(PassProductActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsTheCardsStillToUseAndOpensTheirLogRefundHistoryAndBuyScreens() {
        PassProductActivity activity = open();
        ListView list = activity.findViewById(R.id.pass_product_lv);
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row, which can then be inspected and
        // clicked directly.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Ten coffees", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());

        click(row.findViewById(R.id.use_log_ll));
        Intent log = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerPassProductUsageActivity.class.getName(), log.getComponent().getClassName());
        // The usage screen gets the card's uid as a long extra under the key "passProducts", not
        // the card object. showUseBtn is true because the card can still be used.
        assertEquals(5001L, log.getLongExtra("passProducts", 0));
        assertTrue(log.getBooleanExtra("showUseBtn", false));

        click(activity.findViewById(R.id.refund_tv));
        Intent refund = shadowOf(activity).getNextStartedActivity();
        // Compared by class name in this package, so the refund screen class need not be imported.
        assertEquals(PassProductActivity.class.getPackage().getName() + ".BackPassProductActivity", refund.getComponent().getClassName());
        // Only the one usable card is handed to the refund screen.
        assertEquals(1, ((List<?>) refund.getSerializableExtra("passProducts")).size());

        click(activity.findViewById(R.id.used_tv));
        Intent used = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerPassProductExpiredOrUsedActivity.class.getName(), used.getComponent().getClassName());
        // Type 1 asks for the used list. All three cards are passed, unfiltered, and the history
        // screen does its own selection.
        assertEquals(1, used.getIntExtra("passProductsType", -1));
        assertEquals(3, ((List<?>) used.getSerializableExtra("passProducts")).size());

        click(activity.findViewById(R.id.buy_tv));
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PassProductActivity.class.getPackage().getName() + ".BuyPassProductActivity", buy.getComponent().getClassName());
        assertEquals(2001L, ((SdkCustomer) buy.getSerializableExtra("sdkCustomer")).getUid());
    }

    /** The intent the list opens a screen with, by the button that opens it. */
    private static Intent opened(PassProductActivity activity, int button) {
        click(activity.findViewById(button));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void boughtAndRefundedCardsComeBackToTheListAndACardIsNotUsedWhileTheCartHasItems() {
        PassProductActivity activity = open();
        ArrayList<CheckedPassProduct> afterBuy = new ArrayList<>();
        afterBuy.add(card(5001, "Ten coffees", 7, "2099-12-31 23:59:59"));
        afterBuy.add(card(5004, "Gift pass", 2, ""));
        // Delivers a RESULT_OK result to the activity as if the buy screen had returned. The
        // returned list replaces the shown one: 5001 plus 5004, which has two times left and no
        // end date, gives two rows.
        shadowOf(activity).receiveResult(opened(activity, R.id.buy_tv), Activity.RESULT_OK,
                new Intent().putExtra("passProducts", afterBuy));
        ListView list = activity.findViewById(R.id.pass_product_lv);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(activity).receiveResult(opened(activity, R.id.refund_tv), Activity.RESULT_OK,
                new Intent().putExtra("passProducts", card(5004, "Gift pass", 0, "")));
        assertEquals(1, list.getAdapter().getCount());

        // Puts one product in the shared cart held on RamStatic, so the cart is not empty when the
        // card is used.
        RamStatic.sdkUserState.state.salingPlus.add(new cn.valririo.www.mo.Product(new cn.valririo.www.vo.SdkProduct(), java.math.BigDecimal.ONE));
        View row = list.getAdapter().getView(0, null, list);
        click(row.findViewById(R.id.use_pass_product_ll));
        // With items in the cart, tapping use starts no screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Leaving through the title's left button returns RESULT_OK with the current list, which
        // is one card after the buy and the refund.
        activity.onTitleLeftClick(null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, ((List<?>) shadowOf(activity).getResultIntent().getSerializableExtra("passProducts")).size());
    }
}
