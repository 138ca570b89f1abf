/*
 * Drives the main screen's list modes in Robolectric tests, entering each mode the way the screen
 * receives it: a menu code delivered to onActivityResult with request 7, then any chooser screen
 * that starts is built from its intent and its result is fed back. A test may first flip a switch
 * through the real SettingActivity, then opens the main screen through the sign-in launcher,
 * enters a mode and taps product 3003 via onProductClick. It then checks the shared
 * RamStatic.sdkUserState or the next activity started. The before and after methods share the
 * server and the screen controller, and tearDown resets the static settings and RamStatic fields a
 * test can change, so no test leaks state into the next.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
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
import java.util.function.BooleanSupplier;

import app.common.AppSettings;
import app.common.RamStatic;
import app.db.DbHelper;
import app.db.ProductTable;
import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowOutTypeSelectActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkUser;
import standin.server.StandInServer;

/** The main screen's list modes, each entered as the code enters it: check, check-zero, adjust price, flow out. */
@RunWith(RobolectricTestRunner.class)
public class MainListModesTest {

    private StandInServer server;
    private ActivityController<MainActivity> screen;
    /**
     * The static checkAddMode as it was when the test object was built, so tearDown can put it
     * back after a test's switch may have changed it; flowOutSelectMode is not saved and is set
     * back to 0 instead.
     */
    private final int checkAddMode = AppSettings.checkAddMode;

    @Before
    public void signIn() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        // screen stays null when a test never called open, so only a screen that was actually
        // built is driven down through pause, stop and destroy.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        AppSettings.checkAddMode = checkAddMode;
        AppSettings.flowOutSelectMode = 0;
        // Flow-out tests set syncUser and the flow notification, so both are cleared before the
        // next test opens a screen.
        RamStatic.syncUser = null;
        RamStatic.flowNotification = null;
        server.stop();
        SeedSignIn.signOut();
    }

    /** The main screen of shop01 (Corner Shop) and cashier 1001, signed in through the launcher. */
    private MainActivity open() {
        // setup() runs create, start and resume; idling the main looper then runs any work posted
        // during startup, so the screen is settled before a test asserts on it.
        screen = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static void menu(MainActivity main, int code) {
        // Calls onActivityResult directly with request 7, RESULT_OK and the code in the "menu"
        // extra, the same path a menu choice takes into the main screen; the idle then runs
        // whatever that choice posts.
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The settings' switch of id tapped on, as a user sets it before the mode is entered. */
    private static void switchOn(int id) {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        CompoundButton button = settings.get().findViewById(id);
        // performClick toggles the switch, so it is clicked only when off; clicking an already
        // checked switch would turn the setting off.
        if (!button.isChecked()) {
            button.performClick();
        }
        settings.pause().stop().destroy();
    }

    /** A tap on the seed's Potato Chips. */
    private static void tapChips(MainActivity main) {
        main.onProductClick(3003, null, null); // what a tap on the product's row calls
        // Idling lets the toast or the activity start that the tap posts happen before the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theCheckStartsFromAChosenCategoryAndCountsATap() {
        switchOn(R.id.check_add_mode_sw);
        MainActivity main = open();
        // Menu code 11 with the check-add switch on does not enter the mode directly: it starts
        // the category chooser for result with request 21.
        menu(main, 11);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(21, chooser.requestCode);
        CheckProductCategoryActivity categories = Robolectric.buildActivity(CheckProductCategoryActivity.class, chooser.intent).setup().get();
        ListView rows = categories.findViewById(R.id.ctg_ls);
        // Each row's view is built from the adapter and matched by the prefix "Snacks(", so
        // whatever follows the parenthesis does not matter; if no row matches, nothing is clicked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (((TextView) row.findViewById(R.id.name_tv)).getText().toString().startsWith("Snacks(")) {
                rows.performItemClick(row, i, i); // the seed's category of the chips
                break;
            }
        }
        // The chooser's own result code and intent are handed back to the main screen, as if the
        // chooser had finished and returned.
        shadowOf(main).receiveResult(chooser.intent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // Check mode shows as saleMode 3, the same value the check-zero test expects, with
        // right_tv made visible.
        assertEquals(3, RamStatic.sdkUserState.saleMode);
        assertEquals(View.VISIBLE, main.findViewById(R.id.right_tv).getVisibility());
        tapChips(main);
        assertEquals("Potato Chips +1", ShadowToast.getTextOfLatestToast());
        assertEquals(1, RamStatic.sdkUserState.changedProducts.size());
        // compareTo, not equals, because BigDecimal.equals also compares scale: 1 and 1.00 are not
        // equal but compare as 0.
        assertEquals(0, BigDecimal.ONE.compareTo(RamStatic.sdkUserState.changedProducts.get(0).getQty()));
    }

    @Test
    public void checkZeroOpensTheCountOfATappedProduct() {
        MainActivity main = open();
        // Menu code 7 needs no chooser; it shares saleMode 3 with the plain check and is told
        // apart by the checkZero flag.
        menu(main, 7);
        assertEquals(3, RamStatic.sdkUserState.saleMode);
        assertTrue(RamStatic.sdkUserState.checkZero);
        assertEquals(main.getString(R.string.menu_product_check_zero), text(main, R.id.title_tv));
        tapChips(main);
        // In check-zero a tap opens PopProductCheckActivity instead of counting, carrying the tag
        // "CheckZero" and the tapped product as a serializable extra.
        Intent count = shadowOf(main).getNextStartedActivity();
        assertEquals("cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity", count.getComponent().getClassName());
        assertEquals("CheckZero", count.getStringExtra("tag_from"));
        assertEquals("Potato Chips", ((Product) count.getSerializableExtra("product")).getSdkProduct().getName());
    }

    @Test
    public void adjustPriceOpensThePriceOfATappedProduct() {
        MainActivity main = open();
        // Menu code 33 sets saleMode 12 and relabels the title and the fun1 button for adjusting
        // prices.
        menu(main, 33);
        assertEquals(12, RamStatic.sdkUserState.saleMode);
        assertEquals(main.getString(R.string.menu_adjust_price), text(main, R.id.title_tv));
        assertEquals(main.getString(R.string.adjust_price_list), ((Button) main.findViewById(R.id.fun1_btn)).getText().toString());
        tapChips(main);
        Intent price = shadowOf(main).getNextStartedActivity();
        assertEquals("cn.valririo.www.android_phone_pos.activity.main.ProductAdjustPriceActivity", price.getComponent().getClassName());
        // The price screen gets the tapped Product under the extra "idx", with a quantity of zero.
        assertEquals(0, BigDecimal.ZERO.compareTo(((Product) price.getSerializableExtra("idx")).getQty()));
    }

    /** Flow out as the menu enters it: the type screen (request 2), the return type and the stand-in's other store picked. */
    private static void enterFlowOut(MainActivity main) {
        menu(main, 9);
        ShadowActivity.IntentForResult type = shadowOf(main).getNextStartedActivityForResult();
        // The flow-out type screen answers on request 2, not on the category chooser's 21.
        assertEquals(2, type.requestCode);
        ActivityController<FlowOutTypeSelectActivity> typeScreen = Robolectric.buildActivity(FlowOutTypeSelectActivity.class, type.intent).setup();
        ListView stores = (ListView) typeScreen.get().findViewById(R.id.flow_out_store_ls);
        // The store list's adapter is set only once the stores arrive, so getAdapter is null until
        // then and is polled for.
        MainScreenSignIn.waitFor(() -> stores.getAdapter() != null);
        assertEquals(2, stores.getAdapter().getCount()); // shop02 and the head office
        assertEquals("Harbour Shop", stores.getAdapter().getItem(0));
        ((RadioButton) typeScreen.get().findViewById(R.id.flow_out_refund_rb)).performClick();
        // A click with a null view at position 0 picks the first store, after the refund type is
        // chosen.
        stores.performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(type.intent, shadowOf(typeScreen.get()).getResultCode(), shadowOf(typeScreen.get()).getResultIntent());
        // The result is read from the type screen before it is destroyed.
        typeScreen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void flowOutToTheChosenStoreOpensTheCountWithStockOfATappedProduct() {
        MainActivity main = open();
        menu(main, 9); // backing out of the type screen answers nothing: no store, no flow-out mode
        ShadowActivity.IntentForResult type = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<FlowOutTypeSelectActivity> typeScreen = Robolectric.buildActivity(FlowOutTypeSelectActivity.class, type.intent).setup();
        // Backing out finishes the type screen without a result intent, so null is passed as the
        // data.
        typeScreen.get().onBackPressed();
        shadowOf(main).receiveResult(type.intent, shadowOf(typeScreen.get()).getResultCode(), null);
        typeScreen.pause().stop().destroy();
        assertEquals(null, RamStatic.syncUser);
        assertTrue(RamStatic.sdkUserState.saleMode != 4);

        enterFlowOut(main);
        // 10002 is the user id of the store picked at index 0, now held in RamStatic.syncUser.
        assertEquals(10002, RamStatic.syncUser.getUserId());
        assertEquals(4, RamStatic.sdkUserState.saleMode);
        assertEquals(main.getString(R.string.flow_out_refund_type), text(main, R.id.title_tv));
        // The notification shows the signed-in store, an arrow, then the chosen store.
        assertEquals("Corner Shop -> Harbour Shop", text(main, R.id.flow_ntf_msg_tv));
        tapChips(main);
        Intent count = shadowOf(main).getNextStartedActivity();
        assertEquals("cn.valririo.www.android_phone_pos.activity.product.PopProductCheckWithStockActivity", count.getComponent().getClassName());
        assertEquals("FlowOut", count.getStringExtra("tag_from"));
    }

    @Test
    public void inFlowOutsEditorModeATappedProductTakesTheQuantityFromTheQtyEditor() {
        // With this switch on, a tapped product opens a quantity popup instead of the stock count
        // screen.
        switchOn(R.id.flow_out_select_mode_sw);
        MainActivity main = open();
        enterFlowOut(main);
        tapChips(main);
        PopupWindow editor = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View add = editor.getContentView().findViewById(R.id.add_v);
        // The asserted quantity of 3 after two taps on add_v traces as a start of 1 plus 1 per
        // tap.
        add.performClick();
        add.performClick();
        // changedProducts is checked only after the popup is dismissed and the looper idled.
        editor.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RamStatic.sdkUserState.changedProducts.size());
        assertEquals(0, new BigDecimal(3).compareTo(RamStatic.sdkUserState.changedProducts.get(0).getQty()));
    }
}
