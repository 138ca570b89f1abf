package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A handover (shift) record: who worked it, when it started and ended, and the shift's totals.
 * An empty end time means the shift is still open.
 */
public class SdkHandover implements Serializable {
    private long id;
    private long uid;
    private long cashierUid;
    private String startDatetime;
    private String endDatetime;
    private CashierData cashierData;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getStartDatetime() {
        return startDatetime;
    }

    public void setStartDatetime(String startDatetime) {
        this.startDatetime = startDatetime;
    }

    public String getEndDatetime() {
        return endDatetime;
    }

    public void setEndDatetime(String endDatetime) {
        this.endDatetime = endDatetime;
    }

    public CashierData getCashierData() {
        return cashierData;
    }

    public void setCashierData(CashierData cashierData) {
        this.cashierData = cashierData;
    }
}
