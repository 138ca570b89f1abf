/*
 * Kitchen print job for one order, extending BasePrintJob and serializable, that keeps the order's
 * numbers, times, remarks, payments and product lines as plain fields.
 * setToBakeKdsPropertyByTicket fills the display fields from a Ticket, and toPrintStrings turns
 * number, time, remarks and products into text lines. The static getIsDineByTicketDeliveryType
 * maps a receipt delivery type to the 1/0 isDine value. Setters do no checks, so any field the
 * caller leaves unset stays null or 0.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkTicketDeliveryType;

import java.util.ArrayList;
import java.util.List;

import app.printer.BasePrinter;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.Serializable;

public class KitchenOrder extends BasePrintJob implements Serializable {
    private long originalHangOrderUid;
    /**
     * Filled by setToBakeKdsPropertyByTicket when the ticket carries a web order number, or
     * directly by setWebOrderNo.
     */
    private String webOrderNo;

    /**
     * Takes over from the receipt what the bakery kitchen display (KDS) shows with the order: the
     * online order number, the pick-up time, the appointment and the number the guest is called by.
     */
    public void setToBakeKdsPropertyByTicket(Ticket ticket) {
        // A null ticket leaves every field as it was.
        if (ticket == null) {
            return;
        }
        // Only a non-null web order number overwrites the field, so a value set earlier survives a
        // ticket without one.
        if (ticket.getSdkTicket() != null && ticket.getSdkTicket().getWebOrderNo() != null) {
            webOrderNo = ticket.getSdkTicket().getWebOrderNo();
        }
        // A missing reservation time likewise keeps the earlier value.
        if (ticket.getReservationTime() != null) {
            reservationTime = ticket.getReservationTime();
        }
        List<Long> appointmentUids = ticket.getAppointmentUids();
        // Only the first appointment uid is kept, so [7, 9] gives 7; an empty list or a null first
        // entry leaves appointmentUid unchanged.
        if (appointmentUids != null && !appointmentUids.isEmpty() && appointmentUids.get(0) != null) {
            appointmentUid = appointmentUids.get(0);
        }
        String number = ticket.getMarkNO();
        // A null or empty mark number falls back to the day sequence, so mark "" with day sequence
        // "12" gives "12".
        if (number == null || number.isEmpty()) {
            number = ticket.getDaySeq();
        }
        // If both numbers are empty, numberName keeps its earlier value.
        if (number != null && !number.isEmpty()) {
            numberName = number;
        }
        // Unlike the fields above, these two are copied unconditionally and replace earlier values
        // with whatever the ticket holds.
        orderSource = ticket.getWebOriginalOrderSource();
        deliveryType = ticket.getWebOriginalDeliveryType();
    }

    /**
     * The order as text lines (number, time, remarks, then one line per product with its
     * quantity), for logs; the printer is not needed and may be null.
     */
    public List<String> toPrintStrings(BasePrinter printer) {
        List<String> lines = new ArrayList<>();
        // A null number or datetime prints as an empty string, so the header line is always
        // present; number "12" with no datetime gives "No. 12  ".
        lines.add("No. " + (numberName == null ? "" : numberName) + "  " + (datetime == null ? "" : datetime));
        // Remarks get their own line only when non-empty.
        if (remarks != null && !remarks.isEmpty()) {
            lines.add(remarks);
        }
        // A null product list yields only the header and remark lines.
        if (productItems != null) {
            for (SdkKitchenProductItem item : productItems) {
                StringBuilder line = new StringBuilder();
                // stripTrailingZeros with toPlainString prints 2.00 as 2 and 1.50 as 1.5 without
                // exponent notation; a null quantity leaves the line ending in " x ".
                line.append(item.getName()).append(" x ")
                        .append(item.getQty() == null ? "" : item.getQty().stripTrailingZeros().toPlainString());
                // Item remarks are added in parentheses only when non-empty, for example "Tea x 2
                // (no sugar)".
                if (item.getRemarks() != null && !item.getRemarks().isEmpty()) {
                    line.append(" (").append(item.getRemarks()).append(")");
                }
                lines.add(line.toString());
            }
        }
        return lines;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }
    private String account;
    private String appointmentOrderNO;
    /**
     * Stays 0 until a first appointment uid is copied in or set.
     */
    private long appointmentUid;
    private String cID;
    private String datetime;
    private int deliveryType;
    private String edition;
    private long markNo;
    private int mealnotice;
    /**
     * The number shown in the first line of toPrintStrings.
     */
    private String numberName;
    private long orderId;
    private String orderSource;
    private int orderState;
    private String orderType;
    private List<SdkTicketPayment> payMethods;
    /**
     * Each item becomes one line in toPrintStrings; may be null.
     */
    private List<SdkKitchenProductItem> productItems;
    private String remarks;
    private String reservationTime;
    private String sysAppointmentNo;
    private long uid;

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAppointmentOrderNO() {
        return appointmentOrderNO;
    }

    public long getAppointmentUid() {
        return appointmentUid;
    }

    public void setCID(String cID) {
        this.cID = cID;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setMarkNo(long markNo) {
        this.markNo = markNo;
    }

    public void setMealnotice(int mealnotice) {
        this.mealnotice = mealnotice;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPayMethods(List<SdkTicketPayment> payMethods) {
        this.payMethods = payMethods;
    }

    public void setProductItems(List<SdkKitchenProductItem> productItems) {
        this.productItems = productItems;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getSysAppointmentNo() {
        return sysAppointmentNo;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
    private String cashierName;
    private String customerInfo;

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public String getCustomerInfo() {
        return customerInfo;
    }

    public void setCustomerInfo(String customerInfo) {
        this.customerInfo = customerInfo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public String getAccount() {
        return account;
    }

    public void setAppointmentOrderNO(String appointmentOrderNO) {
        this.appointmentOrderNO = appointmentOrderNO;
    }

    public void setAppointmentUid(long appointmentUid) {
        this.appointmentUid = appointmentUid;
    }

    public String getCID() {
        return cID;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public String getEdition() {
        return edition;
    }

    public long getMarkNo() {
        return markNo;
    }

    public int getMealnotice() {
        return mealnotice;
    }

    public String getNumberName() {
        return numberName;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public String getOrderType() {
        return orderType;
    }

    public List<SdkTicketPayment> getPayMethods() {
        return payMethods;
    }

    public List<SdkKitchenProductItem> getProductItems() {
        return productItems;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setSysAppointmentNo(String sysAppointmentNo) {
        this.sysAppointmentNo = sysAppointmentNo;
    }

    public long getOriginalHangOrderUid() {
        return originalHangOrderUid;
    }

    public void setOriginalHangOrderUid(long originalHangOrderUid) {
        this.originalHangOrderUid = originalHangOrderUid;
    }

    private String orderSn;
    /**
     * Int flag in the same 1/0 form that getIsDineByTicketDeliveryType returns.
     */
    private int isDine;

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public int getIsDine() {
        return isDine;
    }

    public void setIsDine(int isDine) {
        this.isDine = isDine;
    }

    /** 1 (eaten in) unless the receipt is taken away, delivered or a take-out order; then 0. */
    public static int getIsDineByTicketDeliveryType(SdkTicketDeliveryType deliveryType) {
        // A missing delivery type counts as eaten in.
        if (deliveryType == null) {
            return 1;
        }
        // Matches by id against the delivery types of the three enum entries, so the id of TAKE
        // gives 0 and any id outside the three gives 1.
        long id = deliveryType.getId();
        return id == SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType().getId()
                || id == SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType().getId()
                || id == SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType().getId() ? 0 : 1;
    }
}
