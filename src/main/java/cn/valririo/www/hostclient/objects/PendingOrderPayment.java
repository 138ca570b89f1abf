/*
 * Serializable record of one payment against a pending order: amounts as BigDecimal, codes, order
 * numbers, payment method details, timestamps held as strings and linking uids, each reached
 * through a plain getter and setter with no validation. Amount and ChangeAmount start at zero,
 * while DiscountAmount and every String field start null, so readers must handle both cases.
 */
package cn.valririo.www.hostclient.objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class PendingOrderPayment implements Serializable {
    /**
     * Fixed stream version id; changing it makes previously serialized payments fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 892289441618375810L;
    /**
     * Field names take part in Java serialization, so renaming a field such as this one silently
     * drops its value when older streams are read.
     */
    private long Id;
    private long Uid;

    public long getUid() {
        return Uid;
    }

    public void setUid(long uid) {
        Uid = uid;
    }

    /**
     * 实际支付金额
     */
    private BigDecimal Amount = BigDecimal.ZERO;

    /**
     * 支付对应的挂单Uid
     */
    private long PendingOrderUid;
    /**
     * 流水号
     */
    private String Code;
    /**
     * 外部订单号
     */
    private String ExtenalOrderNo;
    /**
     * 本地订单号(外卖单号)
     */
    private String LocalOrderNo;

    /**
     * Starts at zero rather than null, like Amount, so arithmetic on a freshly built object works
     * without a null check.
     */
    private BigDecimal ChangeAmount = BigDecimal.ZERO;

    /**
     * Discount given with this payment (part of Amount); null when none.
     */
    private BigDecimal DiscountAmount;

    /**
     * 支付方式编码
     */
    private int PayMethodCode;

    /**
     * 用户Id
     */
    private int UserId;
    /**
     * 支付方式名称
     */
    private String PayMethod;

    /**
     * Independent of PayMethod; nothing here fills one from the other, so it stays null until set.
     */
    private String PayMethodCaption;
    /**
     * 第三方支付结果JSON(POS设备方案)
     */
    private String OtherDatas;
    /**
     * 收银时间
     */
    private String CreatedDateTime;
    /**
     * Both timestamps are free-form strings; no format, and no ordering against CreatedDateTime,
     * is checked here.
     */
    private String UpdatedDateTime;

    /**
     * 餐饮业务中支付对应的台位
     */
    private long TableStatusUid;

    /***
     *  Dine-in order No(餐饮堂食单号)
     */
    private String PaymentId;

    /**
     * Separate from Id and Uid; all three are independent longs that read as 0 when never set.
     */
    private long Uidx;

    public String getPaymentId() {
        return PaymentId;
    }

    public void setPaymentId(String paymentId) {
        PaymentId = paymentId;
    }

    public String getOtherDatas() {
        return OtherDatas;
    }

    public void setOtherDatas(String otherDatas) {
        OtherDatas = otherDatas;
    }

    public String getPayMethodCaption() {
        return PayMethodCaption;
    }

    public void setPayMethodCaption(String payMethodCaption) {
        PayMethodCaption = payMethodCaption;
    }

    public BigDecimal getAmount() {
        return Amount;
    }

    /**
     * Accepts null, which replaces the zero default and makes later BigDecimal arithmetic on
     * getAmount throw NullPointerException.
     */
    public void setAmount(BigDecimal amount) {
        Amount = amount;
    }

    public BigDecimal getChangeAmount() {
        return ChangeAmount;
    }

    public void setChangeAmount(BigDecimal changeAmount) {
        ChangeAmount = changeAmount;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getCreatedDateTime() {
        return CreatedDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        CreatedDateTime = createdDateTime;
    }

    public String getExtenalOrderNo() {
        return ExtenalOrderNo;
    }

    public void setExtenalOrderNo(String extenalOrderNo) {
        ExtenalOrderNo = extenalOrderNo;
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public String getLocalOrderNo() {
        return LocalOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        LocalOrderNo = localOrderNo;
    }

    public String getPayMethod() {
        return PayMethod;
    }

    public void setPayMethod(String payMethod) {
        PayMethod = payMethod;
    }

    public int getPayMethodCode() {
        return PayMethodCode;
    }

    public void setPayMethodCode(int payMethodCode) {
        PayMethodCode = payMethodCode;
    }

    public long getPendingOrderUid() {
        return PendingOrderUid;
    }

    public void setPendingOrderUid(long pendingOrderUid) {
        PendingOrderUid = pendingOrderUid;
    }

    public String getUpdatedDateTime() {
        return UpdatedDateTime;
    }

    public void setUpdatedDateTime(String updatedDateTime) {
        UpdatedDateTime = updatedDateTime;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public long getTableStatusUid() {
        return TableStatusUid;
    }

    public void setTableStatusUid(long tableStatusUid) {
        TableStatusUid = tableStatusUid;
    }

    public long getUidx() {
        return Uidx;
    }

    public void setUidx(long uidx) {
        Uidx = uidx;
    }

    /**
     * Returns null unless a discount was set, unlike the zero-defaulted Amount and ChangeAmount.
     */
    public BigDecimal getDiscountAmount() {
        return DiscountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        DiscountAmount = discountAmount;
    }
}
