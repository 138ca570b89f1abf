/*
 * Holds one discounted line as a product key, batch key, quantity and price.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

/**
 * A basket line covered by a third-party discount.
 */
public class ThirdDiscountProductItem implements java.io.Serializable {
    /**
     * Boxed Long, so it may be null, while batchUid is primitive and reads 0 when unset; quantity
     * and sellPrice stay null until set.
     */
    private Long productUid;
    private long batchUid;
    private BigDecimal quantity;
    private BigDecimal sellPrice;

    public Long getProductUid() {
        return productUid;
    }

    public void setProductUid(Long productUid) {
        this.productUid = productUid;
    }

    public long getBatchUid() {
        return batchUid;
    }

    public void setBatchUid(long batchUid) {
        this.batchUid = batchUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }
}
