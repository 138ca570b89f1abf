/*
 * Carries one product line of a stock flow as a mutable JavaBean: product uid, name and barcode, a
 * stock change amount, four prices, category and supplier uids, a discount flag, two date strings,
 * a unit name, rfidCardEpcs strings and batch records typed by a nested class from the mo package.
 * Each field has its own getter and setter with no validation, defaulting or cross-field rule, so
 * readers see exactly what was last set.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization computes the class id from its shape;
 * adding, removing or retyping a field makes instances written before the change fail to
 * deserialize.
 */
public class SdkStockFlowItem implements Serializable {
    /**
     * Primitive, so an unset product uid reads as 0 and cannot be told apart from a real 0.
     */
    private long productUid;
    private String productName;
    private String barcode;
    /**
     * Null until set; compare BigDecimal amounts with compareTo, since equals also checks scale
     * and reports 2.0 and 2.00 as different.
     */
    private BigDecimal updateStock;
    private BigDecimal sellPrice;
    private BigDecimal sellPrice2;
    private BigDecimal buyPrice;
    private BigDecimal customerPrice;
    private long categoryUid;
    /**
     * Boxed, unlike productUid and categoryUid, so an absent supplier is null; unboxing it into a
     * long without a null check throws NullPointerException.
     */
    private Long supplierUid;
    private int isCustomerDiscount;
    /**
     * Both dates stay raw strings: no format is parsed or checked, and expiryDate is never
     * compared with productionDate.
     */
    private String productionDate;
    private String expiryDate;
    private String productUnitName;
    private List<String> rfidCardEpcs;
    private List<cn.valririo.www.mo.StockFlowsInItem.StockFlowItemBatch> stockFlowItemBatchs;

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

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getSellPrice2() {
        return sellPrice2;
    }

    public void setSellPrice2(BigDecimal sellPrice2) {
        this.sellPrice2 = sellPrice2;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public Long getSupplierUid() {
        return supplierUid;
    }

    public void setSupplierUid(Long supplierUid) {
        this.supplierUid = supplierUid;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    /**
     * Hands back the stored list itself, not a copy, so changes made through the returned list
     * appear in this item.
     */
    public List<String> getRfidCardEpcs() {
        return rfidCardEpcs;
    }

    /**
     * Keeps the caller's reference as given, null included; the batch list setter behaves the same
     * way.
     */
    public void setRfidCardEpcs(List<String> rfidCardEpcs) {
        this.rfidCardEpcs = rfidCardEpcs;
    }

    public List<cn.valririo.www.mo.StockFlowsInItem.StockFlowItemBatch> getStockFlowItemBatchs() {
        return stockFlowItemBatchs;
    }

    public void setStockFlowItemBatchs(List<cn.valririo.www.mo.StockFlowsInItem.StockFlowItemBatch> stockFlowItemBatchs) {
        this.stockFlowItemBatchs = stockFlowItemBatchs;
    }
}
