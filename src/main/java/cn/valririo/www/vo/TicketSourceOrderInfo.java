package cn.valririo.www.vo;

import java.io.Serializable;

public class TicketSourceOrderInfo implements Serializable {
    private long sourceOrderType;
    private String sourceDesc;
    private long appointmentUid;

    public void setSourceOrderType(long sourceOrderType) {
        this.sourceOrderType = sourceOrderType;
    }

    public void setSourceDesc(String sourceDesc) {
        this.sourceDesc = sourceDesc;
    }

    public long getAppointmentUid() {
        return appointmentUid;
    }
}
