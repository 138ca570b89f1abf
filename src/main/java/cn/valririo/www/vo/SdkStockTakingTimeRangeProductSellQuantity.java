/*
 * Holds per-product sales figures: a product uid, sell and refund quantities, their reverse
 * counterparts and a total sales value, each set and read independently through plain accessors
 * with no arithmetic in the class.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkStockTakingTimeRangeProductSellQuantity implements Serializable {
    /**
     * All five BigDecimal fields start null, so an expression such as
     * getSellQuantity().subtract(getRefundQuantity()) throws NullPointerException until both are
     * set.
     */
    private BigDecimal sellQuantity;
    private BigDecimal refundQuantity;
    /**
     * Primitive, so it reads 0 until set.
     */
    private long productUid;
    private BigDecimal reverseSellQuantity;
    private BigDecimal reverseRefundQuantity;
    /**
     * Stored as given rather than derived from the four quantities; changing any of them leaves
     * this value unchanged.
     */
    private BigDecimal totalSales;

    public BigDecimal getSellQuantity() {
        return sellQuantity;
    }

    public void setSellQuantity(BigDecimal sellQuantity) {
        this.sellQuantity = sellQuantity;
    }

    public BigDecimal getRefundQuantity() {
        return refundQuantity;
    }

    public void setRefundQuantity(BigDecimal refundQuantity) {
        this.refundQuantity = refundQuantity;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getReverseSellQuantity() {
        return reverseSellQuantity;
    }

    public void setReverseSellQuantity(BigDecimal reverseSellQuantity) {
        this.reverseSellQuantity = reverseSellQuantity;
    }

    public BigDecimal getReverseRefundQuantity() {
        return reverseRefundQuantity;
    }

    public void setReverseRefundQuantity(BigDecimal reverseRefundQuantity) {
        this.reverseRefundQuantity = reverseRefundQuantity;
    }

    public BigDecimal getTotalSales() {
        return totalSales;
    }

    public void setTotalSales(BigDecimal totalSales) {
        this.totalSales = totalSales;
    }
}
