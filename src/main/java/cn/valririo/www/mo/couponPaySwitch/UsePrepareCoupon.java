package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;

public class UsePrepareCoupon implements Serializable {
    private String prepareCoupon;
    private int qty;

    public String getPrepareCoupon() {
        return prepareCoupon;
    }

    public int getQty() {
        return qty;
    }
}
