/*
 * Serializable description of one payment to collect: amount, ticket, pay method, scanned code,
 * products and cashier, plus optional extras. The no-argument constructor leaves every field at
 * its default, while the six-argument one fills the core fields and derives payTag. billInfo is
 * the one field that can be changed afterwards.
 */
package cn.valririo.www.vo.pay;

import cn.valririo.www.mo.OnlinePayBillInfo;
import cn.valririo.www.vo.SdkProduct;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class PaymentPayRequest implements Serializable {
    private BigDecimal amount;
    private long ticketUid;
    private cn.valririo.www.vo.SdkCustomerPayMethod payMethod;
    private String businessType;
    private String code;
    /**
     * A wildcard list: readers get elements as Object, and only null can be added through this
     * type.
     */
    private List<?> products;
    private String cashierNumber;
    private String extraData;
    private String extParams;
    private OnlinePayBillInfo billInfo;
    private String body;
    private String payTag;

    public PaymentPayRequest() {
    }

    /** A pay request for a payment code scanned for a ticket; its tag is the ticket's. */
    public PaymentPayRequest(String code, cn.valririo.www.vo.SdkCustomerPayMethod payMethod, long ticketUid, BigDecimal amount,
                             List<?> products, String cashierNumber) {
        // The fields that are not arguments here, businessType, extraData, extParams, billInfo and
        // body, stay null after this constructor.
        this.code = code;
        this.payMethod = payMethod;
        this.ticketUid = ticketUid;
        this.amount = amount;
        this.products = products;
        this.cashierNumber = cashierNumber;
        // For ticketUid 1024 the tag is "pay-1024"; a ticket uid of 0 gives "pay-0".
        this.payTag = "pay-" + ticketUid;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public long getTicketUid() {
        return ticketUid;
    }

    public cn.valririo.www.vo.SdkCustomerPayMethod getPayMethod() {
        return payMethod;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getCode() {
        return code;
    }

    public List<?> getProducts() {
        return products;
    }

    public String getCashierNumber() {
        return cashierNumber;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getExtParams() {
        return extParams;
    }

    public OnlinePayBillInfo getBillInfo() {
        return billInfo;
    }

    public void setBillInfo(OnlinePayBillInfo billInfo) {
        this.billInfo = billInfo;
    }

    public String getBody() {
        return body;
    }

    public String getPayTag() {
        return payTag;
    }
}
