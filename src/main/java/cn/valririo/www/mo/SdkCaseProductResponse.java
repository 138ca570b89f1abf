/*
 * Carries a case-product result: a buy price, a stock quantity, a product uid and a list of
 * SyncProductBatch entries. The list getter and setter hand the same list object in and out, so a
 * change a caller makes to it is seen by everyone holding this object.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.sync.entity.SyncProductBatch;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkCaseProductResponse implements Serializable {
    private BigDecimal buyPrice;
    /**
     * Null until set; a missing list and an empty one are not told apart here.
     */
    private List<SyncProductBatch> productBatchList;
    private long productUid;
    private BigDecimal stock;

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public List<SyncProductBatch> getProductBatchList() {
        return productBatchList;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setProductBatchList(List<SyncProductBatch> productBatchList) {
        this.productBatchList = productBatchList;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }
}
