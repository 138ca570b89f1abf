package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.valririo.www.android_phone_pos.activity.product.FlowInOrderActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.vo.SdkProduct;

/**
 * Flow-in (main menu 20 without the 1800 VIP; in no file of the commit): each barcode scanned or
 * typed adds one of its product, at its buy price; "flow in" hands the lines to the flow-in order
 * (FlowInOrderActivity, as the purchase table does), which sends them, and empties the list.
 */
public class FlowInActivity extends ScanListActivity {

    @Override
    protected int buttonText() {
        return R.string.flow_in_btn;
    }

    @Override
    protected void submit() {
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
    }
}
