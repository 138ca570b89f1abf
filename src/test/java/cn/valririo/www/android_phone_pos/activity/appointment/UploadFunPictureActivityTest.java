package cn.valririo.www.android_phone_pos.activity.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/** Choosing an appointment product's pictures: pick, remove, hand the chosen ones back. */
@RunWith(RobolectricTestRunner.class)
public class UploadFunPictureActivityTest {

    @Test
    public void picturesArePickedRemovedAndHandedBack() {
        SdkProduct sdkProduct = new SdkProduct();
        sdkProduct.setName("Birthday cake");
        Intent intent = new Intent().putExtra("product", new Product(sdkProduct, BigDecimal.ONE))
                .putExtra("MAX_COUNT", 3)
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList("/sdcard/a.jpg")))
                .putIntegerArrayListExtra("SELECTED_PHOTO_IDS", new ArrayList<>(Arrays.asList(11)));
        UploadFunPictureActivity upload = Robolectric.buildActivity(UploadFunPictureActivity.class, intent).setup().get();
        ViewGroup pictures = upload.findViewById(R.id.picture_mdf_ll);
        assertEquals(2, pictures.getChildCount());
        assertEquals("1/3", ((TextView) pictures.getChildAt(1).findViewById(R.id.tv_photo_add)).getText().toString());

        pictures.getChildAt(0).findViewById(R.id.iv_product_del).performClick();
        assertEquals(1, pictures.getChildCount());
        assertEquals(upload.getString(R.string.product_add_image),
                ((TextView) pictures.getChildAt(0).findViewById(R.id.tv_photo_add)).getText().toString());

        pictures.getChildAt(0).findViewById(R.id.fl_photo_add).performClick();
        Intent picker = shadowOf(upload).getNextStartedActivity();
        assertEquals(3, picker.getIntExtra("MAX_COUNT", 0));
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList("/sdcard/b.jpg", "/sdcard/c.jpg", "/sdcard/d.jpg")))
                .putIntegerArrayListExtra("SELECTED_PHOTO_IDS", new ArrayList<>(Arrays.asList(12, 13, 14))));
        // three pictures fill the limit: no add cell
        assertEquals(3, pictures.getChildCount());

        upload.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        assertEquals(Arrays.asList("/sdcard/b.jpg", "/sdcard/c.jpg", "/sdcard/d.jpg"),
                shadowOf(upload).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS"));
    }
}
