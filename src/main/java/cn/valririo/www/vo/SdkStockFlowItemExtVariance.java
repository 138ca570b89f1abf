/*
 * Holds one product line of a stock flow with its actual quantity, stock change, gift base-unit
 * quantity, prices, names and an id, exposing every value through getters only. No constructor or
 * setter assigns the fields, so they stay at their defaults (0 for productUid and id, null for the
 * rest) unless filled by deserialization or reflection.
 */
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
    /**
     * quantity, actualQuantity and updateStock are stored separately; nothing here derives one
     * from the others.
     */
    private BigDecimal quantity;
    private long id;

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
}
