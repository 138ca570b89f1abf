package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.db.ProductTable;
import cn.valririo.www.android_phone_pos.activity.product.FlowInOrderActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkProduct;

/**
 * Flow-in (main menu 20 without the 1800 VIP; in no file of the commit): each barcode scanned or
 * typed adds one of its product, at its buy price; "flow in" hands the lines to the flow-in order
 * (FlowInOrderActivity, as the purchase table does), which sends them, and empties the list.
 */
public class FlowInActivity extends BaseActivity {

    private final Map<Long, SdkProduct> products = new LinkedHashMap<>();
    private final Map<Long, BigDecimal> quantities = new LinkedHashMap<>();
    private ArrayAdapter<String> adapter;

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
        Button flowIn = (Button) findViewById(R.id.ok_btn);
        flowIn.setText(R.string.flow_in_btn);
        flowIn.setOnClickListener(v -> flowIn());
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

    private void flowIn() {
        if (products.isEmpty()) {
            return;
        }
        JsonArray lines = new JsonArray();
        for (SdkProduct product : products.values()) {
            JsonObject p = new JsonObject();
            p.addProperty("name", product.getName());
            p.addProperty("barcode", product.getBarcode());
            p.addProperty("categoryUid", product.getCategoryUid());
            p.addProperty("stock", quantities.get(product.getUid()));
            p.addProperty("warehousingUnitPrice", product.getBuyPrice());
            JsonObject line = new JsonObject();
            line.add("product", p);
            lines.add(line);
        }
        startActivity(new Intent(this, FlowInOrderActivity.class).putExtra("PRODUCTS", lines.toString()));
        products.clear();
        quantities.clear();
        refresh();
    }

    private void refresh() {
        adapter.clear();
        for (SdkProduct product : products.values()) {
            adapter.add(product.getName() + " x " + quantities.get(product.getUid()).toPlainString());
        }
    }
}
