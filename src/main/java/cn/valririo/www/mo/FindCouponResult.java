package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class FindCouponResult implements Serializable {
    private CouponDetail[] couponDetails;

    public CouponDetail[] getCouponDetails() {
        return couponDetails;
    }
}
