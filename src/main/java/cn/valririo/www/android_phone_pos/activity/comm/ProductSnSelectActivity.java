/*
 * Loads the serial-number rows of the passed product from CustomerSearchCache and lists their sn
 * texts as a multiple-choice list. On OK it gathers the ticked rows, writes them and their count
 * into the same Product and returns it. With nothing ticked it only shows a toast and stays open.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.db.CustomerSearchCache;
import cn.garravan.valririo.sync.entity.SyncProductSN;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;

/**
 * The serial numbers in stock of a product sold by serial number: the ones ticked are sold, one
 * unit each; OK answers the product with them as "product", and the main screen adds it.
 */
public class ProductSnSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_sn_select);
        Product product = (Product) getIntent().getSerializableExtra("product");
        ((TextView) findViewById(R.id.product_sn_name_tv)).setText(product.getSdkProduct().getName());
        // Rows are matched on the product's uid, turned into a string for the query argument, and
        // on state 1.
        List<SyncProductSN> sns = CustomerSearchCache.getInstance().searchData("productUid=? AND state=1",
                new String[]{String.valueOf(product.getSdkProduct().getUid())});
        List<String> lines = new ArrayList<>(sns.size());
        for (SyncProductSN sn : sns) {
            lines.add(sn.getSn());
        }
        ListView list = (ListView) findViewById(R.id.product_sn_ls);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, lines));
        findViewById(R.id.product_sn_ok_btn).setOnClickListener(v -> {
            List<SyncProductSN> chosen = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            // The lines were built from sns in order, so list position i is sns index i, and
            // positions never ticked read as false.
            for (int i = 0; i < sns.size(); i++) {
                if (checked.get(i)) {
                    chosen.add(sns.get(i));
                }
            }
            if (chosen.isEmpty()) {
                showToast(R.string.product_sn_choose);
                return;
            }
            product.setProductSnList(chosen);
            // The quantity is the count of serials: ticking 3 gives a qty of 3.
            product.setQty(BigDecimal.valueOf(chosen.size()));
            // The Product read from the intent is changed in place and sent back.
            setResult(RESULT_OK, new Intent().putExtra("product", product));
            finish();
        });
    }
}
