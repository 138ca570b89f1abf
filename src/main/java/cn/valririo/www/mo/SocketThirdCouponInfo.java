/*
 * A serializable description of one coupon applied in an order. It carries the coupon's code and
 * caption, its consumption bounds, a payment method code, the discount per coupon, the products it
 * covers (as SocketThirdCouponProductInfo entries) and its coupon payments. SocketHangOrderItem
 * holds one as its thirdCoupon. Every field is written under its camelCase name, and several
 * accept more than one spelling on read. The class only stores values; none are validated or
 * computed here.
 */
package cn.valririo.www.mo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SocketThirdCouponInfo implements Serializable {
    /**
     * Fixed so that earlier serialized coupons remain readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1;
    @SerializedName(alternate = "Caption", value = "caption")
    private String caption;
    @SerializedName(alternate = "CashierUid", value = "cashierUid")
    private long cashierUid;
    @SerializedName(alternate = "Code", value = "code")
    private String code;
    @SerializedName(alternate = "CommonCouponItem", value = "commonCouponItem")
    private SocketCommonCouponItem commonCouponItem;
    /**
     * Kept as a plain string; no date parsing happens here, so its format is whatever the sender
     * supplies.
     */
    @SerializedName(alternate = "ConsumeDate", value = "consumeDate")
    private String consumeDate;
    @SerializedName(alternate = "CouponPayments", value = "couponPayments")
    private List<SocketCouponPayment> couponPayments;
    /**
     * Stored without any check against minConsume; nothing here keeps min at or below max.
     */
    @SerializedName(alternate = "MaxConsume", value = "maxConsume")
    private int maxConsume;
    @SerializedName(alternate = "MinConsume", value = "minConsume")
    private int minConsume;
    @SerializedName(alternate = "OneCouponDiscountAmount", value = "oneCouponDiscountAmount")
    private BigDecimal oneCouponDiscountAmount;
    /**
     * Four spellings map to this one int. If a payload carries more than one of them, Gson keeps
     * the value of the last one it reads. If none is present, the value is 0.
     */
    @SerializedName(alternate = {"PaymethodCode", "payMethodCode", "PayMethodCode"}, value = "paymethodCode")
    private int paymethodCode;
    @SerializedName(alternate = "Products", value = "products")
    private List<SocketThirdCouponProductInfo> products;
    /**
     * Reads promotion combo group and promotion group keys into the same field, so either kind of
     * id ends up here. When absent, the value is 0.
     */
    @SerializedName(alternate = {"PromotionComboGroupUid", "PromotionGroupUid", "promotionGroupUid"}, value = "promotionComboGroupUid")
    private long promotionComboGroupUid;
    /**
     * Boxed, so an absent quantity reads as null rather than 0.
     */
    @SerializedName(alternate = "UseQuantity", value = "useQuantity")
    private Integer useQuantity;
    /**
     * Written as useScanAndConsumeMode; the setter's differently named parameter does not affect
     * the JSON key.
     */
    @SerializedName(alternate = "UseScanAndConsumeMode", value = "useScanAndConsumeMode")
    private boolean useScanAndConsumeMode;

    public String getCaption() {
        return this.caption;
    }

    public long getCashierUid() {
        return this.cashierUid;
    }

    public String getCode() {
        return this.code;
    }

    public SocketCommonCouponItem getCommonCouponItem() {
        return this.commonCouponItem;
    }

    public String getConsumeDate() {
        return this.consumeDate;
    }

    public List<SocketCouponPayment> getCouponPayments() {
        return this.couponPayments;
    }

    public int getMaxConsume() {
        return this.maxConsume;
    }

    public int getMinConsume() {
        return this.minConsume;
    }

    public BigDecimal getOneCouponDiscountAmount() {
        return this.oneCouponDiscountAmount;
    }

    public int getPaymethodCode() {
        return this.paymethodCode;
    }

    public List<SocketThirdCouponProductInfo> getProducts() {
        return this.products;
    }

    public long getPromotionComboGroupUid() {
        return this.promotionComboGroupUid;
    }

    public Integer getUseQuantity() {
        return this.useQuantity;
    }

    public boolean isUseScanAndConsumeMode() {
        return this.useScanAndConsumeMode;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCommonCouponItem(SocketCommonCouponItem commonCouponItem) {
        this.commonCouponItem = commonCouponItem;
    }

    public void setConsumeDate(String consumeDate) {
        this.consumeDate = consumeDate;
    }

    public void setCouponPayments(List<SocketCouponPayment> couponPayments) {
        this.couponPayments = couponPayments;
    }

    public void setMaxConsume(int maxConsume) {
        this.maxConsume = maxConsume;
    }

    public void setMinConsume(int minConsume) {
        this.minConsume = minConsume;
    }

    public void setOneCouponDiscountAmount(BigDecimal oneCouponDiscountAmount) {
        this.oneCouponDiscountAmount = oneCouponDiscountAmount;
    }

    public void setPaymethodCode(int paymethodCode) {
        this.paymethodCode = paymethodCode;
    }

    public void setProducts(List<SocketThirdCouponProductInfo> products) {
        this.products = products;
    }

    public void setPromotionComboGroupUid(long promotionComboGroupUid) {
        this.promotionComboGroupUid = promotionComboGroupUid;
    }

    public void setUseQuantity(Integer useQuantity) {
        this.useQuantity = useQuantity;
    }

    public void setUseScanAndConsumeMode(boolean isUseScanAndConsumeMode) {
        this.useScanAndConsumeMode = isUseScanAndConsumeMode;
    }
}
