/*
 * Drives MainActivity's hang flows in shop01, a store with restaurant tables, under Robolectric,
 * against a server started for each test and the till's shared database and RamStatic state. Each
 * test signs in through SeedSignIn and taps seeded products into the cart. It then walks the chain
 * of screens by hand: main starts a screen for a result, the test starts that screen from the
 * recorded intent and clicks in it, then hands its result back with receiveResult and idles the
 * main looper. The hang tables, the hung receipts and the selling manager are static, so tearDown
 * resets them before the next test.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import app.common.RamStatic;
import app.db.DbHelper;
import app.hang.HangReceiptManager;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.activity.hang.PopTableCommitActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.SdkRestaurantTable;
import selling.SellingManager;
import standin.server.StandInServer;

/** The hang jobs as the selling screen starts them in shop01, a store with restaurant tables. */
@RunWith(RobolectricTestRunner.class)
public class HangFromMainTest {

    /**
     * Started in setUp and stopped as the last step of tearDown, after the database has been
     * cleaned.
     */
    private StandInServer server;
    /**
     * Every screen in these tests is started through this, and tearDown calls its destroyAll
     * before anything else.
     */
    private final MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();
    private MainActivity main;
    /**
     * Set by hangButton to the table screen's request, so that hangOn can return the table
     * screen's result to main under the same intent. It is null until hangButton has run.
     */
    private ShadowActivity.IntentForResult hangTables;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
        main = screens.start(MainActivity.class, SeedSignIn.signIn());
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        // Both hang tables are emptied, so the hangReceipt counts in the next test start from
        // zero.
        DbHelper.getDatabase().execSQL("DELETE FROM hangOrderItem");
        DbHelper.getDatabase().execSQL("DELETE FROM hangReceipt");
        // The hung receipts in memory and the whole selling state are static fields; a new
        // SellingManager gives the next test an empty cart.
        RamStatic.hangReceipts.clear();
        RamStatic.sdkUserState = new SellingManager();
        SeedSignIn.emptySyncedTables(); // the seed's rows would stand among a later test's own
        server.stop();
    }

    private static void click(Activity activity, int id) {
        // Resetting the guard lets this click count even right after another; idling the looper
        // then runs whatever the click posted.
        ClickGuard.reset();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the seed's product of this name on the main screen. */
    private void tap(String name) {
        long uid;
        // Looks up the product by name; if the seed has no such row, the assertion fails with the
        // name as its message.
        try (Cursor row = DbHelper.getDatabase().rawQuery("SELECT uid FROM product WHERE name=?", new String[]{name})) {
            assertTrue(name, row.moveToFirst());
            uid = row.getLong(0);
        }
        ClickGuard.reset();
        // Calls the product click handler with only the uid, so no list row has to be found.
        main.onProductClick(uid, null, null);
        // The cart is filled asynchronously, so this waits until it holds at least one product.
        MainScreenSignIn.waitFor(() -> !RamStatic.sdkUserState.state.products.isEmpty());
    }

    /** The hang button, which in a store with tables opens the table screen. */
    private HangTableActivity hangButton() {
        click(main, R.id.hang_tv);
        hangTables = shadowOf(main).getNextStartedActivityForResult();
        // Fails at once if the hang button started any other screen; in a store without tables it
        // starts the mark number entry instead.
        assertEquals(HangTableActivity.class.getName(), hangTables.intent.getComponent().getClassName());
        return screens.start(HangTableActivity.class, hangTables.intent);
    }

    private static void tapTable(HangTableActivity screen, String name) {
        ListView tables = screen.findViewById(R.id.table_ls);
        // Searches the adapter rather than the laid-out children, so a table that is not on screen
        // is still found; its position is passed as both position and id.
        for (int i = 0; i < tables.getAdapter().getCount(); i++) {
            if (name.equals(((SdkRestaurantTable) tables.getAdapter().getItem(i)).getName())) {
                ClickGuard.reset();
                tables.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no table " + name);
    }

    private static SdkRestaurantTable table(String name) {
        // Reads the table from the first area in RamStatic, the object whose show state the
        // assertions check after a hang.
        for (SdkRestaurantTable table : RamStatic.restaurantAreas.get(0).getSdkRestaurantTables()) {
            if (name.equals(table.getName())) {
                return table;
            }
        }
        throw new AssertionError("no table " + name);
    }

    /**
     * Searches the view tree depth first for the first plain Button in child order and returns
     * null if there is none. CompoundButtons such as checkboxes and switches are skipped, so the
     * button found serves as the people form's OK.
     */
    private static Button okButton(View view) {
        if (view instanceof Button && !(view instanceof android.widget.CompoundButton)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = okButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The hang button, the table tapped, the people form's OK: the cart is hung on that table. */
    private void hangOn(String table) {
        HangTableActivity tables = hangButton();
        tapTable(tables, table);
        // Tapping a free table starts the people form for request 48, the same code that
        // hangingAnEmptyCartShowsItsMessage answers directly.
        ShadowActivity.IntentForResult people = shadowOf(tables).getNextStartedActivityForResult();
        assertEquals(48, people.requestCode);
        PopTableCommitActivity commit = screens.start(PopTableCommitActivity.class, people.intent);
        okButton(commit.getWindow().getDecorView()).performClick();
        // The form's result goes back to the table screen, which then finishes; the assertion
        // below checks that.
        shadowOf(tables).receiveResult(people.intent, shadowOf(commit).getResultCode(), shadowOf(commit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(tables.isFinishing());
        // Main receives the table screen's result under hangTables only now, and that step is what
        // hangs the cart.
        shadowOf(main).receiveResult(hangTables.intent, shadowOf(tables).getResultCode(), shadowOf(tables).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHangButtonHangsTheCartOnAChosenTableAndATakenTableAsksFirst() {
        tap("Potato Chips");
        hangOn("H2");
        // Expects one receipt on H2 holding a single Potato Chips line with a quantity of one.
        List<HangReceipt> onH2 = HangReceiptManager.getTableReceipts(table("H2"));
        assertEquals(1, onH2.size());
        Product line = onH2.get(0).getProducts().get(0);
        assertEquals("Potato Chips", line.getSdkProduct().getName());
        // compareTo ignores scale, so a quantity such as 1.00 still equals one.
        assertEquals(0, BigDecimal.ONE.compareTo(line.getQty()));
        assertEquals(1, table("H2").getShowState()); // taken
        assertEquals(0, table("H1").getShowState());

        // hung: the cart is empty; the next cart on the same table: the table screen asks whether to add to its order
        MainScreenSignIn.waitFor(() -> RamStatic.sdkUserState.state.products.isEmpty());
        tap("Potato Chips");
        HangTableActivity again = hangButton();
        tapTable(again, "H2");
        // On a table that is taken, the screen shows a dialog instead of the people form, so no
        // request for a result follows.
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(warning);
        assertTrue(warning.isShowing());
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void aTableOrderComesBackFromTheHangListAndIsCheckedOutAndGetHangIsRefusedWhileTheCartHoldsAnything() throws Exception {
        tap("Potato Chips");
        hangOn("H2");
        MainScreenSignIn.waitFor(() -> RamStatic.sdkUserState.state.products.isEmpty());
        // Empties the queue of started screens, so the lookup below sees only what the hang-get
        // tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started so far
        }

        click(main, R.id.hang_get_iv);
        ShadowActivity.IntentForResult list = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(50, list.requestCode); // the hung orders, those on tables too, by their tables
        HangGetActivity hangGet = screens.start(HangGetActivity.class, list.intent);
        ListView rows = hangGet.findViewById(R.id.hang_get_ls);
        assertEquals(1, rows.getAdapter().getCount());
        // The row's text starts with the table's name and a space, which is how a table order
        // shows in the list.
        assertTrue(rows.getAdapter().getItem(0).toString().startsWith("H2 "));
        // Selecting the row and then pressing the get button returns that order to main.
        rows.performItemClick(null, 0, 0);
        click(hangGet, R.id.hang_get_btn);
        shadowOf(main).receiveResult(list.intent, shadowOf(hangGet).getResultCode(), shadowOf(hangGet).getResultIntent());
        // Taking the order back runs asynchronously; the wait ends when the cart holds exactly one
        // line.
        MainScreenSignIn.waitFor(() -> RamStatic.sdkUserState.state.salingPlus.size() == 1);
        assertEquals("Potato Chips", RamStatic.sdkUserState.state.salingPlus.get(0).getSdkProduct().getName());

        Intent cart = null; // the cart opens for the hung order's checkout
        // Polls up to 100 times, 50 ms apart, about five seconds in all. Each round drains every
        // started intent and keeps the last one marked hangCheckout, so unmarked screens are
        // skipped.
        for (int i = 0; i < 100 && cart == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (Intent started = shadowOf(main).getNextStartedActivity(); started != null; started = shadowOf(main).getNextStartedActivity()) {
                cart = started.getBooleanExtra("hangCheckout", false) ? started : cart;
            }
        }
        assertNotNull(cart);
        QuickShoppingCarListActivity cartScreen = screens.start(QuickShoppingCarListActivity.class, cart);
        click(cartScreen, R.id.checkout_tv);
        ShadowActivity.IntentForResult pay = shadowOf(cartScreen).getNextStartedActivityForResult();
        // Request 16 is the checkout the cart screen starts.
        assertEquals(16, pay.requestCode);
        CheckoutNewActivity checkout = screens.start(CheckoutNewActivity.class, pay.intent);
        click(checkout, R.id.checkout_cash_btn);
        // The last sale's ticket is saved and flagged as coming from a hung receipt.
        assertEquals(1, DbHelper.count("ticket", "uid=? AND isHangReceipt=1",
                new String[]{String.valueOf(RamStatic.sdkUserState.lastSaleUid)}));
        assertEquals(0, DbHelper.count("hangReceipt", null, null));
        assertEquals(0, table("H2").getShowState()); // the table is free again
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens started so far
        }

        // With a product in the cart again, the hang-get tap only shows the selling warning and
        // starts nothing.
        tap("Potato Chips");
        click(main, R.id.hang_get_iv);
        assertEquals(main.getString(R.string.selling_warning), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void hangingAnEmptyCartShowsItsMessage() {
        // the hang-add answer (request 48), as its OK gives it; the cart is empty
        main.onActivityResult(48, Activity.RESULT_OK, new Intent().putExtra("remark", ""));
        // Calling onActivityResult directly skips the table screens; the check is that an empty
        // cart is caught before anything is saved.
        assertEquals(main.getString(R.string.no_hang_add_product), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DbHelper.count("hangReceipt", null, null));
    }
}
