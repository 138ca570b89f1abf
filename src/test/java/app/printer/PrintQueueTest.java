package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import app.common.AppConfig;
import app.print.queue.PrintStatus;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;

/**
 * The print queue's error paths: a job for a printer that cannot be reached stays at the head of
 * its queue and is tried again (marked as a reprint) until the printer answers; a printer that
 * never answers (a Bluetooth receipt printer that is not there) is reported offline and its job is
 * given up after three tries, while the other printers go on printing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrintQueueTest {

    private final PrintManager manager = AppConfig.printManager;

    @Before
    public void setUp() {
        AppConfig.context = RuntimeEnvironment.getApplication();
        AppConfig.kitchenPrinterIpInfo = "127.0.0.1";
    }

    @After
    public void tearDown() {
        manager.stopPrintService();
        for (BasePrinter printer : manager.getPrinters()) {
            manager.unregisterPrinter(printer);
        }
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition, long seconds) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Reads one KDS line (up to CR LF) from the printer's connection and answers it. */
    private static String serveOneKdsLine(ServerSocket server) throws Exception {
        try (Socket client = server.accept()) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                got.write(b);
                byte[] sofar = got.toByteArray();
                if (sofar.length >= 2 && sofar[sofar.length - 2] == 13 && sofar[sofar.length - 1] == 10) {
                    break;
                }
            }
            client.getOutputStream().write("receiveSuccess".getBytes("US-ASCII"));
            client.getOutputStream().flush();
            return new String(got.toByteArray(), Charset.forName("GB18030"));
        }
    }

    private KitchenNetPrinter2 kitchenPrinter() {
        KitchenNetPrinter2 printer = new KitchenNetPrinter2(0);
        assertTrue(manager.addPrinter(printer));
        printer.addJobIfAbsent(new PrintJobKey(PrintPathTest.KdsJob.class, 7L));
        return printer;
    }

    @Test
    public void jobForAnUnreachablePrinterIsKeptAndPrintedWhenItAnswers() throws Exception {
        final KitchenNetPrinter2 printer = kitchenPrinter();
        manager.startPrintService();
        assertEquals(1, manager.addPrintJob(new PrintPathTest.KdsJob(), 7L));
        final BasePrintJob queued = printer.getPendingJobs().peek();

        // nothing listens yet: the first try fails and the job stays queued, marked as a reprint
        assertTrue(waitFor(queued::isRetryPrint, 10));
        assertEquals(queued, printer.getPendingJobs().peek());

        try (ServerSocket server = app.printer.PrinterPortBinder.bind(ConnectedPrinter.PORT)) {
            server.setSoTimeout(10000);
            assertEquals("{\"order\":\"A12\",\"item\":\"面\"}\r\n", serveOneKdsLine(server));
            assertTrue(waitFor(() -> printer.getPendingJobs().isEmpty(), 10));
        }
        assertEquals(PrintStatus.Success.getValue(), queued.getStatus());
    }

    @Test
    public void absentBluetoothReceiptPrinterIsGivenUpWhileOthersPrint() throws Exception {
        final BluetoothPrinter bluetooth = new BluetoothPrinter("00:11:22:33:44:55", 7L, 0);
        assertTrue(manager.addPrinter(bluetooth));
        bluetooth.addJobIfAbsent(new PrintJobKey(PrintPathTest.KdsJob.class, 7L));
        KitchenNetPrinter2 kitchen = kitchenPrinter();

        try (ServerSocket server = app.printer.PrinterPortBinder.bind(ConnectedPrinter.PORT)) {
            server.setSoTimeout(10000);
            manager.startPrintService();
            assertEquals(2, manager.addPrintJob(new PrintPathTest.KdsJob(), 7L));
            final BasePrintJob onBluetooth = bluetooth.getPendingJobs().peek();

            assertEquals("{\"order\":\"A12\",\"item\":\"面\"}\r\n", serveOneKdsLine(server));
            assertTrue(waitFor(() -> kitchen.getPendingJobs().isEmpty(), 10));

            assertTrue(waitFor(() -> bluetooth.getPendingJobs().isEmpty(), 15));
            assertEquals(PrintStatus.Fail.getValue(), onBluetooth.getStatus());
            assertEquals(4, bluetooth.getStatus());
        }
    }
}
