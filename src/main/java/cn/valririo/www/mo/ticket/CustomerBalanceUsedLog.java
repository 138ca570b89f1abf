/*
 * Records how one ticket drew on a customer's stored balance, as a serializable value keyed by the
 * ticket's uid.
 */
package cn.valririo.www.mo.ticket;

import java.io.Serializable;
import java.math.BigDecimal;

public class CustomerBalanceUsedLog implements Serializable {
    /**
     * Links this entry to the ticket that spent the money; as a long it reads 0 until set.
     */
    private long ticketUid;
    /** Principal and gift money this payment took, and what was left of each after it. */
    private BigDecimal usedMoney;
    private BigDecimal afterUsedMoney;
    private BigDecimal usedGiftMoney;
    private BigDecimal afterUsedGiftMoney;

    public long getTicketUid() {
        return ticketUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public BigDecimal getUsedMoney() {
        return usedMoney;
    }

    public BigDecimal getAfterUsedMoney() {
        return afterUsedMoney;
    }

    public BigDecimal getUsedGiftMoney() {
        return usedGiftMoney;
    }

    public BigDecimal getAfterUsedGiftMoney() {
        return afterUsedGiftMoney;
    }
}
