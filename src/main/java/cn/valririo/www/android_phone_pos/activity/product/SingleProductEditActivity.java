package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.activity.comm.ProductPriceUpdater;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/**
 * One product's details edited (the product search's "edit this product" for a disabled product; the
 * product edit list): name, sell price and whether it is on sale. Save keeps them in the product table
 * and sends the sell price to the store (ProductPriceUpdater); a blank name is refused.
 */
public class SingleProductEditActivity extends BaseActivity {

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
            BigDecimal sellPrice;
            try {
                sellPrice = price.isEmpty() ? BigDecimal.ZERO : new BigDecimal(price);
            } catch (NumberFormatException e) {
                priceEt.requestFocus();
                return;
            }
            for (SdkProduct each : productsSaved(product)) {
                each.setName(name);
                each.setSellPrice(sellPrice);
                each.setEnable(enableCb.isChecked() ? 1 : 0);
                ProductTable.getInstance().saveProductOnly(each, 1);
                ProductPriceUpdater.instance.savePrice(each);
            }
            setResult(RESULT_OK);
            finish();
        });
    }

    /** The products the details are saved to: the one shown. */
    protected List<SdkProduct> productsSaved(SdkProduct product) {
        return Collections.singletonList(product);
    }
}
