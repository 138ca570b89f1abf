package cn.valririo.www.mo.couponPaySwitch;

import java.util.ArrayList;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * The server's answer to consuming coupons (first API version): the local order number, the total discount and the result per coupon.
 */
public class ConsumeCouponResponseDTO implements Serializable {
    private String localOrderNo;
    private BigDecimal totalDiscountAmount;
    private List<PrepareCouponResponseDTO> prepareCouponResponseDTOs = new ArrayList<>();
    /** The coupon codes this consumption used. */
    private List<String> couponCodes = new ArrayList<>();

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public BigDecimal getTotalDiscountAmount() {
        return totalDiscountAmount;
    }

    public void setTotalDiscountAmount(BigDecimal totalDiscountAmount) {
        this.totalDiscountAmount = totalDiscountAmount;
    }

    public List<PrepareCouponResponseDTO> getPrepareCouponResponseDTOs() {
        return prepareCouponResponseDTOs;
    }

    public void setPrepareCouponResponseDTOs(List<PrepareCouponResponseDTO> prepareCouponResponseDTOs) {
        this.prepareCouponResponseDTOs = prepareCouponResponseDTOs;
    }

    public List<String> getCouponCodes() {
        return couponCodes;
    }
}
