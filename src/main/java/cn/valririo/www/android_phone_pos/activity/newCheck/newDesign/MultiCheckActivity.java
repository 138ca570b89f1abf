package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;

/**
 * The quantity of one counted product in a stock-take: it starts from the product's quantity (the
 * scan added to any earlier count); OK answers the product with the typed quantity as "product".
 */
public class MultiCheckActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_check);
        final Product product = (Product) getIntent().getSerializableExtra("finalProduct");
        ((TextView) findViewById(R.id.name_tv)).setText(product.getSdkProduct().getName());
        final EditText qtyEt = (EditText) findViewById(R.id.qty_et);
        qtyEt.setText(product.getQty() == null ? "" : product.getQty().stripTrailingZeros().toPlainString());
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            BigDecimal qty;
            try {
                qty = new BigDecimal(qtyEt.getText().toString().trim());
            } catch (NumberFormatException e) {
                return;
            }
            product.setQty(qty);
            setResult(RESULT_OK, new Intent().putExtra("product", product));
            finish();
        });
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
    }
}
