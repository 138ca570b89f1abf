/*
 * The screen reads the product from the "product" extra and shows its name. On OK it parses the
 * typed text as a BigDecimal. A parse failure or a negative value keeps the screen open with an
 * error toast; otherwise it finishes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;

/**
 * The price of a current-price product, typed when it is sold; OK answers the product
 * ("sdkProduct") and the price ("currentPrice"), and the main screen adds it at that price.
 */
public class CurrentPriceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_price);
        Product product = (Product) getIntent().getSerializableExtra("product");
        ((TextView) findViewById(R.id.current_price_name_tv)).setText(product.getSdkProduct().getName());
        EditText priceEt = (EditText) findViewById(R.id.current_price_et);
        findViewById(R.id.current_price_ok_btn).setOnClickListener(v -> {
            BigDecimal price;
            try {
                // trim lets " 12.5 " parse; "abc" or an empty field throws NumberFormatException,
                // which becomes a null price below.
                price = new BigDecimal(priceEt.getText().toString().trim());
            } catch (NumberFormatException e) {
                price = null;
            }
            // Zero passes because its signum is 0, so "0" sells the product at no price; "-1" has
            // signum -1 and is refused.
            if (price == null || price.signum() < 0) {
                showToast(R.string.input_error);
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("sdkProduct", product).putExtra("currentPrice", price));
            finish();
        });
    }
}
