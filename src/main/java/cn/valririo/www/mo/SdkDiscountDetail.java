/*
 * Serializable holder for one discount entry: rates and amounts as BigDecimal, type codes as
 * strings, flags and a card item id as nullable wrappers, plus a nested TypeInfo with a name,
 * description and int type value. Every member is a plain accessor pair; nothing is computed or
 * validated, so any combination of fields can be set. Wrapper fields stay null until set, which
 * lets "not provided" differ from false or zero.
 */
package cn.valririo.www.mo;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkDiscountDetail implements Serializable {

    /**
     * Fixed stream version id; editing it breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = 8431239426989165L;

    /**
     * Boxed Long, so null means no card item; unboxing it into a long throws NullPointerException.
     */
    private Long customerPrivilegeCardItemId;

    /**
     * Primitive, so an unset rule reads as 0, never null.
     */
    private long discountRuleUid;

    private String type;

    private BigDecimal discountRate;

    private BigDecimal discountTotalAmount;

    private BigDecimal discountAmount;

    private String discountType;

    /**
     * Boolean flags here are boxed: null is distinct from false, and using a null one directly in
     * an if condition throws NullPointerException.
     */
    private Boolean isCoupon;

    private Boolean isOpenIncome;

    private String couponDiscountType;// 1不可与满减同享 0 可以

    private Boolean isThirdRuleDiscount;

    /**
     * Reads as 0 when never set.
     */
    private int promotionRuleUserId;

    private TypeInfo typeInfo;

    /**
     * Flags kept as Integer rather than Boolean, so callers compare numeric values and must handle
     * null.
     */
    private Integer isReceiptCoupon;      // 是否是优惠券(收据侧)

    private Integer isReceiptOpenIncome;  // 是否是营业外收入(收据侧)

    @Nullable
    private BigDecimal credentialTotalAmount;  //根据类型判断的优惠前的总价

    @Nullable
    private BigDecimal credentialAmount;   //根据类型判断的优惠的金额

    public String getCouponDiscountType() {
        return couponDiscountType;
    }

    @Nullable
    public BigDecimal getCredentialAmount() {
        return credentialAmount;
    }

    /**
     * Can return null, since the field it reads is nullable.
     */
    public BigDecimal getCredentialTotalAmount() {
        return credentialTotalAmount;
    }

    public Long getCustomerPrivilegeCardItemId() {
        return customerPrivilegeCardItemId;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    /**
     * Reads a field declared further down the class; Java allows methods to use a field declared
     * after them.
     */
    public String getDiscountInfo() {
        return discountInfo;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public long getDiscountRuleUid() {
        return discountRuleUid;
    }

    public BigDecimal getDiscountTotalAmount() {
        return discountTotalAmount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public Boolean getIsCoupon() {
        return isCoupon;
    }

    public Boolean getIsOpenIncome() {
        return isOpenIncome;
    }

    public Integer getIsReceiptCoupon() {
        return isReceiptCoupon;
    }

    public Integer getIsReceiptOpenIncome() {
        return isReceiptOpenIncome;
    }

    public Boolean getIsThirdRuleDiscount() {
        return isThirdRuleDiscount;
    }

    public int getPromotionRuleUserId() {
        return promotionRuleUserId;
    }

    public String getType() {
        return type;
    }

    public TypeInfo getTypeInfo() {
        return typeInfo;
    }

    public void setCouponDiscountType(String couponDiscountType) {
        this.couponDiscountType = couponDiscountType;
    }

    public void setCredentialAmount(@Nullable BigDecimal credentialAmount) {
        this.credentialAmount = credentialAmount;
    }

    public void setCredentialTotalAmount(@Nullable BigDecimal credentialTotalAmount) {
        this.credentialTotalAmount = credentialTotalAmount;
    }

    public void setCustomerPrivilegeCardItemId(Long customerPrivilegeCardItemId) {
        this.customerPrivilegeCardItemId = customerPrivilegeCardItemId;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setDiscountInfo(String discountInfo) {
        this.discountInfo = discountInfo;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    public void setDiscountRuleUid(long discountRuleUid) {
        this.discountRuleUid = discountRuleUid;
    }

    public void setDiscountTotalAmount(BigDecimal discountTotalAmount) {
        this.discountTotalAmount = discountTotalAmount;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setIsCoupon(Boolean coupon) {
        isCoupon = coupon;
    }

    public void setIsOpenIncome(Boolean openIncome) {
        isOpenIncome = openIncome;
    }

    public void setIsReceiptCoupon(Integer receiptCoupon) {
        isReceiptCoupon = receiptCoupon;
    }

    public void setIsReceiptOpenIncome(Integer receiptOpenIncome) {
        isReceiptOpenIncome = receiptOpenIncome;
    }

    public void setIsThirdRuleDiscount(Boolean thirdRuleDiscount) {
        isThirdRuleDiscount = thirdRuleDiscount;
    }

    public void setPromotionRuleUserId(int promotionRuleUserId) {
        this.promotionRuleUserId = promotionRuleUserId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeInfo(TypeInfo typeInfo) {
        this.typeInfo = typeInfo;
    }

    /**
     * Nothing in this class reads or writes it besides getDiscountInfo and setDiscountInfo.
     */
    private String discountInfo;

    /**
     * Must itself be Serializable, since serializing a SdkDiscountDetail writes its typeInfo field
     * and a non-serializable value there would throw NotSerializableException.
     */
    public static class TypeInfo implements Serializable {


        /**
         * Version id of the nested type, independent of the outer class id.
         */
        private static final long serialVersionUID = -305856405217699422L;
        private String description;

        private String name;

        /**
         * Primitive, so an unset type reads as 0 while description and name read as null.
         */
        private int typeValue;

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        public int getTypeValue() {
            return typeValue;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTypeValue(int typeValue) {
            this.typeValue = typeValue;
        }
    }

}
