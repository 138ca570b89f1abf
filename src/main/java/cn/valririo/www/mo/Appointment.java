/*
 * Holds a booking: who booked and for whom, its time window, pickup and type codes, status,
 * prepayment, discount details and the product lines as ApProduct. All fields are plain values set
 * and read independently. The class checks no ranges and derives nothing, so the end time is not
 * checked against the begin time and the prepayment is not compared with any product total.
 */
package cn.valririo.www.mo;

import java.math.BigDecimal;

import java.io.Serializable;
import java.util.List;

public class Appointment implements Serializable {
    /**
     * Times are strings in the sender's format and are never parsed here.
     */
    private String beginDateTime;
    private String createdDatetime;
    private String customerName;
    private String customerTel;
    /**
     * Null until set; setDiscountDetailDTOs stores the caller's list itself.
     */
    private List<TicketDiscountDetailDto> discountDetailDTOs;
    private String endDateTime;
    /**
     * pickupType, serviceObjectSex, appointmentType and status are int codes whose values are not
     * defined in this class; unset, they read 0.
     */
    private int pickupType;
    private String remarks;
    private String serviceObjectName;
    private int serviceObjectSex;
    private String serviceObjectTypeName;
    /**
     * uid and userId are longs, so 0 stands for unset.
     */
    private long uid;
    private long userId;

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public List<TicketDiscountDetailDto> getDiscountDetailDTOs() {
        return discountDetailDTOs;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public int getPickupType() {
        return pickupType;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getServiceObjectName() {
        return serviceObjectName;
    }

    public int getServiceObjectSex() {
        return serviceObjectSex;
    }

    public String getServiceObjectTypeName() {
        return serviceObjectTypeName;
    }

    public long getUid() {
        return uid;
    }

    public long getUserId() {
        return userId;
    }
    /**
     * A BigDecimal that is null until setPrepayAount is called, so callers that add or print it
     * must allow for null.
     */
    private BigDecimal prepayAount;

    public BigDecimal getPrepayAount() {
        return prepayAount;
    }
    private int appointmentType;
    /**
     * The product lines, null until set; the list given to setProducts is stored as is, not
     * copied.
     */
    private List<ApProduct> products;
    private int status;

    public int getAppointmentType() {
        return appointmentType;
    }

    public void setAppointmentType(int appointmentType) {
        this.appointmentType = appointmentType;
    }

    public List<ApProduct> getProducts() {
        return products;
    }

    public void setProducts(List<ApProduct> products) {
        this.products = products;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Sets status alone; the products and other fields stay as they were.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setBeginDateTime(String beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public void setCreatedDatetime(String createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public void setDiscountDetailDTOs(List<TicketDiscountDetailDto> discountDetailDTOs) {
        this.discountDetailDTOs = discountDetailDTOs;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setPickupType(int pickupType) {
        this.pickupType = pickupType;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setServiceObjectName(String serviceObjectName) {
        this.serviceObjectName = serviceObjectName;
    }

    public void setServiceObjectSex(int serviceObjectSex) {
        this.serviceObjectSex = serviceObjectSex;
    }

    public void setServiceObjectTypeName(String serviceObjectTypeName) {
        this.serviceObjectTypeName = serviceObjectTypeName;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setPrepayAount(BigDecimal prepayAount) {
        this.prepayAount = prepayAount;
    }
}
