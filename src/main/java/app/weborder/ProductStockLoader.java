package app.weborder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.ProductStock;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Loads product stocks from the cloud and keeps when they were last loaded.
 */
public class ProductStockLoader {
    /** When the stocks were last loaded in full (ms since the epoch), 0 before the first load. */
    public static long lastLoadTime;
    /** Stock-taking counts not yet sent. */
    public static long pendingCount;

    /**
     * The current stocks of the products: the callback gets the list, or null and the server's
     * message when the request failed.
     */
    public static void loadStocks(List<Long> productUids, final Function2<List<ProductStock>, String, Unit> callback) {
        String url = ApiConfig.buildAuthUrl("auth/pad/products/get/stock/");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("productUids", productUids);
        ApiRequest<ProductStock[]> request = new ApiRequest<>(url, params, ProductStock[].class, ApiRequest.getRequestTag());
        request.setSuccessListener(data -> {
            if (data.isSuccess() && data.getResult() != null) {
                callback.invoke(new ArrayList<>(Arrays.asList(data.getResult())), null);
            } else {
                callback.invoke(null, data.getAllErrorMessage());
            }
        }).setErrorListener(error -> callback.invoke(null, request.errorAnswer(error).getAllErrorMessage()));
        ManagerApp.getRequestQueue().add(request);
    }
}
