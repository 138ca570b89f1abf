package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

public class SdkStockFlowItemExtVariance implements Serializable {
    private long productUid;
    private BigDecimal actualQuantity;
    private BigDecimal updateStock;
    private BigDecimal giftBaseUnitQuantity;
    private String productUnitName;
    private BigDecimal sellPrice;
    private BigDecimal buyPrice;
    private String productName;
    private String barcode;
    private BigDecimal quantity;
    private long id;
    private long reasonUid;
    private String reason;
    private String productAreaName;
    private long productAreaUid;

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getActualQuantity() {
        return actualQuantity;
    }

    public BigDecimal getUpdateStock() {
        return updateStock;
    }

    public BigDecimal getGiftBaseUnitQuantity() {
        return giftBaseUnitQuantity;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public String getProductName() {
        return productName;
    }

    public String getBarcode() {
        return barcode;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public long getId() {
        return id;
    }

    public long getReasonUid() {
        return reasonUid;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getProductAreaName() {
        return productAreaName;
    }

    public long getProductAreaUid() {
        return productAreaUid;
    }
}
