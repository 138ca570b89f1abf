package cn.valririo.www.mo;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.garravan.valririo.sync.entity.SyncProductSN;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlanProductBatchStockItem;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductPackageOption;
import cn.valririo.www.vo.TicketItemPackage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Product implements Serializable {
    private Integer adjustType;
    private BigDecimal amount;
    private Long auxiliaryProductUnitUid;
    private BigDecimal auxiliaryQuantity;
    private BigDecimal baseUnitQty;
    private Long batchAddUid;
    private ArrayList<SyncStockTakingPlanProductBatchStockItem> batchStockItems;
    private Long businessUid;
    private long cartId;
    private long cashierUid;
    private String changePriceRemarks;
    private int disableMergeAndSplit;
    private List<SdkDiscountDetail> discountDetails;
    private List<DiscountType> discountTypes;
    private BigDecimal discountedSellPrice;
    private Integer enableSn;
    private boolean enableTraceabilityCode;
    private BigDecimal exchangeQuantity;
    private List<Object> extProducts;
    private Integer flag;
    private long giftParentProductUid;
    private String giftReason;
    private BigDecimal giftUnitQuantity;
    private long groupBatchUId;
    private int groupIndex;
    private int groupPosition;
    private Long groupUid;
    private long hangItemUid;
    private long hangReceiptUid;
    private boolean hasMore;
    private int hotpotType;
    private boolean isHotpotBase;
    private boolean isNoCode;
    private int isWaitWeigh;
    private BigDecimal manualDiscount;
    private Boolean manualGift;
    private BigDecimal manualInputSellPrice;
    private List<Object> matchSceneMarketingRuleList;
    private BigDecimal modifiedTotalAmount;
    private SdkNextConsumptionReminder nextConsumptionReminder;
    private List<SdkNextConsumptionReminder> nextConsumptionReminders;
    private BigDecimal oldStock;
    private long order;
    private long orderBatchUid;
    private BigDecimal originalAmount;
    private BigDecimal originalSellPrice;
    private long originalTicketItemUid;
    private BigDecimal outboundPrice;
    private SdkProductPackageOption packageOption;
    private long packageUid;
    private BigDecimal priceAfterDiscount;
    private String priceLabelBarcode;
    private BigDecimal printAmount;
    private int printCnt;
    private List<SdkProductBatch> productBatches;
    private ProductExtPrice productExtPrice;
    private long productOrderItemId;
    private String productSn;
    private List<SyncProductSN> productSnList;
    private String productUnitName;
    private Long productUnitUid;
    private BigDecimal promotionDiscount;
    private long promotionPassProductUid;
    private long promotionUid;
    private BigDecimal qty;
    private String remarks;
    private String scaleBarCode;
    private boolean scaleWeighing;
    private SdkCustomerPassProductCost sdkCustomerPassProductCost;
    private List<SdkGuider> sdkGuiders;
    private SdkProduct sdkProduct;
    private BigDecimal sellAmount;
    private long sellingUid;
    private BigDecimal serviceFee;
    private String servingTime;
    private String showBarcode;
    private BigDecimal showMaxPrice;
    private BigDecimal showMinPrice;
    private BigDecimal specialPrice;
    private SyncDiscardReason syncDiscardReason;
    private List<SdkProductAttribute> tags;
    private BigDecimal takeAwayNum;
    private BigDecimal taxFee;
    private PrepareCouponResponse thirdPartyCoupon;
    private BigDecimal tickeItemDiscount;
    private TicketItemPackage ticketItemPackage;
    private String ticketItemStandardPackage;
    private long ticketItemUid;
    private List<String> traceCodeList;
    private long uid;
    private UsePrepareCouponV2 usePrepareCouponV2;
    private WeighingPrintPrice weighingPrintPrice;

    public Integer getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(Integer adjustType) {
        this.adjustType = adjustType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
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

    public BigDecimal getBaseUnitQty() {
        return baseUnitQty;
    }

    public Long getBatchAddUid() {
        return batchAddUid;
    }

    public void setBatchAddUid(Long batchAddUid) {
        this.batchAddUid = batchAddUid;
    }

    public ArrayList<SyncStockTakingPlanProductBatchStockItem> getBatchStockItems() {
        return batchStockItems;
    }

    public Long getBusinessUid() {
        return businessUid;
    }

    public long getCartId() {
        return cartId;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public String getChangePriceRemarks() {
        return changePriceRemarks;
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

    public List<DiscountType> getDiscountTypes() {
        return discountTypes;
    }

    public BigDecimal getDiscountedSellPrice() {
        return discountedSellPrice;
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

    public BigDecimal getExchangeQuantity() {
        return exchangeQuantity;
    }

    public List<Object> getExtProducts() {
        return extProducts;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public long getGiftParentProductUid() {
        return giftParentProductUid;
    }

    public void setGiftParentProductUid(long giftParentProductUid) {
        this.giftParentProductUid = giftParentProductUid;
    }

    public String getGiftReason() {
        return giftReason;
    }

    public BigDecimal getGiftUnitQuantity() {
        return giftUnitQuantity;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public Long getGroupUid() {
        return groupUid;
    }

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

    public boolean getIsHotpotBase() {
        return isHotpotBase;
    }

    public boolean getIsNoCode() {
        return isNoCode;
    }

    public int getIsWaitWeigh() {
        return isWaitWeigh;
    }

    public void setIsWaitWeigh(int isWaitWeigh) {
        this.isWaitWeigh = isWaitWeigh;
    }

    public BigDecimal getManualDiscount() {
        return manualDiscount;
    }

    public void setManualDiscount(BigDecimal manualDiscount) {
        this.manualDiscount = manualDiscount;
    }

    public Boolean getManualGift() {
        return manualGift;
    }

    public boolean isManualGift() {
        return Boolean.TRUE.equals(manualGift);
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

    public List<Object> getMatchSceneMarketingRuleList() {
        return matchSceneMarketingRuleList;
    }

    public void setMatchSceneMarketingRuleList(List<Object> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public BigDecimal getModifiedTotalAmount() {
        return modifiedTotalAmount;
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

    public BigDecimal getOldStock() {
        return oldStock;
    }

    public long getOrder() {
        return order;
    }

    public long getOrderBatchUid() {
        return orderBatchUid;
    }

    public BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    public BigDecimal getOriginalSellPrice() {
        return originalSellPrice;
    }

    public long getOriginalTicketItemUid() {
        return originalTicketItemUid;
    }

    public BigDecimal getOutboundPrice() {
        return outboundPrice;
    }

    public SdkProductPackageOption getPackageOption() {
        return packageOption;
    }

    public long getPackageUid() {
        return packageUid;
    }

    public BigDecimal getPriceAfterDiscount() {
        return priceAfterDiscount;
    }

    public String getPriceLabelBarcode() {
        return priceLabelBarcode;
    }

    public void setPrintAmount(BigDecimal printAmount) {
        this.printAmount = printAmount;
    }

    public int getPrintCnt() {
        return printCnt;
    }

    public List<SdkProductBatch> getProductBatches() {
        return productBatches;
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

    public String getProductSn() {
        return productSn;
    }

    public void setProductSn(String productSn) {
        this.productSn = productSn;
    }

    public List<SyncProductSN> getProductSnList() {
        return productSnList;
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

    public void setProductUnitUid(Long productUnitUid) {
        this.productUnitUid = productUnitUid;
    }

    public BigDecimal getPromotionDiscount() {
        return promotionDiscount;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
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

    public void setScaleWeighing(boolean scaleWeighing) {
        this.scaleWeighing = scaleWeighing;
    }

    public SdkCustomerPassProductCost getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public List<SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public BigDecimal getSellAmount() {
        return sellAmount;
    }

    public long getSellingUid() {
        return sellingUid;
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

    public BigDecimal getSpecialPrice() {
        return specialPrice;
    }

    public SyncDiscardReason getSyncDiscardReason() {
        return syncDiscardReason;
    }

    public List<SdkProductAttribute> getTags() {
        return tags;
    }

    public void setTags(List<SdkProductAttribute> tags) {
        this.tags = tags;
    }

    public BigDecimal getTakeAwayNum() {
        return takeAwayNum;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setThirdPartyCoupon(PrepareCouponResponse thirdPartyCoupon) {
        this.thirdPartyCoupon = thirdPartyCoupon;
    }

    public BigDecimal getTickeItemDiscount() {
        return tickeItemDiscount;
    }

    public TicketItemPackage getTicketItemPackage() {
        return ticketItemPackage;
    }

    public void setTicketItemPackage(TicketItemPackage ticketItemPackage) {
        this.ticketItemPackage = ticketItemPackage;
    }

    public String getTicketItemStandardPackage() {
        return ticketItemStandardPackage;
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

    // TODO method convert2CDProduct()  <- src/main/java/cn/valririo/www/mo/GroupProduct.java:85 cdGroupProduct.setMainCDProduct(mainProduct.convert2CDProduct());
    // TODO method isSameProduct(Product)  <- src/main/java/app/adapter/MainProductAdapter.java:347 if (product.isSameProduct(item)) {
    // TODO method isAttr5Equals(Product)  <- src/main/java/app/adapter/MainProductAdapter.java:390 if (barcode.startsWith(productBarcode) || mainProduct.isAttr5Equals(product)) {
    // TODO method deepCopy()  <- src/main/java/app/hang/HangReceiptManager.java:348 products.add(product.deepCopy());
    // TODO method tagHas2Select()  <- src/main/java/cn/valririo/www/android_phone_pos/newHys/HysMainActivity.java:896 if (!product.tagHas2Select()) {
    // TODO method getSpecialPrice(boolean)  <- src/main/java/cn/valririo/www/util/ScaleWeightUtil.java:681 BigDecimal specialPrice = product.getSpecialPrice(true);
}
