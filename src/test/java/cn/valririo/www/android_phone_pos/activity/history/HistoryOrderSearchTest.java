/*
 * Robolectric tests for the history order search, reached from main's menu. Tickets are made by
 * real flows: a barcode scan sold in cash, and the seed's web order W9720 fetched by one run of
 * the polling service and checked out from its detail screen. The search screen's filters are then
 * driven through picker screens: number, source, guider and date range. Each answer is returned
 * with receiveResult. After search_btn, the test counts the rows in the list adapter. tearDown
 * removes the tickets and the web order, stops polling, cancels queued requests and removes the
 * order-source preference, since all of these would outlive a test.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.common.RamStatic;
import app.db.DbHelper;
import app.db.TakeoutOrderDao;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.QuickShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutDetailActivity;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.OrderSourceUtil;
import standin.server.StandInServer;

/** The history order search (menu code 4): the till's tickets, sold from the start, found by number and source, and the seed's web order, checked out, by its guider; "none" clears that filter. */
@RunWith(RobolectricTestRunner.class)
public class HistoryOrderSearchTest {
    private StandInServer server;
    private final MenuFromStart screens = new MenuFromStart();
    /**
     * Main is opened by sign-in in setUp; every test starts from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
        main = screens.main();
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        DbHelper.getDatabase().execSQL("DELETE FROM ticket");
        // Only the web order the poll stored is deleted, while all tickets go.
        DbHelper.getDatabase().execSQL("DELETE FROM takeoutorder WHERE orderNo='W9720'");
        // Polling and queued requests are stopped before the server goes down, so nothing reaches
        // a stopped server.
        polling.PollingManager.getInstance().stop();
        ManagerApp.getRequestQueue().cancelAll(request -> true);
        // The order-source switch is stored in preferences and would stay on for later tests.
        RuntimeEnvironment.getApplication().getSharedPreferences(FeatureSwitch.PREFS, 0).edit().remove("isOrderSourceEnabled").commit();
        server.stop();
        SeedSignIn.emptySyncedTables();
    }

    /** Scans Water 500ml on the main screen and sells it in cash through the cart and the checkout. */
    private void sellInCash() {
        // Posting an InputEvent with the barcode feeds the main screen as a scan would; the wait
        // confirms the cart has one line.
        BusProvider.getInstance().post(new InputEvent(0, "6900000000011"));
        MenuFromStart.waitFor(() -> RamStatic.sdkUserState.state.products.size() == 1);
        ClickGuard.reset();
        main.findViewById(R.id.checkout_tv).performClick();
        QuickShoppingCarListActivity cart = screens.open(QuickShoppingCarListActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent);
        ClickGuard.reset();
        cart.findViewById(R.id.checkout_tv).performClick();
        CheckoutNewActivity checkout = screens.open(CheckoutNewActivity.class, shadowOf(cart).getNextStartedActivity());
        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        // The sale is done once the cash checkout has emptied the cart.
        MenuFromStart.waitFor(() -> RamStatic.sdkUserState.state.products.isEmpty());
    }

    private HistoryOrderSearchActivity open() {
        // screens.entry opens main's menu and returns the intent of the entry named by the string.
        return screens.open(HistoryOrderSearchActivity.class, screens.entry(main, R.string.menu_ticket_history));
    }

    private static int search(HistoryOrderSearchActivity screen) {
        ClickGuard.reset();
        screen.findViewById(R.id.search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the row count right after the search; callers that search by source wait
        // instead, because that search goes to the server.
        return ((ListView) screen.findViewById(R.id.order_lv)).getAdapter().getCount();
    }

    /** Picks row at of the picker screen that screen opened under request, and hands its answer back. */
    private ListView pick(HistoryOrderSearchActivity screen, int button, Class<? extends Activity> picker, int request, int at) {
        ClickGuard.reset();
        screen.findViewById(button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picker.getName(), asked.intent.getComponent().getClassName());
        assertEquals(request, asked.requestCode);
        Activity shown = screens.open(picker, asked.intent);
        ListView rows = shown.findViewById(R.id.list_ls);
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        assertTrue(shown.isFinishing());
        shadowOf(screen).receiveResult(asked.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        return rows;
    }

    @Test
    public void aSoldTicketIsFoundByNumberAndOpened() {
        sellInCash();
        HistoryOrderSearchActivity screen = open();
        String sn;
        // The cash sale is the only ticket, since tearDown empties the table, so the first row is
        // its number.
        try (android.database.Cursor c = DbHelper.getDatabase().rawQuery("SELECT sn FROM ticket", null)) {
            c.moveToFirst();
            sn = c.getString(0);
        }
        ((EditText) screen.findViewById(R.id.sn_et)).setText(sn.substring(sn.length() - 4));
        assertEquals(1, search(screen));
        ListView list = screen.findViewById(R.id.order_lv);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(HistoryOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        HistoryOrderDetailActivity shown = screens.open(HistoryOrderDetailActivity.class, detail);
        // The detail screen shows its text in the first child of content, and that text begins
        // with the number.
        TextView text = (TextView) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith(sn));
    }

    /** The seed's web order W9720 (cash on delivery, its guider Lily), fetched by the poll the main screen started and checked out from its detail screen. */
    private void checkOutTheSeedsWebOrder() {
        // Started services are taken off the application's queue until the take-out polling
        // service turns up; a queue without it would throw.
        Intent poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!TakeOutPollingService.class.getName().equals(poll.getComponent().getClassName())) {
            poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // One startCommand runs a single poll, and the wait lasts until that poll has stored
        // W9720.
        Robolectric.buildService(TakeOutPollingService.class, poll).create().startCommand(0, 1);
        MenuFromStart.waitFor(() -> TakeoutOrderDao.getInstance().findByOrderNo("W9720") != null);
        ClickGuard.reset();
        main.findViewById(R.id.takeout_ntf_ll).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Main starts other screens before the take-out list, so they are skipped.
        while (!TakeOutActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity(); // the screens the main screen opened before
        }
        TakeOutActivity list = screens.open(TakeOutActivity.class, next);
        LinearLayout sources = list.findViewById(R.id.takeout_source_bar);
        sources.getChildAt(sources.getChildCount() - 1).performClick();
        ListView rows = list.findViewById(R.id.takeout_order_lv);
        int row = 0;
        // Rows are compared by their string form until one contains W9720.
        while (!rows.getAdapter().getItem(row).toString().contains("W9720")) {
            row++;
        }
        rows.performItemClick(null, row, row);
        TakeOutDetailActivity detail = screens.open(TakeOutDetailActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
        detail.findViewById(R.id.order_checkout_tv).performClick();
        // The checkout is done once a ticket carries W9720 as its webOrderNo.
        MenuFromStart.waitFor(() -> DbHelper.count("ticket", "webOrderNo=?", new String[]{"W9720"}) == 1);
    }

    @Test
    public void ticketsAreFoundBySourceAndTheSeedsWebOrderByItsGuiderWhileNoneClearsTheFilter() {
        SettingActivity settings = screens.open(SettingActivity.class, screens.entry(main, R.string.menu_setting));
        // Turning the order-source switch on is what makes source_ll show on the search screen.
        settings.findViewById(R.id.order_source_sw).performClick();
        checkOutTheSeedsWebOrder();
        sellInCash();
        // the search by source asks the stand-in: both tickets uploaded first
        MenuFromStart.waitFor(() -> standin.server.CheckoutRoutes.tickets(server.store()).size() == 2);
        HistoryOrderSearchActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.source_ll).getVisibility());
        // Request 288 opens the source picker; row 1 is the source that finds only the cash sale.
        pick(screen, R.id.source_ll, PopStatusSelectorActivity.class, 288, 1);
        assertEquals(OrderSourceUtil.sourceName(1), ((TextView) screen.findViewById(R.id.source_tv)).getText().toString());
        search(screen);
        MenuFromStart.waitFor(() -> ((ListView) screen.findViewById(R.id.order_lv)).getAdapter().getCount() == 1); // the cash sale
        pick(screen, R.id.source_ll, PopStatusSelectorActivity.class, 288, 2);
        assertEquals(OrderSourceUtil.sourceName(2), ((TextView) screen.findViewById(R.id.source_tv)).getText().toString());
        search(screen);
        MenuFromStart.waitFor(() -> ((ListView) screen.findViewById(R.id.order_lv)).getAdapter().getCount() == 1); // W9720, own take-out

        // Row 0 clears the source before guiders are tried.
        pick(screen, R.id.source_ll, PopStatusSelectorActivity.class, 288, 0);
        ListView guiders = pick(screen, R.id.guide_ll, GuiderListActivity.class, 41, 1);
        String none = screen.getString(R.string.null_str);
        // Row 0 of the guider list is "none" twice, row 1 is Lily G01, and row 2 is Tom G02.
        assertEquals(none + " " + none, guiders.getAdapter().getItem(0));
        assertEquals("Tom G02", guiders.getAdapter().getItem(2));
        assertEquals("Lily G01", ((TextView) screen.findViewById(R.id.guide_tv)).getText().toString());
        assertEquals(1, search(screen)); // the web order's ticket, Lily's
        pick(screen, R.id.guide_ll, GuiderListActivity.class, 41, 2);
        assertEquals(0, search(screen)); // Tom sold nothing
        pick(screen, R.id.guide_ll, GuiderListActivity.class, 41, 0);
        // With "none" as the guider, no guider filter applies, so both tickets are found.
        assertEquals(2, search(screen)); // "none" clears the filter: both tickets
    }

    @Test
    public void aStartAfterTheEndIsRefused() {
        HistoryOrderSearchActivity screen = open();
        ((TextView) screen.findViewById(R.id.start_date_tv)).setText("2099-01-01");
        ClickGuard.reset();
        screen.findViewById(R.id.search_btn).performClick();
        assertEquals(screen.getString(R.string.start_end_time_error), ShadowToast.getTextOfLatestToast());
        // No adapter was ever set on the list, which shows the search did not run.
        assertNull(((ListView) screen.findViewById(R.id.order_lv)).getAdapter());
    }
}
