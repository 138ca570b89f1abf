package cn.valririo.www.hostclient.objects;

import java.io.Serializable;

public class ClientPrintData implements Serializable {
    private String billData;
    private String cashierLabelData;
    private String invoiceData;
    private String kitchenPrintData;
    private String preOrderData;
    private String ticketData;

    public String getBillData() {
        return billData;
    }

    public String getCashierLabelData() {
        return cashierLabelData;
    }

    public String getInvoiceData() {
        return invoiceData;
    }

    public String getKitchenPrintData() {
        return kitchenPrintData;
    }

    public String getPreOrderData() {
        return preOrderData;
    }

    public String getTicketData() {
        return ticketData;
    }
}
