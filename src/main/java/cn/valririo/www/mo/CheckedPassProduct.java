/*
 * Holds the result of checking one customer pass product: an int flag in canUse, the
 * CustomerPassProduct that was checked, a use count and a count start time kept as text. It is a
 * plain mutable bean, and every field keeps its default (0 or null) until its setter is called.
 */
package cn.valririo.www.mo;

import core.data.api.entity.customer.CustomerPassProduct;

import java.io.Serializable;

public class CheckedPassProduct implements Serializable {
    private int canUse;
    private CustomerPassProduct passProduct;
    /**
     * Boxed Integer, so null (never set) stays distinct from a count of 0.
     */
    private Integer useTimesFromCountStartTime;

    public int getCanUse() {
        return canUse;
    }

    public void setCanUse(int canUse) {
        this.canUse = canUse;
    }

    public CustomerPassProduct getPassProduct() {
        return passProduct;
    }

    public Integer getUseTimesFromCountStartTime() {
        return useTimesFromCountStartTime;
    }
    /**
     * Kept as a String; nothing here parses it or ties it to the use count above.
     */
    private String countStartTime;

    public String getCountStartTime() {
        return countStartTime;
    }

    public void setCountStartTime(String countStartTime) {
        this.countStartTime = countStartTime;
    }

    public void setPassProduct(CustomerPassProduct passProduct) {
        this.passProduct = passProduct;
    }

    public void setUseTimesFromCountStartTime(Integer useTimesFromCountStartTime) {
        this.useTimesFromCountStartTime = useTimesFromCountStartTime;
    }
}
