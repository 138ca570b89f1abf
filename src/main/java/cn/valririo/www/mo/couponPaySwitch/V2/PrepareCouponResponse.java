package cn.valririo.www.mo.couponPaySwitch.V2;

import java.io.Serializable;
import java.util.List;

public class PrepareCouponResponse implements Serializable {
    private List<ThirdPartyCouponDiscountInfoV2> discountInfo;

    public List<ThirdPartyCouponDiscountInfoV2> getDiscountInfo() {
        return discountInfo;
    }
}
