/*
 * Handles product work for the cashier screens. It starts a background sync of the product table
 * and reports its end through onProductSyncProgress. It sends an OCR agreement request and opens
 * either the camera or the agreement screen. It prepares products for sale: buy prices come from
 * local price fields or from server flow-out prices kept in a shared per-uid cache. It also checks
 * stop-supply and serial-number counts and splits a quantity across stock batches in first-fit
 * order. Shared state lives in static fields: RamStatic.unitPriceCache,
 * RamStatic.sdkUserState.changedProducts, ProductStockLoader.lastSyncTime and AppSettings.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.util.LongSparseArray;

import app.db.DbHelper;
import app.db.ProductBatchTable;
import app.db.ProductTable;
import app.db.ProductStockManager;

import app.config.AccountSync;
import app.config.ApiConfig;
import app.config.ApiListener;
import app.config.ApiRequest;
import app.config.BackgroundExecutor;

import selling.SellingManager;

import app.ui.product.CashierSettings;

import app.hang.NetworkUtil;

import app.common.AppSettings;
import app.common.RamStatic;

import weborder.FlowOutPriceApi;
import app.weborder.ProductStockLoader;

import cn.garravan.valririo.sync.entity.SyncProduct;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.android_phone_pos.activity.ocr.OcrCameraActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductFlowOutPrice;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.OcrIsAllowAgreement;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Has no fields of its own; every method is static and reads or writes state held in RamStatic,
 * AppSettings and ProductStockLoader.
 */
public class ProductHelper {

    /**
     * Called by fetchFlowOutPrice only after a server price query succeeds, with the same product
     * whose buy price may just have been replaced; it is not called on error or when no query is
     * sent.
     */
    public interface ProductCallback {
        void onProductPriceReady(Product product);
    }

    /**
     * With a null context the sync starts at once with no loading indicator; otherwise the wait
     * for the foreground is posted to the UI thread first. The end of the sync is reported through
     * onProductSyncProgress, not here.
     */
    public static void syncWhenReady(BaseActivity context) {
        if (context == null) {
            syncProductData();
            return;
        }
        runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                retryAfterResume(context, 0);
            }
        });
    }

    /**
     * A null runnable is ignored, and a null context runs it inline on the calling thread, so
     * callers without an activity get synchronous execution on whatever thread they are on.
     */
    private static void runOnUiThread(BaseActivity context, Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (context == null) {
            runnable.run();
            return;
        }
        context.runOnUiThread(runnable);
    }

    // Waits up to 5 rounds of 80 ms for the activity to come to the foreground before syncing
    private static void retryAfterResume(BaseActivity context, int round) {
        // Rounds 0 to 4 reschedule themselves; at round 5 the check fails and the sync starts
        // anyway, so it begins after about 400 ms even if the activity never reaches the
        // foreground.
        if (!context.isForeground && round < 5) {
            context.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryAfterResume(context, round + 1);
                }
            }, 80L);
            return;
        }
        // The loading indicator shown here is dismissed by onProductSyncProgress when progress
        // reaches 100 or -1.
        context.showLoading();
        syncProductData();
    }

    /**
     * In the shown code only a progress-100 event in onProductSyncProgress stores a timestamp
     * here.
     */
    public static boolean isNeverSynced() {
        return ProductStockLoader.lastSyncTime == 0L;
    }

    /**
     * 300000 ms is five minutes: a sync finished at time t counts as expired from t + 300001.
     * While lastSyncTime is still 0 the difference is the full epoch time, so this is also true.
     */
    public static boolean isSyncExpired() {
        return System.currentTimeMillis() - ProductStockLoader.lastSyncTime > 300000L;
    }

    /**
     * Runs on the background executor so that table creation and the sync stay off the UI thread.
     * The "product" sync mark set here is removed again by onProductSyncProgress when a -1
     * progress event arrives.
     */
    private static void syncProductData() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DbHelper.markSyncStart("product");
                ProductTable.getInstance().createTables();

                // The list holds only the SyncProduct class, so only product data is requested
                // from the account sync.
                List syncList = new ArrayList<>(1);
                syncList.add(SyncProduct.class);
                AccountSync.syncTables(RamStatic.valririoAccount, syncList, true, null);
            }
        });
    }

    /**
     * Builds the request from a copy of the common parameters plus an account header, queues it,
     * then attaches listeners. On error it shows api_error when the network is up and
     * net_error_warning when it is down.
     */
    public static void checkOcrAgreement(BaseActivity context) {
        if (context == null) return;

        String agreementUrl = ApiConfig.buildUrl(ApiConfig.baseUrl,
                "open/api/ocr/isAllowAgreement");
        // Copying into a new HashMap keeps the shared ApiConfig.commonParams map unchanged by this
        // request.
        HashMap<String, String> queryPara = new HashMap<>(ApiConfig.commonParams);

        ApiRequest ocrApiRequest = new ApiRequest(agreementUrl, queryPara,
                OcrIsAllowAgreement.class,
                "open/api/ocr/isAllowAgreement");

        HashMap<String, String> header = new HashMap<>();
        header.put("account", RamStatic.valririoAccount.getAccount());
        ocrApiRequest.addHeaders(header);
        ManagerApp.getRequestQueue().add(ocrApiRequest);

        ocrApiRequest
                .setSuccessListener((Response.Listener<ApiRespondData>) ocrApiRespondData -> handleOcrAgreementResult(context, ocrApiRespondData))
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        context.showToastRes(NetworkUtil.isNetworkAvailable() ? R.string.api_error : R.string.net_error_warning);
                    }
                });
    }

    /**
     * Responses that are not successful are dropped silently. If both the agreement and an
     * available count are true, cashier settings are reset and the camera opens. In every other
     * case the agreement screen opens, by class name, with the three flags as extras.
     */
    private static void handleOcrAgreementResult(BaseActivity context, ApiRespondData ocrApiRespondData) {
        if (!ocrApiRespondData.isSuccess()) {
            return;
        }
        OcrIsAllowAgreement ocrIsAllowAgreement = (OcrIsAllowAgreement) ocrApiRespondData.getResult();
        if (ocrIsAllowAgreement.getAllowAgreement() && ocrIsAllowAgreement.getHasAvailableCount()) {
            CashierSettings.getInstance().reset();
            Intent intent = new Intent(context, OcrCameraActivity.class);
            context.startActivity(intent);
            return;
        }

        Intent intent = new Intent().setClassName(context, "cn.valririo.www.android_phone_pos.activity.product.FlowInOcrAgreementActivity");
        intent.putExtra("ALLOW_AGREEMENT", ocrIsAllowAgreement.getAllowAgreement());
        intent.putExtra("FREE_COUNT", ocrIsAllowAgreement.getSystemFreeCount());
        intent.putExtra("HAS_AVAILABLE_COUNT", ocrIsAllowAgreement.getHasAvailableCount());
        context.startActivity(intent);
    }

    /**
     * Reads one product, or a colour/size batch list, from the intent and sets buy prices. Without
     * flow-out pricing the callback runs synchronously. With flow-out pricing it runs after the
     * server answers, and it is never run if the request fails.
     */
    public static void prepareIntentProducts(final BaseActivity context,
                                             Intent intent,
                                             final Function1<List<Product>, Unit> callback) {
        boolean colorSizeBatchSelect = intent.getBooleanExtra("colorSizeBatchSelect", false);
        final List<Product> productList = new ArrayList();
        if (colorSizeBatchSelect) {
            // When colorSizeBatchSelect is true, the colorSizeBatchProducts extra must hold a list
            // of Product; otherwise the single product extra is used.
            productList.addAll((List) intent.getSerializableExtra("colorSizeBatchProducts"));
        } else {
            productList.add((Product) intent.getSerializableExtra("product"));
        }

        // Flow-out pricing is off, so prices come from local fields. Products already in
        // changedProducts keep the buy price they already carry.
        if (!FlowOutPriceApi.isFlowOutPriceEnabled()) {
            for (Product product : productList) {
                loadEnableSn(product);
                SdkProduct sdkProduct = product.getSdkProduct();

                if (!RamStatic.sdkUserState.changedProducts.contains(product)) {
                    // 2: sell price, 3: second sell price, otherwise the buy price itself
                    int priceType = AppSettings.flowPriceType;
                    if (priceType == 2) {
                        sdkProduct.setBuyPrice(sdkProduct.getSellPrice());
                    } else if (priceType == 3) {
                        sdkProduct.setBuyPrice(sdkProduct.getSellPrice2());
                    } else {
                        sdkProduct.setBuyPrice(sdkProduct.getBuyPrice());
                    }
                }
            }

            callback.invoke(productList);
            return;
        }

        // Only uids missing from the shared cache are sent to the server. With uids 5, 7 and 9 and
        // only 7 cached, the query holds [5, 9].
        LongSparseArray<BigDecimal> productBuyPriceMapping = getFlowOutPriceCache();
        List<Long> uniqueIdList = new ArrayList<>();
        for (Product product : productList) {
            loadEnableSn(product);
            SdkProduct sdkProduct = product.getSdkProduct();
            BigDecimal buyPrice = productBuyPriceMapping.get(sdkProduct.getUid());
            if (buyPrice == null) {
                uniqueIdList.add(sdkProduct.getUid());
            }
        }
        // When every uid is already cached no request is sent, and the list goes on to the
        // callback as read from the intent.
        if (uniqueIdList.size() > 0) {
            context.showLoading(R.string.get_flow_out_price);
            SyncUser syncUser = RamStatic.syncUser;
            // A missing sync user sends user id 0.
            long userId = syncUser != null ? syncUser.getUserId() : 0;
            FlowOutPriceApi.queryFlowOutPrices(
                    (Long[]) uniqueIdList.toArray(new Long[uniqueIdList.size()]),
                    userId,
                    new ApiListener<ProductFlowOutPrice[]>() {
                        @Override
                        public void error(ApiRespondData<ProductFlowOutPrice[]> respondData) {
                            context.dismissLoading();
                            context.showToast(respondData.getAllErrorMessage());
                        }

                        @Override
                        public void success(ApiRespondData<ProductFlowOutPrice[]> respondData) {
                            context.dismissLoading();
                            ProductFlowOutPrice[] resultList = respondData.getResult();
                            // A null result skips the caching loop but still applies cached prices
                            // and calls back.
                            if (resultList != null) {
                                for (ProductFlowOutPrice flowOutPrice : resultList) {
                                    BigDecimal value = BigDecimal.ZERO;
                                    // Used only for the fallback price; it is null when the
                                    // returned uid matches no product in this list, and then the
                                    // fallback is zero.
                                    SdkProduct sdkProduct = findSdkProductByUid(productList, flowOutPrice.getProductUid());
                                    // Types 4 and 11 use the flow-out price, others the buy price
                                    if (AppSettings.flowPriceType != null && (AppSettings.flowPriceType == 4 || AppSettings.flowPriceType == 11)) {
                                        value = flowOutPrice.getOutPrice();
                                        if (value == null) {
                                            if (sdkProduct != null) {
                                                value = sdkProduct.getBuyPrice();
                                            } else {
                                                value = BigDecimal.ZERO;
                                            }
                                        }
                                    } else {
                                        // A null server price falls back to the product's current
                                        // buy price, or to zero when the uid is not in the list.
                                        value = flowOutPrice.getBuyPrice();
                                        if (value == null) {
                                            if (sdkProduct != null) {
                                                value = sdkProduct.getBuyPrice();
                                            } else {
                                                value = BigDecimal.ZERO;
                                            }
                                        }
                                    }
                                    // Stored under the uid from the response, so later calls for
                                    // that product skip the request.
                                    productBuyPriceMapping.put(flowOutPrice.getProductUid(), value);
                                }
                            }
                            // Applies cached prices to every product, including uids cached before
                            // this request and left out of the query.
                            for (Product product : productList) {
                                long uid = product.getSdkProduct().getUid();
                                BigDecimal buyPrice = productBuyPriceMapping.get(uid);
                                if (buyPrice != null) {
                                    product.getSdkProduct().setBuyPrice(buyPrice);
                                }
                            }
                            callback.invoke(productList);
                        }
                    });
        } else {
            callback.invoke(productList);
        }
    }

    /**
     * Created lazily with initial capacity 256 and kept in RamStatic, so entries persist across
     * calls and are shared with fetchFlowOutPrice.
     */
    private static LongSparseArray<BigDecimal> getFlowOutPriceCache() {
        if (RamStatic.unitPriceCache == null) {
            RamStatic.unitPriceCache = new LongSparseArray<>(256);
        }
        return RamStatic.unitPriceCache;
    }

    /**
     * Queries only while enableSn is still null, and takes the flag from the first matching
     * attribute row. When no row matches, the flag stays null and the next call queries again.
     */
    public static void loadEnableSn(Product product) {
        if (product != null && product.getSdkProduct() != null && product.getEnableSn() == null) {
            List<SyncProductCommonAttribute> productCommonAttributes =
                    ProductStockManager.getInstance()
                            .query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
            if (ListUtils.isNotEmpty(productCommonAttributes)) {
                product.setEnableSn((productCommonAttributes.get(0)).getEnableSN());
            }
        }
    }

    /**
     * Linear scan that returns the first product whose uid matches. It returns null for an empty
     * list or no match, and it expects each product to have a non-null SdkProduct.
     */
    public static SdkProduct findSdkProductByUid(List<Product> productList, long uid) {
        if (ListUtils.isNotEmpty(productList)) {
            for (Product product : productList) {
                if (product.getSdkProduct().getUid() == uid) {
                    return product.getSdkProduct();
                }
            }
        }
        return null;
    }

    /**
     * Returns true (allowed) right away unless the direct-sale check passes. Otherwise it shows a
     * toast with the first stop-supply product's name and returns false.
     */
    public static boolean checkStopSupply(BaseActivity context, List<Product> products) {
        if (!SellingManager.isDirectSaleType(9)) {
            return true;
        }
        SdkProduct stopSupplyProduct = findStopSupplyProduct(products);
        if (stopSupplyProduct != null) {
            context.showToast(context.getString(R.string.product_has_stopped_supply, stopSupplyProduct.getName()));
            return false;
        }
        return true;
    }

    /**
     * Depth-first search that returns the first stop-supply product. Null products and products
     * whose quantity is exactly zero are skipped; a null quantity is not skipped.
     */
    private static SdkProduct findStopSupplyProduct(List<Product> products) {
        if (ListUtils.isEmpty(products)) return null;
        for (Product product : products) {
            if (product == null
                    || (product.getQty() != null && product.getQty().signum() == 0)) {
                continue;
            }
            // A product with extension products is judged only by those children; its own
            // stop-supply flag is not checked.
            if (ListUtils.isNotEmpty(product.getExtProducts())) {
                SdkProduct stopSupplyProduct = findStopSupplyProduct(product.getExtProducts());
                if (stopSupplyProduct != null) return stopSupplyProduct;
            } else if (product.getSdkProduct() != null && product.getSdkProduct().isStopSupply()) {
                return product.getSdkProduct();
            }
        }
        return null;
    }

    /**
     * When the feature switch is on, returns the first product with enableSn equal to 1 whose
     * quantity plus gift quantity differs from its serial count. For example, qty 2 and gift 1
     * with 3 serials matches, but with 2 serials the product is returned. Because compareTo is
     * used, 2.00 equals 2.
     */
    public static Product findSnMismatchProduct(List<Product> products) {
        if (FeatureSwitch.isSnEnabled()) {
            for (Product product : products) {
                loadEnableSn(product);
                BigDecimal quantityTmp = product.getQty();
                if (product.getGiftUnitQuantity() != null) {
                    quantityTmp = quantityTmp.add(product.getGiftUnitQuantity());
                }
                // An empty serial list counts as a mismatch even when the quantity is zero.
                if (product.getEnableSn() != null && product.getEnableSn() == 1 && (ListUtils.isEmpty(product.getSdkProduct().getProductSns()) || quantityTmp.compareTo(new BigDecimal(product.getSdkProduct().getProductSns().size())) != 0)) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * Only progress 100 and -1 are handled; other values do nothing. The work runs on the UI
     * thread when an activity is given, and inline otherwise.
     */
    public static void onProductSyncProgress(BaseActivity activity,
                                             ProgressEvent event,
                                             Runnable onComplete) {
        if (event == null) return;
        int progress = event.getProgress();
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                if (progress == 100) {
                    if (activity != null) {
                        activity.dismissLoading();
                    }
                    // Setting the timestamp here is what makes isNeverSynced false and restarts
                    // the five-minute window of isSyncExpired.
                    ProductStockLoader.lastSyncTime = System.currentTimeMillis();
                    if (onComplete != null) {
                        onComplete.run();
                    }
                } else if (progress == -1) {
                    if (activity != null) {
                        activity.dismissLoading();
                    }
                    // Clearing the mark and resetting the version lets the next syncProductData
                    // run start over.
                    DbHelper.removeSyncMark("product");
                    DbHelper.resetSyncVersion("product");
                    if (activity != null) {
                        activity.showToastRes(R.string.net_error_warning);
                    }
                }
            }
        });
    }

    /**
     * Splits the quantity across enabled batches with stock in query order, first fit. Example:
     * qty 10 with batches of 4, 3 and 5 gives 4, 3 and 3, and returns true. It returns true when
     * batching is off or no batch has stock.
     */
    public static boolean allocateBatches(Product product) {
        if (AppSettings.batchEnabled
                && ProductStockManager.getInstance().hasBatch(product.getSdkProduct().getUid())) {
            List<SdkProductBatch> sdkProductBatches = ProductBatchTable.getInstance()
                    .querySdkBatches("productUid=? and enabled=? and currentStock>?",
                            new String[]{
                                    product.getSdkProduct().getUid() + "",
                                    "1",
                                    "0"
                            });
            if (ListUtils.isNotEmpty(sdkProductBatches)) {
                BigDecimal qty = product.getQty();

                List<SdkProductBatch> resultBatches = new ArrayList<>();
                boolean available = false;
                for (SdkProductBatch sdkProductBatch : sdkProductBatches) {
                    BigDecimal currentStockTemp = sdkProductBatch.getProductBatch().getCurrentStock();
                    // The remaining quantity fits in this batch, so exactly that amount is taken
                    // and the loop stops.
                    if (currentStockTemp.subtract(qty).compareTo(BigDecimal.ZERO) >= 0) {
                        sdkProductBatch.setQty(qty);
                        resultBatches.add(sdkProductBatch);
                        available = true;
                        break;
                    }
                    // This batch is used up fully and the shortfall is carried to the next one.
                    sdkProductBatch.setQty(currentStockTemp);
                    resultBatches.add(sdkProductBatch);
                    qty = qty.subtract(currentStockTemp);
                }
                // Assigned even when stock falls short. With batches of 4 and 3 for qty 10, the
                // product keeps 4 and 3, a toast is shown and false is returned.
                product.setProductBatches(resultBatches);
                if (!available) {
                    ManagerApp.getInstance().showToast(R.string.no_enough_batch_to_sale);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Works like allocateBatches, with two differences: the demand is qty plus extra, and batch
     * quantity already assigned to products in changedProducts is treated as used. The batches are
     * set on the product only when the full demand fits.
     */
    public static boolean allocateBatchesWithExtra(Product product, BigDecimal extra) {
        if (!(AppSettings.batchEnabled && ProductStockManager.getInstance().hasBatch(product.getSdkProduct().getUid()))) {
            return true;
        }
        List<SdkProductBatch> sdkProductBatches = ProductBatchTable.getInstance()
                .querySdkBatches(
                        "productUid=? and enabled=? and currentStock>?",
                        new String[]{product.getSdkProduct().getUid() + "", "1", "0"});
        if (!ListUtils.isNotEmpty(sdkProductBatches)) {
            return true;
        }
        // Quantity already taken from each batch by the products in the current sale
        HashMap<Long, BigDecimal> map = new HashMap<>();
        for (Product recentlySelectedProduct : RamStatic.sdkUserState.changedProducts) {
            List<SdkProductBatch> productBatches = recentlySelectedProduct.getProductBatches();
            if (ListUtils.isNotEmpty(productBatches)) {
                for (SdkProductBatch sdkProductBatch : productBatches) {
                    BigDecimal qty = map.get(sdkProductBatch.getProductBatch().getUid());
                    qty = qty == null ? sdkProductBatch.getQty() : qty.add(sdkProductBatch.getQty());
                    map.put(sdkProductBatch.getProductBatch().getUid(), qty);
                }
            }
        }
        // Example: qty 2 plus extra 1 gives 3. Batch A has stock 5 with 4 used, so surplus 1 is
        // taken and 2 remain. Batch B has stock 2 with 0 used, so the subtraction gives 0 and 2
        // are taken.
        BigDecimal qty = product.getQty().add(extra);

        List<SdkProductBatch> resultBatches = new ArrayList<>();
        boolean available = false;

        for (SdkProductBatch sdkProductBatch : sdkProductBatches) {
            BigDecimal usedQty = map.get(sdkProductBatch.getProductBatch().getUid());
            if (usedQty == null) {
                usedQty = BigDecimal.ZERO;
            }
            BigDecimal currentStockTemp = sdkProductBatch.getProductBatch().getCurrentStock();
            BigDecimal surplusTemp = currentStockTemp.subtract(usedQty);
            // Batches fully taken by other sale lines are skipped and do not count toward the
            // result.
            if (surplusTemp.compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            BigDecimal subtract = qty.subtract(surplusTemp);
            if (subtract.compareTo(BigDecimal.ZERO) <= 0) {
                sdkProductBatch.setQty(qty);
                resultBatches.add(sdkProductBatch);
                available = true;
                break;
            } else {
                sdkProductBatch.setQty(surplusTemp);
                resultBatches.add(sdkProductBatch);
                qty = subtract;
            }
        }

        if (!available) {
            ManagerApp.getInstance().showToast(R.string.no_enough_batch_to_sale);
            return false;

        }
        product.setProductBatches(resultBatches);

        return true;
    }

    /**
     * Returns true only when a server request was sent; the callback then runs on success. It
     * returns false when flow-out pricing is off, when it sets local prices synchronously, and
     * when a cached price exists; in those cases the callback is not called.
     */
    public static boolean fetchFlowOutPrice(BaseActivity activity,
                                            Product product,
                                            ProductCallback callback) {
        SdkProduct sdkProduct = product.getSdkProduct();

        if (FlowOutPriceApi.isFlowOutPriceEnabled()) {
            LongSparseArray<BigDecimal> productBuyPriceMapping = getFlowOutPriceCache();
            BigDecimal buyPrice = productBuyPriceMapping.get(sdkProduct.getUid());
            // A cached price skips the request and leaves the product's buy price as it is.
            if (buyPrice == null) {
                if (activity != null) {
                    activity.showLoading(R.string.get_flow_out_price);
                }
                SyncUser syncUser = RamStatic.syncUser;
                long userId = syncUser != null ? syncUser.getUserId() : 0;
                FlowOutPriceApi.queryFlowOutPrices(new Long[]{
                                sdkProduct.getUid()
                        },
                        userId,
                        new ApiListener<ProductFlowOutPrice[]>() {
                            @Override
                            public void error(ApiRespondData<ProductFlowOutPrice[]> respondData) {
                                if (activity != null) {
                                    activity.dismissLoading();
                                    activity.showToast(respondData.getAllErrorMessage());
                                }
                            }

                            @Override
                            public void success(ApiRespondData<ProductFlowOutPrice[]> respondData) {
                                if (activity != null) {
                                    activity.dismissLoading();
                                }
                                ProductFlowOutPrice[] resultList = respondData.getResult();
                                if (resultList != null) {
                                    for (ProductFlowOutPrice flowOutPrice : resultList) {
                                        BigDecimal value = BigDecimal.ZERO;
                                        if (AppSettings.flowPriceType != null && (AppSettings.flowPriceType == 4 || AppSettings.flowPriceType == 11)) {
                                            value = flowOutPrice.getOutPrice();
                                            if (value == null) {
                                                value = sdkProduct.getBuyPrice();
                                            }
                                        } else {
                                            value = flowOutPrice.getBuyPrice();
                                            if (value == null) {
                                                value = sdkProduct.getBuyPrice();
                                            }
                                        }
                                        productBuyPriceMapping.put(flowOutPrice.getProductUid(), value);
                                        // Each returned entry is cached, but only the entry for
                                        // this product's uid changes its buy price.
                                        if (flowOutPrice.getProductUid() == product.getSdkProduct().getUid()) {
                                            product.getSdkProduct().setBuyPrice(value);
                                        }
                                    }
                                }
                                callback.onProductPriceReady(product);
                            }
                        });
                return true;
            }
            return false;
        }

        // The same local rule as in prepareIntentProducts applies: products already in
        // changedProducts keep their current buy price.
        if (!RamStatic.sdkUserState.changedProducts.contains(product)) {
            int priceType = AppSettings.flowPriceType;
            if (priceType == 2) {
                sdkProduct.setBuyPrice(sdkProduct.getSellPrice());
            } else if (priceType == 3) {
                sdkProduct.setBuyPrice(sdkProduct.getSellPrice2());
            } else {
                sdkProduct.setBuyPrice(sdkProduct.getBuyPrice());
            }
        }
        return false;
    }
}
