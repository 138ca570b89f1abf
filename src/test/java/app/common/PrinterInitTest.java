package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.db.TvMarkDao;
import app.display.TvMarkFun;
import app.printer.BasePrinter;
import app.printer.EzplNetPrinter;
import app.printer.SerialPrinter;
import app.printer.ConnectedPrinter;
import app.printer.ReceiptNetPrinter;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PrinterSettingSteps;
import standin.server.StandInServer;
import app.printer.PrintJobKey;
import app.printer.PrintManager;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.PrinterTestJob;
import cn.valririo.www.hardware.printer.oject.TestPrinter;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.kdsV2Valririo.TvMarkVo;
import cn.valririo.www.vo.SdkTicket;
import selling.SellingManager;

/**
 * After the account sync, PrinterInit copies the printer settings and sets up the printers they
 * name, each with the job kinds PrinterInit gives it; a job queued for one comes out on its socket
 * or device file (printer addresses set on the settings screens, pointed at this machine). The customer display
 * and the call-number screen start with them and get their data over their sockets.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterInitTest {

    private final PrintManager manager = AppConfig.printManager;
    private StandInServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        if (ManagerApp.clientDisplay != null) {
            ManagerApp.clientDisplay.stop();
        }
        TvMarkFun.getInstance().stop();
        AppSettings.labelPrinterEnabled = false;
        manager.stopPrintService();
        for (BasePrinter printer : new java.util.ArrayList<>(manager.getPrinters())) {
            manager.unregisterPrinter(printer);
        }
        SeedSignIn.signOut(); // what the sign-in left goes with the test
        server.stop();
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** One frame of the display and call-number protocols: a 4-byte length, then UTF-8 JSON. */
    private static String frame(Socket client) throws Exception {
        DataInputStream in = new DataInputStream(client.getInputStream());
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return new String(body, StandardCharsets.UTF_8);
    }

    private <T extends BasePrinter> T registered(Class<T> type) {
        for (BasePrinter printer : manager.getPrinters()) {
            if (type.isInstance(printer)) {
                return type.cast(printer);
            }
        }
        return null;
    }

    /** The selling screen the launcher's sign-in opens. */
    private MainActivity main() {
        main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        return main.get();
    }

    @Test
    public void networkReceiptPrinterFromTheSettingsPrintsAQueuedJob() throws Exception {
        PrinterSettingSteps.networkPrinterIp(main(), 0, "127.0.0.1");

        ReceiptNetPrinter printer = registered(ReceiptNetPrinter.class);
        assertNotNull(printer);
        assertTrue(printer.getJobs().contains(new PrintJobKey(TestPrinter.class, 0L)));
        try (ServerSocket server = app.printer.PrinterPortBinder.bind(ConnectedPrinter.PORT)) {
            server.setSoTimeout(10000);
            assertEquals(1, manager.addPrintJob(new TestPrinter(), 0L));
            assertTrue(app.printer.PrinterPortBinder.received(server).contains("\r\n"));
        }
    }

    @Test
    public void serialReceiptPrinterWritesAQueuedJobToItsDevicePath() throws Exception {
        File device = File.createTempFile("ttyPrinter", null);
        device.deleteOnExit();
        PrinterSettingSteps.serialPrinterPort(main(), device.getPath()); // leaving the screen sets the printers up again

        SerialPrinter printer = registered(SerialPrinter.class);
        assertNotNull(printer);
        assertEquals(1, manager.addPrintJob(new TestPrinter(), 0L));
        assertTrue(waitFor(() -> printer.getPendingJobs().isEmpty()));
        String written = new String(Files.readAllBytes(device.toPath()), Charset.forName("GB18030"));
        // the test line's text is skipped (the tag markers are blank); the feeds after it still come out
        assertTrue(written, written.contains("\n"));
    }

    @Test
    public void ezplLabelPrinterFromTheSettingsGetsTheLabelCommands() throws Exception {
        PrinterSettingSteps.labelPrinter(main(), "127.0.0.1", 1); // EZPL

        EzplNetPrinter printer = registered(EzplNetPrinter.class);
        assertNotNull(printer);
        try (ServerSocket server = app.printer.PrinterPortBinder.bind(9100)) {
            server.setSoTimeout(10000);
            assertEquals(1, manager.addPrintJob(new PrinterTestJob(), 0L));
            String commands = app.printer.PrinterPortBinder.received(server);
            assertTrue(commands, commands.startsWith("SIZE "));
            assertTrue(commands, commands.contains("PRINT 1,"));
        }
    }

    @Test
    public void customerDisplayGetsTheCartEventsOnceStarted() throws Exception {
        try (ServerSocket server = app.printer.PrinterPortBinder.bind(9602)) { // the display's port when none is set
            server.setSoTimeout(10000);
            // the display's address on the network printers' screen; it starts with it when the cashier signs in again
            PrinterSettingSteps.networkPrinterIp(main(), 6, "127.0.0.1");
            SeedSignIn.signOut();
            SeedSignIn.signIn();

            RamStatic.sdkUserState = new SellingManager();
            RamStatic.sdkUserState.clearShoppingCart();
            try (Socket client = server.accept()) {
                client.setSoTimeout(10000);
                assertEquals("{\"type\":4}", frame(client));
                new DataOutputStream(client.getOutputStream()).writeUTF("success");
            }
        }
    }

    @Test
    public void callNumberScreenGetsASoldTicketsNumber() throws Exception {
        PrinterSettingSteps.networkPrinterIp(main(), 5, "127.0.0.1");
        SdkTicket sdkTicket = new SdkTicket(9901L);
        sdkTicket.setSn("20261217009");
        Ticket ticket = new Ticket();
        ticket.setSdkTicket(sdkTicket);
        ticket.setMarkNO("A27");
        TvMarkVo mark = TvMarkVo.buildByTicket(ticket);
        try (ServerSocket server = new ServerSocket(9300, 5, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10000);
            TvMarkFun.getInstance().updateOrder(mark, null);
            try (Socket client = server.accept()) {
                String shown = frame(client);
                assertTrue(shown, shown.contains("A27"));
            }
        } finally {
            TvMarkDao.INSTANCE.deleteByScopeAndUid(mark.getOrderScope(), 9901L);
        }
    }
}
