package cn.valririo.www.android_phone_pos.activity.hang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import app.db.DbHelper;
import app.hang.HangReceiptManager;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import selling.SellingManager;
import standin.server.StandInServer;

/**
 * The table screen the hang button opens in shop01 (the seed's Hall with H1 and H2, Terrace with T1): add more to
 * the order on a taken table, join two free tables for one order, and move an order to another table.
 */
@RunWith(RobolectricTestRunner.class)
public class HangTableJobsTest {

    private StandInServer server;
    /**
     * Every screen opened through start is kept here so tearDown can close all of them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
        main = start(MainActivity.class, SeedSignIn.signIn());
    }

    @After
    public void tearDown() {
        // Screens close in reverse order, so the ones opened on top go before main beneath them.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        // Hung orders are removed from both hang tables and from the in-memory list, so the next
        // test finds H1, H2 and T1 free.
        DbHelper.getDatabase().execSQL("DELETE FROM hangOrderItem");
        DbHelper.getDatabase().execSQL("DELETE FROM hangReceipt");
        RamStatic.hangReceipts.clear();
        // A new SellingManager empties the cart and sale state, which are shared through the
        // static RamStatic.sdkUserState.
        RamStatic.sdkUserState = new SellingManager();
        SeedSignIn.emptySyncedTables(); // the seed's rows would stand among a later test's own
        server.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume before it is recorded for
        // tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        // Idling the main looper runs what the new screen posted, so callers get a screen that has
        // settled.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Polls for up to 20000 ms and idles the main looper every 10 ms, so posted callbacks run
     * while background work finishes. The final assertTrue fails the test if the condition is
     * still false.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so it is not lost, and the loop keeps polling
                // until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps the seed's product of this name qty times on the main screen. */
    private void cart(String name, int qty) {
        long uid;
        // The seed's product uid is looked up by its exact name; the assert message names a
        // product that is missing.
        try (Cursor row = DbHelper.getDatabase().rawQuery("SELECT uid FROM product WHERE name=?", new String[]{name})) {
            assertTrue(name, row.moveToFirst());
            uid = row.getLong(0);
        }
        for (int i = 0; i < qty; i++) {
            // ClickGuard is reset before each tap, so the debouncer lets the repeated tap on the
            // same product through.
            ClickGuard.reset();
            main.onProductClick(uid, null, null);
            // Each tap is expected to add one more line to the cart, so the cart must be empty on
            // entry. For example, qty 2 waits for 1 line and then for 2.
            final int lines = i + 1;
            waitFor(() -> RamStatic.sdkUserState.state.products.size() == lines);
        }
    }

    /**
     * The request the hang button started; back() answers main through this same intent.
     */
    private ShadowActivity.IntentForResult hangButton;

    /** The table screen, from the main screen's hang button. */
    private HangTableActivity open() {
        ClickGuard.reset();
        main.findViewById(R.id.hang_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Consumes main's started-for-result request, so each open() must follow exactly one
        // hang-button click.
        hangButton = shadowOf(main).getNextStartedActivityForResult();
        return start(HangTableActivity.class, hangButton.intent);
    }

    private static SdkRestaurantTable table(String name) {
        // Scans the areas in order and returns the first table with that name; a missing name
        // fails the test.
        for (SdkRestaurantArea area : RamStatic.restaurantAreas) {
            for (SdkRestaurantTable table : area.getSdkRestaurantTables()) {
                if (table.getName().equals(name)) {
                    return table;
                }
            }
        }
        throw new AssertionError("no table " + name);
    }

    private static int row(HangTableActivity screen, String name) {
        ListView tables = screen.findViewById(R.id.table_ls);
        // Finds the adapter position of the named table, which tapTable then clicks at that
        // position.
        for (int i = 0; i < tables.getAdapter().getCount(); i++) {
            if (name.equals(((SdkRestaurantTable) tables.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no table " + name);
    }

    private static void tapTable(HangTableActivity screen, String name) {
        int i = row(screen, name);
        ((ListView) screen.findViewById(R.id.table_ls)).performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the people-count screen the table screen opened with its OK, and the main screen with the table screen's end. */
    private void commit(HangTableActivity screen, int people) {
        // The table screen must have started the people-count screen; this takes that request off
        // its queue.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PopTableCommitActivity.class.getName(), started.intent.getComponent().getClassName());
        PopTableCommitActivity count = start(PopTableCommitActivity.class, started.intent);
        // Depends on the count form's layout: the form is the first child of content, its people
        // EditText is child 1, and its OK button is the last child.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) count.findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.EditText) form.getChildAt(1)).setText(String.valueOf(people));
        form.getChildAt(form.getChildCount() - 1).performClick(); // OK
        // The count screen's result is fed to the table screen, which then sets its own result for
        // main.
        shadowOf(screen).receiveResult(started.intent, shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        back(screen);
    }

    /** The main screen reads the table screen's end, as when it closes. */
    private void back(HangTableActivity screen) {
        // Main handles the table screen's result; the wait ends once main has emptied the cart
        // after hanging it.
        shadowOf(main).receiveResult(hangButton.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> RamStatic.sdkUserState.state.products.isEmpty());
    }

    /**
     * Sums the quantity over every receipt on the table, since one table can hold several hung
     * receipts. For example, 2 chips hung and then 1 added gives 3.
     */
    private static BigDecimal hungOn(String table, String product) {
        BigDecimal qty = BigDecimal.ZERO;
        for (HangReceipt receipt : HangReceiptManager.getTableReceipts(table(table))) {
            for (Product line : receipt.getProducts()) {
                if (line.getSdkProduct().getName().equals(product)) {
                    qty = qty.add(line.getQty());
                }
            }
        }
        return qty;
    }

    @Test
    public void moreIsAddedToTheOrderOnATakenTableWhichShowsItsPeople() {
        cart("Potato Chips", 2);
        HangTableActivity first = open();
        tapTable(first, "H1");
        commit(first, 2);
        // After hanging, H1 shows state 1 and the 2 people entered.
        assertEquals(1, table("H1").getShowState());
        assertEquals(2, table("H1").getCnt());

        cart("Potato Chips", 1);
        HangTableActivity screen = open();
        ListView tables = screen.findViewById(R.id.table_ls);
        // The row view is built through the adapter so its people text can be read.
        TextView people = tables.getAdapter().getView(row(screen, "H1"), null, tables).findViewById(R.id.cnt_tv);
        assertTrue(people.getText().toString().startsWith("2"));
        tapTable(screen, "H1");
        // Tapping a taken table brings up a dialog; its neutral button adds the cart to that
        // table's order.
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        warning.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // add to its order
        shadowOf(Looper.getMainLooper()).idle();
        back(screen);

        // compareTo is used because BigDecimal.equals also compares scale.
        assertEquals(0, new BigDecimal(3).compareTo(hungOn("H1", "Potato Chips")));
    }

    @Test
    public void aTableOrderOfTwoPartsIsTakenBackAndCheckedOutWholeOnOneTicket() {
        // Runs the first test first, so H1 holds two parts: 2 chips and then 1 more.
        moreIsAddedToTheOrderOnATakenTableWhichShowsItsPeople(); // H1: 2 chips, then 1 more added to its order
        ClickGuard.reset();
        main.findViewById(R.id.hang_get_iv).performClick();
        ShadowActivity.IntentForResult list = shadowOf(main).getNextStartedActivityForResult();
        cn.valririo.www.android_phone_pos.activity.main.HangGetActivity hangGet = start(cn.valririo.www.android_phone_pos.activity.main.HangGetActivity.class, list.intent);
        ListView rows = hangGet.findViewById(R.id.hang_get_ls);
        // Each part of the order is its own row in the list of hung orders.
        assertEquals(2, rows.getAdapter().getCount()); // each part is a row
        rows.performItemClick(null, 1, 1);
        ClickGuard.reset();
        hangGet.findViewById(R.id.hang_get_btn).performClick();
        // Main receives the list screen's result and loads the order into salingPlus; the test
        // waits for that before opening the cart.
        shadowOf(main).receiveResult(list.intent, shadowOf(hangGet).getResultCode(), shadowOf(hangGet).getResultIntent());
        waitFor(() -> !RamStatic.sdkUserState.state.salingPlus.isEmpty());
        cn.valririo.www.android_phone_pos.activity.main.QuickShoppingCarListActivity cartScreen =
                start(cn.valririo.www.android_phone_pos.activity.main.QuickShoppingCarListActivity.class, shadowOf(main).getNextStartedActivity());
        ClickGuard.reset();
        cartScreen.findViewById(R.id.checkout_tv).performClick();
        Activity checkout = start(cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity.class,
                shadowOf(cartScreen).getNextStartedActivity());
        ClickGuard.reset();
        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        // The sale just made is found through lastSaleUid, and its items are summed: 2 + 1 = 3.
        String uid = String.valueOf(RamStatic.sdkUserState.lastSaleUid);
        try (Cursor qty = DbHelper.getDatabase().rawQuery("SELECT SUM(quantity) FROM ticketitem WHERE ticketUid=?", new String[]{uid})) {
            assertTrue(qty.moveToFirst());
            assertEquals(3, qty.getInt(0)); // one ticket with the lines of both parts
        }
        // Checking out the whole order leaves no hung receipt behind.
        assertEquals(0, DbHelper.count("hangReceipt", null, null));
    }

    @Test
    public void twoFreeTablesAreJoinedForOneOrder() {
        cart("Potato Chips", 1);
        HangTableActivity screen = open();
        ClickGuard.reset();
        // The combine button switches the screen to picking several tables before OK.
        screen.findViewById(R.id.combine_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the click debouncer lets the next click through
        tapTable(screen, "H1");
        tapTable(screen, "H2");
        ClickGuard.reset();
        screen.findViewById(R.id.ok_btn).performClick();
        commit(screen, 4);

        // Both tables return the same single receipt, which shows the order is joined across them.
        List<HangReceipt> first = HangReceiptManager.getTableReceipts(table("H1"));
        assertEquals(1, first.size());
        assertEquals(first, HangReceiptManager.getTableReceipts(table("H2")));
    }

    @Test
    public void anOrderMovesToAFreeTableAndNotToATakenOne() {
        cart("Potato Chips", 2);
        HangTableActivity screen = open();
        tapTable(screen, "H1");
        commit(screen, 2);
        cart("Water 500ml", 1);
        HangTableActivity second = open();
        tapTable(second, "H2");
        commit(second, 1);

        // exchangeTables returns 4 when the target, H2, is taken and 0 when the target, T1, is
        // free. After the move H1 shows state 0, T1 shows state 1, and T1 holds H1's one receipt.
        assertEquals(4, HangReceiptManager.exchangeTables(table("H1"), table("H2")));
        assertEquals(0, HangReceiptManager.exchangeTables(table("H1"), table("T1")));
        assertEquals(0, table("H1").getShowState());
        assertEquals(1, table("T1").getShowState());
        assertEquals(1, HangReceiptManager.getTableReceipts(table("T1")).size());
    }
}
