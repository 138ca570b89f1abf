package cn.valririo.www.android_phone_pos.activity.loginout;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import cn.valririo.www.android_phone_pos.valririo.R;
import standin.server.DataStore;
import standin.server.StandInServer;

/**
 * Signs in as a user does: the stand-in server on a free port with the shipped seed, the manifest's launcher, the
 * account and cashier typed and the sign-in button tapped. The tables the sign-in syncs start empty, so every test
 * gets the seed's rows through the sync alone.
 */
public final class SeedSignIn {
    private SeedSignIn() {
    }

    /** The stand-in with the shipped seed, on a free port, as ApiConfig's base URL. */
    public static StandInServer startServer() throws Exception {
        return startServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED)));
    }

    /** The stand-in serving store (the shipped seed, loaded by the test to read back what the app sent). */
    public static StandInServer startServer(DataStore store) throws Exception {
        StandInServer server = new StandInServer(store).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        ApiConfig.init(RuntimeEnvironment.getApplication());
        RamStatic.valririoAccount = null;
        emptySyncedTables();
        return server;
    }

    /** Signs shop01 and cashier 1001 in through the launcher: the intent of the screen the sign-in opens. */
    public static Intent signIn() {
        return signIn("shop01", "shop01-pass", "1001", "1001-pass");
    }

    /** Signs account and cashier in through the launcher, and answers the intent of the screen the sign-in opens. */
    public static Intent signIn(String account, String password, String job, String cashierPassword) {
        selling.SellingManager.busy = false; // as at a fresh start: a sum an earlier test left running ended with its screens
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("relogin", true); // as after a logout: an account signed in before is asked again
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName())
                    .asSubclass(Activity.class), start).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity login = controller.get();
        ((EditText) login.findViewById(R.id.account_et)).setText(account);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        ((EditText) login.findViewById(R.id.job_number_et)).setText(job);
        ((EditText) login.findViewById(R.id.cashier_password_et)).setText(cashierPassword);
        login.findViewById(R.id.test_btn).performClick();
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("sign-in timed out " + ShadowToast.getTextOfLatestToast(),
                shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        shadowOf(login).getNextStartedActivityForResult(); // the same start, also kept among the starts for a result
        controller.pause().stop().destroy();
        return next;
    }

    /**
     * What a sign-in left behind goes with the test (the synced rows, the account, the store and its
     * options in memory), so the tests after it start as before any sign-in.
     */
    public static void signOut() {
        emptySyncedTables();
        RamStatic.valririoAccount = null;
        RamStatic.loginAccount = null;
        RamStatic.sdkUser = null;
        RamStatic.userOption = null;
        RamStatic.userOptionExt = null;
    }

    /**
     * Empties every table the sync has filled and sets its version back, so the next sign-in fetches it whole, and
     * reloads the in-memory data read from them.
     */
    public static void emptySyncedTables() {
        List<String> tables = new ArrayList<>();
        try (Cursor cursor = DbHelper.getDatabase().rawQuery("SELECT tableName FROM syncState", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } catch (RuntimeException noSyncYet) {
            return;
        }
        for (String table : tables) {
            try {
                DbHelper.getDatabase().delete(table, null, null);
            } catch (RuntimeException noSuchTable) {
                // a table the server named that the app keeps under no table of its own
            }
            DbHelper.resetSyncVersion(table);
        }
    }
}
