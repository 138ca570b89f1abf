package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkProduct;

/**
 * The app's printer set-up after the account sync: the cloud printer stored in the database and
 * the network label printer of the settings are registered with their job kinds, and a price label
 * for a product goes to the label printer with the product's name and price.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterStartTest {

    @Test
    public void afterTheAccountSyncTheConfiguredPrintersAreRegisteredAndTakeAPriceLabel() {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("labelPrinterIpInfo", "127.0.0.1").commit();
        AppSettings.labelPrinterEnabled = true;
        SdkCloudPrinter stored = new SdkCloudPrinter();
        stored.setUid(7);
        stored.setBrand(1);
        stored.setServerId("sn-7");
        stored.setServerSecretKey("key-7");
        stored.setServerName("front desk");
        CloudPrinterDao.getInstance().insert(stored);
        ValririoAccount account = new ValririoAccount("cashier1", "pw", true);
        account.setUserId(5);
        account.setValririoTocken(new ValririoTocken());
        RamStatic.loginAccount = account;
        RamStatic.valririoAccount = account;
        RamStatic.sdkUser = null; // the store's own data as another test may have left it

        ManagerApp.afterAccountSync();
        AppConfig.printManager.stopPrintService();
        List<BasePrinter> printers = new ArrayList<>(AppConfig.printManager.getPrinters());
        try {
            SdkCloudPrinterA cloud = find(printers, SdkCloudPrinterA.class);
            TscNetPrinter label = find(printers, TscNetPrinter.class);
            assertTrue(AppConfig.printManager.isSupported(new app.printer.PrintJobKey(TicketReceiptRenderer.class, 0L)));

            DbHelper.getDatabase().execSQL("INSERT INTO product (uid, name, barcode, sellPrice, sellPrice2, customerPrice, enable)"
                    + " VALUES (?, ?, ?, ?, ?, ?, 1)", new Object[]{11L, "Jasmine Tea", "6901234567892", "12.50", "11.00", "11.80"});
            SdkProduct tea = ProductTable.getInstance().findByUid(11L);
            SyncProductCommonAttribute attributes = new SyncProductCommonAttribute();
            attributes.setStockPosition("A-3");
            tea.setProductCommonAttribute(attributes);
            LabelPrintProduct item = new LabelPrintProduct();
            Product line = new Product(tea, BigDecimal.ONE);
            line.setModifiedTotalAmount(new BigDecimal("12.50"));
            line.setAmount(new BigDecimal("12.50"));
            item.setProduct(line);
            item.setPrintNum(1);
            SdkLabelPrintingTemplate template = new SdkLabelPrintingTemplate();
            template.setSpecType(10001);
            template.setSpecTypeValue("40*30");
            template.setTemplateJson("#{商品名称} #{单价} #{库位}");
            AppSettings.labelPrintingTemplate = template;

            assertEquals(1, AppConfig.printManager.addPrintJob(new PriceLabelPrinter(item), 0L));
            assertEquals(0, cloud.getPendingJobs().size());
            BasePrintJob job = label.getPendingJobs().peek();
            String text = String.join("|", job.toPrintStrings(label));
            assertTrue(text, text.startsWith("Jasmine Tea 12.5 A-3"));
        } finally {
            for (BasePrinter printer : printers) {
                AppConfig.printManager.unregisterPrinter(printer);
            }
            CloudPrinterDao.getInstance().delete(stored);
            DbHelper.getDatabase().execSQL("DELETE FROM product WHERE uid=?", new Object[]{11L});
            RamStatic.loginAccount = null;
            RamStatic.valririoAccount = null;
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
