/*
 * Exercises SwipingCardActivity by clicking its keypad's tagged keys. One test types a number,
 * with a deletion and a dot, and confirms it, then checks the field, the finish and the "card_no"
 * extra. The other confirms an empty field and checks for the prompt toast, with the screen left
 * open.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.valririo.www.android_phone_pos.valririo.R;

/** The card-number screen: typed on its keypad and confirmed with OK, the number comes back; no number, nothing comes back. */
@RunWith(RobolectricTestRunner.class)
public class SwipingCardActivityTest {

    /**
     * Each key is found under keyboard_fl by a view tag equal to its caption; a tag with no view
     * gives null, and the click then throws.
     */
    private static void press(Activity screen, String... keys) {
        View pad = screen.findViewById(R.id.keyboard_fl);
        for (String key : keys) {
            pad.findViewWithTag(key).performClick();
        }
    }

    @Test
    public void aCardNumberTypedOnTheKeypadIsReturned() {
        ActivityController<SwipingCardActivity> controller = Robolectric.buildActivity(SwipingCardActivity.class).setup();
        SwipingCardActivity screen = controller.get();
        // Trace: 6, 2 gives "62", DEL gives "6", 1 gives "61", the dot adds nothing, 9 gives
        // "619"; OK then returns it.
        press(screen, "6", "2", "DEL", "1", ".", "9", "OK");

        assertEquals("619", ((TextView) screen.findViewById(R.id.edit_card_no)).getText().toString());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("619", shadowOf(screen).getResultIntent().getStringExtra("card_no"));
        controller.pause();
    }

    @Test
    public void okWithoutANumberAsksForOneAndStaysOpen() {
        ActivityController<SwipingCardActivity> controller = Robolectric.buildActivity(SwipingCardActivity.class).setup();
        SwipingCardActivity screen = controller.get();
        press(screen, "OK");

        assertFalse(screen.isFinishing());
        // The toast's text is compared literally, so changing the prompt string breaks this test.
        assertEquals("请先输入卡号!", ShadowToast.getTextOfLatestToast());
        controller.pause();
    }
}
