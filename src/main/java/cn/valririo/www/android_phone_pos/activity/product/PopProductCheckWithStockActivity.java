package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.widget.TextView;

import java.math.BigDecimal;

import app.weborder.StockChecker2;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;

/**
 * The flow-out count (MainActivity.openProductCheck, request 22): the product's count as
 * PopProductCheckActivity takes it, with the product's stock shown; a count the stock check of the
 * flow out refuses (StockChecker2) does not go back.
 */
public class PopProductCheckWithStockActivity extends PopProductCheckActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Product product = (Product) getIntent().getSerializableExtra("product");
        ((TextView) findViewById(R.id.stock_tv)).setText(getString(R.string.stock) + " "
                + product.getSdkProduct().getStock().stripTrailingZeros().toPlainString());
    }

    @Override
    protected int layout() {
        return R.layout.pop_product_check_with_stock;
    }

    @Override
    protected boolean accepts(BigDecimal qty) {
        Product product = (Product) getIntent().getSerializableExtra("product");
        return qty.signum() <= 0 || StockChecker2.checkStockBeforeSale(qty, product.getSdkProduct());
    }
}
