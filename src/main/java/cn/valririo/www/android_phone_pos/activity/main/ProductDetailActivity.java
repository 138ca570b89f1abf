package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;

/**
 * A product's detail (extra "product", and "position" when it is a cart line): its name and
 * price and the quantity to sell. OK returns the product with the typed quantity and the same
 * position (0 or less: the line is removed); a quantity that is not a number is refused.
 */
public class ProductDetailActivity extends PopBaseActivity {
    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        product = (Product) getIntent().getSerializableExtra("product");
        if (product == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.name_tv)).setText(product.getSdkProduct().getName());
        ((TextView) findViewById(R.id.price_tv)).setText(String.valueOf(product.getSdkProduct().getSellPrice()));
        final EditText qtyEt = findViewById(R.id.qty_et);
        qtyEt.setText(product.getQty() == null ? "1" : product.getQty().toPlainString());
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            BigDecimal qty;
            try {
                qty = new BigDecimal(qtyEt.getText().toString().trim());
            } catch (NumberFormatException e) {
                toast(R.string.qty_error);
                return;
            }
            product.setQty(qty);
            Intent data = new Intent();
            data.putExtra("product", product);
            data.putExtra("position", getIntent().getIntExtra("position", -1));
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
