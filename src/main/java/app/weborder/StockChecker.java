/*
 * Checks whether cart lines can be sold against product stock, either synchronously from locally
 * held stock values or asynchronously from the server. collectProduct turns each line into per-uid
 * demand in a StockState, expanding case products into their child products and multiplying the
 * quantities. buildState runs collectProduct across the cart, optionally with one line replaced.
 * findFailure then compares the summed demand with a stock map. checkAndShowError uses the
 * smallest local stock seen per uid, while checkStocksAsync hands the state to a StockQueryTask,
 * which fetches server stock in batches and reports one message, or null on success, to the
 * callback.
 */
package app.weborder;

import cn.valririo.www.android_phone_pos.valririo.R;
import androidx.annotation.Nullable;

import app.db.CaseProductItemTable;
import app.db.ProductTable;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.config.ApiConfig;
import app.config.ApiRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.common.AppSettings;

/**
 * 库存校验。普通商品直接使用商品 uid，组合商品展开为子商品后使用子商品 uid。
 * 任意商品库存小于等于 0 或购买量大于库存，都会校验失败。
 */
public final class StockChecker {
    /**
     * 将单个购物车明细展开为真实库存项。
     */
    private static void collectProduct(StockState state, @Nullable SdkProduct product, @Nullable BigDecimal quantity) {
        // A zero quantity contributes nothing and is not an error. This runs before the null
        // checks, so a zero line with a missing product is also skipped.
        if (quantity != null && quantity.signum() == 0) {
            return;
        }
        // A missing product, a missing quantity or a negative quantity fails the whole check. The
        // name is null only when the product is missing, and setError turns that into an empty
        // detail.
        if (product == null || quantity == null || quantity.signum() < 0) {
            state.setError(product == null ? null : product.getName());
            return;
        }
        // Case products count their children, not themselves: ordering 2 of a case whose child
        // line has qty 3 adds 6 to that child's uid, checked against the child's own stock.
        if (product.getIsCaseProduct() == 1) {
            List<Product> caseItems = product.getCaseProducts();
            if (caseItems == null || caseItems.isEmpty()) {
                state.setError(product.getName());
                return;
            }
            for (Product caseItemLine : caseItems) {
                // One bad child line fails the product. Children added before it stay in the
                // state, but errorMessage takes priority in findFailure.
                if (caseItemLine == null
                        || caseItemLine.getSdkProduct() == null
                        || caseItemLine.getQty() == null
                        || caseItemLine.getQty().signum() <= 0) {
                    state.setError(product.getName());
                    return;
                }
                SdkProduct caseItem = caseItemLine.getSdkProduct();
                state.addItem(caseItem.getUid(), quantity.multiply(caseItemLine.getQty()),
                        caseItem.getStock(), caseItem.getName());
            }
            return;
        }
        // A second kind of expansion applies only with caseProductMode on and attribute9 equal to
        // "5". The product maps through CaseProductItemTable to one enabled item product, and
        // demand is quantity times getCaseItemProductQuantity. That demand is checked against the
        // item's getStockWhenSellCheck rather than getStock.
        if (AppSettings.caseProductMode
                && "5".equals(product.getAttribute9())
                && CaseProductItemTable.getInstance()
                .findByCaseProductUid(product.getUid()) != null) {
            SdkCaseProductItemForRetail caseItem = CaseProductItemTable.getInstance()
                    .findByCaseProductUid(product.getUid());
            // The record is fetched a second time, and caseItem is still null-checked before use.
            SdkProduct itemProduct = caseItem == null
                    ? null
                    : ProductTable.getInstance().findEnabledByUid(caseItem.getCaseItemProductUid());
            BigDecimal ratio = caseItem == null ? null : caseItem.getCaseItemProductQuantity();
            if (itemProduct == null || ratio == null || ratio.signum() <= 0) {
                state.setError(product.getName());
                return;
            }
            state.addItem(itemProduct.getUid(), quantity.multiply(ratio),
                    itemProduct.getStockWhenSellCheck(), itemProduct.getName());
            return;
        }
        state.addItem(product.getUid(), quantity, product.getStock(), product.getName());
    }

    /**
     * Copies server stock into stocks only when the reply is complete. Values collect in parsed
     * first, so on any failure stocks is left untouched. A null array, a null element, a null
     * stock for a requested uid, a requested uid appearing twice or any requested uid missing
     * returns false. Entries for uids not requested are ignored. Example: requested [10, 11] with
     * reply [10→5, 12→7] skips 12, finds 11 missing and returns false.
     */
    static boolean fillStocks(Map<Long, BigDecimal> stocks, List<Long> requestedUids,
                              @Nullable ProductStock[] response) {
        if (response == null) {
            return false;
        }
        Set<Long> requested = new HashSet<>(requestedUids);
        Map<Long, BigDecimal> parsed = new HashMap<>();
        for (ProductStock productStock : response) {
            if (productStock == null) {
                return false;
            }
            if (requested.contains(productStock.getProductUid())) {
                if (productStock.getStock() == null || parsed.containsKey(productStock.getProductUid())) {
                    return false;
                }
                parsed.put(productStock.getProductUid(), productStock.getStock());
            }
        }
        if (!parsed.keySet().containsAll(requested)) {
            return false;
        }
        stocks.putAll(parsed);
        return true;
    }

    /**
     * A local collection error is reported at once with the fetch-error text. A cart with no
     * demand (empty, or all zero quantities) reports null without sending any request.
     */
    public static void checkStocksAsync(List<Product> products, String tag, StockCallback callback) {
        StockState state = buildState(products, null, -1);
        if (state.errorMessage != null || state.quantities.isEmpty()) {
            callback.onResult(state.errorMessage == null ? null : new StockResult(true, state.errorMessage).getMessage());
            return;
        }
        new StockQueryTask(state, tag, callback).fetchNextBatch();
    }

    /**
     * Synchronous check against local stock for a cart edit: the line at changingIndex is dropped
     * and changingProduct is counted in its place, or appended when the index is -1. Returns true
     * when the check passes; the warning dialog is shown only when changingRemoved is true.
     */
    public static boolean checkAndShowError(List<Product> products, Product changingProduct,
                                            int changingIndex, boolean changingRemoved) {
        // Setting a line to zero is always allowed, so the rest of the cart is not checked.
        if (changingProduct != null
                && changingProduct.getQty() != null
                && changingProduct.getQty().signum() == 0) {
            return true;
        }
        StockState state = buildState(products, changingProduct, changingIndex);
        // A uid's local minimum is null if any of its lines had null stock, and findFailure
        // reports a null stock with the fetch-error text.
        StockResult failure = state.findFailure(state.minStocks);
        if (failure != null && changingRemoved) {
            WarningDialogFragment.newInstance(failure.getMessage(), true).show(ManagerApp.getInstance().currentActivity);
        }
        return failure == null;
    }

    /**
     * 单个商品按本地库存是否可售。
     */
    public static boolean canSell(SdkProduct product) {
        StockState state = new StockState();
        collectProduct(state, product, BigDecimal.ONE);
        if (state.errorMessage != null || state.quantities.isEmpty()) {
            return false;
        }
        // Tests only that each stock is positive; unlike findFailure, the one unit is not compared
        // with the stock.
        for (BigDecimal stock : state.minStocks.values()) {
            if (stock == null || stock.signum() <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Out-of-range input (a null list, or an index below -1 or past the end) sets an empty error,
     * which is reported with the fetch-error text and no name. Because setError overwrites, when
     * several lines fail the message names the last failing one.
     */
    static StockState buildState(List<Product> products, @Nullable Product changingProduct, int changingIndex) {
        StockState state = new StockState();
        if (products == null || changingIndex < -1 || changingIndex >= products.size()) {
            state.errorMessage = "";
            return state;
        }
        for (int i = 0; i < products.size(); i++) {
            if (i == changingIndex) {
                continue;
            }
            Product existing = products.get(i);
            collectProduct(state, existing == null ? null : existing.getSdkProduct(),
                    existing == null ? null : existing.getQty());
        }
        if (changingProduct != null) {
            collectProduct(state, changingProduct.getSdkProduct(), changingProduct.getQty());
        }
        return state;
    }

    /**
     * Both the caller's flag and AppSettings.stockCheckEnabled must be true.
     */
    public static boolean isStockCheckEnabled(boolean enabled) {
        return enabled && AppSettings.stockCheckEnabled;
    }

    public interface StockCallback {
        void onResult(@Nullable String errorMessage);
    }

    /**
     * Per-uid accumulation for one check. quantities is a LinkedHashMap, so failures are found,
     * and server batches are formed, in the order lines were added.
     */
    static final class StockState {
        final Map<Long, BigDecimal> quantities = new LinkedHashMap<>();
        final Map<Long, BigDecimal> minStocks = new HashMap<>();
        final Map<Long, String> names = new HashMap<>();
        @Nullable
        String errorMessage;

        void addItem(long productUid, BigDecimal quantity, @Nullable BigDecimal stock,
                     @Nullable String productName) {
            if (productUid <= 0L || quantity == null || quantity.signum() <= 0) {
                setError(productName);
                return;
            }
            BigDecimal existingQuantity = quantities.get(productUid);
            // Demand for the same uid from several lines is summed; for example, a plain line of 2
            // plus a case contributing 6 gives 8.
            quantities.put(productUid, existingQuantity == null ? quantity : existingQuantity.add(quantity));
            BigDecimal existingStock = minStocks.get(productUid);
            // Keeps the smallest stock seen, so 5 then 3 gives 3. Once any occurrence has a null
            // stock, the entry stays null, because the first value is stored as is and a later min
            // with null gives null.
            BigDecimal nextStock = existingStock == null || stock == null ? null : existingStock.min(stock);
            minStocks.put(productUid, minStocks.containsKey(productUid) ? nextStock : stock);
            // The last name added for a uid is the one reported.
            names.put(productUid, productName);
        }

        @Nullable
        StockResult findFailure(Map<Long, BigDecimal> stocks) {
            // A collection error wins over any stock comparison.
            if (errorMessage != null) {
                return new StockResult(true, errorMessage);
            }
            for (Map.Entry<Long, BigDecimal> parent : quantities.entrySet()) {
                BigDecimal stock = stocks.get(parent.getKey());
                // An unknown stock for a uid is treated as a fetch error, not as out of stock.
                if (stock == null) {
                    return new StockResult(true, names.get(parent.getKey()));
                }
                // Equal demand and stock passes: 2 against a stock of 2 is allowed, 3 is not, and
                // a stock of 0 or less always fails.
                if (stock.signum() <= 0 || parent.getValue().compareTo(stock) > 0) {
                    return new StockResult(false, names.get(parent.getKey()));
                }
            }
            return null;
        }

        void setError(@Nullable String name) {
            errorMessage = name == null ? "" : name;
        }
    }

    static final class StockResult {
        final boolean isFetchError;
        @Nullable
        final String detail;

        StockResult(boolean isFetchError, @Nullable String detail) {
            this.isFetchError = isFetchError;
            this.detail = detail;
        }

        /**
         * Picks the fetch-error or the out-of-stock text, and puts the product name in front with
         * a full-width colon when there is one, e.g. "Tea：" followed by the text.
         */
        String getMessage() {
            String base = ManagerApp.getContext().getString(isFetchError
                    ? R.string.http_error_get_stocks
                    : R.string.stock_below_zero_not_allow_out_bound);
            if (detail == null || detail.isEmpty()) {
                return base;
            }
            return detail + "：" + base;
        }
    }

    /**
     * Queries server stock in batches and reports once. offset is the index of the first uid not
     * yet confirmed. It advances only after a batch is parsed, so each reply is matched to the
     * batch it was sent for.
     */
    static final class StockQueryTask {
        final StockState state;
        final String tag;
        final StockCallback callback;
        final List<Long> productUids;
        final Map<Long, BigDecimal> fetchedStocks = new HashMap<>();
        /**
         * Set by finish so the callback runs at most once, even if a late reply or error arrives.
         */
        final AtomicBoolean finished = new AtomicBoolean();
        int offset;

        StockQueryTask(StockState state, String tag, StockCallback callback) {
            this.state = state;
            this.tag = tag;
            this.callback = callback;
            // Copy of the demanded uids in insertion order; batches are slices of this list.
            this.productUids = new ArrayList<>(state.quantities.keySet());
        }

        void fetchNextBatch() {
            if (finished.get()) {
                return;
            }
            // The offset and the request are captured so the listeners can discard replies from a
            // batch that is no longer current or was canceled. With 250 uids the batches are
            // 0–100, 100–200 and 200–250.
            int requestOffset = offset;
            // 每次最多查询 100 个商品库存
            int requestEnd = Math.min(requestOffset + 100, productUids.size());
            List<Long> uids = new ArrayList<>(productUids.subList(requestOffset, requestEnd));
            Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
            params.put("productUids", uids);
            ApiRequest<ProductStock[]> request = new ApiRequest<>(
                    ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/product/queryStockByProductUids"),
                    params, ProductStock[].class, tag);
            request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
            request.setSuccessListener((Response.Listener<ApiRespondData<ProductStock[]>>) response
                            -> onStocksLoaded(requestOffset, request, uids, requestEnd, response))
                    .setErrorListener(error -> onStocksError(requestOffset, request, error));
            ManagerApp.getRequestQueue().add(request);
        }

        private void onStocksLoaded(int requestOffset, ApiRequest<?> request, List<Long> uids, int requestEnd, ApiRespondData<ProductStock[]> response) {
            if (finished.get() || offset != requestOffset || request.isCanceled()) {
                return;
            }
            // A failed reply or incomplete data ends the task with the generic fetch-error text,
            // naming no product.
            if (response == null || !response.isSuccess()
                    || !StockChecker.fillStocks(fetchedStocks, uids, response.getResult())) {
                finish(new StockResult(true, null).getMessage());
                return;
            }
            // Advancing offset here makes the next batch current. The final comparison uses the
            // fetched server stock, not the local minimums.
            offset = requestEnd;
            if (offset < productUids.size()) {
                fetchNextBatch();
                return;
            }
            StockResult failure = state.findFailure(fetchedStocks);
            finish(failure == null ? null : failure.getMessage());
        }

        private void onStocksError(int requestOffset, ApiRequest<?> request, VolleyError error) {
            // Stale or canceled errors are ignored, and finish drops any outcome that arrives
            // after the task has ended.
            if (offset != requestOffset || request.isCanceled()) {
                return;
            }
            finish(ManagerApp.getContext().getString(R.string.net_error_warning));
        }

        void finish(@Nullable String errorMessage) {
            // compareAndSet lets only one of the competing outcomes reach the callback.
            if (finished.compareAndSet(false, true)) {
                callback.onResult(errorMessage);
            }
        }
    }
}
