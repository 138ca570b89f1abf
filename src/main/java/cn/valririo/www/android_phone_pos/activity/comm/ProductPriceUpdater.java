package cn.valririo.www.android_phone_pos.activity.comm;

import java.util.HashMap;
import java.util.Map;

import app.config.ApiConfig;
import app.config.ApiRequest;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkProduct;

/** Sends a sell price changed at the till to the cloud, so the store's product keeps it. */
public class ProductPriceUpdater {
    public static final ProductPriceUpdater instance = new ProductPriceUpdater();

    public void savePrice(SdkProduct product) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("productUid", product.getUid());
        params.put("sellPrice", product.getSellPrice());
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl("pos/v1/product/updateSellPrice"),
                params, null, "ProductPriceUpdater"));
    }
}
