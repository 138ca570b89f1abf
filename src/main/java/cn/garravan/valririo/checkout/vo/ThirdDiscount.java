/*
 * Carries one third-party discount as two amounts, several descriptive strings, a use count, two
 * keys and an untyped item list. Every field starts unset (null for object fields, 0 for numbers),
 * so readers must handle null amounts and a null list until the setters run.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A discount granted by a third-party coupon platform, applied to the listed items (ThirdDiscountProductItem or ThirdDiscountComboItem).
 */
public class ThirdDiscount implements java.io.Serializable {
    /**
     * No default value, unlike ShoppingCard's amounts, so arithmetic on an unset discountAmount or
     * incomeAmount throws NullPointerException.
     */
    private BigDecimal discountAmount;
    private BigDecimal incomeAmount;
    private String discountType;
    private String discountCode;
    private String discountGroupName;
    private String discountName;
    /**
     * Primitive int, so an unset count reads as 0.
     */
    private int discountTimes;
    private long discountRuleUid;
    private long promotionRuleUserId;
    /**
     * Declared as List<Object> so product and combo entries can share one list; a reader must test
     * each element with instanceof before casting, or a wrong cast fails with ClassCastException.
     * Null until setItems is called.
     */
    private List<Object> items;

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getIncomeAmount() {
        return incomeAmount;
    }

    public void setIncomeAmount(BigDecimal incomeAmount) {
        this.incomeAmount = incomeAmount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public String getDiscountGroupName() {
        return discountGroupName;
    }

    public void setDiscountGroupName(String discountGroupName) {
        this.discountGroupName = discountGroupName;
    }

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    public int getDiscountTimes() {
        return discountTimes;
    }

    public void setDiscountTimes(int discountTimes) {
        this.discountTimes = discountTimes;
    }

    public long getDiscountRuleUid() {
        return discountRuleUid;
    }

    public void setDiscountRuleUid(long discountRuleUid) {
        this.discountRuleUid = discountRuleUid;
    }

    public long getPromotionRuleUserId() {
        return promotionRuleUserId;
    }

    public void setPromotionRuleUserId(long promotionRuleUserId) {
        this.promotionRuleUserId = promotionRuleUserId;
    }

    public List<Object> getItems() {
        return items;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }
}
