/*
 * Reads the Product passed as "scaleProduct", looks up the case's item row by the case product's
 * uid, and offers one button that returns the case product and another that returns the enabled
 * single item product. Both buttons go through choose, which sets RESULT_OK with the chosen
 * SdkProduct and finishes. When there is no item row or no enabled item product, only the case
 * button is shown.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.db.CaseProductItemTable;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

/**
 * A case product was scanned or tapped: the case itself or its single item is chosen, and the
 * chosen product goes back as "chooseProduct" (request 8, read as a picked product).
 */
public class PopIsCaseProductActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_is_case_product);
        // Precondition: the caller must pass a non-null "scaleProduct", since the next line reads
        // from it directly.
        Product product = (Product) getIntent().getSerializableExtra("scaleProduct");
        SdkProduct caseProduct = product.getSdkProduct();
        SdkCaseProductItemForRetail item = CaseProductItemTable.getInstance().findByCaseProductUid(caseProduct.getUid());
        // Null either when the case has no item row or when its item product is not found as
        // enabled; both cases hide the item button below.
        SdkProduct singleProduct = item == null ? null : ProductTable.getInstance().findEnabledByUid(item.getCaseItemProductUid());

        ((TextView) findViewById(R.id.case_name_tv)).setText(caseProduct.getName());
        Button caseBtn = findViewById(R.id.case_product_btn);
        caseBtn.setText(getString(R.string.is_case_product_case, caseProduct.getName()));
        caseBtn.setOnClickListener(v -> choose(caseProduct));
        Button itemBtn = findViewById(R.id.case_item_btn);
        if (singleProduct == null) {
            itemBtn.setVisibility(View.GONE);
        } else {
            // The quantity is printed without trailing zeros in plain notation, e.g. 12.000 shows
            // as 12, and 10.0 strips to 1E+1 but still prints as 10.
            itemBtn.setText(getString(R.string.is_case_product_item, singleProduct.getName(), item.getCaseItemProductQuantity().stripTrailingZeros().toPlainString()));
            itemBtn.setOnClickListener(v -> choose(singleProduct));
        }
    }

    /**
     * Shared end of both buttons: the result carries only the chosen product, never the case item
     * quantity.
     */
    private void choose(SdkProduct sdkProduct) {
        Intent data = new Intent();
        data.putExtra("chooseProduct", sdkProduct);
        setResult(RESULT_OK, data);
        finish();
    }
}
