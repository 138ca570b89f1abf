/*
 * Shows the delivery-package popup over a bare host activity through PopDeliverPackageLauncher and
 * drives its number pad. The callback stores the quantity and weight in reported, which stays null
 * until the popup accepts OK with a weight.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.main.PopRefundModeActivity;
import cn.valririo.www.android_phone_pos.valririo.R;

/** The delivery-package popup: the courier's name and the order's quantity shown, a weight typed on its pad, OK reports them. */
@RunWith(RobolectricTestRunner.class)
public class PopDeliverPackageTest {

    /**
     * Null until the callback runs; index 0 is the quantity passed to show, index 1 the typed
     * weight.
     */
    private BigDecimal[] reported;

    @Test
    public void typedWeightIsReportedWithTheQuantityOnOk() {
        PopRefundModeActivity host = Robolectric.buildActivity(PopRefundModeActivity.class).setup().get();
        PopDeliverPackageLauncher.show(host, new BigDecimal("2"), "Dada", (qty, weight, ext) -> reported = new BigDecimal[]{qty, weight});
        shadowOf(Looper.getMainLooper()).idle();
        // The popup sits in the host's content container, so it is found by that id once the
        // looper has run the fragment commit.
        PopDeliverPackageFragment pop = (PopDeliverPackageFragment) host.getFragmentManager().findFragmentById(android.R.id.content);
        TextView title = pop.getView().findViewById(R.id.title_tv);
        assertEquals("Dada", title.getText().toString());
        NumberKeyboardFragment pad = (NumberKeyboardFragment) pop.getChildFragmentManager().findFragmentById(R.id.fragment_keyboard);

        // OK with no weight typed must not call back, so reported is still null after it.
        pad.press("OK");
        assertNull(reported); // no weight yet
        // The weight row is tapped first; the keys that follow build 1.5, which OK then reports
        // next to the quantity 2 given to show.
        pop.getView().findViewById(R.id.weight_ll).performClick();
        pad.press("1");
        pad.press(".");
        pad.press("5");
        pad.press("OK");

        assertEquals(new BigDecimal("2"), reported[0]);
        assertEquals(new BigDecimal("1.5"), reported[1]);
    }
}
