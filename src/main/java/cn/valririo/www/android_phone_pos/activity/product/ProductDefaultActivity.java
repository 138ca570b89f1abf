package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import java.math.BigDecimal;

import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.activity.comm.ProductPriceUpdater;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/**
 * The shared detail of a goods number's products (the edit list's merged row: attribute8 "1", the goods
 * number in attribute4): name, sell price and on sale, shown from the product tapped and saved to every
 * product of the goods number, as the single product's editor saves one; a blank name is refused.
 */
public class ProductDefaultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_product_edit);
        SdkProduct product = ((Product) getIntent().getSerializableExtra("product")).getSdkProduct();
        EditText nameEt = findViewById(R.id.name_et);
        EditText priceEt = findViewById(R.id.sell_price_et);
        CheckBox enableCb = findViewById(R.id.enable_cb);
        nameEt.setText(product.getName());
        priceEt.setText(product.getSellPrice() == null ? "" : product.getSellPrice().toPlainString());
        enableCb.setChecked(product.getEnable() == 1);
        findViewById(R.id.save_btn).setOnClickListener(v -> {
            String name = nameEt.getText().toString().trim();
            if (name.isEmpty()) {
                showToast(R.string.product_add_name_empty);
                return;
            }
            String price = priceEt.getText().toString().trim();
            for (SdkProduct each : ProductTable.getInstance().listByWhere("attribute8=? AND attribute4=?",
                    new String[]{"1", product.getAttribute4()})) {
                each.setName(name);
                each.setSellPrice(price.isEmpty() ? BigDecimal.ZERO : new BigDecimal(price));
                each.setEnable(enableCb.isChecked() ? 1 : 0);
                ProductTable.getInstance().saveProductOnly(each, 1);
                ProductPriceUpdater.instance.savePrice(each);
            }
            setResult(RESULT_OK);
            finish();
        });
    }
}
