/*
 * Records one participant's count for one product batch in a stock-taking plan. The plan uid,
 * participant uid, product uid and batch number identify the entry. The counted quantity, its unit
 * uid, the quantity in base units, the previous stock and an adjustment type hold the figures.
 * Each setter stores its argument unchanged.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncStockTakingPlanProductBatchStockItem extends Entity {
    private long stockTakingPlanUid;
    private long participantUid;
    private long productUid;
    private String productBatchNo;
    /**
     * takingStock and baseUnitStock are independent fields, and no method here converts between
     * them. For example, a count of 2 in a unit worth 12 base units needs baseUnitStock set to 24
     * by the caller.
     */
    private BigDecimal takingStock;
    private Long takingStockUnitUid;
    private BigDecimal baseUnitStock;
    private BigDecimal oldStock;
    /**
     * adjustType and takingStockUnitUid are boxed, so they read null until set, while the three
     * uids read 0.
     */
    private Integer adjustType;

    public SyncStockTakingPlanProductBatchStockItem() {
    }

    public long getStockTakingPlanUid() {
        return stockTakingPlanUid;
    }

    public void setStockTakingPlanUid(long stockTakingPlanUid) {
        this.stockTakingPlanUid = stockTakingPlanUid;
    }

    public long getParticipantUid() {
        return participantUid;
    }

    public void setParticipantUid(long participantUid) {
        this.participantUid = participantUid;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getProductBatchNo() {
        return productBatchNo;
    }

    public void setProductBatchNo(String productBatchNo) {
        this.productBatchNo = productBatchNo;
    }

    public BigDecimal getTakingStock() {
        return takingStock;
    }

    public void setTakingStock(BigDecimal takingStock) {
        this.takingStock = takingStock;
    }

    public Long getTakingStockUnitUid() {
        return takingStockUnitUid;
    }

    public void setTakingStockUnitUid(Long takingStockUnitUid) {
        this.takingStockUnitUid = takingStockUnitUid;
    }

    public BigDecimal getBaseUnitStock() {
        return baseUnitStock;
    }

    public void setBaseUnitStock(BigDecimal baseUnitStock) {
        this.baseUnitStock = baseUnitStock;
    }

    public BigDecimal getOldStock() {
        return oldStock;
    }

    public void setOldStock(BigDecimal oldStock) {
        this.oldStock = oldStock;
    }

    public Integer getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(Integer adjustType) {
        this.adjustType = adjustType;
    }
}
