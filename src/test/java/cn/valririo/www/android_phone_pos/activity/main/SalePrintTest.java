package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

import app.common.AppConfig;
import app.common.RamStatic;
import app.printer.BasePrinter;
import app.printer.ConnectedPrinter;
import app.printer.KitchenNetPrinter2;
import app.printer.ReceiptNetPrinter;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.setting.IpInputActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PrinterSettingSteps;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.printer.KitchenPrinterV2Activity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.CashierReceiptPrintJob;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrinter;
import cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer;
import app.db.DbHelper;
import app.db.HandoverDao;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import selling.SellingManager;
import standin.server.StandInServer;
import cn.valririo.www.util.ClickGuard;

/**
 * A cash sale from the main screen, with the receipt printer's and kitchen printer 1's addresses
 * set as a user sets them (menu, settings, the network printers' rows, the IP input) and a local
 * socket standing in for the printers: the receipt lays out its lines and total and reaches the
 * receipt printer, the kitchen slip of the product flagged for kitchen printer 1 reaches that one.
 */
@RunWith(RobolectricTestRunner.class)
public class SalePrintTest {

    private StandInServer server;
    /**
     * Not final, because closeScreens swaps in a new tracker once the old screens are destroyed.
     */
    private MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        closeScreens();
        // Printing is stopped and every printer unregistered so the next test starts with none set
        // up; the loop walks a copy, so removals from the manager cannot disturb it.
        AppConfig.printManager.stopPrintService();
        for (BasePrinter printer : new ArrayList<>(AppConfig.printManager.getPrinters())) {
            AppConfig.printManager.unregisterPrinter(printer);
        }
        // Every sale here leaves state in the shared SellingManager, so a new one is put in its
        // place.
        RamStatic.sdkUserState = new SellingManager();
        SeedSignIn.signOut(); // what the sign-in left goes with the test
        server.stop();
    }

    /**
     * Destroys every tracked screen and starts a fresh tracker, leaving the field ready for
     * further starts.
     */
    private void closeScreens() {
        screens.destroyAll();
        screens = new MainScreenSignIn.Screens();
    }

    /**
     * Each call starts and tracks another main screen from the intent SeedSignIn.signIn() returns.
     */
    private MainActivity main() {
        return screens.start(MainActivity.class, SeedSignIn.signIn());
    }

    /** Taps the product, then checkout, the cart's checkout, 10 typed as the cash taken and cash. */
    private void sellInCash(MainActivity main, long productUid) throws InterruptedException {
        // Adds the product by uid, runs the looper about 0.8 s and then polls until the cart has
        // it, because the cart fills after the click returns.
        main.onProductClick(productUid, null, null);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        MainScreenSignIn.waitFor(() -> !RamStatic.sdkUserState.state.salingPlus.isEmpty()); // in the cart
        ClickGuard.reset();
        main.findViewById(R.id.checkout_tv).performClick();
        QuickShoppingCarListActivity cart = screens.start(QuickShoppingCarListActivity.class,
                shadowOf(main).getNextStartedActivity());
        ClickGuard.reset();
        cart.findViewById(R.id.checkout_tv).performClick();
        CheckoutNewActivity checkout = screens.start(CheckoutNewActivity.class, shadowOf(cart).getNextStartedActivity());
        ((EditText) checkout.findViewById(R.id.checkout_received_et)).setText("10");
        ClickGuard.reset();
        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        // A single idle runs what the cash button posted; tests that need more wait for it
        // themselves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first registered printer of that class whose job id matches, where a negative
     * jobId accepts any; for example (KitchenNetPrinter2.class, 1) picks the kitchen printer with
     * job id 1, and null comes back when none matches.
     */
    private static <T extends BasePrinter> T printer(Class<T> type, long jobId) {
        for (BasePrinter printer : AppConfig.printManager.getPrinters()) {
            if (type.isInstance(printer) && (jobId < 0 || printer.getJobId() == jobId)) {
                return type.cast(printer);
            }
        }
        return null;
    }

    /**
     * Joins the printer's own rendering of the first pending job of that kind into one string;
     * with no such job it fails the test, naming the job kind and the printer.
     */
    private static String queued(BasePrinter printer, Class<? extends BasePrintJob> kind) {
        for (BasePrintJob job : printer.getPendingJobs()) {
            if (kind.isInstance(job)) {
                return String.join("", job.toPrintStrings(printer));
            }
        }
        throw new AssertionError("no " + kind.getSimpleName() + " queued on " + printer.getPrinterName());
    }

    @Test
    public void aCashSalesReceiptAndKitchenSlipReachTheirPrinters() throws Exception {
        MainActivity main = main();
        PrinterSettingSteps.networkPrinterIp(main, 0, "127.0.0.1"); // the receipt printer
        PrinterSettingSteps.networkPrinterIp(main, 2, "127.0.0.1"); // kitchen printer 1
        // Stopping the service right after the addresses are set keeps the sale's jobs queued
        // rather than sent, so they can be read below.
        AppConfig.printManager.stopPrintService();
        ReceiptNetPrinter receipt = printer(ReceiptNetPrinter.class, -1);
        KitchenNetPrinter2 kitchen = printer(KitchenNetPrinter2.class, 1);
        assertNotNull(receipt);
        assertNotNull(kitchen);
        // Product 3002 is the one the receipt below must name as Orange Juice 1L.
        sellInCash(main, 3002);

        String text = queued(receipt, TicketReceiptRenderer.class);
        assertTrue(text, text.contains("Corner Shop"));
        assertTrue(text, text.contains("Orange Juice 1L"));
        // 10 typed as cash against 4.50 leaves 10.00 - 4.50 = 5.50 as change.
        assertTrue(text, text.contains("4.50"));
        assertTrue(text, text.contains("10.00")); // cash taken
        assertTrue(text, text.contains("5.50")); // change
        // The receipt must be on the receipt printer only, not on the kitchen printer too.
        assertTrue(kitchen.getPendingJobs().stream().noneMatch(TicketReceiptRenderer.class::isInstance));
        String slip = queued(kitchen, KitchenTicketPrinter.class);
        assertTrue(slip, slip.contains("Orange Juice 1L x1"));
        // one slip per sale: no check slip while no default kitchen printer is set
        assertEquals(1, kitchen.getPendingJobs().stream().filter(KitchenTicketPrinter.class::isInstance).count());

        try (ServerSocket standIn = app.printer.PrinterPortBinder.bind(ConnectedPrinter.PORT)) {
            standIn.setSoTimeout(15000);
            AppConfig.printManager.startPrintService();
            // Read twice and both must be non-empty, since the sale left jobs on two printers.
            assertFalse(app.printer.PrinterPortBinder.received(standIn).isEmpty());
            assertFalse(app.printer.PrinterPortBinder.received(standIn).isEmpty());
        }
    }

    @Test
    public void anAddressThatIsNoIpIsRefusedAndABlankOneSetsNoPrinterUp() throws Exception {
        MainActivity main = main();
        // A blank address sets up no receipt printer, so printer() finds none.
        PrinterSettingSteps.networkPrinterIp(main, 0, "");
        assertNull(printer(ReceiptNetPrinter.class, -1));

        // Menu answer 12 makes main start the settings screen.
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 12));
        SettingActivity settings = screens.start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        ((ListView) settings.findViewById(R.id.list_ls)).performItemClick(null, 3, 3);
        KitchenPrinterV2Activity printers = screens.start(KitchenPrinterV2Activity.class,
                shadowOf(settings).getNextStartedActivity());
        ((ListView) printers.findViewById(R.id.list_ls)).performItemClick(null, 0, 0);
        IpInputActivity ipInput = screens.start(IpInputActivity.class, shadowOf(printers).getNextStartedActivityForResult().intent);
        ((EditText) ipInput.findViewById(R.id.input_et)).setText("192.168.1");
        ipInput.findViewById(R.id.ok_btn).performClick();
        assertFalse(ipInput.isFinishing());
        assertEquals(ipInput.getString(R.string.ip_invalid_print), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaleWithNoPrinterListeningIsStillSaved() throws Exception {
        MainActivity main = main();
        // The address is set, but no socket listens on the port and the service is left running.
        PrinterSettingSteps.networkPrinterIp(main, 0, "127.0.0.1");
        sellInCash(main, 3002);
        // Exactly one ticket row must carry the uid of the sale just made, and the cart must be
        // empty after it.
        assertEquals(1, DbHelper.count("ticket", "uid=?", new String[]{String.valueOf(RamStatic.sdkUserState.lastSaleUid)}));
        assertTrue(RamStatic.sdkUserState.state.salingPlus.isEmpty());
    }

    @Test
    public void theHandoverPrintsTheShiftsSlipOnTheReceiptPrinter() throws Exception {
        MainActivity main = main();
        PrinterSettingSteps.networkPrinterIp(main, 0, "127.0.0.1");
        AppConfig.printManager.stopPrintService();
        sellInCash(main, 3001);
        // Menu answer 0 makes main start a handover screen, which for this cashier is the quick
        // one.
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 0));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult quick = shadowOf(main).getNextStartedActivityForResult(); // 1001's quick handover right
        assertEquals(6, quick.requestCode);
        QuickHandoverActivity handover = screens.start(QuickHandoverActivity.class, quick.intent);
        // Confirming the handover must queue the shift's slip on the receipt printer and sign the
        // cashier out.
        handover.findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String slip = queued(printer(ReceiptNetPrinter.class, -1), CashierReceiptPrintJob.class);
        assertTrue(slip, slip.contains("Manager"));
        assertFalse(slip, slip.contains("null")); // the shift's end and each pay row's name
        // The regex wants the cash row's name, a count, and an amount with two decimals.
        assertTrue(slip, slip.matches("(?s).*Pay type cash\\s+\\d+\\s+\\d+\\.\\d{2}\\s.*")); // the shift's cash sales' row, named
        assertFalse(slip, slip.matches("(?s).*\\s0\\s+0\\.00.*")); // no rows of pay methods with nothing taken
        assertTrue(slip, slip.matches("(?s).*Shift end:\\s*\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}.*"));
        assertFalse(RamStatic.cashierLoggedIn);
    }

    @Test
    public void aBlindHandoverKeepsTheCashTypedOnTheShiftAndItsSlip() throws Exception {
        // The receipt printer is set while 1001 is signed in, and the printer must still be
        // registered when 1003 signs in on a second main screen.
        PrinterSettingSteps.networkPrinterIp(main(), 0, "127.0.0.1"); // the receipt printer, set by 1001
        MainActivity main = screens.start(MainActivity.class, SeedSignIn.signIn("shop01", "shop01-pass", "1003", "1003-pass"));
        AppConfig.printManager.stopPrintService();
        // MenuFromStart opens the menu and picks the entry by label itself, and destroyAll closes
        // what it opened.
        MenuFromStart menu = new MenuFromStart();
        menu.entry(main, R.string.menu_handover);
        ShadowActivity.IntentForResult blind = shadowOf(main).getNextStartedActivityForResult(); // 1003's blind right
        assertEquals(94, blind.requestCode);
        BlindHandoverActivity handover = screens.start(BlindHandoverActivity.class, blind.intent);
        handover.findViewById(R.id.ok_btn).performClick(); // nothing typed
        assertFalse(handover.isFinishing());
        assertEquals(handover.getString(R.string.please_input_correct_money), ShadowToast.getTextOfLatestToast());
        ((EditText) handover.findViewById(R.id.input_et)).setText("88.80");
        handover.findViewById(R.id.ok_btn).performClick();
        // The blind screen's result is handed to main, after which the slip is expected in the
        // receipt printer's queue.
        shadowOf(main).receiveResult(blind.intent, shadowOf(handover).getResultCode(), shadowOf(handover).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        menu.destroyAll();

        String slip = queued(printer(ReceiptNetPrinter.class, -1), CashierReceiptPrintJob.class);
        assertTrue(slip, slip.matches("(?s).*Cashier real cash\\s*88\\.80\\s.*"));
        // The typed 88.80 must also be stored on the handover record read back by uid, compared by
        // value.
        assertEquals(0, new BigDecimal("88.80").compareTo(HandoverDao.getInstance().getByUid(1001003).getCashierData().getRealCash()));
    }

    @Test
    public void aSoldTicketsNumberIsAddedToTheCallNumberQueueOfTheStandIn() throws Exception {
        MainActivity main = main();
        // Position 5 in the printers' list holds the call-number screen's address.
        PrinterSettingSteps.networkPrinterIp(main, 5, "127.0.0.1"); // the call-number screen
        sellInCash(main, 3001);
        MainScreenSignIn.waitFor(() -> server.store().account("shop01").has("kdsQueuingNumbers"));
        com.google.gson.JsonArray numbers = server.store().account("shop01").getAsJsonArray("kdsQueuingNumbers");
        assertEquals(1, numbers.size());
        // Exactly one number is queued, and it has status 0.
        assertEquals(0, numbers.get(0).getAsJsonObject().get("status").getAsInt());
    }
}

