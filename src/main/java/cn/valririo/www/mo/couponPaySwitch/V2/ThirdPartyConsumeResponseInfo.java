package cn.valririo.www.mo.couponPaySwitch.V2;

import java.io.Serializable;
import java.util.List;

public class ThirdPartyConsumeResponseInfo implements Serializable {
    private List<ThirdPartyCommonCouponV2ConsumeResponseInfo> consumeInfo;
    private String couponGroupName;
    private Integer discountCode;

    public List<ThirdPartyCommonCouponV2ConsumeResponseInfo> getConsumeInfo() {
        return consumeInfo;
    }

    public String getCouponGroupName() {
        return couponGroupName;
    }

    public Integer getDiscountCode() {
        return discountCode;
    }
    private int discountType;

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }
}
