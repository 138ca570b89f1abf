/*
 * Models one combo group line on a sales ticket, with Gson key names on the fields read from or
 * written as JSON. Three static factories build it from an SdkPromotionComboGroup, a
 * PromotionComboGroup, or bare rule and group uids; each writes the same rule uid into both
 * groupPromotionRuleUid and promotionRuleUid. deepCopy clones it field by field, and
 * ticketItemPackage2TicketItemComboGroup turns it into a TicketItemComboGroup, filling null
 * amounts with zero and deriving missing prices so that the output of every factory converts.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.checkout.domain.PromotionComboGroup;
import cn.valririo.www.mo.TicketItemComboGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import app.common.RamStatic;

/**
 * 小票组合类
 */

public class TicketItemPackage implements Serializable {
    /**
     * Fixed so Java serialization of stored or passed instances keeps working while the class
     * changes; altering it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = -3004825562160939571L;

    @SerializedName("PromotionRuleUid")
    private long promotionRuleUid;
    /**
     * The JSON key Id maps to the group's rule uid, not to an id of the package itself.
     */
    @SerializedName("Id")
    private long groupPromotionRuleUid;
    @SerializedName("Name")
    private String name;
    @SerializedName("PromotionComboGroupUId")
    private long promotionComboGroupUId;
    @SerializedName("Qty")
    private BigDecimal qty;
    @SerializedName("Price")
    private BigDecimal price;
    @SerializedName("SellPrice")
    private BigDecimal sellPrice;
    @SerializedName("GroupBatchUId")
    private long groupBatchUId;
    @SerializedName("Uid")
    private String uid;
    @SerializedName("CombineSelect")
    private boolean combineSelect;
    /**
     * This and the next three fields have no SerializedName, so Gson uses the field names as keys.
     */
    private String thirdPartySkuCode;
    private BigDecimal comboPrice;
    private BigDecimal attributeTotalAmount;
    private long promotionRuleUserId;

    /**
     * Only qty is set; the other fields start at 0, null or false until the setters run.
     */
    public TicketItemPackage(BigDecimal qty) {
        this.qty = qty;
    }

    /**
     * 创建小票组合条目
     *
     * @param promotionComboGroup 促销组合{@link SdkPromotionComboGroup}
     * @param groupQty            分组数量
     * @param itemUid             条目
     * @param price               总价
     * @return 小票组合条目
     */
    public static TicketItemPackage createTicketItemPackage(SdkPromotionComboGroup promotionComboGroup, BigDecimal groupQty, String itemUid, BigDecimal price) {
        // A null group is swapped for a fresh SdkPromotionComboGroup so the reads below have an
        // object to call.
        if (promotionComboGroup == null) {
            promotionComboGroup = new SdkPromotionComboGroup();
        }
        long promotionRuleUid = promotionComboGroup.getSdkPromotionRule().getUid();
        long promotionComboGroupUId = promotionComboGroup.getUid();
        String name = promotionComboGroup.getComboName();
        TicketItemPackage ticketItemPackage = new TicketItemPackage(groupQty);
        ticketItemPackage.setGroupPromotionRuleUid(promotionRuleUid);
        ticketItemPackage.setPromotionComboGroupUId(promotionComboGroupUId);
        ticketItemPackage.setName(name);
        ticketItemPackage.setPrice(price);
        // Sell price is the per-unit price, total over group quantity at two places HALF_UP, e.g.
        // 10.00 over 3 gives 3.33; a zero groupQty throws ArithmeticException here, unlike in
        // resolveSellPrice.
        ticketItemPackage.setSellPrice(price.divide(groupQty, 2, RoundingMode.HALF_UP));
        ticketItemPackage.setUid(itemUid);
        ticketItemPackage.setThirdPartySkuCode(promotionComboGroup.getThirdPartySkuCode());
        ticketItemPackage.setPromotionRuleUid(promotionRuleUid);
        // Only this factory copies the combo price, which the conversion later uses as the
        // original sell price.
        ticketItemPackage.setComboPrice(promotionComboGroup.getComboPrice());
        return ticketItemPackage;
    }

    private static BigDecimal resolveSellPrice(BigDecimal price, BigDecimal qty) {
        // A null price, a null quantity or a zero quantity of any scale, such as 0.00, all give
        // zero instead of failing the divide.
        if (price == null || qty == null || qty.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        // Same per-unit rule as the factories: 25 over 2 gives 12.50.
        return price.divide(qty, 2, RoundingMode.HALF_UP);
    }

    /**
     * Copies every field except combineSelect, which stays false on the copy; BigDecimal values
     * are immutable, so the copies can share them.
     */
    public TicketItemPackage deepCopy() {
        TicketItemPackage ticketItemPackage = new TicketItemPackage(qty);
        ticketItemPackage.setUid(uid);
        ticketItemPackage.setPromotionRuleUserId(promotionRuleUserId);
        ticketItemPackage.setPromotionComboGroupUId(promotionComboGroupUId);
        ticketItemPackage.setGroupPromotionRuleUid(groupPromotionRuleUid);
        ticketItemPackage.setName(name);
        ticketItemPackage.setPrice(price);
        ticketItemPackage.setSellPrice(sellPrice);
        ticketItemPackage.setThirdPartySkuCode(thirdPartySkuCode);
        ticketItemPackage.setGroupBatchUId(groupBatchUId);
        ticketItemPackage.setPromotionRuleUid(promotionRuleUid);
        ticketItemPackage.setComboPrice(comboPrice);
        ticketItemPackage.setAttributeTotalAmount(attributeTotalAmount);
        return ticketItemPackage;
    }

    public TicketItemComboGroup ticketItemPackage2TicketItemComboGroup() {
        BigDecimal mTicketItemComboGroupQty = safeAmount(qty);
        BigDecimal mGroupSubtotal = safeAmount(price);
        // A stored sellPrice wins; otherwise it is derived, so a package from the uid-only
        // factory, whose price is null, gets zero.
        BigDecimal mGroupSellPrice = sellPrice != null ? sellPrice : resolveSellPrice(price, qty);
        // The original sell price falls back to the sell price when no combo price was set, as
        // with the PromotionComboGroup and uid-only factories.
        BigDecimal mGroupOriSellPrice = comboPrice != null ? comboPrice : mGroupSellPrice;
        TicketItemComboGroup mTicketItemComboGroup = new TicketItemComboGroup();
        // A rule user id of 0 means unset and is replaced by the id of the user held in
        // RamStatic.sdkUser, which must then be non-null.
        long groupPromotionRuleUserId = promotionRuleUserId != 0L ? promotionRuleUserId : RamStatic.sdkUser.getId();
        mTicketItemComboGroup.setPromotionRuleUserId(groupPromotionRuleUserId);
        mTicketItemComboGroup.setPromotionRuleUid(groupPromotionRuleUid);
        mTicketItemComboGroup.setPromotionComboGroupUid(promotionComboGroupUId);
        mTicketItemComboGroup.setComboName(name != null ? name : "");
        // Concatenation turns the long batch uid into its decimal string, so an unset batch gives
        // "0".
        mTicketItemComboGroup.setBatchUid(groupBatchUId + "");
        mTicketItemComboGroup.setSubtotal(mGroupSubtotal);
        mTicketItemComboGroup.setSellPrice(mGroupSellPrice);
        mTicketItemComboGroup.setOriSellPrice(mGroupOriSellPrice);
        mTicketItemComboGroup.setQuantity(mTicketItemComboGroupQty);
        mTicketItemComboGroup.setThirdPartySkuCode(thirdPartySkuCode);
        // The attribute total defaults to zero like qty and price, while thirdPartySkuCode above
        // may pass through as null.
        mTicketItemComboGroup.setProductAttributesTotalAmount(safeAmount(attributeTotalAmount));
        return mTicketItemComboGroup;
    }

    /**
     * 创建小票组合条目
     *
     * @param promotionComboGroup 促销组合{@link PromotionComboGroup}
     * @param groupQty            分组数量
     * @param itemUid             条目
     * @param price               总价
     * @return 小票组合条目
     */
    public static TicketItemPackage createTicketItemPackage(PromotionComboGroup promotionComboGroup, BigDecimal groupQty, String itemUid, BigDecimal price) {
        long promotionRuleUid = promotionComboGroup.getPromotionRule().getUid();
        long promotionComboGroupUId = promotionComboGroup.getUid();
        String name = promotionComboGroup.getComboName();
        TicketItemPackage ticketItemPackage = new TicketItemPackage(groupQty);
        ticketItemPackage.setGroupPromotionRuleUid(promotionRuleUid);
        ticketItemPackage.setPromotionComboGroupUId(promotionComboGroupUId);
        ticketItemPackage.setName(name);
        ticketItemPackage.setPrice(price);
        ticketItemPackage.setSellPrice(price.divide(groupQty, 2, RoundingMode.HALF_UP));
        ticketItemPackage.setUid(itemUid);
        ticketItemPackage.setThirdPartySkuCode(promotionComboGroup.getThirdPartySkuCode());
        ticketItemPackage.setPromotionRuleUid(promotionRuleUid);
        return ticketItemPackage;
    }

    /**
     * 按促销规则Uid和组合分组Uid创建小票组合条目
     */
    public static TicketItemPackage createTicketItemPackage(long promotionRuleUid, long promotionComboGroupUId, BigDecimal qty) {
        TicketItemPackage mTicketItemPackage = new TicketItemPackage(qty);
        mTicketItemPackage.setGroupPromotionRuleUid(promotionRuleUid);
        mTicketItemPackage.setPromotionComboGroupUId(promotionComboGroupUId);
        mTicketItemPackage.setPromotionRuleUid(promotionRuleUid);
        return mTicketItemPackage;
    }

    /**
     * Maps null to zero so the converted group never carries a null amount.
     */
    private static BigDecimal safeAmount(BigDecimal value) {
        return value != null ? value : BigDecimal.ZERO;
    }

    public BigDecimal getAttributeTotalAmount() {
        return attributeTotalAmount;
    }

    public BigDecimal getComboPrice() {
        return comboPrice;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public long getGroupPromotionRuleUid() {
        return groupPromotionRuleUid;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public long getPromotionComboGroupUId() {
        return promotionComboGroupUId;
    }

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public long getPromotionRuleUserId() {
        return promotionRuleUserId;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public String getThirdPartySkuCode() {
        return thirdPartySkuCode;
    }

    public String getUid() {
        return uid;
    }

    public boolean isCombineSelect() {
        return combineSelect;
    }

    public void setAttributeTotalAmount(BigDecimal attributeTotalAmount) {
        this.attributeTotalAmount = attributeTotalAmount;
    }

    public void setCombineSelect(boolean combineSelect) {
        this.combineSelect = combineSelect;
    }

    public void setComboPrice(BigDecimal comboPrice) {
        this.comboPrice = comboPrice;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public void setGroupPromotionRuleUid(long groupPromotionRuleUid) {
        this.groupPromotionRuleUid = groupPromotionRuleUid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setPromotionComboGroupUId(long promotionComboGroupUId) {
        this.promotionComboGroupUId = promotionComboGroupUId;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public void setPromotionRuleUserId(long promotionRuleUserId) {
        this.promotionRuleUserId = promotionRuleUserId;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setThirdPartySkuCode(String thirdPartySkuCode) {
        this.thirdPartySkuCode = thirdPartySkuCode;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
