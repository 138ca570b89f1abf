/*
 * Opens the pay-type popup with a showType extra and reads back the result it finishes with.
 * newSale builds a fresh sale object by reflection from whatever type RamStatic.sdkUserState
 * declares. open also clears the scan pay methods first, so each test starts with an empty sale
 * and no scan-pay row.
 */
package cn.valririo.www.android_phone_pos.newHys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import java.lang.reflect.Field;
import app.common.RamStatic;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.valririo.www.android_phone_pos.valririo.R;

/** The kiosk pay-type popup answers the chosen pay type to the kiosk (its request 2018). */
@RunWith(RobolectricTestRunner.class)
public class HysPopTyroOrCustomerChooseActivityTest {

    /** The kiosk's sale, as HysMainActivity starts it (with whichever selling class RamStatic holds). */
    private static void newSale() throws Exception {
        // Reflection makes this work for whichever class the field declares, as long as that class
        // has a public no-argument constructor and public state and sellingData fields.
        Field field = RamStatic.class.getField("sdkUserState");
        Object sale = field.getType().getConstructor().newInstance();
        Object state = sale.getClass().getField("state").get(sale);
        // sellingData is pointed at the sale's own state object, so both fields refer to the same
        // data.
        sale.getClass().getField("sellingData").set(sale, state);
        // The target is null because sdkUserState is static.
        field.set(null, sale);
    }

    private static HysPopTyroOrCustomerChooseActivity open(int showType) throws Exception {
        newSale();
        RamStatic.posScanMethods.clear(); // an account without client-scan pay methods
        // As the two tests check, showType 0 shows tyro_ll and showType 1 hides it.
        Intent intent = new Intent().putExtra("showType", showType);
        return Robolectric.buildActivity(HysPopTyroOrCustomerChooseActivity.class, intent).setup().get();
    }

    @Test
    public void choosingTyroAnswersPayTypeOne() throws Exception {
        HysPopTyroOrCustomerChooseActivity pop = open(0);
        assertEquals(View.VISIBLE, pop.findViewById(R.id.tyro_ll).getVisibility());
        // no scan-pay methods configured: that row stays hidden
        assertEquals(View.GONE, pop.findViewById(R.id.normal_scan_pay_ll).getVisibility());
        pop.findViewById(R.id.tyro_ll).performClick();
        ShadowActivity shadow = shadowOf(pop);
        assertTrue(pop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The -1 default makes a missing extra fail the check instead of being read as some other
        // value.
        assertEquals(1, shadow.getResultIntent().getIntExtra("selectPayType", -1));
    }

    @Test
    public void showTypeOneHidesTyroAndCloseAnswersNothing() throws Exception {
        HysPopTyroOrCustomerChooseActivity pop = open(1);
        assertEquals(View.GONE, pop.findViewById(R.id.tyro_ll).getVisibility());
        pop.findViewById(R.id.close_iv).performClick();
        assertTrue(pop.isFinishing());
        // Closing with close_iv sets no result, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pop).getResultCode());
    }
}
