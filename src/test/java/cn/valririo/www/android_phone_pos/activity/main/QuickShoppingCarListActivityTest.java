/*
 * Checks the cart list screen against the shared SellingManager in RamStatic. One product is put
 * into the cart from main, and the cart screen is built from the intent that main's checkout
 * started. A detail-screen answer with quantity 0 is then delivered straight to the cart's
 * onActivityResult, which must empty the cart. After that the cart's own checkout must only show a
 * toast and start nothing. tearDown destroys the tracked screens and swaps in a fresh
 * SellingManager.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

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

import app.common.RamStatic;
import app.db.DbHelper;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import selling.SellingManager;
import standin.server.StandInServer;

/** The cart screen lists the sale; a line set to 0 on its detail screen leaves it, and an emptied cart does not go to checkout. */
@RunWith(RobolectricTestRunner.class)
public class QuickShoppingCarListActivityTest {

    private StandInServer server;
    /**
     * Tracks every screen this test starts, so tearDown can destroy them all.
     */
    private final MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        // A new SellingManager replaces the shared one, so no line from this test reaches the
        // next.
        RamStatic.sdkUserState = new SellingManager();
        server.stop();
        SeedSignIn.signOut();
    }

    /**
     * Runs the main looper 40 times with 20 ms sleeps, about 0.8 s in all, so work posted after a
     * cart change gets to run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aLineSetToNothingLeavesTheCartAndAnEmptyCartIsNotCheckedOut() throws Exception {
        MainActivity main = screens.start(MainActivity.class, SeedSignIn.signIn());
        main.onProductClick(3002, null, null); // what a tap on the seed's Orange Juice 1L row calls
        settle();
        // ClickGuard is reset before each checkout tap, so an earlier tap cannot cause this one to
        // be dropped.
        ClickGuard.reset();
        main.findViewById(R.id.checkout_tv).performClick();
        QuickShoppingCarListActivity cart = screens.start(QuickShoppingCarListActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent);
        // Drains the plain-start record too, so a later getNextStartedActivity on main would not
        // return this cart start.
        shadowOf(main).getNextStartedActivity(); // the same start, also kept among the plain starts
        ListView lines = cart.findViewById(R.id.data_ls);
        assertEquals(1, lines.getAdapter().getCount());
        // The cart's total is shown with two decimals, where main's is not.
        assertEquals("4.50", ((TextView) cart.findViewById(R.id.quick_amount_tv)).getText().toString());

        // the line's detail screen answers a quantity of 0: the line is taken out
        Product none = (Product) RamStatic.sdkUserState.groupProducts.get(0).getMainProduct();
        none.setQty(BigDecimal.ZERO);
        cart.onActivityResult(9, Activity.RESULT_OK, new Intent().putExtra("product", none).putExtra("position", 0));
        settle();
        assertTrue(RamStatic.sdkUserState.state.products.isEmpty());

        ClickGuard.reset();
        cart.findViewById(R.id.checkout_tv).performClick();
        assertEquals(cart.getString(R.string.car_empty), ShadowToast.getTextOfLatestToast());
        // Null means no screen was started at all, so an emptied cart never reaches checkout.
        assertNull(shadowOf(cart).getNextStartedActivity());
    }
}
