package app.printer;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import app.common.AppConfig;
import app.common.AppSettings;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;
import standin.server.StandInServer;

/**
 * A sale's kitchen ticket: with kitchen printer 1's address set, the sign-in sets that printer up
 * with the kitchen jobs PrinterInit gives a kitchen slot; the router sends a dish flagged for
 * kitchen printer 1 there, laid out with its quantity, and no receipt job goes to it.
 */
@RunWith(RobolectricTestRunner.class)
public class KitchenRouteTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        AppConfig.printManager.stopPrintService();
        for (BasePrinter printer : new ArrayList<>(AppConfig.printManager.getPrinters())) {
            AppConfig.printManager.unregisterPrinter(printer);
        }
        SeedSignIn.signOut(); // what the sign-in left goes with the test
        server.stop();
    }

    @Test
    public void dishFlaggedForKitchenOneIsQueuedOnThatPrinter() {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("kitchenPrinterIpInfo1", "127.0.0.1").commit();
        SeedSignIn.signIn();
        AppConfig.printManager.stopPrintService();
        KitchenNetPrinter2 printer = null;
        for (BasePrinter each : AppConfig.printManager.getPrinters()) {
            if (each instanceof KitchenNetPrinter2 && each.getJobId() == 1) {
                printer = (KitchenNetPrinter2) each;
            }
        }
        assertNotNull(printer);
        assertTrue(printer.getJobs().contains(new PrintJobKey(KitchenTicketPrinter.class, 1L)));
        assertTrue(!printer.getJobs().contains(new PrintJobKey(cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer.class, 0L)));

        SdkProduct dish = new SdkProduct(1L);
        dish.setName("Mapo Tofu");
        dish.setAttribute2("y");
        SdkTicket sdkTicket = new SdkTicket(8802L);
        sdkTicket.setSn("20261217002");
        sdkTicket.setDatetime("2026-12-17 12:40:00");
        Ticket ticket = new Ticket();
        ticket.setSdkTicket(sdkTicket);

        TicketPrintRouter.routeKitchenProducts(ticket,
                Collections.singletonList(new Product(dish, new BigDecimal("2"))), 0, 0, null);

        assertEquals(1, printer.getPendingJobs().size());
        BasePrintJob job = printer.getPendingJobs().peek();
        assertTrue(job instanceof KitchenTicketPrinter);
        String text = String.join("", job.toPrintStrings(printer));
        assertTrue(text, text.contains("Mapo Tofu x2"));
        assertTrue(text, text.contains("NO.20261217002"));
    }
}
