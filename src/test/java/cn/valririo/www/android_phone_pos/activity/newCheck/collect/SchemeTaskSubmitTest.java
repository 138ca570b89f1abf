/*
 * Drives the shelf-stocktaking flow through real screens under Robolectric, against a server
 * loaded from the default seed. The test reads and edits the server's DataStore directly. Each
 * screen is opened through MenuFromStart from an intent the screen before it queued, and results
 * are passed back by hand with receiveResult, so every step depends on the previous one having
 * queued its start. Helpers scan a barcode, count a product through the quantity popup, join the
 * first scheme and open its waiting task. One test runs a whole-store scheme and the other a
 * supplier scheme. tearDown undoes the shared state these leave behind.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import static cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import app.db.DbHelper;
import app.db.StocktakingProgressManager;
import cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity;
import cn.valririo.www.android_phone_pos.activity.customer.StockAddActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckDataCollectActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import standin.server.DataStore;
import standin.server.StandInServer;

/**
 * A shelf task from the menu (VIP flow on in the settings): a product outside the scheme's range is
 * refused, the one inside is counted, the task is submitted and the stand-in keeps its counts; the task
 * list then shows it submitted, the history tells the stand-in's count and the summary opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeTaskSubmitTest {
    private StandInServer server;
    /**
     * The seeded data the server answers from; tests change it in place to alter what the server
     * returns, and read it to see what the app submitted.
     */
    private DataStore store;
    /**
     * Tracks the screens it opens so tearDown can destroy them all.
     */
    private final MenuFromStart screens = new MenuFromStart();

    @Before
    public void setUp() throws Exception {
        // Loaded anew for each test, so one test's edits to the schemes do not reach the next.
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = SeedSignIn.startServer(store);
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        // Task results stored in the local database would otherwise still be present for the next
        // test.
        DbHelper.getDatabase().delete("stocktakingSchemeTaskResult", null, null);
        // The first test turns the VIP flow on through the settings screen; removing the key
        // clears that setting for the next test.
        RuntimeEnvironment.getApplication().getSharedPreferences(FeatureSwitch.PREFS, Context.MODE_PRIVATE).edit()
                .remove("isVipFlowEnabled").commit();
        server.stop();
    }

    private static View row(Activity activity, String status) {
        // Returns the first laid-out child whose status text equals status exactly, or null when
        // the list is absent or no child matches.
        ViewGroup list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.status_tv);
            if (tv != null && status.equals(tv.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void scan(Activity screen, String barcode) {
        // ClickGuard is reset before each scan, as it is before the other guarded taps in these
        // tests, so closely spaced scans are not held back by an earlier tap.
        ClickGuard.reset();
        EditText box = screen.findViewById(R.id.keyword_et);
        box.setText(barcode);
        // The done action on the keyword box submits the barcode as if it were typed and
        // confirmed; idling the main looper runs the work that action posts.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the screen of type that from starts, once it is the last started (a start left before is not it). */
    private static Intent started(Activity from, Class<?> type) {
        // Polls until the next queued start is of the wanted class; peeking leaves the queue as it
        // is, and getNextStartedActivity then removes and returns that intent.
        waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** The barcode scanned and its quantity typed in the quantity popup. */
    private void count(CheckDataCollectingModeActivity collecting, String barcode, String qty) {
        scan(collecting, barcode);
        // The scan starts the quantity popup for a result; the request is taken here so the
        // popup's answer can be returned with the same intent.
        ShadowActivity.IntentForResult ask = shadowOf(collecting).getNextStartedActivityForResult();
        PopMultiCheckDataCollectActivity popup = screens.open(PopMultiCheckDataCollectActivity.class, ask.intent);
        View pad = popup.findViewById(R.id.keyboard_fl);
        // Keypad keys are found by their tag, so qty must match a key's tag, such as "3".
        pad.findViewWithTag(qty).performClick();
        pad.findViewWithTag("OK").performClick();
        // The collecting screen receives the counted quantity only through this hand-delivered
        // result.
        shadowOf(collecting).receiveResult(ask.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
    }

    private JsonObject storedTask() {
        // Reads the first task of shop01's first scheme afresh on each call, so it shows what the
        // last submit stored.
        return store.account("shop01").getAsJsonArray("stockTakingSchemes").get(0).getAsJsonObject()
                .getAsJsonArray("tasks").get(0).getAsJsonObject();
    }

    /** Menu, the scheme list's first scheme: its task screen, the task joined. */
    private CheckDataCollectSupplierTaskActivity joinTheFirstScheme(MainActivity main) {
        CheckDataCollectActivity schemes = screens.open(CheckDataCollectActivity.class, screens.entry(main, R.string.menu_check_collect_new));
        // The scheme list loads in the background, so the test waits for at least one row before
        // tapping the first row's confirm button.
        waitFor(() -> ((ViewGroup) schemes.findViewById(R.id.recycler_view)).getChildCount() > 0);
        ((ViewGroup) schemes.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.confirm_tv).performClick();
        CheckDataCollectSupplierTaskActivity tasks = screens.open(CheckDataCollectSupplierTaskActivity.class, started(schemes, CheckDataCollectSupplierTaskActivity.class));
        // The join button appears only once the task screen has loaded. Tapping it opens a dialog,
        // and that dialog's positive button accepts the join.
        waitFor(() -> tasks.findViewById(R.id.join_task_btn).getVisibility() == View.VISIBLE);
        ClickGuard.reset();
        tasks.findViewById(R.id.join_task_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return tasks;
    }

    /** The waiting task tapped: the collecting screen it opens (the screens opened before skipped, in order). */
    private static ShadowActivity.IntentForResult waitingTaskOpened(CheckDataCollectSupplierTaskActivity tasks) {
        // The status text comes from resources so the row match follows the app's own wording.
        String waiting = tasks.getString(R.string.check_collect_task_status_waiting);
        waitFor(() -> row(tasks, waiting) != null);
        row(tasks, waiting).performClick();
        // started waits until the collecting screen's start is queued; the loop below then walks
        // the for-result queue past any earlier starts until it reaches that same start.
        started(tasks, CheckDataCollectingModeActivity.class);
        ShadowActivity.IntentForResult open = shadowOf(tasks).getNextStartedActivityForResult();
        while (!CheckDataCollectingModeActivity.class.getName().equals(open.intent.getComponent().getClassName())) {
            open = shadowOf(tasks).getNextStartedActivityForResult();
        }
        return open;
    }

    @Test
    public void aCountedTaskIsSubmittedAndItsSummaryOpens() {
        MainActivity main = screens.main();
        // The VIP flow is switched on in settings before any scheme screen opens.
        screens.open(SettingActivity.class, screens.entry(main, R.string.menu_setting)).findViewById(R.id.vip_flow_sw).performClick();

        // No scheme yet: the list opens the create screen, where a whole-store scheme is made.
        CheckDataCollectActivity empty = screens.open(CheckDataCollectActivity.class, screens.entry(main, R.string.menu_check_collect_new));
        // With no schemes, the list starts StockAddActivity by itself. The whole-store type is
        // picked and the action button creates the scheme; waitFor blocks until the create screen
        // finishes.
        StockAddActivity add = screens.open(StockAddActivity.class, started(empty, StockAddActivity.class));
        add.findViewById(R.id.type_store_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.action_tv).performClick();
        waitFor(add::isFinishing);
        // The back office narrows the scheme to the Drinks category (no till screen picks a category range).
        JsonObject drinks = new JsonObject();
        drinks.addProperty("entityType", "category");
        drinks.addProperty("entityKey", 2001L);
        JsonArray range = new JsonArray();
        range.add(drinks);
        // The change goes straight into the server's data, so joinTheFirstScheme sees the narrowed
        // range when it fetches the scheme.
        store.account("shop01").getAsJsonArray("stockTakingSchemes").get(0).getAsJsonObject().add("productRangeRuleItems", range);

        CheckDataCollectSupplierTaskActivity tasks = joinTheFirstScheme(main);
        ShadowActivity.IntentForResult open = waitingTaskOpened(tasks);
        // The collecting screen is started for a result with request code 350, the code later
        // handed back to the task list.
        assertEquals(350, open.requestCode);
        CheckDataCollectingModeActivity collecting = screens.open(CheckDataCollectingModeActivity.class, open.intent);

        // "Potato Chips" (Snacks) is outside the scheme's range: its count is refused, nothing kept.
        count(collecting, "6900000000035", "1");
        assertEquals(collecting.getString(R.string.check_collect_product_not_in_scope), ShadowToast.getTextOfLatestToast());
        // Nothing is stored locally for the refused product; uid 3003 is the same product the
        // supplier test finds stored under this barcode.
        assertTrue(StocktakingProgressManager.getInstance().queryWhere("uid=?", new String[]{"3003"}).isEmpty());
        count(collecting, "6900000000011", "3"); // "Water 500ml"

        collecting.findViewById(R.id.submit_btn).performClick();
        waitFor(collecting::isFinishing);
        // After submit, the server's task has status 2 and exactly one result: product 3001 with
        // quantity 3, with no entry for the refused product.
        assertEquals(2, storedTask().get("status").getAsInt());
        JsonObject counted = storedTask().getAsJsonArray("results").get(0).getAsJsonObject();
        assertEquals(3001L, counted.get("productUid").getAsLong());
        assertEquals(3, counted.get("quantity").getAsInt());
        assertEquals(1, storedTask().getAsJsonArray("results").size());

        // The task list reloads on 350: the task is submitted and the summary is offered.
        shadowOf(tasks).receiveResult(open.intent, shadowOf(collecting).getResultCode(), shadowOf(collecting).getResultIntent());
        String submitted = tasks.getString(R.string.check_collect_task_status_submitted);
        // Both must hold at once: a row reads submitted and the summary button has become visible.
        waitFor(() -> row(tasks, submitted) != null && tasks.findViewById(R.id.collect_summary_btn).getVisibility() == View.VISIBLE);
        // right_tv opens the history; its first row must end with the counted text formatted for
        // 1, which matches the single result the server kept.
        tasks.findViewById(R.id.right_tv).performClick();
        Intent history = shadowOf(tasks).getNextStartedActivity();
        ListView rows = screens.open(CheckDataCollectHistoryActivity.class, history).findViewById(R.id.list_lv);
        assertTrue(rows.getAdapter().getItem(0).toString(), rows.getAdapter().getItem(0).toString()
                .endsWith(tasks.getString(R.string.check_collect_task_counted, 1)));

        tasks.findViewById(R.id.collect_summary_btn).performClick();
        // Drains the plain start queue first, then walks the for-result queue until it reaches the
        // summary popup's request.
        while (shadowOf(tasks).getNextStartedActivity() != null) {
            // the screens opened before, the summary popup last
        }
        ShadowActivity.IntentForResult asked = shadowOf(tasks).getNextStartedActivityForResult();
        while (!PopCollectSummary.class.getName().equals(asked.intent.getComponent().getClassName())) {
            asked = shadowOf(tasks).getNextStartedActivityForResult();
        }
        PopCollectSummary summary = screens.open(PopCollectSummary.class, asked.intent);
        // Confirming the popup and handing its result back is what makes the task screen start the
        // web report.
        summary.findViewById(R.id.ok_btn).performClick();
        shadowOf(tasks).receiveResult(asked.intent, shadowOf(summary).getResultCode(), shadowOf(summary).getResultIntent());
        Intent web = started(tasks, CommWebActivity.class);
        // The report URL must carry the uid the server gave the scheme, followed by
        // filterStockZero=false.
        long schemeUid = store.account("shop01").getAsJsonArray("stockTakingSchemes").get(0).getAsJsonObject().get("uid").getAsLong();
        assertTrue(web.getStringExtra("args_url"), web.getStringExtra("args_url").contains("schemeUid=" + schemeUid + "&filterStockZero=false"));
    }

    @Test
    public void aSupplierSchemeCountsItsSuppliersProductsOnly() {
        MainActivity main = screens.main();
        // No VIP switch is used here, and a supplier scheme is created instead of a whole-store
        // one.
        CheckDataCollectActivity empty = screens.open(CheckDataCollectActivity.class, screens.entry(main, R.string.menu_check_collect_new));
        StockAddActivity add = screens.open(StockAddActivity.class, started(empty, StockAddActivity.class));
        add.findViewById(R.id.type_supplier_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.stock_range_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The range row opens the supplier picker for a result; that start also sits in the plain
        // start queue, so it is removed there too to keep both queues in step.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        shadowOf(add).getNextStartedActivity(); // the same start, in the list of all
        SelectSupplierActivity suppliers = screens.open(SelectSupplierActivity.class, pick.intent);
        ListView list = suppliers.findViewById(R.id.list_ls);
        waitFor(() -> list.getAdapter() != null);
        // Fresh Supplier is the picker's first name. It is clicked and confirmed, and its result
        // is handed back to the create screen before saving.
        assertEquals("Fresh Supplier", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        suppliers.findViewById(R.id.ok_btn).performClick();
        shadowOf(add).receiveResult(pick.intent, shadowOf(suppliers).getResultCode(), shadowOf(suppliers).getResultIntent());
        add.findViewById(R.id.action_tv).performClick();
        waitFor(add::isFinishing);

        CheckDataCollectSupplierTaskActivity tasks = joinTheFirstScheme(main);
        ShadowActivity.IntentForResult open = waitingTaskOpened(tasks);
        CheckDataCollectingModeActivity collecting = screens.open(CheckDataCollectingModeActivity.class, open.intent);

        count(collecting, "6900000000011", "1"); // "Water 500ml", of Drinks Wholesale
        assertEquals(collecting.getString(R.string.check_collect_product_not_in_scope), ShadowToast.getTextOfLatestToast());
        count(collecting, "6900000000035", "2"); // "Potato Chips", of Fresh Supplier
        count(collecting, "6900000000113", "4"); // "Rice Crackers", of Fresh Supplier
        // Only the two Fresh Supplier products are stored locally: nothing for 3001, while the
        // first row for 3003 holds 2 and the first row for 3011 holds 4.
        assertTrue(StocktakingProgressManager.getInstance().queryWhere("uid=?", new String[]{"3001"}).isEmpty());
        assertEquals(2, StocktakingProgressManager.getInstance().queryWhere("uid=?", new String[]{"3003"}).get(0).getQuantity().intValue());
        assertEquals(4, StocktakingProgressManager.getInstance().queryWhere("uid=?", new String[]{"3011"}).get(0).getQuantity().intValue());
    }
}
