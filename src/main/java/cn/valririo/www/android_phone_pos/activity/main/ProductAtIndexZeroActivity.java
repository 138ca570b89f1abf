package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import app.weborder.StockChecker2;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;

/**
 * The discard quantity of one product of the discard mode (extra "doodlingProduct"): OK hands the
 * product back (request 108, extra "product") with the quantity typed and its discard amount at the
 * buy price, 0 taking it off the list; a quantity above the stock is refused where the stock check
 * holds (StockChecker2).
 */
public class ProductAtIndexZeroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_product_check);
        Product product = (Product) getIntent().getSerializableExtra("doodlingProduct");
        ((TextView) findViewById(R.id.name_tv)).setText(product.getSdkProduct().getName());
        EditText qtyEt = findViewById(R.id.qty_et);
        if (product.getQty() != null && product.getQty().signum() > 0) {
            qtyEt.setText(product.getQty().toPlainString());
        }
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            String text = qtyEt.getText().toString().trim();
            BigDecimal qty;
            try {
                qty = text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
            } catch (NumberFormatException e) {
                return;
            }
            if (qty.signum() > 0 && !StockChecker2.checkStockBeforeSale(qty, product.getSdkProduct())) {
                return;
            }
            product.setQty(qty);
            product.setDiscardAmount(product.getSdkProduct().getBuyPrice().multiply(qty));
            setResult(RESULT_OK, new Intent().putExtra("product", product));
            finish();
        });
    }
}
