package lib.app.core.business;

import com.android.volley.RetryPolicy;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkOnlinePayResult;

/** Online payments taken with the customer's pay code; the answer goes to the event bus under tag. */
public final class PaymentHelper {
    private PaymentHelper() {
    }

    /** Asks the pay gateway to take amount with the customer's code for the business (extraData: the business's own data as JSON). */
    public static void onlinePay(long paymentId, String code, BigDecimal amount, int payMethodCode, Object terminal,
                                 String businessType, String extraData, String tag, RetryPolicy retryPolicy) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("paymentId", paymentId);
        params.put("code", code);
        params.put("totalAmount", amount);
        params.put("payMethodCode", payMethodCode);
        params.put("businessType", businessType);
        params.put("extraData", extraData);
        ApiRequest<SdkOnlinePayResult> request = new ApiRequest<>(ApiConfig.getPayUrl(payMethodCode, "/payment/pay"), params, SdkOnlinePayResult.class, tag);
        request.setRetryPolicy(retryPolicy);
        ManagerApp.getRequestQueue().add(request);
    }
}
