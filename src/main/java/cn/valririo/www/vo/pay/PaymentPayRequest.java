package cn.valririo.www.vo.pay;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaymentPayRequest implements Serializable {
    private String payTag;
    private BigDecimal amount;
    private long ticketUid;

    public String getPayTag() {
        return payTag;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public long getTicketUid() {
        return ticketUid;
    }
}
