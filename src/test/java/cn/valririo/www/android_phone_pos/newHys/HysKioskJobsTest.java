package cn.valririo.www.android_phone_pos.newHys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import feature.FeatureFlags;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.history.CustomerSearchActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkQrCodeData;

import standin.server.DataStore;
import standin.server.StandInServer;

/** The kiosk's jobs, each from the kiosk screen as the sign-in (app mode 4) opens it. */
@RunWith(RobolectricTestRunner.class)
public class HysKioskJobsTest {

    private static final String[] SYNCED = {"cashier", "category", "product", "paymethod"};

    private DataStore store;
    private StandInServer server;
    private ActivityController<WelcomeActivity> login;
    private ActivityController<HysMainActivity> kiosk;
    private ActivityController<HysNewPayQrcodeActivity> payPage;

    @Before
    public void startServer() throws Exception {
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = new StandInServer(store).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        RamStatic.valririoAccount = null;
        AppSettings.appMode = 4;
        emptySyncedTables();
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
        AppSettings.appMode = 0;
        AppSettings.runMode = 0;
        AppSettings.appName = "";
        AppSettings.clientAppKey = "";
        FeatureFlags.terminalPayEnabled = false;
        for (ActivityController<?> screen : new ActivityController<?>[]{payPage, kiosk, login}) {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
        }
        RamStatic.sdkUserState.clearShoppingCart();
        RamStatic.sdkUserState.state.customer = null;
        RamStatic.sdkUserState.state.selectedCustomer = null;
        server.stop();
        emptySyncedTables();
        RamStatic.loadSdkCustomerPayMethods();
    }

    private static void emptySyncedTables() {
        for (String table : SYNCED) {
            if (DbHelper.tableExists(table)) {
                DbHelper.getDatabase().delete(table, null, null);
            }
            DbHelper.resetSyncVersion(table);
        }
    }

    /** Signs in as cashier 1001 and opens the kiosk the sign-in asks for. */
    private HysMainActivity openKiosk() {
        login = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity screen = login.get();
        ((EditText) screen.findViewById(R.id.account_et)).setText("shop01");
        ((EditText) screen.findViewById(R.id.password_et)).setText("shop01-pass");
        ((EditText) screen.findViewById(R.id.job_number_et)).setText("1001");
        ((EditText) screen.findViewById(R.id.cashier_password_et)).setText("1001-pass");
        screen.findViewById(R.id.test_btn).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(HysMainActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(screen).getNextStartedActivityForResult();
        // the sign-in screen goes, so that it takes no more events from the shared bus
        login.pause().stop().destroy();
        login = null;
        kiosk = Robolectric.buildActivity(HysMainActivity.class, intent).setup();
        idle();
        return kiosk.get();
    }

    private static void tapProduct(HysMainActivity kiosk, int position) {
        GridView products = kiosk.findViewById(R.id.product_gv);
        products.getAdapter().getView(position, null, products).performClick();
        idle();
    }

    private static RecyclerView cart(HysMainActivity kiosk) {
        return kiosk.findViewById(R.id.order_list_rv);
    }

    @Test
    public void aScannedBarcodeAddsItsProductAndAnUnknownOneAddsNothing() {
        store.account("shop01").addProperty("isMaster", false); // a manager account may not sell by scan
        HysMainActivity screen = openKiosk();
        BusProvider.getInstance().post(new InputEvent(0, "6900000000028"));
        waitFor(() -> RamStatic.sdkUserState.state.resultPlus.size() == 1);
        assertEquals("Orange Juice 1L", RamStatic.sdkUserState.state.resultPlus.get(0).getSdkProduct().getName());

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
        lines.onBindViewHolder(line, 0);
        line.itemView.performLongClick();
        idle();
        AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(input).getView()).setText("3");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> new BigDecimal(3).compareTo(RamStatic.sdkUserState.state.resultPlus.get(0).getQty()) == 0);

        screen.findViewById(R.id.right_tv).performClick();
        idle(); // the click's debounce lets clicks through again (it is shared by every screen)
        waitFor(() -> RamStatic.sdkUserState.state.resultPlus.isEmpty());
    }

    @Test
    public void theCustomerAreaOpensTheCustomerLoginAndLogsTheCustomerOutAfterConfirmation() {
        HysMainActivity screen = openKiosk();
        screen.findViewById(R.id.customer_ll).performClick();
        Intent login = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CustomerSearchActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra("from"));

        // the customer login: an unknown number finds no one, the customer's phone finds her,
        // whose detail takes her into the sale without showing itself
        ActivityController<CustomerSearchActivity> searchScreen = Robolectric.buildActivity(CustomerSearchActivity.class, login).setup();
        CustomerSearchActivity search = searchScreen.get();
        EditText number = search.findViewById(R.id.customer_search_et);
        number.setText("19999999999");
        search.findViewById(R.id.search_btn).performClick();
        waitFor(() -> search.getString(R.string.search_no_customers).equals(ShadowToast.getTextOfLatestToast()));
        number.setText("13800000001");
        search.findViewById(R.id.search_btn).performClick();
        waitFor(() -> shadowOf(search).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult detail = shadowOf(search).getNextStartedActivityForResult();
        shadowOf(search).getNextStartedActivity();
        assertEquals(2, detail.intent.getIntExtra("target", 0));
        ActivityController<CustomerDetailActivityNew> detailScreen = Robolectric.buildActivity(CustomerDetailActivityNew.class, detail.intent).setup();
        CustomerDetailActivityNew shown = detailScreen.get();
        waitFor(shown::isFinishing);
        shadowOf(search).receiveResult(detail.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        assertTrue(search.isFinishing());
        detailScreen.pause().stop().destroy();
        searchScreen.pause().stop().destroy();
        TextView name = screen.findViewById(R.id.customer_name_tv);
        waitFor(() -> "Alice Green".contentEquals(name.getText()));

        // tapped again with a customer in: logging out asks first
        waitMs(1000);
        screen.findViewById(R.id.customer_ll).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(RamStatic.sdkUserState.state.customer);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void checkoutOpensThePayPageWhichCancelsTheUnpaidOrderWhenItsTimeIsUp() {
        JsonObject method = new JsonObject();
        method.addProperty("uid", 4001);
        method.addProperty("code", 1101);
        method.addProperty("name", "clientScanAliPay");
        method.addProperty("enable", 1);
        JsonArray methods = new JsonArray();
        methods.add(method);
        store.account("shop01").add("payMethods", methods);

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
        waitFor(() -> ((SdkQrCodeData) codes.getAdapter().getItem(0)).getQrCodeData() != null);

        // nobody pays: after the 3 minutes the page cancels the order and closes unpaid
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        waitFor(pay::isFinishing);
        assertEquals(-212, shadowOf(pay).getResultCode());
        assertEquals(pay.getString(R.string.pay_cancel_already), ShadowToast.getTextOfLatestToast());

        shadowOf(screen).receiveResult(started.intent, -212, null);
        idle();
        assertEquals(1, RamStatic.sdkUserState.state.resultPlus.size());
    }

    @Test
    public void withACardTerminalCheckoutOpensTheAdyenPageWhichClosesUnpaidWithoutACardPayMethod() {
        HysMainActivity screen = openKiosk();
        AppSettings.appName = "tyro";
        AppSettings.clientAppKey = "adyen-client-key";
        FeatureFlags.terminalPayEnabled = true;
        tapProduct(screen, 0);
        waitFor(() -> RamStatic.sdkUserState.state.resultPlus.size() == 1);
        waitMs(1100);
        screen.findViewById(R.id.ll_checkout_btn).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(HysAdyenPayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2022, started.requestCode);

        HysAdyenPayActivity adyen = Robolectric.buildActivity(HysAdyenPayActivity.class, started.intent).setup().get();
        assertTrue(adyen.isFinishing());
        assertEquals(-2022, shadowOf(adyen).getResultCode());
        shadowOf(screen).receiveResult(started.intent, -2022, null);
        idle();
        assertEquals(1, RamStatic.sdkUserState.state.resultPlus.size());
    }

    @Test
    public void theMenuOpensOnlyAfterACashierAuthorises() {
        AppSettings.runMode = 4;
        HysMainActivity screen = openKiosk();
        screen.findViewById(R.id.title_bar).performLongClick();
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());

        AuthDialogFragment auth = (AuthDialogFragment) screen.getFragmentManager()
                .findFragmentByTag(AuthDialogFragment.class.getName());
        assertNotNull(auth);
        Dialog dialog = auth.getDialog();
        ((EditText) dialog.findViewById(R.id.job_number_tv)).setText("1001");
        ((EditText) dialog.findViewById(R.id.password_tv)).setText("1001-pass");
        dialog.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("cn.valririo.www.android_phone_pos.activity.main.MenuActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        assertTrue("timed out", done.getAsBoolean());
    }
}
