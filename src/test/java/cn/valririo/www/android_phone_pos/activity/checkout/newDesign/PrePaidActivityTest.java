package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import java.util.List;
import java.util.function.BooleanSupplier;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.db.PrepaidCardCostDao;
import app.db.ProductTable;
import app.db.TicketDao;
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkCashier;
import selling.SellingManager;
import standin.server.DataStore;
import standin.server.StandInServer;

/** A sale paid from the checkout screen with a prepaid card looked up on the server. */
@RunWith(RobolectricTestRunner.class)
public class PrePaidActivityTest {
    private StandInServer server;
    private ActivityController<CheckoutNewActivity> screenController;
    private ActivityController<PrePaidActivity> popController;

    @Before
    public void setUp() throws IOException {
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO product (uid, name, barcode, sellPrice, buyPrice, stock, isCustomerDiscount, enable)"
                + " VALUES (100, 'Tea', '6901', 3, 1, 50, 1, 1)");
        DbHelper.getDatabase().execSQL("INSERT OR REPLACE INTO prepaidcardrule (uid, name, enable, beginDateTime, endDateTime)"
                + " VALUES (7101, 'Gift card', 1, '2026-01-01 00:00:00', '2099-12-31 23:59:59')");
        RamStatic.cashierData = new CashierData(new SdkCashier(7L));
        RamStatic.sdkUserState = new SellingManager();
    }

    @After
    public void tearDown() {
        if (popController != null) popController.destroy();
        if (screenController != null) screenController.destroy();
        DbHelper.getDatabase().execSQL("DELETE FROM product WHERE uid=100");
        DbHelper.getDatabase().execSQL("DELETE FROM prepaidcardrule WHERE uid=7101");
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
    public void aPrepaidCardPaysTheSaleAndItsUseIsSavedWithTheTicket() {
        assertTrue(RamStatic.sdkUserState.addProduct(new Product(ProductTable.getInstance().findByUid(100), BigDecimal.valueOf(2)), false, false));
        screenController = Robolectric.buildActivity(CheckoutNewActivity.class).setup();
        CheckoutNewActivity screen = screenController.get();
        screen.findViewById(R.id.checkout_prepaid_btn).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        popController = Robolectric.buildActivity(PrePaidActivity.class, opened).setup();
        PrePaidActivity pop = popController.get();
        GenNumberKeyboardFragment keyboard = (GenNumberKeyboardFragment) pop.getSupportFragmentManager().findFragmentById(R.id.keyboard_f);
        EditText input = pop.findViewById(R.id.input_tv);

        // a number no card has is answered as not found
        input.setText("PC-0000");
        keyboard.press(GenNumberKeyboardFragment.KEY_OK);
        waitFor(() -> pop.getString(R.string.prepaid_card_can_not_find).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(pop.getString(R.string.prepaid_card_can_not_find), ShadowToast.getTextOfLatestToast());

        // the card of 30 is found and takes the whole 6 of the sale
        input.setText("PC-8101");
        keyboard.press(GenNumberKeyboardFragment.KEY_OK);
        waitFor(() -> pop.getPrepaidCards().size() == 1);
        assertEquals(0, new BigDecimal("6").compareTo(pop.getPrepaidCards().get(0).getThisTimeUse()));
        pop.findViewById(R.id.ok_tv).performClick();
        assertTrue(pop.isFinishing());

        shadowOf(screen).receiveResult(opened, android.app.Activity.RESULT_OK, shadowOf(pop).getResultIntent());
        long uid = RamStatic.sdkUserState.lastSaleUid;
        List<Ticket> tickets = TicketDao.getInstance().queryTickets("uid=?", new String[]{String.valueOf(uid)});
        assertEquals(1, tickets.size());
        String sn = tickets.get(0).getSdkTicket().getSn();
        assertEquals(0, new BigDecimal("6").compareTo(tickets.get(0).getSdkTicket().getTotalAmount()));
        assertEquals(1, DbHelper.count("payment", "payMethodCode=2 AND sn=?", new String[]{sn}));
        assertEquals(8101, PrepaidCardCostDao.getInstance().query("sn=?", new String[]{sn}).get(0).getUid());
        assertTrue(screen.isFinishing());
    }
    @Test
    public void theUseOfAFoundCardIsEditedOnTheAmountScreen() {
        assertTrue(RamStatic.sdkUserState.addProduct(new Product(ProductTable.getInstance().findByUid(100), BigDecimal.valueOf(2)), false, false));
        screenController = Robolectric.buildActivity(CheckoutNewActivity.class).setup();
        CheckoutNewActivity screen = screenController.get();
        screen.findViewById(R.id.checkout_prepaid_btn).performClick();
        popController = Robolectric.buildActivity(PrePaidActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        PrePaidActivity pop = popController.get();
        GenNumberKeyboardFragment keyboard = (GenNumberKeyboardFragment) pop.getSupportFragmentManager().findFragmentById(R.id.keyboard_f);
        ((EditText) pop.findViewById(R.id.input_tv)).setText("PC-8101");
        keyboard.press(GenNumberKeyboardFragment.KEY_OK);
        waitFor(() -> pop.getPrepaidCards().size() == 1);
        shadowOf(Looper.getMainLooper()).idle();

        // the card's row opens the amount screen with its use and balance; 4 typed there is the card's use
        pop.findViewById(R.id.edit_amount_view).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(pop).getNextStartedActivityForResult();
        assertEquals(296, edit.requestCode);
        cn.valririo.www.android_phone_pos.activity.comm.PopEditAmountActivity amountScreen =
                Robolectric.buildActivity(cn.valririo.www.android_phone_pos.activity.comm.PopEditAmountActivity.class, edit.intent).setup().get();
        assertEquals("6.00", ((EditText) amountScreen.findViewById(R.id.amount_input_et)).getText().toString());
        ((EditText) amountScreen.findViewById(R.id.amount_input_et)).setText("4");
        amountScreen.findViewById(R.id.amount_input_ok_btn).performClick();
        shadowOf(pop).receiveResult(edit.intent, shadowOf(amountScreen).getResultCode(), shadowOf(amountScreen).getResultIntent());
        assertEquals(0, new BigDecimal("4").compareTo(pop.getPrepaidCards().get(0).getThisTimeUse()));
    }
}
