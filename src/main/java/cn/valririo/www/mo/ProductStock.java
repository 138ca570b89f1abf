/*
 * Serializable record of one stock figure: an int id, a long productUid, a long uid and a
 * BigDecimal stock quantity, with no logic beyond the accessors.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductStock implements Serializable {
    private int id;
    private long productUid;
    /**
     * Null until set, while the three identifiers read 0 by default.
     */
    private BigDecimal stock;
    private long uid;

    public int getId() {
        return id;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public long getUid() {
        return uid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
