/*
 * Runs adding a product from the main screen's menu, end to end. A menu answer of 5 is fed
 * straight to MainActivity. The add screen it starts is then built from the intent it recorded,
 * and a save is tried three times in turn. The first two saves must keep the screen open with a
 * refusal toast, and the third must finish it and write the row that ProductTable reads back.
 * After the add screen's result is handed back to main, a bus scan of the new barcode must put the
 * product into the shared cart.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.common.RamStatic;
import app.db.DbHelper;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.activity.product.ProductAddActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkProduct;
import standin.server.StandInServer;

/** Menu code 5: the product added is kept in the product table, and a scan of its barcode then sells it; a blank name or a price that is no number is refused. */
@RunWith(RobolectricTestRunner.class)
public class ProductAddFromMenuTest {

    private StandInServer server;
    /**
     * Controllers are kept as fields so tearDown can close whichever screens the test got as far
     * as building; each stays null if the test stops before building it.
     */
    private ActivityController<MainActivity> screen;
    private ActivityController<ProductAddActivity> add;

    @Before
    public void signIn() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        // The add screen is closed before main, the reverse of the order the two were opened in.
        if (add != null) {
            add.pause().stop().destroy();
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // The product saved by the test is deleted by its barcode, so the next run starts without
        // a row for it.
        DbHelper.getDatabase().execSQL("DELETE FROM product WHERE barcode=?", new Object[]{"6977001"});
        // The scan leaves a line in the shared cart, so the cart is emptied to keep it out of
        // later tests.
        RamStatic.sdkUserState.resetCart();
        server.stop();
        SeedSignIn.signOut();
    }

    @Test
    public void aNamedProductIsSavedAndSoldByItsBarcodeABlankNameAndAPriceOfADotAreRefused() throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        MainActivity main = screen.get();
        // Stands in for the menu screen answering with entry 5, so main starts the add screen
        // without the menu being built.
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 5));
        // Runs main's queued work so the add screen's start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(20, opened.requestCode);
        // The add screen is built from the very intent main started, so every extra main put on it
        // reaches the screen.
        add = Robolectric.buildActivity(ProductAddActivity.class, opened.intent).setup();
        ProductAddActivity screenAdd = add.get();
        ((EditText) screenAdd.findViewById(R.id.barcode_et)).setText("6977001");
        ((EditText) screenAdd.findViewById(R.id.sell_price_et)).setText("2.5");

        // The name is still blank at this point, so the save must be refused and the screen must
        // stay open.
        screenAdd.findViewById(R.id.save_btn).performClick();
        assertEquals(screenAdd.getString(R.string.product_add_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(screenAdd.isFinishing());

        ((EditText) screenAdd.findViewById(R.id.name_et)).setText("Lemonade");
        ((EditText) screenAdd.findViewById(R.id.sell_price_et)).setText(".");
        // A lone dot counts as no price, even though a name is set now.
        screenAdd.findViewById(R.id.save_btn).performClick();
        assertEquals(screenAdd.getString(R.string.product_add_price_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(screenAdd.isFinishing());
        ((EditText) screenAdd.findViewById(R.id.sell_price_et)).setText("2.50");
        screenAdd.findViewById(R.id.save_btn).performClick();
        assertTrue(screenAdd.isFinishing());
        SdkProduct saved = ProductTable.getInstance().findByBarcode("6977001");
        assertEquals("Lemonade", saved.getName());
        // compareTo is used because BigDecimal.equals also compares scale, and would call 2.5 and
        // 2.50 different.
        assertEquals(0, new BigDecimal("2.5").compareTo(saved.getSellPrice()));
        // Hands the add screen's result code and data to main, as on a return, before the scan is
        // posted.
        shadowOf(main).receiveResult(opened.intent, shadowOf(screenAdd).getResultCode(), shadowOf(screenAdd).getResultIntent());

        // An InputEvent posted on the bus acts as a barcode scan, and the cart is polled instead
        // of being read at once.
        BusProvider.getInstance().post(new InputEvent(0, "6977001"));
        MenuFromStart.waitFor(() -> !RamStatic.sdkUserState.state.products.isEmpty());
        assertEquals("Lemonade", RamStatic.sdkUserState.state.products.get(0).getSdkProduct().getName());
    }
}
