/*
 * Stores one refund line as a bean: links to the order and its item, product details, quantity,
 * price, subtotal, a reason and a creation time. The getters and setters hold values without
 * checks.
 */
package cn.valririo.www.hostclient.objects;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A line returned (refunded) from a pending (table) order.
 */
public class PendingOrderRefundItem implements Serializable {
    private long uid;
    private long pendingOrderUid;
    /**
     * Both the order uid and the item uid are held, and nothing here checks that the item belongs
     * to that order.
     */
    private long pendingOrderItemUid;
    /**
     * Product uid, name and sell price are stored on the refund itself rather than read from a
     * PendingOrderItem, so they hold whatever was set when the record was filled.
     */
    private long productUid;
    private String productName;
    /**
     * quantity, sellPrice and subTotal are not tied together. Refunding 1 at 12 still needs the
     * caller to set subTotal to 12.
     */
    private BigDecimal quantity;
    private BigDecimal sellPrice;
    private BigDecimal subTotal;
    private String reason;
    /**
     * A plain string, and its format is not checked.
     */
    private String createdDateTime;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPendingOrderUid() {
        return pendingOrderUid;
    }

    public void setPendingOrderUid(long pendingOrderUid) {
        this.pendingOrderUid = pendingOrderUid;
    }

    public long getPendingOrderItemUid() {
        return pendingOrderItemUid;
    }

    public void setPendingOrderItemUid(long pendingOrderItemUid) {
        this.pendingOrderItemUid = pendingOrderItemUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }
}
