package weborder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.common.AppSettings;
import app.config.ApiConfig;
import app.config.ApiListener;
import app.config.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.ProductFlowOutPrice;

/**
 * The prices products flow out at, kept in the cloud: used when the flow price type is the
 * flow-out price (types 4 and 11).
 */
public class FlowOutPriceApi {

    public static boolean isFlowOutPriceEnabled() {
        Integer type = AppSettings.flowPriceType;
        return type != null && (type == 4 || type == 11);
    }

    /** Asks for the flow-out and buy prices of the products, for the given user. */
    public static void queryFlowOutPrices(Long[] productUids, long userId, ApiListener<ProductFlowOutPrice[]> listener) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("productUids", Arrays.asList(productUids));
        params.put("userId", userId);
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/product/queryFlowOutPrice");
        ManagerApp.getRequestQueue().add(new ApiRequest<>(url, params, ProductFlowOutPrice[].class,
                "pos/v1/product/queryFlowOutPrice", listener));
    }
}
