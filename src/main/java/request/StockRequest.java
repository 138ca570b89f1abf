package request;

import java.util.HashMap;
import java.util.Map;

import app.config.ApiConfig;
import app.config.ApiRequest;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.ProductStock;

/**
 * Asks the cloud for the products' stock; the answer (a ProductStock array) comes back under the
 * tag with "update-stock" appended, which the main screen saves into the stock table.
 */
public final class StockRequest {

    private StockRequest() {
    }

    /** startId: the id of the last stock row already received (0 for the first page). */
    public static void updateStock(String tag, int startId) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("limitStartId", startId);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl("auth/pad/products/get/stock"),
                params, ProductStock[].class, tag + "update-stock"));
    }
}
