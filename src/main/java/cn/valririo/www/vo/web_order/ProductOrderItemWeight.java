/*
 * Serializable pairing of an order item id with the actual weight measured for it; both are
 * read-only and may be null.
 */
package cn.valririo.www.vo.web_order;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductOrderItemWeight implements Serializable {
    private Long productOrderItemId;
    private BigDecimal actualWeight;

    public Long getProductOrderItemId() {
        return productOrderItemId;
    }

    public BigDecimal getActualWeight() {
        return actualWeight;
    }
}
