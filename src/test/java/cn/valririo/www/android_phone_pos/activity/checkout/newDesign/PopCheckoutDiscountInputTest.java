package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.common.RamStatic;
import app.db.DbHelper;
import app.db.ProductTable;
import app.payment2.CheckUtil;
import app.payment2.CheckoutSession;
import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.evvoVel.PopQuantityInputActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.FeatureSwitch;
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
    @Test
    public void aCustomRoundingTypedOnTheNumberScreenLowersTheTotalAndOneAboveTheSaleIsRefused() {
        RuntimeEnvironment.getApplication().getSharedPreferences(FeatureSwitch.PREFS, Context.MODE_PRIVATE).edit().putBoolean("enabled", true).commit();
        SyncUserOptionExt optionExt = new SyncUserOptionExt();
        optionExt.setAllowCustomAmountRounding(1);
        RamStatic.userOptionExt = optionExt;
        try {
            assertTrue(RamStatic.sdkUserState.addProduct(new Product(ProductTable.getInstance().findByUid(100), BigDecimal.valueOf(4)), false, false));
            screenController = Robolectric.buildActivity(CheckoutNewActivity.class).setup();
            CheckoutNewActivity screen = screenController.get();
            screen.findViewById(R.id.checkout_discount_btn).performClick();
            popController = Robolectric.buildActivity(PopCheckoutDiscountInput.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup();
            PopCheckoutDiscountInput pop = popController.get();
            GenNumberKeyboardFragment keyboard = (GenNumberKeyboardFragment) pop.getSupportFragmentManager().findFragmentById(R.id.keyboard_f);

            // the wipe key's options: custom rounding opens the number screen
            keyboard.getWipeButton().performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.custom_ll).performClick();
            ShadowActivity.IntentForResult input = shadowOf(pop).getNextStartedActivityForResult();
            assertEquals(329, input.requestCode);
            PopQuantityInputActivity number = Robolectric.buildActivity(PopQuantityInputActivity.class, input.intent).setup().get();

            // 99 on a sale of 12 is refused
            ((EditText) number.findViewById(R.id.amount_input_et)).setText("99");
            number.findViewById(R.id.amount_input_ok_btn).performClick();
            shadowOf(pop).receiveResult(input.intent, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());
            assertEquals(pop.getString(R.string.max_money_str, MoneyUtil.format(new BigDecimal("12"))), ShadowToast.getTextOfLatestToast());
            assertEquals(0, new BigDecimal("12").compareTo(CheckoutSession.payableTotal()));

            // 0.5 is taken as the sale's rounding
            number = Robolectric.buildActivity(PopQuantityInputActivity.class, input.intent).setup().get();
            ((EditText) number.findViewById(R.id.amount_input_et)).setText("0.5");
            number.findViewById(R.id.amount_input_ok_btn).performClick();
            shadowOf(pop).receiveResult(input.intent, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());
            assertEquals(0, new BigDecimal("0.5").compareTo((BigDecimal) CheckoutSession.sellingData().discountResult.getDiscountContext().getRoundingMoney()));
        } finally {
            RamStatic.userOptionExt = null;
            RuntimeEnvironment.getApplication().getSharedPreferences(FeatureSwitch.PREFS, Context.MODE_PRIVATE).edit().remove("enabled").commit();
        }
    }
}
