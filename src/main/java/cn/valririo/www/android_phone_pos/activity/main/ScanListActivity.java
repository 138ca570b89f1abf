package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkProduct;

/**
 * The list that order goods and flow-in share: each barcode scanned or typed adds one of its product
 * (an unknown one is told), and the one button hands the list on (submit) and empties it.
 */
public abstract class ScanListActivity extends BaseActivity {

    /** The products by uid, in the order scanned, and the quantity of each. */
    protected final Map<Long, SdkProduct> products = new LinkedHashMap<>();
    protected final Map<Long, BigDecimal> quantities = new LinkedHashMap<>();
    private ArrayAdapter<String> adapter;

    /** The button's label. */
    protected abstract int buttonText();

    /** Hands the listed products on; the list is emptied after. */
    protected abstract void submit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce_main);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) findViewById(R.id.list_ls)).setAdapter(adapter);
        ((EditText) findViewById(R.id.keyword_et)).setOnEditorActionListener((v, actionId, event) -> {
            add(v.getText().toString().trim());
            v.setText("");
            return true;
        });
        Button ok = (Button) findViewById(R.id.ok_btn);
        ok.setText(buttonText());
        ok.setOnClickListener(v -> {
            if (products.isEmpty()) {
                return;
            }
            submit();
            products.clear();
            quantities.clear();
            refresh();
        });
    }

    private void add(String barcode) {
        SdkProduct product = ProductTable.getInstance().findByBarcode(barcode);
        if (product == null) {
            showToast(getString(R.string.barcode_product_not_found, barcode));
            return;
        }
        products.put(product.getUid(), product);
        BigDecimal qty = quantities.get(product.getUid());
        quantities.put(product.getUid(), qty == null ? BigDecimal.ONE : qty.add(BigDecimal.ONE));
        refresh();
    }

    private void refresh() {
        adapter.clear();
        for (SdkProduct product : products.values()) {
            adapter.add(product.getName() + " x " + quantities.get(product.getUid()).toPlainString());
        }
    }
}
