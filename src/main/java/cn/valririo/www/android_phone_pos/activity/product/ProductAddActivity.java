package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import java.math.BigDecimal;

import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkProduct;

/**
 * Adds a product (from the main menu, the main screen's empty list or scan, and a barcode no
 * product has in the product search and the stocktaking screens): barcode (extra "barcode",
 * prefilled), name and sell price. Save stores it, enabled, in the product table and answers it as
 * "sdkProduct" (request 20, which the product search hands on as a product just created); a blank
 * name, or a price that is no number, is refused.
 */
public class ProductAddActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_add);
        EditText barcodeEt = findViewById(R.id.barcode_et);
        EditText nameEt = findViewById(R.id.name_et);
        EditText priceEt = findViewById(R.id.sell_price_et);
        barcodeEt.setText(getIntent().getStringExtra("barcode"));
        findViewById(R.id.save_btn).setOnClickListener(v -> {
            String name = nameEt.getText().toString().trim();
            if (name.isEmpty()) {
                showToast(R.string.product_add_name_empty);
                return;
            }
            String price = priceEt.getText().toString().trim();
            if (!price.isEmpty() && !price.matches("\\d*\\.?\\d+|\\d+\\.")) {
                showToast(R.string.product_add_price_invalid);
                return;
            }
            SdkProduct product = new SdkProduct(MoneyUtil.generateUid());
            product.setBarcode(barcodeEt.getText().toString().trim());
            product.setName(name);
            product.setSellPrice(price.isEmpty() ? BigDecimal.ZERO : new BigDecimal(price));
            product.setStock(BigDecimal.ZERO);
            product.setEnable(1);
            ProductTable.getInstance().saveProductOnly(product, 0);
            setResult(RESULT_OK, new Intent().putExtra("sdkProduct", product));
            finish();
        });
    }
}
