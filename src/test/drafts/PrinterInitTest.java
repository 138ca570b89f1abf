package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

import app.printer.BasePrinter;
import app.printer.ConnectedPrinter;
import app.printer.KitchenNetPrinter2;
import app.printer.PrintJobKey;
import app.printer.PrintManager;
import app.printer.TscNetPrinter;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.PrinterTestJob;
import cn.valririo.www.hardware.printer.oject.TestPrinter;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;

/*
 * Parked outside the test sources until PrinterInit compiles (it waits on the job classes it
 * registers); then: move to src/test/java/app/common, and make ManagerApp.afterAccountSync's two
 * runStep calls direct calls to PrinterInit.refreshUsbDevices/initPrinterConfig.
 */
/**
 * After the account sync, PrinterInit copies the printer settings and sets up the printers they
 * name, each with the job kinds PrinterInit gives it; a job queued for one comes out on its socket
 * (printer addresses are settings, pointed at this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterInitTest {

    private final PrintManager manager = AppConfig.printManager;

    @Before
    public void setUp() {
        ValririoAccount account = new ValririoAccount("shop", "secret", true);
        account.setUserId(1);
        account.setValririoTocken(new ValririoTocken());
        RamStatic.loginAccount = account;
    }

    @After
    public void tearDown() {
        manager.stopPrintService();
        for (BasePrinter printer : manager.getPrinters()) {
            manager.unregisterPrinter(printer);
        }
    }

    private static void setting(String key, String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    private <T extends BasePrinter> T registered(Class<T> type) {
        for (BasePrinter printer : manager.getPrinters()) {
            if (type.isInstance(printer)) {
                return type.cast(printer);
            }
        }
        return null;
    }

    /** Everything the printer sends on one connection, until it closes it or goes quiet. */
    private static String received(ServerSocket server) throws Exception {
        try (Socket client = server.accept()) {
            client.setSoTimeout(3000);
            InputStream in = client.getInputStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            try {
                int n;
                while ((n = in.read(buf)) != -1) {
                    got.write(buf, 0, n);
                }
            } catch (java.net.SocketTimeoutException quiet) {
                // the printer keeps the connection open
            }
            return new String(got.toByteArray(), Charset.forName("GB18030"));
        }
    }

    @Test
    public void networkReceiptPrinterFromTheSettingsPrintsAQueuedJob() throws Exception {
        setting("kitchenPrinterIpInfo", "127.0.0.1");
        ManagerApp.afterAccountSync();

        KitchenNetPrinter2 printer = registered(KitchenNetPrinter2.class);
        assertNotNull(printer);
        assertTrue(printer.getJobs().contains(new PrintJobKey(TestPrinter.class, 0L)));
        try (ServerSocket server = new ServerSocket(ConnectedPrinter.PORT, 5, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10000);
            assertEquals(1, manager.addPrintJob(new TestPrinter(), 0L));
            assertTrue(received(server).contains("\r\n"));
        }
    }

    @Test
    public void networkLabelPrinterFromTheSettingsPrintsATestLabelInTsc() throws Exception {
        AppSettings.labelPrinterEnabled = true;
        setting("labelPrinterIpInfo", "127.0.0.1");
        ManagerApp.afterAccountSync();

        TscNetPrinter printer = registered(TscNetPrinter.class);
        assertNotNull(printer);
        assertTrue(printer.getJobs().contains(new PrintJobKey(PrinterTestJob.class, 0L)));
        try (ServerSocket server = new ServerSocket(9100, 5, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10000);
            assertEquals(1, manager.addPrintJob(new PrinterTestJob(), 0L));
            String commands = received(server);
            assertTrue(commands, commands.startsWith("SIZE "));
            assertTrue(commands, commands.contains("PRINT 1,"));
        }
    }
}
