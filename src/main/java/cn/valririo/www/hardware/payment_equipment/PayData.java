/*
 * Carries one payment's data to the built-in pay terminal. It is a plain holder whose fields start
 * null and are set one by one; nothing here checks them, so a getter returns null for any field
 * never set.
 */
package cn.valririo.www.hardware.payment_equipment;

import java.math.BigDecimal;

import cn.valririo.www.vo.SdkCustomerPayMethod;

/** A payment handed to the device's built-in pay terminal: amount, order number, description and pay method. */
public class PayData {
    /**
     * The amount stays a BigDecimal, so it reaches the terminal without floating-point rounding.
     */
    private BigDecimal amount;
    private String orderNo;
    private String orderDesc;
    private SdkCustomerPayMethod paymentType;

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public SdkCustomerPayMethod getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(SdkCustomerPayMethod paymentType) {
        this.paymentType = paymentType;
    }
}
