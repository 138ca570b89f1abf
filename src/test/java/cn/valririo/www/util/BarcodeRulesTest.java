/*
 * Checks the EAN-13 check digit that scale codes use, and how the PLU length accepted by
 * checkPluCode flips with the "codeSelected" preference. The preference only takes effect after
 * AppSettings reloads it, so each change is written and then reloaded.
 */
package cn.valririo.www.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import app.common.AppSettings;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.android_phone_pos.valririo.R;

/** The barcode rules that scale labels and scanned codes rest on. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeRulesTest {

    @Test
    public void ean13CheckDigitWeighsOddPlacesByThree() {
        // Worked example for 400638133393: the digits in places 1, 3, 5… sum to 20 and those in
        // places 2, 4, 6… sum to 23, weighted by three to 69. The total is 89, and 10 minus its
        // last digit gives 1.
        assertEquals(1, ScaleWeightUtil.calcEan13CheckDigit("400638133393"));
        assertEquals(2, ScaleWeightUtil.calcEan13CheckDigit("690123456789"));
        // A sum of 0 must give 0, not 10, so the result stays one digit.
        assertEquals(0, ScaleWeightUtil.calcEan13CheckDigit("000000000000"));
    }

    private static void setCodeSelected(boolean selected) {
        RuntimeEnvironment.getApplication().getSharedPreferences(ManagerApp.SETTINGS_FILE, Context.MODE_PRIVATE)
                .edit().putBoolean("codeSelected", selected).commit();
        AppSettings.loadConfig197();
    }

    @Test
    public void pluLengthFollowsTheCodeSetting() {
        String pluError = RuntimeEnvironment.getApplication().getString(R.string.plu_code_error);
        String weightPluError = RuntimeEnvironment.getApplication().getString(R.string.weight_plu_code_error);
        // Null counts as no error and returns null.
        assertNull(ScaleWeightUtil.checkPluCode(null));

        setCodeSelected(false);
        // With the setting off, 7 digits pass and 5 fail with the plain PLU message. With it on,
        // the rule and the message are swapped.
        assertNull(ScaleWeightUtil.checkPluCode("1234567"));
        assertEquals(pluError, ScaleWeightUtil.checkPluCode("12345"));

        setCodeSelected(true);
        assertNull(ScaleWeightUtil.checkPluCode("12345"));
        assertEquals(weightPluError, ScaleWeightUtil.checkPluCode("1234567"));
    }
}
