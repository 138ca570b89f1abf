/*
 * One product's stock is fetched again with a single Volley request keyed by its uid. On a
 * successful answer the first stock entry, if any, overwrites the stock on the product's
 * SdkProduct, and then the callback reports true; an error answer reports false and leaves the
 * stock as it was. Because the callback fires only when the answer arrives, the caller has to wait
 * for it before going on with the add.
 */
package navigation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.config.ApiConfig;
import app.config.ApiListener;
import app.config.ApiRequest;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;

/**
 * Before a product short of stock is added, its stock is asked of the cloud again: the answer
 * updates the product's stock and reports passed; no answer reports not passed.
 */
public class OrderCache {

    /**
     * Receives the outcome of one check, called once per request from the success or error path.
     */
    public interface CheckCallback {
        void onResult(boolean passed);
    }

    public void check(Product product, CheckCallback callback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        // A one-element list, so the answer carries at most this product's stock and index 0 is
        // the entry wanted.
        params.put("productUids", Collections.singletonList(product.getSdkProduct().getUid()));
        // Requests are tagged "OrderCache", which is shared by all checks rather than unique to
        // one.
        ApiRequest<ProductStock[]> request = new ApiRequest<>(ApiConfig.buildUrl("auth/pad/products/get/stock"),
                params, ProductStock[].class, "OrderCache", new ApiListener<ProductStock[]>() {
                    @Override
                    public void success(ApiRespondData<ProductStock[]> data) {
                        ProductStock[] stocks = data.getResult();
                        // A null or empty answer leaves the product's stock unchanged but still
                        // passes below.
                        if (stocks != null && stocks.length > 0) {
                            BigDecimal stock = stocks[0].getStock();
                            product.getSdkProduct().setStock(stock);
                        }
                        callback.onResult(true);
                    }

                    @Override
                    public void error(ApiRespondData<ProductStock[]> data) {
                        // Any failed request reports not passed; the product's stock is left as it
                        // was.
                        callback.onResult(false);
                    }
                });
        ManagerApp.getRequestQueue().add(request);
    }
}
