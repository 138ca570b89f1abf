package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Collections;

import app.common.AppConfig;
import app.common.AppSettings;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;

/**
 * A sale's kitchen ticket: the router sends a dish flagged for kitchen printer 1 to the network
 * kitchen printer in slot 1, which lays the dish out with its quantity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KitchenRouteTest {

    @Test
    public void dishFlaggedForKitchenOneIsQueuedOnThatPrinter() {
        AppConfig.context = RuntimeEnvironment.getApplication();
        AppConfig.kitchenPrinterIpInfo1 = "127.0.0.1";
        AppSettings.useCategoryKitchenPrinter = false;
        KitchenNetPrinter2 printer = new KitchenNetPrinter2(1);
        assertTrue(AppConfig.printManager.addPrinter(printer));
        printer.addJobIfAbsent(new PrintJobKey(KitchenTicketPrinter.class, 1L));
        try {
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
        } finally {
            AppConfig.printManager.unregisterPrinter(printer);
        }
    }
}
