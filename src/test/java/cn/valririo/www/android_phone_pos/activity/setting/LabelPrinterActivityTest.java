/*
 * Opens LabelPrinterActivity over known PosSettings values, then hands it answers as its
 * sub-screens would return them through onActivityResult. Request 65 carries a printer uid and an
 * ip, and request 348 carries a gap string. The address and any numeric gap are written to
 * PosSettings at once, while the barcode checkbox is saved only when the screen pauses. The after
 * step restores an empty address, gap 2 and barcode on, so the next test starts from the same
 * values.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.hang.PosSettings;
import cn.valririo.www.android_phone_pos.valririo.R;

/** The label printer setup shows the stored settings, takes the sub-screens' answers and stores its options when left. */
@RunWith(RobolectricTestRunner.class)
public class LabelPrinterActivityTest {

    @After
    public void tearDown() {
        // PosSettings persists between tests, so the values this test changes are put back here
        // even if an assertion failed earlier.
        PosSettings.setLabelPrinterIpInfo("");
        PosSettings.setLabelGap(2);
        PosSettings.setLabelPrintBarcode(true);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theAddressAndGapAnswersAreStoredAndTheOptionsSavedOnLeaving() {
        PosSettings.setLabelPrinterIpInfo("");
        PosSettings.setLabelGap(2);
        PosSettings.setLabelPrintBarcode(true);
        ActivityController<LabelPrinterActivity> c = Robolectric.buildActivity(LabelPrinterActivity.class).setup();
        LabelPrinterActivity a = c.get();
        // The gap stored before the screen opened is what onCreate shows in gap_tv.
        assertEquals("2", text(a, R.id.gap_tv));
        a.findViewById(R.id.printer_ip_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the click debouncer lets the next click through
        assertEquals("cn.valririo.www.android_phone_pos.activity.setting.IpInputActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the address input answers for the label printer (uid 3)
        shadowOf(a).callOnActivityResult(65, Activity.RESULT_OK, new Intent().putExtra("uid", 3L).putExtra("ip", "192.168.1.50"));
        // The answer's uid 3 marks the label printer, so its ip goes both into PosSettings and
        // into the ip_tv row.
        assertEquals("192.168.1.50", PosSettings.getLabelPrinterIpInfo());
        assertEquals("192.168.1.50", text(a, R.id.ip_tv));

        // a gap that is not a number is ignored; a number is stored at once
        shadowOf(a).callOnActivityResult(348, Activity.RESULT_OK, new Intent().putExtra("result", "3mm"));
        // "3mm" does not parse as a number, so the answer is dropped and the stored gap stays at
        // 2.
        assertEquals(2, PosSettings.getLabelGap());
        shadowOf(a).callOnActivityResult(348, Activity.RESULT_OK, new Intent().putExtra("result", "3"));
        assertEquals(3, PosSettings.getLabelGap());
        assertEquals("3", text(a, R.id.gap_tv));

        ((CheckBox) a.findViewById(R.id.label_print_barcode_cb)).setChecked(false);
        // Only the pause step saves the checkbox, so without it isLabelPrintBarcode would still
        // read true.
        c.pause();
        assertFalse(PosSettings.isLabelPrintBarcode());
        c.stop().destroy();
    }
}
