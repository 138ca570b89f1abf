package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import standin.server.DataStore;
import standin.server.StandInServer;

/** What the main screen starts by itself: the self-update check, the sync timer. */
@RunWith(RobolectricTestRunner.class)
public class MainStartTasksTest {

    private StandInServer server;
    private DataStore store;
    private ActivityController<MainActivity> screen;
    private Intent main;

    @Before
    public void signIn() throws Exception {
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = SeedSignIn.startServer(store);
        main = SeedSignIn.signIn();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        server.stop();
        SeedSignIn.signOut();
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAndItsDownloadStartsOnConfirm() throws Exception {
        JsonObject version = new JsonObject();
        version.addProperty("clientType", "ANDROID_PHONE_POS_STOREFRONT");
        version.addProperty("edition", "9.9.9");
        version.addProperty("expiredDateTime", "2999-12-31 00:00:00");
        version.addProperty("url", server.baseUrl() + "pos.apk");
        version.addProperty("news", "Faster checkout");
        store.seedList("versions").add(version);

        screen = Robolectric.buildActivity(MainActivity.class, main).setup();
        AlertDialog offer = null;
        long until = System.currentTimeMillis() + 5000;
        while (offer == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        assertNotNull(offer);
        assertEquals("Faster checkout", shadowOf(offer).getMessage().toString());

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void theSyncTimerCountsTheOpenWebOrdersAtTheNotifyInterval() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt("notifyIntervalValue", 1).commit(); // every minute, first run after a second
        DbHelper.getDatabase().execSQL("INSERT INTO takeoutorder (orderNo, state) VALUES ('T-SYNC-1', 0)");
        int open = DbHelper.count("takeoutorder", "state!=? AND state!=?", new String[]{"4", "3"});
        RamStatic.messageData.setMsgWebOrderCount(0);
        try {
            screen = Robolectric.buildActivity(MainActivity.class, main).setup();
            long until = System.currentTimeMillis() + 5000;
            while (RamStatic.messageData.getMsgWebOrderCount() == 0 && System.currentTimeMillis() < until) {
                Thread.sleep(50);
            }
            assertEquals(open, RamStatic.messageData.getMsgWebOrderCount());
        } finally {
            DbHelper.getDatabase().execSQL("DELETE FROM takeoutorder WHERE orderNo='T-SYNC-1'");
            RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().remove("notifyIntervalValue").commit();
        }
    }
}
