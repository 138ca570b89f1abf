/*
 * Checks the stock-related menu codes of the main screen. These cover shelf stock-taking with its
 * authority gate and VIP-flow switch, order goods with its printed request slip, flow-in through
 * its order screen, and flow sync. choose() starts MainActivity, drains whatever it opened on its
 * own, gives it the menu answer and idles the looper. menu() then takes the next started intent,
 * checks its class and starts that screen. Steps that depend on a server answer poll with waitFor.
 * tearDown undoes the shared state the tests change (the VIP flow preference, the flow table,
 * template 9001, AppSession and RamStatic.sdkUserState) before it stops the server.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static cn.valririo.www.android_phone_pos.activity.main.MainScreenSignIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.db.FlowDao;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.customer.StockAddActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.newCheck.collect.CheckDataCollectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck.StockTakingTemplateSelectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck.TemplateCheckActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowInOrderActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.ProductRequestPrinter;
import cn.valririo.www.util.FeatureSwitch;
import selling.SellingManager;
import session.AppSession;
import standin.server.StandInServer;

/** Main menu 6 / 43 (shelf stock-taking), 19 (order goods), 20 (flow-in) and 32 (flow sync), chosen on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuStockTargetsTest {

    /**
     * Started in signIn for each test and stopped as the last step of tearDown.
     */
    private StandInServer server;
    /**
     * Holds every screen started through it, so tearDown destroys them all together.
     */
    private final MainScreenSignIn.Screens screens = new MainScreenSignIn.Screens();

    @Before
    public void signIn() throws Exception {
        server = MainScreenSignIn.start();
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        // The stock-taking test flips the VIP flow switch, which writes this key; commit removes
        // it synchronously, so the next test starts with the default.
        prefs().edit().remove("isVipFlowEnabled").commit();
        // Flow sync and flow-in leave rows in the flow table; clearing the table keeps the
        // unconfirmed count in flowSync correct at 1.
        DbHelper.getDatabase().execSQL("DELETE FROM flow");
        // Deletes template row 9001 so no such template carries over into the template list of
        // later tests.
        DbHelper.getDatabase().execSQL("DELETE FROM stockTakingTemplate WHERE uid = 9001");
        // Template selection stores AppSession.currentPlan; resetting the session and swapping in
        // a new SellingManager clears that state, along with any sale state, for the next test.
        AppSession.reset();
        RamStatic.sdkUserState = new SellingManager();
        server.stop();
    }

    private static android.content.SharedPreferences prefs() {
        // This is the same preferences file that FeatureSwitch reads, so removing a key here turns
        // the switch back to its default.
        return RuntimeEnvironment.getApplication().getSharedPreferences(FeatureSwitch.PREFS, Context.MODE_PRIVATE);
    }

    /** The main screen, after it was given this menu code. */
    private MainActivity choose(int code) {
        MainActivity main = screens.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Each getNextStartedActivity call removes one queued intent, so the empty loop runs until
        // the queue is empty; the next intent read afterwards can only come from the menu answer.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens opened before (the empty shelf-scheme list opens its create screen)
        }
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", code));
        // Lets work posted while handling the menu answer run, so any screen it opens is queued
        // before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The screen the main screen opens for this menu code. */
    private <T extends Activity> T menu(int code, Class<T> type) {
        // If the code opened nothing, opened is null and the test fails at getComponent.
        Intent opened = shadowOf(choose(code)).getNextStartedActivity();
        assertEquals(type.getName(), opened.getComponent().getClassName());
        return screens.start(type, opened);
    }

    private static void scan(Activity screen, String code) {
        EditText field = screen.findViewById(R.id.keyword_et);
        field.setText(code);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void stockTakingOpensTheShelfSchemesAndWithoutTheRightAsksFirst() {
        CheckDataCollectActivity schemes = menu(43, CheckDataCollectActivity.class);
        // the stand-in holds no scheme: once its answer is in, the empty list opens its create screen
        waitFor(() -> shadowOf(schemes).peekNextStartedActivity() != null);
        assertEquals(StockAddActivity.class.getName(), shadowOf(schemes).getNextStartedActivity().getComponent().getClassName());
        // code 6 for cashier 1002, who has not the stock-taking right: the authority dialog, no screen
        SeedSignIn.signIn("shop01", "shop01-pass", "1002", "1002-pass");
        // After the sign-in as cashier 1002, choose(6) runs under that cashier's rights.
        MainActivity main = choose(6);
        assertNull(shadowOf(main).getNextStartedActivity());
        // The gate shows up as an AuthDialogFragment found by its class-name tag, while no
        // activity is started.
        assertNotNull(main.getFragmentManager().findFragmentByTag(AuthDialogFragment.class.getName()));

        // cashier 1001 has it; without the VIP flow: the templates; the one tapped is counted as this device's plan
        SeedSignIn.signIn();
        StockTakingTemplateSelectActivity templates = menu(6, StockTakingTemplateSelectActivity.class);
        ((ListView) templates.findViewById(R.id.list_ls)).performItemClick(null, 0, 0);
        assertEquals(TemplateCheckActivity.class.getName(), shadowOf(templates).getNextStartedActivity().getComponent().getClassName());
        // The plan type and uid are read from AppSession.currentPlan, which the tap just set.
        assertEquals(-9996, AppSession.currentPlan.getPlanType());
        assertEquals(8501, AppSession.currentPlan.getUid()); // the seed's template "Drinks shelf"

        // The settings screen is built outside Screens, so it is paused, stopped and destroyed by
        // hand right after the switch is clicked.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        settings.get().findViewById(R.id.vip_flow_sw).performClick(); // the settings' VIP flow switch
        settings.pause().stop().destroy();
        // With the VIP flow switched on, code 6 opens CheckDataCollectActivity instead of the
        // template list.
        assertNotNull(menu(6, CheckDataCollectActivity.class));
    }

    @Test
    public void orderGoodsPrintsTheRequestSlip() {
        OrderGoodsActivity order = menu(19, OrderGoodsActivity.class);
        scan(order, "123");
        assertEquals(order.getString(R.string.barcode_product_not_found, "123"), ShadowToast.getTextOfLatestToast());
        scan(order, "6900000000011");
        // Scanning the same barcode twice merges into one row with quantity 2 instead of adding a
        // second row.
        scan(order, "6900000000011");
        assertEquals("Water 500ml x 2", ((ListView) order.findViewById(R.id.list_ls)).getAdapter().getItem(0));

        // printedJob is given the printer class and the ok button; the job it returns must be a
        // ProductRequestPrinter, and the list is empty after printing.
        assertTrue(MainScreenSignIn.printedJob(ProductRequestPrinter.class, order.findViewById(R.id.ok_btn)) instanceof ProductRequestPrinter);
        assertEquals(0, ((ListView) order.findViewById(R.id.list_ls)).getAdapter().getCount());
    }

    @Test
    public void flowInSendsTheScannedProductsThroughTheFlowInOrder() {
        FlowInActivity flowIn = menu(20, FlowInActivity.class);
        scan(flowIn, "123");
        assertEquals(flowIn.getString(R.string.barcode_product_not_found, "123"), ShadowToast.getTextOfLatestToast());
        scan(flowIn, "6900000000011");
        scan(flowIn, "6900000000011");
        // Two scans of the same product are in the list when ok sends them on to
        // FlowInOrderActivity.
        flowIn.findViewById(R.id.ok_btn).performClick();
        Intent next = shadowOf(flowIn).getNextStartedActivity();
        assertEquals(FlowInOrderActivity.class.getName(), next.getComponent().getClassName());
        FlowInOrderActivity order = screens.start(FlowInOrderActivity.class, next);
        order.findViewById(R.id.confirm_tv).performClick();
        // Confirming ends with the order screen finishing; waitFor polls until it does.
        waitFor(order::isFinishing);
    }

    @Test
    public void flowSyncKeepsTheUnconfirmedFlowsForTheBadge() {
        // Requests read the account from this shared map, so "nobody" makes the server answer with
        // the error text that the toast then shows.
        ApiConfig.commonParams.put("account", "nobody");
        menu(32, FlowSyncActivity.class);
        waitFor(() -> "unknown account".equals(ShadowToast.getTextOfLatestToast()));
        // Restored before the second open; the map is static, so leaving "nobody" would also break
        // later requests.
        ApiConfig.commonParams.put("account", "shop01");
        FlowSyncActivity sync = menu(32, FlowSyncActivity.class);
        ListView list = sync.findViewById(R.id.list_ls);
        waitFor(() -> list.getAdapter() != null);
        // The synced list holds four flows, and exactly one of them is stored as unconfirmed
        // (confirmed=0), which keeps the badge count.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(1, FlowDao.getInstance().countRecords("confirmed=?", new String[]{"0"}));
    }
}
