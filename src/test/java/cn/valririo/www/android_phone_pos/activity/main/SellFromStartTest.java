/*
 * Signs in as a chosen cashier of the seed's account, opens the Drinks category on the main
 * screen, and drives selling through taps, bus scans, the search screen, the menu and the settings
 * switches. Cart changes land in the shared SellingManager in RamStatic, so every step that
 * changes it is followed by settle, which waits until SellingManager.busy clears. Screens are
 * started through MainScreenSignIn.Screens so tearDown can destroy them. tearDown also puts back
 * pay-on-main, merge and app mode and swaps in an empty SellingManager, since these are held in
 * static state that would carry over into the next test.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutFromMain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

import app.common.AppSettings;
import app.common.RamStatic;
import app.hang.PosSettings;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.newHys.HysMainActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.SdkCategoryOption;
import selling.SellingManager;
import cn.valririo.www.android_phone_pos.newHys.HysNewPayQrcodeActivity;
import standin.server.StandInServer;

/** Selling from the README's start: the seed's account and cashiers, signed in through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SellFromStartTest {

    private StandInServer server;
    private final MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        // Each setting is reset in PosSettings, and the assignments inside the calls reset the
        // AppSettings copies at the same time.
        PosSettings.setPayOnMain(false);
        PosSettings.setMergeSameProducts(AppSettings.mergeSameProducts = false);
        RamStatic.sdkUserState = new SellingManager(); // the next test's till starts with an empty cart
        PosSettings.setAppMode(AppSettings.appMode = 0);
        server.stop();
        SeedSignIn.signOut();
    }

    /** The main screen after job signed in, with the seed's "Drinks" category tapped (Bottle case 24, Water, Orange Juice). */
    private MainActivity main(String job) {
        MainActivity main = screens.start(MainActivity.class, SeedSignIn.signIn("shop01", "shop01-pass", job, job + "-pass"));
        ListView categories = main.findViewById(R.id.ctg_ls);
        // Every category named Drinks is tapped, and options with no category are skipped.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            SdkCategoryOption option = (SdkCategoryOption) categories.getAdapter().getItem(i);
            if (option.getSdkCategory() != null && "Drinks".equals(option.getSdkCategory().getName())) {
                categories.performItemClick(categories.getChildAt(i), i, categories.getAdapter().getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens the menu by its icon, taps the entry with this label and hands the menu's answer back to main. */
    private void menu(MainActivity main, int label) {
        // The icon starts the menu for a result, and the same start is also recorded as a plain
        // start, so it is drained from both lists.
        main.findViewById(R.id.left_iv).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // Draining the plain record here leaves the next plain start for the screen the chosen
        // entry opens, such as settings.
        shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), opened.intent.getComponent().getClassName());
        MenuActivity menu = screens.start(MenuActivity.class, opened.intent);
        GridView grid = menu.findViewById(R.id.menu_gv);
        String text = menu.getString(label);
        // The entry is found by its label text; if none matches, nothing is clicked and the
        // isFinishing assertion fails.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (text.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(null, i, i);
                break;
            }
        }
        ShadowActivity shadowMenu = shadowOf(menu);
        assertTrue(menu.isFinishing());
        // Hands the menu's result to main as a return would, then runs what main posts in reply.
        shadowOf(main).receiveResult(opened.intent, shadowMenu.getResultCode(), shadowMenu.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theManagerOpensTheMenuByItsIconAndSetsScanToPayInTheSettings() {
        MainActivity main = main("1001");
        menu(main, R.string.menu_setting);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        SettingActivity settings = screens.start(SettingActivity.class, opened);
        // The switch writes straight to PosSettings, so no save step is needed.
        settings.findViewById(R.id.pay_on_main_sw).performClick();
        assertTrue(PosSettings.isPayOnMain());
    }

    /** Runs the main loop while the cart is recalculated after a change (main drops taps until it is done). */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // waitFor polls until SellingManager.busy is false, and the last 600 ms of looper time let
        // main's delayed work run.
        waitFor(() -> !SellingManager.busy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * getChildAt returns the row's view, so only rows already laid out can be tapped this way.
     */
    private static void tap(MainActivity main, int position) throws InterruptedException {
        ListView products = main.findViewById(R.id.product_ls);
        products.performItemClick(products.getChildAt(position), position, products.getAdapter().getItemId(position));
        settle();
    }

    private static void minus(MainActivity main, int position) throws InterruptedException {
        ((ListView) main.findViewById(R.id.product_ls)).getChildAt(position).findViewById(R.id.del_ll).performClick();
        settle();
    }

    @Test
    public void theManagerSellsByTapScanAndSearchSeesTheCartScreenAndAfterACashSaleTheTotalIs0() throws Exception {
        MainActivity main = main("1001");
        tap(main, 0);
        BusProvider.getInstance().post(new InputEvent(0, "6900000000011")); // Water 500ml, 20% off in the seed
        settle();
        main.findViewById(R.id.search_iv).performClick();
        ProductSearchActivity search = screens.start(ProductSearchActivity.class, shadowOf(main).getNextStartedActivity());
        EditText keyword = search.findViewById(R.id.keyword_et);
        keyword.setText("6900000000035"); // Potato Chips
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // The tap, the scan and the search each add one line, three in all.
        assertEquals(3, RamStatic.sdkUserState.state.products.size());
        assertEquals("34", text(main, R.id.amount_tv)); // 30 + 1.20 + 2.80

        ClickGuard.reset();
        main.findViewById(R.id.checkout_tv).performClick();
        ShadowActivity.IntentForResult cartIntent = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<QuickShoppingCarListActivity> cartScreen =
                Robolectric.buildActivity(QuickShoppingCarListActivity.class, cartIntent.intent).setup();
        QuickShoppingCarListActivity cart = cartScreen.get();
        ListView lines = cart.findViewById(R.id.data_ls);
        assertEquals(3, lines.getAdapter().getCount());
        View water = lines.getAdapter().getView(1, null, lines);
        assertEquals("Water 500ml", text(water, R.id.name_tv));
        assertEquals("1", text(water, R.id.qty_tv));
        assertEquals("1.20", text(water, R.id.amount_tv));
        assertEquals("34.00", text(cart, R.id.quick_amount_tv));

        ClickGuard.reset();
        cart.findViewById(R.id.checkout_tv).performClick();
        CheckoutNewActivity checkout = screens.start(CheckoutNewActivity.class, shadowOf(cart).getNextStartedActivity());
        // The cart is paused and stopped, as when checkout covers it.
        cartScreen.pause().stop();
        // No cash is typed here, yet the cash button must still end the sale and empty the cart.
        checkout.findViewById(R.id.checkout_cash_btn).performClick();
        settle();
        assertTrue(RamStatic.sdkUserState.state.products.isEmpty());
        // back on the emptied cart screen, which closes to the main screen
        cartScreen.restart().start().resume();
        assertTrue(cart.isFinishing());
        shadowOf(main).receiveResult(cartIntent.intent, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
        cartScreen.pause().stop().destroy();
        settle();
        // Main shows 0, with no decimals, once the cart's result is handed back.
        assertEquals("0", text(main, R.id.amount_tv));
    }

    @Test
    public void oneTapOnTheCheckoutAreaOpensThePayPageAndLeavingItUnpaidKeepsTheSale() throws Exception {
        MainActivity main = main("1001");
        Thread.sleep(600); // past the double-tap guard since the category's tap
        main.findViewById(R.id.ll_checkout_btn).performClick(); // nothing in the cart yet
        assertEquals(main.getString(R.string.car_empty), ShadowToast.getTextOfLatestToast());
        tap(main, 1);
        Thread.sleep(600);
        main.findViewById(R.id.ll_checkout_btn).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The single checkout-area tap must start the pay page directly, with request code 1065.
        assertEquals(1065, opened.requestCode);
        HysNewPayQrcodeActivity pay = screens.start(HysNewPayQrcodeActivity.class, opened.intent);
        GridView codes = pay.findViewById(R.id.payment_gv);
        // The pay page's payment codes load after it starts, so the adapter is polled before
        // leaving.
        waitFor(() -> codes.getAdapter() != null && codes.getAdapter().getCount() > 0);
        pay.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)); // nobody paid
        waitFor(pay::isFinishing); // the gateway's order is cancelled first
        // Leaving unpaid must answer -212, which main must take without a toast and without
        // dropping the sale.
        assertEquals(-212, shadowOf(pay).getResultCode());
        ShadowToast.reset();
        shadowOf(main).receiveResult(opened.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals(null, ShadowToast.getTextOfLatestToast()); // read as nothing: no message
        assertEquals(1, RamStatic.sdkUserState.state.products.size()); // the sale stays
    }

    @Test
    public void withMergeSetASecondTapRaisesTheLineAndTheMinusLowersIt() throws Exception {
        MainActivity main = main("1001");
        menu(main, R.string.menu_setting);
        SettingActivity settings = screens.start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        settings.findViewById(R.id.merge_same_products_sw).performClick();
        // Two taps on the same row with merge on give one line of quantity 2, and the minus then
        // brings it to 1 without removing the line.
        tap(main, 0);
        tap(main, 0);
        assertEquals(1, RamStatic.sdkUserState.state.products.size());
        assertEquals(0, new BigDecimal(2).compareTo(RamStatic.sdkUserState.state.products.get(0).getQty()));

        minus(main, 0);
        assertEquals(1, RamStatic.sdkUserState.state.products.size());
        assertEquals(0, BigDecimal.ONE.compareTo(RamStatic.sdkUserState.state.products.get(0).getQty()));
    }

    @Test
    public void withoutMergeTheMinusOfAProductOnTwoLinesListsThemAndTakesOneOff() throws Exception {
        MainActivity main = main("1001");
        tap(main, 0);
        tap(main, 0);
        assertEquals(2, RamStatic.sdkUserState.state.products.size());

        // Without merge, minus on a product that is on two lines opens a screen listing both
        // lines.
        minus(main, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        SameShoppingCartProductActivity same = screens.start(SameShoppingCartProductActivity.class, opened);
        ListView lines = same.findViewById(R.id.list_ls);
        assertEquals(2, lines.getAdapter().getCount());
        // Row 1 is chosen, and that line is taken off as the screen finishes.
        lines.performItemClick(null, 1, 1);
        settle();
        assertTrue(same.isFinishing());
        assertEquals(1, RamStatic.sdkUserState.state.products.size());
    }

    @Test
    public void refundModeComesFromTheMenuAndTheIconGoesBackToSelling() {
        MainActivity main = main("1001");
        menu(main, R.string.menu_product_back);
        // Refund mode sets saleMode to 2 and titles main with the entry's label, and the icon then
        // sets saleMode back to 1.
        assertEquals(2, RamStatic.sdkUserState.saleMode);
        assertEquals(main.getString(R.string.menu_product_back), text(main, R.id.title_tv));

        // outside the normal mode the icon goes back to it
        main.findViewById(R.id.left_iv).performClick();
        assertEquals(1, RamStatic.sdkUserState.saleMode);
    }

    @Test
    public void cashier1002MayNotTakeALineOffAndIsAskedForAnAuthorisation() throws Exception {
        MainActivity main = main("1002");
        tap(main, 0);
        minus(main, 0);
        // For cashier 1002 the minus brings up the authorisation dialog, found by its class-name
        // tag, and the line stays.
        assertNotNull(main.getFragmentManager().findFragmentByTag(AuthDialogFragment.class.getName()));
        assertEquals(1, RamStatic.sdkUserState.state.products.size());
    }

    @Test
    public void anUnknownBarcodeAddsNothingAndOffersProductAdd() throws Exception {
        MainActivity main = main("1001");
        // A barcode that is not in the seed's products.
        BusProvider.getInstance().post(new InputEvent(0, "6999999"));
        settle();
        assertTrue(RamStatic.sdkUserState.state.products.isEmpty());
        // Instead of adding a line, main starts the product-add screen.
        assertEquals("cn.valririo.www.android_phone_pos.activity.product.ProductAddActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theKioskSwitchOpensTheKioskAtTheNextSignIn() {
        MainActivity main = main("1001");
        menu(main, R.string.menu_setting);
        SettingActivity settings = screens.start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        // The switch takes effect at sign-in: the next sign-in intent targets HysMainActivity
        // instead of main.
        settings.findViewById(R.id.kiosk_mode_sw).performClick();
        Intent next = SeedSignIn.signIn();
        assertEquals(HysMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
