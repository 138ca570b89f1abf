/*
 * Pairs a coupon fee amount with a local order number, both set through the two-argument
 * constructor; the class offers no getters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class WechatCouponFee implements Serializable {
    private BigDecimal couponFee;
    private String localOrderNo;

    public WechatCouponFee() {
    }

    public WechatCouponFee(BigDecimal couponFee, String localOrderNo) {
        this.couponFee = couponFee;
        this.localOrderNo = localOrderNo;
    }
}
