/*
 * Serializable read-only pair of a refunded amount and the pay method code it went back through.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductOrderPayInfoWeightRefundLogList implements Serializable {
    private BigDecimal refundAmount;
    private int payMethodCode;

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public int getPayMethodCode() {
        return payMethodCode;
    }
}
