/*
 * Serializable refund request for a product order, filled field by field through setters: its uid,
 * the order's id and user id, a state code, a comment, and create and update date-time texts. The
 * class has no getters. Every field starts at 0 or null until its setter is called.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SyncProductOrderRefundRequest implements Serializable {
    private long uid;
    private long productOrderId;
    private long productOrderUserId;
    private int state;
    private String comment;
    private String createDateTime;
    private String updateDateTime;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setProductOrderId(long productOrderId) {
        this.productOrderId = productOrderId;
    }

    public void setProductOrderUserId(long productOrderUserId) {
        this.productOrderUserId = productOrderUserId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
    }
}
