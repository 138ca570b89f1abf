/*
 * A serializable bean for one promotion's header: owner, name, optional coupon, flags, the date
 * and time window, a cron expression, excluded dates and customer categories. Every value is
 * stored as given. No method here checks whether the rule is in force at a given moment, so to
 * this class the time fields are only text.
 */
package cn.garravan.valririo.checkout.domain;

/**
 * A promotion rule (table promotionrule): who it is for, where it applies and when it is in force.
 */
public class PromotionRule implements java.io.Serializable {
    private long uid;
    private long userId;
    private String name;
    /**
     * This is boxed, so null means no coupon is linked, and 0 is a separate value.
     */
    private Long promotionCouponUid;
    /**
     * enable and forShop start at 1, while forCustomer, forEShop and enjoyCustomerDiscount start
     * at 0. A rule built without setters therefore has only enable and forShop set.
     */
    private int enable = 1;
    private int forCustomer;
    private int forShop = 1;
    private int forEShop;
    private int enjoyCustomerDiscount;
    /**
     * The four date and time fields are Strings with no parsing here, so their format and how they
     * compare are up to readers. startDatetime and endDatetime are separate from startTime and
     * endTime.
     */
    private String startDatetime;
    private String endDatetime;
    private String startTime;
    private String endTime;
    /**
     * This is held as text, and nothing in this class evaluates the cron expression.
     */
    private String cronExpression;
    private String excludeDateTime;
    /**
     * Unlike the List<Long> uid fields of the other promotion classes, customer categories are
     * kept as one String, which this class never splits.
     */
    private String customerCategoryUids;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getPromotionCouponUid() {
        return promotionCouponUid;
    }

    public void setPromotionCouponUid(Long promotionCouponUid) {
        this.promotionCouponUid = promotionCouponUid;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getForCustomer() {
        return forCustomer;
    }

    public void setForCustomer(int forCustomer) {
        this.forCustomer = forCustomer;
    }

    public int getForShop() {
        return forShop;
    }

    public void setForShop(int forShop) {
        this.forShop = forShop;
    }

    public int getForEShop() {
        return forEShop;
    }

    public void setForEShop(int forEShop) {
        this.forEShop = forEShop;
    }

    public int getEnjoyCustomerDiscount() {
        return enjoyCustomerDiscount;
    }

    public void setEnjoyCustomerDiscount(int enjoyCustomerDiscount) {
        this.enjoyCustomerDiscount = enjoyCustomerDiscount;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public String getCustomerCategoryUids() {
        return customerCategoryUids;
    }

    public void setCustomerCategoryUids(String customerCategoryUids) {
        this.customerCategoryUids = customerCategoryUids;
    }
}
