/*
 * Drives a paid customer category upgrade from start to finish under Robolectric: a customer in
 * category 301 opens the upgrade screen from the detail screen, chooses the one offered category,
 * pays with the first listed method, and confirms the server's answer. Each activity is built by
 * hand from the intent the previous one started, and results are handed back with receiveResult,
 * because Robolectric does not deliver them itself. Asynchronous steps are awaited with idleUntil.
 * The outcome is checked three ways: the result intent, a direct HTTP query to the rule's server,
 * and the detail screen's level row.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.valririo.www.android_phone_pos.activity.customer.CustomerScreens.firstButton;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import app.common.RamStatic;
import app.config.ApiConfig;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.ui.PosPickActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkUser;
import selling.SellingManager;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import standin.server.StandInServer;

/** A paid category upgrade opened from the customer detail's level row, paid in cash and saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class CustomerUpgradeTest {
    /**
     * Before each test this starts the seeded server, signs in and opens the main screen; after
     * it, it tears them down.
     */
    @Rule
    public final CustomerScreens.SignedIn signedIn = new CustomerScreens.SignedIn();

    @Before
    public void resetGuard() {
        ClickGuard.reset();
    }

    /**
     * Polls up to 250 times at 20 ms each, so about 5 seconds, running queued main-looper tasks
     * each time; on timeout it returns quietly and leaves the next assertion to fail.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aPaidCategoryIsChosenPaidAndSavedOnTheServer() throws Exception {
        SdkCustomer customer = new SdkCustomer();
        customer.setUid(2001);
        customer.setName("Alice Green");
        SdkCustomerCategory gold = new SdkCustomerCategory(301);
        customer.setSdkCustomerCategory(gold);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailActivityNew.class)
                .putExtra("sdkCustomer", customer);
        CustomerDetailActivityNew detail = Robolectric.buildActivity(CustomerDetailActivityNew.class, intent).setup().get();
        detail.openCustomerLevel();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        CustomerUpdateActivity upgrade = Robolectric.buildActivity(CustomerUpdateActivity.class, opened).setup().get();

        // Only the paid category other than the customer's own is offered.
        ListView list = upgrade.findViewById(R.id.update_ls);
        // The categories load asynchronously, so the list has no adapter until their answer has
        // been handled.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());

        // OK before a category is chosen only asks for one.
        upgrade.findViewById(R.id.ok_update_tv).performClick();
        assertEquals(upgrade.getString(R.string.please_select_customer_level), ShadowToast.getTextOfLatestToast());

        // Resets the guard between the two presses of the same OK view, as resetGuard does before
        // each test.
        ClickGuard.reset();
        list.performItemClick(null, 0, 0);
        upgrade.findViewById(R.id.ok_update_tv).performClick();
        Intent pickIntent = shadowOf(upgrade).getNextStartedActivity();
        PosPickActivity pick = Robolectric.buildActivity(PosPickActivity.class, pickIntent).setup().get();
        // Finds the methods list by position, as the second child of the content view's first
        // child, so a change to the pick screen's layout order breaks this cast.
        ListView methods = (ListView) ((ViewGroup) ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        methods.performItemClick(null, 0, 0);
        // Hands the pick screen's result to the upgrade screen's onActivityResult, which sends the
        // paid upgrade to the server.
        shadowOf(upgrade).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // A button appears in the loading dialog only once the server's answer is shown.
        idleUntil(() -> okButton(upgrade) != null);
        okButton(upgrade).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(upgrade.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upgrade).getResultCode());
        SdkCustomer returned = (SdkCustomer) shadowOf(upgrade).getResultIntent().getSerializableExtra("sdkCustomer");
        // The returned customer carries the category chosen at index 0, not its original 301.
        assertEquals(302L, returned.getSdkCustomerCategory().getUid());
        // Reads the customer back straight from the server over HTTP, so the check does not depend
        // on what the app cached.
        String saved = post("pos/v1/customer/queryCustomerByUid", "{\"account\":\"shop01\",\"customrUid\":2001}");
        assertTrue(saved, saved.contains("\"customerCategoryUid\":302"));

        // the detail reads the upgraded customer back (request 30): its level row names the new category
        shadowOf(detail).receiveResult(opened, shadowOf(upgrade).getResultCode(), shadowOf(upgrade).getResultIntent());
        ListView rows = detail.findViewById(R.id.detail_list);
        String level = null;
        // Builds every row through the adapter and keeps the value of the last row whose label is
        // the level label; level stays null if no row matches.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (detail.getString(R.string.customer_detail_level).equals(((TextView) row.findViewById(R.id.name_tv)).getText().toString())) {
                level = ((TextView) row.findViewById(R.id.value_tv)).getText().toString();
            }
        }
        assertEquals("Platinum", level);
    }

    /**
     * Uses the same dialog lookup as CustomerScreens.answerLoadingDialog, but only returns the
     * button, or null, so idleUntil can poll it.
     */
    private static Button okButton(Activity activity) {
        LoadingDialog dialog = (LoadingDialog) activity.getFragmentManager().findFragmentByTag(LoadingDialog.class.getName());
        Dialog shown = dialog == null ? null : dialog.getDialog();
        return shown == null ? null : firstButton(shown.getWindow().getDecorView());
    }


    /**
     * Sends json as a UTF-8 POST body to the server's base URL plus path and returns the response
     * body; HttpURLConnection's getInputStream throws on an error status, which fails the test.
     */
    private String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(signedIn.server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
