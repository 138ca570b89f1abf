/*
 * Builds and sends online-payment requests for the checkout: charging a customer's payment code,
 * waiting for or querying a payment, cancelling, refunding by external order number, and
 * requesting QR codes for the customer to scan. Every request starts from a copy of
 * ApiConfig.commonParams and adds its own fields. It is then sent in one of two ways: through
 * ApiClient.post, with a Context and an ApiCallback, or as an ApiRequest added to ManagerApp's
 * request queue under a caller-supplied tag. Much of the payload comes from shared static state in
 * RamStatic: the logged-in cashier, the current user state's remark, customer, note and last sale
 * uid, and the effective pay methods. Helpers turn products into item rows, map a channel string
 * to a pay method, classify payment codes by prefix and length, and route a server pay status to
 * PayCallback.
 */
package app.weborder;

import android.content.Context;
import android.text.TextUtils;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.ApiRequest;
import db.PaymethodMergeDao;
import app.display.AppLogger;
import app.http.ApiCallback;
import app.http.ApiClient;
import app.record.OnlinePayRecord;

import cn.garravan.valririo.sync.entity.SyncPaymethodMergeSetting;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.OnlinePayBillInfo;
import cn.valririo.www.mo.OnlinePayExtParams;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.PayCancelData;
import cn.valririo.www.vo.PayQrCodeData;
import cn.valririo.www.vo.PayQrCodeDataNew;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkProduct;

import com.android.volley.RetryPolicy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在线支付接口 — 对接 /payment/pay、/payment/query、/payment/cancel、/payment/refundByExternalOrderNo 等。
 */
public class PaymentApi {

    /**
     * 在线支付（带终端参数）
     * <p>
     * 向 /payment/pay 发送在线支付请求，处理返回结果。
     *
     * @param paymentId      支付 ID
     * @param code           付款码
     * @param terminalParams 终端参数，支付宝直连且非空时传入
     * @param totalAmount    支付金额
     * @param payMethod      支付方式对象
     * @param products       商品明细列表
     * @param callback       支付结果回调
     */
    public static void onlinePayWithTerminal(Context context,
                                               long paymentId,
                                               String code,
                                               String terminalParams,
                                               BigDecimal totalAmount,
                                               SdkCustomerPayMethod payMethod,
                                               List<Product> products,
                                               PayCallback callback) {

        // 按支付方式代码构建支付 URL
        String url = ApiConfig.getPayUrl(payMethod.getCode(), "/payment/pay");

        // The copy constructor gives each call its own map, so the per-payment keys put below
        // never land in the shared ApiConfig.commonParams; every request builder in this class
        // opens the same way.
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("paymentId", paymentId);
        requestData.put("code", code);

        // 支付宝直连时附带 terminalParams
        if (payMethod.isAlipayDirectConnect() && !TextUtils.isEmpty(terminalParams)) {
            // terminalParams is sent only when the pay method reports Alipay direct connect and
            // the string is non-empty. onlinePay passes "", so requests made through it never
            // carry this key.
            requestData.put("terminalParams", terminalParams);
            AppLogger.getInstance().trace("onlinePayNew terminalParams = " + terminalParams + " ticketUid " + paymentId + " onlinePayMethod code " + payMethod.getCode());
        }
        // The amount is formatted through MoneyUtil.toAmountString here and in payOnlineRequest.
        // The refund, scan and QR code builders put the BigDecimal itself, and payOnline uses
        // toPlainString.
        requestData.put("totalAmount", MoneyUtil.toAmountString(totalAmount));
        requestData.put("paymethodCode", payMethod.getCode());

        // 附带商品明细
        List<AliPayProductItem> productItems = toAliPayProductItems(products);
        // toAliPayProductItems returns null for a null or empty product list, so in that case the
        // "products" key is left out rather than sent empty.
        if (ListUtils.isNotEmpty(productItems)) {
            requestData.put("products", productItems);
        }
        // cashierNumber is added only when cashier data exists and has a logged-in cashier;
        // otherwise the key is absent.
        if (RamStatic.cashierData != null
                && RamStatic.cashierData.getLoginCashier() != null) {
            requestData.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
        }

        OnlinePayExtParams extParams = new OnlinePayExtParams();
        // The order remark from the current user state is attached by OnlinePayExtParams according
        // to the pay method code, and the whole object goes under "extParams".
        extParams.setOrderRemarkByPayMethodCode(RamStatic.sdkUserState.state.remark, payMethod.getCode());
        requestData.put("extParams", extParams);
        // customerUid is added only when the user state carries a customer, which also feeds the
        // customerUid inside billInfo.
        if (RamStatic.sdkUserState != null && RamStatic.sdkUserState.state != null && RamStatic.sdkUserState.state.customer != null) {
            requestData.put("customerUid", RamStatic.sdkUserState.state.customer.getUid());
        }
        // 附带单据信息
        requestData.put("billInfo", buildBillInfo());


        // 发起请求
        ApiClient.post(url, null,context, requestData, SdkOnlinePayResult.class,
                13, ApiRequest.onlinePayRetryPolicy(),
                new ApiCallback() {
                    // success means a reply arrived. allData.isSuccess then separates an accepted
                    // payment request from a business-level refusal.
                    @Override
                    public void success(ApiRespondData allData) {
                        if (allData.isSuccess()) {
                            // The requestType of 0 makes pay status 2 go straight to onPaySuccess
                            // in handlePayResult. The trace is written after the callback has
                            // already run.
                            handlePayResult((SdkOnlinePayResult) allData.getResult(), payMethod, callback, 0);
                            AppLogger.getInstance().trace("onlinePayNew success ticketUid " + paymentId + ", onlinePayMethod code " + payMethod.getCode());
                        } else {
                            // Falls back to the generic "please retry" text when the server
                            // supplies no error message, so payFail always receives a non-empty
                            // string.
                            String errorMessage = StringUtil.isNotEmpty(allData.getAllErrorMessage()) ? allData.getAllErrorMessage() : "支付失败，请重试";
                            callback.payFail(errorMessage);
                            AppLogger.getInstance().trace("onlinePayNew fail ticketUid " + paymentId + ", msg = " + errorMessage);
                        }
                    }

                    @Override
                    public void error(ApiRespondData allData) {
                        // The error path builds its message the same way as a refused success
                        // reply, so the caller sees a single payFail in both cases.
                        String errorMessage = StringUtil.isNotEmpty(allData.getAllErrorMessage()) ? allData.getAllErrorMessage() : "支付失败，请重试";
                        callback.payFail(errorMessage);
                        AppLogger.getInstance().trace("onlinePayNew error ticketUid " + paymentId + ", msg = " + errorMessage);
                    }
                });

        // The log runs right after post returns, not in the callback, so it records the payload
        // whatever the outcome and can appear before the result does.
        AppLogger.getInstance().log("<<<新>>>在线支付payment/pay222：" + JsonUtil.getGson().toJson(requestData));
    }

    // 不带终端参数的在线支付，委托 onlinePayWithTerminal
    public static void onlinePay(Context context,
                                 long paymentId,
                                 String code,
                                 BigDecimal totalAmount,
                                 SdkCustomerPayMethod payMethod,
                                 List<Product> products,
                                 PayCallback callback) {

        // Passing "" fails the non-empty check in onlinePayWithTerminal, so this variant is
        // identical except that it never sends terminalParams.
        onlinePayWithTerminal(context, paymentId, code, "", totalAmount, payMethod, products, callback);
    }

    /**
     * 根据外部订单号进行在线退款（扫码退款）
     * <p>
     * /payment/refundByExternalOrderNo
     *
     * @param paymethodCode  支付方式代码
     * @param externalOrderNo 外部订单号
     * @param totalAmount    退款金额
     * @param tag            请求标识
     * @return 已加入请求队列的请求
     */
    public static ApiRequest<ApiRespondData<Object>> refundByExternalOrderNo(Integer paymethodCode,
                                                                             String externalOrderNo,
                                                                             BigDecimal totalAmount,
                                                                             String tag) {
        // 按支付方式代码构建退款 URL
        String url = ApiConfig.getPayUrl(paymethodCode, "/payment/refundByExternalOrderNo");

        // Refund requests build on the same shared common parameters, copied, and go to the
        // pay-method-specific URL built from paymethodCode.
        Map<String, Object> requestMap = new HashMap<>(ApiConfig.commonParams);
        requestMap.put("externalOrderNo", externalOrderNo);
        requestMap.put("totalAmount", totalAmount);
        // A value is generated by MoneyUtil.newUid on every call, so each call to this method
        // sends its own refundUid rather than reusing one.
        requestMap.put("refundUid", MoneyUtil.newUid());

        // 加入请求队列
        ApiRequest<ApiRespondData<Object>> apiRequest = new ApiRequest(url, requestMap, SdkOnlinePayResult.class, tag);
        // The same object that was queued is returned, so the caller keeps a handle to the
        // in-flight refund request.
        ManagerApp.getRequestQueue().add(apiRequest);
        AppLogger.getInstance().log("扫码在线退款 /payment/refundByExternalOrderNo externalOrderNo=" + externalOrderNo + " ;totalAmount=" + MoneyUtil.toDisplayString(totalAmount));

        return apiRequest;
    }

    /**
     * 等待用户支付（回调方式）
     * <p>
     * URL: {ApiConfig.baseUrl}/pos/v1/UnifiedPayment/WaitForUserPaying
     */
    public static void waitForUserPaying(Context context, String localOrderNo, int requestCode,
                                         ApiCallback callback) {
        // Both WaitForUserPaying methods post only localOrderNo to the same UnifiedPayment
        // endpoint. This one answers through the callback, with requestCode passed through to
        // ApiClient.post.
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/UnifiedPayment/WaitForUserPaying");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("localOrderNo", localOrderNo);
        AppLogger.getInstance().log("主扫支付WaitForUserPaying：", url);
        AppLogger.getInstance().log("主扫支付WaitForUserPaying：", "{ localOrderNo: ", localOrderNo, " }");
        // The online-pay retry policy is used here, while the queue variant below takes its retry
        // policy from the caller.
        ApiClient.post(url, context, requestData, SdkOnlinePayResult.class, requestCode, callback, ApiRequest.onlinePayRetryPolicy());
    }
    /**
     * 等待用户支付（请求队列方式）
     * <p>
     * URL: {ApiConfig.baseUrl}/pos/v1/UnifiedPayment/WaitForUserPaying
     */
    public static void waitForUserPayingStatus(String localOrderNo, String tag, RetryPolicy retryPolicy) {
        AppLogger.log("waitForUserPayingStatus localOrderNo = " + localOrderNo);
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/UnifiedPayment/WaitForUserPaying");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("localOrderNo", localOrderNo);
        ApiRequest apiRequest = new ApiRequest<>(url, requestData, SdkOnlinePayResult.class, tag);
        // The caller's policy is set before the request is added, so it is in place when the queue
        // dispatches the request.
        apiRequest.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * 查询二维码支付状态
     * <p>
     * URL: {ApiConfig.baseUrl}pos/v1/QrCodePayment/WaitForUserPaying
     */
    public static void waitOnlinePayStatus(String localOrderNo, String tag) {
        AppLogger.log("waitOnlinePayStatus localOrderNo = " + localOrderNo);
        // The status query for QR code payments uses the QrCodePayment endpoint rather than
        // UnifiedPayment and always applies the default retry policy.
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/QrCodePayment/WaitForUserPaying");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("localOrderNo", localOrderNo);
        ApiRequest apiRequest = new ApiRequest<>(url, requestData, SdkOnlinePayResult.class, tag);
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    /**
     * 取消在线支付
     * <p>
     * URL: {ApiConfig.baseUrl}/pos/v1/UnifiedPayment/cancel
     */
    public static void cancelOnlinePay(long paymentId, String businessType, String tagPage) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/UnifiedPayment/cancel");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("paymentId", paymentId);
        requestData.put("businessType", businessType);
        // The tag is tagPage with "onlinePayCancel" appended, so cancels from different pages get
        // distinct tags. The response is parsed as SdkOnlinePayCancelResult.
        ApiRequest apiRequest = new ApiRequest<>(url, requestData, SdkOnlinePayCancelResult.class, tagPage + "onlinePayCancel");
        apiRequest.setRetryPolicy(ApiRequest.cancelRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);

        // The local online-pay record is removed right after the cancel is queued, outside any
        // response handling, so it is gone even if the server-side cancel later fails. Only the
        // payment id is given here; the order number is null.
        OnlinePayRecord.remove(null, paymentId);
        AppLogger.getInstance().log("取消支付 /pos/v1/UnifiedPayment/cancel paymentId=" + paymentId);
    }
    /**
     * 取消在线支付（回调方式）
     * <p>
     * URL: {ApiConfig.baseUrl}/pos/v1/UnifiedPayment/cancel
     */
    public static void cancelUnifiedPayment(Context context,Long paymentId, ApiCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/UnifiedPayment/cancel");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("paymentId", paymentId);

        // The callback variant of the UnifiedPayment cancel uses request code 0 and the cancel
        // retry policy, and sends no businessType.
        ApiClient.post(url,context, requestData, SdkOnlinePayCancelResult.class, 0, callback, ApiRequest.cancelRetryPolicy());

        // As with cancelOnlinePay, the record is dropped without waiting for the callback.
        OnlinePayRecord.remove(null, paymentId);
        AppLogger.getInstance().log("取消支付 /pos/v1/UnifiedPayment/cancel paymentId=" + paymentId);
    }
    /**
     * 取消在线支付 — /payment/cancel，参数为订单号(localOrderNo)，回调方式
     * <p>
     * URL: 按支付方式代码生成的 /payment/cancel
     */
    public static void cancelPaymentByOrder(Context context,String localOrderNo,Long paymentId,Integer paymethodCode,ApiCallback callback) {
        // These two cancels go to the per-pay-method /payment/cancel URL and identify the payment
        // by order number, payment id and pay method code together.
        String url = ApiConfig.getPayUrl(paymethodCode,"/payment/cancel");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("localOrderNo", localOrderNo);
        requestData.put("paymentId", paymentId);
        requestData.put("paymethodCode", paymethodCode);

        // The response is parsed as SdkOnlinePayResult, not as the cancel result type used by the
        // UnifiedPayment cancels.
        ApiClient.post(url,context, requestData, SdkOnlinePayResult.class, 0, callback, ApiRequest.cancelRetryPolicy());

        // Both the order number and the payment id are handed to OnlinePayRecord.remove, unlike
        // the UnifiedPayment cancels, which pass null for the order number.
        OnlinePayRecord.remove(localOrderNo, paymentId);
        AppLogger.getInstance().log("取消支付 /payment/cancel localOrderNo=" + localOrderNo + " ;paymentId=" + paymentId);
    }
    /**
     * 取消在线支付 — /payment/cancel，参数为订单号(localOrderNo)，请求队列方式
     * <p>
     * URL: 按支付方式代码生成的 /payment/cancel
     */
    public static void cancelPaymentRequest(String localOrderNo,Long paymentId,Integer paymethodCode,String tagPage) {
        String url = ApiConfig.getPayUrl(paymethodCode,"/payment/cancel");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("localOrderNo", localOrderNo);
        requestData.put("paymentId", paymentId);
        requestData.put("paymethodCode", paymethodCode);

        // This is the queue form of cancelPaymentByOrder; the tag suffix is the same as in
        // cancelOnlinePay.
        ApiRequest apiRequest = new ApiRequest(url, requestData, SdkOnlinePayResult.class, tagPage + "onlinePayCancel");
        apiRequest.setRetryPolicy(ApiRequest.cancelRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);


        // The record is removed immediately after enqueueing, before any response arrives.
        OnlinePayRecord.remove(localOrderNo, paymentId);
        AppLogger.getInstance().log("取消支付 /payment/cancel localOrderNo=" + localOrderNo + " ;paymentId=" + paymentId);
    }


    /**
     * 取消支付（带 localOrderNo）
     * <p>
     * URL: {ApiConfig.baseUrl}/pos/v1/UnifiedPayment/cancel
     */
    public static void cancelPayByNo(String localOrderNo, String paymentId, String tag) {
        AppLogger.log("waitForUserPayingStatus localOrderNo = " + localOrderNo);
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/UnifiedPayment/cancel");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        // Each identifier is added only when non-empty, so the request can carry localOrderNo,
        // paymentId, both, or neither. paymentId here is a String, not a long.
        if (!StringUtil.isEmpty(localOrderNo)) {
            requestData.put("localOrderNo", localOrderNo);
        }
        if (!StringUtil.isEmpty(paymentId)) {
            requestData.put("paymentId", paymentId);
        }
        // The reply is parsed as PayCancelData, unlike every other cancel in this class.
        ApiRequest apiRequest = new ApiRequest<>(url, requestData, PayCancelData.class, tag);
        apiRequest.setRetryPolicy(ApiRequest.cancelRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);
        AppLogger.getInstance().log("取消支付 /pos/v1/UnifiedPayment/cancel localOrderNo=" + localOrderNo + " ;paymentId=" + paymentId);
    }

    // ================================================================
    //  payOnline 系列
    // ================================================================

    /**
     * 在线支付 PayOnline
     * <p>
     * URL: {ApiConfig.baseUrl}pos/v1/payment/PayOnline/
     */
    public static void payOnline(long ticketUid, String paymentCode, BigDecimal totalAmount,
                                  int paymethodCode, int operatorId,
                                  List<Product> products, String tag) {
        // Compared with payOnlineRequest, this request sends the id under "ticketUid" and formats
        // the amount with toPlainString. It carries no cashier, extParams, billInfo or customer.
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/payment/PayOnline/");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("ticketUid", ticketUid);
        requestData.put("code", paymentCode);
        // toPlainString never uses exponent notation; for example, a BigDecimal of 1E+2 is sent as
        // "100".
        requestData.put("totalAmount", totalAmount.toPlainString());
        requestData.put("paymethodCode", paymethodCode);

        List<AliPayProductItem> productItems = toAliPayProductItems(products);
        if (ListUtils.isNotEmpty(productItems)) {
            requestData.put("products", productItems);
        }

        AppLogger.log("onlinePay new ApiRequest");
        // The default retry policy is always applied; the caller cannot choose one here.
        ApiRequest apiRequest = new ApiRequest(url, requestData, SdkOnlinePayResult.class, tag);
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);
        AppLogger.getInstance().log("在线支付PayOnline：" + JsonUtil.getGson().toJson(requestData));
    }

    /**
     * 带默认参数的在线支付
     * <p>
     * 不带 body，使用默认重试策略，委托 payWithRequest 完成。
     *
     * @param ticketUid      支付 ID
     * @param paymentCode    支付码
     * @param totalAmount    支付金额
     * @param paymethodCode  支付方式代码
     * @param products       商品明细列表
     * @param tag            请求标识
     */
    public static void payOnlineWithDefaults(long ticketUid, String paymentCode, BigDecimal totalAmount,
                                              int paymethodCode, List<Product> products, String tag) {
        // Chain: payOnlineWithDefaults calls payWithRequest, which calls payOnlineRequest. The net
        // effect is null bodyJson, null businessType, null extraData and the default retry policy.
        payWithRequest(ticketUid, paymentCode, totalAmount, paymethodCode, products, null, tag, ApiRequest.defaultRetryPolicy());
    }

    /**
     * 参数化的在线支付请求
     * <p>
     * URL: 按支付方式代码生成的 /payment/pay
     *
     * @param ticketUid      支付 ID
     * @param paymentCode    支付码
     * @param totalAmount    支付金额
     * @param paymethodCode  支付方式代码
     * @param products       商品明细列表
     * @param businessType   业务类型
     * @param extraData      额外数据透传
     * @param bodyJson       在线支付扩展信息（非空时传入）
     * @param tag            请求标识
     * @param retryPolicy    重试策略
     */
    public static void payOnlineRequest(long ticketUid, String paymentCode, BigDecimal totalAmount,
                                         int paymethodCode, List<Product> products,
                                         String businessType, String extraData,
                                         String bodyJson,
                                         String tag, RetryPolicy retryPolicy) {

        // The URL is resolved from paymethodCode, as in onlinePayWithTerminal.
        String url = ApiConfig.getPayUrl(paymethodCode, "/payment/pay");

        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        // The ticketUid argument is sent under the "paymentId" key, matching
        // onlinePayWithTerminal's payload.
        requestData.put("paymentId", ticketUid);
        requestData.put("code", paymentCode);
        requestData.put("totalAmount", MoneyUtil.toAmountString(totalAmount));
        requestData.put("paymethodCode", paymethodCode);

        List<AliPayProductItem> productItems = toAliPayProductItems(products);
        if (ListUtils.isNotEmpty(productItems)) {
            requestData.put("products", productItems);
        }

        // 业务类型
        requestData.put("businessType", businessType);

        // 收银员工号
        if (RamStatic.cashierData != null
                && RamStatic.cashierData.getLoginCashier() != null) {
            // The cashier job number is included only when a cashier is logged in.
            requestData.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
        }

        // 额外透传数据
        requestData.put("extraData", extraData);

        // 在线支付扩展参数（订单备注）
        OnlinePayExtParams extParams = new OnlinePayExtParams();
        // The remark handling is the same as in onlinePayWithTerminal, keyed by the integer pay
        // method code.
        extParams.setOrderRemarkByPayMethodCode(RamStatic.sdkUserState.state.remark, paymethodCode);
        requestData.put("extParams", extParams);
        // 附带单据信息
        requestData.put("billInfo", buildBillInfo());

        // bodyJson 在线支付扩展信息
        if (!TextUtils.isEmpty(bodyJson)) {
            // body is set only for a non-empty bodyJson. businessType and extraData, by contrast,
            // are put even when null.
            requestData.put("body", bodyJson);
        }

        // 会员信息
        if (RamStatic.sdkUserState != null && RamStatic.sdkUserState.state != null && RamStatic.sdkUserState.state.customer != null) {
            // The customer uid is attached only when the user state holds a customer.
            requestData.put("customerUid", RamStatic.sdkUserState.state.customer.getUid());
        }
        AppLogger.log("onlinePay new ApiRequest");
        // The queue delivers the result under the caller's tag; the retry policy comes from the
        // argument and is set before enqueueing.
        ApiRequest apiRequest = new ApiRequest(url, requestData, SdkOnlinePayResult.class, tag);
        apiRequest.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(apiRequest);
        AppLogger.getInstance().log("<<<新>>>在线支付payment/pay：" + JsonUtil.getGson().toJson(requestData));
    }

    /**
     * 不带业务类型和额外数据的在线支付
     * <p>
     * 是 {@link #payOnlineRequest} 的默认参数便捷方法。
     *
     * @param ticketUid      支付 ID
     * @param paymentCode    支付码
     * @param totalAmount    支付金额
     * @param paymethodCode  支付方式代码
     * @param products       商品明细列表
     * @param bodyJson       在线支付扩展信息
     * @param tag            请求标识
     * @param retryPolicy    重试策略
     */
    public static void payWithRequest(long ticketUid, String paymentCode, BigDecimal totalAmount,
                                       int paymethodCode, List<Product> products,
                                       String bodyJson, String tag, RetryPolicy retryPolicy) {
        // Fills in null for businessType and extraData; payOnlineRequest still puts both keys,
        // with null values.
        payOnlineRequest(ticketUid, paymentCode, totalAmount, paymethodCode, products, null, null, bodyJson, tag, retryPolicy);
    }

    /**
     * 按支付方式取商品明细行。
     * <p>
     * 仅支付方式代码为 15、-1200 或顾客扫码支付时返回明细，否则返回 null。
     */
    public static List<AliPayProductItem> getProductItemsForMethod(SdkCustomerPayMethod payMethod,
                                                                     List<Product> products) {
        // getCode returns an Integer, which is unboxed for the comparisons below.
        Integer code = payMethod.getCode();
        // Items are produced only for codes 15 and -1200, or when the pay method reports
        // client-scan-POS. For any other method the result is null, so the caller sends no product
        // rows.
        if (code != 15 && code != -1200 && !payMethod.isClientScanPos()) {
            return null;
        }
        return toAliPayProductItems(products);
    }

    /**
     * Product 列表 → AliPayProductItem 列表通用转换
     */
    public static List<AliPayProductItem> toAliPayProductItems(List<Product> products) {
        // A null or empty input yields null, not an empty list; the callers here test the result
        // with ListUtils.isNotEmpty before sending.
        if (!ListUtils.isNotEmpty(products)) {
            return null;
        }
        // The list is sized to the input, one item for each product, in input order.
        List<AliPayProductItem> items = new ArrayList<>(products.size());
        for (Product product : products) {
            AliPayProductItem item = new AliPayProductItem();
            SdkProduct sp = product.getSdkProduct();
            item.setBarcode(sp.getBarcode());
            item.setName(sp.getName());
            item.setQuantity(product.getQty());
            item.setRemark(product.getRemarks());
            item.setItemDesc(sp.getDescription());
            // For a positive quantity, the unit price is derived as line amount divided by
            // quantity, rounded HALF_UP to 2 decimals. Example: amount 10.00 and qty 3 give
            // 3.333…, which rounds to 3.33; item amount stays 10.00.
            if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                item.setPrice(product.getAmount().divide(product.getQty(), 2, RoundingMode.HALF_UP));
            } else {
                // A zero or negative quantity skips the division, which avoids dividing by zero,
                // and uses the product's sell price instead.
                item.setPrice(sp.getSellPrice());
            }
            // The item amount is the product's line total as-is, so price × quantity may differ
            // from it by rounding.
            item.setAmount(product.getAmount());
            items.add(item);
        }
        return items;
    }

    /**
     * 取第一笔支付方式代码为 1 的支付金额，没有则为 0
     */
    public static BigDecimal getCashAmount(List<CashierTicketPayment> paymentList) {
        // The result starts at zero, which is what is returned for a null or empty list or when no
        // payment has code 1.
        BigDecimal cashAmount = BigDecimal.ZERO;
        if (!ListUtils.isNotEmpty(paymentList)) return cashAmount;
        for (CashierTicketPayment p : paymentList) {
            if (p.getSdkCustomerPayMethod().getCode().intValue() == 1) {
                // Only the first payment with code 1 counts, because of the break. Example:
                // payments [code 1 = 5.00, code 1 = 3.00] return 5.00, not 8.00.
                cashAmount = p.getAmount();
                break;
            }
        }
        return cashAmount;
    }

    /**
     * 被扫在线支付（POS 扫顾客付款码）
     * <p>
     * URL: {ApiConfig.baseUrl}/pos/v1/UnifiedPayment/posscanclient
     *
     * @param paymentId       支付流水号
     * @param totalAmount     支付金额
     * @param paymethodCode   支付方式
     * @param authCode        付款码
     * @param tag             请求标识
     * @param retryPolicy     重试策略
     */
    public static void scanOnlinePay(long paymentId, BigDecimal totalAmount, String paymethodCode,
                                      String authCode, String tag, RetryPolicy retryPolicy) {
        // This request sends the customer's payment code (authCode) under "code" and the pay
        // method under "paymethod", a String here. paymentId is sent as a string.
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/UnifiedPayment/posscanclient");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("totalAmount", totalAmount);
        requestData.put("paymentId", String.valueOf(paymentId));
        requestData.put("paymethod", paymethodCode);
        requestData.put("code", authCode);
        // Like the clientscanpos requests, the remark comes from ClickGuard.buildRemark.
        requestData.put("remark",ClickGuard.buildRemark());
        if (RamStatic.cashierData != null
                && RamStatic.cashierData.getLoginCashier() != null) {
            requestData.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
        }

        ApiRequest apiRequest = new ApiRequest(url, requestData, SdkOnlinePayResult.class, tag);
        // The retry policy is set from the argument before the request is queued.
        apiRequest.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(apiRequest);
        AppLogger.getInstance().log("被扫在线支付posscanclient：" + JsonUtil.getGson().toJson(requestData));
    }

    /**
     * 查询在线支付状态（回调方式）
     * <p>
     * 按支付方式代码生成 /payment/query 的 URL
     * <p>
     * 返回参数为 {@link SdkOnlinePayResult}
     *
     * @param localOrderNo   本地单号
     * @param payMethod      支付方式（用于确定 /payment/query 的 URL）
     * @param requestCode    请求码
     * @param callback       回调结果
     */
    public static void queryPayStatus(Context context,String localOrderNo, SdkCustomerPayMethod payMethod,int requestCode,
                                       ApiCallback callback) {
        // The query URL depends on the pay method code, so the same localOrderNo queried under a
        // different method goes to that method's endpoint.
        String url = ApiConfig.getPayUrl(payMethod.getCode(), "/payment/query");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("localOrderNo", localOrderNo);

        // The default retry policy is used, and requestCode is passed through to identify the
        // callback.
        ApiClient.post(url,context, requestData, SdkOnlinePayResult.class, requestCode, callback, ApiRequest.defaultRetryPolicy());

    }
    /**
     * 查询在线支付结果（请求队列方式）
     * <p>
     * 按支付方式代码生成 /payment/query 的 URL
     * <p>
     * 返回参数为 {@link SdkOnlinePayResult}
     *
     * @param localOrderNo   本地单号
     * @param payMethod      支付方式（用于确定 /payment/query 的 URL）
     * @param tag            请求标识
     */
    public static void queryPayStatusRequest(String localOrderNo,
                                            SdkCustomerPayMethod payMethod, String tag) {
        String url = ApiConfig.getPayUrl(payMethod.getCode(), "/payment/query");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("localOrderNo", localOrderNo);

        // This is the queue form of queryPayStatus: same URL and payload, with the result
        // delivered under the tag.
        ApiRequest apiRequest = new ApiRequest(url, requestData, SdkOnlinePayResult.class, tag);
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);
    }

    // ---- kiosk ----
    /** Queries an online payment by its local order number or its payment id (the kiosk pay page). */
    public static void queryPayResult(Context context, String localOrderNo, Long paymentId, Integer paymethodCode,
                                      ApiCallback callback) {
        // Unlike the other queries, this one sends both localOrderNo and paymentId and takes the
        // pay method code directly as an Integer.
        String url = ApiConfig.getPayUrl(paymethodCode, "/payment/query");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("localOrderNo", localOrderNo);
        requestData.put("paymentId", paymentId);
        ApiClient.post(url, context, requestData, SdkOnlinePayResult.class, 0, callback, ApiRequest.defaultRetryPolicy());
    }
    // ---- kiosk (end) ----

    /**
     * 构建在线支付的单据信息（单号、销售单ID、订单ID、订单类型、会员id）
     */
    public static OnlinePayBillInfo buildBillInfo() {
        OnlinePayBillInfo billInfo = new OnlinePayBillInfo();
        // All values are read from RamStatic.sdkUserState: sn comes from note, and the customer
        // comes from state.
        billInfo.setSn(RamStatic.sdkUserState.note);
        billInfo.setTicketUid(RamStatic.sdkUserState.lastSaleUid);
        // ticketUid and orderUid both take lastSaleUid, so the two fields always match.
        billInfo.setOrderUid(RamStatic.sdkUserState.lastSaleUid);
        // Order type is fixed at 1 for every bill built here.
        billInfo.setOrderType(1);
        SdkCustomer sdkCustomer = RamStatic.sdkUserState.state.customer;
        if (sdkCustomer != null) {
            billInfo.setCustomerUid(sdkCustomer.getUid());
        }
        return billInfo;
    }

    /**
     * 根据支付渠道获取支付方式
     *
     * @param payType 支付方式类型
     * @return 支付方式（不支持的渠道返回 null）
     */
    public static SdkCustomerPayMethod getPayMethodByType(String payType) {
        // guessPayChannel normalises the raw type first; only the three channel strings "alipay",
        // "wexin" and "unionpay" reach resolvePayMethod, and any other result returns null.
        String type = RamStatic.guessPayChannel(payType);
        if ("alipay".equals(type) || "wexin".equals(type) || "unionpay".equals(type)) {
            return resolvePayMethod(type);
        }
        return null;
    }

    // 合并设置中指定了支付方式代码时按代码查找，否则按渠道查找
    private static SdkCustomerPayMethod resolvePayMethod(String type) {
        // The merge setting can pin each channel to a specific pay method code.
        SyncPaymethodMergeSetting setting = PaymethodMergeDao.getInstance().getSetting();
        Integer paymethodCode = null;
        if (setting != null) {
            if ("alipay".equals(type)) {
                paymethodCode = MoneyUtil.parseInt(setting.getAlipayPayMethodCode());
            } else if ("wexin".equals(type)) {
                paymethodCode = MoneyUtil.parseInt(setting.getWxpayMethodCode());
            } else if ("unionpay".equals(type)) {
                paymethodCode = MoneyUtil.parseInt(setting.getUnionpayMethodCode());
            }
        }
        // A configured, non-zero code forces an exact lookup in effectivePayMethods with no
        // fallback to the channel. Example: alipay pinned to code 30 but no effective method with
        // code 30 gives null.
        if (paymethodCode != null && paymethodCode != 0) {
            for (SdkCustomerPayMethod payMethod : RamStatic.effectivePayMethods) {
                if (payMethod.getCode() != null && payMethod.getCode().equals(paymethodCode)) {
                    return payMethod;
                }
            }
            return null;
        }
        // With no setting, or a code that is null or 0, the pay method is found by channel name
        // instead.
        return RamStatic.findPayMethodByChannel(type);
    }

    /**
     * 获取顾客扫码支付二维码（请求队列方式）
     * <p>
     * URL: {ApiConfig.baseUrl}/pos/v1/UnifiedPayment/clientscanpos
     *
     * @param paymentId     支付流水号
     * @param totalAmount   支付金额
     * @param paymethods    支付方式列表
     * @param retryPolicy   重试策略（为 null 时使用默认策略）
     * @param tag           请求标识
     * @see #requestMainScanPayQrCode 回调版本
     */
    public static void requestCustomerPayQrCode(long paymentId, BigDecimal totalAmount,
                                                 List<String> paymethods,
                                                 RetryPolicy retryPolicy, String tag) {
        AppLogger.log("getCustomerPayQrCode paymethods = " + paymethods);
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/UnifiedPayment/clientscanpos");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("totalAmount", totalAmount);
        requestData.put("paymentId", String.valueOf(paymentId));
        // paymethods is sent as a list, so one QR code request can offer several methods.
        requestData.put("paymethods", paymethods);
        requestData.put("remark",ClickGuard.buildRemark());
        if (RamStatic.cashierData != null
                && RamStatic.cashierData.getLoginCashier() != null) {
            requestData.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
        }

        ApiRequest apiRequest = new ApiRequest(url, requestData, PayQrCodeData.class, tag);
        // A null retry policy is replaced by the online-pay retry policy.
        apiRequest.setRetryPolicy(retryPolicy != null ? retryPolicy : ApiRequest.onlinePayRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);

        AppLogger.getInstance().log("主扫在线支付clientscanpos：" + JsonUtil.getGson().toJson(requestData));
    }

    /**
     * 获取顾客扫码支付二维码（回调方式）
     * <p>
     * URL: {ApiConfig.baseUrl}/pos/v1/UnifiedPayment/clientscanpos
     *
     * @param context        回调所需 Context
     * @param paymentId      支付流水号
     * @param totalAmount    支付金额
     * @param paymethods     支付方式列表
     * @param callback       回调结果
     */
    public static void requestMainScanPayQrCode(Context context, long paymentId,
                                                BigDecimal totalAmount, List<String> paymethods,
                                                ApiCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "/pos/v1/UnifiedPayment/clientscanpos");
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("totalAmount", totalAmount);
        requestData.put("paymentId", String.valueOf(paymentId));
        requestData.put("paymethods", paymethods);
        requestData.put("remark",ClickGuard.buildRemark());
        if (RamStatic.cashierData != null
                && RamStatic.cashierData.getLoginCashier() != null) {
            requestData.put("cashierNumber", RamStatic.cashierData.getLoginCashier().getJobNumber());
        }
        AppLogger.getInstance().log("主扫在线支付:" + url);

        AppLogger.getInstance().log("主扫在线支付clientscanpos：" + JsonUtil.getGson().toJson(requestData));
        // The callback variant uses the QR code retry policy and parses the reply as
        // PayQrCodeData, the same type as the queue variant.
        ApiClient.post(url,context, requestData, PayQrCodeData.class, 0, callback, ApiRequest.qrCodeRetryPolicy());
    }

    /**
     * 获取主扫二维码
     * <p>
     * 按支付方式代码生成 /payment/prePay 的 URL
     *
     * @param context        回调所需 Context
     * @param paymentId      支付流水号
     * @param totalAmount    支付金额
     * @param paymethodCode  支付方式代码
     * @param productItems   商品明细列表（可为 null）
     * @param callback       回调结果
     */
    public static void getMainScanQrCode(Context context, long paymentId, BigDecimal totalAmount,
                                          int paymethodCode, List<AliPayProductItem> productItems,
                                          ApiCallback callback) {
        // This request goes to the pay-method-specific /payment/prePay URL rather than
        // UnifiedPayment/clientscanpos.
        String url = ApiConfig.getPayUrl(paymethodCode, "/payment/prePay");
        AppLogger.getInstance().log("获取主扫二维码：" + url);
        Map<String, Object> requestData = new HashMap<>(ApiConfig.commonParams);
        requestData.put("paymentId", paymentId);
        requestData.put("totalAmount", totalAmount);
        requestData.put("paymethodCode", paymethodCode);
        // Product rows are sent only when the caller passes a non-empty list; the caller supplies
        // already converted items, for example from getProductItemsForMethod.
        if (ListUtils.isNotEmpty(productItems)) {
            requestData.put("products", productItems);
        }

        // 在线支付扩展参数（订单备注）
        OnlinePayExtParams extParams = new OnlinePayExtParams();
        extParams.setOrderRemarkByPayMethodCode(RamStatic.sdkUserState.state.remark, paymethodCode);
        requestData.put("extParams", extParams);


        // Unlike the other builders, cashierNumber is always put here, using
        // RamStatic.getLoginJobNumber without checking for a logged-in cashier.
        requestData.put("cashierNumber", RamStatic.getLoginJobNumber());

        AppLogger.getInstance().log("获取主扫二维码：" + JsonUtil.getGson().toJson(requestData));
        // The reply is parsed as PayQrCodeDataNew, not PayQrCodeData.
        ApiClient.post(url,context, requestData, PayQrCodeDataNew.class, 0, callback, ApiRequest.qrCodeRetryPolicy());
    }

    // ================= 支付结果处理 =================

    /**
     * 支付结果统一处理
     *
     * @param result        在线支付返回结果
     * @param payMethod     支付方式
     * @param callback      支付回调
     * @param requestType   处理类型（0、2 按成功处理，1 为状态出错）
     */
    public static void handlePayResult(SdkOnlinePayResult result,
                                        SdkCustomerPayMethod payMethod,
                                        PayCallback callback, int requestType) {
        AppLogger.getInstance().log("CheckoutComm <<新>>支付返回结果：", JsonUtil.getGson().toJson(result), ", handleType=", requestType);
        // A missing result ends with the generic failure message, so callback gets exactly one
        // call on every path.
        if (result == null) {
            callback.payFail("支付失败，请重试");
            return;
        }
        int payStatus = result.getPayStatus();
        switch (payStatus) {
            case 2:
                // Status 2 succeeds for requestType 0 or 2. For requestType 1 it fails with
                // "status error"; any other requestType fails and reports that value. Example:
                // status 2 with requestType 5 gives "未知状态 PayStatus = 5".
                if (requestType != 0) {
                    if (requestType == 1) {
                        callback.payFail("该单据状态出错");
                        return;
                    }
                    if (requestType != 2) {
                        callback.payFail("支付失败:未知状态 PayStatus = " + requestType);
                        return;
                    }
                }
                callback.onPaySuccess(result);
                break;
            case 3:
                // Status 3 is neither success nor failure here: the pay method and the raw result
                // are handed to onPayResult for the caller to handle.
                callback.onPayResult(payMethod, result);
                break;
            case 4:
                callback.payFail("该单据已经关闭");
                break;
            case 5:
                callback.payFail("该单据已经取消");
                break;
            case 6:
                callback.payFail("该单据已经退款");
                break;
            // Any status other than 2 to 6 ends as a generic failure asking the user to retry.
            default:
                callback.payFail("支付失败，请重试");
                break;
        }
    }

    // ================= 支付宝码判定 =================

    /**
     * 判断是否为支付宝支付码（16~24 位，以 25~30 开头）
     */
    public static boolean isAlipayAuthCode(String code) {
        if (TextUtils.isEmpty(code)) return false;
        // The code must be 16 to 24 characters long. Example: "28" followed by 16 digits (18
        // characters) is accepted, while a 25-character code is rejected before any prefix is
        // checked.
        if (code.length() < 16 || code.length() > 24) return false;
        return code.startsWith("25") || code.startsWith("26") || code.startsWith("27")
                || code.startsWith("28") || code.startsWith("29") || code.startsWith("30");
    }

    /**
     * True only when the code is in RamStatic.excludedPayCodes and the app name is exactly
     * "fuiou"; any code not in that set returns false whatever the app name.
     */
    public static boolean isFuiouMethod(int paymethodCode) {
        if (RamStatic.excludedPayCodes.contains(paymethodCode)) {
            return "fuiou".equals(AppSettings.appName);
        }
        return false;
    }

    /**
     * Same test as isFuiouMethod, but against the app name "landiERP".
     */
    public static boolean isLandiErpMethod(int paymethodCode) {
        if (RamStatic.excludedPayCodes.contains(paymethodCode)) {
            return "landiERP".equals(AppSettings.appName);
        }
        return false;
    }

    /**
     * 判断是否为微信支付码（18 位，以 10~15 开头）
     */
    public static boolean isWechatAuthCode(String code) {
        if (TextUtils.isEmpty(code)) return false;
        // The code must be exactly 18 characters and start with 10 to 15. These prefixes do not
        // overlap the Alipay prefixes 25 to 30, so no code satisfies both checks.
        if (code.length() != 18) return false;
        return code.startsWith("10") || code.startsWith("11") || code.startsWith("12")
                || code.startsWith("13") || code.startsWith("14") || code.startsWith("15");
    }
}
