/*
 * Bean for where a ticket's order came from: source order key, user id, type, description and
 * appointment uid. Type and description are write-only here and appointmentUid is read-only. Key
 * and user id have both accessors. All ids are primitive longs, so they default to 0 rather than
 * null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class TicketSourceOrderInfo implements Serializable {
    private String sourceOrderKey;
    private long sourceOrderUserId;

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

    public String getSourceOrderKey() {
        return sourceOrderKey;
    }

    public void setSourceOrderKey(String sourceOrderKey) {
        this.sourceOrderKey = sourceOrderKey;
    }

    public long getSourceOrderUserId() {
        return sourceOrderUserId;
    }

    public void setSourceOrderUserId(long sourceOrderUserId) {
        this.sourceOrderUserId = sourceOrderUserId;
    }
}
