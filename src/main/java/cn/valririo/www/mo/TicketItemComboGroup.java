/*
 * Holds one combo group of a ticket item as loose, nullable fields and converts it into a
 * TicketItemPackage. The conversion fills in defaults so the package gets no null quantity, price,
 * sell price, combo price, name or attribute amount, and it turns the string batch id into a long.
 * Getters and setters expose the raw fields unchanged, so the defaults apply only through
 * ticketItemComboGroup2TicketItemPackage.
 */
package cn.valririo.www.mo;

import cn.valririo.www.vo.TicketItemPackage;

import java.io.Serializable;
import java.math.BigDecimal;

public class TicketItemComboGroup implements Serializable {
    public String comboName;
    public BigDecimal subtotal;
    public long promotionRuleUserId;
    public BigDecimal productAttributesTotalAmount;
    public BigDecimal quantity;
    public BigDecimal sellPrice;
    public long promotionComboGroupUid;
    public String batchUid;
    public long promotionRuleUid;
    public BigDecimal oriSellPrice;
    public String thirdPartySkuCode;

    /**
     * 将批次号字符串转为long，为空或非数字时返回默认值0
     */
    private static long parseBatchUid(String value) {
        // Long.parseLong neither trims nor accepts overflow, so " 42" or a value above
        // Long.MAX_VALUE also lands in the catch and yields 0.
        long li = 0;
        if (value == null || value.length() == 0) return li;
        try {
            li = Long.parseLong(value);
        } catch (NumberFormatException ne) {

        }
        return li;
    }

    /**
     * Price defaults cascade: price is the subtotal or 0, sell price falls back to that price, and
     * combo price falls back to the sell price. Example: subtotal 30, sellPrice null and
     * oriSellPrice 35 give price 30, sell price 30 and combo price 35.
     */
    public TicketItemPackage ticketItemComboGroup2TicketItemPackage() {
        BigDecimal quantity = safeAmount(this.quantity);
        BigDecimal price = safeAmount(this.subtotal);
        BigDecimal sellPrice = this.sellPrice == null ? price : this.sellPrice;
        BigDecimal comboPrice = this.oriSellPrice == null ? sellPrice : this.oriSellPrice;

        // Quantity goes in through the constructor and is zero, not null, when unset.
        TicketItemPackage ticketItemPackage = new TicketItemPackage(quantity);
        // The same promotionRuleUid is written both as the group rule id and as the plain rule id.
        ticketItemPackage.setGroupPromotionRuleUid(promotionRuleUid);
        ticketItemPackage.setPromotionRuleUserId(promotionRuleUserId);
        ticketItemPackage.setPromotionComboGroupUId(promotionComboGroupUid);
        ticketItemPackage.setPromotionRuleUid(promotionRuleUid);
        ticketItemPackage.setName(this.comboName == null ? "" : this.comboName);
        ticketItemPackage.setGroupBatchUId(parseBatchUid(this.batchUid));

        //单价
        ticketItemPackage.setPrice(price);
        //售价
        ticketItemPackage.setSellPrice(sellPrice);
        //套餐内原价
        ticketItemPackage.setComboPrice(comboPrice);
        //第三方 skuCode
        ticketItemPackage.setThirdPartySkuCode(this.thirdPartySkuCode);
        //加料金额
        ticketItemPackage.setAttributeTotalAmount(safeAmount(this.productAttributesTotalAmount));

        return ticketItemPackage;
    }

    /**
     * Null-to-zero guard shared by quantity, subtotal and the attribute amount.
     */
    private static BigDecimal safeAmount(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    public String getBatchUid() {
        return batchUid;
    }

    public String getComboName() {
        return comboName;
    }

    public BigDecimal getOriSellPrice() {
        return oriSellPrice;
    }

    public BigDecimal getProductAttributesTotalAmount() {
        return productAttributesTotalAmount;
    }

    public long getPromotionComboGroupUid() {
        return promotionComboGroupUid;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public long getPromotionRuleUserId() {
        return promotionRuleUserId;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public BigDecimal getSubtotal() {
        return subtotal;
    }

    public String getThirdPartySkuCode() {
        return thirdPartySkuCode;
    }

    public void setBatchUid(String batchUid) {
        this.batchUid = batchUid;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public void setOriSellPrice(BigDecimal oriSellPrice) {
        this.oriSellPrice = oriSellPrice;
    }

    public void setProductAttributesTotalAmount(BigDecimal productAttributesTotalAmount) {
        this.productAttributesTotalAmount = productAttributesTotalAmount;
    }

    public void setPromotionComboGroupUid(long promotionComboGroupUid) {
        this.promotionComboGroupUid = promotionComboGroupUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public void setPromotionRuleUserId(long promotionRuleUserId) {
        this.promotionRuleUserId = promotionRuleUserId;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public void setThirdPartySkuCode(String thirdPartySkuCode) {
        this.thirdPartySkuCode = thirdPartySkuCode;
    }

}
