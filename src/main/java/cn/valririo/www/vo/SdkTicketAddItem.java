/*
 * Carries one line item being added to a ticket as a flat, serializable bag of values. Product,
 * rule and guider links are raw long ids, strings or a Long array, while prices, quantities,
 * discounts and amounts are BigDecimal. Every getter returns the stored field and every setter
 * stores its argument as is, so lists and arrays are shared with whoever supplied them. No method
 * derives, checks or links values, so the caller must keep quantity, prices and totals consistent.
 * Many fields mirror SdkTicketItem, but several differ in type or name, which matters when copying
 * between the two.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.TicketItemComboGroup;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable with no declared serialVersionUID, so the runtime derives one from the class
 * structure. Adding, removing or retyping a field changes it, and older serialized forms can then
 * no longer be read back. Serializing also throws NotSerializableException if any non-null field
 * holds an object whose class is not Serializable.
 */
public class SdkTicketAddItem implements Serializable {
    /**
     * BigDecimal keeps fractional quantities exact, such as 0.5 of a weighed item. Compare with
     * compareTo rather than equals, because equals also checks scale and treats 1.0 and 1.00 as
     * different.
     */
    private BigDecimal quantity;
    /**
     * The setter keeps the list object it is passed rather than a copy, so the caller's later
     * changes to it show up here.
     */
    private List<String> rfidCardEpcs;
    private TicketItemRemark remark;
    /**
     * Stored as given; nothing in this class recomputes it when quantity, prices or discounts
     * change, so setting a new quantity alone leaves it stale.
     */
    private BigDecimal totalAmount;
    /**
     * Refers to the product by raw id only, where SdkTicketItem holds an SdkProduct object. Unset,
     * it reads 0, which a long cannot tell apart from an explicit 0.
     */
    private long productUid;
    private long areaUid;
    /**
     * No range or scale is enforced on discount or customerDiscount; the setters accept any value,
     * including null.
     */
    private BigDecimal discount;
    private BigDecimal buyPrice;
    private BigDecimal customerDiscount;
    private BigDecimal customerPrice;
    /**
     * An int rather than a boolean, so any value is accepted; it is 0 until set.
     */
    private int isCustomerDiscount;
    private String name;
    private String productAttribute1;
    private String productAttribute2;
    /**
     * A raw id in place of the SdkPromotionRule object that SdkTicketItem carries.
     */
    private long promotionRuleUid;
    /**
     * Spelled with a lowercase c, unlike SdkTicketItem's sdkCustomerPassProductCost; anything that
     * maps properties by exact name treats the two as different properties.
     */
    private SdkCustomerPassProductCost sdkcustomerPassProductCost;
    private BigDecimal sellPrice;
    private List<SdkTicketAddItemAttribute> ticketItemAttributes;
    private BigDecimal totalProfit;
    /**
     * Boxed Long elements may be null, and unboxing a null one throws NullPointerException. The
     * array itself is stored, so the caller's writes to it show here. SdkTicketItem instead keeps
     * a List of SdkGuider.
     */
    private Long[] guiderUidList;
    /**
     * A String, unlike the long uid fields around it, and the same type as packageUid in
     * SdkTicketItem.
     */
    private String packageUid;
    /**
     * Typed ArrayList, not List, so the setter accepts only an ArrayList; a list from List.of or
     * Arrays.asList must first be copied with new ArrayList<>(list). The same holds for
     * discountDetails, matchSceneMarketingRuleList, productSns, batchCosts and
     * productTraceAbilityCodes.
     */
    private ArrayList<SdkSaleGuider> sdkSaleGuiders;
    private ArrayList<SdkDiscountDetail> discountDetails;
    private long promotionPassProductUid;
    private ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList;
    private long productOrderItemId;
    private TicketItemRelateRealProduct realProduct;
    private SdkTicketCycleProduct sdkTicketCycleProduct;
    /**
     * SdkTicketItem declares productSns and batchCosts as List, so moving them here needs new
     * ArrayList<>(item.getProductSns()), which also ends the sharing. That constructor throws
     * NullPointerException on a null source, so check for null first.
     */
    private ArrayList<String> productSns;
    private ArrayList<ProductBatchCost> batchCosts;
    /**
     * Held independently of the single ticketItemNextConsumptionReminder below; setting one never
     * updates the other.
     */
    private List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders;
    private int isNewlyProduct;
    private int diningMode;
    private ArrayList<String> productTraceAbilityCodes;
    private List<SdkTicketRelateDiscountCode> relateDiscountCodes;
    /**
     * An opaque string that this class neither parses nor validates.
     */
    private String selfServiceOrderExtData;
    private AuxiliaryUnitQuantity auxiliaryUnitQuantity;
    private TicketItemComboGroup itemComboGroup;
    /**
     * Like the other long links here, kitchenOrderItemUid and originalTicketItemUid read 0 until
     * set.
     */
    private long kitchenOrderItemUid;
    private long originalTicketItemUid;
    /**
     * Plain strings rather than an enum, so no value is checked.
     */
    private List<String> discountTypes;
    private SdkNextConsumptionReminder ticketItemNextConsumptionReminder;
    /**
     * Stored separately from totalAmount; neither is derived from the other or from sellPrice and
     * quantity.
     */
    private BigDecimal sellAmount;
    private List<String> tagWeighLogSns;

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    /**
     * Returns the live list, or null if none was set; adding to the returned list changes this
     * item.
     */
    public List<String> getRfidCardEpcs() {
        return rfidCardEpcs;
    }

    public void setRfidCardEpcs(List<String> rfidCardEpcs) {
        this.rfidCardEpcs = rfidCardEpcs;
    }

    public TicketItemRemark getRemark() {
        return remark;
    }

    public void setRemark(TicketItemRemark remark) {
        this.remark = remark;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public void setAreaUid(long areaUid) {
        this.areaUid = areaUid;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public long getPromotionRuleUid() {
        return promotionRuleUid;
    }

    public void setPromotionRuleUid(long promotionRuleUid) {
        this.promotionRuleUid = promotionRuleUid;
    }

    public void setSdkcustomerPassProductCost(SdkCustomerPassProductCost sdkcustomerPassProductCost) {
        this.sdkcustomerPassProductCost = sdkcustomerPassProductCost;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public List<SdkTicketAddItemAttribute> getTicketItemAttributes() {
        return ticketItemAttributes;
    }

    public void setTicketItemAttributes(List<SdkTicketAddItemAttribute> ticketItemAttributes) {
        this.ticketItemAttributes = ticketItemAttributes;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public void setGuiderUidList(Long[] guiderUidList) {
        this.guiderUidList = guiderUidList;
    }

    public String getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
    }

    public ArrayList<SdkSaleGuider> getSdkSaleGuiders() {
        return sdkSaleGuiders;
    }

    public void setSdkSaleGuiders(ArrayList<SdkSaleGuider> sdkSaleGuiders) {
        this.sdkSaleGuiders = sdkSaleGuiders;
    }

    public ArrayList<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(ArrayList<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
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

    public ArrayList<String> getProductSns() {
        return productSns;
    }

    public void setProductSns(ArrayList<String> productSns) {
        this.productSns = productSns;
    }

    public ArrayList<ProductBatchCost> getBatchCosts() {
        return batchCosts;
    }

    public void setBatchCosts(ArrayList<ProductBatchCost> batchCosts) {
        this.batchCosts = batchCosts;
    }

    public List<SdkNextConsumptionReminder> getTicketItemNextConsumptionReminders() {
        return ticketItemNextConsumptionReminders;
    }

    public void setTicketItemNextConsumptionReminders(List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders) {
        this.ticketItemNextConsumptionReminders = ticketItemNextConsumptionReminders;
    }

    public int getIsNewlyProduct() {
        return isNewlyProduct;
    }

    public void setIsNewlyProduct(int isNewlyProduct) {
        this.isNewlyProduct = isNewlyProduct;
    }

    public void setDiningMode(int diningMode) {
        this.diningMode = diningMode;
    }

    public void setProductTraceAbilityCodes(ArrayList<String> productTraceAbilityCodes) {
        this.productTraceAbilityCodes = productTraceAbilityCodes;
    }

    public List<SdkTicketRelateDiscountCode> getRelateDiscountCodes() {
        return relateDiscountCodes;
    }

    public void setRelateDiscountCodes(List<SdkTicketRelateDiscountCode> relateDiscountCodes) {
        this.relateDiscountCodes = relateDiscountCodes;
    }

    public String getSelfServiceOrderExtData() {
        return selfServiceOrderExtData;
    }

    public void setSelfServiceOrderExtData(String selfServiceOrderExtData) {
        this.selfServiceOrderExtData = selfServiceOrderExtData;
    }

    public AuxiliaryUnitQuantity getAuxiliaryUnitQuantity() {
        return auxiliaryUnitQuantity;
    }

    public void setAuxiliaryUnitQuantity(AuxiliaryUnitQuantity auxiliaryUnitQuantity) {
        this.auxiliaryUnitQuantity = auxiliaryUnitQuantity;
    }

    public TicketItemComboGroup getItemComboGroup() {
        return itemComboGroup;
    }

    public void setItemComboGroup(TicketItemComboGroup itemComboGroup) {
        this.itemComboGroup = itemComboGroup;
    }

    public long getKitchenOrderItemUid() {
        return kitchenOrderItemUid;
    }

    public void setKitchenOrderItemUid(long kitchenOrderItemUid) {
        this.kitchenOrderItemUid = kitchenOrderItemUid;
    }

    public long getOriginalTicketItemUid() {
        return originalTicketItemUid;
    }

    public void setOriginalTicketItemUid(long originalTicketItemUid) {
        this.originalTicketItemUid = originalTicketItemUid;
    }

    public List<String> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<String> discountTypes) {
        this.discountTypes = discountTypes;
    }

    public SdkNextConsumptionReminder getTicketItemNextConsumptionReminder() {
        return ticketItemNextConsumptionReminder;
    }

    public void setTicketItemNextConsumptionReminder(SdkNextConsumptionReminder ticketItemNextConsumptionReminder) {
        this.ticketItemNextConsumptionReminder = ticketItemNextConsumptionReminder;
    }

    public BigDecimal getSellAmount() {
        return sellAmount;
    }

    public void setSellAmount(BigDecimal sellAmount) {
        this.sellAmount = sellAmount;
    }

    public void setTagWeighLogSns(List<String> tagWeighLogSns) {
        this.tagWeighLogSns = tagWeighLogSns;
    }
}
