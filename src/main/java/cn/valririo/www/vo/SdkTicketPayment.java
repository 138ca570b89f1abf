/*
 * Serializable record of one payment on a ticket: the pay method's code and text, the amount, a
 * display name, order numbers, coupon and discount details, and flags for the kind of payment. The
 * static factory getTicketPayment builds a payment from a customer pay method and an amount. All
 * other fields are filled or read through plain accessors. Several flags and the discount values
 * have getters but no setters, so on an instance built here they keep their Java defaults of false
 * or null.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.couponPaySwitch.ConsumeCouponResponseDTO;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyConsumeResponseInfo;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkTicketPayment implements Serializable {
    /**
     * Boxed Integer: it stays null when getTicketPayment is given a null pay method, where a
     * primitive would read 0.
     */
    private Integer payMethodCode;
    private String payMethod;
    private BigDecimal amount;
    /** What the payer handed over for this payment (cash before change), when it differs from amount. */
    private BigDecimal receivedAmount;
    /**
     * Display name. getTicketPayment takes it from the pay method's display name, or from its
     * plain name when the display name is null or empty.
     */
    private String name;
    private TicketPaymentContent paymentContent;
    private String externalOrderNo;
    private String localOrderNo;
    /**
     * The coupon fee and the pay selling price are separate BigDecimal values with their own
     * setters; nothing here derives them from amount.
     */
    private BigDecimal couponFee;
    /**
     * Every boolean from here to abcJiaxingScan except coupon has a getter but no setter in this
     * class, so it reads false on an instance built here.
     */
    private boolean oldOnlinePay;
    private boolean coupon;
    private boolean needDeductWxCouponFee;
    private BigDecimal paySellingPrice;
    /**
     * id and sn are write-only here: they have setters but no getters.
     */
    private int id;
    private String sn;
    /**
     * A primitive long, so it starts at 0 until set.
     */
    private long paymentId;
    /**
     * Coupon consumption results come in two response shapes, each kept in its own list. Neither
     * list is initialized, so either may be null.
     */
    private List<ConsumeCouponResponseDTO> consumeCoupons;
    private List<ThirdPartyConsumeResponseInfo> consumeCouponV2s;
    /**
     * Getter only, like onlyPayDiscountDetails and paymentDiscountAmount; all three start null.
     */
    private CashCouponPaySummary cashCouponPaySummary;
    private boolean tableLinkedOnlyPayPayment;
    private boolean meiTuanMaiDan;
    private boolean onlinePay;
    private boolean cardPay;
    private boolean abcJiaxingScan;
    /** The payment's own discount lines (the discount of a pay-only payment), null when it has none. */
    private List<cn.valririo.www.mo.SdkDiscountDetail> onlyPayDiscountDetails;
    private BigDecimal paymentDiscountAmount;

    /**
     * One payment of amount with the given pay method: its code, its name as both pay-method
     * text and display name.
     */
    public static SdkTicketPayment getTicketPayment(SdkCustomerPayMethod payMethod, BigDecimal amount) {
        SdkTicketPayment payment = new SdkTicketPayment();
        // The amount is set before the null check. A null payMethod therefore still gives a
        // payment carrying the amount, with its code, method text and name left null.
        payment.setAmount(amount);
        if (payMethod != null) {
            payment.setPayMethodCode(payMethod.getCode());
            payment.setPayMethod(payMethod.getName());
            // The display name wins only when it is non-null and non-empty. For example, display
            // name "" with name "Cash" gives "Cash", and display name "Till 1" gives "Till 1". If
            // the display name is empty and getName returns null, name stays null.
            payment.setName(payMethod.getDisplayName() != null && !payMethod.getDisplayName().isEmpty()
                    ? payMethod.getDisplayName() : payMethod.getName());
        }
        return payment;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TicketPaymentContent getPaymentContent() {
        return paymentContent;
    }

    public void setPaymentContent(TicketPaymentContent paymentContent) {
        this.paymentContent = paymentContent;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }

    public void setCouponFee(BigDecimal couponFee) {
        this.couponFee = couponFee;
    }

    public boolean isOldOnlinePay() {
        return oldOnlinePay;
    }

    public boolean isCoupon() {
        return coupon;
    }

    public void setCoupon(boolean coupon) {
        this.coupon = coupon;
    }

    public boolean isNeedDeductWxCouponFee() {
        return needDeductWxCouponFee;
    }

    public BigDecimal getPaySellingPrice() {
        return paySellingPrice;
    }

    public void setPaySellingPrice(BigDecimal paySellingPrice) {
        this.paySellingPrice = paySellingPrice;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }

    public List<ConsumeCouponResponseDTO> getConsumeCoupons() {
        return consumeCoupons;
    }

    public void setConsumeCoupons(List<ConsumeCouponResponseDTO> consumeCoupons) {
        this.consumeCoupons = consumeCoupons;
    }

    public List<ThirdPartyConsumeResponseInfo> getConsumeCouponV2s() {
        return consumeCouponV2s;
    }

    public void setConsumeCouponV2s(List<ThirdPartyConsumeResponseInfo> consumeCouponV2s) {
        this.consumeCouponV2s = consumeCouponV2s;
    }

    public CashCouponPaySummary getCashCouponPaySummary() {
        return cashCouponPaySummary;
    }

    public boolean isTableLinkedOnlyPayPayment() {
        return tableLinkedOnlyPayPayment;
    }

    public boolean isMeiTuanMaiDan() {
        return meiTuanMaiDan;
    }

    public boolean isOnlinePay() {
        return onlinePay;
    }

    public boolean isCardPay() {
        return cardPay;
    }

    public boolean isAbcJiaxingScan() {
        return abcJiaxingScan;
    }

    public List<cn.valririo.www.mo.SdkDiscountDetail> getOnlyPayDiscountDetails() {
        return onlyPayDiscountDetails;
    }

    public BigDecimal getPaymentDiscountAmount() {
        return paymentDiscountAmount;
    }

    public BigDecimal getReceivedAmount() {
        return receivedAmount;
    }

    public void setReceivedAmount(BigDecimal receivedAmount) {
        this.receivedAmount = receivedAmount;
    }
}
