/*
 * Drives MainActivity's list modes as a cashier would: menu() opens MenuActivity through the left
 * icon and feeds its result back, then each mode's helper taps a product row, starts the screen
 * main asked for after checking its request code, types a value, presses OK and hands that
 * screen's result back. Robolectric does not deliver results between activities, so each result
 * goes to main by receiveResult followed by an idle of the main looper. Every child screen is
 * started through Screens so tearDown can end it. Tests assert on RamStatic.sdkUserState,
 * CheckProductDao, toasts and the rows of the list screens.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.common.CurrencyConfig;
import app.common.RamStatic;
import app.db.CheckProductDao;
import app.db.ProductTable;
import app.navigation.ActivityLauncher;
import cn.valririo.www.android_phone_pos.activity.checkZero.CheckZeroLogActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowOutTypeSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckWithStockActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCategoryOption;
import selling.SellingManager;
import standin.server.StandInServer;

/** The main screen's list modes from the launcher's sign-in (shop01, cashier 1001) and the menu. */
@RunWith(RobolectricTestRunner.class)
public class ModesFromMenuTest {

    private StandInServer server;
    private MainActivity main;
    private ActivityController<MainActivity> mainScreen;
    /**
     * Every child screen a test starts goes through this, so tearDown can end them, last first,
     * before the main screen.
     */
    private final MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();

    @Before
    public void signIn() throws Exception {
        server = SeedSignIn.startServer();
        // Counts are stored in the check DAO; it is emptied so counts left by an earlier test stay
        // out of this one's row and count assertions.
        CheckProductDao.getInstance().clearAll();
        mainScreen = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        // Lets the work main posted at start run before the first tap.
        shadowOf(Looper.getMainLooper()).idle();
        main = mainScreen.get();
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        mainScreen.pause().stop().destroy();
        // RamStatic is static and outlives each test, so the sale, changed products, sync user and
        // flow notification are reset here by hand.
        RamStatic.sdkUserState.clearShoppingCart(); // this sale goes (the next main screen starts a new one, in the selling mode)
        // changedProducts is cleared only after this wait, so a recalculation still running cannot
        // act on products the next test sets up.
        MainScreenSignIn.waitFor(() -> !SellingManager.busy); // this one's recalculation over (a tap waits for it)
        RamStatic.sdkUserState.changedProducts.clear();
        RamStatic.syncUser = null;
        RamStatic.flowNotification = null;
        // Stopped last, after every screen that could still call it has been destroyed.
        server.stop();
    }

    /** Taps the row of the product uid in the main screen's product list. */
    private void tap(long uid) {
        ListView products = main.findViewById(R.id.product_ls);
        // The product list fills asynchronously; searching before it has rows would fail for no
        // reason.
        MainScreenSignIn.waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            // Rows are matched by adapter item id, which this code takes as the product uid;
            // performItemClick passes the uid as the click's id too.
            if (products.getAdapter().getItemId(i) == uid) {
                products.performItemClick(null, i, uid);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // On a miss the error lists every id the list held, so a failing test shows what it saw.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            ids.append(products.getAdapter().getItemId(i)).append(' ');
        }
        throw new AssertionError("no row of product " + uid + " in " + ids);
    }

    /** Taps the main screen's category row named name. */
    private void category(String name) {
        ListView categories = main.findViewById(R.id.ctg_ls);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            // Each item is an SdkCategoryOption; the first whose category name equals name is
            // tapped, with its position passed as the id.
            if (name.equals(((SdkCategoryOption) categories.getAdapter().getItem(i)).getSdkCategory().getName())) {
                categories.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /**
     * Sleeps 40 ms on the real clock; the tests call it between taps because taps closer than 30
     * ms count as one.
     */
    private static void pause() {
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, so the runner can still see
            // it.
            Thread.currentThread().interrupt();
        }
    }

    /** The screen the main screen opened last for a result. */
    private ShadowActivity.IntentForResult next() {
        // A start for a result is also recorded as a plain start; popping that entry first keeps a
        // later getNextStartedActivity from returning this stale start instead of a new one.
        shadowOf(main).getNextStartedActivity(); // the same start, in the plain list
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Taps the menu icon, then the menu entry labelled label (the menu answers request 7). */
    private void menu(int label) {
        main.findViewById(R.id.left_iv).performClick(); // the menu icon
        ShadowActivity.IntentForResult open = next();
        // The menu must be asked for with request 7; a different code fails here before the grid
        // is searched.
        assertEquals(7, open.requestCode);
        MenuActivity menu = screens.start(MenuActivity.class, open.intent);
        GridView grid = menu.findViewById(R.id.menu_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Grid items are compared as strings with the label's text; if none matches, nothing
            // is clicked and the menu's unchanged result is still passed on.
            if (main.getString(label).equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                break;
            }
        }
        // The finished menu's result is handed to main by hand together with the intent it was
        // opened with.
        shadowOf(main).receiveResult(open.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the product's row and answers the screen it opens (request 22 for a count) with qty typed and OK. */
    private void count(long uid, String qty) {
        tap(uid);
        // tap already idles once; this second idle lets any work the tap posted finish before the
        // started screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pop = next();
        assertEquals(22, pop.requestCode);
        PopProductCheckActivity count = screens.start(PopProductCheckActivity.class, pop.intent);
        ((EditText) count.findViewById(R.id.qty_et)).setText(qty);
        count.findViewById(R.id.ok_btn).performClick();
        shadowOf(main).receiveResult(pop.intent, shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkZeroCountsTwoProductsAndListsThem() {
        // Entering check-zero through the menu sets the checkZero flag on RamStatic.sdkUserState.
        menu(R.string.menu_product_check_zero);
        assertTrue(RamStatic.sdkUserState.checkZero);

        main.findViewById(R.id.right_tv).performClick(); // nothing counted yet: no list
        assertNull(shadowOf(main).getNextStartedActivity());
        // With nothing counted, right_tv opens no list and shows the check_zero_car_empty toast
        // instead.
        assertEquals(main.getString(R.string.check_zero_car_empty), ShadowToast.getTextOfLatestToast());

        tap(3001);
        ShadowActivity.IntentForResult pop = next();
        PopProductCheckActivity first = screens.start(PopProductCheckActivity.class, pop.intent);
        EditText qty = first.findViewById(R.id.qty_et);
        assertEquals("", qty.getText().toString()); // not counted before: the count opens empty
        // A lone minus and a lone dot are both refused: the count screen stays open and toasts
        // qty_error, and no result reaches main.
        for (String unreadable : new String[]{"-", "."}) {
            qty.setText(unreadable);
            first.findViewById(R.id.ok_btn).performClick();
            assertFalse(first.isFinishing());
            assertEquals(first.getString(R.string.qty_error), ShadowToast.getTextOfLatestToast());
        }
        // A readable 7 finishes the screen; its result is handed to main by hand, as count() does.
        qty.setText("7");
        first.findViewById(R.id.ok_btn).performClick();
        shadowOf(main).receiveResult(pop.intent, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // 0 is a valid count here: product 3002 joins changedProducts, which now holds two
        // entries.
        count(3002, "0");
        assertEquals(2, RamStatic.sdkUserState.changedProducts.size());

        tap(3001); // counted: the count opens with it
        shadowOf(Looper.getMainLooper()).idle();
        // The request code was checked on the first open, so only the intent is taken this time.
        PopProductCheckActivity again = screens.start(PopProductCheckActivity.class, next().intent);
        assertEquals("7", ((EditText) again.findViewById(R.id.qty_et)).getText().toString());

        main.findViewById(R.id.right_tv).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        ListView rows = screens.start(CheckZeroProductListActivity.class, list).findViewById(R.id.list_ls);
        // Rows read as the name, two spaces, then the count, in the order counted: Water 500ml at
        // 7, then Orange Juice 1L at 0.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Water 500ml  7", rows.getAdapter().getItem(0));
        assertEquals("Orange Juice 1L  0", rows.getAdapter().getItem(1));
    }

    @Test
    public void theCheckZeroLogTakesBackACountThenClearsTheRest() {
        menu(R.string.menu_product_check_zero);
        count(3001, "7");
        count(3002, "2");

        main.findViewById(R.id.check_zero_log_iv).performClick();
        ShadowActivity.IntentForResult open = next();
        // The log icon opens CheckZeroLogActivity with request 92.
        assertEquals(92, open.requestCode);
        CheckZeroLogActivity log = screens.start(CheckZeroLogActivity.class, open.intent);
        ListView rows = log.findViewById(R.id.list_ls);
        assertEquals(2, rows.getAdapter().getCount());
        // Tapping row 1 takes back Orange Juice 1L's count: the list drops to one row at once and
        // the log sets RESULT_OK.
        rows.performItemClick(null, 1, 1); // Orange Juice's count taken back
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Water 500ml  7", rows.getAdapter().getItem(0));
        assertEquals(Activity.RESULT_OK, shadowOf(log).getResultCode());
        // The DAO count with these arguments falls from 2 to 1, so the take-back reached the
        // database as well as the list.
        assertEquals(1, CheckProductDao.getInstance().count(-999L, -1L, -1L, 2));

        // Clearing with a row left finishes the log with result code 1, not RESULT_OK; main is
        // handed that code with no data.
        log.findViewById(R.id.clear_tv).performClick();
        assertTrue(log.isFinishing());
        assertEquals(1, shadowOf(log).getResultCode());
        shadowOf(main).receiveResult(open.intent, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        // After the clear no count is stored, the mode is still on and the count list is empty
        // again.
        assertEquals(0, CheckProductDao.getInstance().count(-999L, -1L, -1L, 2));
        assertTrue(RamStatic.sdkUserState.checkZero); // the mode entered anew
        main.findViewById(R.id.right_tv).performClick();
        assertEquals(main.getString(R.string.check_zero_car_empty), ShadowToast.getTextOfLatestToast());

        // A fresh log from the same intent with nothing stored: clear leaves it open and toasts
        // the empty message.
        log = screens.start(CheckZeroLogActivity.class, open.intent);
        log.findViewById(R.id.clear_tv).performClick(); // nothing left to clear
        assertFalse(log.isFinishing());
        assertEquals(main.getString(R.string.check_zero_car_empty), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the product's row and answers the price screen it opens (request 311) with price typed and OK. */
    private ProductAdjustPriceActivity price(long uid, String price) {
        tap(uid);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pop = next();
        assertEquals(311, pop.requestCode);
        ProductAdjustPriceActivity screen = screens.start(ProductAdjustPriceActivity.class, pop.intent);
        ((EditText) screen.findViewById(R.id.price_et)).setText(price);
        screen.findViewById(R.id.ok_btn).performClick();
        // A refused price leaves the screen open, so only a finished screen's result is passed on;
        // the screen is returned so the caller can check which happened.
        if (screen.isFinishing()) {
            shadowOf(main).receiveResult(pop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void adjustPriceChangesTwoPricesAndTheSaleFollows() {
        menu(R.string.menu_adjust_price);
        // The test expects saleMode 12 in adjust price, with fun1 disabled while nothing has been
        // adjusted.
        assertEquals(12, RamStatic.sdkUserState.saleMode);
        assertTrue(!main.findViewById(R.id.fun1_btn).isEnabled());

        // A negative price is refused with the adjust_price_negative toast and the screen stays
        // open.
        ProductAdjustPriceActivity refused = price(3001, "-1");
        assertTrue(!refused.isFinishing());
        assertEquals(main.getString(R.string.adjust_price_negative), ShadowToast.getTextOfLatestToast());
        price(3001, "2");
        price(3002, "5");
        assertEquals(main.getString(R.string.adjust_kuan, "2"), ((TextView) main.findViewById(R.id.discard_subtotal_tv)).getText().toString());

        main.findViewById(R.id.fun1_btn).performClick();
        ShadowActivity.IntentForResult open = next();
        // fun1 opens the list of adjusted prices with request 109.
        assertEquals(109, open.requestCode);
        DiscardProductListActivity list = screens.start(DiscardProductListActivity.class, open.intent);
        ListView rows = list.findViewById(R.id.list_ls);
        assertEquals("Water 500ml  2", rows.getAdapter().getItem(0));
        assertEquals("Orange Juice 1L  5", rows.getAdapter().getItem(1));
        // Confirming the list applies the prices: saleMode returns to 1 and product 3001's stored
        // sell price equals 2, compared with compareTo so a scale such as 2.00 still matches.
        list.findViewById(R.id.ok_btn).performClick();
        shadowOf(main).receiveResult(open.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RamStatic.sdkUserState.saleMode);
        assertEquals(0, new BigDecimal("2").compareTo(ProductTable.getInstance().findByUid(3001).getSellPrice()));

        // Back in selling, choosing Drinks brings both products into the list so they can be
        // tapped.
        category("Drinks");
        tap(3001); // sold at the new prices
        pause(); // taps closer than 30 ms are one
        tap(3002);
        // Two sale lines in tap order, each carrying the adjusted sell price, 2 and then 5.
        assertEquals(2, RamStatic.sdkUserState.state.salingPlus.size()); // the sale's lines are at the new prices
        assertEquals(0, new BigDecimal("2").compareTo(RamStatic.sdkUserState.state.salingPlus.get(0).getSdkProduct().getSellPrice()));
        assertEquals(0, new BigDecimal("5").compareTo(RamStatic.sdkUserState.state.salingPlus.get(1).getSdkProduct().getSellPrice()));
    }

    /** Taps the product's row in discard and answers its quantity screen (request 108) with qty typed and OK. */
    private ProductAtIndexZeroActivity discard(long uid, String qty) {
        tap(uid);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pop = next();
        // The discard quantity screen is asked for with request 108; it is returned so a caller
        // can check a refused quantity.
        assertEquals(108, pop.requestCode);
        ProductAtIndexZeroActivity screen = screens.start(ProductAtIndexZeroActivity.class, pop.intent);
        ((EditText) screen.findViewById(R.id.qty_et)).setText(qty);
        screen.findViewById(R.id.ok_btn).performClick();
        shadowOf(main).receiveResult(pop.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void theMenusDiscardEntersTheModeAndListsTheDiscardedProducts() {
        menu(R.string.menu_discard);
        // The test expects saleMode 7 after the discard entry, with the title set to the menu's
        // discard label.
        assertEquals(7, RamStatic.sdkUserState.saleMode);
        assertEquals(main.getString(R.string.menu_discard), ((TextView) main.findViewById(R.id.title_tv)).getText().toString());
        assertFalse(main.findViewById(R.id.fun1_btn).isEnabled()); // an empty discard has no list to open

        discard(3001, "2");
        assertEquals(1, RamStatic.sdkUserState.changedProducts.size());
        assertTrue(main.findViewById(R.id.fun1_btn).isEnabled());
        assertEquals(main.getString(R.string.discard_amount) + CurrencyConfig.symbol + MoneyUtil.format(new BigDecimal("1.2")),
                ((TextView) main.findViewById(R.id.discard_amount_tv)).getText().toString()); // 2 at the buy price 0.6
        // Spaces this tap from the last one so it is not merged with it.
        pause();
        tap(3001); // discarded: its quantity screen opens with it
        // Already discarded: its quantity screen opens filled with the 2 entered before.
        ProductAtIndexZeroActivity again = screens.start(ProductAtIndexZeroActivity.class, next().intent);
        assertEquals("2", ((EditText) again.findViewById(R.id.qty_et)).getText().toString());
        pause();
        discard(3002, "1");

        // With two products discarded, fun1 opens the discard list with request 109, one row per
        // product.
        main.findViewById(R.id.fun1_btn).performClick();
        ShadowActivity.IntentForResult open = next();
        assertEquals(109, open.requestCode);
        ListView rows = screens.start(DiscardProductListActivity.class, open.intent).findViewById(R.id.list_ls);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Water 500ml  2", rows.getAdapter().getItem(0));
        assertEquals("Orange Juice 1L  1", rows.getAdapter().getItem(1));
    }

    @Test
    public void theDiscardQuantityRefusesWhatIsNoNumber() {
        menu(R.string.menu_discard);
        // A lone dot is no number: the screen stays open and nothing is recorded, although
        // discard() still hands its result to main.
        ProductAtIndexZeroActivity refused = discard(3001, ".");
        assertFalse(refused.isFinishing());
        assertEquals(0, RamStatic.sdkUserState.changedProducts.size());
    }

    /** Menu 9: the flow-out type screen's first store chosen; the main screen is in flow out. */
    private void flowOut() {
        menu(R.string.menu_product_flow_out);
        ShadowActivity.IntentForResult type = next();
        // The flow-out entry opens FlowOutTypeSelectActivity with request 2.
        assertEquals(2, type.requestCode);
        FlowOutTypeSelectActivity typeScreen = screens.start(FlowOutTypeSelectActivity.class, type.intent);
        ListView stores = typeScreen.findViewById(R.id.flow_out_store_ls);
        // The store list loads asynchronously, so row 0 is tapped only once it has an adapter.
        MainScreenSignIn.waitFor(() -> stores.getAdapter() != null);
        stores.performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(type.intent, shadowOf(typeScreen).getResultCode(), shadowOf(typeScreen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the store's result is handed back, the test expects saleMode 4.
        assertEquals(4, RamStatic.sdkUserState.saleMode);
    }

    @Test
    public void flowOutCountsTwoProductsWithTheirStockAndSendsTheFlow() {
        flowOut();
        PopProductCheckWithStockActivity zero = countWithStock(3001, "0"); // a count of 0 adds nothing
        // The count screen shows the stock label, a space and the stored stock, which is 100 for
        // product 3001 in the seed.
        assertEquals(main.getString(R.string.stock) + " 100", ((TextView) zero.findViewById(R.id.stock_tv)).getText().toString());
        assertEquals(0, RamStatic.sdkUserState.changedProducts.size());
        pause();
        // 3 for 3001 and then 2 for 3002 give two changed products; the earlier 0 left none.
        countWithStock(3001, "3");
        pause();
        countWithStock(3002, "2");
        assertEquals(2, RamStatic.sdkUserState.changedProducts.size());

        main.findViewById(R.id.fun1_btn).performClick();
        ShadowActivity.IntentForResult open = next();
        // fun1 opens FlowListActivity with request 110.
        assertEquals(110, open.requestCode);
        FlowListActivity list = screens.start(FlowListActivity.class, open.intent);
        assertEquals("Water 500ml  3", ((ListView) list.findViewById(R.id.list_ls)).getAdapter().getItem(0));
        list.findViewById(R.id.ok_btn).performClick();
        // Sending the flow finishes the list asynchronously, so its result is read only after
        // isFinishing turns true.
        MainScreenSignIn.waitFor(list::isFinishing);
        shadowOf(main).receiveResult(open.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // After the flow is sent, main is back in saleMode 1 with changedProducts emptied.
        assertEquals(1, RamStatic.sdkUserState.saleMode);
        assertEquals(0, RamStatic.sdkUserState.changedProducts.size());
    }

    /** Taps the product's row in flow out and answers its count (request 22) with qty typed and OK. */
    private PopProductCheckWithStockActivity countWithStock(long uid, String qty) {
        tap(uid);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pop = next();
        assertEquals(22, pop.requestCode);
        PopProductCheckWithStockActivity count = screens.start(PopProductCheckWithStockActivity.class, pop.intent);
        ((EditText) count.findViewById(R.id.qty_et)).setText(qty);
        count.findViewById(R.id.ok_btn).performClick();
        shadowOf(main).receiveResult(pop.intent, shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return count;
    }

    /** Taps the entry id of the flow-out scan menu (the more icon's popup). */
    private void scanMenu(int id) {
        main.findViewById(R.id.more_iv).performClick();
        // The more icon shows a PopupWindow; the entry is found by id in the latest popup's
        // content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void flowOutScanMenuSearchAddsAProductAndTheRfidReaderIsAbsent() {
        flowOut();
        scanMenu(R.id.camera_mode_tv);
        // The camera entry opens the search screen as a plain start, not for a result.
        FlowTransferScanSearchActivity search = screens.start(FlowTransferScanSearchActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.keyword_et)).setText("Nothing such");
        search.findViewById(R.id.search_btn).performClick();
        // An unknown keyword toasts product_not_found and leaves the search open.
        assertEquals(main.getString(R.string.product_not_found), ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.keyword_et)).setText("6900000000028"); // Orange Juice 1L
        search.findViewById(R.id.search_btn).performClick();
        // A barcode the seed knows finishes the search screen.
        assertTrue(search.isFinishing());
        mainScreen.pause().resume(); // back on the main screen: the product comes as a scan, to its count
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pop = next();
        assertEquals(22, pop.requestCode);
        PopProductCheckWithStockActivity count = screens.start(PopProductCheckWithStockActivity.class, pop.intent);
        ((EditText) count.findViewById(R.id.qty_et)).setText("2");
        count.findViewById(R.id.ok_btn).performClick();
        shadowOf(main).receiveResult(pop.intent, shadowOf(count).getResultCode(), shadowOf(count).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Only Orange Juice 1L, uid 3002, is counted, with the 2 just typed.
        assertEquals(1, RamStatic.sdkUserState.changedProducts.size());
        assertEquals(3002L, RamStatic.sdkUserState.changedProducts.get(0).getSdkProduct().getUid());

        scanMenu(R.id.rfid_mode_tv); // no RFID module: the choice is refused
        assertEquals(main.getString(R.string.device_nnot_support_rfid), ShadowToast.getTextOfLatestToast());
        // The refused RFID choice starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        ActivityLauncher.startFlowOutRfid(main); // as the mode opens it on a till with the module
        FlowOutRfidActivity rfid = screens.start(FlowOutRfidActivity.class, shadowOf(main).getNextStartedActivity());
        // Without the module, the RFID screen's state text reports flow_out_rfid_absent.
        assertEquals(main.getString(R.string.flow_out_rfid_absent), ((TextView) rfid.findViewById(R.id.state_tv)).getText().toString());
    }

    @Test
    public void theCheckCountsTwoProductsOfTheChosenCategoryAndListsThem() {
        menu(R.string.menu_product_check);
        ShadowActivity.IntentForResult chooser = next();
        // The check entry first asks for a category, with request 21.
        assertEquals(21, chooser.requestCode);
        CheckProductCategoryActivity categories = screens.start(CheckProductCategoryActivity.class, chooser.intent);
        ((ListView) categories.findViewById(R.id.ctg_ls)).performItemClick(null, 0, 0); // the whole tree
        shadowOf(main).receiveResult(chooser.intent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // the seed's first category entry is the pass products (-997), which has nothing to count:
        // the list opens on the first product category (Drinks)

        count(3001, "4");
        pause();
        // A scan arrives as an InputEvent posted on the Otto bus; main opens the count screen for
        // it as it does for a tapped row.
        BusProvider.getInstance().post(new InputEvent(0, "6900000000028")); // Orange Juice 1L scanned
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pop = next();
        PopProductCheckActivity scanned = screens.start(PopProductCheckActivity.class, pop.intent);
        ((EditText) scanned.findViewById(R.id.qty_et)).setText("6");
        scanned.findViewById(R.id.ok_btn).performClick();
        shadowOf(main).receiveResult(pop.intent, shadowOf(scanned).getResultCode(), shadowOf(scanned).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // right_tv opens CheckProductListActivity as a plain start.
        main.findViewById(R.id.right_tv).performClick();
        ListView rows = screens.start(CheckProductListActivity.class, shadowOf(main).getNextStartedActivity()).findViewById(R.id.list_ls);
        // Both the tapped and the scanned product are listed, Water 500ml first at 4.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Water 500ml  4", rows.getAdapter().getItem(0));
    }
}
