package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import app.common.RamStatic;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkProduct;

/**
 * The no-code product (the main screen's no-code button): the price typed goes into the sale as one
 * product without a code (named no_code_product, no barcode, isNoCode, as a hang order's unknown line
 * is made); a negative price is refused.
 */
public class NoCodeProductActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_product_adjust_price);
        ((TextView) findViewById(R.id.name_tv)).setText(R.string.no_code_product);
        EditText priceEt = findViewById(R.id.price_et);
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
        findViewById(R.id.ok_btn).setOnClickListener(v -> {
            String text = priceEt.getText().toString().trim();
            if (text.isEmpty()) {
                return;
            }
            BigDecimal price = new BigDecimal(text);
            if (price.signum() < 0) {
                showToast(R.string.adjust_price_negative);
                return;
            }
            SdkProduct sdkProduct = new SdkProduct(MoneyUtil.generateUid());
            sdkProduct.setName(getString(R.string.no_code_product));
            sdkProduct.setSellPrice(price);
            sdkProduct.setBuyPrice(BigDecimal.ZERO);
            sdkProduct.setBarcode("");
            sdkProduct.setStock(BigDecimal.ONE);
            Product product = new Product(sdkProduct, BigDecimal.ONE);
            product.setIsNoCode(true);
            RamStatic.sdkUserState.tryAddProduct(product);
            finish();
        });
    }
}
