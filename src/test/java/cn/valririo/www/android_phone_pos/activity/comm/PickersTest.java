/*
 * Drives the shared pick screens under Robolectric and checks what each returns and what it
 * refuses. The value picker starts in single-select mode with two values and nothing chosen.
 * Confirming at once must leave the must-select toast and keep the screen open; after the second
 * row is tapped, confirming returns RESULT_OK with that value alone. The date-range picker is
 * first built with no extras and must finish at once with a parameter-error toast. It is then
 * built with today as both ends, and its last-month shortcut followed by OK must return a range
 * from one month back to today.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.SelectValue;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtils2;

/** The pickers return what was picked; a pick the code refuses leaves a message. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Test
    public void aRequiredValueMustBePickedAndThePickedOneReturns() {
        // Two values and an empty selection go in. Single-select means confirming needs exactly
        // one pick, so the first confirm has something to refuse.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopValueSelectActivity.class);
        intent.putExtra("values", new ArrayList<>(Arrays.asList(new SelectValue("a", "Apple"), new SelectValue("b", "Bean"))));
        intent.putExtra("selectedValues", new ArrayList<SelectValue>());
        intent.putExtra("singleSelect", true);
        PopValueSelectActivity picker = Robolectric.buildActivity(PopValueSelectActivity.class, intent).setup().get();

        ClickGuard.reset(); // the fast-click guard is timed across test classes
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals(picker.getString(R.string.must_select_one_item), ShadowToast.getTextOfLatestToast());
        // A refused confirm leaves the picker open, so the same screen can be used for the second
        // attempt below.
        assertFalse(picker.isFinishing());

        RecyclerView list = picker.findViewById(R.id.recyclerview);
        // A RecyclerView has no child views until it is measured and laid out. The 480x800 exact
        // frame gives it room to bind both rows, so getChildAt(1) is the second value, "Bean".
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        // The confirm comes right after the row tap, so the guard is reset again. Otherwise the
        // guard could swallow the tap and no result would be set.
        ClickGuard.reset();
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        @SuppressWarnings("unchecked")
        List<SelectValue> picked = (List<SelectValue>) shadowOf(picker).getResultIntent().getSerializableExtra("selectedValues");
        // The result list is compared with equals, so SelectValue's own equality decides the
        // match. Only the tapped row is expected, not the first value.
        assertEquals(Arrays.asList(new SelectValue("b", "Bean")), picked);
    }

    @Test
    public void theDateRangePickerReturnsTheLastMonthAndRefusesNoDates() {
        // Built with no intent extras, the picker must already be finishing when setup returns,
        // with the parameter-error toast as the latest toast.
        PopupStartEndDatePickerActivity bad = Robolectric.buildActivity(PopupStartEndDatePickerActivity.class).setup().get();
        assertTrue(bad.isFinishing());
        assertEquals(bad.getString(R.string.parameter_error), ShadowToast.getTextOfLatestToast());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupStartEndDatePickerActivity.class);
        intent.putExtra("startDate", DateUtils2.getTodayDate());
        intent.putExtra("endDate", DateUtils2.getTodayDate());
        PopupStartEndDatePickerActivity picker = Robolectric.buildActivity(PopupStartEndDatePickerActivity.class, intent).setup().get();
        // The shortcut is tapped before OK, so the returned range comes from the shortcut and not
        // from the starting dates.
        picker.findViewById(R.id.near_month_tv).performClick();
        picker.findViewById(R.id.ok_btn).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Both expected ends come from the same DateUtils2 helpers at assert time, so the test
        // follows the app's date format. The start is getDateAfterMonths(-1), one month before
        // today, and the end stays today.
        assertEquals(DateUtils2.getDateAfterMonths(-1), result.getStringExtra("startDate"));
        assertEquals(DateUtils2.getTodayDate(), result.getStringExtra("endDate"));
    }
}
