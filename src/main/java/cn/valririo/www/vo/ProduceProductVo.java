/*
 * Pairs an SdkProduct with a unit uid and a quantity to produce. The constructor copies the
 * product's uid into its own long field, so productUid keeps the value read at construction.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProduceProductVo implements Serializable {
    private SdkProduct product;
    private long productUnitUid;
    private BigDecimal produceQty;
    private long productUid;

    public ProduceProductVo(SdkProduct product, long productUnitUid, BigDecimal produceQty) {
        this.product = product;
        // Calls product.getUid(), so passing a null product throws a NullPointerException here.
        this.productUid = product.getUid();
        this.productUnitUid = productUnitUid;
        this.produceQty = produceQty;
    }

    /**
     * Only the quantity can change after construction, while the product and unit uid stay fixed.
     */
    public void setProduceQty(BigDecimal produceQty) {
        this.produceQty = produceQty;
    }

    public SdkProduct getProduct() {
        return product;
    }

    public long getProductUnitUid() {
        return productUnitUid;
    }

    public BigDecimal getProduceQty() {
        return produceQty;
    }

    public long getProductUid() {
        return productUid;
    }
}
