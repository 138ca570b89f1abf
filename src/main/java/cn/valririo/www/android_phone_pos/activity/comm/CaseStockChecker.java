/*
 * Checks whether a retail item that is sold out of a case has enough stock, and if it does not,
 * has parent cases unpacked before the sale goes on. checkCaseStock screens out products that are
 * not eligible and works out the quantity needed. It then shows a loading dialog and asks the
 * server, or runs the local calculation in fetchCaseStock when there is no network. Replies pass
 * through success or handleResponse into applyCaseStock, which writes the returned stock into the
 * cart. The check ends either with the callback or with a LoadingEvent carrying this instance's
 * tag, which onLoadingEvent turns into the callback. Unpack mode adds the pending lock kept in
 * PendingCaseStock, stricter response validation and no local fallback on network failure.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import app.db.CaseProductItemTable;
import app.db.ProductTable;

import app.common.AppSettings;
import app.common.RamStatic;
import app.hang.NetworkUtil;
import app.navigation.DimenUtil;
import selling.SellingManager;
import app.weborder.CaseUnpack;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import app.display.AppLogger;

import app.http.ApiCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 整箱/拆零库存校验工具类。
 * 封装 BusProvider 订阅、Callback 回调、LoadingDialog 管理等逻辑。
 */
public class CaseStockChecker {

    private BaseActivity activity;
    /**
     * Tracks bus registration so that unsubscribeBus unregisters only once, however many exit
     * paths call it.
     */
    private boolean subscribed = false;
    private boolean cancelled = false;
    /**
     * Set when a check finishes, whether by success in unpack mode or by showError. In unpack mode
     * it makes isAttached false, so later replies, events and errors for this instance are
     * ignored.
     */
    private boolean confirmed = false;
    /**
     * Used both as the loading dialog tag and as the key that onLoadingEvent matches. In unpack
     * mode it also carries the current uid, for example "9:123" instead of "9".
     */
    private String tag;
    /**
     * Compared with the requestType of each reply, so that a reply to a different request is
     * treated as a failure.
     */
    private Integer requestType;
    /**
     * Set only by applyCaseStock, when a reply contains the requested product's uid.
     * onLoadingEvent needs it to be non-null before it fires the callback.
     */
    private Product product;
    private StockCheckCallback callback;
    private LoadingDialog loadingDialog;

    /**
     * Unpack mode only: the first of handleResponse or the unpack branch of error sets it, and any
     * later completion returns at once.
     */
    private boolean requestInFlight;
    private boolean unpackMode = false;

    /**
     * Fired from fetchCaseStock or applyCaseStock in unpack mode, or from onLoadingEvent in the
     * other mode. It receives the product with its refreshed stock.
     */
    public interface StockCheckCallback {
        /**
         * 库存校验通过，可以继续销售操作
         */
        void onStockReady(Product product);
    }

    /**
     * Creates a checker in the non-unpack mode, which has a local fallback when the network fails.
     */
    public CaseStockChecker(BaseActivity activity, StockCheckCallback callback) {
        this(activity, callback, null, false);
    }

    /**
     * Guards every UI and callback step. It fails once the check is confirmed in unpack mode, or
     * once the activity is finishing or destroyed.
     */
    private boolean isAttached() {
        return !cancelled && !(unpackMode && confirmed) && activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Unpack mode also requires activity.isActive. The other mode ignores that flag.
     */
    private boolean isReady() {
        return isAttached() && (!unpackMode || activity.isActive);
    }

    /**
     * Registers on the bus at once. A checker whose check ends on a path that skips dismissLoading
     * or unsubscribeBus stays registered.
     */
    public CaseStockChecker(BaseActivity activity, StockCheckCallback callback, StockCheckToken ignored, boolean unpackMode) {
        this.activity = activity;
        this.requestType = 9;
        this.tag = unpackMode ? requestType + ":" + MoneyUtil.getCurrentUid() : String.valueOf(requestType);
        this.callback = callback;
        this.unpackMode = unpackMode;
        subscribeBus();
    }

    // ===== 公开 API =====

    public interface StockCheckToken {
    }

    /**
     * Returns false when the product is not eligible for case unpacking; the bus registration is
     * dropped and the caller shows its own shortage message. Returns true when this checker has
     * taken over the outcome: a request, a local calculation or an error toast.
     */
    public boolean checkCaseStock(Product product, BigDecimal itemQty) {
        // An unresolved pending unpack for the account blocks every new check in either mode.
        // Returning true stops the caller from adding a second message.
        if (!PendingCaseStock.isIdle()) {
            showError(PendingCaseStock.getPendingMessage());
            return true;
        }

        // Eligible only if the checker is attached and the product is present. Unpack mode also
        // needs a positive itemQty. Case unpacking must be enabled, retail mode 2 on and special
        // mode 2 off, and the product must not be flagged when flagging is enabled.
        if (!isAttached()
                || product == null
                || product.getSdkProduct() == null
                || (unpackMode && (itemQty == null || itemQty.signum() <= 0))
                || !AppSettings.caseUnpackEnabled
                || !SellingManager.isRetailMode2()
                || SellingManager.isSpecialMode2()
                || (AppSettings.caseProductFlagEnabled && CaseProductItemTable.getInstance().hasCaseProductFlagged(product.getSdkProduct()))) {
            unsubscribeBus();
            return false;
        }

        // Finds the case rows that list this product as their item. Only the first row's parent
        // case is checked.
        List<SdkCaseProductItemForRetail> items = CaseProductItemTable.getInstance().queryWhere(
                "caseItemProductUid=?",
                new String[]{"" + product.getSdkProduct().getUid()});
        if (items.size() <= 0) {
            unsubscribeBus();
            return false;
        }

        long caseProductUid = items.get(0).getCaseProductUid();
        // The parent case must exist as an enabled product, or the product counts as ineligible.
        SdkProduct parent = ProductTable.getInstance().findEnabledByUid(caseProductUid);
        if (parent == null) {
            unsubscribeBus();
            return false;
        }

        // The needed quantity is what the cart already holds plus itemQty. For example, cart lines
        // of 2 and 3 for the same product plus itemQty 1 give 6 in the non-unpack branch.
        BigDecimal requiredQty;
        if (unpackMode) {
            requiredQty = RamStatic.sdkUserState.getTotalQuantity(product.getSdkProduct()).add(itemQty);
        } else {
            // 购物车中同一商品的数量合计
            BigDecimal cartQty = BigDecimal.ZERO;
            for (Product cartProduct : RamStatic.sdkUserState.state.products) {
                if (cartProduct.getSdkProduct().equals(product.getSdkProduct())) {
                    cartQty = cartQty.add(cartProduct.getQty());
                }
            }
            requiredQty = cartQty.add(itemQty);
        }

        // The loading dialog is shown on the UI thread, and only while the activity is active.
        if (activity.isActive) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
        }

        // With no network the check goes straight to the local calculation, and no pending lock is
        // taken.
        if (NetworkUtil.isNetworkAvailable()) {
            // Unpack mode must take the pending lock before it sends anything. If it fails,
            // showError closes the loading dialog that was just shown.
            if (unpackMode && !PendingCaseStock.markPending(product.getSdkProduct().getUid())) {
                showError(PendingCaseStock.getPendingMessage());
                return true;
            }
            // Captured at send time so that handleResponse and clearPending can discard a reply
            // that arrives after the account has changed.
            String accountKey = PendingCaseStock.accountKey();
            SdkCaseProductRequest request = new SdkCaseProductRequest();
            request.setUnPackUid(MoneyUtil.getCurrentUid());
            request.setCaseItemProductUid(product.getSdkProduct().getUid());
            // Asks the server to make sure the item has at least requiredQty in stock.
            request.setAtLeastNeedCaseItemProductStock(requiredQty);
            requestCaseProducts(request, new ApiCallback() {
                @Override
                public void success(ApiRespondData data) {
                    // Unpack replies are handled in full by handleResponse, which does its own
                    // validation and pending bookkeeping.
                    if (unpackMode) {
                        handleResponse(data, product, itemQty, accountKey);
                        return;
                    }
                    // If the checker is no longer ready, it only closes the dialog and
                    // unregisters.
                    if (!isReady()) {
                        dismissLoading();
                        return;
                    }

                    // A missing reply, or a reply to another request type, counts as a stock
                    // shortage.
                    if (data == null || !requestType.equals(data.getRequestType())) {
                        showError(null);
                        return;
                    }

                    if (data.isSuccess()) {
                        List<SdkCaseProductResponse> caseProductResponses = parseResponses(data.getResult(), product.getSdkProduct().getUid());
                        if (ListUtils.isNotEmpty(caseProductResponses)) {
                            CaseUnpack.saveCaseResults(caseProductResponses);
                            applyCaseStock(product, caseProductResponses, itemQty);
                        } else {
                            showError(null);
                        }
                    } else {
                        String messsage = data.getAllErrorMessage();
                        Integer errCode = data.getErrorCode();
                        AppLogger.debug("dev", "errorCOde >>> " + errCode);
                        // For these error codes the results that came back are still saved. Code
                        // 5014 also deletes this product's case-item rows, so later checks treat
                        // the product as ineligible.
                        if (errCode != null && (errCode == 5011 || errCode == 5012 || errCode == 5013 || errCode == 5014 || errCode == 5015 || errCode == 5016)) {
                            List<SdkCaseProductResponse> caseProductResponses = parseResponses(data.getResult(), product.getSdkProduct().getUid());
                            if (ListUtils.isNotEmpty(caseProductResponses)) {
                                CaseUnpack.saveCaseResults(caseProductResponses);
                            }
                            if (errCode == 5014) {
                                CaseProductItemTable.getInstance().deleteWhere(
                                        "caseItemProductUid=?",
                                        new String[]{"" + product.getSdkProduct().getUid()});
                            }
                        }
                        // Shows the server's message. showError falls back to the generic shortage
                        // toast when the message is empty.
                        showError(messsage);
                    }
                }

                @Override
                public void error(ApiRespondData data) {
                    if (unpackMode) {
                        // There is no local fallback in unpack mode. clearPending with null
                        // releases the in-memory lock and drops the persisted pending set.
                        if (requestInFlight) {
                            return;
                        }
                        // Unlike handleResponse, this path shows the pending message whether or
                        // not the checker is still ready.
                        requestInFlight = true;
                        PendingCaseStock.clearPending(accountKey, null);
                        showError(PendingCaseStock.getPendingMessage());
                        return;
                    }
                    // In the non-unpack mode a failed request falls back to the local calculation
                    // with the same quantities.
                    if (!isReady()) {
                        return;
                    }
                    // 网络异常，走强制拆零
                    fetchCaseStock(product, requiredQty, itemQty);
                }
            });
        } else {
            fetchCaseStock(product, requiredQty, itemQty);
        }

        return true;
    }

    /**
     * Completes a non-unpack check: the event posted at the end of applyCaseStock arrives here on
     * the same instance. Only events with this tag and callback code 1 act.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // A detached checker unregisters on the first event it receives, so it stops listening.
        if (!isReady() || event == null) {
            if (!isReady()) {
                unsubscribeBus();
            }
            return;
        }

        String tag = event.getTag();
        AppLogger.debug("dev", "tag  ==== " + tag);
        if (this.tag.equals(tag) && event.getCallBackCode() == 1) {
            // product is still null if no reply row matched the requested uid; that case ends as a
            // shortage error.
            if (product != null && callback != null) {
                unsubscribeBus();
                callback.onStockReady(product);
            } else {
                showError(null);
            }
        }
    }

    // ===== 核心逻辑 =====

    /**
     * 拆零无网络或网络失败时的本地计算
     */
    public void fetchCaseStock(Product product, BigDecimal requiredQty, BigDecimal itemQty) {
        // Runs the unpack locally through CaseUnpack.transferCaseStock. It is used when there is
        // no network, and in the non-unpack mode also when the request fails.
        if (!isReady()
                || product == null
                || product.getSdkProduct() == null) {
            dismissLoading();
            return;
        }

        if (unpackMode) {
            // Records the item and its parent cases as watched. This fails while another unpack is
            // pending.
            if (!PendingCaseStock.watchCaseItem(product.getSdkProduct().getUid())) {
                showError(PendingCaseStock.getPendingMessage());
                return;
            }
            // Reloads the item from the table. If its current stock already covers itemQty, the
            // check succeeds without unpacking.
            SdkProduct current = ProductTable.getInstance().findEnabledByUid(product.getSdkProduct().getUid());
            if (current == null) {
                showError(null);
                return;
            }
            product.setSdkProduct(current);
            if (RamStatic.sdkUserState.hasStock(current, itemQty)) {
                confirmed = true;
                dismissLoading();
                if (callback != null) {
                    callback.onStockReady(product);
                }
                return;
            }
            // Recomputes the needed quantity from the reloaded product, replacing the value the
            // caller passed in.
            requiredQty = RamStatic.sdkUserState.getTotalQuantity(current).add(itemQty);
        }

        List<SdkCaseProductItemForRetail> items = CaseProductItemTable.getInstance().queryWhere(
                "caseItemProductUid=?",
                new String[]{"" + product.getSdkProduct().getUid()});
        // With no case rows left, for example after a 5014 reply removed them, the check ends as a
        // shortage.
        if (items.size() == 0) {
            showError(null);
            return;
        }

        SdkCaseProductItemForRetail caseProductItem = items.get(0);
        long caseProductUid = caseProductItem.getCaseProductUid();
        SdkProduct caseProduct = ProductTable.getInstance().findEnabledByUid(caseProductUid);

        ApiRespondData<List<SdkCaseProductResponse>> caseProductResponseData =
                CaseUnpack.transferCaseStock(null, caseProduct, product, requiredQty, caseProductItem, null, unpackMode);

        String message = null;
        if (caseProductResponseData != null && caseProductResponseData.isSuccess()) {
            List<SdkCaseProductResponse> caseProductResponses = caseProductResponseData.getResult();
            // Unpack mode requires strict validation of the result, while the other mode only
            // needs a non-empty list.
            boolean validResult = unpackMode
                    ? validateCaseResponses(caseProductResponses, product.getSdkProduct().getUid())
                    : ListUtils.isNotEmpty(caseProductResponses);
            if (validResult) {
                CaseUnpack.saveCaseResults(caseProductResponses);
                applyCaseStock(product, caseProductResponses, itemQty);
            } else {
                showError(null);
            }
        } else {
            // A null result from transferCaseStock ends with the generic shortage toast.
            message = caseProductResponseData != null ? caseProductResponseData.getAllErrorMessage() : null;
            showError(message);
        }
    }

    /**
     * Handles an unpack reply once. The reply is used only if the account is unchanged, the
     * requestType matches and the rows pass validation. After saving, each returned stock must
     * equal the table's stock: a row saying uid 7 has 10, while the table holds 9, makes
     * stockReady false.
     */
    private void handleResponse(ApiRespondData data, Product product, BigDecimal itemQty, String accountKey) {
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;
        List<SdkCaseProductResponse> caseProductResponses = accountKey.equals(PendingCaseStock.accountKey()) && data != null && requestType.equals(data.getRequestType())
                ? parseResponses(data.getResult(), product.getSdkProduct().getUid())
                : null;
        boolean stockReady = caseProductResponses != null;
        if (caseProductResponses != null) {
            CaseUnpack.saveCaseResults(caseProductResponses);
        }
        if (caseProductResponses != null) {
            for (SdkCaseProductResponse response : caseProductResponses) {
                SdkProduct latestProduct = ProductTable.getInstance().findEnabledByUid(response.getProductUid());
                if (latestProduct == null
                        || latestProduct.getStock() == null
                        || latestProduct.getStock().compareTo(response.getStock()) != 0) {
                    stockReady = false;
                    break;
                }
            }
        }
        // Passing null drops the persisted pending set, so a mismatch does not block later
        // unpacks.
        PendingCaseStock.clearPending(accountKey, stockReady ? caseProductResponses : null);
        if (accountKey.equals(PendingCaseStock.accountKey())) {
            // The return value is not used. The call refreshes the watched products' stock in the
            // cart from the table.
            PendingCaseStock.isAllResolved();
        }

        if (!isReady()) {
            dismissLoading();
            return;
        }

        // data is non-null whenever stockReady is true, so data.isSuccess is only reached when it
        // is safe to call. Any failure shows the pending message.
        if (!stockReady || !data.isSuccess() || !PendingCaseStock.isIdle()) {
            showError(PendingCaseStock.getPendingMessage());
            return;
        }

        applyCaseStock(product, caseProductResponses, itemQty);
    }

    /**
     * 更新 case 商品库存
     */
    public void applyCaseStock(Product product, List<SdkCaseProductResponse> caseProductResponses, BigDecimal itemQty) {
        // Writes the returned stock into the cart and decides the outcome. When the checker is
        // detached, it only closes the dialog instead of showing a toast.
        if (!isReady()
                || product == null
                || product.getSdkProduct() == null
                || (unpackMode && (itemQty == null || itemQty.signum() <= 0))
                || (unpackMode && !validateCaseResponses(caseProductResponses, product.getSdkProduct().getUid()))) {
            if (isAttached()) {
                showError(null);
            } else {
                dismissLoading();
            }
            return;
        }

        AppLogger.debug("dev", "caseProductResponses size >>>> " + caseProductResponses.size());

        // In unpack mode, when stockBelowZero is 1, any returned row with negative stock rejects
        // the whole result before the cart is touched.
        if (unpackMode && RamStatic.userOption != null && RamStatic.userOption.getStockBelowZero() == 1) {
            for (SdkCaseProductResponse response : caseProductResponses) {
                if (response.getStock().signum() < 0) {
                    showError(null);
                    return;
                }
            }
        }

        // Updates every cart line with a returned uid. In unpack mode buyPrice is copied only when
        // it is non-null; the other mode copies it even when it is null.
        for (SdkCaseProductResponse response : caseProductResponses) {
            long productUid = response.getProductUid();
            BigDecimal stock = response.getStock();
            BigDecimal buyPrice = response.getBuyPrice();
            for (Product p : RamStatic.sdkUserState.state.products) {
                if (p != null && p.getSdkProduct() != null && productUid == p.getSdkProduct().getUid()) {
                    p.getSdkProduct().setStock(stock);
                    if (!unpackMode || buyPrice != null) {
                        p.getSdkProduct().setBuyPrice(buyPrice);
                    }
                }
            }
            // The requested product is updated and kept in the field that onLoadingEvent checks.
            if (productUid == product.getSdkProduct().getUid()) {
                product.getSdkProduct().setStock(stock);
                if (!unpackMode || buyPrice != null) {
                    product.getSdkProduct().setBuyPrice(buyPrice);
                }
                this.product = product;
            }
        }

        if (unpackMode) {
            // Unpack mode also needs PendingCaseStock.isStockSufficient. When stockBelowZero is 1,
            // the refreshed product must also cover itemQty.
            if (!PendingCaseStock.isStockSufficient()
                    || (RamStatic.userOption != null
                    && RamStatic.userOption.getStockBelowZero() == 1
                    && !RamStatic.sdkUserState.hasStock(product.getSdkProduct(), itemQty))) {
                showError(null);
                return;
            }
            confirmed = true;
            dismissLoading();
            product.getSdkProduct().setHasCased(true);
            if (callback != null) {
                callback.onStockReady(product);
            }
            return;
        }

        // Non-unpack mode: stock 5 against a cart total of 4 plus itemQty 2 (6) is short. With
        // stockBelowZero null or 0 the sale still goes on through the callback; otherwise it ends
        // as a shortage.
        if (product.getSdkProduct().getStock().compareTo(RamStatic.sdkUserState.getTotalQuantity(product.getSdkProduct()).add(itemQty)) < 0) {
            if (RamStatic.userOption == null
                    || RamStatic.userOption.getStockBelowZero() == 0) {
                // 允许开单
                dismissLoading();
                product.getSdkProduct().setHasCased(true);
                if (callback != null) {
                    callback.onStockReady(product);
                } else {
                    showError(null);
                }
            } else {
                showError(null);
            }
        } else {
            // 拆零后库存充足，通过 BusProvider 发送完成事件
            LoadingEvent loadingEvent = new LoadingEvent();
            // The tag routes the event back to this instance's onLoadingEvent, which is still
            // registered at this point.
            loadingEvent.setTag(tag);
            loadingEvent.setStatus(1);
            loadingEvent.setMsg(DimenUtil.getString(R.string.case_product_item_for_retail_complete));
            BusProvider.getInstance().post(loadingEvent);
        }
    }

    // ===== 内部工具方法 =====

    private List<SdkCaseProductResponse> parseResponses(Object result, long productUid) {
        // Only an array result is accepted, and any other type gives null. In unpack mode the list
        // is also nulled unless validateCaseResponses passes.
        List<SdkCaseProductResponse> responses = null;
        if (result instanceof SdkCaseProductResponse[]) {
            responses = new ArrayList<>(Arrays.asList((SdkCaseProductResponse[]) result));
        }
        return !unpackMode || validateCaseResponses(responses, productUid)
                ? responses
                : null;
    }

    /**
     * Needs a non-empty list and a positive uid. Every row must be non-null, with a positive uid,
     * non-null stock and a uid not seen before; for example, uids [7, 7] fail. One row must be the
     * requested product.
     */
    private boolean validateCaseResponses(List<SdkCaseProductResponse> responses, long productUid) {
        if (ListUtils.isEmpty(responses) || productUid <= 0) {
            return false;
        }
        Set<Long> responseUids = new HashSet<>();
        boolean requestedProductFound = false;
        for (SdkCaseProductResponse response : responses) {
            if (response == null
                    || response.getProductUid() <= 0
                    || response.getStock() == null
                    || !responseUids.add(response.getProductUid())) {
                return false;
            }
            if (response.getProductUid() == productUid) {
                requestedProductFound = true;
            }
        }
        return requestedProductFound;
    }

    /**
     * Ends the check. Marking it confirmed detaches an unpack-mode checker. An empty message shows
     * the generic stock_not_enough toast through the app, not through the activity.
     */
    private void showError(String message) {
        if (!isReady()) {
            dismissLoading();
            return;
        }
        confirmed = true;
        dismissLoading();
        if (StringUtil.isNotEmpty(message)) {
            activity.showToast(message);
        } else {
            ManagerApp.getInstance().showToast(R.string.stock_not_enough);
        }
    }

    private void showLoading() {
        if (!isReady()) {
            return;
        }
        // Each call creates a new dialog and keeps only the latest reference for dismissLoading.
        loadingDialog = LoadingDialog.newInstance(tag, DimenUtil.getString(R.string.case_product_item_for_retail_warning));
        loadingDialog.show(activity);
    }

    /**
     * Every close of the dialog also drops the bus registration.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
        unsubscribeBus();
    }

    private void subscribeBus() {
        subscribed = true;
        BusProvider.getInstance().register(this);
    }

    private void unsubscribeBus() {
        if (subscribed) {
            BusProvider.getInstance().unregister(this);
            subscribed = false;
        }
    }

    /**
     * Unpack mode uses CaseUnpack.requestUnpack, and the other mode uses requestUnpackAsync; both
     * pass requestType.
     */
    private void requestCaseProducts(SdkCaseProductRequest request, ApiCallback callback) {
        if (unpackMode) {
            CaseUnpack.requestUnpack(request, requestType, callback);
        } else {
            CaseUnpack.requestUnpackAsync(request, requestType, callback);
        }
    }
}
