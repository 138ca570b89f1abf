/*
 * Walks the shelf-stocktaking collect flow under Robolectric against a StandInServer whose
 * DataStore is given, in setUp, one scheme holding one running task owned by another cashier. The
 * test opens MainActivity, picks the collect menu through a faked activity result, then builds
 * each next screen from the Intent the previous screen started. waitFor sleeps and idles the main
 * looper so that work finishing later can post its results. row finds list children by their text.
 * Server-side effects are checked by reading the same DataStore object through serverTasks.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import standin.server.DataStore;
import standin.server.StandInServer;

/**
 * The shelf-stocktaking collect flow: the scheme list joins a supplier scheme, whose task screen
 * refuses a task another cashier has taken, makes a task for this cashier and starts it on the
 * server before the collecting screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckDataCollectTest {
    /**
     * Used both as the seeded scheme's uid and as each task's schemeUid, and expected back as the
     * long extra "args" of the Intent that opens the task screen.
     */
    private static final long SCHEME_UID = 880501L;
    /**
     * The joined task's submitCashierUid is asserted equal to this, so the test only passes if it
     * matches the cashier SeedSignIn.signIn logs in as.
     */
    private static final long MY_UID = 1001001L;
    /**
     * Owner of the seeded task; the assertion after the refused tap checks that this owner is
     * still on the server record.
     */
    private static final long OTHER_UID = 1001002L;

    private StandInServer server;
    /**
     * Kept in a field so serverTasks can read what the server wrote into this same DataStore.
     */
    private DataStore store;

    @Before
    public void setUp() throws Exception {
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = SeedSignIn.startServer(store);

        // Uses the same pattern for both ends of the window; the start is a day before now and the
        // end a day after, so the current time lies between them.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // 24 × 3600 × 1000 = 86,400,000 ms, one day; the L suffix keeps the product in long
        // arithmetic before it is added to currentTimeMillis.
        long day = 24L * 3600 * 1000;
        JsonObject othersTask = new JsonObject();
        othersTask.addProperty("uid", 880601L);
        othersTask.addProperty("schemeUid", SCHEME_UID);
        // Status 1 is the value a started task shows at the end of the test, so this task is
        // already running for OTHER_UID.
        othersTask.addProperty("status", 1);
        othersTask.addProperty("submitCashierUid", OTHER_UID);
        othersTask.addProperty("taskName", "Shelf A");
        JsonArray tasks = new JsonArray();
        tasks.add(othersTask);
        JsonObject scheme = new JsonObject();
        scheme.addProperty("uid", SCHEME_UID);
        scheme.addProperty("name", "Supplier check");
        scheme.addProperty("orderNo", "PD-0001");
        scheme.addProperty("stockTakingType", 23);
        scheme.addProperty("status", 0);
        scheme.addProperty("startDatetime", format.format(new Date(System.currentTimeMillis() - day)));
        scheme.addProperty("endDatetime", format.format(new Date(System.currentTimeMillis() + day)));
        scheme.add("tasks", tasks);
        scheme.add("productRangeRuleItems", new JsonArray());
        JsonArray schemes = new JsonArray();
        schemes.add(scheme);
        // Sets the scheme array on account shop01, the account serverTasks later reads.
        store.account("shop01").add("stockTakingSchemes", schemes);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks the condition before each 20 ms sleep, for at most 250 tries (about 5 seconds); if it
     * is still false after that, the final assertion fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(true, condition.getAsBoolean());
    }

    /** The list row whose view of nameId shows the text, or null. */
    private static View row(Activity activity, int nameId, String text) {
        // Visits only the children currently attached to the list and returns the first whose
        // nameId view text matches exactly; rows without that view are skipped.
        ViewGroup list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(nameId);
            if (name != null && text.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private JsonArray serverTasks() {
        // The seeded scheme is the only entry, so index 0 is always it; the joined task is
        // appended after the seeded one.
        return store.account("shop01").getAsJsonArray("stockTakingSchemes").get(0).getAsJsonObject().getAsJsonArray("tasks");
    }

    @Test
    public void aSupplierSchemeIsJoinedAndATaskMadeAndStarted() throws Exception {
        // setup() drives create, start and resume; the following idle runs work the main screen
        // posted.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every Intent queued so far, so the getNextStartedActivity at the list step
        // returns the screen opened by the menu pick.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
            // screens opened before
        }
        // Feeds MainActivity a result with request code 7 and extra "menu" 43, the same way the
        // menu choice comes back to it.
        shadowOf(main.get()).callOnActivityResult(7, android.app.Activity.RESULT_OK, new Intent().putExtra("menu", 43));
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<CheckDataCollectActivity> list = Robolectric.buildActivity(CheckDataCollectActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        // Stays null until the task screen is built, so the finally block tears it down only if it
        // exists.
        ActivityController<CheckDataCollectSupplierTaskActivity> tasks = null;
        try {
            CheckDataCollectActivity schemes = list.get();
            waitFor(() -> row(schemes, R.id.name_tv, "Supplier check") != null);
            row(schemes, R.id.name_tv, "Supplier check").findViewById(R.id.confirm_tv).performClick();
            // peek leaves the Intent queued, so the getNextStartedActivity right after still
            // returns it.
            waitFor(() -> shadowOf(schemes).peekNextStartedActivity() != null);
            Intent join = shadowOf(schemes).getNextStartedActivity();
            assertEquals(CheckDataCollectSupplierTaskActivity.class.getName(), join.getComponent().getClassName());
            assertEquals(SCHEME_UID, join.getLongExtra("args", 0L));

            tasks = Robolectric.buildActivity(CheckDataCollectSupplierTaskActivity.class, join).setup();
            CheckDataCollectSupplierTaskActivity screen = tasks.get();
            waitFor(() -> row(screen, R.id.name_tv, "Shelf A") != null);

            // Another cashier's running task is refused, and stays theirs on the server.
            row(screen, R.id.name_tv, "Shelf A").performClick();
            assertEquals(screen.getString(R.string.check_collect_other_cashier_task_hint), ShadowToast.getTextOfLatestToast());
            // The refused tap must start no screen at all.
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertEquals(OTHER_UID, serverTasks().get(0).getAsJsonObject().get("submitCashierUid").getAsLong());

            // Joining makes a waiting task for this cashier.
            screen.findViewById(R.id.join_task_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The latest dialog is the one the join button raised; its positive button confirms
            // the join.
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits for both the server side (a second task) and the screen side (a row showing
            // the waiting status) before reading the new task.
            waitFor(() -> serverTasks().size() == 2 && row(screen, R.id.status_tv, screen.getString(R.string.check_collect_task_status_waiting)) != null);
            // Index 1 is the task just made, since the seeded task stays at index 0.
            JsonObject mine = serverTasks().get(1).getAsJsonObject();
            assertEquals(MY_UID, mine.get("submitCashierUid").getAsLong());
            assertEquals(0, mine.get("status").getAsInt());

            // Starting it claims it on the server, then the collecting screen opens.
            row(screen, R.id.status_tv, screen.getString(R.string.check_collect_task_status_waiting)).performClick();
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent collecting = shadowOf(screen).getNextStartedActivity();
            assertNotNull(collecting.getComponent());
            assertEquals("cn.valririo.www.android_phone_pos.activity.newCheck.collect.CheckDataCollectingModeActivity",
                    collecting.getComponent().getClassName());
            // Status moves from 0 to 1 only once the task is started, checked after the collecting
            // screen's Intent appears.
            assertEquals(1, serverTasks().get(1).getAsJsonObject().get("status").getAsInt());
        } finally {
            // Destroys screens newest first: task screen, then list, then main.
            if (tasks != null) {
                tasks.pause().stop().destroy();
            }
            list.pause().stop().destroy();
            main.pause().stop().destroy();
        }
    }
}
