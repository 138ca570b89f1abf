/*
 * Holds an order state code and an int isDirty marker. Only isDirty can be changed from outside.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class OrderStateResult implements Serializable {
    private int state;
    private int isDirty;

    public int getState() {
        return state;
    }

    public int getIsDirty() {
        return isDirty;
    }

    public void setIsDirty(int isDirty) {
        this.isDirty = isDirty;
    }
}
