package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;

public class GroupPurchaseOrderDetail implements Serializable {
    private BigDecimal amount;
    private String productBarcode;
    private long productCategoryUid;
    private String productName;
    private long productUid;
    private BigDecimal purchasePrice;
    private BigDecimal quantity;
    private BigDecimal sellPrice;

    public BigDecimal getAmount() {
        return amount;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public long getProductCategoryUid() {
        return productCategoryUid;
    }

    public String getProductName() {
        return productName;
    }

    public long getProductUid() {
        return productUid;
    }

    public BigDecimal getPurchasePrice() {
        return purchasePrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }
}
