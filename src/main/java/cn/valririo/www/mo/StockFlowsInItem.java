/*
 * Describes one product line of a stock flow: the product's uid, name and barcode, the change in
 * stock, and the batches that change is taken from. The line-level updateStock and the batch
 * quantities are stored independently; nothing here sums the batches or compares the total with
 * the line's figure.
 */
package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A line of a stock flow (goods in or out) with the batches it takes stock from.
 */
public class StockFlowsInItem implements Serializable {
    private long productUid;
    private String productName;
    private String barcode;
    private BigDecimal updateStock;
    /**
     * Null until set; readers should treat null the same as a line with no batches.
     */
    private List<StockFlowItemBatch> stockFlowItemBatchs;

    /** A batch and the quantity taken from it. */
    public static class StockFlowItemBatch implements Serializable {
        private String batchNo;
        private BigDecimal updateStock;

        /**
         * Leaves both fields null; they are then filled through the setters.
         */
        public StockFlowItemBatch() {
        }

        /**
         * Builds a batch in one step; both values are stored as given, including null.
         */
        public StockFlowItemBatch(String batchNo, BigDecimal updateStock) {
            this.batchNo = batchNo;
            this.updateStock = updateStock;
        }

        public String getBatchNo() {
            return batchNo;
        }

        public void setBatchNo(String batchNo) {
            this.batchNo = batchNo;
        }

        public BigDecimal getUpdateStock() {
            return updateStock;
        }

        public void setUpdateStock(BigDecimal updateStock) {
            this.updateStock = updateStock;
        }
    }

    /**
     * Plain long, so an unset product reads 0 rather than null.
     */
    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public BigDecimal getUpdateStock() {
        return updateStock;
    }

    public void setUpdateStock(BigDecimal updateStock) {
        this.updateStock = updateStock;
    }

    public List<StockFlowItemBatch> getStockFlowItemBatchs() {
        return stockFlowItemBatchs;
    }

    public void setStockFlowItemBatchs(List<StockFlowItemBatch> stockFlowItemBatchs) {
        this.stockFlowItemBatchs = stockFlowItemBatchs;
    }
}
