/*
 * Holds one line of a ticket as a serializable, cloneable set of values. Unlike SdkTicketAddItem,
 * it keeps object links to its SdkTicket, SdkProduct, SdkPromotionRule and SdkGuider list rather
 * than raw ids. Instances are built empty, with only a uid, or through the 17-argument
 * constructor, and the remaining fields are then filled through setters. Getters and setters pass
 * references straight through, and no method computes any amount, so prices, quantities and totals
 * stay consistent only if the caller keeps them so. clone yields a shallow copy that shares lists
 * and linked objects with the original.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.ProductExtPrice;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializing an item follows its non-null references, so writing one also writes its SdkTicket,
 * product and every list it holds. With no serialVersionUID declared, the runtime derives one from
 * the class structure, and any change to the fields changes it.
 */
public class SdkTicketItem implements Serializable, Cloneable {

    private long kitchenOrderItemUid;
    private long uid;
    /**
     * A full product object, where SdkTicketAddItem keeps only productUid; a clone shares this
     * object with the original.
     */
    private SdkProduct sdkProduct;
    private String name;
    private BigDecimal quantity;
    /**
     * A plain String here, whereas SdkTicketAddItem uses a TicketItemRemark object for its remark,
     * so moving between the two needs a conversion step.
     */
    private String remarks;
    /**
     * Stored as given; setQuantity and the price setters never update it, so changing one without
     * the other leaves them out of step.
     */
    private BigDecimal totalAmount;
    /**
     * A link to the ticket object itself; cloning and the setters share this reference rather than
     * copying the ticket.
     */
    private SdkTicket sdkTicket;
    private List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders;
    private long promotionPassProductUid;
    private BigDecimal buyPrice;
    private BigDecimal customerDiscount;
    private BigDecimal discount;
    private BigDecimal totalProfit;
    /**
     * The promotion rule as an object, where SdkTicketAddItem carries only a long
     * promotionRuleUid.
     */
    private SdkPromotionRule sdkPromotionRule;
    private List<SdkProductAttribute> sdkProductAttributes;
    private List<String> discountTypes;
    private ArrayList<SdkSaleGuider> sdkSaleGuiders;
    /**
     * Declared as List here but as ArrayList in SdkTicketAddItem, so copying productSns or
     * batchCosts toward that class needs new ArrayList<>(...).
     */
    private List<String> productSns;
    private List<ProductBatchCost> batchCosts;
    /**
     * Int flags such as isNewlyProduct and isNoCode accept any value and read 0 until set.
     */
    private int isNewlyProduct;
    private int isNoCode;
    private List<String> tagWeighLogSns;
    private List<SdkTicketRelateDiscountCode> relateDiscountCodes;
    private List<String> rfidCardEpcs;
    private AuxiliaryUnitQuantity auxiliaryUnitQuantity;
    private BigDecimal sellPrice;
    private SdkCustomerPassProductCost sdkCustomerPassProductCost;
    /**
     * Guiders are held as SdkGuider objects here, while SdkTicketAddItem carries only a Long array
     * of ids; both classes also keep a separate sdkSaleGuiders list.
     */
    private List<SdkGuider> sdkGuiders;
    private int disableMergeAndSplit;
    private List<SdkDiscountDetail> discountDetails;
    /**
     * Kept apart from sellPrice and realPrice; nothing here derives it, so each price field must
     * be set on its own.
     */
    private BigDecimal discountedSellPrice;
    private long groupUId;
    private long groupBatchUId;
    private TicketItemPackage ticketItemPackage;
    /**
     * serviceFee and taxFee are separate BigDecimals with no link to totalAmount or sellAmount in
     * this class.
     */
    private BigDecimal serviceFee;
    private BigDecimal taxFee;
    private BigDecimal sellAmount;
    private int caseProductDiningMode;
    /**
     * A primitive boolean, so it reads false until set; its getter is isHasRefund, which gives the
     * bean property name hasRefund.
     */
    private boolean hasRefund;
    private String packageUid;
    /**
     * The production date is a string with no parsing or format check, and shelfLife is a bare
     * int, so any date arithmetic is left to the caller.
     */
    private String productionDate;
    private int shelfLife;
    /**
     * Typed ArrayList both here and in SdkTicketAddItem, so the same list can move between them
     * without a copy, and the two objects then share it.
     */
    private ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList;
    private long productOrderItemId;
    private TicketItemRelateRealProduct realProduct;
    private SdkTicketCycleProduct sdkTicketCycleProduct;
    private long originalTicketItemUid;
    /**
     * depositQuantity is its own BigDecimal; nothing here ties it to quantity.
     */
    private BigDecimal depositQuantity;
    private SdkProductPackageOption productPackageOption;
    private String cartId;
    private ArrayList<String> productTraceAbilityCodes;
    private String selfServiceOrderExtData;
    private TicketItemStandardPackage ticketItemStandardPackage;
    /**
     * printAmount is stored independently of totalAmount; setting one does not set the other.
     */
    private BigDecimal printAmount;
    private int isCustomerDiscount;
    private int isCustomerPoint;
    /**
     * Only their own setters write oldQty and oldTotalAmount; setQuantity and setTotalAmount leave
     * them unchanged.
     */
    private BigDecimal oldQty;
    private BigDecimal customerPrice;
    private String productAttribute1;
    private String productAttribute2;
    private BigDecimal oldTotalAmount;
    /**
     * takeAwayNum is a separate BigDecimal; nothing here ties it to quantity.
     */
    private BigDecimal takeAwayNum;
    private SdkNextConsumptionReminder ticketItemNextConsumptionReminder;
    private ProductExtPrice productExtPrice;
    private String giveReason;
    private long cashierUid;
    /**
     * A date-time kept as a string, neither parsed nor validated here.
     */
    private String operateDiscountDatetime;
    private BigDecimal realPrice;
    /**
     * Assigned only through the long constructor, where it comes right after sellPrice.
     */
    private BigDecimal sdkProductCustomPrice;


    /**
     * A field-by-field (shallow) copy.
     */
    @Override
    public SdkTicketItem clone() throws CloneNotSupportedException {
        // Object.clone copies every field reference, so after b = a.clone(),
        // b.getProductSns().add("x") also appears in a.getProductSns(), and both items point at
        // the same SdkTicket. Give the copy new lists before changing it if the original must stay
        // intact. BigDecimal and String fields are immutable, so sharing them is harmless. Because
        // the class implements Cloneable, Object.clone does not throw here, yet callers must still
        // handle the declared checked exception.
        return (SdkTicketItem) super.clone();
    }

    /**
     * Leaves every field at its default: null for objects and BigDecimals, 0 for numbers and false
     * for hasRefund.
     */
    public SdkTicketItem() {
    }

    /**
     * Sets only uid, so every other field starts at its default and must be filled through
     * setters.
     */
    public SdkTicketItem(long uid) {
        this.uid = uid;
    }

    /**
     * Assigns 17 fields straight from its arguments; the rest keep their defaults. Eight adjacent
     * parameters are BigDecimal (buyPrice, sellPrice, sdkProductCustomPrice, quantity, discount,
     * customerDiscount, totalAmount, totalProfit), and the two attribute strings are adjacent as
     * well, so swapped arguments compile silently. Note that sdkProductCustomPrice sits between
     * sellPrice and quantity. The guider list, product, rule and ticket are stored by reference,
     * not copied.
     */
    public SdkTicketItem(long uid, SdkTicket sdkTicket, List<SdkGuider> sdkGuiders, SdkProduct sdkProduct, SdkPromotionRule sdkPromotionRule, String name, BigDecimal buyPrice, BigDecimal sellPrice, BigDecimal sdkProductCustomPrice, BigDecimal quantity, BigDecimal discount, BigDecimal customerDiscount, BigDecimal totalAmount, BigDecimal totalProfit, int isCustomerDiscount, String productAttribute1, String productAttribute2) {
        this.uid = uid;
        this.sdkTicket = sdkTicket;
        this.sdkGuiders = sdkGuiders;
        this.sdkProduct = sdkProduct;
        this.sdkPromotionRule = sdkPromotionRule;
        this.name = name;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.sdkProductCustomPrice = sdkProductCustomPrice;
        this.quantity = quantity;
        this.discount = discount;
        this.customerDiscount = customerDiscount;
        this.totalAmount = totalAmount;
        this.totalProfit = totalProfit;
        this.isCustomerDiscount = isCustomerDiscount;
        this.productAttribute1 = productAttribute1;
        this.productAttribute2 = productAttribute2;
    }

    public long getKitchenOrderItemUid() {
        return kitchenOrderItemUid;
    }

    public void setKitchenOrderItemUid(long kitchenOrderItemUid) {
        this.kitchenOrderItemUid = kitchenOrderItemUid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Replaces only quantity; totalAmount, sellAmount, oldQty and totalProfit keep their values
     * until set separately.
     */
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Returns the linked ticket itself, not a copy, so changes made through it affect the shared
     * ticket.
     */
    public SdkTicket getSdkTicket() {
        return sdkTicket;
    }

    public void setSdkTicket(SdkTicket sdkTicket) {
        this.sdkTicket = sdkTicket;
    }

    public List<SdkNextConsumptionReminder> getTicketItemNextConsumptionReminders() {
        return ticketItemNextConsumptionReminders;
    }

    public void setTicketItemNextConsumptionReminders(List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders) {
        this.ticketItemNextConsumptionReminders = ticketItemNextConsumptionReminders;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public void setSdkPromotionRule(SdkPromotionRule sdkPromotionRule) {
        this.sdkPromotionRule = sdkPromotionRule;
    }

    /**
     * Returns the live list or null. SdkTicketAddItem holds attributes as
     * SdkTicketAddItemAttribute instead, so converting between the two needs a mapping step.
     */
    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public List<String> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<String> discountTypes) {
        this.discountTypes = discountTypes;
    }

    public ArrayList<SdkSaleGuider> getSdkSaleGuiders() {
        return sdkSaleGuiders;
    }

    public void setSdkSaleGuiders(ArrayList<SdkSaleGuider> sdkSaleGuiders) {
        this.sdkSaleGuiders = sdkSaleGuiders;
    }

    public List<String> getProductSns() {
        return productSns;
    }

    public void setProductSns(List<String> productSns) {
        this.productSns = productSns;
    }

    public List<ProductBatchCost> getBatchCosts() {
        return batchCosts;
    }

    public void setBatchCosts(List<ProductBatchCost> batchCosts) {
        this.batchCosts = batchCosts;
    }

    public int getIsNewlyProduct() {
        return isNewlyProduct;
    }

    public void setIsNewlyProduct(int isNewlyProduct) {
        this.isNewlyProduct = isNewlyProduct;
    }

    public int getIsNoCode() {
        return isNoCode;
    }

    public void setIsNoCode(int isNoCode) {
        this.isNoCode = isNoCode;
    }

    public List<String> getTagWeighLogSns() {
        return tagWeighLogSns;
    }

    /**
     * Stores the caller's list itself, so later edits to that list show through this item.
     */
    public void setTagWeighLogSns(List<String> tagWeighLogSns) {
        this.tagWeighLogSns = tagWeighLogSns;
    }

    public List<SdkTicketRelateDiscountCode> getRelateDiscountCodes() {
        return relateDiscountCodes;
    }

    public void setRelateDiscountCodes(List<SdkTicketRelateDiscountCode> relateDiscountCodes) {
        this.relateDiscountCodes = relateDiscountCodes;
    }

    public List<String> getRfidCardEpcs() {
        return rfidCardEpcs;
    }

    public void setRfidCardEpcs(List<String> rfidCardEpcs) {
        this.rfidCardEpcs = rfidCardEpcs;
    }

    public AuxiliaryUnitQuantity getAuxiliaryUnitQuantity() {
        return auxiliaryUnitQuantity;
    }

    public void setAuxiliaryUnitQuantity(AuxiliaryUnitQuantity auxiliaryUnitQuantity) {
        this.auxiliaryUnitQuantity = auxiliaryUnitQuantity;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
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

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public List<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public BigDecimal getDiscountedSellPrice() {
        return discountedSellPrice;
    }

    public void setDiscountedSellPrice(BigDecimal discountedSellPrice) {
        this.discountedSellPrice = discountedSellPrice;
    }

    public long getGroupUId() {
        return groupUId;
    }

    public void setGroupUId(long groupUId) {
        this.groupUId = groupUId;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public TicketItemPackage getTicketItemPackage() {
        return ticketItemPackage;
    }

    public void setTicketItemPackage(TicketItemPackage ticketItemPackage) {
        this.ticketItemPackage = ticketItemPackage;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getSellAmount() {
        return sellAmount;
    }

    public void setSellAmount(BigDecimal sellAmount) {
        this.sellAmount = sellAmount;
    }

    public int getCaseProductDiningMode() {
        return caseProductDiningMode;
    }

    public void setCaseProductDiningMode(int caseProductDiningMode) {
        this.caseProductDiningMode = caseProductDiningMode;
    }

    public boolean isHasRefund() {
        return hasRefund;
    }

    public void setHasRefund(boolean hasRefund) {
        this.hasRefund = hasRefund;
    }

    public String getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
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

    public ArrayList<MatchSceneMarketingRule> getMatchSceneMarketingRuleList() {
        return matchSceneMarketingRuleList;
    }

    public void setMatchSceneMarketingRuleList(ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public long getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }

    public TicketItemRelateRealProduct getRealProduct() {
        return realProduct;
    }

    public void setRealProduct(TicketItemRelateRealProduct realProduct) {
        this.realProduct = realProduct;
    }

    public SdkTicketCycleProduct getSdkTicketCycleProduct() {
        return sdkTicketCycleProduct;
    }

    public void setSdkTicketCycleProduct(SdkTicketCycleProduct sdkTicketCycleProduct) {
        this.sdkTicketCycleProduct = sdkTicketCycleProduct;
    }

    public long getOriginalTicketItemUid() {
        return originalTicketItemUid;
    }

    public void setOriginalTicketItemUid(long originalTicketItemUid) {
        this.originalTicketItemUid = originalTicketItemUid;
    }

    public BigDecimal getDepositQuantity() {
        return depositQuantity;
    }

    public void setDepositQuantity(BigDecimal depositQuantity) {
        this.depositQuantity = depositQuantity;
    }

    public SdkProductPackageOption getProductPackageOption() {
        return productPackageOption;
    }

    public void setProductPackageOption(SdkProductPackageOption productPackageOption) {
        this.productPackageOption = productPackageOption;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    /**
     * Typed ArrayList like the matching field in SdkTicketAddItem, so it can go to that class's
     * setter without copying, though both then share one list.
     */
    public ArrayList<String> getProductTraceAbilityCodes() {
        return productTraceAbilityCodes;
    }

    public void setProductTraceAbilityCodes(ArrayList<String> productTraceAbilityCodes) {
        this.productTraceAbilityCodes = productTraceAbilityCodes;
    }

    public String getSelfServiceOrderExtData() {
        return selfServiceOrderExtData;
    }

    public void setSelfServiceOrderExtData(String selfServiceOrderExtData) {
        this.selfServiceOrderExtData = selfServiceOrderExtData;
    }

    public TicketItemStandardPackage getTicketItemStandardPackage() {
        return ticketItemStandardPackage;
    }

    public void setTicketItemStandardPackage(TicketItemStandardPackage ticketItemStandardPackage) {
        this.ticketItemStandardPackage = ticketItemStandardPackage;
    }

    public void setPrintAmount(BigDecimal printAmount) {
        this.printAmount = printAmount;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public void setIsCustomerPoint(int isCustomerPoint) {
        this.isCustomerPoint = isCustomerPoint;
    }

    public BigDecimal getOldQty() {
        return oldQty;
    }

    public void setOldQty(BigDecimal oldQty) {
        this.oldQty = oldQty;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public String getProductAttribute1() {
        return productAttribute1;
    }

    public void setProductAttribute1(String productAttribute1) {
        this.productAttribute1 = productAttribute1;
    }

    public String getProductAttribute2() {
        return productAttribute2;
    }

    public void setProductAttribute2(String productAttribute2) {
        this.productAttribute2 = productAttribute2;
    }

    public void setOldTotalAmount(BigDecimal oldTotalAmount) {
        this.oldTotalAmount = oldTotalAmount;
    }

    public BigDecimal getTakeAwayNum() {
        return takeAwayNum;
    }

    public void setTakeAwayNum(BigDecimal takeAwayNum) {
        this.takeAwayNum = takeAwayNum;
    }

    /**
     * Independent of the ticketItemNextConsumptionReminders list; neither is derived from the
     * other.
     */
    public SdkNextConsumptionReminder getTicketItemNextConsumptionReminder() {
        return ticketItemNextConsumptionReminder;
    }

    public ProductExtPrice getProductExtPrice() {
        return productExtPrice;
    }

    public void setProductExtPrice(ProductExtPrice productExtPrice) {
        this.productExtPrice = productExtPrice;
    }

    public String getGiveReason() {
        return giveReason;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public String getOperateDiscountDatetime() {
        return operateDiscountDatetime;
    }

    public BigDecimal getRealPrice() {
        return realPrice;
    }

    /**
     * Replaces realPrice only; sellPrice, discountedSellPrice and customerPrice keep whatever they
     * held.
     */
    public void setRealPrice(BigDecimal realPrice) {
        this.realPrice = realPrice;
    }

    /**
     * cashierUid, giveReason and operateDiscountDatetime are plain stored values; setting any of
     * them does not touch the discount or amount fields.
     */
    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public void setGiveReason(String giveReason) {
        this.giveReason = giveReason;
    }

    public void setOperateDiscountDatetime(String operateDiscountDatetime) {
        this.operateDiscountDatetime = operateDiscountDatetime;
    }
}
