/*
 * Checks the update check that the main screen runs after sign-in. The seed's newer version is
 * shown in a dialog and, once accepted, is queued with the DownloadManager; an expired version
 * brings no dialog. setUp loads the seed into a DataStore that the test keeps and passes to the
 * server, so offer() can add versions to it. start() builds MainActivity from the sign-in intent
 * and pumps the main looper until a dialog appears or about two seconds pass. tearDown closes the
 * screen if one was built, signs out and stops the server.
 */
package app.ui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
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
import org.robolectric.shadows.ShadowDownloadManager;

import java.nio.file.Paths;

import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import standin.server.DataStore;
import standin.server.StandInServer;

/** After the launcher's sign-in the selling screen asks the stand-in for a newer app version and downloads the one offered. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateDownloadTest {

    private StandInServer server;
    /**
     * This is the store passed to the server in setUp, so versions added to it during a test are
     * part of the data the server was given.
     */
    private DataStore store;
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() throws Exception {
        store = DataStore.load(Paths.get(StandInServer.DEFAULT_SEED));
        server = SeedSignIn.startServer(store);
    }

    @After
    public void tearDown() {
        // screen stays null when a test fails before start(), so only an activity that was
        // actually built is driven through pause, stop and destroy.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        SeedSignIn.signOut();
        server.stop();
    }

    /** Puts a version in the stand-in's store, newer than the seed's. */
    private void offer(String edition, String expires) {
        // The url is built from the server's base url and the edition, so a test can work out the
        // expected download address from the same two values.
        JsonObject version = new JsonObject();
        version.addProperty("clientType", "ANDROID_PHONE_POS_STOREFRONT");
        version.addProperty("edition", edition);
        version.addProperty("expiredDateTime", expires);
        version.addProperty("quiet", 0);
        version.addProperty("news", "Version " + edition);
        version.addProperty("url", server.baseUrl() + "apk/pos-" + edition + ".apk");
        store.seedList("versions").add(version);
    }

    /** Signs in through the launcher (shop01, cashier 1001); gives the selling screen's update check time to come back. */
    private MainActivity start() throws InterruptedException {
        screen = Robolectric.buildActivity(MainActivity.class, SeedSignIn.signIn()).setup();
        // Waits up to 100 rounds of 20 ms. The loop ends early once any alert dialog exists, so a
        // test that expects no dialog waits the whole time.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return screen.get();
    }

    /**
     * Robolectric's shadow of the application's DownloadManager records each enqueued request, so
     * the test can count requests and read them back.
     */
    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void theSeedsNewerVersionIsOfferedAndItsApkDownloaded() throws Exception {
        start();
        AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 2.0 is ready to install", shadowOf(offered).getMessage().toString());
        // Tapping the positive button accepts the offer. Idling then runs the work the click
        // posted, so the request is enqueued before it is counted.
        offered.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        assertEquals(server.baseUrl() + "apk/pos-2.0.apk", request.getUri().toString());
        // Only the end of the destination path is checked, so the directory in front of the file
        // name is not fixed by the test.
        assertTrue(request.getDestination().toString(), request.getDestination().toString().endsWith("/phone_2.0.apk"));
        // the stand-in holds no apk: the download's address is answered as not found
        assertEquals(404, ((java.net.HttpURLConnection) new java.net.URL(request.getUri().toString()).openConnection()).getResponseCode());
    }

    @Test
    public void anExpiredVersionIsNotOffered() throws Exception {
        // Edition 99.0 is newer than the seed's 2.0 but already expired, so nothing may be offered
        // and nothing downloaded.
        offer("99.0", "2001-01-01 00:00:00");
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, downloads().getRequestCount());
    }
}
