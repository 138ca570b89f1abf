/*
 * Read-only values for a customer pass product: its uid, an int canUse, a count start time string,
 * and a boxed use count since that time. The use count can be null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class ValidateCustomerPassProduct implements Serializable {
    private long customerPassproductUid;
    private int canUse;
    private String countStartTime;
    private Integer useTimesFromCountStartTime;

    public long getCustomerPassproductUid() {
        return customerPassproductUid;
    }

    public int getCanUse() {
        return canUse;
    }

    public String getCountStartTime() {
        return countStartTime;
    }

    public Integer getUseTimesFromCountStartTime() {
        return useTimesFromCountStartTime;
    }
}
