package cn.valririo.www.mo;

import java.util.ArrayList;
import java.util.List;

import java.io.Serializable;

public class KitchenOrder implements Serializable {
    private Ticket toBakeKdsPropertyByTicket;
    private String webOrderNo;

    public void setToBakeKdsPropertyByTicket(Ticket toBakeKdsPropertyByTicket) {
        this.toBakeKdsPropertyByTicket = toBakeKdsPropertyByTicket;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }
    private String account;
    private String appointmentOrderNO;
    private long appointmentUid;
    private String cID;
    private String datetime;
    private int deliveryType;
    private String edition;
    private long markNo;
    private int mealnotice;
    private String numberName;
    private long orderId;
    private String orderSource;
    private int orderState;
    private int orderType;
    private ArrayList<Object> payMethods;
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

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPayMethods(ArrayList<Object> payMethods) {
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
}
