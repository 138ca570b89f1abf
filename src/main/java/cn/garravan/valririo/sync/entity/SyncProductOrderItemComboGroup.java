/*
 * Holds one combo group of a product order item (quantity, subtotal, prices, promotion rule ids,
 * combo name, batch uid, SKU code, attribute total and order links) and turns it into a
 * TicketItemPackage. The conversion reads the fields when called, so the setters must run first.
 * It replaces nulls with zero or empty text instead of failing. userId, productOrderId and
 * productOrderItemId are not used by it and do not reach the package.
 */
package cn.garravan.valririo.sync.entity;

import cn.valririo.www.vo.TicketItemPackage;
import java.math.BigDecimal;

/**
 * Cloud-synced data holder with the fields the app reads and writes.
 */
public class SyncProductOrderItemComboGroup extends Entity {
    private BigDecimal quantity;
    private BigDecimal subtotal;
    private BigDecimal sellPrice;
    private BigDecimal oriSellPrice;
    private long promotionRuleUid;
    private int promotionRuleUserId;
    private long promotionComboGroupUid;
    private String comboName;
    private String batchUid;
    private String thirdPartySkuCode;
    private BigDecimal productAttributesTotalAmount;
    private int userId;
    /**
     * Boxed, so both can stay null; the conversion below ignores them.
     */
    private Long productOrderId;
    private Long productOrderItemId;

    public SyncProductOrderItemComboGroup() {
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getOriSellPrice() {
        return oriSellPrice;
    }

    public void setOriSellPrice(BigDecimal oriSellPrice) {
        this.oriSellPrice = oriSellPrice;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public int getPromotionRuleUserId() {
        return promotionRuleUserId;
    }

    public void setPromotionRuleUserId(int promotionRuleUserId) {
        this.promotionRuleUserId = promotionRuleUserId;
    }

    public long getPromotionComboGroupUid() {
        return promotionComboGroupUid;
    }

    public void setPromotionComboGroupUid(long promotionComboGroupUid) {
        this.promotionComboGroupUid = promotionComboGroupUid;
    }

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public String getBatchUid() {
        return batchUid;
    }

    public void setBatchUid(String batchUid) {
        this.batchUid = batchUid;
    }

    public String getThirdPartySkuCode() {
        return thirdPartySkuCode;
    }

    public void setThirdPartySkuCode(String thirdPartySkuCode) {
        this.thirdPartySkuCode = thirdPartySkuCode;
    }

    public BigDecimal getProductAttributesTotalAmount() {
        return productAttributesTotalAmount;
    }

    public void setProductAttributesTotalAmount(BigDecimal productAttributesTotalAmount) {
        this.productAttributesTotalAmount = productAttributesTotalAmount;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public Long getProductOrderId() {
        return productOrderId;
    }

    public void setProductOrderId(Long productOrderId) {
        this.productOrderId = productOrderId;
    }

    public Long getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(Long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }

    /**
     * This combo group as the package stored on a ticket item. A missing sell price is subtotal
     * over quantity (30 over 2 gives 15.00; a zero quantity gives zero); the combo price is the
     * original sell price, else the sell price. The batch uid is kept as text and as a number
     * (0 when it is not one).
     */
    public TicketItemPackage ticketItemComboGroup2TicketItemPackage() {
        // A null quantity or subtotal counts as zero, so a group with none of quantity, subtotal
        // or sell price set gives zero for all three in the package.
        BigDecimal qty = quantity == null ? BigDecimal.ZERO : quantity;
        BigDecimal sub = subtotal == null ? BigDecimal.ZERO : subtotal;
        BigDecimal price = sellPrice;
        if (price == null) {
            // signum rather than equals guards the divide, because BigDecimal.equals counts scale
            // and would let 0.00 through to an ArithmeticException. Rounding is half-up to two
            // places: 10 over 3 gives 3.33, and 20 over 3 gives 6.67.
            price = qty.signum() == 0 ? BigDecimal.ZERO : sub.divide(qty, 2, java.math.RoundingMode.HALF_UP);
        }
        TicketItemPackage tip = new TicketItemPackage(qty);
        // The same promotion rule uid is set both as the group rule and as the rule, with the
        // group's rule user id beside it.
        tip.setGroupPromotionRuleUid(promotionRuleUid);
        tip.setPromotionRuleUid(promotionRuleUid);
        tip.setPromotionRuleUserId(promotionRuleUserId);
        tip.setPromotionComboGroupUId(promotionComboGroupUid);
        // A null combo name becomes an empty name rather than null.
        tip.setName(comboName == null ? "" : comboName);
        long batch = 0L;
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42. Text that is not a whole number,
            // or is out of long range, throws NumberFormatException and falls back to 0, as null
            // does.
            batch = batchUid == null ? 0L : Long.parseLong(batchUid.trim());
        } catch (NumberFormatException ignore) {
            batch = 0L;
        }
        tip.setGroupBatchUId(batch);
        // The uid gets the raw, untrimmed text, which may be null, while the group batch uid holds
        // the parsed number.
        tip.setUid(batchUid);
        // price takes the whole subtotal while sellPrice takes the unit price; with 30 over 2, the
        // package gets 30 and 15.00.
        tip.setPrice(sub);
        tip.setSellPrice(price);
        tip.setComboPrice(oriSellPrice == null ? price : oriSellPrice);
        tip.setThirdPartySkuCode(thirdPartySkuCode);
        // thirdPartySkuCode passes through as is and may be null, while a null attribute total
        // becomes zero.
        tip.setAttributeTotalAmount(productAttributesTotalAmount == null ? BigDecimal.ZERO : productAttributesTotalAmount);
        return tip;
    }
}
