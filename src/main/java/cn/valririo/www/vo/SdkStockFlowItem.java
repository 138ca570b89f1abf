package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class SdkStockFlowItem implements Serializable {
    private long productUid;
    private String productName;
    private String barcode;
    private BigDecimal updateStock;
    private BigDecimal sellPrice;
    private BigDecimal sellPrice2;
    private BigDecimal buyPrice;
    private BigDecimal customerPrice;
    private long categoryUid;
    private long supplierUid;
    private int customerDiscount;
    private String productionDate;
    private String expiryDate;
    private String productUnitName;
    private List<String> rfidCardEpcs;
    private String stockFlowItemBatchs;

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setUpdateStock(BigDecimal updateStock) {
        this.updateStock = updateStock;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setSellPrice2(BigDecimal sellPrice2) {
        this.sellPrice2 = sellPrice2;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public void setSupplierUid(long supplierUid) {
        this.supplierUid = supplierUid;
    }

    public void setCustomerDiscount(int customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public void setRfidCardEpcs(List<String> rfidCardEpcs) {
        this.rfidCardEpcs = rfidCardEpcs;
    }

    public void setStockFlowItemBatchs(String stockFlowItemBatchs) {
        this.stockFlowItemBatchs = stockFlowItemBatchs;
    }
}
