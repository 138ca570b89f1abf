/*
 * Signs in against the server from SeedSignIn so the seed's serial numbers are synced, then opens
 * the serial-number picker for a web-order line of product 3007 with quantity 2 and no serials
 * chosen yet. All three listed serials are tapped and OK must return only the last two in
 * productSns. tearDown empties the synced tables before stopping the server.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import cn.valririo.www.android_phone_pos.activity.loginout.SeedSignIn;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.web_order.Item;
import standin.server.StandInServer;

/**
 * The serial-number picker offers the product's free serial numbers (the seed's biscuits: three in stock, one sold,
 * synced at sign-in) and returns the ones picked, up to the line's quantity.
 */
@RunWith(RobolectricTestRunner.class)
public class PopSnProductInputTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = SeedSignIn.startServer();
        // Only the sync that sign-in runs matters here; the intent it returns is not used.
        SeedSignIn.signIn();
    }

    @After
    public void tearDown() {
        SeedSignIn.emptySyncedTables();
        server.stop();
    }

    @Test
    public void pickedSerialNumbersComeBackOnOkTheOldestDroppedPastTheQuantity() {
        Item line = new Item(); // a web order's line of the seed's biscuits
        line.setProductUid(3007L);
        line.setProductName("Old Biscuits");
        line.setProductBarcode("6900000000073");
        line.setProductQuantity(new BigDecimal("2"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopSnProductInput.class)
                .putExtra("product", line).putExtra("productSns", new ArrayList<String>());
        PopSnProductInput screen = Robolectric.buildActivity(PopSnProductInput.class, intent).setup().get();

        ListView list = screen.findViewById(R.id.list_view);
        // The adapter holds only the free serials, not the sold one.
        assertEquals(3, list.getAdapter().getCount());
        // Taps rows 0, 1 and 2 with a quantity of 2: the third pick pushes out the first, leaving
        // BIS-0002 and BIS-0003 as asserted below.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        screen.findViewById(R.id.ok_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList("BIS-0002", "BIS-0003"), shadowOf(screen).getResultIntent().getSerializableExtra("productSns"));
    }
}
