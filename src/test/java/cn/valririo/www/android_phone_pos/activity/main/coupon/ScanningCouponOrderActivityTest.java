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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.function.BooleanSupplier;

import app.common.RamStatic;
import app.db.DbHelper;
import app.payment2.CheckoutSession;
import cn.garravan.valririo.checkout.data.DBHelper;
import cn.garravan.valririo.checkout.data.DataProviderManager;
import cn.valririo.www.android_phone_pos.valririo.R;
import selling.SellingManager;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import standin.server.StandInServer;

/** A coupon code scanned into the order: the server validates it, and the product its promotion is for comes in at the coupon's price. */
@RunWith(RobolectricTestRunner.class)
public class ScanningCouponOrderActivityTest {
    private StandInServer server;
    private ActivityController<ScanningCouponOrderActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
        SeedSignIn.signIn();
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO product (uid, name, barcode, sellPrice, buyPrice, stock, enable)"
                + " VALUES (103, 'Mug', '7003', 20, 1, 9, 1)");
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO promotionrule (userId, uid, promotionCouponUid, name, enable, forShop)"
                + " VALUES (10001, 901, 77, 'Mug coupon', 1, 1)"); // a rule of the signed-in store
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO promotionproductdiscount (uid, promotionRuleUid, productUid, discountType, discount)"
                + " VALUES (902, 901, 103, 1, 75)");
        RamStatic.initDataProvider();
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
