package app.weborder;

import cn.valririo.www.mo.Product;

import app.http.ApiErrorCallback;

import android.content.Context;

import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ApiConfig;
import app.common.RamStatic;
import app.config.ApiRequest;
import app.db.CheckProductDao;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncStockTakingTemplate;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.vo.SdkProduct;
import stocktaking.StockTakingSelectionDao;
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

    /**
     * Checks that the cart's products are in stock (the local stock, then the cloud's; see
     * StockChecker): success, or error with the first shortage.
     */
    public static void checkStock(Context context, List<Product> products, ApiErrorCallback callback) {
        StockChecker.checkStocksAsync(products, "checkStock", errorMessage -> {
            if (errorMessage == null) {
                callback.success();
            } else {
                callback.error(errorMessage);
            }
        });
    }

    /**
     * Submits the counts of a stock-taking on a template: every counted product of the plan and
     * participation with its count in the base unit; with zeroUnchecked also the template's
     * products left uncounted, whose stock becomes zero. targetStatus is the state the
     * stock-taking moves to (AUDIT_COMMIT, SUBMIT, or null to keep it pending). The answer is
     * posted on the bus with the tag tagPrefix + "product-check".
     */
    public static void submitStockTaking(String tagPrefix, SyncStockTakingTemplate template, boolean zeroUnchecked,
                                         SyncStockTakingPlan plan, long participantUid, String targetStatus) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (SdkProductCK counted : CheckProductDao.getInstance().query("planUid=? AND participantUid=?",
                new String[]{plan.getUid() + "", participantUid + ""})) {
            SdkProduct product = counted.getSdkProduct();
            BigDecimal baseStock = counted.getProductUnitUid() == null ? null
                    : product.getBaseUnitQty(counted.getUpdateStock(), counted.getProductUnitUid());
            Map<String, Object> item = new HashMap<>();
            item.put("productUid", product.getUid());
            item.put("productUnitUid", counted.getProductUnitUid());
            item.put("takingStock", counted.getUpdateStock());
            item.put("stock", baseStock == null ? counted.getUpdateStock() : baseStock);
            items.add(item);
        }
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("planUid", plan.getUid());
        params.put("templateUid", template.getUid());
        params.put("participantUid", participantUid);
        params.put("cashierUid", RamStatic.getLoginCashierUid());
        params.put("targetStatus", targetStatus);
        params.put("items", items);
        params.put("zeroUnchecked", zeroUnchecked);
        if (zeroUnchecked) {
            List<Long> unchecked = new ArrayList<>();
            Cursor cursor = StockTakingSelectionDao.INSTANCE.queryWithUnitCursor(template.getUid(), null, null, null, 2);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    unchecked.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                }
                cursor.close();
            }
            params.put("uncheckedProductUids", unchecked);
        }
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/stockTaking/submitStockTaking");
        ManagerApp.getRequestQueue().add(new ApiRequest<>(url, params, null, tagPrefix + "product-check"));
    }

    // members MainActivity calls
    /** When the product data was last synced in full (ms since the epoch), 0 before the first sync (ProductHelper). */
    public static long lastSyncTime;

    /** A full stock load starts: the stocks count as not loaded until it completes. */
    public static void load() {
        lastLoadTime = 0L;
    }

    /**
     * Whether stored stock rows name products that are not stored yet; if so they are asked for
     * (the answer is posted on the bus with the tag tagPrefix + "queryProductsByUids").
     */
    public static boolean hasPending(String tagPrefix) {
        List<Long> uids = new ArrayList<>();
        try (Cursor cursor = app.db.ProductStockTable.getInstance().queryNotExistProductUids()) {
            while (cursor.moveToNext()) {
                uids.add(cursor.getLong(0));
            }
        }
        if (uids.isEmpty()) {
            return false;
        }
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("productUids", uids);
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/product/queryProductsByUids");
        ManagerApp.getRequestQueue().add(new ApiRequest<>(url, params, SdkProduct[].class, tagPrefix + "queryProductsByUids"));
        return true;
    }

    /** The stock load is complete. */
    public static void clear() {
        lastLoadTime = System.currentTimeMillis();
    }

    /** The stocks count as not loaded. */
    public static void reset() {
        lastLoadTime = 0L;
    }
}
