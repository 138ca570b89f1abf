/*
 * Serializable read-only record of one refund: its id, the order number, the pay method code and
 * the refunded amount.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductOrderPayInfoRefundLog implements Serializable {
    private int payMethodCode;
    /**
     * A BigDecimal, so an unset refund reads null, not zero.
     */
    private BigDecimal refundAmount;
    private String productOrderNo;
    private long id;

    public int getPayMethodCode() {
        return payMethodCode;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public String getProductOrderNo() {
        return productOrderNo;
    }

    public long getId() {
        return id;
    }
}
