/*
 * Drives the appointment time picker through its views under Robolectric and reads back what it
 * returns through its result. open starts the picker with a default time of 10:30 on a fixed date.
 * The tests click a bucket, a step and grid items, then check the summary text, the grid contents
 * and the result code and extras.
 */
package cn.valririo.www.android_phone_pos.activity.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.valririo.www.android_phone_pos.valririo.R;

/** The appointment time picker: choose an hour bucket, an hour and a time, and hand them back. */
@RunWith(RobolectricTestRunner.class)
public class PopAppointmentTimePickerTest {

    private static PopAppointmentTimePicker open() {
        // The summary text joins appointmentDate and defaultTime, giving 2099-05-01 10:30.
        Intent intent = new Intent().putExtra("defaultTime", "10:30").putExtra("appointmentDate", "2099-05-01");
        return Robolectric.buildActivity(PopAppointmentTimePicker.class, intent).setup().get();
    }

    @Test
    public void aChosenTimeIsHandedBackWithItsDate() {
        PopAppointmentTimePicker picker = open();
        assertEquals("2099-05-01 10:30", ((TextView) picker.findViewById(R.id.tv_selected_time)).getText().toString());

        picker.findViewById(R.id.v_bucket3).performClick();          // 12-17
        picker.findViewById(R.id.v_minute20).performClick();         // 20-minute steps
        GridView hours = picker.findViewById(R.id.gv_choose_minute);
        // The 12–17 bucket lists the six hours 12 to 17, so position 2 is 14.
        assertEquals(6, hours.getAdapter().getCount());
        hours.performItemClick(null, 2, 0);                         // 14h
        GridView times = picker.findViewById(R.id.gv_choose_time);
        // Twenty-minute steps give 00, 20 and 40 within the hour, so item 2 is 14:40.
        assertEquals(3, times.getAdapter().getCount());
        assertEquals("14:40", times.getAdapter().getItem(2));
        times.performItemClick(null, 2, 0);

        picker.findViewById(R.id.v_done).performClick();
        assertTrue(picker.isFinishing());
        // Done returns RESULT_OK with the chosen time and the original date as separate extras.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("14:40", result.getStringExtra("resultTime"));
        assertEquals("2099-05-01", result.getStringExtra("resultDate"));
    }

    @Test
    public void clearingGoesBackToTheStartingTimeAndCloseHandsNothingBack() {
        PopAppointmentTimePicker picker = open();
        GridView times = picker.findViewById(R.id.gv_choose_time);
        // Before any other choice, item 0 of the time grid is 10:00.
        times.performItemClick(null, 0, 0);
        assertEquals("2099-05-01 10:00", ((TextView) picker.findViewById(R.id.tv_selected_time)).getText().toString());
        // The clear button puts the summary back to the starting time that the intent gave.
        picker.findViewById(R.id.v_disable).performClick();
        assertEquals("2099-05-01 10:30", ((TextView) picker.findViewById(R.id.tv_selected_time)).getText().toString());
        // Closing this way sets no result, so the code stays RESULT_CANCELED.
        picker.findViewById(R.id.v_close_left).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
