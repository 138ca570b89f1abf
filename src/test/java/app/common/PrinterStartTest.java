/*
 * Checks, under Robolectric, that a signed-in main screen registers a cloud printer and a network
 * label printer entered through the setting steps, and that the print manager then supports the
 * receipt job. setUp starts the server from SeedSignIn before each test and tearDown signs out and
 * stops it. The test copies the registered printers after stopping the print service, then undoes
 * all it added in a finally block: it unregisters the printers, deletes the stored cloud printer
 * rows, destroys the activity and turns the label printer setting off.
 */
package app.common;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.db.CloudPrinterDao;
import app.printer.BasePrinter;
import app.printer.SdkCloudPrinterA;
import app.printer.TscNetPrinter;
import cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PrinterSettingSteps;
import standin.server.StandInServer;

/**
 * The app's printer set-up: a cloud printer added on its screen and the network label printer set
 * on the label printer screen are registered, and the receipt job is supported.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterStartTest {

    /**
     * Kept between setUp and tearDown so the server started before each test is the one stopped
     * after it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        SeedSignIn.signOut(); // what the sign-in left goes with the test
        server.stop();
    }

    @Test
    public void theCloudAndLabelPrintersSetOnTheirScreensAreRegisteredBesideTheReceiptJob() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        PrinterSettingSteps.cloudPrinter(main.get(), 0, "sn-7", "key-7");
        PrinterSettingSteps.labelPrinter(main.get(), "127.0.0.1", -1); // leaving it sets the printers up again
        // The printers are copied into a fixed list so the finally block can unregister each one
        // from that list.
        AppConfig.printManager.stopPrintService();
        List<BasePrinter> printers = new ArrayList<>(AppConfig.printManager.getPrinters());
        try {
            find(printers, SdkCloudPrinterA.class);
            find(printers, TscNetPrinter.class);
            // The key pairs the receipt renderer class with 0L; isSupported must be true once both
            // printers are registered.
            assertTrue(AppConfig.printManager.isSupported(new app.printer.PrintJobKey(TicketReceiptRenderer.class, 0L)));
        } finally {
            // Cleanup runs even when an assertion fails, leaving no extra printers, no stored
            // cloud printer with serverId sn-7 and the label printer switched off.
            for (BasePrinter printer : printers) {
                AppConfig.printManager.unregisterPrinter(printer);
            }
            // Stored rows are picked by the serverId sn-7 that was entered on the cloud printer
            // screen above.
            for (SdkCloudPrinter stored : CloudPrinterDao.getInstance().query("serverId=?", new String[]{"sn-7"})) {
                CloudPrinterDao.getInstance().delete(stored);
            }
            main.pause().stop().destroy();
            AppSettings.labelPrinterEnabled = false;
        }
    }

    /**
     * Returns the first printer that is an instance of type, cast to it; when none matches it
     * throws AssertionError naming the type and listing the printers, so a missing printer fails
     * the test.
     */
    private static <T> T find(List<BasePrinter> printers, Class<T> type) {
        for (BasePrinter printer : printers) {
            if (type.isInstance(printer)) {
                return type.cast(printer);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + printers);
    }
}
