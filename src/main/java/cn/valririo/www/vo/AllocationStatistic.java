/*
 * Holds aggregated allocation figures as a plain bean. The BigDecimal quantities cover refund
 * requests, weight-based refund requests, allocation, tasks and total allocation, and two int
 * counts cover SKUs and closed tasks. Nothing here computes or cross-checks the values: callers
 * fill the bean through its setters and read it back through its getters.
 */
package cn.valririo.www.vo;

import java.math.BigDecimal;

/**
 * The BigDecimal getters return null until their setter is called, so code that sums or formats
 * these figures must handle null. getSkuNumbers and getFinishTaskQuantity instead start at 0.
 */
public class AllocationStatistic {

    /**
     * 退单申请总数量
     */
    private BigDecimal refundRequestQuantity;

    /**
     * 分配量
     */
    private BigDecimal allocatonQuantity;

    /**
     * 统计的商品条目数
     */
    private int skuNumbers;

    /**
     * 已经关闭分配任务订单数量
     */
    private int finishTaskQuantity;

    /**
     * 按重量计的退单申请总数量
     */
    private BigDecimal weightRefundRequestQuantity;

    /**
     * 分配任务总数量
     */
    private BigDecimal taskQuantity;

    /**
     * 总分配量
     */
    private BigDecimal totalAllocationQuantity;

    public BigDecimal getAllocatonQuantity() {
        return allocatonQuantity;
    }

    public int getFinishTaskQuantity() {
        return finishTaskQuantity;
    }

    public BigDecimal getRefundRequestQuantity() {
        return refundRequestQuantity;
    }

    public int getSkuNumbers() {
        return skuNumbers;
    }

    public BigDecimal getTaskQuantity() {
        return taskQuantity;
    }

    /**
     * Total allocation is stored on its own and is not derived from allocatonQuantity or any other
     * field.
     */
    public BigDecimal getTotalAllocationQuantity() {
        return totalAllocationQuantity;
    }

    public BigDecimal getWeightRefundRequestQuantity() {
        return weightRefundRequestQuantity;
    }

    public void setAllocatonQuantity(BigDecimal allocatonQuantity) {
        this.allocatonQuantity = allocatonQuantity;
    }

    public void setFinishTaskQuantity(int finishTaskQuantity) {
        this.finishTaskQuantity = finishTaskQuantity;
    }

    public void setRefundRequestQuantity(BigDecimal refundRequestQuantity) {
        this.refundRequestQuantity = refundRequestQuantity;
    }

    public void setSkuNumbers(int skuNumbers) {
        this.skuNumbers = skuNumbers;
    }

    public void setTaskQuantity(BigDecimal taskQuantity) {
        this.taskQuantity = taskQuantity;
    }

    public void setTotalAllocationQuantity(BigDecimal totalAllocationQuantity) {
        this.totalAllocationQuantity = totalAllocationQuantity;
    }

    public void setWeightRefundRequestQuantity(BigDecimal weightRefundRequestQuantity) {
        this.weightRefundRequestQuantity = weightRefundRequestQuantity;
    }
}
