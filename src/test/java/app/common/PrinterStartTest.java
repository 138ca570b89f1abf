package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.db.CloudPrinterDao;
import app.db.DbHelper;
import app.db.ProductTable;
import app.printer.BasePrinter;
import app.printer.SdkCloudPrinterA;
import app.printer.TscNetPrinter;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.PriceLabelPrinter;
import cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer;
import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PrinterSettingSteps;
import standin.server.StandInServer;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkProduct;

/**
 * The app's printer set-up: a cloud printer added on its screen and the network label printer set
 * on the label printer screen are registered with their job kinds, and a price label
 * for a product goes to the label printer with the product's name and price.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterStartTest {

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
    public void afterTheAccountSyncTheConfiguredPrintersAreRegisteredAndTakeAPriceLabel() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        PrinterSettingSteps.cloudPrinter(main.get(), 0, "sn-7", "key-7");
        PrinterSettingSteps.labelPrinter(main.get(), "127.0.0.1", -1); // leaving it sets the printers up again
        AppConfig.printManager.stopPrintService();
        List<BasePrinter> printers = new ArrayList<>(AppConfig.printManager.getPrinters());
        try {
            SdkCloudPrinterA cloud = find(printers, SdkCloudPrinterA.class);
            TscNetPrinter label = find(printers, TscNetPrinter.class);
            assertTrue(AppConfig.printManager.isSupported(new app.printer.PrintJobKey(TicketReceiptRenderer.class, 0L)));

            SdkProduct tea = ProductTable.getInstance().findByUid(3002L);
            SyncProductCommonAttribute attributes = new SyncProductCommonAttribute();
            attributes.setStockPosition("A-3");
            tea.setProductCommonAttribute(attributes);
            LabelPrintProduct item = new LabelPrintProduct();
            Product line = new Product(tea, BigDecimal.ONE);
            line.setModifiedTotalAmount(new BigDecimal("4.50"));
            line.setAmount(new BigDecimal("4.50"));
            item.setProduct(line);
            item.setPrintNum(1);
            SdkLabelPrintingTemplate template = new SdkLabelPrintingTemplate();
            template.setSpecType(10001);
            template.setSpecTypeValue("40*30");
            template.setTemplateJson("#{商品名称} #{单价} #{库位}");
            AppSettings.labelPrintingTemplate = template; // nothing in the app sets the price label's template (README, printing)

            assertEquals(1, AppConfig.printManager.addPrintJob(new PriceLabelPrinter(item), 0L));
            assertEquals(0, cloud.getPendingJobs().size());
            BasePrintJob job = label.getPendingJobs().peek();
            String text = String.join("|", job.toPrintStrings(label));
            assertTrue(text, text.startsWith("Orange Juice 1L 4.5 A-3"));
        } finally {
            for (BasePrinter printer : printers) {
                AppConfig.printManager.unregisterPrinter(printer);
            }
            for (SdkCloudPrinter stored : CloudPrinterDao.getInstance().query("serverId=?", new String[]{"sn-7"})) {
                CloudPrinterDao.getInstance().delete(stored);
            }
            main.pause().stop().destroy();
            AppSettings.labelPrinterEnabled = false;
            AppSettings.labelPrintingTemplate = null;
        }
    }

    private static <T> T find(List<BasePrinter> printers, Class<T> type) {
        for (BasePrinter printer : printers) {
            if (type.isInstance(printer)) {
                return type.cast(printer);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + printers);
    }
}
