package cn.valririo.www.vo;

import java.io.Serializable;

public class TicketPaymentContent implements Serializable {
    private CreditPaymentContent creditPaymentContent;

    public void setCreditPaymentContent(CreditPaymentContent creditPaymentContent) {
        this.creditPaymentContent = creditPaymentContent;
    }

    public static class CreditPaymentContent implements Serializable {
    }
}
