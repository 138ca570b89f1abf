/*
 * Checks the customer detail screen, with server and sign-in handled by the
 * CustomerScreens.SignedIn rule. The first test passes in a customer with balance 120.5 and points
 * 340, and waits for the prepaid summary to change from its query hint. It then expects the name,
 * a balance ending in 120.50, and a summary of one bound card worth 50.00 from the server. The
 * second test turns on the prepaid-card switch through the settings screen and opens the
 * prepaid-card list from the detail. It waits for rows and expects one card, P0001, both listed
 * and in the screen's result intent. It then switches the static flag back off.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.nio.file.Paths;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.PrepaidCard;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkUser;
import selling.SellingManager;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import standin.server.StandInServer;

/** A customer's detail: balance and points from the customer, prepaid cards from the server, and the prepaid-card list opened from it. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailTest {
    @Rule
    public final CustomerScreens.SignedIn signedIn = new CustomerScreens.SignedIn();

    @Test
    public void theDetailShowsTheCustomerAndTheCardsTheServerHolds() throws Exception {
        SdkCustomer customer = new SdkCustomer();
        customer.setUid(2001);
        // Customer 2001 with number C2001 is the seed customer the server holds cards for; money
        // and points are set here rather than fetched.
        customer.setNumber("C2001");
        customer.setName("Alice Green");
        customer.setMoney(new BigDecimal("120.5"));
        customer.setPoint(new BigDecimal("340"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivityNew.class)
                .putExtra("sdkCustomer", customer);
        CustomerDetailActivityNew activity = Robolectric.buildActivity(CustomerDetailActivityNew.class, intent).setup().get();
        TextView prepaid = activity.findViewById(R.id.customer_prepaid_summary);
        // Up to 250 passes of 20 ms, about five seconds, stopping once the summary differs from
        // the query hint. If the server never answers, the last assert fails on the hint text.
        for (int i = 0; i < 250 && prepaid.getText().toString().equals(activity.getString(R.string.customer_prepaid_query_hint)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Alice Green", ((TextView) activity.findViewById(R.id.customer_name_tv)).getText().toString());
        // endsWith, because the balance text may carry a label before the amount. 120.5 must be
        // shown with two decimals.
        assertTrue(((TextView) activity.findViewById(R.id.balance_tv)).getText().toString().endsWith("120.50"));
        // The expected summary is built from the same string resource with a count of 1 and
        // "50.00", so the test does not depend on the wording.
        assertEquals(activity.getString(R.string.customer_prepaid_bound_summary, 1, "50.00"), prepaid.getText().toString());
    }

    @Test
    public void thePrepaidCardListOpensFromTheDetailAndReturnsTheCards() throws Exception {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.customer_prepaid_sw).performClick(); // the settings' prepaid-card switch
        // The settings screen is paused, stopped and destroyed before the detail is built, so only
        // the switch change carries over.
        settings.pause().stop().destroy();
        SdkCustomer customer = new SdkCustomer();
        // Only uid and name are set, enough for the detail to open the list and for the server to
        // find her cards.
        customer.setUid(2001);
        customer.setName("Alice Green");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivityNew.class)
                .putExtra("sdkCustomer", customer);
        CustomerDetailActivityNew detail = Robolectric.buildActivity(CustomerDetailActivityNew.class, intent).setup().get();
        detail.findViewById(R.id.customer_prepaid_entry).performClick();
        // The prepaid entry tap must start the card list; its intent opens that screen next.
        Intent opened = shadowOf(detail).getNextStartedActivity();

        CustomerPrepaidCardActivity cards = Robolectric.buildActivity(CustomerPrepaidCardActivity.class, opened).setup().get();
        ListView list = cards.findViewById(R.id.card_list);
        // Waits until the list has an adapter with at least one row, for up to about five seconds.
        // A null adapter counts as not loaded yet.
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        // The result intent is read while the screen is still open, so the card screen must
        // already have set its result to the cards it loaded.
        List<?> returned = (List<?>) shadowOf(cards).getResultIntent().getSerializableExtra("customer_prepaid_cards");
        assertEquals("P0001", ((PrepaidCard) returned.get(0)).getCardNumber());
        AppSettings.customerPrepaidEnabled = false; // the tests after this one start with the switch off
    }
}
