/*
 * Serializable subsidy entry with a write-only ticket uid and a subsidy date-time text that can be
 * both read and written.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

public class SubsidyAmount implements Serializable {
    private long ticketUid;
    private String subsidyDateTime;

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public String getSubsidyDateTime() {
        return subsidyDateTime;
    }

    public void setSubsidyDateTime(String subsidyDateTime) {
        this.subsidyDateTime = subsidyDateTime;
    }
}
