package cn.valririo.www.mo.couponPaySwitch.V2;

import java.io.Serializable;

public class UsePrepareCouponV2 implements Serializable {
    private PrepareCouponResponse prepareCoupon;
    private int qty;

    public PrepareCouponResponse getPrepareCoupon() {
        return prepareCoupon;
    }

    public int getQty() {
        return qty;
    }
    private String payMethodCode;

    public String getPayMethodCode() {
        return payMethodCode;
    }
}
