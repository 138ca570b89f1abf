/*
 * Holds one payment record for a ticket order, mapped to and from JSON by Gson through field
 * reflection. Each key is accepted in camelCase or a capitalised alternate, and output uses the
 * camelCase name. Amounts are BigDecimal and most other fields are boxed or String, so absent keys
 * read back as null. operateType, paymentId, ticketUId and uId are primitives that fall back to 0.
 * paymentContent nests a TicketPaymentContent object that Gson fills by the same reflective rules.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.TicketPaymentContent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class SocketCouponPayment implements Serializable {

    /**
     * Keeps serialized copies readable across compatible field changes; writing an instance with a
     * non-null paymentContent succeeds only if that object's class is Serializable too.
     */
    private static final long serialVersionUID = 1L;
    @SerializedName(value = "additionalRateDiscountAmount", alternate = {"AdditionalRateDiscountAmount"})

    private BigDecimal additionalRateDiscountAmount;
    @SerializedName(value = "amount", alternate = {"Amount"})

    private BigDecimal amount;
    @SerializedName(value = "basePayAmount", alternate = {"BasePayAmount"})

    private BigDecimal basePayAmount;
    @SerializedName(value = "busiAmount", alternate = {"BusiAmount"})

    private BigDecimal busiAmount;
    @SerializedName(value = "busiReceivedAmount", alternate = {"BusiReceivedAmount"})

    private BigDecimal busiReceivedAmount;
    @SerializedName(value = "change", alternate = {"Change"})

    private BigDecimal change;
    @SerializedName(value = "couponFee", alternate = {"CouponFee"})

    private BigDecimal couponFee;
    @SerializedName(value = "externalOrderNo", alternate = {"ExternalOrderNo"})

    private String externalOrderNo;
    @SerializedName(value = "localOrderNo", alternate = {"LocalOrderNo"})

    private String localOrderNo;
    /**
     * Primitive, so a payload without operateType yields 0, which cannot be told apart from an
     * explicit 0.
     */
    @SerializedName(value = "operateType", alternate = {"OperateType"})

    private int operateType;
    @SerializedName(value = "payMethod", alternate = {"PayMethod"})

    private String payMethod;
    /**
     * Integer, unlike operateType: a missing payMethodCode stays null, so check for null or
     * compare with equals before unboxing.
     */
    @SerializedName(value = "payMethodCode", alternate = {"PayMethodCode"})

    private Integer payMethodCode;
    @SerializedName(value = "payMethodName", alternate = {"PayMethodName"})

    private String payMethodName;
    @SerializedName(value = "paySellingPrice", alternate = {"PaySellingPrice"})

    private BigDecimal paySellingPrice;
    /**
     * Filled recursively with TicketPaymentContent's own field rules; a missing or null key leaves
     * it null.
     */
    @SerializedName(value = "paymentContent", alternate = {"PaymentContent"})

    private TicketPaymentContent paymentContent;
    @SerializedName(value = "paymentDiscountAmount", alternate = {"PaymentDiscountAmount"})

    private BigDecimal paymentDiscountAmount;
    /**
     * A missing key leaves 0; Gson reads this as a long, so a JSON value with a fraction such as
     * 1.5 fails the whole parse.
     */
    @SerializedName(value = "paymentId", alternate = {"PaymentId"})

    private long paymentId;
    @SerializedName(value = "receivedAmount", alternate = {"ReceivedAmount"})

    private BigDecimal receivedAmount;
    @SerializedName(value = "thridPayMethod", alternate = {"ThridPayMethod"})

    private String thridPayMethod;
    /**
     * Accepts three spellings, including ticketUid with lowercase id; any other casing, such as
     * TICKETUID, matches none of them and leaves 0.
     */
    @SerializedName(value = "ticketUId", alternate = {"TicketUId", "ticketUid"})

    private long ticketUId;
    /**
     * Matched from uId, UId or uid on input, but written only as uId on output.
     */
    @SerializedName(value = "uId", alternate = {"UId", "uid"})

    private long uId;

    public BigDecimal getAdditionalRateDiscountAmount() {
        return additionalRateDiscountAmount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getBasePayAmount() {
        return basePayAmount;
    }

    public BigDecimal getBusiAmount() {
        return busiAmount;
    }

    public BigDecimal getBusiReceivedAmount() {
        return busiReceivedAmount;
    }

    public BigDecimal getChange() {
        return change;
    }

    public BigDecimal getCouponFee() {
        return couponFee;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public int getOperateType() {
        return operateType;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public Integer getPayMethodCode() {
        return payMethodCode;
    }

    public String getPayMethodName() {
        return payMethodName;
    }

    public BigDecimal getPaySellingPrice() {
        return paySellingPrice;
    }

    public TicketPaymentContent getPaymentContent() {
        return paymentContent;
    }

    public BigDecimal getPaymentDiscountAmount() {
        return paymentDiscountAmount;
    }

    public long getPaymentId() {
        return paymentId;
    }

    public BigDecimal getReceivedAmount() {
        return receivedAmount;
    }

    public String getThridPayMethod() {
        return thridPayMethod;
    }

    public long getTicketUId() {
        return ticketUId;
    }

    public long getuId() {
        return uId;
    }

    public void setAdditionalRateDiscountAmount(BigDecimal additionalRateDiscountAmount) {
        this.additionalRateDiscountAmount = additionalRateDiscountAmount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setBasePayAmount(BigDecimal basePayAmount) {
        this.basePayAmount = basePayAmount;
    }

    public void setBusiAmount(BigDecimal busiAmount) {
        this.busiAmount = busiAmount;
    }

    public void setBusiReceivedAmount(BigDecimal busiReceivedAmount) {
        this.busiReceivedAmount = busiReceivedAmount;
    }

    /**
     * No cross-check is made between amount, receivedAmount and change; each setter assigns its
     * own value alone, so keeping them consistent is up to the caller.
     */
    public void setChange(BigDecimal change) {
        this.change = change;
    }

    public void setCouponFee(BigDecimal couponFee) {
        this.couponFee = couponFee;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public void setPayMethodCode(Integer payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public void setPayMethodName(String payMethodName) {
        this.payMethodName = payMethodName;
    }

    public void setPaySellingPrice(BigDecimal paySellingPrice) {
        this.paySellingPrice = paySellingPrice;
    }

    /**
     * Stores the caller's object itself rather than a copy, so this object and the caller share
     * it.
     */
    public void setPaymentContent(TicketPaymentContent paymentContent) {
        this.paymentContent = paymentContent;
    }

    public void setPaymentDiscountAmount(BigDecimal paymentDiscountAmount) {
        this.paymentDiscountAmount = paymentDiscountAmount;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }

    public void setReceivedAmount(BigDecimal receivedAmount) {
        this.receivedAmount = receivedAmount;
    }

    public void setThridPayMethod(String thridPayMethod) {
        this.thridPayMethod = thridPayMethod;
    }

    public void setTicketUId(long ticketUId) {
        this.ticketUId = ticketUId;
    }

    /**
     * Any long is accepted, including 0 and negatives; 0 is also what an absent key leaves, so a
     * stored 0 does not show whether the key was present.
     */
    public void setuId(long uId) {
        this.uId = uId;
    }
}
