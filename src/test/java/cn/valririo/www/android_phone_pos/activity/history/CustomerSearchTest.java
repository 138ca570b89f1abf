/*
 * Robolectric test for the customer search that main's right icon opens. It follows the round trip
 * from main to the search screen, to the detail screen, and back. A phone number with no customer
 * brings a toast. A seed customer's number opens her detail. Choosing her there finishes the
 * detail and then the search, and main's sale takes her and her discount. Each result is passed up
 * by hand with receiveResult: from detail to search, then from search to main. tearDown resets the
 * shared sale state, because it is held statically and would carry into later tests.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkCustomer;
import standin.server.StandInServer;

/** The main screen's customer search: a customer found by phone goes through the detail into the sale. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSearchTest {
    private StandInServer server;
    /**
     * MenuFromStart opens main by signing in and keeps every screen it opens, so destroyAll can
     * close them.
     */
    private final MenuFromStart screens = new MenuFromStart();

    @Before
    public void signIn() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        // The customer, the selected customer and the discount live in static state, so they are
        // set back to no customer and a discount of 100.
        RamStatic.sdkUserState.state.customer = null;
        RamStatic.sdkUserState.state.setSelectedCustomer(null);
        RamStatic.sdkUserState.state.discount = new BigDecimal(100);
        server.stop();
        SeedSignIn.emptySyncedTables();
    }

    @Test
    public void aCustomerFoundByPhoneIsChosenOnTheDetailAndTheSaleTakesHer() {
        MainActivity screen = screens.main();
        screen.findViewById(R.id.right_iv).performClick();
        IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CustomerSearchActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Request 27 is the search request; the same icon uses 28 once a customer is set.
        assertEquals(27, opened.requestCode);

        CustomerSearchActivity search = open(CustomerSearchActivity.class, opened.intent);
        EditText number = search.findViewById(R.id.customer_search_et);
        number.setText("19999999999");
        search.findViewById(R.id.search_btn).performClick();
        // The search is waited for rather than checked at once; a number with no customer gives
        // the search_no_customers toast.
        waitFor(() -> search.getString(R.string.search_no_customers).equals(ShadowToast.getTextOfLatestToast()));

        number.setText("13800000001");
        search.findViewById(R.id.search_btn).performClick();
        // The detail screen starts only after the search answers, so the test waits for the
        // started request to appear.
        waitFor(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        IntentForResult detail = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(CustomerDetailActivityNew.class.getName(), detail.intent.getComponent().getClassName());
        // The found customer travels to the detail screen as the serializable extra sdkCustomer.
        assertEquals("Alice Green", ((SdkCustomer) detail.intent.getSerializableExtra("sdkCustomer")).getName());
        CustomerDetailActivityNew shown = open(CustomerDetailActivityNew.class, detail.intent);
        // Choosing finishes the detail screen with a result; the search screen gets it below and
        // finishes with RESULT_OK.
        shown.findViewById(R.id.choose_btn).performClick();
        assertTrue(shown.isFinishing());
        shadowOf(search).receiveResult(detail.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        // Main takes the search result and puts the customer into the sale state and the icon's
        // selected state.
        shadowOf(screen).receiveResult(opened.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("Alice Green", RamStatic.sdkUserState.state.customer.getName());
        assertTrue(screen.findViewById(R.id.right_iv).isSelected());
        // The discount changes from the default 100 to 95, the value of her category.
        assertEquals(0, new BigDecimal(95).compareTo(RamStatic.sdkUserState.state.discount)); // her category's discount

        // with a customer in, the same icon opens her detail
        screen.findViewById(R.id.right_iv).performClick();
        IntentForResult again = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CustomerDetailActivityNew.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(28, again.requestCode);
    }

    /**
     * Delegates to MenuFromStart so each screen is tracked for destroyAll.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return screens.open(type, intent);
    }

    private static void waitFor(BooleanSupplier done) {
        MenuFromStart.waitFor(done);
    }
}
