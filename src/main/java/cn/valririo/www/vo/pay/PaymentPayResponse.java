package cn.valririo.www.vo.pay;

import cn.valririo.www.vo.SdkOnlinePayResult;
import java.io.Serializable;

public class PaymentPayResponse implements Serializable {
    private PaymentPayRequest paymentPayRequest;
    private int clearLocalPreOrder;
    private SdkOnlinePayResult sdkOnlinePayResult;
    private boolean forceComplete;
    private String remark;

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
