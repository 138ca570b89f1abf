/*
 * Robolectric test of the pass-card history and usage screens, with a server started and signed in
 * before each test. The history screen is opened through ActivityLauncher with three cards and a
 * type, 0 for expired and 1 for used, and shows only the matching cards. Clicking a row there
 * opens the usage log without a use button. The usage screen loads a card's uses from the server:
 * a used card fills the list, while a never-used card or an unknown uid only shows a toast. Rows
 * are read by building fresh views from the adapter.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.config.ApiConfig;
import app.navigation.ActivityLauncher;
import cn.valririo.www.android_phone_pos.activity.customer.v2.CustomerPassProductExpiredOrUsedActivity;
import cn.valririo.www.android_phone_pos.activity.customer.v2.CustomerPassProductUsageActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CheckedPassProduct;
import core.data.api.entity.customer.CustomerPassProduct;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import standin.server.StandInServer;

/** The customer's pass cards: the expired and used lists, and one card's usage log from the server. */
@RunWith(RobolectricTestRunner.class)
public class PassProductScreensTest {
    private StandInServer server;

    /**
     * Each test starts its own server and signs in, so the usage screen's request is answered and
     * authorised.
     */
    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
        SeedSignIn.signIn();
    }

    /**
     * Same card as the list test's helper but without setting useTimesFromCountStartTime.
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
        return checked;
    }

    /** Opens the history list the way the pass-card screen does (expired 0, used 1). */
    private static CustomerPassProductExpiredOrUsedActivity openHistory(int type) {
        List<CheckedPassProduct> cards = new ArrayList<>();
        cards.add(card(5001, "Ten coffees", 7, "2099-12-31 23:59:59"));
        cards.add(card(5002, "Five washes", 0, ""));
        cards.add(card(5003, "Summer pass", 3, "2024-08-31 23:59:59"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is cast to Serializable so it can ride as an intent extra; the launcher chooses
        // the target screen and extra keys.
        ActivityLauncher.goToPassProductHistory(from, type, (Serializable) cards);
        Intent opened = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(CustomerPassProductExpiredOrUsedActivity.class, opened).setup().get();
    }

    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // A null convertView builds a new row view rather than recycling one.
        return adapter.getView(position, null, list);
    }

    @Test
    public void expiredAndUsedListsShowOnlyTheirCardsAndARowOpensItsUsageLog() {
        CustomerPassProductExpiredOrUsedActivity expired = openHistory(0);
        ListView list = expired.findViewById(R.id.pass_product_lv);
        // Expired list: only the card whose end date the test treats as past, with the expired
        // label as its action text.
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Summer pass", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        assertEquals(expired.getString(R.string.expired_str), ((TextView) row.findViewById(R.id.action_tv)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent log = shadowOf(expired).getNextStartedActivity();
        assertEquals(CustomerPassProductUsageActivity.class.getName(), log.getComponent().getClassName());
        assertEquals(5003L, log.getLongExtra("passProducts", 0));
        // The default passed is true, so a missing showUseBtn extra would fail this assert; clicks
        // from history open the log read-only.
        assertFalse(log.getBooleanExtra("showUseBtn", true));

        CustomerPassProductExpiredOrUsedActivity used = openHistory(1);
        list = used.findViewById(R.id.pass_product_lv);
        assertEquals(1, list.getAdapter().getCount());
        row = row(list, 0);
        assertEquals("Five washes", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        // Used list: only the card with zero times left, with its remaining-times view hidden.
        assertEquals(View.GONE, row.findViewById(R.id.remain_time_tv).getVisibility());
    }

    /**
     * Opens the usage screen for a card uid and polls, up to 250 rounds of 20 ms, until the list
     * gets an adapter or any toast appears. Either outcome ends the wait, so the error cases do
     * not run the full five seconds.
     */
    private static CustomerPassProductUsageActivity openUsage(long uid, boolean showUse) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerPassProductUsageActivity.class)
                .putExtra("passProducts", uid).putExtra("showUseBtn", showUse);
        CustomerPassProductUsageActivity activity =
                Robolectric.buildActivity(CustomerPassProductUsageActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.usage_lv);
        for (int i = 0; i < 250 && list.getAdapter() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void usageLogListsTheCardsUsesFromTheServerAndUseReturnsToTheList() throws Exception {
        CustomerPassProductUsageActivity activity = openUsage(5001, true);
        ListView list = activity.findViewById(R.id.usage_lv);
        assertNotNull(list.getAdapter());
        // The server holds two uses for card 5001; the first row shows its time and times count as
        // plain text.
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("2026-12-01 10:15:00", ((TextView) first.findViewById(R.id.use_datetime_tv)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.use_times_tv)).getText().toString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_ll).getVisibility());
        activity.findViewById(R.id.use_tv).performClick();
        assertTrue(activity.isFinishing());
        // Tapping use finishes the screen with result code 1, which is Activity.RESULT_FIRST_USER
        // rather than RESULT_OK.
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void usageLogOfACardNeverUsedOrUnknownShowsWhyAndNoList() throws Exception {
        CustomerPassProductUsageActivity never = openUsage(5002, false);
        // Opened with showUse false, so the action bar is hidden.
        assertEquals(View.GONE, never.findViewById(R.id.action_ll).getVisibility());
        assertEquals(never.getString(R.string.pass_product_usage_none), ShadowToast.getTextOfLatestToast());
        // Clears the last toast so the next openUsage poll does not stop on this old one, and the
        // next assert sees the new text.
        ShadowToast.reset();

        CustomerPassProductUsageActivity unknown = openUsage(9999, false);
        assertEquals("no such pass card", ShadowToast.getTextOfLatestToast());
        // For an unknown uid the server's message is shown and no adapter is ever set.
        assertEquals(null, ((ListView) unknown.findViewById(R.id.usage_lv)).getAdapter());
    }
}
