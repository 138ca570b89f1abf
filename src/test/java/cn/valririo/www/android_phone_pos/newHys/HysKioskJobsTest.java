/*
 * Runs each kiosk job end to end. openKiosk signs in through the launcher, turns kiosk mode on in
 * the settings, signs in again so HysMainActivity is launched, drains what was started on the way
 * and opens the Drinks category. Tests then drive the kiosk by taps, bus events and results handed
 * between screens by hand, reading the cart and customer in RamStatic.sdkUserState. Because that
 * state is static, startServer unregisters stale activities from the bus and stopServer resets
 * settings, preferences, ad pictures, the kept controllers, the cart, the customer and the synced
 * tables. waitFor and waitMs drain the main looper in real time.
 */
package cn.valririo.www.android_phone_pos.newHys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.common.AppSettings;
import app.common.RamStatic;
import app.hang.PosSettings;
import app.db.DbHelper;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.history.CustomerSearchActivity;
import cn.valririo.www.android_phone_pos.activity.history.HistoryOrderSearchActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.android_phone_pos.activity.main.ProductQueryActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckCommit;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.activity.setting.KioskSettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.mo.Product;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkQrCodeData;

import standin.server.StandInServer;

/** The kiosk's jobs, each from the kiosk screen as the sign-in (app mode 4) opens it. */
@RunWith(RobolectricTestRunner.class)
public class HysKioskJobsTest {

    private StandInServer server;
    /**
     * Set by openKiosk and destroyed in stopServer.
     */
    private ActivityController<HysMainActivity> kiosk;
    /**
     * Set only by tests that build the pay page, so stopServer can destroy it before the kiosk.
     */
    private ActivityController<HysNewPayQrcodeActivity> payPage;

    @Before
    public void startServer() throws Exception {
        server = SeedSignIn.startServer();
        // BaseActivity.activityList can still hold activities from earlier tests; unregistering
        // them keeps their bus subscribers from reacting to events posted here, and the exception
        // for one that was never registered is ignored.
        for (BaseActivity stale : BaseActivity.activityList) {
            try {
                BusProvider.getInstance().unregister(stale);
            } catch (IllegalArgumentException notRegistered) {
            }
        }
    }

    @After
    public void stopServer() {
        // ButterKnife opens its click guard again on the looper: run it, or later classes' clicks are swallowed
        shadowOf(Looper.getMainLooper()).idle();
        // The assignment sets the static field to 0 and passes the same value to PosSettings, so
        // both go back to app mode 0.
        PosSettings.setAppMode(AppSettings.appMode = 0);
        AppSettings.runMode = 0;
        AppSettings.appName = "";
        AppSettings.clientAppKey = "";
        AppSettings.terminalPayEnabled = false;
        // The same keys are removed from the preferences so a later test does not load the kiosk,
        // terminal pay, run mode, client key, build name or ad picture choices saved here.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, 0).edit()
                .remove("terminalPayEnabled").remove("tyroShowCustomerPay").remove("runMode").remove("clientAppKey")
                .remove("appName").remove("usePicture").apply();
        // Deletes the ad pictures the ad loop test writes; delete on a missing file just returns
        // false.
        for (String picture : AD_PICTURES) {
            new java.io.File(app.hang.CompressOptions.pictureDir, picture).delete();
        }
        // payPage goes before kiosk; either is null when the test did not open it.
        for (ActivityController<?> screen : new ActivityController<?>[]{payPage, kiosk}) {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
        }
        // The cart and customer live in static state, so they are emptied for the next test.
        RamStatic.sdkUserState.clearShoppingCart();
        RamStatic.sdkUserState.state.customer = null;
        RamStatic.sdkUserState.state.setSelectedCustomer(null);
        server.stop();
        SeedSignIn.emptySyncedTables();
        // The table is emptied and the in-memory pay methods reloaded from it, so both agree for
        // the next test.
        DbHelper.getDatabase().delete("paymethod", null, null); // the seed's pay methods leave with the sale
        RamStatic.loadSdkCustomerPayMethods();
    }

    private HysMainActivity openKiosk() {
        // Opens the kiosk without self-service mode.
        return openKiosk(false);
    }

    /**
     * Signs in as cashier 1001 through the launcher, turns the kiosk on in the settings (the main menu by its icon),
     * with selfService also its self-service mode in the settings' "Kiosk" screen, signs in again and opens the kiosk
     * the sign-in asks for.
     */
    private HysMainActivity openKiosk(boolean selfService) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        main.get().findViewById(R.id.left_iv).performClick();
        // The menu is started for a result and the same start is also in the plain started list,
        // which the next call drains so later reads do not see it.
        org.robolectric.shadows.ShadowActivity.IntentForResult menu = shadowOf(main.get()).getNextStartedActivityForResult();
        shadowOf(main.get()).getNextStartedActivity();
        ActivityController<MenuActivity> menuScreen = Robolectric.buildActivity(MenuActivity.class, menu.intent).setup();
        GridView grid = menuScreen.get().findViewById(R.id.menu_gv);
        String entry = main.get().getString(R.string.menu_setting);
        int at = 0;
        // Finds the settings entry by its label rather than a fixed position; the loop has no
        // bound of its own.
        while (!entry.equals(grid.getAdapter().getItem(at))) {
            at++;
        }
        grid.performItemClick(null, at, at);
        // The menu's result is handed to the main screen by hand; after the looper runs, the main
        // screen has started the settings screen.
        shadowOf(main.get()).receiveResult(menu.intent, shadowOf(menuScreen.get()).getResultCode(),
                shadowOf(menuScreen.get()).getResultIntent());
        idle();
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        // Turns kiosk mode on, which the second sign-in below must then honour by opening the
        // kiosk.
        settings.get().findViewById(R.id.kiosk_mode_sw).performClick();
        if (selfService) {
            ActivityController<KioskSettingActivity> kioskScreen = kioskRow(settings.get());
            kioskScreen.get().findViewById(R.id.self_service_cb).performClick();
            kioskScreen.pause().stop().destroy();
        }
        // Screens are destroyed newest first before signing in again.
        settings.pause().stop().destroy();
        menuScreen.pause().stop().destroy();
        main.pause().stop().destroy();

        Intent intent = SeedSignIn.signIn();
        // The second sign-in must now route to the kiosk screen.
        assertEquals(HysMainActivity.class.getName(), intent.getComponent().getClassName());
        kiosk = Robolectric.buildActivity(HysMainActivity.class, intent).setup();
        idle();
        // what the two sign-ins and the settings started is not the kiosk's doing
        while (shadowOf(kiosk.get()).getNextStartedActivityForResult() != null) {
            shadowOf(kiosk.get()).getNextStartedActivity();
        }
        // The remaining plain starts are drained, idling between reads in case more are posted.
        while (shadowOf(kiosk.get()).getNextStartedActivity() != null) {
            idle();
        }
        // Leaves the grid on Drinks, which the product positions used by later taps refer to.
        showDrinks(kiosk.get());
        return kiosk.get();
    }

    /** Taps the Drinks category, whose products the grid then shows (the combos come first). */
    private static void showDrinks(HysMainActivity screen) {
        android.widget.ListView categories = screen.findViewById(R.id.ctg_ls);
        GridView products = screen.findViewById(R.id.product_gv);
        // Categories load off the main thread, so the list is polled until it has rows.
        waitFor(() -> categories.getCount() > 0);
        int drinks = 0;
        // Finds Drinks by its category name; the loop has no bound of its own.
        while (!"Drinks".equals(((SdkCategoryOption) categories.getAdapter().getItem(drinks)).getSdkCategory().getName())) {
            drinks++;
        }
        // The row view is built from the adapter and passed with the click.
        categories.performItemClick(categories.getAdapter().getView(drinks, null, categories), drinks, drinks);
        // Waits until the grid uses ProductAdapter and has rows, meaning the Drinks products are
        // loaded.
        waitFor(() -> products.getAdapter() instanceof app.adapter.ProductAdapter && products.getAdapter().getCount() > 0);
    }

    private static void tapProduct(HysMainActivity kiosk, int position) {
        GridView products = kiosk.findViewById(R.id.product_gv);
        // Clicks a view freshly built for the position rather than a child on screen, then drains
        // the looper so the add runs.
        products.getAdapter().getView(position, null, products).performClick();
        idle();
    }

    private static RecyclerView cart(HysMainActivity kiosk) {
        return kiosk.findViewById(R.id.order_list_rv);
    }

    @Test
    public void aQuantityChangeChangesThatLineAloneAndTheTotalFollows() {
        HysMainActivity screen = openKiosk();
        RecyclerView cart = cart(screen);
        tapProduct(screen, 0);
        waitFor(() -> cart.getAdapter().getItemCount() == 1);
        waitMs(1100); // a second tap within the click guard's time is not taken
        tapProduct(screen, 1);
        waitFor(() -> cart.getAdapter().getItemCount() == 2);
        waitMs(1500); // the add's recalculation settles
        // The total before the change, from the selling data.
        BigDecimal before = RamStatic.sdkUserState.sellingData.amount;
        Product changed = RamStatic.sdkUserState.state.resultPlus.get(1);
        BigDecimal price = changed.getAmount().divide(changed.getQty());
        RecyclerView.Adapter<RecyclerView.ViewHolder> lines = cart.getAdapter();
        RecyclerView.ViewHolder line = lines.onCreateViewHolder(cart, 0);
        lines.onBindViewHolder(line, 1);
        line.itemView.performLongClick();
        idle();
        // The long press opens an input dialog whose view is the EditText for the new quantity.
        AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(input).getView()).setText("4");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitMs(1500);
        assertEquals(2, RamStatic.sdkUserState.state.resultPlus.size());
        assertEquals(0, new BigDecimal(4).compareTo(RamStatic.sdkUserState.state.resultPlus.get(1).getQty()));
        assertEquals(0, BigDecimal.ONE.compareTo(RamStatic.sdkUserState.state.resultPlus.get(0).getQty()));
        assertEquals(0, before.add(price.multiply(new BigDecimal(3))).compareTo(RamStatic.sdkUserState.sellingData.amount));
    }

    /** The two pictures the ad loop test copies into the ad folder, one wide and one tall. */
    private static final String[] AD_PICTURES = {"shop-front.png", "new-drinks.png"};

    @Test
    public void afterAMinuteWithoutATouchTheKioskOpensItsAdLoop() throws Exception {
        HysMainActivity screen = openKiosk();
        // the user copies two pictures into the till's ad folder (README) and ticks "ad pictures" in the kiosk settings
        for (int i = 0; i < AD_PICTURES.length; i++) {
            // Picture 0 is 40 by 20 and picture 1 is 20 by 40, so the loop's drawables can be told
            // apart by size.
            java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(i == 0 ? 40 : 20, i == 0 ? 20 : 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
            javax.imageio.ImageIO.write(picture, "png", new java.io.File(app.hang.CompressOptions.pictureDir, AD_PICTURES[i]));
        }
        ActivityController<KioskSettingActivity> kioskScreen = kioskSettings(screen, "");
        kioskScreen.get().findViewById(R.id.ad_pictures_cb).performClick();
        kioskScreen.pause().stop().destroy();
        // Drops what the settings round trip started, so only a later start can be the ad loop.
        shadowOf(screen).getNextStartedActivity();
        // 40 s pass untouched, then a touch; 40 s more makes 80 s since opening but only 40 s
        // since the touch, so nothing may be started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // a touch before the minute is up counts the minute again
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // 25 s more makes 65 s since the touch, past the minute, so the ad loop must be started
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        Intent ads = shadowOf(screen).getNextStartedActivity();
        assertEquals(HysNewADActivity.class.getName(), ads.getComponent().getClassName());

        // the loop shows each picture of the folder in turn, one every 5 s (the default frushTime)
        ActivityController<HysNewADActivity> loop = Robolectric.buildActivity(HysNewADActivity.class, ads).setup();
        android.widget.ImageView shown = loop.get().findViewById(R.id.ad_iv);
        java.util.Set<String> seen = new java.util.HashSet<>();
        // Four ticks of 5 s each record the shown picture's size; with two pictures in the folder
        // both sizes must appear in the set.
        for (int tick = 0; tick < 4; tick++) {
            seen.add(shown.getDrawable().getIntrinsicWidth() + "x" + shown.getDrawable().getIntrinsicHeight());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        loop.pause().stop().destroy();
        assertTrue(seen.toString(), seen.contains("40x20") && seen.contains("20x40"));
    }

    /** Opens the kiosk menu by a long press on the title and taps the entry labelled label; answers the started intent. */
    private Intent menuEntry(HysMainActivity screen, int label) {
        // from selling, a first long press goes to the kiosk mode and a second opens the menu
        screen.findViewById(R.id.title_bar).performLongClick();
        idle();
        if (shadowOf(screen).peekNextStartedActivityForResult() == null) {
            screen.findViewById(R.id.title_bar).performLongClick();
        }
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult menu = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        // Request code 7 is the same one checkZerosCommitOpensWithTheNumberCounted feeds to
        // onActivityResult directly.
        assertEquals(7, menu.requestCode);
        ActivityController<MenuActivity> menuScreen = Robolectric.buildActivity(MenuActivity.class, menu.intent).setup();
        GridView grid = menuScreen.get().findViewById(R.id.menu_gv);
        String entry = screen.getString(label);
        int at = 0;
        while (!entry.equals(grid.getAdapter().getItem(at))) {
            at++;
        }
        // The entry is found by label as in openKiosk, and its row view is passed with the click.
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
        shadowOf(screen).receiveResult(menu.intent, shadowOf(menuScreen.get()).getResultCode(),
                shadowOf(menuScreen.get()).getResultIntent());
        menuScreen.pause().stop().destroy();
        idle();
        AuthDialogFragment auth = (AuthDialogFragment) screen.getFragmentManager()
                .findFragmentByTag(AuthDialogFragment.class.getName());
        if (auth != null) { // a cashier without the settings right asks for one who has it
            Dialog dialog = auth.getDialog();
            ((EditText) dialog.findViewById(R.id.job_number_tv)).setText("1001");
            ((EditText) dialog.findViewById(R.id.password_tv)).setText("wrong-pass");
            dialog.findViewById(R.id.ok_btn).performClick();
            // A wrong password must start nothing; the right one then lets the chosen entry start.
            waitMs(500);
            assertNull(shadowOf(screen).peekNextStartedActivity());
            ((EditText) dialog.findViewById(R.id.password_tv)).setText("1001-pass");
            dialog.findViewById(R.id.ok_btn).performClick();
        }
        // The entry's screen is read from the plain list, and any for-result copy is drained so it
        // does not linger.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).getNextStartedActivityForResult();
        return next;
    }

    @Test
    public void theMenusProductQueryFindsEnabledProductsByBarcodeOrNameWithPriceAndStock() {
        HysMainActivity screen = openKiosk();
        // the shared menu's entry 3 ("add customer" on the main screen) is the kiosk's product query
        Intent query = menuEntry(screen, R.string.menu_add_customer);
        assertEquals(ProductQueryActivity.class.getName(), query.getComponent().getClassName());
        ActivityController<ProductQueryActivity> shown = Robolectric.buildActivity(ProductQueryActivity.class, query).setup();
        EditText keyword = shown.get().findViewById(R.id.keyword_et);
        ListView rows = shown.get().findViewById(R.id.list_ls);
        keyword.setText("6900000000011");
        // The search runs on the IME search action, not on typing alone.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, rows.getAdapter().getCount());
        // Each row is one string of name, price and stock.
        assertEquals("Water 500ml  1.5  100", rows.getAdapter().getItem(0));
        keyword.setText("Water"); // "Water refill" is disabled
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(1, rows.getAdapter().getCount());
        keyword.setText("no such product");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword matching no product leaves the list empty.
        assertEquals(0, rows.getAdapter().getCount());
        shown.pause().stop().destroy();
    }

    /** The kiosk's settings: the menu's settings entry, its build name typed, then its "Kiosk" row. */
    private ActivityController<KioskSettingActivity> kioskSettings(HysMainActivity screen, String buildName) {
        Intent settings = menuEntry(screen, R.string.menu_setting);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        ActivityController<SettingActivity> settingScreen = Robolectric.buildActivity(SettingActivity.class, settings).setup();
        ((android.widget.EditText) settingScreen.get().findViewById(R.id.app_name_et)).setText(buildName);
        ActivityController<KioskSettingActivity> kioskScreen = kioskRow(settingScreen.get());
        // The settings screen is destroyed before the kiosk settings controller is returned, so
        // the caller's destroy of that controller closes the last screen.
        settingScreen.pause().stop().destroy();
        return kioskScreen;
    }

    /** Taps the settings list's "Kiosk" row and opens the screen it starts. */
    private static ActivityController<KioskSettingActivity> kioskRow(SettingActivity settings) {
        ListView rows = settings.findViewById(R.id.list_ls);
        int at = 0;
        while (!settings.getString(R.string.kiosk_setting).equals(rows.getAdapter().getItem(at))) {
            at++;
        }
        // The row view is built from the adapter and passed with the click, as in the other
        // lookups.
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        Intent kioskSettings = shadowOf(settings).getNextStartedActivity();
        // The row's start is also drained from the for-result list so later peeks on the settings
        // screen see nothing from it.
        shadowOf(settings).getNextStartedActivityForResult();
        return Robolectric.buildActivity(KioskSettingActivity.class, kioskSettings).setup();
    }

    /**
     * Types the card-terminal build's name in the settings, ticks terminal pay in the kiosk settings, which set then
     * changes further, and sells a drink: what checkout opens for a result.
     */
    private org.robolectric.shadows.ShadowActivity.IntentForResult terminalPayCheckout(HysMainActivity screen,
            java.util.function.Consumer<KioskSettingActivity> set) {
        ActivityController<KioskSettingActivity> kioskScreen = kioskSettings(screen, "tyro");
        kioskScreen.get().findViewById(R.id.terminal_pay_cb).performClick();
        // Terminal pay is ticked first, then set adds whatever else the test needs while the
        // screen is still open.
        set.accept(kioskScreen.get());
        kioskScreen.pause().stop().destroy();
        // Drinks is opened again so position 0 in the grid is a drink before it is tapped.
        showDrinks(screen);
        tapProduct(screen, 0);
        waitFor(() -> RamStatic.sdkUserState.state.resultPlus.size() == 1);
        // Over a second passes after the add, as a checkout right after an add is ignored.
        waitMs(1100);
        screen.findViewById(R.id.ll_checkout_btn).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    @Test
    public void withTerminalPayOnInTheKioskSettingsCheckoutOffersThePayTypesAndScanPayOpensThePayPage() {
        HysMainActivity screen = openKiosk();
        org.robolectric.shadows.ShadowActivity.IntentForResult popup =
                terminalPayCheckout(screen, kioskScreen -> kioskScreen.findViewById(R.id.tyro_customer_pay_cb).performClick());
        assertEquals(HysPopTyroOrCustomerChooseActivity.class.getName(), popup.intent.getComponent().getClassName());
        // With both ticks, checkout starts the chooser under request code 2018; scan pay from it
        // must then lead to the pay page under 2004.
        assertEquals(2018, popup.requestCode);
        ActivityController<HysPopTyroOrCustomerChooseActivity> popupScreen =
                Robolectric.buildActivity(HysPopTyroOrCustomerChooseActivity.class, popup.intent).setup();
        popupScreen.get().findViewById(R.id.normal_scan_pay_ll).performClick();
        // The chooser's result is handed to the kiosk by hand, after which the kiosk starts the
        // pay page.
        shadowOf(screen).receiveResult(popup.intent, shadowOf(popupScreen.get()).getResultCode(),
                shadowOf(popupScreen.get()).getResultIntent());
        popupScreen.pause().stop().destroy();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult pay = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(HysNewPayQrcodeActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(2004, pay.requestCode);
    }

    @Test
    public void aScannedBarcodeAddsItsProductAndAnUnknownOneAddsNothing() {
        HysMainActivity screen = openKiosk();
        // A bus InputEvent carries the scanned text; this barcode belongs to Orange Juice 1L.
        BusProvider.getInstance().post(new InputEvent(0, "6900000000028"));
        waitFor(() -> RamStatic.sdkUserState.state.resultPlus.size() == 1);
        assertEquals("Orange Juice 1L", RamStatic.sdkUserState.state.resultPlus.get(0).getSdkProduct().getName());

        // An unknown code must leave the cart at one line; one idle lets any handler run before
        // the check.
        BusProvider.getInstance().post(new InputEvent(0, "123"));
        idle();
        assertEquals(1, RamStatic.sdkUserState.state.resultPlus.size());
    }

    @Test
    public void aCartLineTakesATypedQuantityAndCancelClearsTheCart() {
        HysMainActivity screen = openKiosk();
        tapProduct(screen, 0);
        RecyclerView cart = cart(screen);
        waitFor(() -> cart.getAdapter().getItemCount() == 1);
        waitMs(1500); // the add's recalculation settles
        RecyclerView.Adapter<RecyclerView.ViewHolder> lines = cart.getAdapter();
        RecyclerView.ViewHolder line = lines.onCreateViewHolder(cart, 0);
        // Bound to position 0 by hand so the long click reaches the cart's only line.
        lines.onBindViewHolder(line, 0);
        line.itemView.performLongClick();
        idle();
        AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(input).getView()).setText("3");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> new BigDecimal(3).compareTo(RamStatic.sdkUserState.state.resultPlus.get(0).getQty()) == 0);

        // right_tv cancels the sale, after which the cart must end empty.
        screen.findViewById(R.id.right_tv).performClick();
        idle(); // the click's debounce lets clicks through again (it is shared by every screen)
        waitFor(() -> RamStatic.sdkUserState.state.resultPlus.isEmpty());
    }

    @Test
    public void theCustomerAreaOpensTheCustomerLoginAndLogsTheCustomerOutAfterConfirmation() {
        HysMainActivity screen = openKiosk();
        logIn(screen);

        // tapped again with a customer in: logging out asks first
        waitMs(1000);
        screen.findViewById(R.id.customer_ll).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(RamStatic.sdkUserState.state.customer);
        // Logging out starts no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aSalePaidFromHerBalanceLowersHerBalance() {
        HysMainActivity screen = openKiosk();
        logIn(screen);
        BigDecimal before = RamStatic.sdkUserState.state.customer.getMoney();
        tapProduct(screen, 0);
        waitFor(() -> RamStatic.sdkUserState.state.resultPlus.size() == 1);
        waitMs(1100); // a checkout within a second of an add is ignored
        screen.findViewById(R.id.ll_checkout_btn).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // The pay page is built from the intent checkout started and kept in payPage so stopServer
        // destroys it.
        payPage = Robolectric.buildActivity(HysNewPayQrcodeActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        HysNewPayQrcodeActivity pay = payPage.get();
        pay.findViewById(R.id.customer_pay_ll).performClick(); // her balance pays
        // The page finishes once the balance payment completes.
        waitFor(pay::isFinishing);
        // The ticket of the last sale is read back by its uid for the amount really paid.
        BigDecimal paid = app.db.TicketDao.getInstance().queryTickets("uid=?",
                new String[]{String.valueOf(RamStatic.sdkUserState.lastSaleUid)}).get(0).getSdkTicket().getTotalAmount();
        assertTrue(paid.signum() > 0);

        // her balance as the stand-in now keeps it, fetched when she logs in again
        waitMs(1000);
        // If she is still logged in, she is logged out through the confirm dialog so the next
        // logIn fetches her balance again.
        if (RamStatic.sdkUserState.state.customer != null) {
            screen.findViewById(R.id.customer_ll).performClick();
            idle();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            waitMs(1000);
        }
        logIn(screen);
        // The new balance must equal the old one less the ticket total, e.g. 50 before and a 3.5
        // ticket leave 46.5.
        assertEquals(0, before.subtract(paid).compareTo(RamStatic.sdkUserState.state.customer.getMoney()));
    }

    /**
     * The customer login from the kiosk's customer area: an unknown number finds no one, the customer's phone
     * finds her, whose detail takes her into the sale without showing itself.
     */
    private void logIn(HysMainActivity screen) {
        screen.findViewById(R.id.customer_ll).performClick();
        // The customer area starts the search; its for-result copy is drained.
        Intent login = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CustomerSearchActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra("from"));

        ActivityController<CustomerSearchActivity> searchScreen = Robolectric.buildActivity(CustomerSearchActivity.class, login).setup();
        CustomerSearchActivity search = searchScreen.get();
        EditText number = search.findViewById(R.id.customer_search_et);
        number.setText("19999999999");
        search.findViewById(R.id.search_btn).performClick();
        // An unknown phone number shows search_no_customers as a toast.
        waitFor(() -> search.getString(R.string.search_no_customers).equals(ShadowToast.getTextOfLatestToast()));
        number.setText("13800000001");
        search.findViewById(R.id.search_btn).performClick();
        waitFor(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult detail = shadowOf(search).getNextStartedActivityForResult();
        shadowOf(search).getNextStartedActivity();
        // The search must pass target 2 to the detail screen.
        assertEquals(2, detail.intent.getIntExtra("target", 0));
        ActivityController<CustomerDetailActivityNew> detailScreen = Robolectric.buildActivity(CustomerDetailActivityNew.class, detail.intent).setup();
        CustomerDetailActivityNew shown = detailScreen.get();
        // The detail screen finishes by itself once it has set the customer.
        waitFor(shown::isFinishing);
        // Its result is handed back to the search screen, which must then finish as well.
        shadowOf(search).receiveResult(detail.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        assertTrue(search.isFinishing());
        detailScreen.pause().stop().destroy();
        searchScreen.pause().stop().destroy();
        TextView name = screen.findViewById(R.id.customer_name_tv);
        // The kiosk shows the customer's name once she is in the sale.
        waitFor(() -> "Alice Green".contentEquals(name.getText()));
    }

    @Test
    public void checkoutOpensThePayPageWhereFacePayFailsAndTheUnpaidOrderIsCancelledWhenItsTimeIsUp() {
        HysMainActivity screen = openKiosk();
        tapProduct(screen, 0);
        waitFor(() -> RamStatic.sdkUserState.state.resultPlus.size() == 1);
        waitMs(1100); // a checkout within a second of an add is ignored
        screen.findViewById(R.id.ll_checkout_btn).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(HysNewPayQrcodeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2004, started.requestCode);

        payPage = Robolectric.buildActivity(HysNewPayQrcodeActivity.class, started.intent).setup();
        HysNewPayQrcodeActivity pay = payPage.get();
        GridView codes = pay.findViewById(R.id.payment_gv);
        // Waits until the first payment code's QR data has loaded.
        waitFor(() -> ((SdkQrCodeData) codes.getAdapter().getItem(0)).getQrCodeData() != null);

        // the face tile (the seed's WeChat face pay) fails as the absent face device answers, and the 3 minutes
        // count again from there
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        // 100 s in, before the 3 minutes, the face tile is still shown.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.face_pay_ll).getVisibility());
        pay.findViewById(R.id.face_pay_ll).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("face pay device not available"));
        // Another 100 s after the failure makes 200 s since opening, yet the page stays, so the
        // time counted again from the face pay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertFalse(pay.isFinishing());

        // nobody pays: after the 3 minutes the page cancels the order and closes unpaid
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(81));
        waitFor(pay::isFinishing);
        // The page closes with result code -212 and the pay_cancel_already toast.
        assertEquals(-212, shadowOf(pay).getResultCode());
        assertEquals(pay.getString(R.string.pay_cancel_already), ShadowToast.getTextOfLatestToast());

        // That result handed back to the kiosk leaves the cart's line in place.
        shadowOf(screen).receiveResult(started.intent, -212, null);
        idle();
        assertEquals(1, RamStatic.sdkUserState.state.resultPlus.size());
    }

    @Test
    public void withACardTerminalCheckoutOpensTheAdyenPageWhichClosesUnpaidWithoutACardPayMethod() {
        HysMainActivity screen = openKiosk();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = terminalPayCheckout(screen,
                kioskScreen -> ((EditText) kioskScreen.findViewById(R.id.client_key_et)).setText("adyen-client-key"));
        assertEquals(HysAdyenPayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2022, started.requestCode);

        HysAdyenPayActivity adyen = Robolectric.buildActivity(HysAdyenPayActivity.class, started.intent).setup().get();
        // The page finishes during setup with result code -2022, as the seed has no card pay
        // method.
        assertTrue(adyen.isFinishing());
        assertEquals(-2022, shadowOf(adyen).getResultCode());
        shadowOf(screen).receiveResult(started.intent, -2022, null);
        idle();
        // The line stays in the cart after the result is handed back.
        assertEquals(1, RamStatic.sdkUserState.state.resultPlus.size());
    }

    @Test
    public void theMenuOpensAfterACashierAuthorisesAndItsChosenEntryOpens() {
        HysMainActivity screen = openKiosk(true);
        // In self-service mode the long press starts nothing and shows the auth dialog instead.
        screen.findViewById(R.id.title_bar).performLongClick();
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());

        AuthDialogFragment auth = (AuthDialogFragment) screen.getFragmentManager()
                .findFragmentByTag(AuthDialogFragment.class.getName());
        assertNotNull(auth);
        Dialog dialog = auth.getDialog();
        ((EditText) dialog.findViewById(R.id.job_number_tv)).setText("1001");
        ((EditText) dialog.findViewById(R.id.password_tv)).setText("wrong-pass");
        dialog.findViewById(R.id.ok_btn).performClick();
        waitMs(500);
        // A wrong password must not open the menu.
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());
        ((EditText) dialog.findViewById(R.id.password_tv)).setText("1001-pass");
        dialog.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult menu = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.intent.getComponent().getClassName());
        assertEquals(7, menu.requestCode);

        ActivityController<MenuActivity> menuScreen = Robolectric.buildActivity(MenuActivity.class, menu.intent).setup();
        GridView grid = menuScreen.get().findViewById(R.id.menu_gv);
        String history = screen.getString(R.string.menu_ticket_history);
        int at = 0;
        while (!history.equals(grid.getAdapter().getItem(at))) {
            at++;
        }
        grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
        // Picking an entry finishes the menu; its result, handed to the kiosk, starts the ticket
        // history search.
        assertTrue(menuScreen.get().isFinishing());
        shadowOf(screen).receiveResult(menu.intent, shadowOf(menuScreen.get()).getResultCode(),
                shadowOf(menuScreen.get()).getResultIntent());
        menuScreen.pause().stop().destroy();
        assertEquals(HistoryOrderSearchActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkZerosCommitOpensWithTheNumberCounted() {
        HysMainActivity screen = openKiosk();
        screen.onActivityResult(7, android.app.Activity.RESULT_OK, new Intent().putExtra("menu", 7)); // the menu's check-zero
        ListView products = screen.findViewById(R.id.hys_product_ls);
        // The check list fills off the main thread; a further 50 ms lets it settle before the tap.
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        waitMs(50);
        products.performItemClick(null, 0, 0);
        // Tapping product 0 opens the count popup for a result; its plain copy is drained next.
        org.robolectric.shadows.ShadowActivity.IntentForResult count = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        ActivityController<PopProductCheckActivity> countScreen = Robolectric.buildActivity(PopProductCheckActivity.class, count.intent).setup();
        ((EditText) countScreen.get().findViewById(R.id.qty_et)).setText("3");
        // Count 3 is typed and confirmed, and the result is handed back by hand.
        countScreen.get().findViewById(R.id.ok_btn).performClick();
        shadowOf(screen).receiveResult(count.intent, shadowOf(countScreen.get()).getResultCode(), shadowOf(countScreen.get()).getResultIntent());
        countScreen.pause().stop().destroy();

        screen.findViewById(R.id.right_tv).performClick();
        ActivityController<PopCheckCommit> commit = Robolectric.buildActivity(PopCheckCommit.class, shadowOf(screen).getNextStartedActivity()).setup();
        // check_commit_msg is formatted with 1, the one product counted.
        assertEquals(screen.getString(R.string.check_commit_msg, 1), ((TextView) commit.get().findViewById(R.id.msg_tv)).getText().toString());
        commit.pause().stop().destroy();
    }

    /**
     * Runs every task due now on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits in real time, idling every 10 ms so work from other threads that posts back is run; an
     * interrupt sets the flag again, after which each sleep returns at once.
     */
    private static void waitMs(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Polls the condition every 10 ms with idles for up to 20 s of real time, then asserts it; the
     * failure message carries the latest toast to show what the app reported.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }
}
