package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTakeoutOrderExt implements Serializable {
    private SdkWaimaiTimes waimaiTimes;
    private int state;
    private String orderNo;
    private boolean dirty;
    private int waimaiOrderState;

    public SdkWaimaiTimes getWaimaiTimes() {
        return waimaiTimes;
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

    public boolean isDirty() {
        return dirty;
    }

    public int getWaimaiOrderState() {
        return waimaiOrderState;
    }
}
