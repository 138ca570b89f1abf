/*
 * Launches the picture preview screen under Robolectric with an intent carrying a product and a
 * starting position. The test then checks the shown name, the number of pager pages, the pager
 * position and the page counter. Finally it checks that the close button finishes the screen.
 */
package cn.valririo.www.android_phone_pos.activity.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.AppointmentProductImage;
import cn.valririo.www.vo.SdkProduct;

/** An appointment product's pictures: one page each, opened at the tapped one, with a page count. */
@RunWith(RobolectricTestRunner.class)
public class PicturePreviewActivityTest {

    @Test
    public void theTappedPictureOpensAndThePageCountFollows() {
        SdkProduct sdkProduct = new SdkProduct();
        sdkProduct.setName("Birthday cake");
        Product product = new Product(sdkProduct, BigDecimal.ONE);
        List<AppointmentProductImage> images = new ArrayList<>();
        // Three image paths give the pager three pages.
        for (String url : new String[]{"productImages/1/a.jpg", "productImages/1/b.jpg", "productImages/1/c.jpg"}) {
            AppointmentProductImage image = new AppointmentProductImage();
            image.setImageUrl(url);
            images.add(image);
        }
        product.setImages(images);

        // Position 2 counts from zero and picks the third picture, so the counter shows position +
        // 1 over the count, 3/3.
        Intent intent = new Intent().putExtra("product", product).putExtra("position", 2);
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, intent).setup().get();
        // Idling lets posted work, such as setting the pager's page, run before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Birthday cake", ((TextView) preview.findViewById(R.id.name_tv)).getText().toString());
        ViewPager2 pager = preview.findViewById(R.id.vp);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", ((TextView) preview.findViewById(R.id.indicator_tv)).getText().toString());

        // The close button must finish the activity.
        preview.findViewById(R.id.close_iv).performClick();
        assertTrue(preview.isFinishing());
    }
}
