/*
 * A ticket's uid together with its items as read for stock taking. Each item carries its product
 * uid, quantity, id and a list of BatchStockCost entries, and each entry pairs a batch number with
 * a cost. All three types expose getters only.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class TicketSimpleInfoForStockTaking implements Serializable {
    private List<TicketItemSimpleInfoForStockTaking> items;
    /**
     * A primitive long, so a new instance reports 0 rather than null.
     */
    private long uid;

    public List<TicketItemSimpleInfoForStockTaking> getItems() {
        return items;
    }

    public long getUid() {
        return uid;
    }

    public static class TicketItemSimpleInfoForStockTaking implements Serializable {
        private List<BatchStockCost> batchStockCosts;
        private long productUid;
        /**
         * A BigDecimal, so fractional quantities fit exactly; it is null on a fresh instance, as
         * is the batch cost list.
         */
        private BigDecimal quantity;
        private long id;

        public List<BatchStockCost> getBatchStockCosts() {
            return batchStockCosts;
        }

        public long getProductUid() {
            return productUid;
        }

        public BigDecimal getQuantity() {
            return quantity;
        }

        public long getId() {
            return id;
        }
    }

    /** The stock cost a sold item took from one of its batches. */
    public static class BatchStockCost implements Serializable {
        private String batchNo;
        private BigDecimal batchStockCost;

        public String getBatchNo() {
            return batchNo;
        }

        public BigDecimal getBatchStockCost() {
            return batchStockCost;
        }
    }
}
