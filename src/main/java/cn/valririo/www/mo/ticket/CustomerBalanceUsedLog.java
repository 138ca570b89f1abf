package cn.valririo.www.mo.ticket;

import java.io.Serializable;

public class CustomerBalanceUsedLog implements Serializable {
    private long ticketUid;

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }
}
