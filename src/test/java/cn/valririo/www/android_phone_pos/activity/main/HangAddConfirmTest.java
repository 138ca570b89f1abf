/*
 * Tests hung orders on shop02 against a local server: hanging the cart, adding to a hung order
 * through the cart screen's confirm, and asking again for a repeated or blank mark number. Screens
 * are started through a MainScreenSignIn.Screens instance, which tearDown destroys. Every result
 * is passed back by hand: the recorded intent-for-result starts the child screen, the test taps
 * it, and receiveResult hands its code and intent to the caller before the main looper is idled.
 * hungUnder adds up the quantities in RamStatic.hangReceipts under one mark number. tearDown
 * clears the hang tables and list, resets the selling state, empties the synced tables and stops
 * the server.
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
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.common.RamStatic;
import app.db.DbHelper;
import cn.valririo.www.android_phone_pos.activity.checkout.MarkNoCommitWithRemarkActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.RemarkEntryActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import selling.SellingManager;
import standin.server.StandInServer;

/**
 * A hung order added to from the main screen's hang-add mode through the cart screen's hang-add
 * confirm, and a mark number asked again when it repeats one already hung.
 */
@RunWith(RobolectricTestRunner.class)
public class HangAddConfirmTest {

    private StandInServer server;
    /**
     * Starts each screen for the tests and destroys them all in tearDown.
     */
    private final MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
        // shop02: a store without restaurant tables, where hang-add takes the order from the hang list
        main = screens.start(MainActivity.class, SeedSignIn.signIn("shop02", "shop02-pass", "2001", "2001-pass"));
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        // Both hang tables and the in-memory list are cleared, so hungUnder in a later test counts
        // only receipts that test hung.
        DbHelper.getDatabase().execSQL("DELETE FROM hangOrderItem");
        DbHelper.getDatabase().execSQL("DELETE FROM hangReceipt");
        RamStatic.hangReceipts.clear();
        // A new SellingManager so the cart and the sale mode do not carry over to the next test.
        RamStatic.sdkUserState = new SellingManager();
        SeedSignIn.emptySyncedTables(); // the seed's rows would stand among a later test's own
        server.stop();
    }

    private static void click(Activity activity, int id) {
        // ClickGuard is reset before each tap, so its state from an earlier tap does not carry
        // into this one.
        ClickGuard.reset();
        activity.findViewById(id).performClick();
        // Idling runs what the click posted, such as a started screen or a shown toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the seed's tea on the main screen and hangs the cart under markNo from the hang button. */
    private void hangTea(String markNo) {
        // 3101 is the seed's tea; the product is added asynchronously, so the test waits until the
        // cart is non-empty.
        main.onProductClick(3101, null, null);
        MainScreenSignIn.waitFor(() -> !RamStatic.sdkUserState.state.products.isEmpty());
        click(main, R.id.hang_tv);
        // The hang button starts the remark entry screen for a result; the mark number is typed
        // there.
        ShadowActivity.IntentForResult entry = shadowOf(main).getNextStartedActivityForResult();
        RemarkEntryActivity remark = screens.start(RemarkEntryActivity.class, entry.intent);
        ((EditText) remark.findViewById(R.id.remark_entry_mark_no_et)).setText(markNo);
        click(remark, R.id.remark_entry_ok_btn);
        // The remark screen's result is delivered to main by hand, and the idle lets main act on
        // it and hang the cart.
        shadowOf(main).receiveResult(entry.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BigDecimal hungUnder(String markNo) {
        BigDecimal qty = BigDecimal.ZERO;
        for (HangReceipt receipt : RamStatic.hangReceipts) {
            for (Product line : receipt.getProducts()) {
                // Only lines of receipts under markNo are added; for example one tea hung as A1
                // gives 1, and one more line added to that order gives 2.
                qty = receipt.getMarkNO().equals(markNo) ? qty.add(line.getQty()) : qty;
            }
        }
        return qty;
    }

    @Test
    public void aHungOrderIsAddedToThroughTheCartScreensHangAddConfirm() {
        hangTea("A1");
        // compareTo rather than equals, so a quantity such as 1.00 still matches 1.
        assertEquals(0, BigDecimal.ONE.compareTo(hungUnder("A1")));

        // hang-add: the hung order taken from the hang list, one more water tapped
        click(main, R.id.hang_get_iv);
        ShadowActivity.IntentForResult list = shadowOf(main).getNextStartedActivityForResult();
        HangGetActivity hangGet = screens.start(HangGetActivity.class, list.intent);
        ((ListView) hangGet.findViewById(R.id.hang_get_ls)).performItemClick(null, 0, 0);
        click(hangGet, R.id.hang_get_add_btn);
        shadowOf(main).receiveResult(list.intent, shadowOf(hangGet).getResultCode(), shadowOf(hangGet).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Sale mode 6 is the hang-add mode that the add button on the hang list switches main
        // into.
        assertEquals(6, RamStatic.sdkUserState.saleMode);
        main.onProductClick(3101, null, null);
        MainScreenSignIn.waitFor(() -> !RamStatic.sdkUserState.state.products.isEmpty());

        // the cart screen's hang-add button opens the confirm with the order's mark number
        click(main, R.id.checkout_tv);
        // The checkout tap on main is a plain start, so its intent comes from
        // getNextStartedActivity.
        QuickShoppingCarListActivity cart = screens.start(QuickShoppingCarListActivity.class, shadowOf(main).getNextStartedActivity());
        click(cart, R.id.checkout_tv);
        ShadowActivity.IntentForResult confirm = shadowOf(cart).getNextStartedActivityForResult();
        // Request 48 is the hang-add confirm, and its screen names the order's mark number.
        assertEquals(48, confirm.requestCode);
        MarkNoCommitWithRemarkActivity commit = screens.start(MarkNoCommitWithRemarkActivity.class, confirm.intent);
        assertTrue(((TextView) commit.findViewById(R.id.hang_append_order_tv)).getText().toString().contains("A1"));
        click(commit, R.id.remark_entry_ok_btn);
        shadowOf(cart).receiveResult(confirm.intent, shadowOf(commit).getResultCode(), shadowOf(commit).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(cart.getString(R.string.host_add_to_success), ShadowToast.getTextOfLatestToast());
        // One tea from the first hang plus one line added gives 2 under A1.
        assertEquals(0, new BigDecimal(2).compareTo(hungUnder("A1")));
    }

    @Test
    public void aRepeatedMarkNumberIsAskedAgainAndABlankOneIsRefused() {
        hangTea("B1");
        // Hanging under B1 a second time raises the repeat question instead of hanging at once.
        hangTea("B1"); // the same number again: the repeat question
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog repeat = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        // The negative button asks for another number; main then starts MarkNoInputActivity with
        // request 49.
        repeat.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick(); // another number
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult input = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(49, input.requestCode);
        MarkNoInputActivity markNo = screens.start(MarkNoInputActivity.class, input.intent);

        ((EditText) markNo.findViewById(R.id.remark_entry_mark_no_et)).setText(" ");
        click(markNo, R.id.remark_entry_ok_btn);
        assertEquals(markNo.getString(R.string.mark_no_input_required), ShadowToast.getTextOfLatestToast());
        assertFalse(markNo.isFinishing());

        ((EditText) markNo.findViewById(R.id.remark_entry_mark_no_et)).setText("B2");
        click(markNo, R.id.remark_entry_ok_btn);
        shadowOf(main).receiveResult(input.intent, shadowOf(markNo).getResultCode(), shadowOf(markNo).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The second tea is hung under B2, so B2 holds exactly 1.
        assertEquals(0, BigDecimal.ONE.compareTo(hungUnder("B2")));
    }
}
