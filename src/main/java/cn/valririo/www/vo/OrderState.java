/*
 * Groups a list of order state codes under a shown name, with a count and a batch name. The count
 * is filled in after construction.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class OrderState implements Serializable {
    private List<Integer> orderState;
    /**
     * 0 until setOrderNum is called.
     */
    private int orderNum;
    /**
     * Set-only: no getter in this class reads batchName.
     */
    private String batchName;
    private String stayReceive;

    public OrderState() {
    }

    public OrderState(List<Integer> orderState, String stayReceive) {
        this.orderState = orderState;
        this.stayReceive = stayReceive;
    }

    public List<Integer> getOrderState() {
        return orderState;
    }

    /**
     * Returns stayReceive, the second constructor argument, since there is no field called name.
     */
    public String getName() {
        return stayReceive;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }
}
