package cn.valririo.www.mo.couponPaySwitch.V2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ThirdPartyCommonCouponV2ConsumeResponseInfo implements Serializable {
    private List<String> actualConsumeCodeList;
    private BigDecimal bookAmount;
    private String couponName;
    private BigDecimal couponUseAmount;
    private BigDecimal discountAmount;

    public List<String> getActualConsumeCodeList() {
        return actualConsumeCodeList;
    }

    public BigDecimal getBookAmount() {
        return bookAmount;
    }

    public String getCouponName() {
        return couponName;
    }

    public BigDecimal getCouponUseAmount() {
        return couponUseAmount;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }
}
