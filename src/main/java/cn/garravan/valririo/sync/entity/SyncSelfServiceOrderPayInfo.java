/*
 * Records one payment against a self-service order: order number, amount, pay method code and
 * name, an external order number, a timestamp string, a state code, a user id and a product order
 * id. Fields are set and read one by one, with no checks or conversions.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncSelfServiceOrderPayInfo extends Entity {
    private String orderNo;
    private BigDecimal payAmount;
    private String payMethodCode;
    /**
     * id is a boxed Long and can be null, unlike productOrderId. Unboxing it into a long while it
     * is unset throws NullPointerException.
     */
    private Long id;
    private String extendOrderNo;
    /**
     * datetime is kept as a String with no parsing, so its format is set by whatever fills it.
     */
    private String datetime;
    private int state;
    private int userId;
    /**
     * productOrderId and orderNo are separate fields, and nothing here keeps them pointing at the
     * same order.
     */
    private long productOrderId;
    private String payMethodName;

    public SyncSelfServiceOrderPayInfo() {
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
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

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExtendOrderNo() {
        return extendOrderNo;
    }

    public void setExtendOrderNo(String extendOrderNo) {
        this.extendOrderNo = extendOrderNo;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(long productOrderId) {
        this.productOrderId = productOrderId;
    }

    public String getPayMethodName() {
        return payMethodName;
    }

    public void setPayMethodName(String payMethodName) {
        this.payMethodName = payMethodName;
    }
}
