/*
 * Drives a full sign-in against a local HTTP server loaded from the DataStore seed, then checks
 * the kiosk screen that the sign-in starts. startServer points ApiConfig at that server, flips the
 * kiosk switch through the settings screen, clears the signed-in account and the synced cashier,
 * category and product tables, and unregisters leftover screens from the shared bus. stopServer
 * resets the app mode, tears down both activities, and empties the cart and the tables again. The
 * sign-in and the category load finish asynchronously and post their results to the main looper,
 * so the test polls with waitFor.
 */
package cn.valririo.www.android_phone_pos.newHys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.hang.PosSettings;

import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.vo.SdkCategoryOption;

import standin.server.DataStore;
import standin.server.StandInServer;

/** In app mode 4 the sign-in opens the kiosk screen: categories and products show, a tapped product goes into the order list. */
@RunWith(RobolectricTestRunner.class)
public class HysMainActivityTest {

    private StandInServer server;
    private ActivityController<HysMainActivity> kiosk;
    private ActivityController<WelcomeActivity> login;

    @Before
    public void startServer() throws Exception {
        // start(0) lets the server pick a free port, and baseUrl() then reports it, so ApiConfig
        // can only be set after start.
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        // init runs after setBaseUrl so the configuration picks up this server's address.
        ApiConfig.init(RuntimeEnvironment.getApplication());
        // the kiosk switch in the settings (the main menu by its icon) for the sign-in the test makes
        MenuFromStart screens = new MenuFromStart();
        // The settings screen is reached through its menu entry on the main screen, and clicking
        // kiosk_mode_sw toggles the switch the sign-in will read. The screens are destroyed
        // straight after, so none of them stays open.
        screens.open(SettingActivity.class, screens.entry(screens.main(), R.string.menu_setting))
                .findViewById(R.id.kiosk_mode_sw).performClick();
        screens.destroyAll();
        // Clearing the account and the tables makes the sign-in fetch all three tables afresh
        // instead of reusing rows from an earlier test.
        RamStatic.valririoAccount = null;
        emptySyncedTables();
        // Screens other tests left open would take this sign-in's events from the shared bus.
        for (BaseActivity stale : BaseActivity.activityList) {
            try {
                // A screen that was never registered makes unregister throw
                // IllegalArgumentException, which is swallowed so the loop goes on to the
                // remaining screens.
                BusProvider.getInstance().unregister(stale);
            } catch (IllegalArgumentException notRegistered) {
            }
        }
    }

    @After
    public void stopServer() {
        // Assigns 0 to AppSettings.appMode and stores the same value through PosSettings, so the
        // next test does not start in kiosk mode.
        PosSettings.setAppMode(AppSettings.appMode = 0);
        if (kiosk != null) {
            kiosk.pause().stop().destroy();
        }
        if (login != null) {
            login.pause().stop().destroy();
        }
        // The cart lives in static RamStatic state, so without this a product tapped here would
        // still be in the next test's order.
        RamStatic.sdkUserState.clearShoppingCart();
        server.stop();
        emptySyncedTables();
    }

    private static void emptySyncedTables() {
        for (String table : new String[]{"cashier", "category", "product"}) {
            DbHelper.getDatabase().delete(table, null, null);
            // The stored sync version is reset together with the rows, so both are emptied at
            // once.
            DbHelper.resetSyncVersion(table);
        }
    }

    @Test
    public void theSignInOpensTheKioskWhereATappedProductGoesIntoTheOrderList() {
        login = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Activity login = this.login.get();
        ((EditText) login.findViewById(R.id.account_et)).setText("shop01");
        ((EditText) login.findViewById(R.id.password_et)).setText("shop01-pass");
        ((EditText) login.findViewById(R.id.job_number_et)).setText("1001");
        ((EditText) login.findViewById(R.id.cashier_password_et)).setText("1001-pass");
        // test_btn starts the sign-in, but the next activity is only started once the server
        // answers, which is why the next line waits.
        login.findViewById(R.id.test_btn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Seeing HysMainActivity started here shows that the kiosk switch took effect for this
        // sign-in.
        assertEquals(HysMainActivity.class.getName(), intent.getComponent().getClassName());

        kiosk = Robolectric.buildActivity(HysMainActivity.class, intent).setup();
        HysMainActivity screen = kiosk.get();
        // Idling runs the work posted during setup, such as filling the category list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView categories = screen.findViewById(R.id.ctg_ls);
        GridView products = screen.findViewById(R.id.product_gv);
        assertTrue(categories.getAdapter().getCount() > 0);
        // the combos come first: the Drinks category is tapped
        int drinks = 0;
        // Walks the adapter from index 0 because the combo entries come first. For example, with
        // two combos ahead of it, Drinks sits at index 2.
        while (!"Drinks".equals(((SdkCategoryOption) categories.getAdapter().getItem(drinks)).getSdkCategory().getName())) {
            drinks++;
        }
        // performItemClick needs a row view, so one is built from the adapter for that position.
        categories.performItemClick(categories.getAdapter().getView(drinks, null, categories), drinks, drinks);
        // the combos' grid gives way to the Drinks products
        waitFor(() -> !(products.getAdapter() instanceof app.adapter.ComboGroupAdapter) && products.getAdapter().getCount() > 0);

        products.getAdapter().getView(0, null, products).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView orderList = screen.findViewById(R.id.order_list_rv);
        // Exactly one row shows that a single tap adds a single order line.
        assertEquals(1, orderList.getAdapter().getItemCount());
    }

    private static void waitFor(BooleanSupplier done) {
        // Gives up after 20000 ms. Each round drains the main looper and sleeps 10 ms so that
        // background replies can be posted, which makes about 2000 rounds at most.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it, and the loop keeps polling
                // until the condition holds or the deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // Checking once more after the loop lets a condition met on the last round pass, while a
        // real timeout fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
