/*
 * Holds one stock batch of a product as plain fields: ids tying it to a user, a product, a
 * stock-flow item and a supplier, plus quantities, a batch number, dates and flags. The class has
 * no logic; each setter stores its argument as given and each getter returns it, so callers keep
 * any relation between the quantities themselves.
 */
package cn.garravan.valririo.sync.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncProductBatch extends Entity {
    private long uid;
    /**
     * userId and stockFlowItemId are int while the other ids are long, so values beyond int range
     * don't fit these two.
     */
    private int userId;
    private long productUid;
    private int stockFlowItemId;
    private long supplierUid;
    /**
     * stock and currentStock are separate values; neither is computed here from the other or from
     * defectiveQuantity, and each stays null until set.
     */
    private BigDecimal stock;
    private String batchNo;
    /**
     * The three Date fields keep the caller's Date reference, so mutating that object later
     * changes this batch; no check orders productionDate before expiryDate.
     */
    private Date productionDate;
    private Date expiryDate;
    private String remarks;
    private Date datetime;
    private BigDecimal currentStock;
    /**
     * addType and enabled are plain ints that read as 0 until set; this class gives their values
     * no meaning.
     */
    private int addType;
    private int enabled;
    private BigDecimal defectiveQuantity;

    public SyncProductBatch() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public int getStockFlowItemId() {
        return stockFlowItemId;
    }

    public void setStockFlowItemId(int stockFlowItemId) {
        this.stockFlowItemId = stockFlowItemId;
    }

    public long getSupplierUid() {
        return supplierUid;
    }

    public void setSupplierUid(long supplierUid) {
        this.supplierUid = supplierUid;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public Date getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(Date productionDate) {
        this.productionDate = productionDate;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }

    public BigDecimal getCurrentStock() {
        return currentStock;
    }

    public void setCurrentStock(BigDecimal currentStock) {
        this.currentStock = currentStock;
    }

    public int getAddType() {
        return addType;
    }

    public void setAddType(int addType) {
        this.addType = addType;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public BigDecimal getDefectiveQuantity() {
        return defectiveQuantity;
    }

    public void setDefectiveQuantity(BigDecimal defectiveQuantity) {
        this.defectiveQuantity = defectiveQuantity;
    }
}
