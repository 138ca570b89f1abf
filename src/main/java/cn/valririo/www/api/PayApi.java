package cn.valririo.www.api;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.valririo.www.app.ManagerApp;

/**
 * Card pay on an Adyen terminal through the POS cloud: start a payment on the terminal, query it, cancel
 * it. Each request is queued at once under its path as tag; the caller sets its listeners.
 */
public class PayApi {

    /** A terminal payment as the cloud reports it: finish 1 paid, 2 failed, anything else still open. */
    public static class AdyenPayOrder {
        private String localOrderNo;
        private String adyenOrderNo;
        private Integer finish;
        /** In cents. */
        private BigDecimal surchargeAmount;
        /** The terminal's receipt text. */
        private String payRes;
        private String errorMessage;

        public String getLocalOrderNo() {
            return localOrderNo;
        }

        public String getAdyenOrderNo() {
            return adyenOrderNo;
        }

        public Integer getFinish() {
            return finish;
        }

        public BigDecimal getSurchargeAmount() {
            return surchargeAmount;
        }

        public String getPayRes() {
            return payRes;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /** A new payment session: one per attempt. */
    public static String createSessionId() {
        return UUID.randomUUID().toString();
    }

    public static ApiRequest<AdyenPayOrder> posCardPay(String sessionId, String terminalSn, BigDecimal amount, long ticketUid) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("sessionId", sessionId);
        params.put("terminalSn", terminalSn);
        params.put("amount", amount);
        params.put("ticketUid", ticketUid);
        return send("/adyen/transaction/posCardPay", params);
    }

    public static ApiRequest<AdyenPayOrder> queryOrderPayStatus(String localOrderNo) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("localOrderNo", localOrderNo);
        return send("/adyen/transaction/queryOrderPayStatus", params);
    }

    public static ApiRequest<AdyenPayOrder> cancelPay(String sessionId, String terminalSn) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("sessionId", sessionId);
        params.put("terminalSn", terminalSn);
        return send("/adyen/transaction/cancelPay", params);
    }

    private static ApiRequest<AdyenPayOrder> send(String path, Map<String, Object> params) {
        ApiRequest<AdyenPayOrder> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.baseUrl, path), params,
                AdyenPayOrder.class, path);
        ManagerApp.getRequestQueue().add(request);
        return request;
    }
}
