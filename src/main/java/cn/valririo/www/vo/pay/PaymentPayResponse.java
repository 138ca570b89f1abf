/*
 * Serializable reply to a PaymentPayRequest, carrying that request back with the online pay result
 * and an int clearLocalPreOrder. All fields are read-only after construction.
 */
package cn.valririo.www.vo.pay;

import cn.valririo.www.vo.SdkOnlinePayResult;
import java.io.Serializable;

public class PaymentPayResponse implements Serializable {
    private PaymentPayRequest paymentPayRequest;
    private int clearLocalPreOrder;
    private SdkOnlinePayResult sdkOnlinePayResult;
    private boolean forceComplete;
    private String remark;

    public PaymentPayResponse() {
    }

    /** the pay screen's answer to a request. */
    public PaymentPayResponse(PaymentPayRequest paymentPayRequest, int clearLocalPreOrder, SdkOnlinePayResult sdkOnlinePayResult) {
        // forceComplete stays false and remark stays null here; nothing in this class assigns
        // them, and the no-argument constructor leaves every field at its default.
        this.paymentPayRequest = paymentPayRequest;
        this.clearLocalPreOrder = clearLocalPreOrder;
        this.sdkOnlinePayResult = sdkOnlinePayResult;
    }

    public PaymentPayRequest getPaymentPayRequest() {
        return paymentPayRequest;
    }

    public int getClearLocalPreOrder() {
        return clearLocalPreOrder;
    }

    public SdkOnlinePayResult getSdkOnlinePayResult() {
        return sdkOnlinePayResult;
    }

    public boolean isForceComplete() {
        return forceComplete;
    }

    public String getRemark() {
        return remark;
    }
}
