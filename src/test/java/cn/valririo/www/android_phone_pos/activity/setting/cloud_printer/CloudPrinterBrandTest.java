/*
 * Drives one flow under Robolectric: sign in to the main screen against the server SeedSignIn
 * starts, open the settings through a menu result, open the cloud printer screen, pick the second
 * brand in the item picker, type a serial and key, and connect. Every screen opened through start
 * is kept in screens so tearDown can destroy them newest first, delete the printers stored for uid
 * 1, sign out and stop the server. The test passes once the cloud screen finishes by itself and
 * the stored row carries brand 2 and the typed serial.
 */
package cn.valririo.www.android_phone_pos.activity.setting.cloud_printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.db.CloudPrinterDao;
import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.setting.ItemSelectorDefaultActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.SdkCloudPrinter;
import standin.server.StandInServer;

/** A cloud printer of the second brand, chosen on the brand picker, added from the menu's settings. */
@RunWith(RobolectricTestRunner.class)
public class CloudPrinterBrandTest {

    private StandInServer server;
    /**
     * Controllers in the order they were opened; tearDown walks the list backwards so each screen
     * is destroyed before the one that started it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
    }

    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        // The rows the connect step wrote for uid 1 are removed, so a later test starts with no
        // cloud printers; this runs only after every screen is gone.
        for (SdkCloudPrinter printer : CloudPrinterDao.getInstance().query("uid=?", new String[]{"1"})) {
            CloudPrinterDao.getInstance().delete(printer);
        }
        SeedSignIn.signOut(); // what the sign-in left goes with the test
        server.stop();
    }

    /**
     * setup runs create, start and resume; the controller is recorded for tearDown and the main
     * looper is drained so posted work such as adapters is in place before the caller reads views.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void aPrinterOfTheSecondBrandIsAdded() {
        MainActivity main = start(MainActivity.class, SeedSignIn.signIn());
        // Hands the main screen the result the menu would return, with menu extra 12; the main
        // screen then starts the settings screen, read back as its next started activity.
        shadowOf(main).callOnActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("menu", 12));
        SettingActivity settings = start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        ((ListView) settings.findViewById(R.id.list_ls)).performItemClick(null, 2, 2);
        CloudPrinterActivity cloud = start(CloudPrinterActivity.class, shadowOf(settings).getNextStartedActivity());

        cloud.findViewById(R.id.cloud_brand_ll).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(cloud).getNextStartedActivityForResult();
        // The brand row must open the picker for a result under request code 75, which is the
        // intent the result is routed back with below.
        assertEquals(75, picker.requestCode);
        ItemSelectorDefaultActivity brands = start(ItemSelectorDefaultActivity.class, picker.intent);
        ListView rows = brands.findViewById(R.id.list_ls);
        // Four brands are offered; row 1, the second, is picked, and the brand label must then
        // read as the yly_printer string.
        assertEquals(4, rows.getAdapter().getCount());
        rows.performItemClick(null, 1, 1);
        // Robolectric does not pass results between screens, so the picker's result code and
        // intent are delivered to the cloud screen by hand.
        shadowOf(cloud).receiveResult(picker.intent, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
        assertEquals(cloud.getString(R.string.yly_printer), ((TextView) cloud.findViewById(R.id.printer_brand_tv)).getText().toString());

        ((EditText) cloud.findViewById(R.id.printer_sn_et)).setText("YLY-1");
        ((EditText) cloud.findViewById(R.id.printer_key_et)).setText("key-1");
        cloud.findViewById(R.id.connect_btn).performClick();
        // Connecting completes off the main thread: the loop drains the looper and sleeps 20 ms up
        // to 250 times, about 5 s, stopping as soon as the screen finishes; the assert after it
        // fails if it never does.
        for (int i = 0; i < 250 && !cloud.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(cloud.isFinishing());
        // get(0) throws if nothing was stored for uid 1; brand 2 is what picker row 1 stands for
        // here.
        SdkCloudPrinter stored = CloudPrinterDao.getInstance().query("uid=?", new String[]{"1"}).get(0);
        assertEquals(2, stored.getBrand());
        assertEquals("YLY-1", stored.getServerId());
    }
}
