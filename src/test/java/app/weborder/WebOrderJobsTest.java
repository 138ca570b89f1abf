/*
 * Drives web orders end to end against the StandInServer's order routes. WebOrderRoutes.addOrder
 * puts orders into the server's DataStore, and the TakeOutPollingService is run by hand to fetch
 * them into TakeoutOrderDao. The tests then work the list, detail, settings, logistics and
 * serial-number screens, and check both the local rows and the server's order state. setUp starts
 * the server, clears inbox messages of type 2000 and signs in on MainActivity. tearDown undoes
 * everything: it closes the screen, stops polling, cancels pending requests, stops the server,
 * deletes every order, ticket and payment row the tests create, and resets the take-out settings.
 */
package app.weborder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.db.TakeoutOrderDao;
import app.db.TakeoutOrderExtDao;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutSettingActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutDetailActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.logistics.PopLogisticsActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import standin.server.DataStore;
import standin.server.StandInServer;
import standin.server.WebOrderRoutes;

/**
 * Web (take-out) orders against the stand-in order service: a new order comes in by the polling
 * service and is listed on the web-order list the main screen opens; a tap on it there opens its
 * detail screen, where it is accepted, shipped, checked out or cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class WebOrderJobsTest {

    private StandInServer server;
    /**
     * The server's own DataStore. Tests add orders to it, and read back order states and uploaded
     * tickets from it.
     */
    private DataStore store;

    /**
     * The signed-in main screen built in setUp. One test replaces it with a shop02 sign-in, and
     * tearDown closes whichever screen is current.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
        store = server.store();
        // Clears inbox rows of message type 2000 left by an earlier test before the new sign-in.
        DbHelper.getDatabase().execSQL("DELETE FROM notifyRecord WHERE messageType=2000");
        main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        polling.PollingManager.getInstance().stop(); // the one-key switches started it
        // an answer still on its way would be delivered into the next test's new application
        ManagerApp.getRequestQueue().cancelAll(request -> true);
        server.stop();
        SeedSignIn.emptySyncedTables(); // the seed's rows would stand among a later test's own
        // the database outlives the test: take out the orders and tickets it made
        DbHelper.getDatabase().execSQL("DELETE FROM takeoutorder WHERE orderNo LIKE 'W500%' OR orderNo LIKE 'W400%' OR orderNo LIKE 'W98%'");
        DbHelper.getDatabase().execSQL("DELETE FROM takeoutOrderExt WHERE orderNo LIKE 'W500%' OR orderNo LIKE 'W400%'");
        DbHelper.getDatabase().execSQL("DELETE FROM productorderpayinfo WHERE productOrderId IN (4001, 4002, 4003, 9820)");
        DbHelper.getDatabase().execSQL("DELETE FROM ticket WHERE webOrderNo LIKE 'W500%' OR webOrderNo LIKE 'W400%' OR webOrderNo LIKE 'W987%'");
        // Empties the preferences, then loadConfig197 reloads from them, so the take-out boxes the
        // tests tick start unticked in the next test. The two flags are also set back to false
        // directly.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, android.content.Context.MODE_PRIVATE).edit().clear().commit();
        AppSettings.loadConfig197();
        AppSettings.takeOutEnabled = false;
        AppSettings.logisticsEnabled = false;
    }

    /** The take-out settings, reached from the settings the menu's icon opens by its "Takeout setting" row. */
    private org.robolectric.android.controller.ActivityController<TakeOutSettingActivity> takeOutSettings() {
        // Reaches the take-out settings as a user would: through the menu entry into the settings,
        // then by clicking the take-out row there. The activity that click starts is then built
        // and set up.
        cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart menus = new cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart();
        cn.valririo.www.android_phone_pos.activity.setting.SettingActivity settings = menus.open(
                cn.valririo.www.android_phone_pos.activity.setting.SettingActivity.class, menus.entry(main.get(), R.string.menu_setting));
        ListView rows = settings.findViewById(R.id.list_ls);
        int row = 0;
        // Compares each adapter item with the label string by equals, so the row has to be found
        // as a plain string equal to that label.
        while (!settings.getString(R.string.takeout_setting).equals(rows.getAdapter().getItem(row))) {
            row++;
        }
        // performItemClick with a null view passes the row as both its position and its id.
        rows.performItemClick(null, row, row);
        // The next started activity is the intent the row click fired. Building from it opens the
        // same screen a user would reach.
        return Robolectric.buildActivity(TakeOutSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
    }

    /** The take-out settings' box labelled with the string: a check box by its own text, a round box by the text beside it. */
    private static android.widget.Checkable box(TakeOutSettingActivity screen, int label) {
        // findViewsWithText matches parts of the text and ignores case, so each hit is checked
        // again for an exact match below.
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(label), android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) {
            if (((TextView) view).getText().toString().equals(screen.getString(label))) {
                // A check box carries its own label. Otherwise the label is a text beside the box,
                // and the first Checkable among that text's siblings is taken.
                if (view instanceof android.widget.Checkable) {
                    return (android.widget.Checkable) view;
                }
                android.view.ViewGroup row = (android.view.ViewGroup) view.getParent();
                for (int i = 0; i < row.getChildCount(); i++) {
                    if (row.getChildAt(i) instanceof android.widget.Checkable) {
                        return (android.widget.Checkable) row.getChildAt(i);
                    }
                }
            }
        }
        // Reached when no view has exactly that text, or when no box sits beside it, so a renamed
        // label fails here with its text in the message.
        throw new AssertionError("no box labelled " + screen.getString(label));
    }

    /** Every box of the screen under root has a label: its own text, or a text beside it. */
    private static void assertLabelled(android.view.View root) {
        // For a box, labelled starts as true when the box shows text of its own. Then any non-box
        // TextView with text among its siblings also counts as a label.
        if (root instanceof android.widget.Checkable) {
            boolean labelled = root instanceof TextView && ((TextView) root).getText().length() > 0;
            android.view.ViewGroup row = (android.view.ViewGroup) root.getParent();
            for (int i = 0; i < row.getChildCount(); i++) {
                labelled |= row.getChildAt(i) instanceof TextView && !(row.getChildAt(i) instanceof android.widget.Checkable)
                        && ((TextView) row.getChildAt(i)).getText().length() > 0;
            }
            assertTrue(root.getResources().getResourceEntryName(root.getId()) + " has a label", labelled);
        } else if (root instanceof android.view.ViewGroup) {
            // Other containers are walked child by child, so every box anywhere in the tree gets
            // checked.
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                assertLabelled(((android.view.ViewGroup) root).getChildAt(i));
            }
        }
    }

    @Test
    public void eachTakeOutBoxIsFoundByItsLabelAndSaved() {
        org.robolectric.android.controller.ActivityController<TakeOutSettingActivity> settings = takeOutSettings();
        // android.R.id.content is the activity's content root, so the whole settings layout is
        // checked for labels.
        assertLabelled(settings.get().findViewById(android.R.id.content));
        // These four boxes are clicked in turn on the first visit. After the screen is reopened,
        // all four must read as checked.
        int[] labels = {R.string.takeout_receive, R.string.takeout_order_prompt, R.string.takeout_print_receipt, R.string.takeout_auto};
        for (int label : labels) {
            ((android.view.View) box(settings.get(), label)).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // the boxes take one tap a frame
        }
        settings.pause().stop().destroy(); // the settings are saved as the screen closes

        // A second trip through the menu builds a new settings screen, which can show the ticks
        // only if they were saved.
        TakeOutSettingActivity again = takeOutSettings().get();
        for (int label : labels) {
            assertTrue(again.getString(label), box(again, label).isChecked());
        }
        assertTrue(box(again, R.string.takeout_auto_receive).isChecked()); // the auto box ticks the four it heads
    }

    /** Opens the web-order list and, on it, the order's detail. */
    private static TakeOutDetailActivity detail(String orderNo) {
        // Builds a fresh list screen each time, so the list reads the orders stored at that
        // moment.
        return fromList(Robolectric.buildActivity(TakeOutActivity.class).setup().get(), orderNo);
    }

    /** On the own-shop source tab (the last) of the list, taps the order's row: the detail opens with it. */
    private static TakeOutDetailActivity fromList(TakeOutActivity list, String orderNo) {
        LinearLayout sources = list.findViewById(R.id.takeout_source_bar);
        // The source bar's last child is the own-shop tab. It is clicked first, so the rows
        // searched below are that tab's rows.
        sources.getChildAt(sources.getChildCount() - 1).performClick();
        ListView rows = list.findViewById(R.id.takeout_order_lv);
        int row = -1;
        // Matches each item's toString by contains and keeps the last match. The assertTrue below
        // fails when nothing matched.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i).toString().contains(orderNo)) {
                row = i;
            }
        }
        assertTrue(orderNo + " is listed", row >= 0);
        rows.performItemClick(null, row, row);
        // The list starts the detail for a result. Its intent carries the order and is used to
        // build the detail screen.
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TakeOutDetailActivity.class, next).setup().get();
    }

    private static void confirmLatestDialog() {
        // Idles first so a dialog posted by the earlier click is showing, then clicks its positive
        // button. It idles again so the work that the confirmation posts also runs.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the JSON of an order with one line: two Tea at 6 each, 12 in all. The line's id is
     * ten times the order id. payType and deliveryType both default to 1, and several tests
     * override them, for example payType 2 for a cash-on-delivery order.
     */
    private static JsonObject order(long id, String orderNo) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id * 10);
        item.addProperty("orderId", id);
        item.addProperty("productUid", 1);
        item.addProperty("productName", "Tea");
        item.addProperty("productQuantity", 2);
        item.addProperty("productEShopSellPrice", 6);
        item.addProperty("productTotalAmount", 12);
        item.addProperty("productTotalProfit", 12);
        item.addProperty("refundQuantity", 0);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("orderNo", orderNo);
        order.addProperty("account", "shop01");
        order.addProperty("orderSource", "ZIYING_WAIMAI");
        order.addProperty("deliveryType", 1);
        order.addProperty("payType", 1);
        order.addProperty("datetime", "2026-12-17 10:00:00");
        order.addProperty("totalAmount", 12);
        order.addProperty("totalProfit", 12);
        order.addProperty("customerName", "Lin");
        order.addProperty("customerTel", "13800000000");
        order.addProperty("customerAddress", "1 Tea Street");
        order.addProperty("daySeq", "7");
        order.add("orderItems", items);
        return order;
    }

    /**
     * Checks the condition and idles the main looper, with 20 ms sleeps, until the condition holds
     * or 30 seconds pass. An interrupt is re-flagged rather than thrown. A last idle runs anything
     * posted just before the end, and the failure message carries the latest toast to show what
     * the app last reported.
     */
    private static void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    private ProductOrderAndItems pollIn(long id, String orderNo) throws InterruptedException {
        return pollIn(order(id, orderNo), orderNo);
    }

    private ProductOrderAndItems pollIn(JsonObject order, String orderNo) throws InterruptedException {
        // The order is added to the server first, so the poll run next finds it.
        WebOrderRoutes.addOrder(store, order);
        // Runs the service by hand, with flags 0 and start id 1. The stored order shows up only
        // later, which is why the wait below is needed.
        Robolectric.buildService(TakeOutPollingService.class).create().startCommand(0, 1);
        // stored, then reported as seen to the service (state 1)
        waitFor(() -> TakeoutOrderDao.getInstance().findByOrderNo(orderNo) != null
                && TakeoutOrderDao.getInstance().findByOrderNo(orderNo).getState() == 1);
        return TakeoutOrderDao.getInstance().queryOrders("orderNo=?", new String[]{orderNo}, 1, true).get(0);
    }

    /** Runs the poll the main screen started at sign-in, until the seed's two shop01 orders are stored. */
    private static void firstPoll() {
        // Skips any other services the sign-in started until it finds the one for
        // TakeOutPollingService, then runs that service with its own intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (started != null && !TakeOutPollingService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // Fails when the sign-in started no polling service at all.
        assertNotNull(started);
        Robolectric.buildService(TakeOutPollingService.class, started).create().startCommand(0, 1);
        // W4001 and W4002 are the seed's shop01 orders. The wait also needs W4002 to be in state 1
        // before it ends.
        waitFor(() -> TakeoutOrderDao.getInstance().findByOrderNo("W4001") != null && TakeoutOrderDao.getInstance().findByOrderNo("W4002") != null
                && TakeoutOrderDao.getInstance().findByOrderNo("W4002").getState() == 1);
    }

    @Test
    public void aFreshTillsFirstPollFetchesTheStandInsOrdersAndTheMainScreenListsThem() throws Exception {
        // the main screen started the poll at sign-in; no notification has been taken in yet
        firstPoll();

        assertNotNull(TakeoutOrderDao.getInstance().findByOrderNo("W4001"));
        assertNotNull(TakeoutOrderDao.getInstance().findByOrderNo("W4002"));
        // Resets ClickGuard so the banner's click is not dropped as a repeat of an earlier tap.
        cn.valririo.www.util.ClickGuard.reset();
        // The banner on the main screen opens the web-order list, and the started intent is
        // checked to be TakeOutActivity.
        main.get().findViewById(R.id.takeout_ntf_ll).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(TakeOutActivity.class.getName(), next.getComponent().getClassName());
        TakeOutDetailActivity detail = fromList(Robolectric.buildActivity(TakeOutActivity.class, next).setup().get(), "W4002");
        // The detail screen received the tapped order as its args_order extra.
        assertEquals("W4002", ((ProductOrderAndItems) detail.getIntent().getSerializableExtra("args_order")).getOrderNo());
    }

    @Test
    public void withThePromptOnTheBannerStillOpensTheOpenOrdersAfterAReturnToTheMainScreen() throws Exception {
        firstPoll();
        org.robolectric.android.controller.ActivityController<TakeOutSettingActivity> settings = takeOutSettings();
        main.pause().stop(); // the settings stand over the main screen
        ((android.view.View) box(settings.get(), R.string.takeout_order_prompt)).performClick();
        settings.pause().stop().destroy(); // saved as the screen closes
        main.restart().resume(); // back on the main screen

        // The banner is tapped only once SellingManager is no longer busy and the banner is shown,
        // after the return to the main screen.
        waitFor(() -> !selling.SellingManager.busy && main.get().findViewById(R.id.takeout_ntf_ll).isShown());
        cn.valririo.www.util.ClickGuard.reset();
        main.get().findViewById(R.id.takeout_ntf_ll).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(TakeOutActivity.class.getName(), next.getComponent().getClassName());
        TakeOutActivity list = Robolectric.buildActivity(TakeOutActivity.class, next).setup().get();
        fromList(list, "W4001"); // each open order is listed and opens its detail
        fromList(list, "W4002");
    }

    @Test
    public void orderIsAcceptedFromItsDetailScreen() throws Exception {
        pollIn(5002, "W5002");
        TakeOutDetailActivity screen = detail("W5002");

        // Accepting from the detail must leave state 100 in both the local row and the server's
        // order.
        screen.findViewById(R.id.order_receive_tv).performClick();
        waitFor(() -> TakeoutOrderDao.getInstance().findByOrderNo("W5002").getState() == 100);

        assertEquals(100, TakeoutOrderDao.getInstance().findByOrderNo("W5002").getState().intValue());
        assertEquals(100, WebOrderRoutes.order(store, "W5002").get("state").getAsInt());
    }

    @Test
    public void detailScreenShowsTheOrdersCustomerAndLines() throws Exception {
        pollIn(5003, "W5003");
        TakeOutDetailActivity screen = detail("W5003");

        // The customer text must contain both the name and the address that order() sets.
        String customer = ((TextView) screen.findViewById(R.id.customer_info_tv)).getText().toString();
        assertTrue(customer, customer.contains("Lin") && customer.contains("1 Tea Street"));
        // One product row is expected: the single Tea line from order().
        assertEquals(1, ((android.widget.ListView) screen.findViewById(R.id.product_lv)).getAdapter().getCount());
    }

    @Test
    public void detailScreenShowsWhenTheOrderWasPlaced() throws Exception {
        pollIn(5001, "W5001");
        TakeOutDetailActivity screen = detail("W5001");

        // The placed time is shown exactly as the order's datetime string.
        assertEquals("2026-12-17 10:00:00", ((TextView) screen.findViewById(R.id.datetime_tv)).getText().toString());
    }

    @Test
    public void orderIsCancelledFromItsDetailScreen() throws Exception {
        pollIn(5004, "W5004");
        TakeOutDetailActivity screen = detail("W5004");

        // onTitleRightClick starts the cancel and takes a null view. The cancel asks for
        // confirmation before it goes on.
        screen.onTitleRightClick(null);
        confirmLatestDialog();
        // A cancelled order is in state 3 on the server and locally, and the wait needs both.
        waitFor(() -> WebOrderRoutes.order(store, "W5004").get("state").getAsInt() == 3
                && TakeoutOrderDao.getInstance().findByOrderNo("W5004").getState() == 3);

        assertEquals(3, WebOrderRoutes.order(store, "W5004").get("state").getAsInt());
        assertEquals(3, TakeoutOrderDao.getInstance().findByOrderNo("W5004").getState().intValue());
    }

    @Test
    public void cashOnDeliveryOrderIsCheckedOutIntoALocalTicket() throws Exception {
        JsonObject cod = order(5005, "W5005");
        // payType 2 is the cash-on-delivery case checked here.
        cod.addProperty("payType", 2);
        pollIn(cod, "W5005");
        TakeOutDetailActivity screen = detail("W5005");

        screen.findViewById(R.id.order_checkout_tv).performClick();
        // Waits until the checkout has written the local ticket. The server's order must then be
        // in state 4, with exactly one ticket.
        waitFor(() -> localTickets("W5005") > 0);

        assertEquals(4, WebOrderRoutes.order(store, "W5005").get("state").getAsInt());
        assertEquals(1, localTickets("W5005"));
    }

    @Test
    public void theSeedsOrdersPaidOnlineAreCheckedOutIntoTicketsWithTheirLinesNumbersAndPayments() throws Exception {
        firstPoll();
        assertNull(TakeoutOrderDao.getInstance().findByOrderNo("W9820")); // shop02's order stays with shop02
        // Each row gives an order number, then its one line's product name, quantity and paid
        // amount as the seed holds them.
        String[][] orders = {{"W4001", "Orange Juice 1L", "2", "9"}, {"W4002", "Water 500ml", "3", "4.5"}};
        for (String[] order : orders) {
            TakeOutDetailActivity screen = detail(order[0]);
            screen.findViewById(R.id.order_checkout_tv).performClick();
            // Lines join to the ticket by ticketUid, and payments join by sn. Both counts must be
            // above zero before the ticket is checked.
            String lineRows = "SELECT COUNT(*) FROM ticketitem i JOIN ticket t ON i.ticketUid=t.uid WHERE t.webOrderNo=?";
            String payRows = "SELECT COUNT(*) FROM payment p JOIN ticket t ON p.sn=t.sn WHERE t.webOrderNo=?";
            waitFor(() -> rows(lineRows, order[0]) > 0 && rows(payRows, order[0]) > 0); // the ticket is saved, then its lines and payment

            assertEquals(4, WebOrderRoutes.order(store, order[0]).get("state").getAsInt());
            assertEquals(1, localTickets(order[0]));
            try (android.database.Cursor lines = DbHelper.getDatabase().rawQuery("SELECT i.name, i.quantity FROM ticketitem i JOIN ticket t ON i.ticketUid=t.uid WHERE t.webOrderNo=?", new String[]{order[0]})) {
                assertEquals(1, lines.getCount());
                lines.moveToFirst();
                assertEquals(order[1], lines.getString(0));
                // Quantities are compared as BigDecimal, so a stored 2.000 still equals 2.
                assertEquals(0, new java.math.BigDecimal(order[2]).compareTo(new java.math.BigDecimal(lines.getString(1))));
            }
            try (android.database.Cursor paid = DbHelper.getDatabase().rawQuery("SELECT p.payMethodCode, p.amount FROM payment p JOIN ticket t ON p.sn=t.sn WHERE t.webOrderNo=?", new String[]{order[0]})) {
                assertEquals(1, paid.getCount());
                paid.moveToFirst();
                assertEquals(1101, paid.getInt(0)); // the order's own online payment, no cash asked
                assertEquals(0, new java.math.BigDecimal(order[3]).compareTo(new java.math.BigDecimal(paid.getString(1))));
            }
        }
    }

    /** Ticks (or unticks) the take-out settings' boxes with these labels; the screen saves them as it closes. */
    private void tick(int... labels) {
        // Opens the settings anew on each call, so clicking a box that is already ticked unticks
        // it.
        org.robolectric.android.controller.ActivityController<TakeOutSettingActivity> settings = takeOutSettings();
        for (int label : labels) {
            ((android.view.View) box(settings.get(), label)).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // the boxes take one tap a frame
        }
        settings.pause().stop().destroy();
    }

    /** Two new orders come in by the poll: the banner shows them counted with the orders still open. */
    private void twoNewOrdersOnTheBanner(long id) {
        // Counts the local orders that are neither in state 4 nor in state 3 before the poll. The
        // banner must then show that count plus the two new orders.
        int open = TakeoutOrderDao.getInstance().countOrders("state!=? and state!=?", new String[]{"4", "3"});
        // Adds orders numbered W plus id and W plus id + 1, so 4005 adds W4005 and W4006. Both
        // fall under the W400 pattern that tearDown deletes.
        WebOrderRoutes.addOrder(store, order(id, "W" + id));
        WebOrderRoutes.addOrder(store, order(id + 1, "W" + (id + 1)));
        Robolectric.buildService(TakeOutPollingService.class).create().startCommand(0, 1);
        TextView banner = main.get().findViewById(R.id.takeout_ntf_msg_tv);
        // The expected text is the takeout_notify string formatted with open + 2. With only the
        // seed's two orders stored, the first call in the banner test expects 4 and the second
        // expects 6.
        String counted = main.get().getString(R.string.takeout_notify, open + 2);
        // contentEquals compares the expected string with the banner's CharSequence without
        // turning that text into a String.
        waitFor(() -> counted.contentEquals(banner.getText()));
        assertEquals(counted, banner.getText().toString());
        assertEquals(android.view.View.VISIBLE, main.get().findViewById(R.id.takeout_ntf_ll).getVisibility());
    }

    @Test
    public void theBannerCountsTwoNewOrdersWithThePromptOnAndOffAndOpensTheList() throws Exception {
        firstPoll(); // the seed's orders are in
        // Turns on receiving together with the prompt. The banner must count the new orders now,
        // and again after the next tick turns the prompt off.
        tick(R.string.takeout_receive, R.string.takeout_order_prompt);
        twoNewOrdersOnTheBanner(4005);
        tick(R.string.takeout_order_prompt); // the prompt off
        twoNewOrdersOnTheBanner(4007);
        cn.valririo.www.util.ClickGuard.reset();
        main.get().findViewById(R.id.takeout_ntf_ll).performClick();
        // W4008 is the last order added by the second banner call, which adds W4007 and W4008.
        fromList(Robolectric.buildActivity(TakeOutActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get(), "W4008");
    }

    @Test
    public void shop02sManagerTicksTakeOutReceivingAndSeesOnlyShop02sOrders() throws Exception {
        // The shop01 main screen is closed before sign-out, so only one main screen is live.
        main.pause().stop().destroy();
        SeedSignIn.signOut(); // shop01 leaves the till
        // Signs in as shop02 with its cashier. The new screen replaces main, so tearDown closes
        // this one.
        main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn("shop02", "shop02-pass", "2002", "2002-pass")).setup();
        tick(R.string.takeout_receive); // the settings open without an authorisation
        assertTrue(AppSettings.takeOutEnabled);
        Robolectric.buildService(TakeOutPollingService.class).create().startCommand(0, 1);
        // Waits until shop02's order W9820 is stored and the banner shows. The seed's shop01
        // orders W4001 and W4002 must then be absent.
        waitFor(() -> TakeoutOrderDao.getInstance().findByOrderNo("W9820") != null
                && main.get().findViewById(R.id.takeout_ntf_ll).getVisibility() == android.view.View.VISIBLE);

        assertNotNull(TakeoutOrderDao.getInstance().findByOrderNo("W9820"));
        assertNull(TakeoutOrderDao.getInstance().findByOrderNo("W4001"));
        assertNull(TakeoutOrderDao.getInstance().findByOrderNo("W4002"));
        cn.valririo.www.util.ClickGuard.reset();
        main.get().findViewById(R.id.takeout_ntf_ll).performClick();
        fromList(Robolectric.buildActivity(TakeOutActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get(), "W9820");
    }

    private static int localTickets(String webOrderNo) {
        return rows("SELECT COUNT(*) FROM ticket WHERE webOrderNo=?", webOrderNo);
    }

    /**
     * Runs a COUNT(*) query with the web order number as its only argument and returns that single
     * count.
     */
    private static int rows(String countSql, String webOrderNo) {
        try (android.database.Cursor tickets = DbHelper.getDatabase().rawQuery(countSql, new String[]{webOrderNo})) {
            tickets.moveToFirst();
            return tickets.getInt(0);
        }
    }

    @Test
    public void withTheOneKeySwitchesOnANewOrderIsAcceptedWithoutATouchAndKeepsItsExt() throws Exception {
        org.robolectric.android.controller.ActivityController<TakeOutSettingActivity> settings = takeOutSettings();
        // The take-out switch is ticked here by its view id, not through box().
        settings.get().findViewById(R.id.takeout_setting_cb).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the boxes take one tap a frame
        settings.get().findViewById(R.id.receive_checkbox).performClick(); // auto receive: the one-key switch follows
        settings.pause().stop().destroy(); // the settings are saved as the screen closes
        assertTrue(AppSettings.takeOutEnabled);

        WebOrderRoutes.addOrder(store, order(5006, "W5006"));
        Robolectric.buildService(TakeOutPollingService.class).create().startCommand(0, 1);
        // Accepted without a touch means state 100 on the server. The wait also needs the order's
        // ext row to be stored locally.
        waitFor(() -> WebOrderRoutes.order(store, "W5006").get("state").getAsInt() == 100
                && !TakeoutOrderExtDao.INSTANCE.queryList("orderNo=?", new String[]{"W5006"}).isEmpty());

        assertEquals(100, WebOrderRoutes.order(store, "W5006").get("state").getAsInt());
        assertEquals(1, TakeoutOrderExtDao.INSTANCE.queryList("orderNo=?", new String[]{"W5006"}).size());
    }

    @Test
    public void twoCashOnDeliveryOrdersAreCheckedOutByTheOneKeyDispatcherAndBothUploaded() throws Exception {
        org.robolectric.android.controller.ActivityController<TakeOutSettingActivity> settings = takeOutSettings();
        for (int label : new int[]{R.string.takeout_receive, R.string.takeout_auto}) { // the auto box ticks its four steps
            ((android.view.View) box(settings.get(), label)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        settings.pause().stop().destroy();
        // Each order's id comes from its number, so W9870 gets id 9870. Both orders are made cash
        // on delivery with payType 2.
        for (String orderNo : new String[]{"W9870", "W9871"}) {
            JsonObject cod = order(Long.parseLong(orderNo.substring(1)), orderNo);
            cod.addProperty("payType", 2);
            WebOrderRoutes.addOrder(store, cod);
        }
        Robolectric.buildService(TakeOutPollingService.class).create().startCommand(0, 1);
        // The wait ends only when the server holds an uploaded ticket for each of the two orders.
        waitFor(() -> uploaded("W9870") && uploaded("W9871"));
        assertTrue(uploaded("W9870"));
        assertTrue(uploaded("W9871"));
    }

    /**
     * Scans the tickets that CheckoutRoutes holds in the store for one whose webOrderNo equals the
     * given number. Tickets without that field are skipped.
     */
    private boolean uploaded(String webOrderNo) {
        for (com.google.gson.JsonElement ticket : standin.server.CheckoutRoutes.tickets(store)) {
            if (ticket.getAsJsonObject().has("webOrderNo") && webOrderNo.equals(ticket.getAsJsonObject().get("webOrderNo").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void confirmingKitchenMakingMarksTheOrderInTheKitchen() throws Exception {
        pollIn(5007, "W5007");
        TakeOutDetailActivity screen = detail("W5007");

        // Confirming the kitchen step leaves the order in state 100.
        screen.findViewById(R.id.order_kds_tv).performClick();
        confirmLatestDialog();

        assertEquals(100, TakeoutOrderDao.getInstance().findByOrderNo("W5007").getState().intValue());
    }

    /** Kitchen printer 1 set on the network printers' screen; its queue is held. */
    private app.printer.BasePrinter kitchenPrinter() {
        cn.valririo.www.android_phone_pos.activity.setting.PrinterSettingSteps.networkPrinterIp(main.get(), 2, "127.0.0.1");
        // Stops the print service so that jobs stay queued on the printer, where slipOn can read
        // them.
        app.common.AppConfig.printManager.stopPrintService();
        app.printer.BasePrinter kitchen = null;
        for (app.printer.BasePrinter each : app.common.AppConfig.printManager.getPrinters()) {
            // Keeps the last registered KitchenNetPrinter2 whose job id is 1, and returns null
            // when none matches.
            kitchen = each instanceof app.printer.KitchenNetPrinter2 && each.getJobId() == 1 ? each : kitchen;
        }
        return kitchen;
    }

    /** A new order of the seed's juice, which goes to kitchen printer 1, on its detail screen. */
    private TakeOutDetailActivity juiceOrder(long id, String orderNo) throws InterruptedException {
        JsonObject juice = order(id, orderNo);
        JsonObject line = juice.getAsJsonArray("orderItems").get(0).getAsJsonObject();
        // Turns order()'s one Tea line into the juice by changing its product uid and name.
        line.addProperty("productUid", 3002);
        line.addProperty("productName", "Orange Juice 1L");
        pollIn(juice, orderNo);
        return detail(orderNo);
    }

    /** The slip queued on the printer, as its text. */
    private static String slipOn(app.printer.BasePrinter printer) {
        // Waits for a job and peeks at it without removing it. It checks that the job is a
        // KitchenTicketPrinter, then joins the job's print strings into one text.
        waitFor(() -> !printer.getPendingJobs().isEmpty());
        cn.valririo.www.hardware.printer.oject.BasePrintJob slip = printer.getPendingJobs().peek();
        assertTrue(String.valueOf(slip), slip instanceof cn.valririo.www.hardware.printer.oject.KitchenTicketPrinter);
        return String.join("", slip.toPrintStrings(printer));
    }

    private static void unregisterPrinters() {
        // Walks a copy of the printer list so that the list itself can change while printers are
        // unregistered.
        for (app.printer.BasePrinter each : new java.util.ArrayList<>(app.common.AppConfig.printManager.getPrinters())) {
            app.common.AppConfig.printManager.unregisterPrinter(each);
        }
    }

    @Test
    public void theKitchenConfirmAndTheCancelLayTheOrdersLinesOutOnTheKitchenPrinter() throws Exception {
        app.printer.BasePrinter kitchen = kitchenPrinter();
        try {
            TakeOutDetailActivity made = juiceOrder(5013, "W5013");
            made.findViewById(R.id.order_kds_tv).performClick();
            confirmLatestDialog();
            String slip = slipOn(kitchen);
            assertTrue(slip, slip.contains("Orange Juice 1L"));

            // Clears the first slip so that the next slip read is the one the cancel queues.
            kitchen.getPendingJobs().clear();
            TakeOutDetailActivity cancelled = juiceOrder(5014, "W5014");
            cancelled.onTitleRightClick(null);
            confirmLatestDialog();
            waitFor(() -> TakeoutOrderDao.getInstance().findByOrderNo("W5014").getState() == 3);
            slip = slipOn(kitchen);
            assertTrue(slip, slip.contains("Orange Juice 1L"));
        } finally {
            // Runs even when an assertion fails, so the printers do not stay registered for later
            // tests.
            unregisterPrinters();
        }
    }

    @Test
    public void orderIsDeliveredByTheShopFromItsDetailScreen() throws Exception {
        pollIn(5008, "W5008");
        TakeOutDetailActivity screen = detail("W5008");
        screen.findViewById(R.id.order_receive_tv).performClick();
        waitFor(() -> TakeoutOrderDao.getInstance().findByOrderNo("W5008").getState() == 100);

        cn.valririo.www.util.ClickGuard.reset(); // the delivery button ignores a second tap within its interval

        // A delivery made by the shop leaves state 2 both on the server and locally.
        screen.findViewById(R.id.order_delivery_tv).performClick();
        waitFor(() -> TakeoutOrderDao.getInstance().findByOrderNo("W5008").getState() == 2);

        assertEquals(2, WebOrderRoutes.order(store, "W5008").get("state").getAsInt());
        assertEquals(2, TakeoutOrderDao.getInstance().findByOrderNo("W5008").getState().intValue());
    }

    @Test
    public void expressOrderIsShippedOnceItsCarrierAndTrackingNumberAreEntered() throws Exception {
        JsonObject express = order(5010, "W5010");
        // Gives the order shippingtemplateUid 3. The logistics box is then ticked, so the delivery
        // tap asks for a carrier and a tracking number first.
        express.addProperty("shippingtemplateUid", 3);
        pollIn(express, "W5010");
        org.robolectric.android.controller.ActivityController<TakeOutSettingActivity> settings = takeOutSettings();
        settings.get().findViewById(R.id.logistics_enabled_cb).performClick();
        settings.pause().stop().destroy(); // the settings are saved as the screen closes
        try {
            TakeOutDetailActivity screen = detail("W5010");
            screen.findViewById(R.id.order_receive_tv).performClick();
            waitFor(() -> TakeoutOrderDao.getInstance().findByOrderNo("W5010").getState() == 100);
            cn.valririo.www.util.ClickGuard.reset(); // the delivery button ignores a second tap within its interval
            screen.findViewById(R.id.order_delivery_tv).performClick();
            // the loading dialog may show first: wait for the question
            waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestDialog() instanceof android.app.AlertDialog
                    && org.robolectric.shadows.ShadowAlertDialog.getLatestDialog().isShowing());
            confirmLatestDialog(); // enter the logistics information first
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            PopLogisticsActivity logistics = Robolectric.buildActivity(PopLogisticsActivity.class, next.intent).setup().get();

            logistics.findViewById(R.id.logistics_ok_btn).performClick(); // nothing entered yet
            assertEquals(logistics.getString(R.string.logistics_input_required), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            ((EditText) logistics.findViewById(R.id.logistics_carrier_et)).setText("7");
            ((EditText) logistics.findViewById(R.id.logistics_tracking_no_et)).setText("SF123");
            logistics.findViewById(R.id.logistics_ok_btn).performClick();
            // The logistics screen finishes with RESULT_OK. That result is then handed to the
            // detail screen by hand, as Robolectric does not pass results between activities built
            // separately.
            waitFor(logistics::isFinishing);
            assertEquals(android.app.Activity.RESULT_OK, shadowOf(logistics).getResultCode());
            shadowOf(screen).receiveResult(next.intent, android.app.Activity.RESULT_OK, null);
            waitFor(() -> TakeoutOrderDao.getInstance().findByOrderNo("W5010").getState() == 2);

            assertEquals(2, WebOrderRoutes.order(store, "W5010").get("state").getAsInt());
            // The tracking number entered must reach the server as the first shipment's
            // trackingNo.
            assertEquals("SF123", WebOrderRoutes.order(store, "W5010").getAsJsonArray("shipments").get(0).getAsJsonObject().get("trackingNo").getAsString());
            assertEquals(376, next.requestCode);
        } finally {
            // Turned off even when the test fails; tearDown also clears it.
            AppSettings.logisticsEnabled = false;
        }
    }

    @Test
    public void withTheSeedsOwnAndCourierDeliveryTypesTheOrderGoesStraightToTheCourier() throws Exception {
        JsonObject toDeliver = order(5011, "W5011");
        // deliveryType is set to 0 here, where order() uses 1. With 0, the delivery tap shows the
        // deliver_ll choice instead of finishing the delivery.
        toDeliver.addProperty("deliveryType", 0);
        pollIn(toDeliver, "W5011");
        // the delivery types are the seed's, synced at sign-in: own delivery and one courier platform
        TakeOutDetailActivity screen = detail("W5011");
        screen.findViewById(R.id.order_receive_tv).performClick();
        waitFor(() -> TakeoutOrderDao.getInstance().findByOrderNo("W5011").getState() == 100);
        cn.valririo.www.util.ClickGuard.reset(); // the delivery button ignores a second tap within its interval

        screen.findViewById(R.id.order_delivery_tv).performClick();
        // Waits for the delivery choice to become visible, then checks that both delivery types
        // synced at sign-in are present.
        waitFor(() -> screen.findViewById(R.id.deliver_ll).getVisibility() == android.view.View.VISIBLE);

        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.deliver_ll).getVisibility());
        assertEquals(2, RamStatic.deliverBeans.size());
    }

    @Test
    public void checkoutWaitsUntilEverySerialNumberOfTheOrderIsPicked() throws Exception {
        // the serial number scan is switched on in the settings; the seed's biscuits have two serial numbers in stock
        cn.valririo.www.android_phone_pos.activity.setting.SettingActivity settings =
                Robolectric.buildActivity(cn.valririo.www.android_phone_pos.activity.setting.SettingActivity.class).setup().get();
        // Switches the serial number scan on, which makes checkout ask for serial numbers first.
        settings.findViewById(R.id.sn_scan_sw).performClick();
        JsonObject withSerials = order(5012, "W5012");
        JsonObject line = withSerials.getAsJsonArray("orderItems").get(0).getAsJsonObject();
        line.addProperty("productUid", 3007);
        line.addProperty("productName", "Old Biscuits");
        line.addProperty("productBarcode", "6900000000073");
        pollIn(withSerials, "W5012");
        TakeOutDetailActivity screen = detail("W5012");
        screen.findViewById(R.id.order_checkout_tv).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        // 321 is the request code the detail screen uses to start the serial-number screen. Seeing
        // the same code on the second start shows that checkout asked again.
        assertEquals(321, next.requestCode);
        cn.valririo.www.android_phone_pos.activity.weborder.ProductSnDetailActivity sns =
                Robolectric.buildActivity(cn.valririo.www.android_phone_pos.activity.weborder.ProductSnDetailActivity.class, next.intent).setup().get();
        sns.findViewById(R.id.product_sn_ok_btn).performClick(); // none picked: the checkout asks again
        // Results go back by hand, using the child screen's own result code and result intent.
        shadowOf(screen).receiveResult(next.intent, shadowOf(sns).getResultCode(), shadowOf(sns).getResultIntent());
        next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(321, next.requestCode);

        sns = Robolectric.buildActivity(cn.valririo.www.android_phone_pos.activity.weborder.ProductSnDetailActivity.class, next.intent).setup().get();
        ((ListView) sns.findViewById(R.id.product_sn_lv)).performItemClick(null, 0, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult input = shadowOf(sns).getNextStartedActivityForResult();
        cn.valririo.www.android_phone_pos.activity.weborder.PopSnProductInput picker =
                Robolectric.buildActivity(cn.valririo.www.android_phone_pos.activity.weborder.PopSnProductInput.class, input.intent).setup().get();
        ListView serials = picker.findViewById(R.id.list_view);
        // Picks the first two serial numbers, the two the line's quantity of 2 needs, so the count
        // then reads 2/2.
        serials.performItemClick(null, 0, 0);
        serials.performItemClick(null, 1, 1);
        picker.findViewById(R.id.ok_btn).performClick();
        shadowOf(sns).receiveResult(input.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        sns.findViewById(R.id.product_sn_ok_btn).performClick();
        shadowOf(screen).receiveResult(next.intent, shadowOf(sns).getResultCode(), shadowOf(sns).getResultIntent());

        assertEquals("2/2", ((TextView) screen.findViewById(R.id.sn_select_info_tv)).getText().toString());
        org.robolectric.shadows.ShadowActivity.IntentForResult again = shadowOf(screen).getNextStartedActivityForResult();
        // Either no further start or a start with another request code means that checkout stopped
        // asking for serial numbers.
        assertTrue(again == null || again.requestCode != 321); // not asked again
    }

    @Test
    public void deliverySlipIsReprintedFromTheDetailScreen() throws Exception {
        // the take-out settings' "print receipt" box ticked; the settings are saved as the screen closes
        org.robolectric.android.controller.ActivityController<TakeOutSettingActivity> settings = takeOutSettings();
        settings.get().findViewById(R.id.print_receipt_cb).performClick();
        settings.pause().stop().destroy();
        JsonObject pickUp = order(5009, "W5009");
        pickUp.addProperty("deliveryType", 0);
        pollIn(pickUp, "W5009");
        TakeOutDetailActivity screen = detail("W5009");
        // No printer the settings screens set up takes web-order slips: they go to printers of use type 2
        // (Bluetooth/USB devices, absent here) or to the back office's client printers (none synced), and
        // the network, serial and cloud printers get other use types. The slip's printer is built here.
        app.printer.KitchenNetPrinter2 printer = new app.printer.KitchenNetPrinter2(0);
        app.common.AppConfig.printManager.addPrinter(printer);
        printer.addJobIfAbsent(new app.printer.PrintJobKey(cn.valririo.www.hardware.printer.oject.WebOrderTicketPrinter.class, 0L));
        try {
            // The reprint button asks a question first. Its negative button is the one tapped
            // here, and after it the slip must appear in the queue.
            screen.findViewById(R.id.re_print_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                    .getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
            waitFor(() -> !printer.getPendingJobs().isEmpty());

            cn.valririo.www.hardware.printer.oject.WebOrderTicketPrinter job =
                    (cn.valririo.www.hardware.printer.oject.WebOrderTicketPrinter) printer.getPendingJobs().peek();
            assertNotNull("the slip is queued", job);
            // The queued job must be flagged as a reprint and must name order W5009.
            assertTrue(job.isReprint());
            assertEquals("W5009", job.getWebOrderNo());
        } finally {
            app.common.AppConfig.printManager.unregisterPrinter(printer);
        }
    }

    /** An order paid in two payments of one pay method (6 each), with one refund (2) of that method. */
    private static JsonObject paidTwiceWithOneRefund(long id, String orderNo) {
        JsonObject order = order(id, orderNo);
        JsonArray payinfos = new JsonArray();
        // Payment ids are the order id times ten plus 1 and plus 2, and the refund's id is plus 3.
        // For order 4003 that gives 40031, 40032 and 40033, all apart from the line id 40030 that
        // order() sets.
        for (long payId : new long[]{id * 10 + 1, id * 10 + 2}) {
            JsonObject pay = new JsonObject();
            pay.addProperty("id", payId);
            pay.addProperty("productOrderId", id);
            pay.addProperty("payMethodCode", 1101);
            pay.addProperty("payMethodName", "clientScanAliPay");
            pay.addProperty("payAmount", 6);
            pay.addProperty("state", 1);
            pay.addProperty("orderNo", orderNo);
            payinfos.add(pay);
        }
        order.add("orderPayinfos", payinfos);
        JsonObject refund = new JsonObject();
        refund.addProperty("id", id * 10 + 3);
        refund.addProperty("payMethodCode", 1101);
        refund.addProperty("refundAmount", 2);
        refund.addProperty("productOrderNo", orderNo);
        JsonArray refunds = new JsonArray();
        refunds.add(refund);
        order.add("productOrderPayInfoRefundLogList", refunds);
        return order;
    }

    @Test
    public void aRefundOfOnePaymentIsTakenOffOnceWhenTheOrderWasPaidTwiceTheSameWay() throws Exception {
        // The refund names the same pay method as both payments and must be taken off only once,
        // so 10 is stored and not 8.
        pollIn(paidTwiceWithOneRefund(4003, "W4003"), "W4003");

        // the order's payments are stored net of its refund
        try (android.database.Cursor paid = DbHelper.getDatabase().rawQuery("SELECT SUM(payAmount) FROM productorderpayinfo WHERE productOrderId=?", new String[]{"4003"})) {
            paid.moveToFirst();
            assertEquals(0, new java.math.BigDecimal(10).compareTo(new java.math.BigDecimal(paid.getString(0)))); // 6 + 6 - 2
        }
    }

    @Test
    public void aCheckoutWhoseOrderQueryMeetsNoServerClosesItsLoadingDialog() throws Exception {
        pollIn(4004, "W4004");
        TakeOutDetailActivity screen = detail("W4004");
        // Stopping the server after the order is loaded makes the checkout's order query meet no
        // server.
        server.stop(); // the network is gone

        screen.findViewById(R.id.order_checkout_tv).performClick();
        String noNet = screen.getString(R.string.time_out_pls_check_net);
        // Waits for the network-timeout toast. The latest dialog, the loading one, must no longer
        // be showing after it.
        waitFor(() -> noNet.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
