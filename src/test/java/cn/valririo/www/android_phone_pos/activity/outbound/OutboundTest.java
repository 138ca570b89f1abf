package cn.valririo.www.android_phone_pos.activity.outbound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.nio.file.Paths;

import app.common.AppConfig;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.ProductTable;
import app.printer.KitchenNetPrinter2;
import app.printer.PrintJobKey;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.OutboundReceiptPrinter;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;
import cn.valririo.www.vo.SdkUser;
import selling.SellingManager;
import standin.server.DataStore;
import standin.server.StandInServer;

/** Outbound: a scanned product gets its quantity, the outbound is submitted and its slip queued; an empty list sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class OutboundTest {
    private StandInServer server;
    private DataStore store;

    @Before
    public void startServer() throws Exception {
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = new StandInServer(store).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        ApiConfig.commonParams.put("account", "shop01");
        RamStatic.sdkUserState = new SellingManager();
        RamStatic.cashierData = new CashierData(new SdkCashier());
        RamStatic.sdkUser = new SdkUser();
        RamStatic.suppliers = new SdkSupplier[0];
        SdkProduct water = new SdkProduct(3001);
        water.setName("Water 500ml");
        water.setBarcode("6900000000011");
        water.setSellPrice(new BigDecimal("1.5"));
        water.setEnable(1);
        ProductTable.getInstance().saveProductOnly(water, 0);
    }

    @After
    public void stopServer() {
        server.stop();
        RamStatic.sdkUser = null;
        RamStatic.suppliers = null;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aScannedProductIsSubmittedAndItsSlipQueued() throws Exception {
        OutboundActivity activity = Robolectric.buildActivity(OutboundActivity.class).setup().get();
        JsonObject account = store.account("shop01");

        // nothing picked: the submit buttons are off, and a remark answered anyway sends nothing
        assertFalse(activity.findViewById(R.id.fun2_btn).isEnabled());
        activity.onActivityResult(277, Activity.RESULT_OK, new Intent().putExtra("remark", ""));
        idle();
        assertFalse(account.has("stockFlowReturns"));

        // manual scan mode: the scan opens the product check, which answers quantity 2
        activity.onKeyboardEvent(new InputEvent(0, "6900000000011"));
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopProductCheckActivity.class.getName(), check.getComponent().getClassName());
        PopProductCheckActivity pop = Robolectric.buildActivity(PopProductCheckActivity.class, check).setup().get();
        ((EditText) pop.findViewById(R.id.qty_et)).setText("2");
        pop.findViewById(R.id.ok_btn).performClick();
        activity.onActivityResult(22, shadowOf(pop).getResultCode(), shadowOf(pop).getResultIntent());
        assertTrue(activity.findViewById(R.id.fun2_btn).isEnabled());

        AppConfig.context = RuntimeEnvironment.getApplication();
        AppConfig.kitchenPrinterIpInfo1 = "127.0.0.1";
        AppConfig.printManager.stopPrintService(); // a print thread left by an earlier test would take the job
        KitchenNetPrinter2 printer = new KitchenNetPrinter2(1);
        AppConfig.printManager.addPrinter(printer);
        printer.addJobIfAbsent(new PrintJobKey(OutboundReceiptPrinter.class, 0L));
        try {
            // direct submit: the remark screen answers, the outbound goes to the server
            activity.findViewById(R.id.fun2_btn).performClick();
            assertEquals(277, shadowOf(activity).getNextStartedActivityForResult().requestCode);
            activity.onActivityResult(277, Activity.RESULT_OK, new Intent().putExtra("remark", "damaged"));
            idle();

            JsonArray flows = account.getAsJsonArray("stockFlowReturns");
            assertEquals(1, flows.size());
            JsonObject flow = flows.get(0).getAsJsonObject();
            assertEquals("damaged", flow.get("remarks").getAsString());
            assertEquals(17, flow.get("stockflowTypeNumber").getAsInt());
            JsonObject item = flow.getAsJsonArray("stockFlowItems").get(0).getAsJsonObject();
            assertEquals(3001L, item.get("productUid").getAsLong());
            assertEquals(0, new BigDecimal("2").compareTo(item.get("updateStock").getAsBigDecimal()));
            assertTrue(printer.getPendingJobs().peek() instanceof OutboundReceiptPrinter);
        } finally {
            AppConfig.printManager.unregisterPrinter(printer);
        }
    }
}
