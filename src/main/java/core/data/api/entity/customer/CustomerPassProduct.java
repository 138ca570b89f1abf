package core.data.api.entity.customer;

import java.io.Serializable;
import java.math.BigDecimal;

/** A pass (a card of prepaid uses) a customer holds, as the customer API answers it. */
public class CustomerPassProduct implements Serializable, Cloneable {
    /** This record's uid (the customer's own pass). */
    private long uid;
    /** The product the pass is used on. */
    private long productUid;
    /** 0: no limit on uses counted since the count start; else usageLimitTimes applies. */
    private Integer usageLimitType;
    /** The customer pass the promotion engine refers to. */
    private long customerPassProductUid;
    /** The sale line group the pass is used in; 0 when unused. */
    private long linkedGroupUid;
    /** First day of use ("yyyy-MM-dd HH:mm:ss"); blank for at once. */
    private String startDate;
    /** Last day of use; blank for no end. */
    private String endDate;
    /** Use limit per period: 0 none, else the period kind. */
    private int limitType;
    /** Uses allowed per period. */
    private int limitTimes;
    /** Uses allowed in total for the counted period. */
    private Integer usageLimitTimes;
    /** 1 usable, 0 disabled. */
    private int enable;
    /** Uses left. */
    private Integer availableTimes;
    /** Uses bought. */
    private int totalTimes;
    /** Price of one use. */
    private BigDecimal price;
    /** Price paid for the pass. */
    private BigDecimal originalPrice;
    /** 1 a counted pass. */
    private Integer passType;
    /** Tag of the refund in progress. */
    private String refundTag;
    /** Uses given back by a refund. */
    private Integer refundTimes;
    /** Money given back by a refund. */
    private BigDecimal refundAmount;

    private String productName;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public Integer getUsageLimitType() {
        return usageLimitType;
    }

    public long getCustomerPassProductUid() {
        return customerPassProductUid;
    }

    public void setCustomerPassProductUid(long customerPassProductUid) {
        this.customerPassProductUid = customerPassProductUid;
    }

    public long getLinkedGroupUid() {
        return linkedGroupUid;
    }

    public void setLinkedGroupUid(long linkedGroupUid) {
        this.linkedGroupUid = linkedGroupUid;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public int getLimitTimes() {
        return limitTimes;
    }

    public void setLimitTimes(int limitTimes) {
        this.limitTimes = limitTimes;
    }

    public Integer getUsageLimitTimes() {
        return usageLimitTimes;
    }

    public void setUsageLimitTimes(Integer usageLimitTimes) {
        this.usageLimitTimes = usageLimitTimes;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public Integer getAvailableTimes() {
        return availableTimes;
    }

    public void setAvailableTimes(Integer availableTimes) {
        this.availableTimes = availableTimes;
    }

    public int getTotalTimes() {
        return totalTimes;
    }

    public void setTotalTimes(int totalTimes) {
        this.totalTimes = totalTimes;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public Integer getPassType() {
        return passType;
    }

    public void setPassType(Integer passType) {
        this.passType = passType;
    }

    public String getRefundTag() {
        return refundTag;
    }

    public void setRefundTag(String refundTag) {
        this.refundTag = refundTag;
    }

    public Integer getRefundTimes() {
        return refundTimes;
    }

    public void setRefundTimes(Integer refundTimes) {
        this.refundTimes = refundTimes;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    // ---- a card on sale, as the buy screen reads it ----
    /** The shop's pass product this card is of. */
    private long passProductUid;
    /** Uses a new card starts with. */
    private int times;
    /** The promotion rule of a combo card (productUid 0). */
    private Long promotionRuleUid;
    /** The combo's product of a combo card; null when the combo is not in the app's data. */
    private Object comboProduct;
    /** 1 or null: on sale. */
    private Integer saleStatus;
    /** The end date as text, kept for the date check of a picked row. */
    private String endDateTime;

    public long getPassProductUid() {
        return passProductUid;
    }

    public void setPassProductUid(long passProductUid) {
        this.passProductUid = passProductUid;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public Long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(Long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public Object getComboProduct() {
        return comboProduct;
    }

    public Integer getSaleStatus() {
        return saleStatus;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    /** A field-by-field copy (all fields are values or immutable). */
    @Override
    public CustomerPassProduct clone() {
        try {
            return (CustomerPassProduct) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
