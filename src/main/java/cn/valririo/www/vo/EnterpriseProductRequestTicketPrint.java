/*
 * Carries the data for printing an enterprise product request ticket. It holds the ticket lines,
 * order and store details, and consignee and delivery fields. It also holds amounts before and
 * after the order discount and the enterprise's arrears, balance and credit limit. Money is kept
 * as BigDecimal and times as strings. The class has getters only, each returning its field
 * unchanged, so every field except the int order discount can be null.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class EnterpriseProductRequestTicketPrint implements Serializable {
    /**
     * The lines of the ticket, each an EnterpriseProductRequestTicketPrintItem; the list is
     * returned as is, so it may be null.
     */
    private List<EnterpriseProductRequestTicketPrintItem> items;
    private String enterpriseName;
    private String guiderName;
    private String jobNumber;
    /**
     * orderDate, deliveryTime, createdDatetime and printTime are plain strings, and no format is
     * parsed or checked here.
     */
    private String orderDate;
    private BigDecimal quantity;
    private String innerRemarks;
    private String remark;
    private BigDecimal originalTotalAmount;
    private BigDecimal productAmount;
    /**
     * orderDiscount is an int, unlike the BigDecimal amounts, so it reads 0 when unset instead of
     * null.
     */
    private int orderDiscount;
    private BigDecimal totalAmount;
    /**
     * This class computes none of originalTotalAmount, productAmount, totalAmount,
     * orderDiscountAmount or paymentAmount from the others, so each is printed as stored.
     */
    private BigDecimal orderDiscountAmount;
    private BigDecimal paymentAmount;
    private BigDecimal enterpriseAmountInArrear;
    private BigDecimal enterpriseBalance;
    private BigDecimal enterpriseCreditLimit;
    private String deliveryTime;
    private String consigneeName;
    private String consigneeTel;
    private String consigneeAddress;
    private String storeName;
    private String createdDatetime;
    private String printTime;
    private String sourceOrderNumber;
    private String orderNumber;
    private BigDecimal refundAmount;
    private BigDecimal rechargeAmount;

    public List<EnterpriseProductRequestTicketPrintItem> getItems() {
        return items;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getGuiderName() {
        return guiderName;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public String getInnerRemarks() {
        return innerRemarks;
    }

    public String getRemark() {
        return remark;
    }

    public BigDecimal getOriginalTotalAmount() {
        return originalTotalAmount;
    }

    public BigDecimal getProductAmount() {
        return productAmount;
    }

    public int getOrderDiscount() {
        return orderDiscount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public BigDecimal getOrderDiscountAmount() {
        return orderDiscountAmount;
    }

    public BigDecimal getPaymentAmount() {
        return paymentAmount;
    }

    public BigDecimal getEnterpriseAmountInArrear() {
        return enterpriseAmountInArrear;
    }

    public BigDecimal getEnterpriseBalance() {
        return enterpriseBalance;
    }

    public BigDecimal getEnterpriseCreditLimit() {
        return enterpriseCreditLimit;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getConsigneeTel() {
        return consigneeTel;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getPrintTime() {
        return printTime;
    }

    public String getSourceOrderNumber() {
        return sourceOrderNumber;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public BigDecimal getRechargeAmount() {
        return rechargeAmount;
    }
}
