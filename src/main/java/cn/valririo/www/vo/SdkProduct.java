/*
 * Holds one product as the selling side reads it: identity, prices, stock, units, attributes, and
 * reminder cycles. Besides the accessors, it converts quantities and prices between the product's
 * units through each unit's exchange quantity against the base unit, with unit uid 0 standing for
 * the base. findUnit finds those units in sdkProductUnits, and exchangeOf turns a missing unit or
 * a null or zero exchange into 1. Identity is the uid alone for equals and hashCode, while
 * compareTo orders by name and then by uid.
 */
package cn.valririo.www.vo;

import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.garravan.valririo.sync.entity.SyncProductReminder;
import cn.garravan.valririo.sync.entity.SyncProductReminderCycle;
import cn.valririo.www.mo.Product;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class SdkProduct implements Serializable {
    private long uid;
    private String barcode;
    private String name;
    private String description;
    private BigDecimal sellPrice;
    private int noStock;
    private int isCaseProduct;
    private List<Product> caseProducts;
    private String attribute9;
    private BigDecimal stockWhenSellCheck;
    private BigDecimal stock;
    private BigDecimal customerPrice;
    private int isCustomerDiscount;
    private String attribute6;
    private String attribute2;
    private int enable;
    private SyncProductCommonAttribute timeAttribute;
    private SdkCategory sdkCategory;
    private String attribute8;
    private SdkProductImage cover;
    /**
     * Starts at zero rather than null, unlike the other BigDecimal fields.
     */
    private BigDecimal sellMiniQty = BigDecimal.ZERO;
    private boolean newProduct;
    private String attribute7;
    private BigDecimal buyPrice;
    private String productionDate;
    private int shelfLife;
    private int newlyState;
    private String attribute4;
    private String attribute5;
    private boolean hasCased;
    private String attribute1;
    private Integer isPoint;
    private long categoryUid;
    private List<Long> productTagUids;
    /**
     * Boxed, so it can be null, whereas categoryUid defaults to 0.
     */
    private Long brandUid;
    private String baseUnitName;
    private SdkSupplier sdkSupplier;
    private boolean productMinStockManage;
    /**
     * Of this same type, so a product can hold another SdkProduct, and serializing this object
     * carries the nested product with it.
     */
    private SdkProduct caseProductItem;
    private SyncProductCommonAttribute productCommonAttribute;
    private boolean stopSupply;
    private BigDecimal sellPrice2;
    /**
     * When null, getFirstPartBarcode falls back to barcode.
     */
    private String firstPartBarcode;
    private boolean counting;
    private String attribute3;
    /**
     * The list findUnit searches for every unit conversion. Entries that are null or have no sync
     * unit are skipped there.
     */
    private List<SdkProductUnit> sdkProductUnits;
    private int caseProductDiningMode;
    private boolean timeProduct;
    private List<SdkProduct> combSdkProducts;
    private boolean currentProduct;
    private boolean aiCountProduct;
    private SyncProductReminder syncProductReminder;
    private boolean disableDiscountProduct;
    /**
     * A non-empty list makes ignoreMergeOrSplit return true.
     */
    private List<String> productSns;
    private boolean enableBatch;
    private SdkProductUnit checkUnit;
    private String pinyin;
    private BigDecimal weight;
    private String weightUnit;
    /**
     * When true, this alone makes ignoreMergeOrSplit return true.
     */
    private boolean weighting;
    /**
     * Source of getBaseUnitUid only. The unit conversions do not read it and treat uid 0 as the
     * base instead.
     */
    private SdkProductUnit baseUnit;
    private List<SdkCaseProductItemForRetail> caseProductItems;
    private BigDecimal originalSellPrice;
    /**
     * Declared as ArrayList. Both getSyncProductReminderCycles overloads read it, and
     * getSdkTicketCycleProduct copies it into ticket cycle records.
     */
    private ArrayList<SyncProductReminderCycle> syncProductReminderCycles;
    private String createdDatetime;
    /**
     * Returned by getName(true) instead of name when it holds non-blank text.
     */
    private String RShopDisplayName;
    private BigDecimal caseItemProductQuantity;
    private int discardPriceType;
    private BigDecimal transferStock;
    /** The signed-in customer's price row for this product, set when it is added to the sale. */
    private SyncProductCustomerPrice productCustomerPrice;


    /**
     * The quantity in base units for a quantity given in the unit with this uid: the quantity
     * times that unit's exchange quantity. Unit uid 0 means the base unit. Null when the unit is
     * not one of this product's units or has no exchange quantity.
     */
    public BigDecimal getBaseUnitQty(BigDecimal quantity, long productUnitUid) {
        if (quantity == null) {
            return null;
        }
        // Uid 0 returns the given quantity itself, with no lookup and no change of scale.
        if (productUnitUid == 0L) {
            return quantity;
        }
        // Unlike exchangeOf, an unknown unit gives null here instead of falling back to 1. A zero
        // exchange quantity passes this check and yields zero.
        SdkProductUnit unit = findUnit(productUnitUid);
        if (unit == null || unit.getExchangeQuantity() == null) {
            return null;
        }
        // Example: 3 of a unit whose exchange quantity is 12 gives 36 base units. No rounding is
        // applied, so the result's scale is the sum of the two scales.
        return quantity.multiply(unit.getExchangeQuantity());
    }

    /**
     * Converts a price per one unit into the price per another unit, through the base unit:
     * price / exchange(from) * exchange(to). Unit uid 0, or a unit this product lacks, counts as
     * the base unit (exchange 1).
     */
    public BigDecimal getConvertUnitBuyPrice(long fromUnitUid, long toUnitUid, BigDecimal price) {
        if (price == null) {
            return null;
        }
        // exchangeOf never returns zero, so the division below cannot fail on a zero divisor.
        BigDecimal from = exchangeOf(fromUnitUid);
        BigDecimal to = exchangeOf(toUnitUid);
        // compareTo treats 12 and 12.00 as equal. Equal factors return the price unchanged,
        // keeping its own scale instead of a rounded and stripped copy.
        if (from.compareTo(to) == 0) {
            return price;
        }
        // Divides at 6 places first, then multiplies and rounds to 6 again. Example: 12 per unit
        // of exchange 12 converted to uid 0 gives 12/12 = 1.000000, which is stripped to 1. A
        // price of 10 per unit of exchange 3 gives 3.333333 per base unit, and converting that
        // back gives 9.999999, not 10. A result such as 100 strips to 1E+2, which toString prints
        // in exponent form, so display code may need toPlainString.
        return price.divide(from, 6, RoundingMode.HALF_UP).multiply(to).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    /**
     * Converts a quantity in one unit into the quantity in another, through the base unit:
     * quantity * exchange(from) / exchange(to); units as in getConvertUnitBuyPrice.
     */
    public BigDecimal getConvertUnitQty(long fromUnitUid, long toUnitUid, BigDecimal quantity) {
        if (quantity == null) {
            return null;
        }
        BigDecimal from = exchangeOf(fromUnitUid);
        BigDecimal to = exchangeOf(toUnitUid);
        // As in the price conversion, equal factors return the quantity untouched, with its
        // original scale.
        if (from.compareTo(to) == 0) {
            return quantity;
        }
        // Multiplies before dividing, so only one rounding step happens. Example: 2 of exchange 12
        // into a unit of exchange 6 gives 2*12 = 24, then 24/6 = 4.000000, stripped to 4. A
        // quantity of 1 from uid 0 into a unit of exchange 3 gives 0.333333.
        return quantity.multiply(from).divide(to, 6, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    /** The uid of the product's base unit; null when it has none. */
    public Long getBaseUnitUid() {
        // Null when either baseUnit or its sync unit is missing; otherwise the sync unit's uid,
        // boxed.
        return baseUnit == null || baseUnit.getSyncProductUnit() == null ? null : baseUnit.getSyncProductUnit().getUid();
    }

    /**
     * The factor that turns one of the given unit into base units. Returning 1 for uid 0, for a
     * unit not in sdkProductUnits, or for a null or zero exchange lets both conversions always
     * produce a value and keeps zero out of their divisors.
     */
    private BigDecimal exchangeOf(long unitUid) {
        if (unitUid == 0L) {
            return BigDecimal.ONE;
        }
        SdkProductUnit unit = findUnit(unitUid);
        if (unit == null || unit.getExchangeQuantity() == null || unit.getExchangeQuantity().signum() == 0) {
            return BigDecimal.ONE;
        }
        return unit.getExchangeQuantity();
    }

    /**
     * Linear scan that returns the first unit whose sync unit uid matches, so a later duplicate
     * uid is never reached. A null list gives null, and null entries or entries without a sync
     * unit count as no match.
     */
    private SdkProductUnit findUnit(long unitUid) {
        if (sdkProductUnits == null) {
            return null;
        }
        for (SdkProductUnit unit : sdkProductUnits) {
            if (unit != null && unit.getSyncProductUnit() != null && unit.getSyncProductUnit().getUid() == unitUid) {
                return unit;
            }
        }
        return null;
    }

    /**
     * The cycle record a ticket item keeps for this product: the product, the ticket time and
     * the product's reminder cycles. Null when the product has no reminder cycles.
     */
    public SdkTicketCycleProduct getSdkTicketCycleProduct(String ticketDatetime) {
        // A null list and an empty list both count as having no cycles.
        if (syncProductReminderCycles == null || syncProductReminderCycles.isEmpty()) {
            return null;
        }
        SdkTicketCycleProduct cycleProduct = new SdkTicketCycleProduct();
        cycleProduct.setProductUid(uid);
        cycleProduct.setProductName(name);
        cycleProduct.setDatetime(ticketDatetime);
        // Copies the list, so later changes to this product's list leave the record's list as it
        // was. The cycle objects themselves are shared.
        cycleProduct.setCycles(new ArrayList<>(syncProductReminderCycles));
        return cycleProduct;
    }

    /**
     * Orders products by name (nulls first), then by uid.
     */
    public int compareTo(SdkProduct another) {
        // A null name on either side becomes the empty string, which sorts before any non-empty
        // name. A null argument acts like a product with no name and uid 0.
        String a = name == null ? "" : name;
        String b = another == null || another.name == null ? "" : another.name;
        int byName = a.compareTo(b);
        if (byName != 0) {
            return byName;
        }
        // Equal names fall back to the uid so that the order stays fixed. Example: two products
        // both named "Tea" with uids 5 and 9 give a negative result for the one with uid 5.
        return Long.compare(uid, another == null ? 0L : another.uid);
    }

    /**
     * Two SdkProduct objects are equal when their uids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SdkProduct)) {
            return false;
        }
        // Only uid counts, and name, prices and stock are ignored. Two copies of one product with
        // different prices are therefore equal and collapse to one entry in a set.
        return uid == ((SdkProduct) o).uid;
    }

    @Override
    public int hashCode() {
        // Hashes the uid alone, matching equals.
        return Long.hashCode(uid);
    }

    /**
     * Leaves uid at 0, so any two products built this way are equal to each other.
     */
    public SdkProduct() {
    }

    /**
     * Gives a product that carries only its uid, which is enough for equals, hashCode, and set or
     * map lookups by uid.
     */
    public SdkProduct(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getName() {
        return name;
    }

    /**
     * The product's name; with shopDisplayName true, the store's own display name for it when one
     * is set (receipts and kitchen tickets pass false and print the plain name).
     */
    public String getName(boolean shopDisplayName) {
        // A null, empty or whitespace-only display name falls back to name. A non-blank display
        // name is returned as stored, without trimming.
        if (shopDisplayName && RShopDisplayName != null && !RShopDisplayName.trim().isEmpty()) {
            return RShopDisplayName;
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public int getNoStock() {
        return noStock;
    }

    public int getIsCaseProduct() {
        return isCaseProduct;
    }

    public List<Product> getCaseProducts() {
        return caseProducts;
    }

    public String getAttribute9() {
        return attribute9;
    }

    public BigDecimal getStockWhenSellCheck() {
        return stockWhenSellCheck;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    /**
     * Whether a sale line of this product stays as it was added, never merged with an equal line
     * nor split: a weighed product (each weighing is its own line) or one sold by serial number.
     */
    public boolean ignoreMergeOrSplit() {
        // A serial-number list that is null or empty does not count. Either condition alone is
        // enough to return true.
        return weighting || (productSns != null && !productSns.isEmpty());
    }

    public SyncProductCustomerPrice getProductCustomerPrice() {
        return productCustomerPrice;
    }

    public void setProductCustomerPrice(SyncProductCustomerPrice productCustomerPrice) {
        this.productCustomerPrice = productCustomerPrice;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public String getAttribute6() {
        return attribute6;
    }

    public String getAttribute2() {
        return attribute2;
    }

    public void setAttribute2(String attribute2) {
        this.attribute2 = attribute2;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public SyncProductCommonAttribute getTimeAttribute() {
        return timeAttribute;
    }

    public SdkCategory getSdkCategory() {
        return sdkCategory;
    }

    public void setSdkCategory(SdkCategory sdkCategory) {
        this.sdkCategory = sdkCategory;
    }

    public String getAttribute8() {
        return attribute8;
    }

    public SdkProductImage getCover() {
        return cover;
    }

    public BigDecimal getSellMiniQty() {
        return sellMiniQty;
    }

    public boolean isNewProduct() {
        return newProduct;
    }

    public String getAttribute7() {
        return attribute7;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public int getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(int shelfLife) {
        this.shelfLife = shelfLife;
    }

    public int getNewlyState() {
        return newlyState;
    }

    public String getAttribute4() {
        return attribute4;
    }

    public String getAttribute5() {
        return attribute5;
    }

    public boolean isHasCased() {
        return hasCased;
    }

    public void setHasCased(boolean hasCased) {
        this.hasCased = hasCased;
    }

    public String getAttribute1() {
        return attribute1;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = attribute1;
    }

    public void setIsPoint(Integer isPoint) {
        this.isPoint = isPoint;
    }

    public long getCategoryUid() {
        return categoryUid;
    }

    public void setCategoryUid(long categoryUid) {
        this.categoryUid = categoryUid;
    }

    public List<Long> getProductTagUids() {
        return productTagUids;
    }

    public Long getBrandUid() {
        return brandUid;
    }

    public String getBaseUnitName() {
        return baseUnitName;
    }

    public SdkSupplier getSdkSupplier() {
        return sdkSupplier;
    }

    public void setSdkSupplier(SdkSupplier sdkSupplier) {
        this.sdkSupplier = sdkSupplier;
    }

    public boolean isProductMinStockManage() {
        return productMinStockManage;
    }

    public SdkProduct getCaseProductItem() {
        return caseProductItem;
    }

    public SyncProductCommonAttribute getProductCommonAttribute() {
        return productCommonAttribute;
    }

    public void setProductCommonAttribute(SyncProductCommonAttribute productCommonAttribute) {
        this.productCommonAttribute = productCommonAttribute;
    }

    public boolean isStopSupply() {
        return stopSupply;
    }

    public BigDecimal getSellPrice2() {
        return sellPrice2;
    }

    /** The barcode the product is searched by on the selling screen; its own barcode unless one was set. */
    public String getFirstPartBarcode() {
        // Only null falls back to barcode. An empty firstPartBarcode is returned as it is.
        return firstPartBarcode != null ? firstPartBarcode : barcode;
    }

    public boolean isCounting() {
        return counting;
    }

    public String getAttribute3() {
        return attribute3;
    }

    public List<SdkProductUnit> getSdkProductUnits() {
        // Returns the field itself, so changes made through it change what the unit conversions
        // find.
        return sdkProductUnits;
    }

    public int getCaseProductDiningMode() {
        return caseProductDiningMode;
    }

    public boolean isTimeProduct() {
        return timeProduct;
    }

    public List<SdkProduct> getCombSdkProducts() {
        return combSdkProducts;
    }

    public boolean isCurrentProduct() {
        return currentProduct;
    }

    public boolean isAiCountProduct() {
        return aiCountProduct;
    }

    public SyncProductReminder getSyncProductReminder() {
        return syncProductReminder;
    }

    public boolean isDisableDiscountProduct() {
        return disableDiscountProduct;
    }

    public List<String> getProductSns() {
        return productSns;
    }

    /** The price a label shows as the unit price: the sell price. */
    public BigDecimal getShowSellPrice() {
        // sellPrice2, customerPrice and originalSellPrice play no part here.
        return sellPrice;
    }

    public boolean getEnableBatch() {
        return enableBatch;
    }

    public SdkProductUnit getCheckUnit() {
        return checkUnit;
    }

    public String getPinyin() {
        return pinyin;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public String getWeightUnit() {
        return weightUnit;
    }

    public boolean isWeighting() {
        return weighting;
    }

    public SdkProductUnit getBaseUnit() {
        return baseUnit;
    }

    public List<SdkCaseProductItemForRetail> getCaseProductItems() {
        return caseProductItems;
    }

    public BigDecimal getOriginalSellPrice() {
        return originalSellPrice;
    }

    /**
     * Returns the field itself, so changes made through it alter this product's cycles and any
     * ticket record built afterwards.
     */
    public ArrayList<SyncProductReminderCycle> getSyncProductReminderCycles() {
        return syncProductReminderCycles;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public String getRShopDisplayName() {
        return RShopDisplayName;
    }

    public BigDecimal getCaseItemProductQuantity() {
        return caseItemProductQuantity;
    }

    public int getDiscardPriceType() {
        return discardPriceType;
    }

    /** The stock position is held by the product's common attributes (productcommonattribute). */
    public String getStockPosition() {
        // Null when no common attributes are set; otherwise whatever that object holds, which may
        // itself be null.
        return productCommonAttribute == null ? null : productCommonAttribute.getStockPosition();
    }

    public BigDecimal getTransferStock() {
        return transferStock;
    }

    /** The product's reminder cycles that belong to the reminder. */
    public List<SyncProductReminderCycle> getSyncProductReminderCycles(long productReminderUid) {
        // Always a new list that is never null, and empty when the product has no cycles or none
        // match. Callers can change it without touching the product.
        List<SyncProductReminderCycle> cycles = new ArrayList<>();
        if (syncProductReminderCycles != null) {
            // Keeps the cycles in the product's own order.
            for (SyncProductReminderCycle cycle : syncProductReminderCycles) {
                if (cycle.getProductReminderUid() == productReminderUid) {
                    cycles.add(cycle);
                }
            }
        }
        return cycles;
    }

    // the hotpot marks a self-service order line carries (SelfOrderSellingHelper)
    private boolean isHotpotBase;
    private int hotpotType;

    public boolean getIsHotpotBase() {
        return isHotpotBase;
    }

    public void setIsHotpotBase(boolean isHotpotBase) {
        this.isHotpotBase = isHotpotBase;
    }

    public int getHotpotType() {
        return hotpotType;
    }

    public void setHotpotType(int hotpotType) {
        this.hotpotType = hotpotType;
    }
}
