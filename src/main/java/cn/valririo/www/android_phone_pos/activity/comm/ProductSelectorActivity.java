/*
 * Takes the Product passed as "product", searches the local product table for its group, and lists
 * the hits by barcode, name and price. The rows and the products field are built in the same
 * order, so a tapped row's position picks its product. That product goes back as a new Product
 * carrying the original quantity.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.common.RamStatic;
import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkProduct;

/**
 * The products one tapped product stands for (those sharing its attribute5, or its barcode
 * prefix): a tap on one answers it as "product" (with the tapped quantity), and the main screen
 * adds it.
 */
public class ProductSelectorActivity extends BaseActivity {
    /**
     * Search hits in list order, so a row position indexes straight into this list.
     */
    private final List<SdkProduct> products = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_selector);
        Product product = (Product) getIntent().getSerializableExtra("product");
        SdkProduct sdkProduct = product.getSdkProduct();
        String attribute5 = sdkProduct.getAttribute5();
        // attribute5 wins when it is set: "A1" searches "A1" with mode 5, while an empty or null
        // attribute5 searches the show barcode with mode 4. The same keyword is shown in
        // barcode_tv.
        String keyword = TextUtils.isEmpty(attribute5) ? product.getShowBarcode() : attribute5;
        Cursor cursor = ProductTable.getInstance().searchCategoryPage(keyword, TextUtils.isEmpty(attribute5) ? 4 : 5,
                RamStatic.sdkUserState.saleMode);
        products.addAll(ProductTable.getInstance().cursorToList(cursor, true));
        ((TextView) findViewById(R.id.barcode_tv)).setText(keyword);
        List<String> lines = new ArrayList<>(products.size());
        for (SdkProduct p : products) {
            lines.add(p.getBarcode() + " " + p.getName() + " " + MoneyUtil.format(p.getSellPrice()));
        }
        ListView list = (ListView) findViewById(R.id.data_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The pick becomes a fresh Product around the chosen SdkProduct, so only the tapped
            // quantity is kept from the original.
            setResult(RESULT_OK, new Intent().putExtra("product", new Product(products.get(position), product.getQty())));
            finish();
        });
        // Cancel finishes without setting a result, so the caller gets RESULT_CANCELED.
        findViewById(R.id.cancel_btn).setOnClickListener(v -> finish());
    }
}
