/*
 * Holds one combo group of a third-party discount: a long group key, a String batch key, a
 * quantity, a price and the product lines inside the group.
 */
package cn.garravan.valririo.checkout.vo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A combo group covered by a third-party discount, with its lines.
 */
public class ThirdDiscountComboItem implements java.io.Serializable {
    private long promotionComboGroupUId;
    /**
     * A String here, while ThirdDiscountProductItem keeps its batchUid as a long, so the two
     * cannot be compared without converting one of them.
     */
    private String promotionComboGroupBatchUid;
    private BigDecimal quantity;
    private BigDecimal sellPrice;
    /**
     * Null until setProducts is called; the getter returns the stored list itself, so changes
     * through it show on this combo.
     */
    private List<ThirdDiscountProductItem> products;

    public long getPromotionComboGroupUId() {
        return promotionComboGroupUId;
    }

    public void setPromotionComboGroupUId(long promotionComboGroupUId) {
        this.promotionComboGroupUId = promotionComboGroupUId;
    }

    public String getPromotionComboGroupBatchUid() {
        return promotionComboGroupBatchUid;
    }

    public void setPromotionComboGroupBatchUid(String promotionComboGroupBatchUid) {
        this.promotionComboGroupBatchUid = promotionComboGroupBatchUid;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public List<ThirdDiscountProductItem> getProducts() {
        return products;
    }

    public void setProducts(List<ThirdDiscountProductItem> products) {
        this.products = products;
    }
}
