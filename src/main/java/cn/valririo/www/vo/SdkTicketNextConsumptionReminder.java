/*
 * Serializable holder for a ticket's next-consumption reminder: a time text, a remark and an int
 * remind type. Only the time and the remark can be read back through getters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SdkTicketNextConsumptionReminder implements Serializable {
    private String nextConsumptionTime;
    private String remark;

    /**
     * Write-only here: it has a setter but no getter, and it starts at 0 until set.
     */
    private int remindType;

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public String getNextConsumptionTime() {
        return nextConsumptionTime;
    }

    public void setNextConsumptionTime(String nextConsumptionTime) {
        this.nextConsumptionTime = nextConsumptionTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
