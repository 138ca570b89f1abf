/*
 * Holds one points-for-product entry as a plain bean whose identity is the product uid alone.
 */
package cn.garravan.valririo.checkout.domain;

import java.math.BigDecimal;

/**
 * A product a customer may take for points (table CustomerPointExchangeProduct); two entries are equal when their product uids are.
 */
public class CustomerPointExchangeProduct implements java.io.Serializable {
    private long uid;
    private long productUid;
    private BigDecimal pointExchangeOneProduct;
    private BigDecimal productCustomerPrice;

    /**
     * The row uid plays no part in equality, so two rows for the same product collapse into one
     * entry in a set or as map keys.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CustomerPointExchangeProduct)) return false;
        return productUid == ((CustomerPointExchangeProduct) o).productUid;
    }
    
    /**
     * Hashes the same field that equals compares, so equal entries always land in the same hash
     * bucket.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(productUid).hashCode();
    }
    
    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public BigDecimal getPointExchangeOneProduct() {
        return pointExchangeOneProduct;
    }

    public void setPointExchangeOneProduct(BigDecimal pointExchangeOneProduct) {
        this.pointExchangeOneProduct = pointExchangeOneProduct;
    }

    public BigDecimal getProductCustomerPrice() {
        return productCustomerPrice;
    }

    public void setProductCustomerPrice(BigDecimal productCustomerPrice) {
        this.productCustomerPrice = productCustomerPrice;
    }
}
