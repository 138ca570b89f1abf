/*
 * Records how one ticket used one shopping card, as a serializable value: the card and ticket
 * uids, the balance and gift balance taken, and each balance left afterwards. Principal and gift
 * money are kept apart in matching pairs, useBalance with afterUsedBalance and useGiftBalance with
 * afterUsedGiftBalance, and the class does no arithmetic between them.
 */
package cn.valririo.www.mo.ticket;

import java.io.Serializable;
import java.math.BigDecimal;

public class ShoppingCardUsage implements Serializable {
    private BigDecimal afterUsedBalance;
    private BigDecimal afterUsedGiftBalance;
    /**
     * Both uids are long and read 0 until set; the money fields read null.
     */
    private long shoppingCardUid;
    private long ticketUid;
    private BigDecimal useBalance;
    private BigDecimal useGiftBalance;

    public BigDecimal getAfterUsedBalance() {
        return afterUsedBalance;
    }

    public BigDecimal getAfterUsedGiftBalance() {
        return afterUsedGiftBalance;
    }

    public long getShoppingCardUid() {
        return shoppingCardUid;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public BigDecimal getUseBalance() {
        return useBalance;
    }

    public BigDecimal getUseGiftBalance() {
        return useGiftBalance;
    }

    public void setAfterUsedBalance(BigDecimal afterUsedBalance) {
        this.afterUsedBalance = afterUsedBalance;
    }

    public void setAfterUsedGiftBalance(BigDecimal afterUsedGiftBalance) {
        this.afterUsedGiftBalance = afterUsedGiftBalance;
    }

    public void setShoppingCardUid(long shoppingCardUid) {
        this.shoppingCardUid = shoppingCardUid;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public void setUseBalance(BigDecimal useBalance) {
        this.useBalance = useBalance;
    }

    public void setUseGiftBalance(BigDecimal useGiftBalance) {
        this.useGiftBalance = useGiftBalance;
    }
}
