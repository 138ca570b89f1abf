/*
 * Holds one used-coupon entry of a receipt: a name, a type code, a count and the total discount,
 * with its own uid and the receipt's uid. Nothing is computed.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class TicketUsedCoupon implements Serializable {
    private int count;
    private String name;
    private long ticketUid;
    /**
     * Set independently of count; nothing here checks it against count.
     */
    private BigDecimal totalDiscountPrice;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setTicketUid(long ticketUid) {
        this.ticketUid = ticketUid;
    }

    public BigDecimal getTotalDiscountPrice() {
        return totalDiscountPrice;
    }

    public void setTotalDiscountPrice(BigDecimal totalDiscountPrice) {
        this.totalDiscountPrice = totalDiscountPrice;
    }
    /**
     * Declared after the accessors above but is an ordinary field. type and uid read 0 until set.
     */
    private int type;
    private long uid;

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public int getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }
}
