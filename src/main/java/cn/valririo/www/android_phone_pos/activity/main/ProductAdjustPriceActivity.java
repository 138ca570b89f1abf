package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import app.common.CurrencyConfig;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;

/**
 * The new price of one product of the adjust-price mode (extra "idx", the product): OK hands the
 * product back (request 311, extra "product") with the new price as its sell price, for the mode's
 * list; a negative price is refused.
 */
public class ProductAdjustPriceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_product_adjust_price);
        Product product = (Product) getIntent().getSerializableExtra("idx");
        ((TextView) findViewById(R.id.name_tv)).setText(product.getSdkProduct().getName());
        ((TextView) findViewById(R.id.price_tv)).setText(CurrencyConfig.symbol + product.getSdkProduct().getSellPrice().toPlainString());
        EditText priceEt = findViewById(R.id.price_et);
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            String text = priceEt.getText().toString().trim();
            if (text.isEmpty()) {
                return;
            }
            BigDecimal price;
            try {
                price = new BigDecimal(text);
            } catch (NumberFormatException e) {
                return;
            }
            if (price.signum() < 0) {
                showToast(R.string.adjust_price_negative);
                return;
            }
            product.getSdkProduct().setSellPrice(price);
            setResult(RESULT_OK, new Intent().putExtra("product", product));
            finish();
        });
    }
}
