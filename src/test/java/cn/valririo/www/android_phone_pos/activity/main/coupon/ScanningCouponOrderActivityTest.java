package cn.valririo.www.android_phone_pos.activity.main.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListPopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.common.RamStatic;
import app.hang.PosSettings;
import app.payment2.CheckoutSession;
import cn.garravan.valririo.checkout.data.DBHelper;
import cn.garravan.valririo.checkout.data.DataProviderManager;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutFromMain;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import selling.SellingManager;
import standin.server.StandInServer;

/**
 * A coupon code scanned into the order, from the main screen's scan key once the setting is on: the server validates
 * it, the app checks its dates, and the product its promotion is for (the seed's mug and its coupon rule) comes in at
 * the coupon's price.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanningCouponOrderActivityTest {
    private StandInServer server;
    private final MenuFromStart menus = new MenuFromStart();

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        menus.destroyAll();
        PosSettings.setScanningCouponOrder(false);
        DataProviderManager.setDataProvider(null);
        DBHelper.setDatabase(null);
        RamStatic.sdkUserState = new SellingManager();
        server.stop();
    }

    @Test
    public void aScannedCouponBringsItsProductAtTheCouponPriceAndAnUnknownOrEndedCodeBringsNothing() {
        MainActivity main = menus.open(MainActivity.class, SeedSignIn.signIn());
        // the settings, from the menu's icon: scanning coupons into the order
        SettingActivity settings = menus.open(SettingActivity.class, menus.entry(main, R.string.menu_setting));
        settings.findViewById(R.id.scanning_coupon_order_sw).performClick();

        // the scan key offers the coupon scan
        main.findViewById(R.id.scan_mode_iv).performClick();
        ListPopupWindow options = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        options.performItemClick(1);
        android.content.Intent toScan = shadowOf(main).getNextStartedActivity();
        ScanningCouponOrderActivity screen = menus.open(ScanningCouponOrderActivity.class, toScan);
        EditText code = screen.findViewById(R.id.scanning_coupon_code_et);

        code.setText("NOPE-1");
        screen.findViewById(R.id.scanning_coupon_ok_btn).performClick();
        CheckoutFromMain.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no such coupon"));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no such coupon"));
        assertTrue(RamStatic.sdkUserState.state.salingPlus.isEmpty());

        // the seed's spring coupon is known but ended in March 2025: the app's own date check refuses it
        code.setText("SPRING-5");
        screen.findViewById(R.id.scanning_coupon_ok_btn).performClick();
        CheckoutFromMain.waitFor(() -> screen.getString(R.string.coupon_not_valid).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(screen.getString(R.string.coupon_not_valid), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(RamStatic.sdkUserState.state.salingPlus.isEmpty());

        // Alice's own code of the mug coupon
        code.setText("MUG-25-0001");
        screen.findViewById(R.id.scanning_coupon_ok_btn).performClick();
        CheckoutFromMain.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(1, RamStatic.sdkUserState.state.salingPlus.size());
        assertEquals("MUG-25-0001", RamStatic.sdkUserState.state.promotionCoupons.get(0).getCode());
        assertEquals(0, new BigDecimal("15").compareTo(CheckoutSession.payableTotal()));

        // back on the main screen (request 206) the sale shows: the cart bar's amount, its checkout opens the cart
        shadowOf(main).receiveResult(toScan, android.app.Activity.RESULT_OK, null);
        android.widget.TextView amount = main.findViewById(R.id.quick_amount_tv);
        CheckoutFromMain.waitFor(() -> "15".equals(amount.getText().toString()) && !SellingManager.busy); // main drops taps while it sums
        assertEquals("15", amount.getText().toString());
        cn.valririo.www.util.ClickGuard.reset();
        main.findViewById(R.id.checkout_tv).performClick();
        cn.valririo.www.android_phone_pos.activity.main.QuickShoppingCarListActivity cart = menus.open(
                cn.valririo.www.android_phone_pos.activity.main.QuickShoppingCarListActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        cn.valririo.www.util.ClickGuard.reset();
        cart.findViewById(R.id.checkout_tv).performClick();
        cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity checkout = menus.open(
                cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity.class, shadowOf(cart).getNextStartedActivity());
        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        CheckoutFromMain.waitFor(checkout::isFinishing);
        assertEquals(1, app.db.DbHelper.count("ticket", "uid=? AND totalAmount=15",
                new String[]{String.valueOf(RamStatic.sdkUserState.lastSaleUid)}));
    }
}
