/*
 * Holds the status of one order: a nested waimaiTimes object, an int state, an order number, an
 * int dirty flag and a string order state, each with a plain getter and setter and no checks.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTakeoutOrderExt implements Serializable {
    private SdkWaimaiTimes waimaiTimes;
    /**
     * state is an int and waimaiOrderState a String; the class keeps no link between them, so
     * updating one leaves the other unchanged.
     */
    private int state;
    private String orderNo;
    /**
     * An int rather than a boolean, defaulting to 0; any int value is accepted.
     */
    private int isDirty;
    private String waimaiOrderState;

    public SdkWaimaiTimes getWaimaiTimes() {
        return waimaiTimes;
    }

    public void setWaimaiTimes(SdkWaimaiTimes waimaiTimes) {
        this.waimaiTimes = waimaiTimes;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getIsDirty() {
        return isDirty;
    }

    public void setIsDirty(int isDirty) {
        this.isDirty = isDirty;
    }

    public String getWaimaiOrderState() {
        return waimaiOrderState;
    }

    public void setWaimaiOrderState(String waimaiOrderState) {
        this.waimaiOrderState = waimaiOrderState;
    }
}
