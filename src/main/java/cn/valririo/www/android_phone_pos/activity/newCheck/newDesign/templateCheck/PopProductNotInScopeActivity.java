package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.templateCheck;

import android.os.Bundle;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;

/**
 * A scanned or found product outside the current check's scope (the template check's and the plan
 * checks'): it names the product, which is not counted; OK closes it.
 */
public class PopProductNotInScopeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_product_not_in_scope);
        Product product = (Product) getIntent().getSerializableExtra("product");
        ((TextView) findViewById(R.id.message_tv)).setText(getString(R.string.product_not_in_check_scope,
                product == null ? "" : product.getSdkProduct().getName()));
        findViewById(R.id.ok_btn).setOnClickListener(v -> finish());
    }
}
