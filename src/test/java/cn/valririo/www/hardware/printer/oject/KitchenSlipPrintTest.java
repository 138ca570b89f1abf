package cn.valririo.www.hardware.printer.oject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import app.common.AppConfig;
import app.common.AppSettings;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import standin.server.StandInServer;
import app.printer.KitchenNetPrinter2;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;

/**
 * Kitchen slips of a table order, laid out for the network kitchen printer: the order's status,
 * table, dishes with their quantities and remarks, and the cut at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class KitchenSlipPrintTest {

    @Before
    public void setUp() {
        AppConfig.context = RuntimeEnvironment.getApplication();
    }

    private static Ticket tableOrder() {
        SdkTicket sdkTicket = new SdkTicket(8801L);
        sdkTicket.setSn("20261217001");
        sdkTicket.setDatetime("2026-12-17 12:30:00");
        Ticket ticket = new Ticket();
        ticket.setSdkTicket(sdkTicket);
        ticket.setMarkNO("18");
        SdkRestaurantTable table = new SdkRestaurantTable();
        table.setRestaurantAreaName("Hall");
        table.setName("A3");
        ticket.setSdkRestaurantTables(Arrays.asList(table));
        ticket.setRemark("no chili");
        return ticket;
    }

    private static Product dish(String name, String qty, String remark) {
        SdkProduct sdkProduct = new SdkProduct(1L);
        sdkProduct.setName(name);
        Product product = new Product(sdkProduct, new BigDecimal(qty));
        product.setRemarks(remark);
        return product;
    }

    /**
     * The lines the job lays out for the network kitchen printer. (The ESC/POS writer can't be
     * read back here: its tag markers are blanked in the source, so it skips every text line.)
     */
    private static String print(BasePrintJob job) {
        KitchenNetPrinter2 printer = new KitchenNetPrinter2(0);
        job.setMaxLineLen(printer.getMaxLineLength());
        return String.join("", job.toPrintStrings(printer));
    }

    @Test
    public void addedDishesPrintOnOneSlipWithTheirQuantities() {
        ProductTicketPrinter job = new ProductTicketPrinter(tableOrder(),
                Arrays.asList(dish("Mapo Tofu", "2", "less oil"), dish("Rice", "3", null)), 0L);
        job.printState = 4;
        String text = print(job);

        assertTrue(text, text.contains(AppConfig.context.getString(
                cn.valririo.www.android_phone_pos.valririo.R.string.kitchen_receipt_add)));
        assertTrue(text, text.contains("Hall-A3"));
        assertTrue(text, text.contains("NO.20261217001"));
        assertTrue(text, text.contains("Mapo Tofu x2"));
        assertTrue(text, text.contains("less oil"));
        assertTrue(text, text.contains("Rice x3"));
        assertTrue(text, text.contains("no chili"));
        assertTrue(text, text.contains("\u001dV"));
    }

    @Test
    public void oneSlipPerDishRepeatsTheHeader() {
        TicketItemsReceipt job = new TicketItemsReceipt(tableOrder(),
                Arrays.asList(dish("Mapo Tofu", "1", null), dish("Rice", "2", null)), 0L);
        String text = print(job);

        assertEquals(text, 2, text.split("NO.20261217001", -1).length - 1);
        assertTrue(text, text.indexOf("1. Mapo Tofu x1") < text.indexOf("2. Rice x2"));
    }

    @Test
    public void aKitchenTemplateSetByTheClientHeadsTheSlip() throws Exception {
        StandInServer server = SeedSignIn.startServer();
        SeedSignIn.signIn(); // the seed's 48-column kitchen template and the store's name come with the account's sync
        try {
            String text = print(new ProductListPrinter(tableOrder(), Arrays.asList(dish("Rice", "3", null)), 0L));
            assertTrue(text, text.contains("Corner Shop kitchen"));
            assertTrue(text, text.contains("Rice x3"));
            assertFalse(text, text.contains("NO.20261217001"));
        } finally {
            AppSettings.printTemplates = new ArrayList<>(); // the synced templates go with the test
            SeedSignIn.signOut(); // what the sign-in left goes with the test
            server.stop();
        }
    }
}
