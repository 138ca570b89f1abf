/*
 * Represents one cart line by wrapping a catalogue SdkProduct with this sale's quantity, unit,
 * chosen attribute tags, discounts, amounts and many linked records, most of them exposed through
 * plain accessors that perform no validation. Derived values are computed on each call rather than
 * stored: unit factors and base quantities come from ProductUnitExchange, unit prices are amount
 * over qty rounded to two places, and tag totals come from parsing each tag's price string and
 * multiplying it by qty. isSameProduct, isAttr5Equals and isBatchEquals compare two lines by
 * catalogue uid, by attribute 5 or by ordered batch list, and isBatchEquals builds on
 * isSameProduct. tagHas2Select queries ProductAttributeDao directly, deepCopy clones the line with
 * fresh lists, and two converters project the line onto a customer-display record and a
 * stock-taking record.
 */
package cn.valririo.www.mo;


import app.db.ProductAttributeDao;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.PropertyMergeData;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.garravan.valririo.sync.entity.SyncProductSN;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.valririo.www.mo.SdkSchemeCommission.CommissionForManual;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.otto.data.CDProduct;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.ProductUnitExchange;
import cn.valririo.www.vo.AppointmentProductImage;
import cn.valririo.www.vo.KdsBakeResult;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductPackageOption;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketItemStandardPackage;
import com.garsafen.bean.response.FreshAiResponse;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * One line of the cart: a catalogue product (SdkProduct) with the quantity, unit, tags, discounts
 * and amounts of this sale.
 */
public class Product implements Serializable, Cloneable {

    /**
     * Pinned so Java serialization accepts streams written by builds with a compatible field set;
     * changing it makes already serialized lines fail to read with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private Integer adjustType;
    /**
     * The line amount that getPriceAfterDiscount and getSpecialPrice(true) divide by qty. When it
     * is null, those methods fall back to discountedSellPrice or report no special price.
     */
    private BigDecimal amount;
    private PropertyMergeData aiMatchKeys;
    private Long auxiliaryProductUnitUid;
    private BigDecimal auxiliaryQuantity;
    private KdsBakeResult bakeKds;
    private long batchId;
    /** The cart line's own uid, which the discount engine's basket items carry back (batchUid). */
    private Long batchAddUid = MoneyUtil.nextUid();
    private ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockItems;
    private Long businessUid;
    private String cartId;
    private long cashierUid;
    private String changePriceRemarks;
    private int disableMergeAndSplit;
    private BigDecimal discardAmount;
    private List<SdkDiscountDetail> discountDetails;
    /**
     * Starts as an empty list, so a fresh line's getDiscountTypes is never null. Only
     * setDiscountTypes(null) can make it null, and deepCopy turns such a null back into an empty
     * list.
     */
    private List<DiscountType> discountTypes = new ArrayList<>();
    /**
     * getPriceAfterDiscount reads this as the fallback unit price. getSpecialPrice reads it as the
     * first candidate, which counts only when positive and below the catalogue sell price.
     */
    private BigDecimal discountedSellPrice;
    private Integer enableSn;
    private boolean enableTraceabilityCode;
    /**
     * Nested lines of this same type. deepCopy gives the copy a new list holding the same nested
     * Product objects, which are not themselves copied.
     */
    private List<Product> extProducts;
    private Integer flag;
    private FreshAiResponse freshAiResponse;
    private long giftParentProductUid;
    private long giftProductUid;
    private String giftReason;
    private BigDecimal giftUnitQuantity;
    private String greetings;
    private long groupBatchUId;
    private int groupIndex;
    private int groupPosition;
    /**
     * Defaults to a boxed zero, unlike the other Long fields here (businessUid, productUnitUid,
     * auxiliaryProductUnitUid), which start null.
     */
    private Long groupUid = 0L;
    private long hangItemUid;
    private long hangReceiptUid;
    private boolean hasMore;
    private boolean hasEditOutboundPrice;
    private int hotpotType;
    private List<AppointmentProductImage> images;
    private boolean isHotpotBase;
    private boolean isNoCode;
    private int isWaitWeigh;
    /**
     * deepCopy does not copy this map, so a line and its copy share one map object until one of
     * them receives another through the setter.
     */
    private HashMap<Long, CommissionForManual> manualCommissionForGuiders;
    private int manualDiacountType;
    private BigDecimal manualDiscount;
    /**
     * Boxed so it can be unset; isManualGift reads null the same as false.
     */
    private Boolean manualGift;
    private BigDecimal manualInputSellPrice;
    private ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList;
    private List<Long> mergeBatchUids;
    private int mode;
    private BigDecimal modifiedTotalAmount;
    private SdkNextConsumptionReminder nextConsumptionReminder;
    private List<SdkNextConsumptionReminder> nextConsumptionReminders;
    private BigDecimal oldQty;
    private BigDecimal oldStock;
    private long order;
    private long orderBatchUid;
    private BigDecimal originalAmount;
    private BigDecimal originalSellPrice;
    private long originalTicketItemUid;
    private BigDecimal outboundPrice;
    private SdkProductPackageOption packageOption;
    private long packageUid;
    private boolean packed;
    private BigDecimal passProductAmount;
    private String pendingOrderItemAdditionalInfo;
    private PropertyMergeData pendingOrderItemCombinedTableInfo;
    private ArrayList<String> photoIds;
    private ArrayList<String> photos;
    private String priceLabelBarcode;
    private BigDecimal printAmount;
    private int printCnt;
    /**
     * Order matters: isBatchEquals compares two lines' batches position by position.
     */
    private List<SdkProductBatch> productBatches;
    private ProductExtPrice productExtPrice;
    private long productOrderItemId;
    private String productSn;
    private List<SyncProductSN> productSnList;
    private String productUnitName;
    /**
     * getExchangeQuantity and getBaseUnitQty pass this uid to ProductUnitExchange together with
     * the catalogue uid. productUnitName is stored separately and is not kept in step with it.
     */
    private Long productUnitUid;
    private BigDecimal productWeight;
    private BigDecimal promotionDiscount;
    private long promotionPassProductUid;
    private long promotionUid;
    /**
     * May be null or zero; the methods that divide by it or multiply tag prices by it check for
     * both first.
     */
    private BigDecimal qty;
    private String remarks;
    private String scaleBarCode;
    private boolean scaleWeighing;
    private SdkCustomerPassProductCost sdkCustomerPassProductCost;
    private List<SdkGuider> sdkGuiders;
    /**
     * May be null: the comparisons then return false, the unit methods return 1 or qty unchanged,
     * and the converters leave the catalogue fields out. deepCopy shares this object between the
     * line and its copy.
     */
    private SdkProduct sdkProduct;
    private BigDecimal sellAmount;
    private long sellingUid;
    private BigDecimal serveLaterQuantity;
    private BigDecimal serviceFee;
    private String servingTime;
    private String showBarcode;
    private BigDecimal showMaxPrice;
    private BigDecimal showMinPrice;
    private BigDecimal showSellPrice;
    private BigDecimal subTotal;
    private SyncDiscardReason syncDiscardReason;
    /**
     * The chosen attributes. The tag amount methods parse each one's attributeValue and
     * originalAttributeValue strings as per-unit prices.
     */
    private List<SdkProductAttribute> tags;
    private BigDecimal takeAwayNum;
    private BigDecimal taxFee;
    private PrepareCouponResponse thirdPartyCoupon;
    private BigDecimal tickeItemDiscount;
    private TicketItemPackage ticketItemPackage;
    private TicketItemStandardPackage ticketItemStandardPackage;
    private long ticketItemUid;
    private List<String> traceCodeList;
    private long uid;
    private UsePrepareCouponV2 usePrepareCouponV2;
    private WeighingPrintPrice weighingPrintPrice;

    /**
     * A cart line for the given catalogue product and quantity; the quantity may be null until it
     * is known (a stock-taking line before counting, for example).
     */
    public Product(SdkProduct sdkProduct, BigDecimal qty) {
        // Only these two fields are set here. The field initializers have already run, so the line
        // already holds a freshly generated batchAddUid, groupUid 0 and an empty discountTypes
        // list.
        this.sdkProduct = sdkProduct;
        this.qty = qty;
    }

    /**
     * Same catalogue product (by uid), whatever the quantity, tags or remarks of the two lines.
     */
    public boolean isSameProduct(Product other) {
        // A missing catalogue product on either side means no match, even when both lines lack
        // one.
        if (other == null || other.sdkProduct == null || sdkProduct == null) {
            return false;
        }
        // Only the catalogue uids are compared, so two lines of one product still count as the
        // same when their units, quantities or batches differ.
        return sdkProduct.getUid() == other.sdkProduct.getUid();
    }

    /**
     * Both lines carry the same non-empty attribute 5 (the style code that groups sizes and
     * colours of one article).
     */
    public boolean isAttr5Equals(Product other) {
        if (other == null || other.sdkProduct == null || sdkProduct == null) {
            return false;
        }
        // Only this line's value is checked for emptiness; equals then requires the other line to
        // hold the same text. So "A1" and "A1" match, while two empty or two null values do not.
        String a = sdkProduct.getAttribute5();
        return a != null && !a.isEmpty() && a.equals(other.sdkProduct.getAttribute5());
    }

    /**
     * Same product drawn from the same stock batches (batch uids compared in order).
     */
    public boolean isBatchEquals(Product other) {
        // Delegates the null checks and the product match to isSameProduct, so lines of different
        // products are never batch-equal, even with identical batch lists.
        if (!isSameProduct(other)) {
            return false;
        }
        // A null list is read as empty, so a line with no batch list equals one with an empty
        // list, and two lines without batches are batch-equal.
        List<SdkProductBatch> a = productBatches == null ? Collections.<SdkProductBatch>emptyList() : productBatches;
        List<SdkProductBatch> b = other.productBatches == null ? Collections.<SdkProductBatch>emptyList() : other.productBatches;
        if (a.size() != b.size()) {
            return false;
        }
        // Position-sensitive: batches [b1, b2] against [b2, b1] compare unequal even though they
        // hold the same batches.
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getProductBatch().getUid() != b.get(i).getProductBatch().getUid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True while the product has selectable attributes (tags) configured and none is chosen yet,
     * so the tag picker must be shown before the line is final.
     */
    public boolean tagHas2Select() {
        // Returning early when tags are already chosen or no product is known skips the database
        // query below.
        if (sdkProduct == null || (tags != null && !tags.isEmpty())) {
            return false;
        }
        // Looks up the attributes configured for this product on every call, binding the catalogue
        // uid as text to the productUid placeholder, so each call costs one query.
        List<SdkProductAttribute> attributes = ProductAttributeDao.getInstance()
                .query("productUid=?", new String[]{String.valueOf(sdkProduct.getUid())});
        // True only when at least one attribute row exists; a null result counts as none.
        return attributes != null && !attributes.isEmpty();
    }

    /**
     * The exchange factor of the line's unit to the product's base unit (1 for the base unit).
     */
    public BigDecimal getExchangeQuantity() {
        // Without a catalogue product no unit lookup is possible, so the factor is 1.
        if (sdkProduct == null) {
            return BigDecimal.ONE;
        }
        // Converting a quantity of exactly one from the line's unit yields the factor itself.
        // getBaseUnitQty runs the same conversion with qty in place of one.
        return ProductUnitExchange.convertQuantityByUnit(sdkProduct.getUid(), productUnitUid, BigDecimal.ONE);
    }

    /**
     * The line quantity expressed in the product's base unit.
     */
    public BigDecimal getBaseUnitQty() {
        // Returns qty unchanged, null included, when there is nothing to convert or no product to
        // look up units for.
        if (qty == null || sdkProduct == null) {
            return qty;
        }
        return ProductUnitExchange.convertQuantityByUnit(sdkProduct.getUid(), productUnitUid, qty);
    }

    /**
     * Unit price after all discounts: the line amount over the quantity, or the discounted sell
     * price when there is no quantity to divide by.
     */
    public BigDecimal getPriceAfterDiscount() {
        // The zero check keeps BigDecimal.divide from throwing ArithmeticException on a zero
        // quantity.
        if (amount != null && qty != null && qty.signum() != 0) {
            // Rounded to two places, half up: amount 10.00 over qty 3 gives 3.33, and 10 over 6
            // gives 1.67.
            return amount.divide(qty, 2, RoundingMode.HALF_UP);
        }
        // Can itself be null when no discounted price was set, so callers get null rather than
        // zero.
        return discountedSellPrice;
    }

    public BigDecimal getSpecialPrice() {
        // Never falls back to the amount, so a line whose discount lives only in its amount
        // reports no special price here.
        return getSpecialPrice(false);
    }

    /**
     * The discounted unit price when the line has one below its catalogue price; with
     * {@code fromAmount} a line without one falls back to its amount over its quantity. Null when
     * there is no special price.
     */
    public BigDecimal getSpecialPrice(boolean fromAmount) {
        // Null when there is no catalogue product or the product has no sell price; in either case
        // any positive candidate counts as special.
        BigDecimal listPrice = sdkProduct == null ? null : sdkProduct.getSellPrice();
        // With a list price of 5.00, a discounted price of 4.50 is returned. A discounted price of
        // 5.00, 0 or a negative value falls through to the amount check.
        if (discountedSellPrice != null && discountedSellPrice.signum() > 0
                && (listPrice == null || discountedSellPrice.compareTo(listPrice) < 0)) {
            return discountedSellPrice;
        }
        // Taken only when fromAmount is true. Amount 9.00 over qty 2 gives 4.50, which is returned
        // against a list price of 5.00, whereas amount 10.00 over qty 2 gives 5.00 and ends in
        // null.
        if (fromAmount && amount != null && qty != null && qty.signum() != 0) {
            BigDecimal unit = amount.divide(qty, 2, RoundingMode.HALF_UP);
            if (listPrice == null || unit.compareTo(listPrice) < 0) {
                return unit;
            }
        }
        return null;
    }

    /**
     * The attributes' (tags') part of the line at original prices: each chosen attribute's
     * original price (its price when it has none) times the line quantity.
     */
    /** The attributes' (tags') part of the line at their current prices times the line quantity. */
    public BigDecimal getTagsAmount() {
        // Starting from zero keeps the result non-null, so a line without tags or quantity adds
        // zero to any sum.
        BigDecimal total = BigDecimal.ZERO;
        if (tags == null || qty == null) {
            return total;
        }
        for (SdkProductAttribute tag : tags) {
            String value = tag.getAttributeValue();
            // Empty and null values are skipped before parsing; a value that still isn't a number
            // is caught and skipped.
            if (value != null && !value.isEmpty()) {
                try {
                    // Each price is multiplied by the whole line quantity and summed without
                    // rounding: tags "2" and "1.5" with qty 3 give 6 + 4.5 = 10.5.
                    total = total.add(new BigDecimal(value).multiply(qty));
                } catch (NumberFormatException e) {
                    // an attribute without a numeric price adds nothing
                }
            }
        }
        return total;
    }

    /** The line's original amount without its attributes' part (zero without an original amount). */
    public BigDecimal getOriginalAmountWithoutTags() {
        // Subtracts the tags at their original prices, not their current ones. originalAmount 30
        // with one tag originally priced 3 and qty 2 gives 30 - 6 = 24, whatever the tag's current
        // price.
        return originalAmount == null ? BigDecimal.ZERO : originalAmount.subtract(getOriginalTagsAmount());
    }

    /**
     * Sums each chosen attribute's original price times the line quantity, and returns zero when
     * there are no tags or no quantity.
     */
    public BigDecimal getOriginalTagsAmount() {
        BigDecimal total = BigDecimal.ZERO;
        if (tags == null || qty == null) {
            return total;
        }
        for (SdkProductAttribute tag : tags) {
            // Falls back tag by tag, so one line can mix original and current prices. A tag with
            // original "3" and current "2" at qty 2 adds 6 here but 4 in getTagsAmount.
            String value = tag.getOriginalAttributeValue();
            if (value == null || value.isEmpty()) {
                value = tag.getAttributeValue();
            }
            if (value == null || value.isEmpty()) {
                // A tag with neither value adds nothing and needs no parse attempt.
                continue;
            }
            try {
                total = total.add(new BigDecimal(value).multiply(qty));
            } catch (NumberFormatException e) {
                // an attribute without a numeric price adds nothing
            }
        }
        return total;
    }

    public boolean isManualGift() {
        // Null-safe read of the boxed flag: unset counts as not a gift.
        return Boolean.TRUE.equals(manualGift);
    }

    /**
     * A copy whose lists are new lists, so the copy's lines, tags, discounts and batches can be
     * changed without touching this line. The catalogue product is shared.
     */
    public Product deepCopy() {
        Product copy;
        try {
            // Object.clone copies every field as it is. Everything not replaced below is therefore
            // shared with the original, including sdkProduct, uid, batchAddUid, the manual
            // commission map, the packages and the coupons.
            copy = (Product) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; the AssertionError makes any
            // such failure loud instead of leaving the copy unset.
            throw new AssertionError(e);
        }
        // Lists are copied one level deep: the copy can add or remove entries freely, but the
        // entries themselves (tags, batches, discount details, ext product lines) are the same
        // objects as in the original.
        copy.discountDetails = copyList(discountDetails);
        // Unlike the other lists, a null here becomes an empty list in the copy, matching the
        // field's initial value.
        copy.discountTypes = discountTypes == null ? new ArrayList<DiscountType>() : new ArrayList<>(discountTypes);
        copy.extProducts = copyList(extProducts);
        copy.images = copyList(images);
        // ArrayList-typed fields are copied with new ArrayList directly, because copyList returns
        // a List that cannot be assigned to them.
        copy.matchSceneMarketingRuleList = matchSceneMarketingRuleList == null ? null : new ArrayList<>(matchSceneMarketingRuleList);
        copy.mergeBatchUids = copyList(mergeBatchUids);
        copy.nextConsumptionReminders = copyList(nextConsumptionReminders);
        copy.photoIds = photoIds == null ? null : new ArrayList<>(photoIds);
        copy.photos = photos == null ? null : new ArrayList<>(photos);
        copy.productBatches = copyList(productBatches);
        copy.productSnList = copyList(productSnList);
        copy.sdkGuiders = copyList(sdkGuiders);
        copy.tags = copyList(tags);
        copy.traceCodeList = copyList(traceCodeList);
        copy.batchStockItems = batchStockItems == null ? null : new ArrayList<>(batchStockItems);
        // The copy keeps the same batchAddUid, so it carries the same cart line uid as the
        // original until it is given another through setBatchAddUid.
        return copy;
    }

    private static <T> List<T> copyList(List<T> list) {
        // Null stays null, so a copy keeps the difference between an absent list and an empty one.
        return list == null ? null : new ArrayList<>(list);
    }

    /**
     * The line as the customer display shows it.
     */
    public CDProduct convert2CDProduct() {
        CDProduct cdProduct = new CDProduct();
        // Name, barcode and sell price are filled only when there is a product. The sell price
        // shown is the catalogue price, not discountedSellPrice.
        if (sdkProduct != null) {
            cdProduct.setName(sdkProduct.getName());
            cdProduct.setBarcode(sdkProduct.getBarcode());
            cdProduct.setSellPrice(sdkProduct.getSellPrice());
        }
        // Quantity and amounts are passed as stored, nulls included, with no rounding.
        cdProduct.setQty(qty);
        cdProduct.setAmount(amount);
        cdProduct.setOriginalAmount(originalAmount);
        cdProduct.setUnitName(productUnitName);
        cdProduct.setRemarks(remarks);
        return cdProduct;
    }

    /**
     * The line as a stock-taking entry of the given plan and participant (either may be null).
     */
    public SdkProductCK productConvert2Ck(Long planUid, Long participantUid) {
        // The catalogue product object itself is handed over, not a copy of it.
        SdkProductCK ck = new SdkProductCK();
        ck.setSdkProduct(sdkProduct);
        ck.setPlanUid(planUid);
        ck.setParticipantUid(participantUid);
        // The counted quantity is passed in the line's own unit, not converted to the base unit;
        // the unit uid and name travel with it.
        ck.setUpdateStock(qty);
        ck.setProductUnitUid(productUnitUid);
        ck.setUpdateUnitName(productUnitName);
        ck.setRemarks(remarks);
        return ck;
    }

    public Integer getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(Integer adjustType) {
        this.adjustType = adjustType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Changing the amount changes what getPriceAfterDiscount and getSpecialPrice(true) return,
     * since both derive unit prices from it on each call.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public PropertyMergeData getAiMatchKeys() {
        return aiMatchKeys;
    }

    public void setAiMatchKeys(PropertyMergeData aiMatchKeys) {
        this.aiMatchKeys = aiMatchKeys;
    }

    public Long getAuxiliaryProductUnitUid() {
        return auxiliaryProductUnitUid;
    }

    public void setAuxiliaryProductUnitUid(Long auxiliaryProductUnitUid) {
        this.auxiliaryProductUnitUid = auxiliaryProductUnitUid;
    }

    public BigDecimal getAuxiliaryQuantity() {
        return auxiliaryQuantity;
    }

    public void setAuxiliaryQuantity(BigDecimal auxiliaryQuantity) {
        this.auxiliaryQuantity = auxiliaryQuantity;
    }

    public KdsBakeResult getBakeKds() {
        return bakeKds;
    }

    public void setBakeKds(KdsBakeResult bakeKds) {
        this.bakeKds = bakeKds;
    }

    public long getBatchId() {
        return batchId;
    }

    public void setBatchId(long batchId) {
        this.batchId = batchId;
    }

    public Long getBatchAddUid() {
        return batchAddUid;
    }

    /**
     * The only way to give a line, or a deepCopy of it, a uid other than the one generated at
     * construction.
     */
    public void setBatchAddUid(Long batchAddUid) {
        this.batchAddUid = batchAddUid;
    }

    public ArrayList<SyncStockTakingPlanProductBatchStockItem> getBatchStockItems() {
        return batchStockItems;
    }

    public void setBatchStockItems(ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockItems) {
        this.batchStockItems = batchStockItems;
    }

    public Long getBusinessUid() {
        return businessUid;
    }

    public void setBusinessUid(Long businessUid) {
        this.businessUid = businessUid;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getChangePriceRemarks() {
        return changePriceRemarks;
    }

    public void setChangePriceRemarks(String changePriceRemarks) {
        this.changePriceRemarks = changePriceRemarks;
    }

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public BigDecimal getDiscardAmount() {
        return discardAmount;
    }

    public void setDiscardAmount(BigDecimal discardAmount) {
        this.discardAmount = discardAmount;
    }

    public List<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public List<DiscountType> getDiscountTypes() {
        return discountTypes;
    }

    /**
     * Accepts null, which replaces the empty list the field starts with.
     */
    public void setDiscountTypes(List<DiscountType> discountTypes) {
        this.discountTypes = discountTypes;
    }

    public BigDecimal getDiscountedSellPrice() {
        return discountedSellPrice;
    }

    /**
     * No check ties this value to the catalogue price; getSpecialPrice applies that comparison
     * itself on each call.
     */
    public void setDiscountedSellPrice(BigDecimal discountedSellPrice) {
        this.discountedSellPrice = discountedSellPrice;
    }

    public Integer getEnableSn() {
        return enableSn;
    }

    public void setEnableSn(Integer enableSn) {
        this.enableSn = enableSn;
    }

    public boolean isEnableTraceabilityCode() {
        return enableTraceabilityCode;
    }

    public void setEnableTraceabilityCode(boolean enableTraceabilityCode) {
        this.enableTraceabilityCode = enableTraceabilityCode;
    }

    public List<Product> getExtProducts() {
        return extProducts;
    }

    public void setExtProducts(List<Product> extProducts) {
        this.extProducts = extProducts;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public FreshAiResponse getFreshAiResponse() {
        return freshAiResponse;
    }

    public void setFreshAiResponse(FreshAiResponse freshAiResponse) {
        this.freshAiResponse = freshAiResponse;
    }

    public long getGiftParentProductUid() {
        return giftParentProductUid;
    }

    public void setGiftParentProductUid(long giftParentProductUid) {
        this.giftParentProductUid = giftParentProductUid;
    }

    public long getGiftProductUid() {
        return giftProductUid;
    }

    public void setGiftProductUid(long giftProductUid) {
        this.giftProductUid = giftProductUid;
    }

    public String getGiftReason() {
        return giftReason;
    }

    public void setGiftReason(String giftReason) {
        this.giftReason = giftReason;
    }

    public BigDecimal getGiftUnitQuantity() {
        return giftUnitQuantity;
    }

    public void setGiftUnitQuantity(BigDecimal giftUnitQuantity) {
        this.giftUnitQuantity = giftUnitQuantity;
    }

    public String getGreetings() {
        return greetings;
    }

    public void setGreetings(String greetings) {
        this.greetings = greetings;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public Long getGroupUid() {
        return groupUid;
    }

    /**
     * Accepts null, which replaces the default of zero.
     */
    public void setGroupUid(Long groupUid) {
        this.groupUid = groupUid;
    }

    public long getHangItemUid() {
        return hangItemUid;
    }

    public void setHangItemUid(long hangItemUid) {
        this.hangItemUid = hangItemUid;
    }

    public long getHangReceiptUid() {
        return hangReceiptUid;
    }

    public void setHangReceiptUid(long hangReceiptUid) {
        this.hangReceiptUid = hangReceiptUid;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getHotpotType() {
        return hotpotType;
    }

    public void setHotpotType(int hotpotType) {
        this.hotpotType = hotpotType;
    }

    public List<AppointmentProductImage> getImages() {
        return images;
    }

    public void setImages(List<AppointmentProductImage> images) {
        this.images = images;
    }

    public boolean getIsHotpotBase() {
        return isHotpotBase;
    }

    public void setIsHotpotBase(boolean isHotpotBase) {
        this.isHotpotBase = isHotpotBase;
    }

    public boolean getIsNoCode() {
        return isNoCode;
    }

    public void setIsNoCode(boolean isNoCode) {
        this.isNoCode = isNoCode;
    }

    public int getIsWaitWeigh() {
        return isWaitWeigh;
    }

    public void setIsWaitWeigh(int isWaitWeigh) {
        this.isWaitWeigh = isWaitWeigh;
    }

    public HashMap<Long, CommissionForManual> getManualCommissionForGuiders() {
        return manualCommissionForGuiders;
    }

    public void setManualCommissionForGuiders(HashMap<Long, CommissionForManual> manualCommissionForGuiders) {
        this.manualCommissionForGuiders = manualCommissionForGuiders;
    }

    public int getManualDiacountType() {
        return manualDiacountType;
    }

    public void setManualDiacountType(int manualDiacountType) {
        this.manualDiacountType = manualDiacountType;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    /**
     * Returns the raw flag, which may be null; isManualGift gives the null-safe answer.
     */
    public Boolean getManualGift() {
        return manualGift;
    }

    public void setManualGift(Boolean manualGift) {
        this.manualGift = manualGift;
    }

    public BigDecimal getManualInputSellPrice() {
        return manualInputSellPrice;
    }

    public void setManualInputSellPrice(BigDecimal manualInputSellPrice) {
        this.manualInputSellPrice = manualInputSellPrice;
    }

    public ArrayList<MatchSceneMarketingRule> getMatchSceneMarketingRuleList() {
        return matchSceneMarketingRuleList;
    }

    public void setMatchSceneMarketingRuleList(ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public List<Long> getMergeBatchUids() {
        return mergeBatchUids;
    }

    public void setMergeBatchUids(List<Long> mergeBatchUids) {
        this.mergeBatchUids = mergeBatchUids;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public BigDecimal getModifiedTotalAmount() {
        return modifiedTotalAmount;
    }

    public void setModifiedTotalAmount(BigDecimal modifiedTotalAmount) {
        this.modifiedTotalAmount = modifiedTotalAmount;
    }

    public SdkNextConsumptionReminder getNextConsumptionReminder() {
        return nextConsumptionReminder;
    }

    public void setNextConsumptionReminder(SdkNextConsumptionReminder nextConsumptionReminder) {
        this.nextConsumptionReminder = nextConsumptionReminder;
    }

    public List<SdkNextConsumptionReminder> getNextConsumptionReminders() {
        return nextConsumptionReminders;
    }

    public void setNextConsumptionReminders(List<SdkNextConsumptionReminder> nextConsumptionReminders) {
        this.nextConsumptionReminders = nextConsumptionReminders;
    }

    public BigDecimal getOldQty() {
        return oldQty;
    }

    public void setOldQty(BigDecimal oldQty) {
        this.oldQty = oldQty;
    }

    public BigDecimal getOldStock() {
        return oldStock;
    }

    public void setOldStock(BigDecimal oldStock) {
        this.oldStock = oldStock;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public long getOrderBatchUid() {
        return orderBatchUid;
    }

    public void setOrderBatchUid(long orderBatchUid) {
        this.orderBatchUid = orderBatchUid;
    }

    public BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    /**
     * getOriginalAmountWithoutTags subtracts the tags from this value on each call, so the order
     * in which this value, the tags and qty are set does not matter.
     */
    public void setOriginalAmount(BigDecimal originalAmount) {
        this.originalAmount = originalAmount;
    }

    public BigDecimal getOriginalSellPrice() {
        return originalSellPrice;
    }

    public void setOriginalSellPrice(BigDecimal originalSellPrice) {
        this.originalSellPrice = originalSellPrice;
    }

    public long getOriginalTicketItemUid() {
        return originalTicketItemUid;
    }

    public void setOriginalTicketItemUid(long originalTicketItemUid) {
        this.originalTicketItemUid = originalTicketItemUid;
    }

    public BigDecimal getOutboundPrice() {
        return outboundPrice;
    }

    public void setOutboundPrice(BigDecimal outboundPrice) {
        this.outboundPrice = outboundPrice;
    }

    public SdkProductPackageOption getPackageOption() {
        return packageOption;
    }

    public void setPackageOption(SdkProductPackageOption packageOption) {
        this.packageOption = packageOption;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(long packageUid) {
        this.packageUid = packageUid;
    }

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(boolean packed) {
        this.packed = packed;
    }

    public BigDecimal getPassProductAmount() {
        return passProductAmount;
    }

    public void setPassProductAmount(BigDecimal passProductAmount) {
        this.passProductAmount = passProductAmount;
    }

    public String getPendingOrderItemAdditionalInfo() {
        return pendingOrderItemAdditionalInfo;
    }

    public void setPendingOrderItemAdditionalInfo(String pendingOrderItemAdditionalInfo) {
        this.pendingOrderItemAdditionalInfo = pendingOrderItemAdditionalInfo;
    }

    public PropertyMergeData getPendingOrderItemCombinedTableInfo() {
        return pendingOrderItemCombinedTableInfo;
    }

    public void setPendingOrderItemCombinedTableInfo(PropertyMergeData pendingOrderItemCombinedTableInfo) {
        this.pendingOrderItemCombinedTableInfo = pendingOrderItemCombinedTableInfo;
    }

    public ArrayList<String> getPhotoIds() {
        return photoIds;
    }

    public void setPhotoIds(ArrayList<String> photoIds) {
        this.photoIds = photoIds;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    public String getPriceLabelBarcode() {
        return priceLabelBarcode;
    }

    public void setPriceLabelBarcode(String priceLabelBarcode) {
        this.priceLabelBarcode = priceLabelBarcode;
    }

    public BigDecimal getPrintAmount() {
        return printAmount;
    }

    public void setPrintAmount(BigDecimal printAmount) {
        this.printAmount = printAmount;
    }

    public int getPrintCnt() {
        return printCnt;
    }

    public void setPrintCnt(int printCnt) {
        this.printCnt = printCnt;
    }

    public List<SdkProductBatch> getProductBatches() {
        return productBatches;
    }

    /**
     * The list keeps the order given, and isBatchEquals depends on that order.
     */
    public void setProductBatches(List<SdkProductBatch> productBatches) {
        this.productBatches = productBatches;
    }

    public ProductExtPrice getProductExtPrice() {
        return productExtPrice;
    }

    public void setProductExtPrice(ProductExtPrice productExtPrice) {
        this.productExtPrice = productExtPrice;
    }

    public long getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }

    public String getProductSn() {
        return productSn;
    }

    public void setProductSn(String productSn) {
        this.productSn = productSn;
    }

    public List<SyncProductSN> getProductSnList() {
        return productSnList;
    }

    public void setProductSnList(List<SyncProductSN> productSnList) {
        this.productSnList = productSnList;
    }

    public String getProductUnitName() {
        return productUnitName;
    }

    public void setProductUnitName(String productUnitName) {
        this.productUnitName = productUnitName;
    }

    public Long getProductUnitUid() {
        return productUnitUid;
    }

    /**
     * Does not touch productUnitName; the unit methods use only this uid.
     */
    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public BigDecimal getProductWeight() {
        return productWeight;
    }

    public void setProductWeight(BigDecimal productWeight) {
        this.productWeight = productWeight;
    }

    public BigDecimal getPromotionDiscount() {
        return promotionDiscount;
    }

    public void setPromotionDiscount(BigDecimal promotionDiscount) {
        this.promotionDiscount = promotionDiscount;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public long getPromotionUid() {
        return promotionUid;
    }

    public void setPromotionUid(long promotionUid) {
        this.promotionUid = promotionUid;
    }

    public BigDecimal getQty() {
        return qty;
    }

    /**
     * No check on sign or zero. A zero or null qty makes the price methods fall back and the tag
     * amount methods return zero.
     */
    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getScaleBarCode() {
        return scaleBarCode;
    }

    public void setScaleBarCode(String scaleBarCode) {
        this.scaleBarCode = scaleBarCode;
    }

    public boolean isScaleWeighing() {
        return scaleWeighing;
    }

    public void setScaleWeighing(boolean scaleWeighing) {
        this.scaleWeighing = scaleWeighing;
    }

    public SdkCustomerPassProductCost getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public void setSdkCustomerPassProductCost(SdkCustomerPassProductCost sdkCustomerPassProductCost) {
        this.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
    }

    public List<SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    /**
     * Replacing the product changes which catalogue uid the comparisons, unit conversions and
     * attribute lookup use; null makes them return their fallbacks.
     */
    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public BigDecimal getSellAmount() {
        return sellAmount;
    }

    public void setSellAmount(BigDecimal sellAmount) {
        this.sellAmount = sellAmount;
    }

    public long getSellingUid() {
        return sellingUid;
    }

    public void setSellingUid(long sellingUid) {
        this.sellingUid = sellingUid;
    }

    public BigDecimal getServeLaterQuantity() {
        return serveLaterQuantity;
    }

    public void setServeLaterQuantity(BigDecimal serveLaterQuantity) {
        this.serveLaterQuantity = serveLaterQuantity;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public String getServingTime() {
        return servingTime;
    }

    public void setServingTime(String servingTime) {
        this.servingTime = servingTime;
    }

    public String getShowBarcode() {
        return showBarcode;
    }

    public void setShowBarcode(String showBarcode) {
        this.showBarcode = showBarcode;
    }

    public BigDecimal getShowMaxPrice() {
        return showMaxPrice;
    }

    public void setShowMaxPrice(BigDecimal showMaxPrice) {
        this.showMaxPrice = showMaxPrice;
    }

    public BigDecimal getShowMinPrice() {
        return showMinPrice;
    }

    public void setShowMinPrice(BigDecimal showMinPrice) {
        this.showMinPrice = showMinPrice;
    }

    public BigDecimal getShowSellPrice() {
        return showSellPrice;
    }

    public void setShowSellPrice(BigDecimal showSellPrice) {
        this.showSellPrice = showSellPrice;
    }

    public BigDecimal getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        this.subTotal = subTotal;
    }

    public SyncDiscardReason getSyncDiscardReason() {
        return syncDiscardReason;
    }

    public void setSyncDiscardReason(SyncDiscardReason syncDiscardReason) {
        this.syncDiscardReason = syncDiscardReason;
    }

    public List<SdkProductAttribute> getTags() {
        return tags;
    }

    /**
     * A non-empty list makes tagHas2Select return false without querying; an empty list or null
     * lets it query again.
     */
    public void setTags(List<SdkProductAttribute> tags) {
        this.tags = tags;
    }

    public BigDecimal getTakeAwayNum() {
        return takeAwayNum;
    }

    public void setTakeAwayNum(BigDecimal takeAwayNum) {
        this.takeAwayNum = takeAwayNum;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public PrepareCouponResponse getThirdPartyCoupon() {
        return thirdPartyCoupon;
    }

    public void setThirdPartyCoupon(PrepareCouponResponse thirdPartyCoupon) {
        this.thirdPartyCoupon = thirdPartyCoupon;
    }

    public BigDecimal getTickeItemDiscount() {
        return tickeItemDiscount;
    }

    public void setTickeItemDiscount(BigDecimal tickeItemDiscount) {
        this.tickeItemDiscount = tickeItemDiscount;
    }

    public TicketItemPackage getTicketItemPackage() {
        return ticketItemPackage;
    }

    public void setTicketItemPackage(TicketItemPackage ticketItemPackage) {
        this.ticketItemPackage = ticketItemPackage;
    }

    public TicketItemStandardPackage getTicketItemStandardPackage() {
        return ticketItemStandardPackage;
    }

    public void setTicketItemStandardPackage(TicketItemStandardPackage ticketItemStandardPackage) {
        this.ticketItemStandardPackage = ticketItemStandardPackage;
    }

    public long getTicketItemUid() {
        return ticketItemUid;
    }

    public void setTicketItemUid(long ticketItemUid) {
        this.ticketItemUid = ticketItemUid;
    }

    public List<String> getTraceCodeList() {
        return traceCodeList;
    }

    public void setTraceCodeList(List<String> traceCodeList) {
        this.traceCodeList = traceCodeList;
    }

    public long getUid() {
        return uid;
    }

    /**
     * A separate field from batchAddUid. It is not generated, stays 0 until set, and deepCopy
     * copies it unchanged.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    public UsePrepareCouponV2 getUsePrepareCouponV2() {
        return usePrepareCouponV2;
    }

    public void setUsePrepareCouponV2(UsePrepareCouponV2 usePrepareCouponV2) {
        this.usePrepareCouponV2 = usePrepareCouponV2;
    }

    public WeighingPrintPrice getWeighingPrintPrice() {
        return weighingPrintPrice;
    }

    public void setWeighingPrintPrice(WeighingPrintPrice weighingPrintPrice) {
        this.weighingPrintPrice = weighingPrintPrice;
    }

    /** The outbound (stock-out) price of this line was typed in by hand. */
    public boolean hasEditOutboundPrice() {
        // Reads the flag that setHasEditOutboundPrice writes; no other method in the class reads
        // or changes it, and deepCopy copies it as it is.
        return hasEditOutboundPrice;
    }

    public void setHasEditOutboundPrice(boolean hasEditOutboundPrice) {
        this.hasEditOutboundPrice = hasEditOutboundPrice;
    }
}
