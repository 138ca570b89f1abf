/*
 * Reads the product from the "sdkProduct" extra and loads its enabled batches. It shows one row
 * per batch, built in the same order, so a list position is also an index into batches. The
 * quantity box and OK button are hidden; the first tap on a batch ends the screen. onBatchClicked
 * and handBack are protected, so the batch, quantity and add-up flag they pass on can be changed
 * without touching the list setup.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.collect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.db.ProductBatchTable;
import cn.garravan.valririo.sync.entity.SyncProductBatch;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/**
 * A batch product scanned in a check or a collect where a scan counts one: its enabled batches are
 * listed and the tapped one counts one of the product, handed back under 103 ("product", the batch as
 * "productBatchUid", "transferProduct": added to the count).
 */
public class BatchAddSelectorActivity extends BaseActivity {
    protected SdkProduct sdkProduct;
    protected List<SyncProductBatch> batches;
    protected ListView batchLs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_add_selector);
        sdkProduct = (SdkProduct) getIntent().getSerializableExtra("sdkProduct");
        // The product uid is bound as a string argument, and only rows with enabled=1 are
        // returned.
        batches = ProductBatchTable.getInstance().queryBatches("productUid=? AND enabled=1", new String[]{sdkProduct.getUid() + ""});
        ((TextView) findViewById(R.id.batch_title_tv)).setText(getString(R.string.batch_add_title, sdkProduct.getName()));
        List<String> rows = new ArrayList<>();
        for (SyncProductBatch batch : batches) {
            // A null stock shows as "0"; otherwise stripTrailingZeros with toPlainString turns
            // 12.500 into "12.5" and 10.0 into "10".
            rows.add(getString(R.string.batch_row, batch.getBatchNo(),
                    batch.getCurrentStock() == null ? "0" : batch.getCurrentStock().stripTrailingZeros().toPlainString()));
        }
        batchLs = findViewById(R.id.batch_ls);
        batchLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, rows));
        batchLs.setOnItemClickListener((parent, view, position, id) -> onBatchClicked(position));
        // These are hidden because a tap hands back a count of one straight away.
        findViewById(R.id.batch_qty_et).setVisibility(View.GONE);
        findViewById(R.id.batch_ok_btn).setVisibility(View.GONE);
    }

    protected void onBatchClicked(int position) {
        handBack(batches.get(position), BigDecimal.ONE, true);
    }

    /**
     * The quantity goes inside the Product. The "productBatchUid" extra carries the whole batch
     * object, and addUp goes under "transferProduct".
     */
    protected void handBack(SyncProductBatch batch, BigDecimal qty, boolean addUp) {
        Intent data = new Intent();
        data.putExtra("product", new Product(sdkProduct, qty));
        data.putExtra("productBatchUid", batch);
        data.putExtra("transferProduct", addUp);
        // The result is set before finish so the caller's onActivityResult receives it.
        setResult(RESULT_OK, data);
        finish();
    }
}
