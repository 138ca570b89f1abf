/*
 * The id and number of one self-service order, as a plain bean whose fields start at 0 and null.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A self-service order a receipt settled: its id and number.
 */
public class SelfServiceOrderSimpleInfo implements Serializable {
    private long selfServiceOrderId;
    private String orderNo;

    public long getSelfServiceOrderId() {
        return selfServiceOrderId;
    }

    public void setSelfServiceOrderId(long selfServiceOrderId) {
        this.selfServiceOrderId = selfServiceOrderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
