/*
 * Carries the header of a self-service order as synced data: order number, pay status and amount,
 * pay method code, seating and service fees, head count, free-form extra data, area and table
 * names, customer number, creation time, comment and a long id. Every setter stores its argument
 * as given and every getter returns the stored value, so the object holds no derived totals. In
 * particular, payAmount is not computed from the seating and service fees in this class.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncSelfServiceOrder extends Entity {
    private String orderNo;
    private int payStatus;
    /**
     * The three money fields are BigDecimal and start as null, unlike the int and long fields,
     * which start at 0. Calling BigDecimal arithmetic on one that was never set throws
     * NullPointerException.
     */
    private BigDecimal payAmount;
    private String payMethodCode;
    private BigDecimal seatingFee;
    private int peopleNum;
    private BigDecimal serviceFee;
    /**
     * extData is an opaque string that is stored and returned verbatim.
     */
    private String extData;
    private String restaurantAreaName;
    private String restaurantTableName;
    private String customerNumber;
    /**
     * createTime is a String, not a Date, so its format is whatever the producer wrote, and
     * nothing here parses or checks it.
     */
    private String createTime;
    private String comment;
    private long id;

    public SyncSelfServiceOrder() {
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayMethodCode() {
        return payMethodCode;
    }

    public void setPayMethodCode(String payMethodCode) {
        this.payMethodCode = payMethodCode;
    }

    public BigDecimal getSeatingFee() {
        return seatingFee;
    }

    public void setSeatingFee(BigDecimal seatingFee) {
        this.seatingFee = seatingFee;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getRestaurantAreaName() {
        return restaurantAreaName;
    }

    public void setRestaurantAreaName(String restaurantAreaName) {
        this.restaurantAreaName = restaurantAreaName;
    }

    public String getRestaurantTableName() {
        return restaurantTableName;
    }

    public void setRestaurantTableName(String restaurantTableName) {
        this.restaurantTableName = restaurantTableName;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
