/*
 * Callback contract for an online payment: its start, success, a result paired with the customer
 * pay method, and failure with a reason.
 */
package app.weborder;

import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayResult;

public interface PayCallback {
    void onPayStart();

    void onPaySuccess(SdkOnlinePayResult onlinePayResult);

    void onPayResult(SdkCustomerPayMethod customerPayMethod, SdkOnlinePayResult onlinePayResult);

    /**
     * 支付失败
     *
     * @param reason 失败原因
     */
    void payFail(String reason);
}
