/*
 * Builds the product detail screen directly from an intent that carries a cart line (Tea at 3,
 * quantity 1) and its position 2. It then presses OK twice. Text that is no number is refused with
 * the quantity toast and the screen stays open. A quantity of 0 is accepted and returned with
 * RESULT_OK, the same position and the line carrying its new quantity.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/** A cart line's quantity is changed in the product detail and returned with its position. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    @Test
    public void theTypedQuantityReturnsAndANonNumberIsRefused() {
        SdkProduct tea = new SdkProduct();
        tea.setName("Tea");
        tea.setSellPrice(new BigDecimal("3"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        // The line goes in as a Serializable extra and is read back the same way from the result.
        intent.putExtra("product", new Product(tea, BigDecimal.ONE));
        intent.putExtra("position", 2);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        EditText qty = detail.findViewById(R.id.qty_et);

        qty.setText("two");
        detail.findViewById(R.id.ok_btn).performClick();
        assertEquals(detail.getString(R.string.qty_error), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        // Zero passes the check: in this test only text that is no number is refused.
        qty.setText("0");
        detail.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(2, result.getIntExtra("position", -1));
        // compareTo is used because BigDecimal.equals would also compare scale.
        assertEquals(0, BigDecimal.ZERO.compareTo(((Product) result.getSerializableExtra("product")).getQty()));
    }
}
