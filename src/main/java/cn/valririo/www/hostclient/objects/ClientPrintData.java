/*
 * Carries one client print request to the host as a single Java-serializable object. The outer
 * class holds six optional slots, each typed by a static nested field holder. The setters are
 * independent, so nothing here stops more than one slot being set, and a reader tells the request
 * kind by which getter returns non-null. KitchenPrint contains a whole TicketPrint, so a kitchen
 * ticket carries the receipt data it belongs to. No nested class validates or copies what it is
 * given.
 */
package cn.valririo.www.hostclient.objects;

import cn.valririo.www.hostclient.objects.clientPrint.ClientPrintTicket;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * What a client device sends the host to print: one of a sales receipt, kitchen ticket, table
 * bill, invoice, pre-order or cashier labels (the others are null).
 */
public class ClientPrintData implements Serializable {
    /**
     * Every slot starts null and is filled only by its setter. Because the class is Serializable,
     * the objects in a filled slot, and the lists and tickets inside them, must be serializable
     * too, or writing the object fails.
     */
    private TicketPrint ticketData;
    private KitchenPrint kitchenPrintData;
    private BillPrint billData;
    private InvoicePrint invoiceData;
    private PreOrderPrint preOrderData;
    private CashierLabelPrint cashierLabelData;

    /** A sales receipt to print: the receipt, its lines and payments, its title, delivery type and the online order it came from. */
    public static class TicketPrint implements Serializable {
        /**
         * The item and payment lists are stored exactly as passed, so later changes to the
         * caller's list show up in this object.
         */
        private ClientPrintTicket ticket;
        private List<SdkTicketItem> items;
        private List<SdkTicketPayment> ticketPayments;
        private String title;
        /**
         * deliveryType is free text; nothing here limits its values.
         */
        private String deliveryType;
        private ProductOrderAndItems socketOrder;

        public ClientPrintTicket getTicket() {
            return ticket;
        }

        public void setTicket(ClientPrintTicket ticket) {
            this.ticket = ticket;
        }

        public List<SdkTicketItem> getItems() {
            return items;
        }

        public void setItems(List<SdkTicketItem> items) {
            this.items = items;
        }

        public List<SdkTicketPayment> getTicketPayments() {
            return ticketPayments;
        }

        public void setTicketPayments(List<SdkTicketPayment> ticketPayments) {
            this.ticketPayments = ticketPayments;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDeliveryType() {
            return deliveryType;
        }

        public void setDeliveryType(String deliveryType) {
            this.deliveryType = deliveryType;
        }

        public ProductOrderAndItems getSocketOrder() {
            return socketOrder;
        }

        public void setSocketOrder(ProductOrderAndItems socketOrder) {
            this.socketOrder = socketOrder;
        }
    }

    /** A kitchen ticket to print: who took the order and for whom, the table (and the table it moved from), the order state and flag, and the receipt it belongs to. */
    public static class KitchenPrint implements Serializable {
        private String cashierName;
        /**
         * openTableCashierUid is a boxed Long, so it can be null as well as a number, unlike the
         * primitive fields below.
         */
        private Long openTableCashierUid;
        private String customerName;
        private String dateTime;
        /**
         * tableInfo and changeTableInfo are plain strings rather than table objects, so the sender
         * formats them.
         */
        private String tableInfo;
        private String changeTableInfo;
        private String systemNotice;
        /**
         * kitchenOrderState and flag are raw ints with no named constants here; when unset they
         * read 0.
         */
        private int kitchenOrderState;
        private int flag;
        private boolean isNoticeKDS;
        /**
         * Serialising a kitchen request also writes this nested receipt's items, payments and
         * online order.
         */
        private TicketPrint ticketPrintData;

        public String getCashierName() {
            return cashierName;
        }

        public void setCashierName(String cashierName) {
            this.cashierName = cashierName;
        }

        public Long getOpenTableCashierUid() {
            return openTableCashierUid;
        }

        public void setOpenTableCashierUid(Long openTableCashierUid) {
            this.openTableCashierUid = openTableCashierUid;
        }

        public String getCustomerName() {
            return customerName;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public String getDateTime() {
            return dateTime;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public String getTableInfo() {
            return tableInfo;
        }

        public void setTableInfo(String tableInfo) {
            this.tableInfo = tableInfo;
        }

        public String getChangeTableInfo() {
            return changeTableInfo;
        }

        public void setChangeTableInfo(String changeTableInfo) {
            this.changeTableInfo = changeTableInfo;
        }

        public String getSystemNotice() {
            return systemNotice;
        }

        public void setSystemNotice(String systemNotice) {
            this.systemNotice = systemNotice;
        }

        public int getKitchenOrderState() {
            return kitchenOrderState;
        }

        public void setKitchenOrderState(int kitchenOrderState) {
            this.kitchenOrderState = kitchenOrderState;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        /**
         * The getter keeps the is prefix, so bean-style tools see a property called isNoticeKDS,
         * matching the field name.
         */
        public boolean getIsNoticeKDS() {
            return isNoticeKDS;
        }

        public void setIsNoticeKDS(boolean isNoticeKDS) {
            this.isNoticeKDS = isNoticeKDS;
        }

        /**
         * Returns the nested receipt itself, not a copy, so changes made through it change this
         * request.
         */
        public TicketPrint getTicketPrintData() {
            return ticketPrintData;
        }

        public void setTicketPrintData(TicketPrint ticketPrintData) {
            this.ticketPrintData = ticketPrintData;
        }
    }

    /** A table bill (or a returned-dishes slip when isRefund) to print. */
    public static class BillPrint implements Serializable {
        /**
         * cashierUid is boxed and may be null; isRefund is primitive and reads false when unset,
         * so a bill counts as a normal bill unless the sender sets it.
         */
        private Long cashierUid;
        private boolean isRefund;
        private String orderOperationName;
        private String refundRemark;
        /**
         * refundTime is a preformatted string, not a date type, so no time zone or format
         * conversion happens here.
         */
        private String refundTime;
        /**
         * serviceFee stays null when unset, so a reader adding it to a total must handle null
         * itself.
         */
        private BigDecimal serviceFee;
        private String tablet;

        public Long getCashierUid() {
            return cashierUid;
        }

        public void setCashierUid(Long cashierUid) {
            this.cashierUid = cashierUid;
        }

        /**
         * Same is-prefix naming as getIsNoticeKDS, so the bean property is named isRefund.
         */
        public boolean getIsRefund() {
            return isRefund;
        }

        public void setIsRefund(boolean isRefund) {
            this.isRefund = isRefund;
        }

        public String getOrderOperationName() {
            return orderOperationName;
        }

        public void setOrderOperationName(String orderOperationName) {
            this.orderOperationName = orderOperationName;
        }

        public String getRefundRemark() {
            return refundRemark;
        }

        public void setRefundRemark(String refundRemark) {
            this.refundRemark = refundRemark;
        }

        public String getRefundTime() {
            return refundTime;
        }

        public void setRefundTime(String refundTime) {
            this.refundTime = refundTime;
        }

        public BigDecimal getServiceFee() {
            return serviceFee;
        }

        public void setServiceFee(BigDecimal serviceFee) {
            this.serviceFee = serviceFee;
        }

        public String getTablet() {
            return tablet;
        }

        public void setTablet(String tablet) {
            this.tablet = tablet;
        }
    }

    /** An invoice slip to print. */
    public static class InvoicePrint implements Serializable {
        private String sn;
        private String lineUp;
        /**
         * ticketDateTime is text as supplied; nothing here parses it.
         */
        private String ticketDateTime;
        /**
         * Both amounts are BigDecimal, which keeps exact decimal cents; either may be null if its
         * setter was never called.
         */
        private BigDecimal invoiceAmount;
        private BigDecimal takeMoney;

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getLineUp() {
            return lineUp;
        }

        public void setLineUp(String lineUp) {
            this.lineUp = lineUp;
        }

        public String getTicketDateTime() {
            return ticketDateTime;
        }

        public void setTicketDateTime(String ticketDateTime) {
            this.ticketDateTime = ticketDateTime;
        }

        public BigDecimal getInvoiceAmount() {
            return invoiceAmount;
        }

        public void setInvoiceAmount(BigDecimal invoiceAmount) {
            this.invoiceAmount = invoiceAmount;
        }

        public BigDecimal getTakeMoney() {
            return takeMoney;
        }

        public void setTakeMoney(BigDecimal takeMoney) {
            this.takeMoney = takeMoney;
        }
    }

    /** A pre-order (pre-bill) to print: the amounts, the deposit and payments so far, and the discounts. */
    public static class PreOrderPrint implements Serializable {
        /**
         * All reference fields, including cashierUid and every amount, start null.
         */
        private Long cashierUid;
        private String tablet;
        /**
         * lianTaiTableInfo is a separate string from tablet; nothing here links the two.
         */
        private String lianTaiTableInfo;
        /**
         * paymethod is a single string, not a list of payments, so several methods arrive as one
         * text.
         */
        private String paymethod;
        /**
         * The seven amounts are independent fields: nothing here derives one from another, so a
         * total, discount or balance is only as consistent as the sender made it.
         */
        private BigDecimal totalAmount;
        private BigDecimal totalDiscount;
        private BigDecimal savingPrice;
        private BigDecimal serviceFee;
        private BigDecimal deposit;
        private BigDecimal partialPayment;
        private BigDecimal balancePayment;
        /**
         * discountDetails is stored by reference, like the other lists.
         */
        private List<TicketDiscountDetailDto> discountDetails;

        public Long getCashierUid() {
            return cashierUid;
        }

        public void setCashierUid(Long cashierUid) {
            this.cashierUid = cashierUid;
        }

        public String getTablet() {
            return tablet;
        }

        public void setTablet(String tablet) {
            this.tablet = tablet;
        }

        public String getLianTaiTableInfo() {
            return lianTaiTableInfo;
        }

        public void setLianTaiTableInfo(String lianTaiTableInfo) {
            this.lianTaiTableInfo = lianTaiTableInfo;
        }

        public String getPaymethod() {
            return paymethod;
        }

        public void setPaymethod(String paymethod) {
            this.paymethod = paymethod;
        }

        public BigDecimal getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(BigDecimal totalAmount) {
            this.totalAmount = totalAmount;
        }

        public BigDecimal getTotalDiscount() {
            return totalDiscount;
        }

        public void setTotalDiscount(BigDecimal totalDiscount) {
            this.totalDiscount = totalDiscount;
        }

        public BigDecimal getSavingPrice() {
            return savingPrice;
        }

        public void setSavingPrice(BigDecimal savingPrice) {
            this.savingPrice = savingPrice;
        }

        public BigDecimal getServiceFee() {
            return serviceFee;
        }

        public void setServiceFee(BigDecimal serviceFee) {
            this.serviceFee = serviceFee;
        }

        public BigDecimal getDeposit() {
            return deposit;
        }

        public void setDeposit(BigDecimal deposit) {
            this.deposit = deposit;
        }

        public BigDecimal getPartialPayment() {
            return partialPayment;
        }

        public void setPartialPayment(BigDecimal partialPayment) {
            this.partialPayment = partialPayment;
        }

        public BigDecimal getBalancePayment() {
            return balancePayment;
        }

        public void setBalancePayment(BigDecimal balancePayment) {
            this.balancePayment = balancePayment;
        }

        /**
         * Returns the stored list itself, or null when it was never set.
         */
        public List<TicketDiscountDetailDto> getDiscountDetails() {
            return discountDetails;
        }

        public void setDiscountDetails(List<TicketDiscountDetailDto> discountDetails) {
            this.discountDetails = discountDetails;
        }
    }

    /** Cashier labels to print for a receipt. */
    public static class CashierLabelPrint implements Serializable {
        private String sn;
        /**
         * items is kept by reference and may be null.
         */
        private List<SdkTicketItem> items;

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public List<SdkTicketItem> getItems() {
            return items;
        }

        public void setItems(List<SdkTicketItem> items) {
            this.items = items;
        }
    }

    /**
     * The outer accessors only read and write the slots; setting one slot leaves the others as
     * they were, so a reused instance still carries any slot set earlier.
     */
    public TicketPrint getTicketData() {
        return ticketData;
    }

    public void setTicketData(TicketPrint ticketData) {
        this.ticketData = ticketData;
    }

    public KitchenPrint getKitchenPrintData() {
        return kitchenPrintData;
    }

    public void setKitchenPrintData(KitchenPrint kitchenPrintData) {
        this.kitchenPrintData = kitchenPrintData;
    }

    public BillPrint getBillData() {
        return billData;
    }

    public void setBillData(BillPrint billData) {
        this.billData = billData;
    }

    public InvoicePrint getInvoiceData() {
        return invoiceData;
    }

    public void setInvoiceData(InvoicePrint invoiceData) {
        this.invoiceData = invoiceData;
    }

    public PreOrderPrint getPreOrderData() {
        return preOrderData;
    }

    public void setPreOrderData(PreOrderPrint preOrderData) {
        this.preOrderData = preOrderData;
    }

    public CashierLabelPrint getCashierLabelData() {
        return cashierLabelData;
    }

    /**
     * As with the other setters, passing null empties the slot.
     */
    public void setCashierLabelData(CashierLabelPrint cashierLabelData) {
        this.cashierLabelData = cashierLabelData;
    }
}
