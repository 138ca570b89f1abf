package cn.valririo.www.android_phone_pos.activity.main.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.payment2.CheckoutSession;
import cn.garravan.valririo.checkout.data.DBHelper;
import cn.garravan.valririo.checkout.data.DataProviderManager;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.vo.SdkCashier;
import selling.SellingManager;
import standin.server.DataStore;
import standin.server.StandInServer;

/** A coupon code scanned into the order: the server validates it, and the product its promotion is for comes in at the coupon's price. */
@RunWith(RobolectricTestRunner.class)
public class ScanningCouponOrderActivityTest {
    private StandInServer server;
    private ActivityController<ScanningCouponOrderActivity> controller;

    @Before
    public void setUp() throws IOException {
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO product (uid, name, barcode, sellPrice, buyPrice, stock, enable)"
                + " VALUES (103, 'Mug', '7003', 20, 1, 9, 1)");
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO promotionrule (uid, promotionCouponUid, name, enable, forShop)"
                + " VALUES (901, 77, 'Mug coupon', 1, 1)");
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO promotionproductdiscount (uid, promotionRuleUid, productUid, discountType, discount)"
                + " VALUES (902, 901, 103, 1, 75)");
        RamStatic.initDataProvider();
        RamStatic.cashierData = new CashierData(new SdkCashier(7L));
        RamStatic.sdkUserState = new SellingManager();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        DbHelper.getDatabase().execSQL("DELETE FROM product WHERE uid=103");
        DbHelper.getDatabase().execSQL("DELETE FROM promotionrule WHERE uid=901");
        DbHelper.getDatabase().execSQL("DELETE FROM promotionproductdiscount WHERE uid=902");
        DataProviderManager.setDataProvider(null);
        DBHelper.setDatabase(null);
        RamStatic.sdkUserState = new SellingManager();
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) {
        long until = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aScannedCouponBringsItsProductAtTheCouponPriceAndAnUnknownCodeBringsNothing() {
        controller = Robolectric.buildActivity(ScanningCouponOrderActivity.class).setup();
        ScanningCouponOrderActivity screen = controller.get();
        EditText code = screen.findViewById(R.id.scanning_coupon_code_et);

        code.setText("NOPE-1");
        screen.findViewById(R.id.scanning_coupon_ok_btn).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no such coupon"));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no such coupon"));
        assertTrue(RamStatic.sdkUserState.state.salingPlus.isEmpty());

        code.setText("MUG-25");
        screen.findViewById(R.id.scanning_coupon_ok_btn).performClick();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(1, RamStatic.sdkUserState.state.salingPlus.size());
        assertEquals("MUG-25", RamStatic.sdkUserState.state.promotionCoupons.get(0).getCode());
        assertEquals(0, new BigDecimal("15").compareTo(CheckoutSession.payableTotal()));
    }
}
