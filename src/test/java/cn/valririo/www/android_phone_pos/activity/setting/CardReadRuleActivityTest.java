/*
 * Opens CardReadRuleActivity for a rule number, fills its text fields, taps OK and then reads
 * PosSettings' card-rule string to see what was kept. All rules live in that one string: fields
 * are joined by ##AAA## and each rule ends with ##BBB##. Reopening the same number reads the
 * fields back into the form. Each test first resets the string to empty, because PosSettings keeps
 * it across tests.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.hang.PosSettings;
import cn.valririo.www.android_phone_pos.valririo.R;

/** The card-read rule screen keeps numbered rules in PosSettings' rule list. */
@RunWith(RobolectricTestRunner.class)
public class CardReadRuleActivityTest {

    private static CardReadRuleActivity open(int ruleNum) {
        // The rule number sent under EXTRA_RULE_NUM selects which entry the screen loads and later
        // saves.
        Intent intent = new Intent().putExtra(CardReadRuleActivity.EXTRA_RULE_NUM, ruleNum);
        ActivityController<CardReadRuleActivity> c = Robolectric.buildActivity(CardReadRuleActivity.class, intent);
        return c.setup().get();
    }

    private static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void aNewRuleIsSavedInTheRuleListAndReadBack() {
        PosSettings.setCardRuleNewData("");
        CardReadRuleActivity a = open(1);
        set(a, R.id.card_rule_name_tv, "members");
        set(a, R.id.password_tv, "FFFFFFFFFFFF");
        set(a, R.id.card_number_start_tv, " 2 ");
        set(a, R.id.card_number_end_tv, "");
        a.findViewById(R.id.ok_btn).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String stored = PosSettings.getCardRuleNewData();
        assertTrue(stored, stored.startsWith("members##AAA##"));
        // Worked example: the start " 2 " is stored trimmed as 2 and the empty end as 0, so the
        // middle of the stored rule reads FFFFFFFFFFFF##AAA##2##AAA##0.
        assertTrue(stored, stored.contains("##AAA##FFFFFFFFFFFF##AAA##2##AAA##0##AAA##"));
        assertTrue(stored.endsWith("##BBB##"));

        CardReadRuleActivity again = open(1);
        assertEquals("members", ((TextView) again.findViewById(R.id.card_rule_name_tv)).getText().toString());
        // Reading back shows the trimmed value "2", not the " 2 " that was typed.
        assertEquals("2", ((TextView) again.findViewById(R.id.card_number_start_tv)).getText().toString());
    }

    @Test
    public void aNonNumericCardNumberIsRefusedAndNothingIsStored() {
        PosSettings.setCardRuleNewData("");
        CardReadRuleActivity a = open(2);
        set(a, R.id.password_tv, "123456");
        set(a, R.id.card_number_start_tv, "12a");
        a.findViewById(R.id.ok_btn).performClick();

        assertFalse(a.isFinishing());
        // "12a" fails the numeric check, so the screen shows the input_error toast, stays open,
        // and leaves the stored string empty.
        assertEquals(a.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", PosSettings.getCardRuleNewData());
    }

    /**
     * Local wrapper around Robolectric's shadowOf for activities, used by the result-code
     * assertion in the save test.
     */
    private static org.robolectric.shadows.ShadowActivity shadowOf(Activity a) {
        return org.robolectric.Shadows.shadowOf(a);
    }
}
