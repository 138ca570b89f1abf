/*
 * Opens the kitchen printer V2 screen with no intent, checks that its device IP text is the
 * local_ip string formatted with NetworkUtil.getLocalIp(), then destroys the screen.
 */
package cn.valririo.www.android_phone_pos.activity.setting.printer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.NetworkUtil;

/** The kitchen printer (V2) screen shows the address kitchen devices reach this till at. */
@RunWith(RobolectricTestRunner.class)
public class KitchenPrinterV2ActivityTest {

    @Test
    public void itShowsTheTillsLocalAddress() {
        org.robolectric.android.controller.ActivityController<KitchenPrinterV2Activity> c =
                Robolectric.buildActivity(KitchenPrinterV2Activity.class).setup();
        KitchenPrinterV2Activity a = c.get();
        // The expected text comes from the same resource and call the screen uses, so it holds
        // whatever address the machine running the test reports.
        assertEquals(a.getString(R.string.local_ip, NetworkUtil.getLocalIp()),
                ((TextView) a.findViewById(R.id.device_ip_tv)).getText().toString());
        c.pause().stop().destroy();
    }
}
