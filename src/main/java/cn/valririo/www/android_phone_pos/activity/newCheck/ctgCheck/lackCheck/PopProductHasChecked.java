package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.MoneyUtil;

/**
 * A scanned product was already counted in this stock-taking: shows its counted quantity and, on
 * confirm, hands the product back (RESULT_OK, extra "product") to be counted again.
 */
public class PopProductHasChecked extends BaseActivity {
    /** The stock last counted per product uid (in its base unit) during this stock-taking. */
    public static final Map<Long, BigDecimal> checkedStockMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) return;
        setContentView(R.layout.pop_product_has_checked);
        final Product product = (Product) getIntent().getSerializableExtra("product");
        ((TextView) findViewById(R.id.msg_tv)).setText(getString(R.string.product_has_checked_ph,
                product.getSdkProduct().getName(), MoneyUtil.format(product.getQty())));
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            setResult(Activity.RESULT_OK, new Intent().putExtra("product", product));
            finish();
        });
    }
}
