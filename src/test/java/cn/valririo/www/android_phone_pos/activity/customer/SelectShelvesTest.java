/*
 * Robolectric test that drives the app from its main menu through MenuFromStart to create
 * stock-taking schemes against a server backed by a DataStore it can read directly. Each test
 * turns on a switch in settings, opens the check-collect screen, waits for the new-scheme screen
 * it starts, and picks a scheme type. It then taps the range row, which starts a select screen for
 * a result under a type-specific request code, ticks rows there and passes the select screen's
 * result back. After create, the test reads the stored scheme from the account "shop01". The
 * category and supplier tests check the range rule items and the refusal when no range is chosen;
 * the shelves test checks one task per shelf and the area screen opened afterwards.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import static cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.collect.CheckDataCollectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.collect.CheckDataCollectAreaActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.collect.SelectSupplierActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ctgCheck.CtgSelectActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.FeatureSwitch;
import standin.server.DataStore;
import standin.server.StandInServer;

/**
 * A shelves scheme from the menu: two of the store's shelves ticked on the range row's list, the scheme created
 * with one task per shelf, and the screen it opens lists those shelves by name. A category or supplier scheme takes
 * two of the store's categories or suppliers as its range; created without one, it is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectShelvesTest {
    private StandInServer server;
    /**
     * Loaded by the test and handed to the server, so the test can read what the server saved.
     */
    private DataStore store;
    /**
     * Tracks the activities opened through it so tearDown can destroy them all.
     */
    private final MenuFromStart screens = new MenuFromStart();

    @Before
    public void setUp() throws Exception {
        // A fresh store per test, so the created scheme is always the account's first.
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = SeedSignIn.startServer(store);
    }

    @After
    public void tearDown() {
        screens.destroyAll();
        // The settings tap in newScheme stores this preference; removing it keeps the next test
        // starting with the switch off.
        RuntimeEnvironment.getApplication().getSharedPreferences(FeatureSwitch.PREFS, Context.MODE_PRIVATE).edit()
                .remove("isVipFlowEnabled").commit();
        server.stop();
    }

    /**
     * Index of the first item whose toString starts with text, or -1 when none does; prefix
     * matching lets callers leave out a row's trailing detail.
     */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The new scheme screen the menu's stock-taking opens (with the store's stock-taking switched on in settings), of the type tapped. */
    private StockAddActivity newScheme(int type) {
        MainActivity main = screens.main();
        // Taps the switch on the settings screen reached from the menu's settings entry.
        screens.open(SettingActivity.class, screens.entry(main, R.string.menu_setting)).findViewById(R.id.vip_flow_sw).performClick();
        CheckDataCollectActivity empty = screens.open(CheckDataCollectActivity.class, screens.entry(main, R.string.menu_check_collect_new));
        // With no schemes yet, the collect screen starts the new-scheme screen on its own; the
        // test waits until that start is recorded.
        waitFor(() -> shadowOf(empty).peekNextStartedActivity() != null);
        StockAddActivity add = screens.open(StockAddActivity.class, shadowOf(empty).getNextStartedActivity());
        add.findViewById(type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return add;
    }

    /** The range row tapped: the screen it opens under request. */
    private static ShadowActivity.IntentForResult range(StockAddActivity add, int request) {
        // Drains every earlier start-for-result, so the next one read is the range row's.
        while (shadowOf(add).getNextStartedActivityForResult() != null) {
            // the screens opened on the way here
        }
        shadowOf(Looper.getMainLooper()).idle(); // the tap before is let through
        add.findViewById(R.id.stock_range_ll).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(add).getNextStartedActivityForResult();
        // The request code tells which select screen the range row opened for the chosen type.
        assertEquals(request, asked.requestCode);
        return asked;
    }

    /** Ticks the rows starting with names on list, then OK; add takes the answer. */
    private static void tick(StockAddActivity add, ShadowActivity.IntentForResult asked, android.app.Activity select, String... names) {
        ListView list = select.findViewById(R.id.list_ls);
        waitFor(() -> list.getAdapter() != null);
        for (String name : names) {
            int at = row(list, name);
            // Each named row gets an item click on a freshly built view; a row's position doubles
            // as its id.
            list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        }
        select.findViewById(R.id.ok_btn).performClick();
        // Hands the select screen's result back to the scheme screen, as would happen when the
        // select screen finishes.
        shadowOf(add).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** Creates the scheme; the range rule items the stand-in keeps for it. */
    private JsonArray created(StockAddActivity add) {
        // Create only finishes the screen after the server has answered, so waiting for finishing
        // means the scheme is in the store.
        add.findViewById(R.id.create_and_check_tv).performClick();
        waitFor(add::isFinishing);
        return store.account("shop01").getAsJsonArray("stockTakingSchemes").get(0).getAsJsonObject()
                .getAsJsonArray("productRangeRuleItems");
    }

    @Test
    public void twoCategoriesTickedMakeTheCategorySchemesRangeAndNoneIsRefused() {
        StockAddActivity add = newScheme(R.id.type_category_tv);
        add.findViewById(R.id.create_and_check_tv).performClick();
        // Creating before any range is chosen is refused with a toast.
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        // 262 is the request code the category picker is expected to be opened with.
        ShadowActivity.IntentForResult asked = range(add, 262);
        tick(add, asked, screens.open(CtgSelectActivity.class, asked.intent), "Drinks", "Snacks");
        assertEquals("已选择 2 分类", ((TextView) add.findViewById(R.id.stock_range_tv)).getText().toString());
        JsonArray items = created(add);
        assertEquals(2, items.size());
        assertEquals("category", items.get(0).getAsJsonObject().get("entityType").getAsString());
        // The two items carry keys 2001 and 2002, the seeded keys expected for the two ticked
        // categories.
        assertEquals(2001L, items.get(0).getAsJsonObject().get("entityKey").getAsLong());
        assertEquals(2002L, items.get(1).getAsJsonObject().get("entityKey").getAsLong());
    }

    @Test
    public void twoSuppliersTickedMakeTheSupplierSchemesRangeAndNoneIsRefused() {
        StockAddActivity add = newScheme(R.id.type_supplier_tv);
        add.findViewById(R.id.create_and_check_tv).performClick();
        assertEquals("请选择供应商", ShadowToast.getTextOfLatestToast());
        // 10012 is the request code expected for the supplier picker.
        ShadowActivity.IntentForResult asked = range(add, 10012);
        tick(add, asked, screens.open(SelectSupplierActivity.class, asked.intent), "Fresh Supplier", "Drinks Wholesale");
        assertEquals("已选择 2 个供应商", ((TextView) add.findViewById(R.id.stock_range_tv)).getText().toString());
        JsonArray items = created(add);
        assertEquals(2, items.size());
        assertEquals("supplier", items.get(0).getAsJsonObject().get("entityType").getAsString());
        assertEquals(6001L, items.get(0).getAsJsonObject().get("entityKey").getAsLong());
        assertEquals(6002L, items.get(1).getAsJsonObject().get("entityKey").getAsLong());
    }

    @Test
    public void twoShelvesTickedMakeTwoTasks() {
        StockAddActivity add = newScheme(R.id.type_shelves_tv);
        // 398 is the request code expected for the shelf picker.
        ShadowActivity.IntentForResult asked = range(add, 398);

        SelectShelvesActivity select = screens.open(SelectShelvesActivity.class, asked.intent);
        ListView list = select.findViewById(R.id.list_ls);
        waitFor(() -> list.getAdapter() != null);
        // The store's seed holds three shelves; two are ticked.
        assertEquals(3, list.getAdapter().getCount());
        // Shelf rows show the name followed by a code in brackets, matched by prefix.
        for (String name : new String[]{"Shelf A (A01)", "End cap (E01)"}) {
            int at = row(list, name);
            list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        }
        select.findViewById(R.id.ok_btn).performClick();
        shadowOf(add).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("已选择 2 个货架/堆头", ((TextView) add.findViewById(R.id.stock_range_tv)).getText().toString());

        add.findViewById(R.id.create_and_check_tv).performClick();
        waitFor(add::isFinishing);
        JsonArray tasks = store.account("shop01").getAsJsonArray("stockTakingSchemes").get(0).getAsJsonObject()
                .getAsJsonArray("tasks");
        // One task per ticked shelf, with the two seeded shelf uids in this order.
        assertEquals(2, tasks.size());
        assertEquals(9691L, tasks.get(0).getAsJsonObject().get("shelvesUid").getAsLong());
        assertEquals(9693L, tasks.get(1).getAsJsonObject().get("shelvesUid").getAsLong());
        Intent opened = shadowOf(add).getNextStartedActivity();
        // Skips the intents started earlier in the flow until the area screen's intent.
        while (!CheckDataCollectAreaActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(add).getNextStartedActivity(); // the screens opened before, in order
        }
        CheckDataCollectAreaActivity areas = screens.open(CheckDataCollectAreaActivity.class, opened);
        ListView shelves = areas.findViewById(R.id.list_lv);
        assertEquals(2, shelves.getAdapter().getCount());
        // Area rows start with the shelf name and a newline, so the prefix pins the exact row.
        assertEquals(0, row(shelves, "Shelf A\n"));
        assertEquals(1, row(shelves, "End cap\n"));
    }
}
