/*
 * Robolectric test of the pass-card refund pad. ActivityLauncher.startRefundInput is called with a
 * limit of three times, and the started intent is used to build PopPassProductInputActivity.
 * Digits first go to the money field; tapping the times row moves the pad there. The test checks
 * that OK with four times keeps the screen open, and that OK with two times finishes it with the
 * money as text and the times as an int.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.navigation.ActivityLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.valririo.R;

/** Refunding a pass card: money and times typed on the pad, times above the card's left count refused. */
@RunWith(RobolectricTestRunner.class)
public class PassProductRefundInputTest {

    @Test
    public void refundInputReturnsMoneyAndTimesAndRefusesTooManyTimes() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // 3 is the card's remaining times; the screen shows it as the times field's starting
        // value.
        ActivityLauncher.startRefundInput(from, 3);
        Intent opened = shadowOf(from).getNextStartedActivity();
        PopPassProductInputActivity pop = Robolectric.buildActivity(PopPassProductInputActivity.class, opened).setup().get();
        assertEquals("3", ((TextView) pop.findViewById(R.id.refundTimesTv)).getText().toString());

        NumberKeyboardFragment pad = pop.getKeyboardFragment();
        pad.press("1");
        pad.press("2");
        pop.findViewById(R.id.refundTimesLl).performClick();
        // Delete removes the prefilled "3", so the field then reads "4", one more than allowed.
        pad.press(NumberKeyboardFragment.KEY_DELETE);
        pad.press("4");
        pad.press(NumberKeyboardFragment.KEY_OK);
        assertFalse(pop.isFinishing());

        // Clearing "4" and typing "2" gives a value within the limit, so OK now finishes the
        // screen.
        pad.press(NumberKeyboardFragment.KEY_DELETE);
        pad.press("2");
        pad.press(NumberKeyboardFragment.KEY_OK);
        assertTrue(pop.isFinishing());
        Intent result = shadowOf(pop).getResultIntent();
        assertEquals("12", result.getStringExtra("refundMoney"));
        assertEquals(2, result.getIntExtra("refundTimes", 0));
    }
}
