/*
 * Collects order, source, table and area, customer details and balances, amounts, people count,
 * times, guide names and ticket texts in one serializable bean. Every member is a getter or setter
 * with no logic, so amounts are never derived here and anything left unset stays null.
 */
package cn.valririo.www.hostclient.objects;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrintDataSource implements Serializable {
    /**
     * Same names and types as the source fields on PendingOrder, but nothing here copies them
     * across. webOrderNo is a further, separate number.
     */
    private PendingOrderSourceType sourceType;
    private String sourceNumber;
    private String areaName;
    /**
     * All customer fields are null until set, so readers must handle null for each of them.
     */
    private String customerAddress;
    private BigDecimal customerMoney;
    private String customerName;
    private String customerNo;
    private BigDecimal customerPoint;
    private BigDecimal customerRewardPoint;
    private String customerTel;
    /**
     * dateTime and reservationTime are strings and are not parsed here.
     */
    private String dateTime;
    private BigDecimal deposit;
    private BigDecimal discount;
    /**
     * A single string, not a list.
     */
    private String guiderNames;
    /**
     * Unlike the primitive longs and ints on PendingOrder, these are wrapper types, so null marks
     * a value that was never set. Unboxing one from its getter into a long or int throws
     * NullPointerException when it is null.
     */
    private Long openTableCashierUid;
    /**
     * Copying PendingOrder.getOrderNo() into this field gives 0 rather than null for an order
     * whose number was never set, because that getter returns an int.
     */
    private Integer orderNo;
    private Long orderUid;
    /**
     * originalAmount, discount, taxFee, paidAmount and totalAmount are separate fields.
     * originalAmount 100 with discount 10 does not make totalAmount 90, so the caller sets each
     * one.
     */
    private BigDecimal originalAmount;
    private BigDecimal paidAmount;
    private Integer peopleCount;
    private String reservationTime;
    private String tableName;
    private Long tableUid;
    private BigDecimal taxFee;
    /**
     * A String, while orderNo is an Integer.
     */
    private String ticketDayNo;
    private String ticketRemark;
    private BigDecimal totalAmount;
    private String webOrderNo;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public BigDecimal getCustomerMoney() {
        return customerMoney;
    }

    public void setCustomerMoney(BigDecimal customerMoney) {
        this.customerMoney = customerMoney;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public BigDecimal getCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(BigDecimal customerPoint) {
        this.customerPoint = customerPoint;
    }

    public BigDecimal getCustomerRewardPoint() {
        return customerRewardPoint;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public String getCustomerTel() {
        return customerTel;
    }

    public void setCustomerTel(String customerTel) {
        this.customerTel = customerTel;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public String getGuiderNames() {
        return guiderNames;
    }

    public void setGuiderNames(String guiderNames) {
        this.guiderNames = guiderNames;
    }

    public Long getOpenTableCashierUid() {
        return openTableCashierUid;
    }

    public void setOpenTableCashierUid(Long openTableCashierUid) {
        this.openTableCashierUid = openTableCashierUid;
    }

    public Integer getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Integer orderNo) {
        this.orderNo = orderNo;
    }

    public Long getOrderUid() {
        return orderUid;
    }

    public void setOrderUid(Long orderUid) {
        this.orderUid = orderUid;
    }

    public BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(BigDecimal originalAmount) {
        this.originalAmount = originalAmount;
    }

    public BigDecimal getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    /**
     * Returns an Integer, which may be null.
     */
    public Integer getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(Integer peopleCount) {
        this.peopleCount = peopleCount;
    }

    public String getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Long getTableUid() {
        return tableUid;
    }

    public void setTableUid(Long tableUid) {
        this.tableUid = tableUid;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public String getTicketDayNo() {
        return ticketDayNo;
    }

    public void setTicketDayNo(String ticketDayNo) {
        this.ticketDayNo = ticketDayNo;
    }

    public String getTicketRemark() {
        return ticketRemark;
    }

    public void setTicketRemark(String ticketRemark) {
        this.ticketRemark = ticketRemark;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    /**
     * Null until set, like every reference field here.
     */
    public PendingOrderSourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(PendingOrderSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceNumber() {
        return sourceNumber;
    }

    public void setSourceNumber(String sourceNumber) {
        this.sourceNumber = sourceNumber;
    }
}
