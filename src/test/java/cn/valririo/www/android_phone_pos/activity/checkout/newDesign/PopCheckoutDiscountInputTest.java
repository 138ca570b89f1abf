package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.common.RamStatic;
import app.db.DbHelper;
import app.db.ProductTable;
import app.payment2.CheckUtil;
import app.payment2.CheckoutSession;
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCashier;
import selling.SellingManager;

/** The whole-order discount typed from the checkout screen. */
@RunWith(RobolectricTestRunner.class)
public class PopCheckoutDiscountInputTest {
    private ActivityController<CheckoutNewActivity> screenController;
    private ActivityController<PopCheckoutDiscountInput> popController;

    @Before
    public void setUp() {
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO product (uid, name, barcode, sellPrice, buyPrice, stock, isCustomerDiscount, enable)"
                + " VALUES (100, 'Tea', '6901', 3, 1, 50, 1, 1)");
        RamStatic.cashierData = new CashierData(new SdkCashier(7L));
        RamStatic.sdkUserState = new SellingManager();
    }

    @After
    public void tearDown() {
        // the screens leave the shared event bus
        if (popController != null) popController.destroy();
        if (screenController != null) screenController.destroy();
        DbHelper.getDatabase().execSQL("DELETE FROM product WHERE uid=100");
        RamStatic.sdkUserState = new SellingManager();
        CheckUtil.clear();
    }

    @Test
    public void aRateTypedOnTheCheckoutScreenLowersTheTotalAndADeductionAboveItIsRefused() {
        Product line = new Product(ProductTable.getInstance().findByUid(100), BigDecimal.valueOf(4));
        assertTrue(RamStatic.sdkUserState.addProduct(line, false, false));
        screenController = Robolectric.buildActivity(CheckoutNewActivity.class).setup();
        CheckoutNewActivity screen = screenController.get();
        screen.findViewById(R.id.checkout_discount_btn).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        popController = Robolectric.buildActivity(PopCheckoutDiscountInput.class, opened).setup();
        PopCheckoutDiscountInput pop = popController.get();
        GenNumberKeyboardFragment keyboard = (GenNumberKeyboardFragment) pop.getSupportFragmentManager().findFragmentById(R.id.keyboard_f);

        // a deduction of 99 on a sale of 12 is refused and the total stays
        pop.findViewById(R.id.sub_money_btn).performClick();
        keyboard.setValue("99");
        assertEquals("扣减金额不能大于可折扣总额", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new BigDecimal("12").compareTo(CheckoutSession.payableTotal()));
        keyboard.setValue("0");

        // a rate of 90 typed and confirmed: the sale comes to 10.80
        pop.findViewById(R.id.discount_btn).performClick();
        keyboard.press("9");
        keyboard.press("0");
        long until = System.currentTimeMillis() + 5000;
        while (CheckoutSession.baseRate().compareTo(new BigDecimal("90")) != 0 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        keyboard.press(GenNumberKeyboardFragment.KEY_OK);
        assertTrue(pop.isFinishing());
        assertEquals(0, new BigDecimal("10.8").compareTo(CheckoutSession.payableTotal()));

        shadowOf(screen).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertEquals(MoneyUtil.formatMoney(new BigDecimal("10.8")),
                ((TextView) screen.findViewById(R.id.checkout_total_tv)).getText().toString());
    }
}
