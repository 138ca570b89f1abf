/*
 * Wraps the credit part of a ticket's payment in a nested CreditPaymentContent, which holds the
 * credit consumer's name and the amount used. Both levels are mutable beans with paired getters
 * and setters.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketPaymentContent implements Serializable {
    /**
     * Null until setCreditPaymentContent is called, so readers must check it before reading the
     * name or amount.
     */
    private CreditPaymentContent creditPaymentContent;

    public CreditPaymentContent getCreditPaymentContent() {
        return creditPaymentContent;
    }

    public void setCreditPaymentContent(CreditPaymentContent creditPaymentContent) {
        this.creditPaymentContent = creditPaymentContent;
    }

    public static class CreditPaymentContent implements Serializable {
        private String creditConsumerName;
        private BigDecimal usedAmount;

        public String getCreditConsumerName() {
            return creditConsumerName;
        }

        public BigDecimal getUsedAmount() {
            return usedAmount;
        }

        public void setCreditConsumerName(String creditConsumerName) {
            this.creditConsumerName = creditConsumerName;
        }

        public void setUsedAmount(BigDecimal usedAmount) {
            this.usedAmount = usedAmount;
        }
    }
}
