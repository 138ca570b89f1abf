package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

public class FindCouponResult implements Serializable {
    private List<Object> couponDetails;

    public List<Object> getCouponDetails() {
        return couponDetails;
    }
}
