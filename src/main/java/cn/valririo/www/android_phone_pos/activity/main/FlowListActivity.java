/*
 * Builds one flow-out request from the sale state in RamStatic and sends it with Volley. The
 * copied common parameters get a new uid, the signed-in cashier and operator, the target store, a
 * type number and one item per counted product. The loading dialog goes up before queueing, and
 * both the success and the error listener take it down, so the screen waits for the server's
 * answer. Only a successful answer sets the result and closes; a rejected or failed send leaves
 * the counted list on screen for another try.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;

import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.MoneyUtil;

/**
 * The flow-out list (fun1 and the mode's confirm, request 110): the counted products; back answers
 * nothing. OK sends the flow to the store chosen (RamStatic.syncUser) through the code's one
 * flow-out path, pos/v1/stockflow/stockFlowReturn, and answers OK: the main screen leaves the mode.
 */
public class FlowListActivity extends DiscardProductListActivity {

    @Override
    protected void confirm() {
        // A copy, so the puts below go into this request's own map and not into
        // ApiConfig.commonParams itself.
        HashMap<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("uid", MoneyUtil.generateUid());
        params.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        params.put("operatorUserId", RamStatic.sdkUser.getId());
        params.put("toUserId", RamStatic.syncUser.getUserId());
        // 14 only when isReturnOut is the Integer 1; null or any other value gives 17, because
        // equals is called on the constant and never on the possibly-null field.
        params.put("stockflowTypeNumber", Integer.valueOf(1).equals(RamStatic.syncUser.getIsReturnOut()) ? 14 : 17);
        JsonArray items = new JsonArray();
        // Each changed product becomes one item: its counted quantity goes out as updateStock,
        // next to the product's own uid, name, barcode and buy price.
        for (Product product : RamStatic.sdkUserState.changedProducts) {
            JsonObject item = new JsonObject();
            item.addProperty("productUid", product.getSdkProduct().getUid());
            item.addProperty("productName", product.getSdkProduct().getName());
            item.addProperty("barcode", product.getSdkProduct().getBarcode());
            item.addProperty("updateStock", product.getQty());
            item.addProperty("buyPrice", product.getSdkProduct().getBuyPrice());
            items.add(item);
        }
        params.put("stockFlowItems", items);
        showLoading();
        String path = "pos/v1/stockflow/stockFlowReturn";
        ApiRequest<Object> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, path), params, Object.class, path);
        request.setSuccessListener((Response.Listener<ApiRespondData<Object>>) data -> {
            dismissLoading();
            // A server-side refusal keeps the screen open and shows every error message the answer
            // carries, so nothing is lost.
            if (data.isSuccess()) {
                setResult(RESULT_OK);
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
