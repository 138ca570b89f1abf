/*
 * Adds one supplier stock-taking scheme to the seed store the server answers from, and walks its
 * screens: the task list, the history, a shelf's detail and the summary. Between loads the test
 * edits the store's JSON in place. It forces a reload by cycling the task screen through pause,
 * stop, restart, start and resume, then waits on StocktakingCollectManager until the reloaded
 * submitter shows. The history opens only after the task's submitter has become MY_UID. The
 * popup's checkbox result decides the filterStockZero flag in the web page's URL. Screens are
 * tracked in a list and destroyed in tearDown.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.StocktakingShelvesSetting;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import standin.server.DataStore;
import standin.server.StandInServer;

/**
 * A supplier scheme whose tasks are all submitted: the cashier's history lists the task they
 * submitted (none of theirs: the "no history" message), and the summary asks whether to leave
 * out zero-stock products before the H5 summary opens with that choice.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckDataCollectSummaryTest {
    /**
     * Uid of the scheme built in setUp. It is also the args extra that opens its task screen and
     * the schemeUid expected in the summary URL.
     */
    private static final long SCHEME_UID = 880701L;
    /**
     * The cashier that the task is reassigned to partway through, after which the history button
     * opens the history.
     */
    private static final long MY_UID = 1001001L;

    private StandInServer server;
    /**
     * The same DataStore the server serves from, so edits to it show up at the next load without
     * restarting anything.
     */
    private DataStore store;
    private final ArrayList<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = SeedSignIn.startServer(store);
        // The scheme is added after sign-in but before any stock-taking screen opens.
        SeedSignIn.signIn();
        JsonObject task = new JsonObject();
        task.addProperty("uid", 880711L);
        task.addProperty("schemeUid", SCHEME_UID);
        task.addProperty("status", 2);
        // Another cashier's uid, so the first history tap finds no task of MY_UID's.
        task.addProperty("submitCashierUid", 1001002L);
        task.addProperty("taskName", "Shelf B");
        JsonArray tasks = new JsonArray();
        tasks.add(task);
        JsonObject scheme = new JsonObject();
        scheme.addProperty("uid", SCHEME_UID);
        scheme.addProperty("stockTakingType", 23);
        scheme.addProperty("status", 0);
        scheme.add("tasks", tasks);
        scheme.add("productRangeRuleItems", new JsonArray());
        JsonArray schemes = new JsonArray();
        schemes.add(scheme);
        // Stored under the shop01 account as stockTakingSchemes, replacing whatever the seed had
        // under that key.
        store.account("shop01").add("stockTakingSchemes", schemes);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds. Each round idles the main looper so that
        // posted answers are handled.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(condition.getAsBoolean());
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The submitter of the scheme's task as the task screen last loaded it. */
    private static long loadedSubmitter() {
        // Reads what the shared manager kept from the last load. 0 means nothing is loaded yet, so
        // waitFor keeps polling.
        ArrayList<StocktakingShelvesSetting> settings = StocktakingCollectManager.Companion.getInstance().getShelvesSettings(SCHEME_UID);
        return settings.isEmpty() ? 0L : settings.get(0).getTasks().get(0).getSubmitCashierUid();
    }

    @Test
    public void theHistoryListsMySubmittedTaskAndTheSummaryLeavesOutZeroStock() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CheckDataCollectSupplierTaskActivity.class)
                .putExtra("args", SCHEME_UID).putExtra("stockTakingType", 23);
        CheckDataCollectSupplierTaskActivity screen = start(CheckDataCollectSupplierTaskActivity.class, open);
        // Cycling the lifecycle makes the screen load the scheme again, and waitFor confirms the
        // load through the submitter uid.
        screens.get(0).pause().stop().restart().start().resume();
        waitFor(() -> loadedSubmitter() == 1001002L);

        // Another cashier's submitted task is no history of mine.
        screen.findViewById(R.id.right_tv).performClick();
        assertEquals(screen.getString(R.string.check_collect_area_not_history), ShadowToast.getTextOfLatestToast());
        // No history screen is started for another cashier's task.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Reassigns the task to MY_UID in the live store, so the next reload picks up the change.
        store.account("shop01").getAsJsonArray("stockTakingSchemes").get(0).getAsJsonObject()
                .getAsJsonArray("tasks").get(0).getAsJsonObject().addProperty("submitCashierUid", MY_UID);
        screens.get(0).pause().stop().restart().start().resume();
        waitFor(() -> loadedSubmitter() == MY_UID);
        screen.findViewById(R.id.right_tv).performClick();
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckDataCollectHistoryActivity.class.getName(), history.getComponent().getClassName());
        ListView rows = start(CheckDataCollectHistoryActivity.class, history).findViewById(R.id.list_lv);
        assertEquals(1, rows.getAdapter().getCount());
        // The row's text begins with the task name set in setUp.
        assertTrue(rows.getAdapter().getItem(0).toString().startsWith("Shelf B"));

        // The submitted row opens its shelf's detail, listing the task.
        ViewGroup list = screen.findViewById(R.id.recycler_view);
        // Clicks the detail button of each visible row that has one. The next started intent must
        // then be the area detail.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.detail_tv) != null) {
                list.getChildAt(i).findViewById(R.id.detail_tv).performClick();
            }
        }
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckDataCollectAreaDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The shelf's detail lists its one task.
        assertEquals(1, ((ListView) start(CheckDataCollectAreaDetailActivity.class, detail).findViewById(R.id.list_lv)).getAdapter().getCount());

        // Summary: the popup's choice goes back as "data" and into the H5 page's filterStockZero.
        screen.findViewById(R.id.collect_summary_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // Robolectric also records a for-result start in its plain started list. Removing it here
        // leaves the web page's intent as the next one.
        shadowOf(screen).getNextStartedActivity();
        assertEquals(PopCollectSummary.class.getName(), asked.intent.getComponent().getClassName());
        PopCollectSummary popup = start(PopCollectSummary.class, asked.intent);
        ((CheckBox) popup.findViewById(R.id.filter_zero_cb)).setChecked(true);
        popup.findViewById(R.id.ok_btn).performClick();
        assertTrue(popup.isFinishing());
        // The popup's result is delivered by hand, together with the intent that started it.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        // peek leaves the intent in place for the next line to take.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommWebActivity.class.getName(), web.getComponent().getClassName());
        // The URL must carry SCHEME_UID and filterStockZero=true, which comes from the ticked box.
        assertTrue(web.getStringExtra("args_url"), web.getStringExtra("args_url")
                .contains("TotalProductStocktakingSchemeTaskResult?forClientFrame=true&isGoToCloud=false&schemeUserId=0&schemeUid=" + SCHEME_UID + "&filterStockZero=true"));
    }
}
