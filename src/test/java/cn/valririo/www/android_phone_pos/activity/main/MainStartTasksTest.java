/*
 * Checks two things MainActivity starts on its own after sign-in: a version check that offers a
 * newer build and queues its download on confirm, and the web-order sync timer set from the
 * settings screen. Each test loads the shipped seed into a DataStore it keeps, so it can add rows
 * before the screen is built, serves that store with StandInServer and signs in to get the intent
 * that opens the main screen. tearDown destroys the screen if one was built, then stops the server
 * and signs out.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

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

import java.nio.file.Paths;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.db.DbHelper;
import app.db.TakeoutOrderDao;
import cn.valririo.www.android_phone_pos.activity.loginout.MenuFromStart;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import standin.server.DataStore;
import standin.server.StandInServer;

/** What the main screen starts by itself: the self-update check, the sync timer. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTasksTest {

    private StandInServer server;
    /**
     * Kept so a test can add seed lists, such as versions, that the running server then answers
     * with.
     */
    private DataStore store;
    private ActivityController<MainActivity> screen;
    /**
     * The intent SeedSignIn.signIn returns; both tests build MainActivity from it as the launcher
     * would.
     */
    private Intent main;

    @Before
    public void signIn() throws Exception {
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = SeedSignIn.startServer(store);
        main = SeedSignIn.signIn();
    }

    @After
    public void tearDown() {
        // screen stays null when a test fails before building it; the server is stopped and the
        // session signed out either way.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        server.stop();
        SeedSignIn.signOut();
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAndItsDownloadStartsOnConfirm() throws Exception {
        // A version row meant to be newer than the app's own, with an expiry far ahead so it
        // counts as current; its news text is what the offer dialog must show.
        JsonObject version = new JsonObject();
        version.addProperty("clientType", "ANDROID_PHONE_POS_STOREFRONT");
        version.addProperty("edition", "9.9.9");
        version.addProperty("expiredDateTime", "2999-12-31 00:00:00");
        version.addProperty("url", server.baseUrl() + "pos.apk");
        version.addProperty("news", "Faster checkout");
        // Added before the screen is built, so the check the screen runs at start already sees
        // this row.
        store.seedList("versions").add(version);

        screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        AlertDialog offer = null;
        // The check answers off the main thread, so one idle is not enough: the loop idles the
        // main looper and polls for the latest dialog for up to 5 s on the real clock.
        long until = System.currentTimeMillis() + 5000;
        while (offer == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        assertNotNull(offer);
        assertEquals("Faster checkout", shadowOf(offer).getMessage().toString());

        // Confirming the offer must hand exactly one request to the DownloadManager, counted by
        // its shadow.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void theSyncTimerSetInTheSettingsCountsTheSeedsOpenWebOrders() throws Exception {
        screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        shadowOf(screen.get()).getNextStartedActivity(); // what the main screen started by itself
        // the seed's web orders, fetched by the poll the main screen started
        Intent poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Started services form a queue: entries for other services are skipped until the polling
        // one, and poll ends null if it was never started, which the next assertion catches.
        while (poll != null && !TakeOutPollingService.class.getName().equals(poll.getComponent().getClassName())) {
            poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull(poll);
        // Robolectric does not run a started service by itself, so the poll is created and started
        // by hand; it fetches the seed's web orders into the database.
        Robolectric.buildService(TakeOutPollingService.class, poll).create().startCommand(0, 1);
        // Waiting for order W4002 to be stored shows the fetch has landed before anything is
        // counted.
        MenuFromStart.waitFor(() -> TakeoutOrderDao.getInstance().findByOrderNo("W4002") != null);
        // The expected figure: takeoutorder rows whose state is neither 4 nor 3, read after the
        // fetch so the new orders are included.
        int open = DbHelper.count("takeoutorder", "state!=? AND state!=?", new String[]{"4", "3"});
        // Zeroed so the wait below can tell when the timer has written a count of its own.
        RamStatic.messageData.setMsgWebOrderCount(0);
        try {
            // the settings from the menu's icon: every minute, first run a second after the main screen is back
            MenuFromStart menus = new MenuFromStart();
            SettingActivity settings = menus.open(SettingActivity.class, menus.entry(screen.get(), R.string.menu_setting));
            ((Spinner) settings.findViewById(R.id.notify_interval_sp)).setSelection(1);
            shadowOf(Looper.getMainLooper()).idle();
            menus.destroyAll();
            // Pausing and resuming brings the main screen back, which is what starts the timer.
            screen.pause().resume();
            long until = System.currentTimeMillis() + 5000;
            // Waits on the real clock for up to 5 s until the timer has written a nonzero count,
            // then compares it with the database count.
            while (RamStatic.messageData.getMsgWebOrderCount() == 0 && System.currentTimeMillis() < until) {
                Thread.sleep(50);
            }
            assertEquals(open, RamStatic.messageData.getMsgWebOrderCount());
        } finally {
            // Cleanup sits in finally so that a failed assertion still stops the poller, cancels
            // every queued request, deletes the fetched W400 orders and drops the interval setting
            // before the next test.
            polling.PollingManager.getInstance().stop();
            ManagerApp.getRequestQueue().cancelAll(request -> true);
            DbHelper.getDatabase().execSQL("DELETE FROM takeoutorder WHERE orderNo LIKE 'W400%'");
            RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().remove("notifyIntervalValue").commit();
        }
    }
}
