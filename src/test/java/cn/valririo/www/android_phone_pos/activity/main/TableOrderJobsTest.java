/*
 * Signs in with SeedSignIn against a freshly started server and checks table work reached from
 * MainActivity. One test handles the seed's self-service orders, each becoming a hung receipt on
 * its table; the other prints a table's order QR slip. Screens are started through
 * MainScreenSignIn.Screens so tearDown can destroy them all. tearDown then clears the hang tables,
 * the in-memory receipts, the cart manager and the synced tables before the server stops. The
 * table helper searches RamStatic.restaurantAreas, so it sees only the tables the sign-in loaded.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.AppConfig;
import app.common.RamStatic;
import app.db.DbHelper;
import app.hang.HangReceiptManager;
import app.printer.KitchenNetPrinter2;
import app.printer.PrintJobKey;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.TableOrderQrJob;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import selling.SellingManager;
import standin.server.StandInServer;

/** The seed's tables from the launcher: a self-service order hung on its table from the self-order list, a table's QR slip. */
@RunWith(RobolectricTestRunner.class)
public class TableOrderJobsTest {

    private StandInServer server;
    /**
     * Starts the test's screens and keeps hold of them, so destroyAll in tearDown can close every
     * one.
     */
    private final MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
        main = screens.start(MainActivity.class, SeedSignIn.signIn());
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        // Hung receipts are kept both in these tables and in RamStatic.hangReceipts, and both are
        // cleared so a later test's tables start empty.
        DbHelper.getDatabase().execSQL("DELETE FROM hangOrderItem");
        DbHelper.getDatabase().execSQL("DELETE FROM hangReceipt");
        RamStatic.hangReceipts.clear();
        // A new SellingManager replaces the static one, dropping the cart state this test left
        // behind.
        RamStatic.sdkUserState = new SellingManager();
        SeedSignIn.emptySyncedTables(); // the seed's rows would stand among a later test's own
        server.stop();
    }

    /**
     * Returns the first table with that exact name across all areas, or fails the test when none
     * matches.
     */
    private static SdkRestaurantTable table(String name) {
        for (SdkRestaurantArea area : RamStatic.restaurantAreas) {
            for (SdkRestaurantTable table : area.getSdkRestaurantTables()) {
                if (table.getName().equals(name)) {
                    return table;
                }
            }
        }
        throw new AssertionError("no table " + name);
    }

    @Test
    public void aSelfServiceOrderFromTheBannersListIsHungOnItsTable() {
        // The banner's text must carry the count of two unhandled self orders.
        assertEquals(main.getString(R.string.self_order_count_un_handler, 2),
                ((TextView) main.findViewById(R.id.self_order_ntf_msg_tv)).getText().toString());
        ClickGuard.reset();
        main.findViewById(R.id.self_order_ntf_ll).performClick();
        // The tap only records the intent to open the list, and the list screen is built from that
        // intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        SelfOrderGetActivity list = screens.start(SelfOrderGetActivity.class, opened);
        ListView orders = list.findViewById(R.id.self_order_get_lv);
        assertEquals(2, orders.getAdapter().getCount());
        assertTrue(orders.getAdapter().getItem(0).toString().contains("S9301"));

        // Handling the first order takes it off the list and hangs it as a receipt on table H1.
        orders.performItemClick(null, 0, 0);
        // Idling lets the list refresh and the hang finish before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, orders.getAdapter().getCount());
        assertEquals(1, HangReceiptManager.getTableReceipts(table("H1")).size());
        assertLine(table("H1"), "Water 500ml", "2");

        orders.performItemClick(null, 0, 0); // S9302, left alone on the list
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, orders.getAdapter().getCount());
        // The second order lands on T1, a different table from the first one.
        assertLine(table("T1"), "Orange Juice 1L", "1");
    }

    /** The table holds one hung receipt with the self-order's one line. */
    private static void assertLine(SdkRestaurantTable table, String name, String quantity) {
        java.util.List<cn.valririo.www.mo.HangReceipt> receipts = HangReceiptManager.getTableReceipts(table);
        assertEquals(1, receipts.size());
        assertEquals(1, receipts.get(0).getProducts().size());
        assertEquals(name, receipts.get(0).getProducts().get(0).getSdkProduct().getName());
        // compareTo ignores scale, so a stored 2.00 still matches "2".
        assertEquals(0, new java.math.BigDecimal(quantity).compareTo(receipts.get(0).getProducts().get(0).getQty()));
    }

    @Test
    public void aTablesQrSlipNamesTheTableAndItsPrintTime() {
        // the main menu's table order entry (45), as the menu answers its tap
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 45));
        // Handling the menu result only asks for the table screen to start; idling lets that
        // request be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NewTableOrderActivity tables = screens.start(NewTableOrderActivity.class, shadowOf(main).getNextStartedActivity());
        AppConfig.printManager.stopPrintService(); // a print thread left by an earlier test would take the job
        // A kitchen printer registered only for this test and unregistered in finally, so it
        // cannot take jobs meant for later tests.
        KitchenNetPrinter2 printer = new KitchenNetPrinter2(1);
        AppConfig.printManager.addPrinter(printer);
        // The printer gets the TableOrderQrJob key before the tap, so the job the tap creates can
        // be read back from its pending jobs.
        printer.addJobIfAbsent(new PrintJobKey(TableOrderQrJob.class, 0L));
        try {
            ((ListView) tables.findViewById(R.id.list_ls)).performItemClick(null, 0, 0);
            // peek reads the queued job without taking it off the queue. toPrintStrings renders
            // its lines, which are joined for the text checks.
            String slip = String.join("", ((TableOrderQrJob) printer.getPendingJobs().peek()).toPrintStrings(printer));

            // The table is named as area then table: Hall-H1.
            assertTrue(slip, slip.contains(main.getString(R.string.order_qr_code_table, "Hall-H1")));
            // (?s) lets .* match across line breaks. The time after its label must be five
            // two-digit groups, shaped dd-dd dd:dd:dd.
            assertTrue(slip, slip.matches("(?s).*" + main.getString(R.string.order_qr_code_print_time, "") + "\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*"));
        } finally {
            AppConfig.printManager.unregisterPrinter(printer);
        }
    }
}
