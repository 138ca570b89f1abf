/*
 * One use of a customer's pass product: the cost date, the useTime value, the cashier uid and the
 * guider uids, read through getters only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class CustomerPassProductUsage implements Serializable {
    private String costDate;
    private int useTime;
    private long cashierUid;
    private List<Long> guiderUids;

    public String getCostDate() {
        return costDate;
    }

    public int getUseTime() {
        return useTime;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    /**
     * Returns the field as is, with no empty-list fallback, so it can be null.
     */
    public List<Long> getGuiderUids() {
        return guiderUids;
    }
}
