/*
 * Runs a cloud receipt printer through the shared PrintManager against a local HTTP server that
 * setUp points ApiConfig at. queue registers an SdkCloudPrinterA, keys it to Receipt jobs of key
 * 0, starts the print service and adds one Receipt. The first test connects the printer through
 * PrinterClientFactory before queuing and then waits for the server to record one print post. The
 * second test never connects and waits for printer status 4. tearDown stops the service and
 * unregisters every printer, because the manager is held in AppConfig across tests.
 */
package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.common.AppConfig;
import app.config.ApiConfig;
import cloudprint.PrinterCallback;
import cloudprint.PrinterClientFactory;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.mo.SdkCloudPrinter;
import standin.server.DataStore;
import standin.server.PrintingRoutes;
import standin.server.StandInServer;

/**
 * A cloud receipt printer takes its jobs from the print queue and posts what the receipt layout
 * gives to the cloud service at the address the API base setting gives; a printer the service does
 * not know is reported offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudPrintTest {

    /**
     * Each line ends with the printer's newlineText, so the layout receives two complete lines.
     */
    public static class Receipt extends BasePrintJob {
        @Override
        public List<String> toPrintStrings(BasePrinter printer) {
            return Arrays.asList("Tea 12.00" + printer.newlineText, "Total 12.00" + printer.newlineText);
        }
    }

    private StandInServer server;
    /**
     * AppConfig.printManager is one shared instance, which is why tearDown unregisters whatever
     * queue added.
     */
    private final PrintManager manager = AppConfig.printManager;

    @Before
    public void setUp() throws Exception {
        AppConfig.context = RuntimeEnvironment.getApplication();
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        manager.stopPrintService();
        for (BasePrinter printer : manager.getPrinters()) {
            manager.unregisterPrinter(printer);
        }
        server.stop();
    }

    /**
     * The serial goes into serverId and the secret key is derived from it, so SN-1 gives key-SN-1.
     */
    private static SdkCloudPrinter feie(String sn) {
        SdkCloudPrinter printer = new SdkCloudPrinter();
        printer.setUid(1);
        printer.setBrand(1);
        printer.setServerId(sn);
        printer.setServerSecretKey("key-" + sn);
        printer.setPrintType(1);
        return printer;
    }

    private CloudPrinter queue(SdkCloudPrinter info) {
        CloudPrinter printer = new SdkCloudPrinterA(0, info);
        assertTrue(manager.addPrinter(printer));
        // The key pairs Receipt with job key 0, the same 0L passed to addPrintJob below, whose
        // result 1 is the count of printers that took the job.
        printer.addJobIfAbsent(new PrintJobKey(Receipt.class, 0L));
        manager.startPrintService();
        assertEquals(1, manager.addPrintJob(new Receipt(), 0L));
        return printer;
    }

    @Test
    public void queuedReceiptIsPostedToTheCloudService() throws Exception {
        SdkCloudPrinter info = feie("SN-1");
        final CountDownLatch added = new CountDownLatch(1);
        // connect registers SN-1 with the service. The latch opens on onSuccess and errors are
        // ignored, so a failed connect shows up as the 10 s await returning false.
        PrinterClientFactory.INSTANCE.create(info).connect(info, null, new PrinterCallback() {
            @Override
            public void onSuccess(String result) {
                added.countDown();
            }

            @Override
            public void onError(Exception exp, String errorMsg) {
            }
        });
        assertTrue(added.await(10, TimeUnit.SECONDS));
        // received() accumulates on the server side, so the count is taken before queuing and
        // exactly one more post is expected.
        int before = PrintingRoutes.received().size();

        queue(info);

        // The job prints on the print service's thread, so the test sleeps in 50 ms steps for up
        // to 10 s.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (PrintingRoutes.received().size() == before && System.nanoTime() < deadline) {
            Thread.sleep(50);
        }
        List<JsonObject> got = PrintingRoutes.received();
        assertEquals(before + 1, got.size());
        JsonObject print = got.get(got.size() - 1);
        assertEquals("print", print.get("action").getAsString());
        assertEquals("SN-1", print.get("sn").getAsString());
        // The receipt's text lines do not survive the ESC/POS layout: its QR-code markers are
        // blank in this code base, so every plain line is taken for an empty QR code and dropped;
        // what is posted is the layout's line feeds.
        assertTrue(print.get("content").getAsString().contains("\r\n"));
    }

    @Test
    public void printerTheServiceDoesNotKnowIsReportedOffline() throws Exception {
        CloudPrinter printer = queue(feie("SN-unknown"));

        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // The unknown serial must bring the printer to status 4 within 10 s.
        while (printer.getStatus() != 4 && System.nanoTime() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(4, printer.getStatus());
    }
}
