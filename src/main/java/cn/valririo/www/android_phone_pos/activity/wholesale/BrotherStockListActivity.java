/*
 * Asks the server for the stock of the given product's barcode in the chain's other stores and
 * lists one text row per store. onCreate puts the name and barcode in the title and sends one
 * request tagged with the screen's prefix. On a good reply it fills the list and shows the empty
 * note when no store came back.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.MoneyUtil;

/**
 * The stock of one product (extra "product") in the chain's other stores, from the stock query's row tap: one
 * row a store holding a product of the same barcode, with its stock now; none says so.
 */
public class BrotherStockListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brother_stock_list);
        // The product extra must be present, because its name and barcode are read at once.
        Product product = (Product) getIntent().getSerializableExtra("product");
        ((TextView) findViewById(R.id.brother_stock_title_tv)).setText(getString(R.string.brother_stock_title,
                product.getSdkProduct().getName(), product.getSdkProduct().getBarcode()));
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("barcode", product.getSdkProduct().getBarcode());
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/product/queryBrotherUsersProductStock");
        // Because the tag starts with the screen's tag, BaseActivity can cancel this request by
        // prefix when the screen is destroyed.
        ApiRequest<JsonObject[]> request = new ApiRequest<>(url, params, JsonObject[].class, tag + "brotherStock");
        request.setSuccessListener((Response.Listener<ApiRespondData<JsonObject[]>>) data -> {
            // A failed reply, or one with no result, shows the server's messages and leaves both
            // the list and the empty note untouched.
            if (!data.isSuccess() || data.getResult() == null) {
                toast(data.getAllErrorMessage());
                return;
            }
            List<String> rows = new ArrayList<>();
            for (JsonObject store : data.getResult()) {
                // Each returned object must carry company and stock. stock is read as a BigDecimal
                // and formatted by MoneyUtil.
                rows.add(getString(R.string.brother_stock_row, store.get("company").getAsString(),
                        MoneyUtil.format(store.get("stock").getAsBigDecimal())));
            }
            ((ListView) findViewById(R.id.brother_stock_ls)).setAdapter(new ArrayAdapter<>(this,
                    android.R.layout.simple_list_item_1, rows));
            // The empty note shows only when the reply held no stores.
            findViewById(R.id.brother_stock_empty_tv).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }).setErrorListener(error -> toast(getString(R.string.api_error)));
        ManagerApp.getRequestQueue().add(request);
    }
}
