/*
 * Holds a next-consumption reminder: a cycle length in days, a next consumption time as a String,
 * a reminder type code and two ids, all read and set through plain accessors.
 */
package cn.valririo.www.mo;

import java.io.Serializable;

public class SdkNextConsumptionReminder implements Serializable {
    /**
     * Boxed Integer, so a missing cycle reads as null; unboxing it into an int while null throws a
     * NullPointerException.
     */
    private Integer cycleDays;
    private String nextconsumptiontime;
    /**
     * Also boxed and may be null, while syncProductReminderCycleId is a primitive that reads 0
     * when unset.
     */
    private Long productReminderId;
    private int remindType;
    private long syncProductReminderCycleId;

    public Integer getCycleDays() {
        return cycleDays;
    }

    public void setCycleDays(Integer cycleDays) {
        this.cycleDays = cycleDays;
    }

    public void setNextconsumptiontime(String nextconsumptiontime) {
        this.nextconsumptiontime = nextconsumptiontime;
    }

    public Long getProductReminderId() {
        return productReminderId;
    }

    public void setProductReminderId(Long productReminderId) {
        this.productReminderId = productReminderId;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setSyncProductReminderCycleId(long syncProductReminderCycleId) {
        this.syncProductReminderCycleId = syncProductReminderCycleId;
    }

    public String getNextconsumptiontime() {
        return nextconsumptiontime;
    }

    public int getRemindType() {
        return remindType;
    }

    public long getSyncProductReminderCycleId() {
        return syncProductReminderCycleId;
    }
}
