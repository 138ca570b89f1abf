/*
 * Describes the outcome of consuming one coupon code: its name, the codes actually consumed, four
 * BigDecimal amounts, the discounted order lines and an optional assignment rule. The assignment
 * rule is a nested object holding a type string and a list of product or combo-group targets.
 * Everything is plain storage with getters and setters; no amount is computed here.
 */
package cn.valririo.www.mo.couponPaySwitch.V2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The consume result of one coupon code (V2): the amounts it covered and the order lines it discounts.
 */
public class ThirdPartyCommonCouponV2ConsumeResponseInfo implements Serializable {
    private String couponCode;
    private String couponName;
    /**
     * Unlike the two lists below, this one is not initialised and stays null until set.
     */
    private List<String> actualConsumeCodeList;
    /**
     * couponUseAmount and couponCanUseAmount are separate values; nothing here keeps one below the
     * other.
     */
    private BigDecimal couponUseAmount;
    private BigDecimal couponCanUseAmount;
    private BigDecimal bookAmount;
    private BigDecimal discountAmount;
    /**
     * Starts empty, but setDiscountInfoList can replace it with null.
     */
    private List<ThirdPartyCouponDiscountInfoV2> discountInfoList = new ArrayList<>();
    /**
     * Null until set; check it before reading assignType or the targets.
     */
    private ThirdPartyCouponAssignInfo thirdPartyCouponAssignInfo;

    /** How a coupon's discount is assigned to the order lines. */
    public static class ThirdPartyCouponAssignInfo implements Serializable {
        /**
         * Stored as the raw string; no values are interpreted in this class.
         */
        private String assignType;
        /**
         * Despite the name it is a List, so duplicate targets and their order are kept as
         * received.
         */
        private List<AssignItemInfo> assignItemInfoSet = new ArrayList<>();

        public String getAssignType() {
            return assignType;
        }

        public void setAssignType(String assignType) {
            this.assignType = assignType;
        }

        public List<AssignItemInfo> getAssignItemInfoSet() {
            return assignItemInfoSet;
        }

        public void setAssignItemInfoSet(List<AssignItemInfo> assignItemInfoSet) {
            this.assignItemInfoSet = assignItemInfoSet;
        }
    }

    /** A product or combo group the discount may go to; null matches any. */
    public static class AssignItemInfo implements Serializable {
        /**
         * Boxed Longs: compare with equals rather than ==, since == on Long compares references
         * and only small cached values happen to match.
         */
        private Long productUid;
        private Long comboGroupUid;

        public Long getProductUid() {
            return productUid;
        }

        public void setProductUid(Long productUid) {
            this.productUid = productUid;
        }

        public Long getComboGroupUid() {
            return comboGroupUid;
        }

        public void setComboGroupUid(Long comboGroupUid) {
            this.comboGroupUid = comboGroupUid;
        }
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public List<String> getActualConsumeCodeList() {
        return actualConsumeCodeList;
    }

    public void setActualConsumeCodeList(List<String> actualConsumeCodeList) {
        this.actualConsumeCodeList = actualConsumeCodeList;
    }

    public BigDecimal getCouponUseAmount() {
        return couponUseAmount;
    }

    public void setCouponUseAmount(BigDecimal couponUseAmount) {
        this.couponUseAmount = couponUseAmount;
    }

    public BigDecimal getCouponCanUseAmount() {
        return couponCanUseAmount;
    }

    public void setCouponCanUseAmount(BigDecimal couponCanUseAmount) {
        this.couponCanUseAmount = couponCanUseAmount;
    }

    public BigDecimal getBookAmount() {
        return bookAmount;
    }

    public void setBookAmount(BigDecimal bookAmount) {
        this.bookAmount = bookAmount;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public List<ThirdPartyCouponDiscountInfoV2> getDiscountInfoList() {
        return discountInfoList;
    }

    public void setDiscountInfoList(List<ThirdPartyCouponDiscountInfoV2> discountInfoList) {
        this.discountInfoList = discountInfoList;
    }

    public ThirdPartyCouponAssignInfo getThirdPartyCouponAssignInfo() {
        return thirdPartyCouponAssignInfo;
    }

    public void setThirdPartyCouponAssignInfo(ThirdPartyCouponAssignInfo thirdPartyCouponAssignInfo) {
        this.thirdPartyCouponAssignInfo = thirdPartyCouponAssignInfo;
    }

}
