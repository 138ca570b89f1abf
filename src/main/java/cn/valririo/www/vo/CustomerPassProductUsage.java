package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

public class CustomerPassProductUsage implements Serializable {
    private String costDate;
    private String useTime;
    private long cashierUid;
    private List<Long> guiderUids;

    public String getCostDate() {
        return costDate;
    }

    public String getUseTime() {
        return useTime;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public List<Long> getGuiderUids() {
        return guiderUids;
    }
}
