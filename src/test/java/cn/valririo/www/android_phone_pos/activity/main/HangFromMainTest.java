package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;
import app.db.DbHelper;
import app.printer.KitchenNetPrinter2;
import app.printer.PrintJobKey;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.PrintReceiptTask;
import cn.valririo.www.mo.Product;
import cn.garravan.valririo.sync.entity.SyncClientPrintTemplate;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.SdkProduct;
import selling.SellingManager;
import standin.server.StandInServer;

/** The hang jobs as the selling screen starts them: get a hung order, hang with nothing, the table slip. */
@RunWith(RobolectricTestRunner.class)
public class HangFromMainTest {

    private StandInServer server;
    private ActivityController<MainActivity> screen;
    private final int versionType = AppSettings.versionType;

    @Before
    public void setUp() throws Exception {
        server = MainScreenSignIn.start();
        AppSettings.hangMode = 0;
        AppSettings.hangDeviceMode = 0;
        RamStatic.sdkUserState = new SellingManager();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        AppSettings.versionType = versionType;
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().remove("hangTablePrint").commit();
        DbHelper.getDatabase().execSQL("DELETE FROM hangOrderItem WHERE productUid=9100");
        DbHelper.getDatabase().execSQL("DELETE FROM hangReceipt");
        DbHelper.getDatabase().execSQL("DELETE FROM restaurantTable WHERE uid=11");
        DbHelper.getDatabase().execSQL("DELETE FROM restaurantArea WHERE uid=1");
        ManagerApp.afterAccountSync();
        RamStatic.sdkUserState = new SellingManager();
        server.stop();
    }

    private MainActivity open() {
        screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static void cartOfTea() {
        SdkProduct tea = new SdkProduct(9100);
        tea.setName("Tea");
        tea.setSellPrice(new BigDecimal("3"));
        Product line = new Product(tea, new BigDecimal(2));
        line.setManualDiscount(new BigDecimal(100));
        RamStatic.sdkUserState.sellingData.products.add(line);
        RamStatic.sdkUserState.sellingData.amount = new BigDecimal(6);
    }

    @Test
    public void getHangIsRefusedWhileTheCartHoldsAnythingAndOpensTheHangListWhenEmpty() {
        ManagerApp.afterAccountSync();
        MainActivity main = open();
        RamStatic.sdkUserState.state.cartProducts.add(new Product(new SdkProduct(9100), BigDecimal.ONE));
        ClickGuard.reset();
        main.findViewById(R.id.hang_get_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the click debouncer lets the next click through
        assertEquals(main.getString(R.string.selling_warning), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        RamStatic.sdkUserState.state.cartProducts.clear();
        ClickGuard.reset(); // and so does the screen's own tap guard
        main.findViewById(R.id.hang_get_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // the seed's store has tables: its hung orders are listed on the table screen
        assertEquals("cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity", next.getComponent().getClassName());
    }

    @Test
    public void hangingAnEmptyCartShowsItsMessage() {
        ManagerApp.afterAccountSync();
        MainActivity main = open();
        // the hang-add answer (request 48), as its OK gives it; the cart is empty
        main.onActivityResult(48, Activity.RESULT_OK, new Intent().putExtra("remark", ""));
        assertEquals(main.getString(R.string.no_hang_add_product), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DbHelper.count("hangReceipt", null, null));
    }

    @Test
    public void aHungOrderPrintsItsTableSlip() {
        ManagerApp.afterAccountSync();
        AppConfig.printManager.stopPrintService();
        java.util.List<cn.valririo.www.vo.LocalClientPrinter> clientPrinters = AppConfig.localClientPrinters;
        AppConfig.localClientPrinters = new ArrayList<>(); // no printer set up per client: the one below is the till's own
        AppSettings.versionType = 1;
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("hangTablePrint", true).commit();
        KitchenNetPrinter2 printer = new KitchenNetPrinter2(0);
        assertTrue(AppConfig.printManager.addPrinter(printer));
        printer.addJobIfAbsent(new PrintJobKey(PrintReceiptTask.class, 0L));
        int width = printer.getMaxLineLength();
        SyncClientPrintTemplate receipt = new SyncClientPrintTemplate(); // the store's receipt layout
        receipt.setTemplateType(0);
        receipt.setTemplateSize(width == 32 ? 0 : width == 64 ? 2 : 1);
        receipt.setJsonData("#{桌台}\n#{商品信息}\n");
        receipt.setMetaData("{}");
        AppSettings.printTemplates = new ArrayList<>(Collections.singletonList(receipt));
        try {
            cartOfTea();
            ClickGuard.reset();
            HangTableActivity tables = Robolectric.buildActivity(HangTableActivity.class).setup().get();
            ((ListView) tables.findViewById(R.id.table_ls)).performItemClick(null, 0, 0);
            Intent started = shadowOf(tables).getNextStartedActivityForResult().intent;
            shadowOf(tables).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("cnt", 2));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, printer.getPendingJobs().size());
            BasePrintJob job = printer.getPendingJobs().peek();
            assertTrue(job instanceof PrintReceiptTask);
            String text = String.join("", job.toPrintStrings(printer));
            assertTrue(text, text.matches("(?s).*Tea +3.00 +2 +6.00.*"));
            assertTrue(text, text.contains("H1")); // the seed's first table
        } finally {
            AppConfig.printManager.unregisterPrinter(printer);
            AppSettings.printTemplates = new ArrayList<>();
            AppConfig.localClientPrinters = clientPrinters;
        }
    }
}
