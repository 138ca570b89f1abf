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

    /** type: which stock is asked for (the screen's stock update type). */
    public static void updateStock(String tag, int type) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("type", type);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl("auth/pad/products/get/stock"),
                params, ProductStock[].class, tag + "update-stock"));
    }
}
