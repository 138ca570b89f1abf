package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.common.AppConfig;
import app.print.queue.PrintStatus;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.PrintJobBase;

/**
 * Jobs reach the bytes: a KDS job through the print manager and the printer thread to a
 * network kitchen printer (a local socket on the raw print port), and a label job laid out in
 * TSC commands to a network label printer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrintPathTest {

    /** A KDS order: one JSON line. */
    public static class KdsJob extends BasePrintJob {
        /**
         * isKdsJob is set in the constructor, so every KdsJob carries the flag before it is
         * queued.
         */
        public KdsJob() {
            isKdsJob = true;
        }

        @Override
        public List<String> toPrintStrings(BasePrinter printer) {
            // The line holds a non-ASCII character, so decoding the socket bytes as GB18030 below
            // checks the encoding as well as the text.
            return Collections.singletonList("{\"order\":\"A12\",\"item\":\"面\"}");
        }
    }

    /** A 40 x 30 mm label with a text line and a QR code. */
    public static class Label extends PrintJobBase {
        @Override
        public int getWideWidth() {
            // A width of 40, a narrow width of 30 and a header width of 2 are expected to appear
            // as SIZE 40 mm,30 mm and GAP 2 mm,0 mm at the head of the commands.
            return 40;
        }

        @Override
        public int getNarrowWidth() {
            return 30;
        }

        @Override
        public int getHeaderWidth() {
            return 2;
        }

        @Override
        public List<String> toPrintStrings(BasePrinter printer) {
            List<String> lines = new ArrayList<>();
            lines.add("Tea 12.00\n");
            // The #QRC{...} marker is expected to come out as a QRCODE command with T-1 as its
            // data.
            lines.add("#QRC{T-1}\n");
            return lines;
        }
    }

    private ServerSocket server;

    @Before
    public void setUp() throws Exception {
        AppConfig.context = RuntimeEnvironment.getApplication();
        server = app.printer.PrinterPortBinder.bind(ConnectedPrinter.PORT);
        // With a 20 s accept timeout, a printer that never connects makes accept throw instead of
        // hanging the test.
        server.setSoTimeout(20000);
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.printManager.stopPrintService();
        for (BasePrinter printer : AppConfig.printManager.getPrinters()) {
            AppConfig.printManager.unregisterPrinter(printer);
        }
        server.close();
    }

    @Test
    public void kdsJobGoesThroughThePrinterThreadToTheSocket() throws Exception {
        KitchenNetPrinter2 printer = kdsPrinterStarted();
        PrintManager manager = AppConfig.printManager;

        KdsJob job = new KdsJob();
        // The 1 is the number of printers that took the job, here the single printer registered
        // for key 7.
        assertEquals(1, manager.addPrintJob(job, 7L));

        Socket client = server.accept();
        InputStream in = client.getInputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        int b;
        // Reads byte by byte and stops at the first CR LF (13, 10), because the printer keeps the
        // connection open while it waits for the reply, so read would not reach -1.
        while ((b = in.read()) != -1) {
            got.write(b);
            byte[] sofar = got.toByteArray();
            if (sofar.length >= 2 && sofar[sofar.length - 2] == 13 && sofar[sofar.length - 1] == 10) {
                break;
            }
        }
        OutputStream out = client.getOutputStream();
        // After the receiveSuccess reply, the job must leave the pending queue; the loop below
        // waits up to 10 s for that.
        out.write("receiveSuccess".getBytes("US-ASCII"));
        out.flush();

        // Decoding as GB18030 must give exactly the JSON line followed by CR LF.
        String line = new String(got.toByteArray(), Charset.forName("GB18030"));
        assertEquals("{\"order\":\"A12\",\"item\":\"面\"}\r\n", line);

        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (printer.getPendingJobs().size() > 0 && System.nanoTime() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(0, printer.getPendingJobs().size());
        client.close();
    }

    @Test
    public void kdsReplyInTwoPartsPrintsTheJobOnce() throws Exception {
        KitchenNetPrinter2 printer = kdsPrinterStarted();
        PrintManager manager = AppConfig.printManager;
        assertEquals(1, manager.addPrintJob(new KdsJob(), 7L));
        // The job is taken before the exchange because it leaves the pending queue once done, and
        // its status is read afterwards.
        BasePrintJob queued = printer.getPendingJobs().peek();

        try (Socket client = server.accept()) {
            InputStream in = client.getInputStream();
            int b;
            // Skips the request up to the LF byte 10 without keeping it.
            while ((b = in.read()) != -1 && b != 10) {
            }
            OutputStream out = client.getOutputStream();
            // The reply is written as receive and Success, 200 ms apart. The assertions require
            // the two parts to count as one reply: status Success and no retry mark.
            out.write("receive".getBytes("US-ASCII"));
            out.flush();
            Thread.sleep(200);
            out.write("Success".getBytes("US-ASCII"));
            out.flush();
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
            while (printer.getPendingJobs().size() > 0 && System.nanoTime() < deadline) {
                Thread.sleep(50);
            }
        }
        assertEquals(PrintStatus.Success.getValue(), queued.getStatus());
        assertFalse(queued.isRetryPrint());
    }

    @Test
    public void labelJobIsSentAsTscCommands() throws Exception {
        // labelPrinterIpInfo points at this machine, where setUp bound the port the label printer
        // writes to.
        AppConfig.labelPrinterIpInfo = "127.0.0.1";
        TscNetPrinter printer = new TscNetPrinter(0L);
        final ByteArrayOutputStream got = new ByteArrayOutputStream();
        // accept runs on its own thread so that it is listening while printJob sends on this one.
        // Writes to got are made under a lock on got, and the thread ends when the connection
        // closes or accept times out.
        Thread reader = new Thread(() -> {
            try (Socket client = server.accept()) {
                InputStream in = client.getInputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    synchronized (got) {
                        got.write(buf, 0, n);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        reader.start();

        assertTrue(printer.printJob(new Label()));
        // join waits at most 10 s; the checks that follow read whatever arrived by then.
        reader.join(10000);

        String commands = new String(got.toByteArray(), Charset.forName("GB18030"));
        // Each assertion passes the full command text as its message, so a failure shows what was
        // sent.
        assertTrue(commands, commands.startsWith("SIZE 40 mm,30 mm\r\nGAP 2 mm,0 mm\r\n"));
        assertTrue(commands, commands.contains("CLS\r\n"));
        assertTrue(commands, commands.contains(",\"Tea 12.00\"\r\n"));
        assertTrue(commands, commands.contains("QRCODE "));
        assertTrue(commands, commands.contains(",\"T-1\"\r\n"));
        assertTrue(commands, commands.endsWith("PRINT 1,1\r\n"));
    }

    /** A KDS printer on this machine, taking KDS jobs of key 7, with the print service started. */
    private static KitchenNetPrinter2 kdsPrinterStarted() {
        // The kitchen printer address is the local host, so it connects to the port bound in
        // setUp. The printer is added, keyed to KdsJob with key 7, and only then is the service
        // started.
        AppConfig.kitchenPrinterIpInfo = "127.0.0.1";
        KitchenNetPrinter2 printer = new KitchenNetPrinter2(0);
        assertTrue(AppConfig.printManager.addPrinter(printer));
        printer.addJobIfAbsent(new PrintJobKey(KdsJob.class, 7L));
        AppConfig.printManager.startPrintService();
        return printer;
    }
}
