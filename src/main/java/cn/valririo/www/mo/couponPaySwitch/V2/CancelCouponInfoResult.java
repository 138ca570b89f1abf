package cn.valririo.www.mo.couponPaySwitch.V2;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to cancelling consumed V2 coupons: the codes cancelled and those that failed.
 */
public class CancelCouponInfoResult implements Serializable {
    private List<String> successCodes;
    private List<String> failCodes;

    public List<String> getSuccessCodes() {
        return successCodes;
    }

    public void setSuccessCodes(List<String> successCodes) {
        this.successCodes = successCodes;
    }

    public List<String> getFailCodes() {
        return failCodes;
    }

    public void setFailCodes(List<String> failCodes) {
        this.failCodes = failCodes;
    }
}
