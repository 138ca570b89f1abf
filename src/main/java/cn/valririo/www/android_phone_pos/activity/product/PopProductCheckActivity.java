package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;

/**
 * The quantity of one product (extra "product", and "position" in the caller's list): OK hands
 * the product back with the quantity entered and the same position; 0 or less removes the line.
 */
public class PopProductCheckActivity extends BaseActivity {
    private Product product;
    private EditText qtyEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        product = (Product) getIntent().getSerializableExtra("product");
        ((TextView) findViewById(R.id.name_tv)).setText(product.getSdkProduct().getName());
        qtyEt = findViewById(R.id.qty_et);
        if (product.getQty() != null) { // null: not counted yet, the field stays empty
            qtyEt.setText(product.getQty().toPlainString());
        }
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            String text = qtyEt.getText().toString().trim();
            BigDecimal qty;
            try {
                qty = text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
            } catch (NumberFormatException e) { // a lone "-" or "." is no quantity
                toast(R.string.qty_error);
                return;
            }
            if (!accepts(qty)) {
                return;
            }
            product.setQty(qty);
            Intent data = new Intent();
            data.putExtra("product", product);
            data.putExtra("position", getIntent().getIntExtra("position", -1));
            setResult(Activity.RESULT_OK, data);
            finish();
        });
    }

    protected int layout() {
        return R.layout.pop_product_check;
    }

    /** Whether the quantity typed may go back (every quantity here). */
    protected boolean accepts(BigDecimal qty) {
        return true;
    }
}
