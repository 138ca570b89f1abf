/*
 * Records a coupon charge tied to a pending order and a table: who made it, the consume batch and
 * date, the coupon string, and the paid and unpaid amounts. Every field is a plain value with a
 * getter and setter and no logic, so the class neither computes nor checks any amount.
 */
package cn.valririo.www.hostclient.objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class PendingOrderCouponCost implements Serializable {
    private long cashierUid;
    /**
     * consumeBatchId and consumeDate are kept apart from the created and updated timestamps. All
     * the date values are plain strings and are not parsed here.
     */
    private long consumeBatchId;
    private String consumeDate;
    private String createdDateTime;
    /**
     * paidAmount and unpaidAmount are set independently: setting paid to 30 on a record with
     * unpaid 50 leaves unpaid at 50, so callers must keep the two in step. Both are null until
     * set.
     */
    private BigDecimal paidAmount;
    /**
     * Holds a pending order's uid, and 0 means unset. Nothing here checks that such an order
     * exists.
     */
    private long pendingOrderUid;
    /**
     * The coupon is kept as one string and is not parsed here.
     */
    private String promotionCouponStr;
    /**
     * An int here, while PendingOrder uses the PendingOrderSourceType enum. This class does no
     * mapping between the two.
     */
    private int sourceType;
    private long tableUid;
    private long uid;
    private BigDecimal unpaidAmount;
    private String updatedDateTime;
    private long userId;

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public long getConsumeBatchId() {
        return consumeBatchId;
    }

    public void setConsumeBatchId(long consumeBatchId) {
        this.consumeBatchId = consumeBatchId;
    }

    public String getConsumeDate() {
        return consumeDate;
    }

    public void setConsumeDate(String consumeDate) {
        this.consumeDate = consumeDate;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }

    public void setPendingOrderUid(long pendingOrderUid) {
        this.pendingOrderUid = pendingOrderUid;
    }

    public String getPromotionCouponStr() {
        return promotionCouponStr;
    }

    public void setPromotionCouponStr(String promotionCouponStr) {
        this.promotionCouponStr = promotionCouponStr;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public long getTableUid() {
        return tableUid;
    }

    public void setTableUid(long tableUid) {
        this.tableUid = tableUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public BigDecimal getUnpaidAmount() {
        return unpaidAmount;
    }

    public void setUnpaidAmount(BigDecimal unpaidAmount) {
        this.unpaidAmount = unpaidAmount;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }

    public void setUpdatedDateTime(String updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
