package cn.valririo.www.hardware.printer.oject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.file.Paths;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.db.ProductTable;
import app.db.ThirdPartyPaymentDao;
import app.printer.BasePrinter;
import app.printer.KitchenNetPrinter2;
import app.printer.PrintJobKey;
import app.printer.ReceiptNetPrinter;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import app.printer.TscNetPrinter;
import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.android_phone_pos.activity.customer.BackPassProductActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.DailyStatementActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.product.LabelPrintTemplateSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductLabelPrintActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PrinterSettingSteps;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.vo.SdkAuth;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SdkUser;
import core.data.api.entity.customer.CustomerPassProduct;
import selling.SellingManager;
import standin.server.DataStore;
import standin.server.StandInServer;

/**
 * Documents printed from the code that prints them, on the printers the app sets up from its
 * settings, after the launcher's sign-in with the seed's account and cashier: each is taken from
 * the printer's queue and its laid-out text read (the ESC/POS writer skips text lines: its tag
 * markers are blank in the source).
 */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {

    /**
     * Kept so tearDown can stop the same server setUp started.
     */
    private StandInServer server;
    /**
     * Filled once in setUp. printer() searches only this list and tearDown unregisters only these,
     * so a printer registered later by a test is neither found nor removed here.
     */
    private final List<BasePrinter> printers = new ArrayList<>();
    /**
     * The signed-in launch intent from signIn, reused each time a test builds MainActivity.
     */
    private Intent mainIntent;

    @Before
    public void setUp() throws Exception {
        // Started before the sign-in and stopped last in tearDown.
        server = SeedSignIn.startServer();
        // the receipt and label printers' addresses, set on their settings screens
        mainIntent = SeedSignIn.signIn();
        // A live MainActivity is needed only to drive the printer settings screens, and it is
        // destroyed right after.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        // Receipt printer slot 0 gets the local address.
        PrinterSettingSteps.networkPrinterIp(main.get(), 0, "127.0.0.1");
        PrinterSettingSteps.labelPrinter(main.get(), "127.0.0.1", -1);
        // Tearing the activity down here keeps it from lingering into the tests, which build their
        // own.
        main.pause().stop().destroy();
        // With the service stopped, jobs added later stay in getPendingJobs, where printed() and
        // the waitFor conditions look for them. Only the label test starts it again.
        AppConfig.printManager.stopPrintService();
        // Copied after the settings steps so both configured printers are in it.
        printers.addAll(AppConfig.printManager.getPrinters());
        // A fresh SellingManager so no selling state from an earlier test carries over.
        RamStatic.sdkUserState = new SellingManager();
    }

    @After
    public void tearDown() {
        // Unregisters exactly the printers captured in setUp, so the next test's setUp starts
        // without them.
        for (BasePrinter printer : printers) {
            AppConfig.printManager.unregisterPrinter(printer);
        }
        // These statics outlive the test, so they are reset by hand.
        AppSettings.labelPrinterEnabled = false;
        AppSettings.appName = "";
        SeedSignIn.signOut(); // what the sign-in left goes with the test
        // Stopped after sign-out, mirroring the start order in setUp.
        server.stop();
    }

    /**
     * Returns the first captured printer that is an instance of type. A miss fails with the whole
     * list in the message.
     */
    private <T extends BasePrinter> T printer(Class<T> type) {
        for (BasePrinter printer : printers) {
            if (type.isInstance(printer)) {
                return type.cast(printer);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + printers);
    }

    /** The network receipt printer of the settings (printers set up per client take a fixed few jobs). */
    private BasePrinter receiptPrinter() {
        return printer(ReceiptNetPrinter.class);
    }

    /** The text of the one job of that kind queued on the receipt printer. */
    private String printed(Class<? extends BasePrintJob> kind) {
        BasePrinter printer = receiptPrinter();
        BasePrintJob found = null;
        // Iterates the queue without taking jobs off it, so the same job can be looked at again.
        for (BasePrintJob job : printer.getPendingJobs()) {
            if (kind.isInstance(job)) {
                // A second match fails the test, so each caller expects exactly one queued job of
                // its kind.
                assertTrue("printed twice", found == null);
                found = job;
            }
        }
        assertTrue("nothing queued of " + kind.getSimpleName(), found != null);
        // Laid out for this printer's line length and joined with no separator, so contains()
        // checks see the slip as one string.
        return String.join("", found.toPrintStrings(printer));
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so a match at the very end still
     * counts. For example, "CLS\r\nCLS\r\n" split on "CLS\r\n" gives three pieces, so the count is
     * 2. Pattern.quote makes regex characters such as "(" or "." match literally.
     */
    private static int occurrences(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /**
     * Polls for up to 20 s. Each round idles the main looper so posted UI work and callbacks run,
     * then sleeps 10 ms.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs on until the condition holds or
                // the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // Checked once more after the loop, so a condition that never held fails as "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void aTerminalPaidReceiptCarriesTheBankSlip() {
        // Only used to set the build name on a settings screen, then destroyed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        PrinterSettingSteps.buildName(main.get(), "pax"); // the terminal brand's build
        main.pause().stop().destroy();
        SdkTicket sdkTicket = new SdkTicket(7701L);
        sdkTicket.setSn("20261217077");
        sdkTicket.setDatetime("2026-12-17 13:05:00");
        sdkTicket.setTotalAmount(new BigDecimal("12.50"));
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setPayMethodCode(-1186);
        payment.setPayMethod("Terminal");
        payment.setAmount(new BigDecimal("12.50"));
        Ticket ticket = new Ticket();
        ticket.setSdkTicket(sdkTicket);
        ticket.setMarkNO("");
        ticket.setSdkTicketpayments(new ArrayList<>(Collections.singletonList(payment)));
        // Stored under the ticket's serial number. The assertions below expect its JSON fields to
        // show on the receipt, some reformatted, such as the amount shown as $12.50.
        SdkThirdPartyPayment stored = new SdkThirdPartyPayment();
        stored.setSn("20261217077");
        stored.setReserve1("{\"merchant_id\":\"M-889\",\"card_number\":\"4111****1111\",\"transaction_type\":\"R200\","
                + "\"transaction_amount\":\"000000001250\"}");
        ThirdPartyPaymentDao.instance().insert(stored);
        // The finally block removes the row even when an assertion fails, so the table doesn't
        // carry it into other tests.
        try {
            // Product 3001 from the seeded table. The next test finds its line by the name "Water
            // 500ml".
            Product line = new Product(ProductTable.getInstance().findByUid(3001), BigDecimal.ONE);
            AppConfig.printManager.addPrintJob(new TicketReceiptRenderer(ticket, Collections.singletonList(line), 0, null), 0L);

            String text = printed(TicketReceiptRenderer.class);
            assertTrue(text, text.contains("Merchant No.:    M-889"));
            assertTrue(text, text.contains("4111****1111"));
            assertTrue(text, text.contains("Trans Type:    Sales"));
            assertTrue(text, text.contains("Trans Amount:    $12.50"));
        } finally {
            DbHelper.getDatabase().execSQL("DELETE FROM thirdpartypayment WHERE sn=?", new Object[]{"20261217077"});
        }
    }

    @Test
    public void aSalesReceiptsItemLineFitsTheReceiptPaper() {
        SdkTicket sdkTicket = new SdkTicket(7702L);
        sdkTicket.setSn("20261217078");
        sdkTicket.setDatetime("2026-12-17 13:10:00");
        sdkTicket.setTotalAmount(new BigDecimal("1.50"));
        Ticket ticket = new Ticket();
        ticket.setSdkTicket(sdkTicket);
        ticket.setMarkNO("");
        Product line = new Product(ProductTable.getInstance().findByUid(3001), BigDecimal.ONE);
        AppConfig.printManager.addPrintJob(new TicketReceiptRenderer(ticket, Collections.singletonList(line), 0, null), 0L);

        String text = printed(TicketReceiptRenderer.class);
        // the product's line: name, price, quantity and amount on one line of the paper
        String item = text.substring(text.indexOf("Water 500ml")).split("\r?\n")[0];
        // Length is counted in chars and compared with the receipt printer's own maximum, the same
        // value the layout was given.
        assertTrue(item, item.length() <= receiptPrinter().getMaxLineLength());
    }

    @Test
    public void theCommittedDailyStatementIsPrinted() {
        DailyStatementActivity screen = Robolectric.buildActivity(DailyStatementActivity.class).setup().get();
        // The commit button only becomes enabled after the screen finishes loading, so the test
        // waits for it instead of clicking at once.
        waitFor(screen.findViewById(R.id.daily_statement_commit_btn)::isEnabled);
        screen.findViewById(R.id.daily_statement_commit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking commit opens a dialog asking for the number of copies. Its view is the text
        // field, set to 1 and confirmed.
        AlertDialog copies = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(copies).getView()).setText("1");
        copies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The job is queued off the click path, so the test polls for it before printed() asserts
        // there is exactly one.
        waitFor(() -> receiptPrinter().getPendingJobs().stream().anyMatch(DailySummaryPrintJob.class::isInstance));

        String text = printed(DailySummaryPrintJob.class);
        assertTrue(text, text.contains("Corner Shop"));
        assertTrue(text, text.contains("Manager"));
    }

    @Test
    public void aPassCardTakenBackPrintsItsRefundReceipt() throws Exception {
        CustomerPassProduct passProduct = new CustomerPassProduct();
        passProduct.setUid(5001);
        passProduct.setProductName("Ten coffees");
        passProduct.setAvailableTimes(7);
        passProduct.setTotalTimes(10);
        passProduct.setEnable(1);
        passProduct.setEndDate("2099-12-31 23:59:59");
        passProduct.setOriginalPrice(new BigDecimal("30"));
        CheckedPassProduct card = new CheckedPassProduct();
        card.setPassProduct(passProduct);
        SdkCustomer customer = new SdkCustomer();
        customer.setUid(2001);
        customer.setName("Lin");
        // cashier 1001 (signed in) holds the right to take pass cards back
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackPassProductActivity.class)
                .putExtra("sdkCustomer", customer)
                .putExtra("passProducts", (Serializable) new ArrayList<>(Collections.singletonList(card)));
        // The customer and the chosen pass card reach the screen only through these extras.
        ActivityController<BackPassProductActivity> controller = Robolectric.buildActivity(BackPassProductActivity.class, intent).setup();
        BackPassProductActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.pass_product_ls);
        // Selecting the first row marks the card before OK is pressed.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ok_back_tv).performClick();
        // OK starts a follow-up screen. Its result, OK with have2Print true, is delivered between
        // pause and resume, as Android does for a returning result.
        Intent guider = shadowOf(activity).getNextStartedActivity();
        controller.pause();
        shadowOf(activity).receiveResult(guider, Activity.RESULT_OK, new Intent().putExtra("have2Print", true));
        controller.resume();
        // Waits for any queued job. printed() then requires exactly one PassProductPrintJob among
        // them.
        waitFor(() -> !receiptPrinter().getPendingJobs().isEmpty());

        String text = printed(PassProductPrintJob.class);
        assertTrue(text, text.contains("Ten coffees"));
    }

    /** Label printing (menu): the product found by its barcode, count labels, then a built-in template of the list. */
    private static void labels(MenuFromStart screens, MainActivity main, String barcode, String count) {
        // Reaches the label search through the menu entry, as a user would.
        ProductSearchActivity search = screens.open(ProductSearchActivity.class, screens.entry(main, R.string.menu_label_print));
        EditText keyword = search.findViewById(R.id.keyword_et);
        keyword.setText(barcode);
        // The search action looks the barcode up. Idling lets the screen start the count popup for
        // a result.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pop = shadowOf(search).getNextStartedActivityForResult();
        PopProductLabelPrintActivity counter = screens.open(PopProductLabelPrintActivity.class, pop.intent);
        ((EditText) counter.findViewById(R.id.input_et)).setText(count);
        counter.findViewById(R.id.ok_btn).performClick();
        // Hands the popup's result back to the search screen, which then starts the template list.
        shadowOf(search).receiveResult(pop.intent, shadowOf(counter).getResultCode(), shadowOf(counter).getResultIntent());
        LabelPrintTemplateSelectActivity list = screens.open(LabelPrintTemplateSelectActivity.class,
                shadowOf(search).getNextStartedActivityForResult().intent);
        ListView templates = list.findViewById(R.id.list_ls);
        int at = 0;
        // Finds the built-in template by its exact displayed name.
        while (!"默认模版_非会员价（横向条码）".equals(templates.getAdapter().getItem(at))) {
            at++;
        }
        // Picking the template is the step that queues the labels.
        templates.performItemClick(templates.getAdapter().getView(at, null, templates), at, at);
    }

    @Test
    public void productLabelsAndTheBuiltInTemplatesLabelsPrintEachOnItsOwnLabel() throws Exception {
        MenuFromStart screens = new MenuFromStart();
        try {
            MainActivity main = screens.open(MainActivity.class, mainIntent);
            // Discards the activity the main screen starts on opening, so the next
            // started-activity lookups see the menu's screens.
            shadowOf(main).getNextStartedActivity();
            // the edition's optional features turned on in the settings bring the built-in label templates
            SettingActivity settings = screens.open(SettingActivity.class, screens.entry(main, R.string.menu_setting));
            // Switches the optional features on; the built-in templates depend on it.
            settings.findViewById(R.id.feature_enabled_sw).performClick();
            // Two products are queued: one with 2 labels, one with 3.
            labels(screens, main, "6900000000011", "2");
            labels(screens, main, "6900000000106", "3");

            // the label printer (a local listener; one connection a job) gets the laid-out labels
            String[] jobs = new String[4];
            // A local listener on 9100 that hands back one connection's bytes per received() call.
            try (ServerSocket standIn = app.printer.PrinterPortBinder.bind(9100)) {
                // A 15 s accept/read timeout makes a missing job fail the test instead of hanging
                // it.
                standIn.setSoTimeout(15000);
                // Only now are the jobs queued since setUp actually sent.
                AppConfig.printManager.startPrintService();
                for (int i = 0; i < jobs.length; i++) {
                    jobs[i] = app.printer.PrinterPortBinder.received(standIn);
                }
            }
            // The arrival order is fixed by the queue. Index 2 holds three product labels, indexes
            // 1 and 3 the template labels of the two barcodes, and index 0 isn't checked.
            String products = jobs[2];
            assertEquals(products, 3, occurrences(products, "CLS\r\n"));
            assertEquals(products, 3, occurrences(products, "PRINT 1,1\r\n"));
            assertEquals(products, 3, occurrences(products, "Mug"));
            String templateLabels = jobs[1];
            // The template's element type names must not leak into the printed commands.
            assertFalse(templateLabels, templateLabels.contains("WidgetType"));
            // the template's elements at their places (mm x 8 dots at 203 dpi), filled with the product's and the store's names
            assertTrue(templateLabels, templateLabels.contains("TEXT 108,30,\"TSS24.BF2\",0,1,1,\"Water 500ml\"\r\n"));
            assertTrue(templateLabels, templateLabels.contains("TEXT 108,188,\"TSS24.BF2\",0,1,1,\"Corner Shop\"\r\n"));
            // each label of the count, with the product's prices and barcode
            assertEquals(templateLabels, 2, occurrences(templateLabels, "PRINT 1,1\r\n"));
            assertEquals(templateLabels, 2, occurrences(templateLabels, "BARCODE 9,215,\"128\",64,1,270,2,4,\"6900000000011\""));
            assertEquals(templateLabels, 2, occurrences(templateLabels, "\"单价：$1.5/"));
            assertEquals(templateLabels, 2, occurrences(templateLabels, "\"总价：$3\""));
            // The second product's count of 3 gives three labels with its own barcode.
            assertEquals(jobs[3], 3, occurrences(jobs[3], "BARCODE 9,215,\"128\",64,1,270,2,4,\"6900000000106\""));
            assertEquals(jobs[3], 3, occurrences(jobs[3], "\"总价：$60\""));
        } finally {
            // Destroys every screen opened through MenuFromStart, even after a failure.
            screens.destroyAll();
            // Cleared so the template setting doesn't carry into later tests.
            AppSettings.defaultLabelTemplate = null;
        }
    }

    @Test
    public void aProductLabelAskedForOnTheSellingScreenGoesToTheLabelPrinter() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        try {
            // Delivers the result as if another screen had returned a product, with the request
            // code as given.
            shadowOf(main.get()).callOnActivityResult(84, Activity.RESULT_OK, new Intent()
                    .putExtra("product", new Product(ProductTable.getInstance().findByUid(3001), BigDecimal.ONE)));

            TscNetPrinter label = printer(TscNetPrinter.class);
            // peek leaves the job queued. It stays there because setUp stopped the print service.
            BasePrintJob job = label.getPendingJobs().peek();
            assertTrue(String.valueOf(job), job instanceof ProductLabelPrinter);
            // Joined with "|" so the contains checks can't be satisfied by text that runs across
            // two print strings.
            String text = String.join("|", job.toPrintStrings(label));
            assertTrue(text, text.contains("Water 500ml"));
            assertTrue(text, text.contains("1.50"));
        } finally {
            // Destroyed in finally so a failed assertion doesn't leave the activity alive.
            main.pause().stop().destroy();
        }
    }
}
