/*
 * Gathers the promotion choices for one customer: the pass product uids expected to apply, the
 * coupons, a point payment and two int options. Each field has a getter and a setter, so callers
 * fill it in field by field.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CustomerPromotionInfo implements Serializable {
    /**
     * Both list setters store the reference they are given and do not copy it, so later changes to
     * a passed list show up here.
     */
    private List<Long> expectedCustomerPassProductUids;
    private List<CustomerPromotionCoupon> promotionCoupons;
    /**
     * payPoint is a BigDecimal that stays null until it is set; usePointEx and
     * usePassProductOption start at zero.
     */
    private BigDecimal payPoint;
    private int usePointEx;
    private int usePassProductOption;

    public List<Long> getExpectedCustomerPassProductUids() {
        return expectedCustomerPassProductUids;
    }

    public void setExpectedCustomerPassProductUids(List<Long> expectedCustomerPassProductUids) {
        this.expectedCustomerPassProductUids = expectedCustomerPassProductUids;
    }

    public List<CustomerPromotionCoupon> getPromotionCoupons() {
        return promotionCoupons;
    }

    public void setPromotionCoupons(List<CustomerPromotionCoupon> promotionCoupons) {
        this.promotionCoupons = promotionCoupons;
    }

    public BigDecimal getPayPoint() {
        return payPoint;
    }

    public void setPayPoint(BigDecimal payPoint) {
        this.payPoint = payPoint;
    }

    public int getUsePointEx() {
        return usePointEx;
    }

    public void setUsePointEx(int usePointEx) {
        this.usePointEx = usePointEx;
    }

    public int getUsePassProductOption() {
        return usePassProductOption;
    }

    public void setUsePassProductOption(int usePassProductOption) {
        this.usePassProductOption = usePassProductOption;
    }
}
