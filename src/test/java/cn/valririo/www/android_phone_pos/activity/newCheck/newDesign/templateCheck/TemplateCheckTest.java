package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import java.math.BigDecimal;
import java.nio.file.Paths;

import app.common.AppConfig;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.CheckProductDao;
import app.db.DbHelper;
import app.db.ProductTable;
import app.printer.KitchenNetPrinter2;
import app.printer.PrintJobKey;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanParticipant;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.hardware.printer.oject.StockCheckPrinter;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import selling.SellingManager;
import session.AppSession;
import standin.server.DataStore;
import standin.server.StandInServer;

/** Stock-taking on a template: nothing counted is not committed; a count is submitted, written to the local stock and its slip printed. */
@RunWith(RobolectricTestRunner.class)
public class TemplateCheckTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        ApiConfig.commonParams.put("account", "shop01");
        RamStatic.sdkUserState = new SellingManager();
        RamStatic.cashierData = new CashierData();
        RamStatic.cashierData.setLoginCashier(new SdkCashier());
        ProductTable.getInstance();
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO stockTakingTemplate (id, userId, uid, name, enable, createdDatetime, sysUpdateDatetime, isNeedAudit)"
                + " VALUES (9001, 10001, 9001, 'Shelf A', 1, '2026-12-01 00:00:00', '2026-12-01 00:00:00', 0)");
        SyncStockTakingPlan plan = new SyncStockTakingPlan();
        plan.setUid(9001);
        plan.setPlanName("Shelf A");
        plan.setPlanType(-9996);
        AppSession.currentPlan = plan;
        SyncStockTakingPlanParticipant participant = new SyncStockTakingPlanParticipant();
        participant.setUid(1);
        AppSession.currentParticipant = participant;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theSeedsTemplateChosenFromMenuSixListsItsProductsAndNamesOneOutOfScope() throws Exception {
        server.stop();
        server = SeedSignIn.startServer();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        try {
            shadowOf(main.get()).callOnActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 6));
            idle();
            Intent opened = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(StockTakingTemplateSelectActivity.class.getName(), opened.getComponent().getClassName());
            StockTakingTemplateSelectActivity templates = Robolectric.buildActivity(StockTakingTemplateSelectActivity.class, opened).setup().get();
            ListView names = templates.findViewById(R.id.list_ls);
            int drinks = 0;
            while (!"Drinks shelf".equals(names.getAdapter().getItem(drinks))) {
                drinks++; // this class's other test keeps a template of its own
            }
            names.performItemClick(null, drinks, drinks);
            TemplateCheckActivity check = Robolectric.buildActivity(TemplateCheckActivity.class,
                    shadowOf(templates).getNextStartedActivity()).setup().get();
            idle();
            // the Drinks category's products, but its case (a case is counted through its items)
            assertEquals(2, ((ListView) check.findViewById(R.id.lv)).getAdapter().getCount());

            // the chips are no drink: scanned, they are named out of the check's scope
            main.pause(); // the selling screen is behind the check and takes no scan
            BusProvider.getInstance().post(new InputEvent(0, "6900000000035"));
            idle();
            Intent notInScope = shadowOf(check).getNextStartedActivity();
            assertEquals(PopProductNotInScopeActivity.class.getName(), notInScope.getComponent().getClassName());
            assertEquals("Potato Chips", ((Product) notInScope.getSerializableExtra("product")).getSdkProduct().getName());
        } finally {
            main.stop().destroy();
        }
    }

    @Test
    public void aCountIsSubmittedWrittenLocallyAndItsSlipPrinted() throws Exception {
        TemplateCheckActivity activity = Robolectric.buildActivity(TemplateCheckActivity.class).setup().get();
        activity.findViewById(R.id.ok_btn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity()); // nothing counted: the commit screen does not open

        AppConfig.context = RuntimeEnvironment.getApplication();
        AppConfig.kitchenPrinterIpInfo1 = "127.0.0.1";
        KitchenNetPrinter2 printer = new KitchenNetPrinter2(1);
        AppConfig.printManager.addPrinter(printer);
        printer.addJobIfAbsent(new PrintJobKey(StockCheckPrinter.class, 0L));
        try {
            SdkProduct water = new SdkProduct(3001);
            water.setName("Water 500ml");
            water.setBarcode("6900000000011");
            water.setEnable(1);
            ProductTable.getInstance().saveProductOnly(water, 0);
            SdkProductCK counted = new SdkProductCK();
            counted.setSdkProduct(water);
            counted.setPlanUid(9001L);
            counted.setParticipantUid(1L);
            counted.setUpdateStock(new BigDecimal("42"));
            CheckProductDao.getInstance().save(counted);

            // the commit screen answers: submit, print the slip
            activity.onActivityResult(408, Activity.RESULT_OK, new Intent().putExtra("checked", true));
            idle();

            assertEquals(0, new BigDecimal("42").compareTo(ProductTable.getInstance().findStock(3001)));
            assertFalse(printer.getPendingJobs().isEmpty());
            assertTrue(printer.getPendingJobs().peek() instanceof StockCheckPrinter);
        } finally {
            AppConfig.printManager.unregisterPrinter(printer);
            CheckProductDao.getInstance().clearAll();
        }
    }
}
