/*
 * A value object whose identity is the product and batch uid pair. expectPrice is carried along
 * but takes no part in equality or hashing, so it can change while the item is a map key.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;

/**
 * A basket line bound to an expected (pre-agreed) promotion match: product and batch.
 */
public class ExpectedMatchingBindItem implements java.io.Serializable {
    private long productUid;
    private long batchUid;
    private BigDecimal expectPrice;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ExpectedMatchingBindItem)) return false;
        ExpectedMatchingBindItem that = (ExpectedMatchingBindItem) o;
        return productUid == that.productUid && batchUid == that.batchUid;
    }
    
    @Override
    public int hashCode() {
        // Folds both longs into one: product 2 and batch 5 give 2*31+5 = 67, cast to int; equal
        // items always hash alike.
        return (int) (productUid * 31 + batchUid);
    }
    
    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public long getBatchUid() {
        return batchUid;
    }

    public void setBatchUid(long batchUid) {
        this.batchUid = batchUid;
    }

    public BigDecimal getExpectPrice() {
        return expectPrice;
    }

    public void setExpectPrice(BigDecimal expectPrice) {
        this.expectPrice = expectPrice;
    }
}
