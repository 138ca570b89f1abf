/*
 * Links a ticket item to an actual product by uid with a quantity, kept as a plain serializable
 * holder.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 小票条目关联的实际商品
 */
public class TicketItemRelateRealProduct implements Serializable {
    /**
     * Fixed at 1 so serialized instances stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 商品Uid
     */
    private long productUid;
    /**
     * 数量
     */
    private BigDecimal quantity;

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
