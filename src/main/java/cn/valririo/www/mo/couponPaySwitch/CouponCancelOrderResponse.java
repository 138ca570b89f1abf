package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;

public class CouponCancelOrderResponse implements Serializable {
    private int status;

    public int getStatus() {
        return status;
    }
}
