/*
 * Turns the JSON array in the PRODUCTS extra into displayed lines (name, barcode, quantity, unit
 * price). On confirm it posts them all as one stock flow-in request. Each element is expected to
 * hold a "product" object, and these objects are kept in lines so that the display and the
 * submission read the same fields. A successful answer closes the screen. A refusal shows the
 * server's messages and a network error shows the generic API error, and in both cases the screen
 * stays open for another try.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.MoneyUtil;

/**
 * The flow-in order made from the purchase table (extra PRODUCTS: the table's products as JSON):
 * one line a product (name, barcode, quantity, purchase price). Confirm sends them as one flow-in
 * (stock-flow type 12) and closes the screen; a refusal shows the server's message.
 */
public class FlowInOrderActivity extends BaseActivity {
    /**
     * Product objects in display order; submit builds one request item from each.
     */
    private final List<JsonObject> lines = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> texts = new ArrayList<>();
        // The extra is parsed once, at creation, and must be a JSON array of objects that each
        // carry a "product" object.
        for (JsonElement e : JsonParser.parseString(getIntent().getStringExtra("PRODUCTS")).getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject().getAsJsonObject("product");
            lines.add(p);
            texts.add(text(p, "name") + "  " + text(p, "barcode") + "  x" + text(p, "stock") + "  " + text(p, "warehousingUnitPrice"));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, texts));
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setId(R.id.confirm_tv);
        confirm.setText(R.string.flow_in_btn);
        confirm.setOnClickListener(v -> submit());
        root.addView(confirm);
        setContentView(root);
    }

    /**
     * An absent or JSON-null field reads as an empty string, so a product without a barcode is
     * shown and sent with an empty barcode instead of failing.
     */
    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private void submit() {
        // Starts from a copy of the common API parameters, so the fields of this request stay out
        // of the shared map.
        HashMap<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        // Each press of confirm builds the request with a newly generated uid.
        params.put("uid", MoneyUtil.generateUid());
        params.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        params.put("stockflowTypeNumber", 12);
        JsonArray items = new JsonArray();
        for (JsonObject p : lines) {
            JsonObject item = new JsonObject();
            item.addProperty("barcode", text(p, "barcode"));
            item.addProperty("productName", text(p, "name"));
            // categoryUid is read as a number when the key is present, and 0 is sent when it is
            // absent.
            item.addProperty("categoryUid", p.has("categoryUid") ? p.get("categoryUid").getAsLong() : 0);
            item.addProperty("updateStock", MoneyUtil.format(text(p, "stock"), "0", 8));
            item.addProperty("buyPrice", MoneyUtil.format(text(p, "warehousingUnitPrice"), "0", 2));
            items.add(item);
        }
        params.put("stockFlowItems", items);
        // The loading indicator is shown before the request is queued and dismissed in both
        // listeners, so every outcome clears it.
        showLoading();
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/stockflow/stockFlowIn"), params, Object.class, "pos/v1/stockflow/stockFlowIn");
        request.setSuccessListener((Response.Listener<ApiRespondData<Object>>) data -> {
            dismissLoading();
            // Only a successful answer closes the screen; a refused one leaves the lines in place.
            if (data.isSuccess()) {
                finish();
            } else {
                showToastText(data.getAllErrorMessage());
            }
        }).setErrorListener(error -> {
            dismissLoading();
            showToastText(getString(R.string.api_error));
        });
        ManagerApp.getRequestQueue().add(request);
    }
}
