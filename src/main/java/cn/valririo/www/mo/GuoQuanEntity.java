/*
 * The outer class holds only a code string. The nested static BalancePay carries a receipt serial,
 * a payment number, an int status and an amount. The two are separate beans, and nothing links a
 * BalancePay to an outer instance.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Replies of the outside membership balance payment service.
 */
public class GuoQuanEntity implements Serializable {
    /**
     * Stored and returned as given.
     */
    private String code;

    /** The state of a balance payment for a receipt. */
    public static class BalancePay implements Serializable {
        private String ticketSn;
        private String payNo;
        /**
         * Int status whose values are not defined in this class; it defaults to 0.
         */
        private int status;
        private BigDecimal amount;

        public String getTicketSn() {
            return ticketSn;
        }

        public void setTicketSn(String ticketSn) {
            this.ticketSn = ticketSn;
        }

        public String getPayNo() {
            return payNo;
        }

        public void setPayNo(String payNo) {
            this.payNo = payNo;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
