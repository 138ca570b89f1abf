/*
 * Serializable sub-item of an order line's takeaway list, holding its own product, quantity,
 * attributes, combo groups, prices, totals and discounts. It is read-only apart from
 * eShopSellPrice and itemComboGroups, the only fields with setters.
 */
package cn.valririo.www.vo.web_order;

import cn.garravan.valririo.sync.entity.SyncProductOrderItemComboGroup;
import cn.valririo.www.vo.ItemAttribute;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ProductOrderItemTakeawaySubItem implements Serializable {
    /**
     * id is a nullable Long while productOrderId and productUid are primitive longs that read 0
     * when unset.
     */
    private Long id;
    private long productOrderId;
    private String productName;
    private BigDecimal productQuantity;
    private List<ItemAttribute> attributes;
    private List<SyncProductOrderItemComboGroup> itemComboGroups;
    private long productUid;
    private String productBarcode;
    private String comment;
    private BigDecimal productEShopSellPrice;
    private BigDecimal productBuyPrice;
    private BigDecimal productTotalAmount;
    /**
     * Totals and profit are stored values, not derived from quantity and price here.
     */
    private BigDecimal productTotalProfit;
    private BigDecimal manualDiscount;
    private String discountTypes;

    /**
     * Separate from productEShopSellPrice; the two prices are stored and returned independently.
     */
    private BigDecimal eShopSellPrice;

    /**
     * The lower-case e after get and set follows the field's name; JavaBeans introspection derives
     * the property name eShopSellPrice from this pair.
     */
    public BigDecimal geteShopSellPrice() {
        return eShopSellPrice;
    }

    public void seteShopSellPrice(BigDecimal eShopSellPrice) {
        this.eShopSellPrice = eShopSellPrice;
    }

    public Long getId() {
        return id;
    }

    public long getProductOrderId() {
        return productOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getProductQuantity() {
        return productQuantity;
    }

    public List<ItemAttribute> getAttributes() {
        return attributes;
    }

    public List<SyncProductOrderItemComboGroup> getItemComboGroups() {
        return itemComboGroups;
    }

    /**
     * Replaces the list reference as given; a null argument leaves the getter returning null.
     */
    public void setItemComboGroups(List<SyncProductOrderItemComboGroup> itemComboGroups) {
        this.itemComboGroups = itemComboGroups;
    }

    public long getProductUid() {
        return productUid;
    }

    public String getProductBarcode() {
        return productBarcode;
    }

    public String getComment() {
        return comment;
    }

    public BigDecimal getProductEShopSellPrice() {
        return productEShopSellPrice;
    }

    public BigDecimal getProductBuyPrice() {
        return productBuyPrice;
    }

    public BigDecimal getProductTotalAmount() {
        return productTotalAmount;
    }

    public BigDecimal getProductTotalProfit() {
        return productTotalProfit;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public String getDiscountTypes() {
        return discountTypes;
    }
}
