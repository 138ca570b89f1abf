/*
 * Describes a refund against one customer pass product: which pass product it is, the refund
 * amount and refund payment method code, the number of times refunded, and a refund uid. It is a
 * plain serializable bean with no checks.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class HairRefundCustomerPassProductItem implements Serializable {
    private long customerPassProductUid;
    /**
     * BigDecimal, and null until set.
     */
    private BigDecimal refundAmount;
    private int refundPayMethodCode;
    /**
     * A count of times, defaulting to 0; nothing here stops it exceeding the times the pass
     * product holds.
     */
    private int refundTimes;
    private long refundUid;

    public void setCustomerPassProductUid(long customerPassProductUid) {
        this.customerPassProductUid = customerPassProductUid;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setRefundPayMethodCode(int refundPayMethodCode) {
        this.refundPayMethodCode = refundPayMethodCode;
    }

    public void setRefundTimes(int refundTimes) {
        this.refundTimes = refundTimes;
    }

    public long getCustomerPassProductUid() {
        return customerPassProductUid;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public int getRefundPayMethodCode() {
        return refundPayMethodCode;
    }

    public int getRefundTimes() {
        return refundTimes;
    }

    public void setRefundUid(long refundUid) {
        this.refundUid = refundUid;
    }
}
