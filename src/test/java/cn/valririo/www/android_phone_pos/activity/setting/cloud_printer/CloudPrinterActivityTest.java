/*
 * Runs CloudPrinterActivity against a local server loaded from the default seed file, with
 * ApiConfig pointed at that server. The test registers on the shared Otto bus and keeps the
 * LoadingEvents tagged addCloudPrinter with a positive status, which is how the screen reports the
 * end of a network call. waitFor pumps the main looper and sleeps until a condition holds.
 * PrintingRoutes.received() records the prints the server got, so comparing its size before and
 * after shows whether anything was sent. tearDown destroys the screens, unregisters, stops the
 * server and deletes any printer stored under the test uid, so each run starts with none.
 */
package cn.valririo.www.android_phone_pos.activity.setting.cloud_printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.ApiConfig;
import app.db.CloudPrinterDao;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import standin.server.DataStore;
import standin.server.PrintingRoutes;
import standin.server.StandInServer;

/** A cloud printer is tested (bound, then sent a test print), added, and deleted against the stand-in cloud service. */
@RunWith(RobolectricTestRunner.class)
public class CloudPrinterActivityTest {

    /**
     * Sent to the screen as the "uid" extra and used as the key of every CloudPrinterDao query
     * here.
     */
    private static final long UID = 901L;
    private StandInServer server;
    private final List<LoadingEvent> events = new ArrayList<>();
    /** The screens opened, destroyed after the test so none stays on the shared event bus. */
    private final List<ActivityController<CloudPrinterActivity>> screens = new ArrayList<>();

    @Subscribe
    public void onLoading(LoadingEvent event) {
        // the screen's answers: 1 success, 2 failure
        if ("addCloudPrinter".equals(event.getTag()) && event.getStatus() > 0) {
            events.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server is started with 0 as its port and its baseUrl is handed to ApiConfig, so the
        // app's calls reach this server and not a real service.
        server = new StandInServer(DataStore.load(Paths.get(StandInServer.DEFAULT_SEED))).start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        // Registration happens before any screen opens, so the first answer posted to the bus is
        // not missed.
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        screens.forEach(c -> c.pause().stop().destroy());
        BusProvider.getInstance().unregister(this);
        server.stop();
        // The add step stores a printer under UID; deleting it keeps the next run from finding a
        // form already filled.
        for (cn.valririo.www.mo.SdkCloudPrinter p : CloudPrinterDao.getInstance().query("uid=?", new String[]{"" + UID})) {
            CloudPrinterDao.getInstance().delete(p);
        }
    }

    private CloudPrinterActivity open() {
        Intent intent = new Intent().putExtra("uid", UID);
        ActivityController<CloudPrinterActivity> c = Robolectric.buildActivity(CloudPrinterActivity.class, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static void fill(Activity a, String sn, String key) {
        ((EditText) a.findViewById(R.id.printer_sn_et)).setText(sn);
        ((EditText) a.findViewById(R.id.printer_key_et)).setText(key);
    }

    /**
     * Network answers come back on other threads and are then posted to the main looper, so each
     * round idles the looper and sleeps 20 ms. With 250 rounds the wait is about 5 s, and the
     * final assert fails if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aPrinterIsTestedAddedAndDeleted() {
        // received() accumulates across tests, so the check compares against the count before this
        // test instead of against zero.
        int printsBefore = PrintingRoutes.received().size();
        CloudPrinterActivity test = open();
        fill(test, "SN901", "K901");
        test.findViewById(R.id.test_btn).performClick();
        waitFor(() -> !events.isEmpty());
        assertEquals(1, events.get(0).getStatus());
        List<JsonObject> prints = PrintingRoutes.received();
        assertEquals(printsBefore + 1, prints.size());
        JsonObject print = prints.get(prints.size() - 1);
        assertEquals("SN901", print.get("sn").getAsString());
        // The test print's content is the printer_test string followed by <BR>.
        assertEquals(test.getString(R.string.printer_test) + "<BR>", print.get("content").getAsString());
        // a test stores nothing
        assertTrue(CloudPrinterDao.getInstance().query("uid=?", new String[]{"" + UID}).isEmpty());

        CloudPrinterActivity add = open();
        fill(add, "SN901", "K901");
        add.findViewById(R.id.connect_btn).performClick();
        // On success, connect stores the printer with the typed sn as its server id and closes the
        // screen with RESULT_OK.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("SN901", CloudPrinterDao.getInstance().query("uid=?", new String[]{"" + UID}).get(0).getServerId());

        // the stored printer fills the form, and is deleted once the warning is confirmed
        CloudPrinterActivity edit = open();
        // Idling lets the stored printer for UID load into the form before its fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SN901", ((EditText) edit.findViewById(R.id.printer_sn_et)).getText().toString());
        edit.findViewById(R.id.del_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the warning deletes the stored row and closes the screen.
        assertTrue(edit.isFinishing());
        assertTrue(CloudPrinterDao.getInstance().query("uid=?", new String[]{"" + UID}).isEmpty());
    }

    @Test
    public void aFeiePrinterWithoutItsKeyIsRefusedBeforeAnythingIsSent() {
        int printsBefore = PrintingRoutes.received().size();
        CloudPrinterActivity a = open();
        fill(a, "SN901", "");
        a.findViewById(R.id.test_btn).performClick();
        // The missing key is caught on the click itself, so the toast is present before the looper
        // is idled.
        assertEquals(a.getString(R.string.input_printer_key), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        // No bus event and no new print show that the refusal happened before any request went
        // out.
        assertEquals(printsBefore, PrintingRoutes.received().size());
        assertFalse(a.isFinishing());
    }
}
