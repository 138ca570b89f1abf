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

    public void setBillData(String billData) {
        this.billData = billData;
    }

    public void setCashierLabelData(String cashierLabelData) {
        this.cashierLabelData = cashierLabelData;
    }

    public void setInvoiceData(String invoiceData) {
        this.invoiceData = invoiceData;
    }

    public void setKitchenPrintData(String kitchenPrintData) {
        this.kitchenPrintData = kitchenPrintData;
    }

    public void setPreOrderData(String preOrderData) {
        this.preOrderData = preOrderData;
    }

    public void setTicketData(String ticketData) {
        this.ticketData = ticketData;
    }
}
