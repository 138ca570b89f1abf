/*
 * Runs a one-tap scan-code payment from the main screen for carts simple enough to skip the full
 * checkout. startScanPay rejects other carts, saves the cart's rounding, surcharge and payment
 * lists, and may ask for cashier authorization. calculateAndPay then sets one payment for the
 * whole amount and recalculates discounts, the stock check may follow, submitScanPay builds the
 * request, a worker thread pre-saves the ticket, and openPayActivity launches the payment screen.
 * onPayActivityResult matches the returned pay tag and then either finalizes the ticket on a
 * worker thread or rolls back through cancelPay. The flags scanPaying, payLaunched and
 * responseReceived gate each step.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import app.common.AppSettings;
import app.common.RamStatic;
import db.DeviceInfo;
import app.display.AppLogger;
import app.hang.HangReceiptManager;
import app.hang.PosSettings;
import app.selling.DiscountCalculator;
import app.selling.OrderHelper;
import app.selling.SellingData;
import selling.SellingManager;
import app.selling.TicketUtil;
import app.weborder.PaymentApi;
import app.weborder.ProductStockLoader;
import app.weborder.TakeOutOrderHelper;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.Paymethod;
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.pay.PaymentPayRequest;
import cn.valririo.www.vo.pay.PaymentPayResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ScanPayController {

    final MainActivity activity;
    private final SellingManager session;
    private final SellingData cart;

    /**
     * True from a passed start check until cancelPay, onPaySuccess or a failed final save resets
     * it; while set, a new scan is ignored.
     */
    private boolean scanPaying;
    /**
     * Set just before the payment screen launches; while true, isScanPayActive returns false and
     * cancelPay does nothing, so a timeout or a move to the background cannot roll back a payment
     * in progress.
     */
    private boolean payLaunched;
    /**
     * Ensures only the first result from the payment screen is acted on.
     */
    private boolean responseReceived;
    /**
     * Deadline in elapsedRealtime milliseconds, which is monotonic and unaffected by wall-clock
     * changes.
     */
    private long payDeadline;
    /**
     * Ticket pre-saved before the payment screen opens; cancelPay may clear it, and
     * handleOnlinePayResponse completes it.
     */
    private TicketUtil preOrderTicket;
    private PaymentPayRequest payRequest;
    private SdkCustomerPayMethod payMethod;
    private SdkCashier cashier;

    // Saved state for cancel rollback
    private BigDecimal savedRoundingAmount;
    private boolean savedRoundingFlag;
    private BigDecimal savedSurcharge;
    private List<Paymethod> savedPayments;
    private List<Paymethod> savedPayments2;

    /**
     * Binds to the shared sale state in RamStatic, so every cart change made here edits that state
     * directly.
     */
    ScanPayController(MainActivity activity) {
        this.activity = activity;
        this.session = RamStatic.sdkUserState;
        this.cart = this.session.state;
    }

    /**
     * The first guards return silently for a non-zero pay mode, an attempt in progress, a
     * backgrounded or finishing activity or an unknown pay code. The rest send the cashier to the
     * full checkout with a toast, except the trace check, which shows a dialog.
     */
    void startScanPay(String payCode) {
        if (AppSettings.payMode != 0) return;
        if (scanPaying || !activity.isForeground) return;
        if (activity.isFinishing()) return;
        payMethod = PaymentApi.getPayMethodByType(payCode);
        if (payMethod == null) return;
        if (AppSettings.splitPayEnabled || AppSettings.checkoutBlocked) {
            activity.showToast(R.string.main_scan_pay_use_checkout);
            return;
        }
        if (AppSettings.customerRequired && cart.guider == null) {
            activity.showToast(R.string.main_scan_pay_use_checkout);
            return;
        }
        if (cart.boundTable != null) {
            activity.showToast(R.string.main_scan_pay_use_checkout);
            return;
        }
        if (cart.tipAmount != null && cart.tipAmount.compareTo(MoneyUtil.ZERO) != 0) {
            activity.showToast(R.string.main_scan_pay_use_checkout);
            return;
        }
        if (cart.customer != null && cart.customer.getPassword() != null && AppSettings.passwordCheckEnabled) {
            activity.showToast(R.string.main_scan_pay_use_checkout);
            return;
        }
        if (hasDiscountItems()) {
            activity.showToast(R.string.main_scan_pay_use_checkout);
            return;
        }
        // A pending replenish-ticket date or any required ticket tag group also needs the full
        // checkout.
        if (!TextUtils.isEmpty(PosSettings.getReplenishTicketDateValue()) || hasRequiredTicketTag()) {
            activity.showToast(R.string.main_scan_pay_use_checkout);
            return;
        }
        // The trace-code quantity check runs only when both switches are on; the first failing
        // product is named in the warning.
        if (AppSettings.productTraceCheckEnabled && FeatureSwitch.isEnabled()) {
            Product traceError = SellingManager.findTraceabilityProduct();
            if (traceError != null) {
                WarningDialogFragment.newInstance(activity.getString(R.string.product_trace_code_qty_error, traceError.getSdkProduct().getName()))
                        .show(activity);
                return;
            }
        }

        // Resets per-attempt state. The deadline allows 30 s in total: an attempt started at
        // 100000 ms elapsed is cancelled by any active check after 130000.
        scanPaying = true;
        payLaunched = false;
        responseReceived = false;
        preOrderTicket = null;
        payRequest = null;
        payDeadline = SystemClock.elapsedRealtime() + 30_000L;
        savedRoundingAmount = cart.roundingAmount;
        savedRoundingFlag = cart.roundingFlag;
        savedSurcharge = cart.surcharge;
        // Copies of the lists, because calculateAndPay clears the originals and cancelPay restores
        // from these.
        savedPayments = new ArrayList<>(cart.payMethods);
        savedPayments2 = new ArrayList<>(cart.selectedPayMethods);
        // The logged-in cashier is used unless an authorization dialog replaces it.
        cashier = RamStatic.cashierData.getLoginCashier();
        activity.setScanFragmentState(true);
        // The first authorization is skipped when session.needsRefresh is set or RamStatic reports
        // frontend auth; otherwise authorization 222221 must pass first.
        if (session.needsRefresh || RamStatic.hasFrontendAuth()) {
            dispatchPay(payCode);
        } else {
            verifyCashierAuth(222221L, () -> dispatchPayAfterAuth(payCode));
        }
    }

    final void submitScanPay(String payCode) {
        // Each attempt gets fresh uids, and lastSaleUid goes into the request; the amount is the
        // session's remaining amount after recalculation. The pre-save starts only once
        // asyncTranslate delivers a mark number.
        if (!isScanPayActive()) return;
        session.lastSaleUid = MoneyUtil.generateUid();
        session.currentUid = MoneyUtil.generateUid();
        payRequest = new PaymentPayRequest(payCode, payMethod, session.lastSaleUid, session.getRemainingAmount(),
                PaymentApi.toAliPayProductItems(cart.products), cashier.getJobNumber());
        payRequest.setBillInfo(PaymentApi.buildBillInfo());
        String orderNo = OrderHelper.createOrderNo(false, null, null);
        TakeOutOrderHelper.asyncTranslate(
                SellingManager.getMarkNo(),
                orderNo, null,
                ListUtils.isNotEmpty(cart.restaurantTables),
                markNo -> savePreOrderInBackground(orderNo, payCode, markNo)
        );
    }

    /**
     * Returns false for other request codes, or when no attempt with a request is pending, so the
     * activity can route the result elsewhere. A missing response first cancels with a message. A
     * mismatched pay tag, or a missing response after one was handled, only shows a toast. Only
     * the first matching result is processed.
     */
    boolean onPayActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 378) return false;
        if (!scanPaying || payRequest == null) return false;

        PaymentPayResponse response = data == null ? null : (PaymentPayResponse) data.getSerializableExtra("paymentPayResponse");
        if (response == null && !responseReceived) {
            responseReceived = true;
            // cancelPay returns early while payLaunched is true, so it must be cleared first.
            payLaunched = false;
            cancelPay(activity.getString(R.string.main_scan_pay_result_missing), false);
            return true;
        }
        if (response == null || !payRequest.getPayTag().equals(response.getPaymentPayRequest().getPayTag())) {
            activity.showToast(R.string.main_scan_pay_result_missing);
            return true;
        }

        if (responseReceived) return true;
        responseReceived = true;

        // Any non-OK result rolls back, and clears the local pre-order only when the response sets
        // clearLocalPreOrder to 1.
        if (resultCode != Activity.RESULT_OK) {
            payLaunched = false;
            cancelPay(null, response.getClearLocalPreOrder() == 1);
            return true;
        }

        // payLaunched stays true here, so timeouts and cancels cannot interfere while the ticket
        // is saved off the UI thread.
        activity.showLoading(R.string.paying);
        new Thread(() -> handleOnlinePayResponse(response)).start();
        return true;
    }

    /**
     * Cancel path used by callbacks and errors; it always clears the pre-saved ticket, and a null
     * message cancels silently.
     */
    final void cancelWithMessage(String message) {
        cancelPay(message, true);
    }

    boolean isScanPaying() {
        return scanPaying;
    }

    /**
     * True if any synced ticket tag group has isRequired equal to 1; a null or empty group list
     * gives false.
     */
    private boolean hasRequiredTicketTag() {
        if (ListUtils.isEmpty(RamStatic.ticketTagGroups)) return false;
        for (SyncUserTicketTagGroup group : RamStatic.ticketTagGroups) {
            if (group.getIsRequired() != null && group.getIsRequired() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for coupons, a positive discount amount, a pass coupon, or any product carrying a
     * customer-pass or entire discount; cart.discountAmount must be non-null.
     */
    private boolean hasDiscountItems() {
        if (ListUtils.isNotEmpty(cart.coupons) || cart.discountAmount.signum() > 0 || cart.passCoupon != null) {
            return true;
        }
        for (Product product : cart.products) {
            if (product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)
                    || product.getDiscountTypes().contains(DiscountType.ENTIRE_DISCOUNT)) {
                return true;
            }
        }
        return false;
    }

    // --- Cashier auth ---

    private void verifyCashierAuth(long authId, Runnable onVerified) {
        // On approval the approving cashier replaces the current one, and the flow goes on only if
        // the attempt is still active; cancelling the dialog ends the attempt without a message.
        AuthDialogFragment authDialog = AuthDialogFragment.newInstance(authId);
        authDialog.setCallback(new AuthDialogFragment.CashierAuthCallback() {
            @Override
            public void onAuthorized(SdkCashier operator) {
                cashier = operator;
                if (isScanPayActive()) onVerified.run();
            }

            @Override
            public void onCancel() {
                cancelWithMessage(null);
            }
        });
        authDialog.show(activity);
    }

    // --- Pay flow ---

    private void dispatchPay(String payCode) {
        // If the cashier may not use this pay method, asks for authorization -1 and retries with
        // the new cashier. This repeats until a cashier is allowed or the dialog is cancelled.
        if (!DeviceInfo.cashierCheck.isCashierAuthorized(payMethod.getCode(), cashier)) {
            verifyCashierAuth(-1L, () -> retryPayWithAuth(payCode));
            return;
        }
        calculateAndPay(payCode);
    }

    private void retryPayWithAuth(String payCode) {
        dispatchPay(payCode);
    }

    /**
     * Replaces the cart's payments with a single payment of this method for the whole cart amount,
     * then recalculates discounts asynchronously; the result comes back through onProductsReady.
     */
    private void calculateAndPay(String payCode) {
        if (!isScanPayActive()) return;
        activity.showLoading(R.string.main_scan_pay_calculating);
        // Rounding is zeroed only for a customer sale with rounding enabled.
        if (cart.customer != null && AppSettings.roundingEnabled) {
            cart.roundingAmount = MoneyUtil.ZERO;
            cart.roundingFlag = false;
        }
        // The surcharge follows the chosen method, or is zero.
        cart.surcharge = payMethod.hasSurcharge() ? payMethod.getSurcharge() : BigDecimal.ZERO;
        Paymethod pm = new Paymethod();
        pm.setCode(payMethod.getCode());
        pm.setAmount(cart.amount);
        cart.payMethods.clear();
        cart.payMethods.add(pm);
        cart.selectedPayMethods.clear();
        // Both lists hold the same Paymethod instance.
        cart.selectedPayMethods.add(pm);
        session.recalculateDiscountAsync(products -> onProductsReady(payCode, products));
    }

    private void onProductsReady(String payCode, List products) {
        // The recalculation callback's thread is not fixed here, so the checks are posted to the
        // UI thread.
        activity.runOnUiThread(() -> checkStockBeforePay(products, payCode));
    }

    /**
     * Checks again on the recalculated cart: an empty product list asks for a retry, discounts now
     * present need the checkout, and a remaining amount of zero or less cannot be paid online.
     * Stock is checked only when stock checking is enabled and getStockBelowZero is 1;
     * StockCheckCallback then goes on to submitScanPay.
     */
    private void checkStockBeforePay(List products, String payCode) {
        if (!isScanPayActive()) return;
        if (ListUtils.isEmpty(products)) {
            cancelWithMessage(activity.getString(R.string.main_scan_pay_retry));
            return;
        }
        if (hasDiscountItems()) {
            cancelWithMessage(activity.getString(R.string.main_scan_pay_use_checkout));
            return;
        }
        if (session.getRemainingAmount().signum() <= 0) {
            cancelWithMessage(activity.getString(R.string.online_pay_more_than_zero));
            return;
        }
        if (AppSettings.stockCheckEnabled && RamStatic.userOption != null && RamStatic.userOption.getStockBelowZero() == 1) {
            activity.showLoading(R.string.checking_stock);
            ProductStockLoader.checkStock(activity, cart.products, new StockCheckCallback(this, payCode));
        } else {
            submitScanPay(payCode);
        }
    }

    private void savePreOrderInBackground(String orderNo, String payCode, String markNo) {
        // Called from the asyncTranslate callback; the save itself runs on a worker thread.
        if (!isScanPayActive()) return;
        new Thread(() -> savePreOrder(markNo, orderNo, payCode)).start();
    }

    private void savePreOrder(String markNo, String orderNo, String payCode) {
        try {
            // preOrderTicket is assigned before the pre-save, so a later cancel can clear it; any
            // exception cancels with a retry message on the UI thread.
            preOrderTicket = buildPreOrderTicket(markNo, orderNo);
            preOrderTicket.preSaveOrder(new PreSaveCallback(this, payCode));
        } catch (Exception exception) {
            AppLogger.getInstance().error("主页扫码收款预保存失败：", exception);
            activity.runOnUiThread(this::showRetryPrompt);
        }
    }

    final void openPayActivity(String payCode) {
        // Last active check before launch. payLaunched is set before startActivityForResult so the
        // attempt cannot be cancelled while the payment screen runs, and request code 378 must
        // match the check in onPayActivityResult.
        if (!isScanPayActive()) return;
        Intent payIntent = new Intent().setClassName(activity, "cn.valririo.www.android_phone_pos.activity.checkout.payment.PayActivity");
        payIntent.putExtra("paymentPayRequest", payRequest);
        payIntent.putExtra("keepUnknownPayPending", true);
        activity.hideLoading();
        payLaunched = true;
        activity.startActivityForResult(payIntent, 378);
    }

    private void handleOnlinePayResponse(PaymentPayResponse response) {
        // Runs on a worker thread after an OK result. It records any online pay result, the
        // force-complete flag and any remark, and saves the order locally. It then commits
        // customer tickets when there is a customer payment, and finishes directly otherwise.
        try {
            if (response.getSdkOnlinePayResult() != null) {
                preOrderTicket.updateOnlinePayResult(response.getSdkOnlinePayResult(), payMethod.getCode());
            }
            preOrderTicket.setForceComplete(response.isForceComplete());
            if (!TextUtils.isEmpty(response.getRemark())) {
                // The response remark is appended to the cart remark, and a null cart remark
                // counts as empty: "A" plus "B" gives "AB".
                String remark = cart.remark;
                preOrderTicket.setRemark((remark == null ? "" : remark) + response.getRemark());
            }
            preOrderTicket.saveLocalOrderNow();
            if (preOrderTicket.hasCustomerPay()) {
                preOrderTicket.commitCustomerTickets(new OnlinePayResultCallback(this));
            } else {
                finishPaySuccess();
            }
        } catch (Exception exception) {
            AppLogger.getInstance().error("主页扫码收款正式保存失败：", exception);
            // State is reset here directly, because cancelPay would return early while payLaunched
            // is true; the saved cart values are not restored on this path. Both posts run in
            // order, so the reset comes before the error message.
            activity.runOnUiThread(() -> {
                scanPaying = false;
                payLaunched = false;
                preOrderTicket = null;
                payRequest = null;
                activity.setScanFragmentState(false);
            });
            showErrorOnUi(activity.getString(R.string.main_scan_pay_result_missing));
        }
    }

    private void cancelPay(String message, boolean clearTicket) {
        // Does nothing unless an attempt is running and the payment screen is not open. It
        // restores the values saved in startScanPay, issues a new lastSaleUid so the next attempt
        // does not reuse it, and pauses the sale. A message is shown only if it is non-empty and
        // the activity is not finishing.
        if (!scanPaying) return;
        if (payLaunched) return;
        if (preOrderTicket != null) {
            if (clearTicket) {
                preOrderTicket.clearCurrentTicket();
            }
            preOrderTicket = null;
        }
        session.lastSaleUid = MoneyUtil.generateUid();
        OrderHelper.logEvent("主页扫码收款取消");
        cart.roundingAmount = savedRoundingAmount;
        cart.roundingFlag = savedRoundingFlag;
        cart.surcharge = savedSurcharge;
        cart.payMethods.clear();
        cart.payMethods.addAll(savedPayments);
        cart.selectedPayMethods.clear();
        cart.selectedPayMethods.addAll(savedPayments2);
        scanPaying = false;
        payRequest = null;
        activity.hideLoading();
        activity.setScanFragmentState(false);
        session.pauseSale();
        if (!activity.isFinishing() && !TextUtils.isEmpty(message)) {
            activity.showErrorMessage(message);
        }
    }

    private void onPaySuccess() {
        // Runs on the UI thread through finishPaySuccess. Hang receipts are saved and cleared
        // before the cart view refreshes, and payLaunched is left for the next startScanPay to
        // reset.
        HangReceiptManager.saveAndClearHangReceipts();
        activity.refreshCartView();
        scanPaying = false;
        preOrderTicket = null;
        payRequest = null;
        activity.hideLoading();
        activity.setScanFragmentState(false);
        if (!activity.isFinishing()) {
            activity.showToast(R.string.pay_success);
        }
    }

    // --- Ticket building ---

    private TicketUtil buildPreOrderTicket(String markNo, String orderNo) {
        // The paid amount is the request amount, which is the remaining amount at submit time.
        BigDecimal payAmount = payRequest.getAmount();
        List<SdkTicketPayment> ticketPayments = new ArrayList<>();
        ticketPayments.add(SdkTicketPayment.getTicketPayment(payMethod, payAmount));
        DiscountCalculator.applyPayments(cart.discountResult, ticketPayments);

        // extraAmount sums what is kept out of discount: the full amount of discount-disabled
        // products without a customer-pass discount; otherwise each non-discount tag's price times
        // qty; plus service fee and service tax unless excluded. E.g. a cart of 100 holding a 20
        // discount-disabled product, plus a qty-2 item with a tag priced 3, and no service fees,
        // gives 26, so the third ticket argument is 74.
        BigDecimal extraAmount = BigDecimal.ZERO;
        List<Product> products = new ArrayList<>();
        for (Product product : cart.products) {
            products.add(product.deepCopy());
            if (!product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)
                    && product.getSdkProduct().isDisableDiscountProduct()) {
                extraAmount = extraAmount.add(product.getAmount());
            } else if (ListUtils.isNotEmpty(product.getTags())) {
                for (SdkProductAttribute attribute : product.getTags()) {
                    if (!attribute.enjoyDiscount()) {
                        BigDecimal attrPrice = MoneyUtil.parseAmount(attribute.getAttributeValue());
                        extraAmount = extraAmount.add(attrPrice.multiply(product.getQty()));
                    }
                }
            }
        }
        if (!AppSettings.serviceFeeExcluded && cart.discountResult != null) {
            extraAmount = extraAmount.add(cart.discountResult.getServiceFee()).add(cart.discountResult.getServiceTaxFee());
        }

        TicketUtil ticket = new TicketUtil(payRequest.getTicketUid(), payAmount,
                cart.amount.subtract(extraAmount), payAmount, BigDecimal.ZERO, ticketPayments);
        ticket.setCashier(cashier.deepCopy());
        ticket.setRefund(false);
        ticket.setRefundPaid(RamStatic.isSpecialPrinting());
        ticket.setReversed(false);
        ticket.setProducts(products);
        ticket.setRestaurantTables(cart.restaurantTables == null ? new ArrayList<>() : new ArrayList<>(cart.restaurantTables));
        ticket.setDeliveryType(SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType());
        if (cart.guider != null) {
            ticket.setGuiders(Collections.singletonList(cart.guider));
        }
        if (cart.customer != null) {
            ticket.setCustomerPay(cart.customer, BigDecimal.ZERO, cart.discountAmount, BigDecimal.ZERO, cart.pointDiscount);
        }
        ticket.setSn(orderNo);
        // An empty or null mark number becomes "0".
        ticket.setMarkNo(TextUtils.isEmpty(markNo) ? "0" : markNo);
        ticket.setNeedPrint(AppSettings.needPrint);
        ticket.setHangReceipt(session.needsRefresh);
        // The in-store time comes from the first hang receipt, if there is one.
        if (ListUtils.isNotEmpty(session.hangReceipts)) {
            ticket.setInStoreTime(session.hangReceipts.get(0).getDatetime());
        }
        ticket.setSkipPunchCoupon(session.cancelled);
        ticket.setSkipKitchenPrint(session.isHangReceipt);
        ticket.setRemark(cart.remark);
        ticket.setSellTicketUid(session.cashierUid);
        ticket.setPayResultCode(0);
        if (cart.discountResult != null) {
            ticket.setTaxFee(cart.discountResult.getTaxFee());
            ticket.setServiceFee(cart.discountResult.getServiceFee());
            ticket.setRounding(cart.discountResult.getRounding());
            ticket.setSurchargeAmount(cart.discountResult.getTotalAdditionalFee());
        }
        return ticket;
    }

    private void showRetryPrompt() {
        cancelWithMessage(activity.getString(R.string.main_scan_pay_retry));
    }

    private void dispatchPayAfterAuth(String payCode) {
        dispatchPay(payCode);
    }

    private boolean isScanPayActive() {
        // Returns false quietly once the attempt has ended or the payment screen is open.
        // Otherwise a finishing or backgrounded activity, or a passed deadline, cancels the
        // attempt and clears its ticket before returning false, so any caller may trigger a
        // cancel.
        if (!scanPaying || payLaunched) return false;
        if (activity.isFinishing() || !activity.isForeground || SystemClock.elapsedRealtime() > payDeadline) {
            cancelWithMessage(activity.getString(R.string.main_scan_pay_retry));
            return false;
        }
        return true;
    }

    final void finishPaySuccess() {
        // Callable from any thread; posts the success handling to the UI thread.
        activity.runOnUiThread(this::onPaySuccess);
    }

    final void showErrorOnUi(String message) {
        // Shows the error on the UI thread without changing the attempt's state.
        activity.runOnUiThread(() -> showPayFailure(message));
    }

    private void showPayFailure(String message) {
        activity.hideLoading();
        if (!activity.isFinishing()) {
            activity.showErrorMessage(message);
        }
    }
}
