/*
 * Robolectric test that opens a customer's detail screen for customer 2001, taps its history row
 * and checks the order list that screen starts. The list holds two tickets from the server, and
 * one after filtering by a product name. The activity started by the tap is read from the detail
 * screen's shadow and built with that same intent, so the host gets the extras the detail screen
 * set. Because loading happens off the main thread, every count is polled through the main looper
 * before it is asserted.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import app.common.RamStatic;
import app.config.ApiConfig;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkUser;
import selling.SellingManager;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import standin.server.StandInServer;

/** A customer's order history, opened from the customer's detail: the last three months from the server, then filtered by a product name. */
@RunWith(RobolectricTestRunner.class)
public class HistoryOrderFragmentTest {
    @Rule
    public final CustomerScreens.SignedIn signedIn = new CustomerScreens.SignedIn();

    /**
     * Polls until the list has an adapter holding exactly count items: up to 250 rounds of a 20 ms
     * sleep plus a main-looper run, about five seconds. The condition is checked before each
     * sleep, so it returns at once if already met. It returns the adapter even on timeout, so the
     * caller's assert reports the real count, or fails with a NullPointerException if no adapter
     * was ever set.
     */
    private static RecyclerView.Adapter<?> awaitAdapter(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getItemCount() != count); i++) {
            Thread.sleep(20);
            // Runs callbacks posted to the main thread, which is where loaded results reach the
            // adapter; sleeping alone would never deliver them.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getAdapter();
    }

    @Test
    public void theCustomersTicketsAreListedAndFilteredByProduct() throws Exception {
        SdkCustomer customer = new SdkCustomer();
        // The uid the history is requested for; the server data is expected to hold exactly two
        // tickets for it.
        customer.setUid(2001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivityNew.class)
                .putExtra("sdkCustomer", customer);
        CustomerDetailActivityNew detail = Robolectric.buildActivity(CustomerDetailActivityNew.class, intent).setup().get();
        detail.findViewById(R.id.history_order_ll).performClick();
        CustomerHistoryOrderListActivity host = Robolectric.buildActivity(CustomerHistoryOrderListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The host puts the fragment in the root content container, so it is looked up by
        // android.R.id.content rather than by a layout id.
        HistoryOrderFragment fragment = (HistoryOrderFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);

        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        assertEquals(2, awaitAdapter(list, 2).getItemCount());
        // With items present the empty view must be hidden.
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.empty_view).getVisibility());

        // The filter result is polled again, so a filtered list that arrives on a later looper
        // turn is still counted.
        fragment.filterByProduct("Tea");
        assertEquals(1, awaitAdapter(list, 1).getItemCount());
    }
}
