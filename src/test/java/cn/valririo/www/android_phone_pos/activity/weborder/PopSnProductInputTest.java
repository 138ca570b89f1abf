package cn.valririo.www.android_phone_pos.activity.weborder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import app.db.DbHelper;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.web_order.Item;

/** The serial-number picker offers the product's free serial numbers and returns the ones picked, up to the line's quantity. */
@RunWith(RobolectricTestRunner.class)
public class PopSnProductInputTest {

    @After
    public void tearDown() {
        DbHelper.getDatabase().execSQL("DELETE FROM productSN WHERE productUid=9200");
    }

    @Test
    public void pickedSerialNumbersComeBackOnOkTheOldestDroppedPastTheQuantity() {
        for (int i = 1; i <= 3; i++) {
            DbHelper.getDatabase().execSQL("INSERT INTO productSN (uid, productUid, sn, state) VALUES (" + (9200 + i) + ", 9200, 'SN" + i + "', 1)");
        }
        DbHelper.getDatabase().execSQL("INSERT INTO productSN (uid, productUid, sn, state) VALUES (9209, 9200, 'SOLD', 0)");
        Item line = new Item();
        line.setProductUid(9200L);
        line.setProductName("Phone");
        line.setProductBarcode("6900001");
        line.setProductQuantity(new BigDecimal("2"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopSnProductInput.class)
                .putExtra("product", line).putExtra("productSns", new ArrayList<String>());
        PopSnProductInput screen = Robolectric.buildActivity(PopSnProductInput.class, intent).setup().get();

        ListView list = screen.findViewById(R.id.list_view);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        screen.findViewById(R.id.ok_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList("SN2", "SN3"), shadowOf(screen).getResultIntent().getSerializableExtra("productSns"));
    }
}
