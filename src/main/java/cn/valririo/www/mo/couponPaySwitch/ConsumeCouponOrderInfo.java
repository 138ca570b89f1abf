/*
 * Carries an order's receipt number, total and paid amounts, its lines, its combo groups and three
 * separate fees, set at once through the eight-argument constructor or one by one through setters.
 * The no-argument constructor leaves every field null. Nothing here adds the lines or fees up or
 * compares them with the totals, so the numbers arrive exactly as the caller computed them.
 */
package cn.valririo.www.mo.couponPaySwitch;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * The order as sent when coupons are consumed on it: receipt number, amounts, lines, combo groups and the fees kept apart.
 */
public class ConsumeCouponOrderInfo implements Serializable {
    private String sn;
    private BigDecimal totalAmount;
    private BigDecimal payAmount;
    private List<ConsumeCouponOrderInfoProduct> productList;
    private List<PromotionComboGroupInfo> promotionComboGroupInfos;
    /**
     * The service, site and promotion fees sit beside the line list rather than inside it.
     */
    private BigDecimal serviceFee;
    private BigDecimal siteFee;
    private BigDecimal promotionFee;

    public ConsumeCouponOrderInfo() {
    }

    /**
     * Arguments are stored in the order given; five of them are BigDecimal, and swapping
     * totalAmount with payAmount, or any two of the fees, still compiles, so match positions to
     * the field list.
     */
    public ConsumeCouponOrderInfo(String sn, BigDecimal totalAmount, BigDecimal payAmount, List<ConsumeCouponOrderInfoProduct> productList, List<PromotionComboGroupInfo> promotionComboGroupInfos, BigDecimal serviceFee, BigDecimal siteFee, BigDecimal promotionFee) {
        this.sn = sn;
        this.totalAmount = totalAmount;
        this.payAmount = payAmount;
        // Both lists are kept by reference, not copied, so later changes to the caller's lists
        // show up here.
        this.productList = productList;
        this.promotionComboGroupInfos = promotionComboGroupInfos;
        this.serviceFee = serviceFee;
        this.siteFee = siteFee;
        this.promotionFee = promotionFee;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public List<ConsumeCouponOrderInfoProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<ConsumeCouponOrderInfoProduct> productList) {
        this.productList = productList;
    }

    public List<PromotionComboGroupInfo> getPromotionComboGroupInfos() {
        return promotionComboGroupInfos;
    }

    public void setPromotionComboGroupInfos(List<PromotionComboGroupInfo> promotionComboGroupInfos) {
        this.promotionComboGroupInfos = promotionComboGroupInfos;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getSiteFee() {
        return siteFee;
    }

    public void setSiteFee(BigDecimal siteFee) {
        this.siteFee = siteFee;
    }

    public BigDecimal getPromotionFee() {
        return promotionFee;
    }

    public void setPromotionFee(BigDecimal promotionFee) {
        this.promotionFee = promotionFee;
    }
}
