package app.selling;
import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.db.InvoiceSettingsManager;

import app.display.AppLogger;


import app.promotion.coupon.ProductSettings;
import cn.garravan.valririo.checkout.util.NumberUtil;
import cn.garravan.valririo.checkout.vo.AdditionalPriceItem;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.NormalBasketItem;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.sync.entity.SyncInvoiceUserSetting;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductExtPrice;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.mo.SdkSchemeCommission.CommissionForManual;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRecommenDationCriteria;
import cn.valririo.www.vo.SdkRecommenDationRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;

import app.promotion.PriceAdjustments;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import app.weborder.TakeOutOrderHelper;

import app.common.AppSettings;
import app.common.RamStatic;

/**
 * Holds the state of one sale, with totals kept in the SellingData held by state. The static
 * helpers below read the shared instance RamStatic.sdkUserState rather than this object. Because
 * the class is Serializable, the transient fields config, dataSource and pendingTasks come back
 * null after deserialization, since field initializers do not run then.
 */
public class SellingManager implements Serializable {
    private static final long serialVersionUID = 8478252279650498993L;
    public static RepertoryUser repertoryUser;
    public static List<Product> pendingProducts2 = new LinkedList<>();
    public static volatile boolean busy = false;
    static boolean cancelled2 = false;
    public static List<Product> allProducts2 = new ArrayList();
    public static List<Long> cacheUids = new ArrayList();
    public static Queue<String> logQueue = new ConcurrentLinkedQueue();
    private ProductSettings helper;
    public HashMap<Long, List<Product>> productGroups;
    public Long currentUid;
    String label;
    transient volatile DelayRecalcTask dataSource;
    public boolean changed;
    public List<Product> products;
    private long startTime;
    public HangReceipt hangReceipt;
    public List<HangReceipt> hangReceipts;
    private int priceMode;
    private int discountMode;
    private int currentGroupIndex;
    private BigDecimal manualDiscount2;
    public List<SdkShoppingCard> savedCards;
    @Nullable
    public Product currentProduct;
    private ShoppingCard savedShoppingCard;
    public Product lastProduct;
    public int selectedIndex;
    public String note;
    public List<SdkPromotionComboGroup> comboGroups;
    public List<SdkTicketPayment> payments;
    public int saleMode = 1;
    public boolean autoDiscount = false;
    public boolean discountApplied = false;
    public transient ConfigManager config = ConfigManager.getInstance();
    public SellingData state = new SellingData();//核心状态数据
    public String customerNo = "0";
    public boolean needsRefresh = false;
    public long lastId = 0L;
    public String memo = "";
    public boolean needRecalc = false;
    public List<SdkCurrentPrice> currentPrices = new ArrayList();
    public boolean cancelled = false;
    public boolean isHangReceipt = false;
    public long lastSaleUid = -1L;
    public long cashierUid = 0L;
    public boolean autoApply = true;
    public List<Product> allProducts = new ArrayList();
    public boolean appointmentMode = false;
    public boolean comboEditing = false;
    public boolean dataDirty = false;
    public boolean listChanged = false;
    public boolean cartChanged = false;
    public boolean giftFlag = false;
    public boolean invoiceFlag = false;
    public long pendingPassUid = -1L;
    public BigDecimal manualDiscount = BigDecimal.ZERO;
    public boolean cardFlag = false;
    public boolean halveWipeEnabled = false;
    public boolean cashFlag = false;
    public boolean inSale = false;
    public boolean priceChanged = false;
    public boolean hasCoupon = false;
    public volatile String lastLog = "";

    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal totalAmount = BigDecimal.ZERO;
    public List<Product> changedProducts = new LinkedList<>();
    public LinkedHashMap<String, Product> productsByKey = new LinkedHashMap<>();
    private long lastChangeTime = 0L;
    private volatile long publishedRevision = 0L;
    private transient List<Runnable> pendingTasks = new ArrayList();
    private List<Product> pendingProducts = new ArrayList();
    public SdkCustomer customer = null;
    public CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList();
    private List<Long> categoryUids = new ArrayList();
    private List<SdkProduct> recommendedProducts = new ArrayList();
    private List<SdkRecommenDationRule> recommendRules = new ArrayList();
    private List<Long> includedTagUids = new ArrayList();
    public PriceAdjustments priceAdjustments = new PriceAdjustments();

    //根据session中的商品 保持每次sku只保留一个
    private void mergeSalingProducts() {
        if (!AppSettings.mergeSameProducts) {
            return;
        }
        List<Product> result = new LinkedList();
        Iterator productIterator = this.state.saleProducts.iterator();

        while (productIterator.hasNext()) {
            Product saleingProduct = (Product) productIterator.next();
            AppLogger.log("XXXXXX salingPlu = " + saleingProduct.getSdkProduct().getName());
            // Group products and lines with merging disabled are kept as separate lines. Only the
            // other lines are folded together, with Product.equals deciding the match.
            if (saleingProduct.getGroupUid() > 0L) {
                result.add(saleingProduct);
            } else if (saleingProduct.getDisableMergeAndSplit() == 1) {
                result.add(saleingProduct);
            } else {
                int idx = result.indexOf(saleingProduct);
                if (idx > -1) {
                    Product existing = result.get(idx);
                    existing.setQty(existing.getQty().add(saleingProduct.getQty()));
                    mergeAiMatchKeys(existing, saleingProduct);
                } else {
                    result.add(saleingProduct);
                }

                mergeIntoMatching(saleingProduct, result);
            }
        }

        // Replaces the list instead of editing it, so anyone still holding the old list sees the
        // unmerged lines.
        this.state.saleProducts = result;
    }

    public static Product findSnProductWithQty() {
        if (FeatureSwitch.snCheckEnabled()) {
            Iterator productIterator = RamStatic.sdkUserState.state.resultProducts.iterator();

            while (productIterator.hasNext()) {
                Product snProduct = (Product) productIterator.next();
                if (StringUtil.isNotEmpty(snProduct.getProductSn()) && snProduct.getQty().compareTo(BigDecimal.ONE) > 0) {
                    return snProduct;
                }
            }
        }
        return null;
    }

    public static void applyCustomerDiscount(SellingData mSellingData, SdkCustomer customer) {
        // discountByCustomer is set even when there is no customer. A category with uid 0 counts
        // as no category, so the customer's own discount is used.
        mSellingData.discountByCustomer = true;
        if (customer != null) {
            SdkCustomerCategory category = customer.getSdkCustomerCategory();
            if (category != null && category.getUid() != 0L) {
                mSellingData.customerDiscount = category.getDiscount();
            } else {
                mSellingData.customerDiscount = customer.getDiscount();
            }
        } else {
            // No customer resets the discount to MoneyUtil.PERCENT_BASE.
            mSellingData.customerDiscount = MoneyUtil.PERCENT_BASE;
        }
    }

    private void applyIncludedRules(List<SdkRecommenDationCriteria> criteria) {
        List<Long> include = new ArrayList();
        long includeRuleUid = 0L;

        int i;
        for (i = 0; i < criteria.size(); ++i) {
            SdkRecommenDationCriteria criterion = (SdkRecommenDationCriteria) criteria.get(i);
            if (criterion.getIncludeType() == 1) {
                include.add(criterion.getEntityKey());
                // If several criteria include entities, the rule uid of the last one wins.
                includeRuleUid = criterion.getRuleUid();
            }
        }

        if (include.size() > 0) {
            i = 1;

            for (int j = 0; j < include.size(); ++j) {
                // i acts as a flag here. Recommended products load only when every included entity
                // key is already in cacheUids.
                if (!cacheUids.contains(include.get(j))) {
                    i = 0;
                }
            }

            if (i != 0) {
                this.loadRecommendedProducts(includeRuleUid);
            }
        }
    }

    private List<String> collectTraceCodes(Product product, Boolean sign) {
        List<Product> matchedProducts = new ArrayList();
        Iterator productIterator = RamStatic.sdkUserState.state.saleProducts.iterator();

        while (true) {
            Product p;
            do {
                if (!productIterator.hasNext()) {
                    if (ListUtils.isNotEmpty(matchedProducts)) {
                        ArrayList<String> traceCodeList = new ArrayList();
                        Iterator matchedIterator = matchedProducts.iterator();

                        while (matchedIterator.hasNext()) {
                            p = (Product) matchedIterator.next();
                            if (ListUtils.isNotEmpty(p.getTraceCodeList())) {
                                Iterator codeIterator = p.getTraceCodeList().iterator();

                                while (codeIterator.hasNext()) {
                                    String code = (String) codeIterator.next();
                                    // Codes are deduplicated across all matching lines and keep
                                    // their first-seen order.
                                    if (!traceCodeList.contains(code)) {
                                        traceCodeList.add(code);
                                    }
                                }
                            }
                        }

                        return traceCodeList;
                    }

                    // Never returns null. No matching lines gives a new empty list.
                    return new ArrayList();
                }

                p = (Product) productIterator.next();
            } while (!p.isSameProduct(product) || sign != null && !this.matchesSign(p, sign));

            matchedProducts.add(p);
        }
    }

    /**
     * Sums tag amounts per tag uid in first-seen order. remoteProducts must not be null, while
     * cartProducts may be.
     */
    private static Map<Long, BigDecimal> sumTagPrices(List<Product> remoteProducts, List<Product> cartProducts, Product... excludes) {
        LinkedHashMap<Long, BigDecimal> out = new LinkedHashMap();
        Iterator productIterator = remoteProducts.iterator();

        Product product;
        while (productIterator.hasNext()) {
            product = (Product) productIterator.next();
            if (!containsProduct(product, excludes)) {
                Map<Long, BigDecimal> tagSums = ProductUtils.calcTagAmounts(product.getTags(), product.getQty());
                ProductUtils.mergeInto(out, tagSums);
            }
        }

        if (cartProducts != null) {
            productIterator = cartProducts.iterator();

            while (productIterator.hasNext()) {
                product = (Product) productIterator.next();
                if (!containsProduct(product, excludes)) {
                    Map<Long, BigDecimal> tagSums = ProductUtils.calcTagAmounts(product.getTags(), product.getQty());
                    ProductUtils.mergeInto(out, tagSums);
                }
            }
        }

        return out;
    }

    public static boolean isRetailMode() {
        if (!FeatureSwitch.retailFeatureEnabled()) {
            return false;
        } else {
            SellingManager manager = RamStatic.sdkUserState;
            int mode = manager.saleMode;
            // Outside these sale modes, retail mode also holds in restaurant mode. It is always
            // false when the retail feature is off.
            return mode == 1 || mode == 4 || mode == 14 || manager.isRestaurantMode();
        }
    }

    private static void copyAuxiliaryQuantity(Product product, BasketItem basketItem) {
        // These casts fail with ClassCastException if the bag holds another type. Absent
        // properties are stored as null.
        BigDecimal auxiliaryQuantity = (BigDecimal) basketItem.getPropertyBag().getProperty("auxiliaryQuantity");
        Long auxiliaryProductUnitUid = (Long) basketItem.getPropertyBag().getProperty("auxiliaryProductUnitUid");
        product.setAuxiliaryQuantity(auxiliaryQuantity);
        product.setAuxiliaryProductUnitUid(auxiliaryProductUnitUid);
    }

    public static String buildArtNoText(SdkProduct sdkProduct) {
        String attribute4 = sdkProduct.getAttribute4();
        String attribute5 = sdkProduct.getAttribute5();
        // Returns null when both attributes are empty. attribute5 takes precedence over
        // attribute4.
        if (!TextUtils.isEmpty(attribute4) || !TextUtils.isEmpty(attribute5)) {
            StringBuilder sb = new StringBuilder();
            sb.append(ManagerApp.getInstance().getString(R.string.art_no));
            sb.append(": ");
            if (!TextUtils.isEmpty(attribute5)) {
                sb.append(attribute5);
            } else {
                sb.append(attribute4);
            }

            return sb.toString();
        } else {
            return null;
        }
    }

    private static void copyDiscountDetails(Product product, BasketItem basketItem) {
        List<DiscountComposite> discountCompositeList = basketItem.groupDiscountComposites();
        // An empty or null composite list leaves the product's existing discount details
        // untouched.
        if (ListUtils.isNotEmpty(discountCompositeList)) {
            List<SdkDiscountDetail> discountDetailList = new ArrayList(discountCompositeList.size());
            Iterator compositeIterator = discountCompositeList.iterator();
            while (compositeIterator.hasNext()) {
                DiscountComposite discountComposite = (DiscountComposite) compositeIterator.next();
                SdkDiscountDetail detail = new SdkDiscountDetail();
                detail.setDiscountAmount(discountComposite.getDiscountPrice());
                detail.setDiscountTotalAmount(discountComposite.getDiscountMoney());
                detail.setCredentialAmount(discountComposite.getCredentialPrice());
                detail.setCredentialTotalAmount(discountComposite.getCredentialMoney());
                detail.setDiscountRate(discountComposite.getDiscount());
                // getDiscountType must not be null here, or name() throws.
                detail.setDiscountType(discountComposite.getDiscountType().name());
                // Rule uid and rule user id are copied only when present, so the detail keeps its
                // defaults otherwise.
                if (discountComposite.getPromotionRuleUid() != null) {
                    detail.setDiscountRuleUid(discountComposite.getPromotionRuleUid());
                }
                if (discountComposite.getPromotionRuleUserId() != null) {
                    detail.setPromotionRuleUserId(discountComposite.getPromotionRuleUserId().intValue());
                }
                detail.setCustomerPrivilegeCardItemId(discountComposite.getCustomerPrivilegeCardItemId());
                discountDetailList.add(detail);
            }

            product.setDiscountDetails(discountDetailList);
        }
    }

    public static String buildProductDisplayName(SdkProduct sdkProduct) {
        // Null names and attribute6 values become empty strings, so the result is never null.
        return FeatureSwitch.useShopDisplayName() ? buildShopDisplayName(sdkProduct) : (new StringBuilder(16)).append(ItemAmountUtil.nullToEmpty(sdkProduct.getName())).append(wrapInParentheses(ItemAmountUtil.nullToEmpty(sdkProduct.getAttribute6()))).toString();
    }

    private static boolean containsProduct(Product product, Product... products) {
        if (products == null) {
            return false;
        } else {
            Product[] candidates = products;
            int count = products.length;

            for (int index = 0; index < count; ++index) {
                Product rule = candidates[index];
                // An excluded product must match on both selling uid and uid. Null entries and a
                // null array never match.
                if (rule != null && rule.getSellingUid() == product.getSellingUid() && rule.getUid() == product.getUid()) {
                    return true;
                }
            }

            return false;
        }
    }

    public static void initProductExtPrice(Product product, BasketItem basketItem) {
        ProductExtPrice productExtPrice = new ProductExtPrice();
        // Tax is taken as zero, which is why the with-tax and without-tax totals are both the same
        // original total.
        productExtPrice.setTotalOriginalTaxPrice(BigDecimal.ZERO);
        productExtPrice.setTotalOriginalPriceWithTax(basketItem.getTotalOriginalPrice(null, null, null));
        productExtPrice.setTotalOriginalPriceWithoutTax(basketItem.getTotalOriginalPrice(null, null, null));
        productExtPrice.setOriginalSellPrice(product.getOriginalSellPrice());
        product.setProductExtPrice(productExtPrice);
    }

    public static String buildShopDisplayName(SdkProduct sdkProduct) {
        StringBuilder sb = new StringBuilder(16);
        if (!TextUtils.isEmpty(sdkProduct.getRShopDisplayName())) {
            sb.append(sdkProduct.getRShopDisplayName());
        } else {
            sb.append(ItemAmountUtil.nullToEmpty(sdkProduct.getName()));
        }

        sb.append(wrapInParentheses(ItemAmountUtil.nullToEmpty(sdkProduct.getAttribute6())));
        return sb.toString();
    }

    private static void copyCustomerPassProductCost(Product product, BasketItem basketItem, DiscountCompositeGroup compositeGroup) {
        DiscountCompositeGroup passProductGroup = basketItem.getAppliedCustomerPassProductGroup();
        if (passProductGroup == null) {
            return;
        }
        SdkCustomerPassProductCost passProductCost = new SdkCustomerPassProductCost();
        passProductCost.setUid(passProductGroup.getDiscountModel().getPromotionRuleConfiguration()
                .getCustomerPassProduct().getUid());
        List<DiscountType> discountTypes = product.getDiscountTypes();
        if (discountTypes != null && discountTypes.contains(DiscountType.PROMOTION_COMBO)) {
            // For combo promotions the use count comes from the composite group, or 0 when no
            // group is given.
            passProductCost.setUseTime(compositeGroup == null ? 0 : compositeGroup.getUseCount());
        } else {
            // intValue drops any fraction, so a quantity of 2.5 is recorded as 2 uses.
            passProductCost.setUseTime(basketItem.getQuantity().intValue());
        }
        product.setSdkCustomerPassProductCost(passProductCost);
    }

    /**
     * Clears every applied list before zeroing the totals, so no stale discount, promotion, coupon
     * or payment survives into the next calculation.
     */
    private void clearCartTotals() {
        state.appliedDiscounts.clear();
        state.appliedPromotions.clear();
        state.appliedCoupons.clear();
        state.appliedPayments.clear();
        SellingData mSellingData = this.state;
        mSellingData.totalDiscount = BigDecimal.ZERO;
        mSellingData.totalTax = BigDecimal.ZERO;
        mSellingData.totalAmount = BigDecimal.ZERO;
        mSellingData.totalOriginalAmount = BigDecimal.ZERO;
        mSellingData.totalServiceFee = BigDecimal.ZERO;
    }

    private static void copySn(Product product, BasketItem basketItem) {
        String productSn = (String) basketItem.getPropertyBag().getProperty("product_sn");
        if (StringUtil.isNotEmpty(productSn)) {
            product.setEnableSn(1);
            product.setProductSn(productSn);
            // A line carrying a serial number is marked as not mergeable, so mergeSalingProducts
            // keeps it as its own line.
            product.setDisableMergeAndSplit(1);
        }
    }

    private static HashMap<Long, CommissionForManual> buildCommissionMap(List<SdkSaleGuider> guiderList) {
        if (ListUtils.isNotEmpty(guiderList)) {
            HashMap<Long, CommissionForManual> commissionMap = new HashMap();

            for (SdkSaleGuider guider : guiderList) {
                // Guiders with uid 0 or no scheme commissions are skipped.
                if (guider != null && guider.getGuiderUid() != 0L && ListUtils.isNotEmpty(guider.getSdkSchemeCommissions())) {
                    for (SdkSchemeCommission commission : guider.getSdkSchemeCommissions()) {
                        if (commission != null && commission.hasCommissionForManual()) {
                            CommissionForManual commissionForManual = commission.getCommissionForManual();
                            // Stops at the first commission that reports a manual commission, even
                            // if its value is null. Each guider contributes at most one entry, and
                            // a later guider with the same uid overwrites an earlier one.
                            if (commissionForManual == null) {
                                break;
                            }

                            CommissionForManual copy = new CommissionForManual();
                            copy.setPerformancePercent(commissionForManual.getPerformancePercent());
                            copy.setPerformanceAmount(commissionForManual.getPerformanceAmount());
                            copy.setCommionPercent(commissionForManual.getCommionPercent());
                            copy.setCommionAmount(commissionForManual.getCommionAmount());
                            commissionMap.put(guider.getGuiderUid(), copy);
                            break;
                        }
                    }
                }
            }
            // Returns null rather than an empty map, so callers must check for null.
            return !commissionMap.isEmpty() ? commissionMap : null;
        } else {
            return null;
        }
    }

    private static void copyTags(Product product, NormalBasketItem basketItem) {
        List<SdkProductAttribute> tags = (List) basketItem.getPropertyBag().getProperty("tags");
        List<SdkProductAttribute> tagsList = new ArrayList();
        if (ListUtils.isNotEmpty(tags)) {
            for (AdditionalPriceItem additionalPriceItem : basketItem.getAdditionalPriceItems()) {
                // The additional price item key must parse as a long tag uid, or a
                // NumberFormatException is thrown.
                long tagUid = Long.parseLong(additionalPriceItem.getKey());

                for (SdkProductAttribute tag : tags) {
                    if (tag.getUid() == tagUid) {
                        BigDecimal tagQty = additionalPriceItem.getQuantity();
                        if (tagQty != null && tagQty.compareTo(BigDecimal.ZERO) != 0) {
                            // Writes back the per-unit tag price: total additional money divided
                            // by the tag quantity, to 2 decimals HALF_UP. For example, 7.00 over a
                            // quantity of 3 gives 2.33. A null or zero quantity would make the
                            // division fail, so the old attribute value is kept and the case is
                            // logged.
                            tag.setAttributeValue(NumberUtil.numberToString(basketItem.getTotalAdditionalMoney(null, null, additionalPriceItem.getKey()).divide(tagQty, 2, RoundingMode.HALF_UP)));
                        } else {
                            AppLogger.getInstance().log("商品属性回写数量异常，保留原属性价格，商品UID=", basketItem.getProductUid(), "，属性UID=", tagUid, "，属性数量=", tagQty);
                        }

                        // The matched tag in the property bag is updated in place before being
                        // deep-copied, so the bag's tag also carries the new value.
                        tagsList.add(tag.deepCopy());
                        break;
                    }
                }
            }
        }

        // Always replaces the product's tags. Tags with no matching additional price item are
        // dropped, and an absent tag list leaves the product with an empty list.
        product.setTags(tagsList);
    }

    public static String getMarkNo() {
        String markNo = RamStatic.sdkUserState.state.markNo;
        // A null or "0" mark number counts as unset and draws the next one from CommandOptions.
        if (markNo != null && !markNo.equals("0")) {
            AppLogger.logWithTag("dev", "markNo == " + RamStatic.sdkUserState.state.markNo);
            return RamStatic.sdkUserState.state.markNo;
        } else {
            return CommandOptions.nextMarkNo();
        }
    }

    public static boolean needInvoicePrint(String resource) {
        // A non-empty resource that is not a delivery platform always returns true. Otherwise,
        // with no invoice settings stored, the result stays true.
        boolean supported = TextUtils.isEmpty(resource) || TakeOutOrderHelper.isDeliveryPlatform(resource);
        if (!supported) {
            return true;
        } else {
            ArrayList<SyncInvoiceUserSetting> invoiceUserSettingList = InvoiceSettingsManager.getInstance().query(null, null);
            if (ListUtils.isNotEmpty(invoiceUserSettingList)) {
                SyncInvoiceUserSetting invoiceUserSetting = (SyncInvoiceUserSetting) invoiceUserSettingList.get(0);
                Integer invoiceEnable = invoiceUserSetting.getInvoiceEnable();
                Integer placeOrderPrintType = invoiceUserSetting.getPlaceOrderPrintType();
                // Only the first stored setting counts. It must have invoicing enabled as 1, and a
                // print type that is null or 0.
                supported = invoiceEnable != null && invoiceEnable == 1 && (placeOrderPrintType == null || placeOrderPrintType == 0);
            }

            return supported;
        }
    }

    private void applyCategoryRules(List<SdkRecommenDationCriteria> criteria) {
        for (int i = 0; i < criteria.size(); ++i) {
            SdkRecommenDationCriteria criterion = (SdkRecommenDationCriteria) criteria.get(i);
            int includeType = criterion.getIncludeType();
            String entityType = criterion.getEntityType();
            long entityKey = criterion.getEntityKey();
            long ruleUid = criterion.getRuleUid();
            // Only exclusion criteria of type 2 on categories count here. Each criterion whose
            // category is not yet known triggers its own load.
            if (includeType == 2 && "category".equalsIgnoreCase(entityType) && !this.categoryUids.contains(entityKey)) {
                this.loadRecommendedProducts(ruleUid);
            }
        }

    }

    private void applyProductTagRules(List<SdkRecommenDationCriteria> criteria) {
        for (int i = 0; i < criteria.size(); ++i) {
            SdkRecommenDationCriteria criterion = (SdkRecommenDationCriteria) criteria.get(i);
            int includeType = criterion.getIncludeType();
            String entityType = criterion.getEntityType();
            long entityKey = criterion.getEntityKey();
            long ruleUid = criterion.getRuleUid();
            // Same rule as applyCategoryRules, applied to product tags checked against
            // includedTagUids.
            if (includeType == 2 && "productTag".equalsIgnoreCase(entityType) && !this.includedTagUids.contains(entityKey)) {
                this.loadRecommendedProducts(ruleUid);
            }
        }

    }

    public static void setServiceFee(Product product, BasketItem basketItem) {
        BigDecimal userServiceFeeRate = RamStatic.userOption != null ? RamStatic.userOption.getServiceFeeRate() : null;
        // A missing user option, a null rate or a zero rate all give a service fee of zero.
        if (userServiceFeeRate != null && userServiceFeeRate.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal serviceFee = BigDecimal.ZERO;
            if (AppSettings.serviceFeeOnDiscountedAmount) {
                // Rounding mode 6 is HALF_EVEN, at 5 decimal places. The setting chooses whether
                // the fee is based on the discounted total or the original total.
                serviceFee = basketItem.getTotalMoney(null, null, null).multiply(userServiceFeeRate).divide(MoneyUtil.PERCENT_BASE, 5, 6);
            } else {
                serviceFee = basketItem.getTotalOriginalPrice(null, null, null).multiply(userServiceFeeRate).divide(MoneyUtil.PERCENT_BASE, 5, 6);
            }

            product.setServiceFee(serviceFee);
        } else {
            product.setServiceFee(BigDecimal.ZERO);
        }

    }

    private static HashMap<Long, CommissionForManual> copyCommissionMap(HashMap<Long, CommissionForManual> commissionMap) {
        // A null or empty map is returned as the same instance. Otherwise each value is copied
        // field by field, and null values are dropped.
        if (commissionMap != null && !commissionMap.isEmpty()) {
            HashMap<Long, CommissionForManual> newCommissionMap = new HashMap(commissionMap.size());
            Iterator guideUidIterator = commissionMap.keySet().iterator();

            while (guideUidIterator.hasNext()) {
                Long guideUid = (Long) guideUidIterator.next();
                CommissionForManual commissionForManual = (CommissionForManual) commissionMap.get(guideUid);
                if (commissionForManual == null) {
                    continue;
                }

                CommissionForManual copy = new CommissionForManual();
                copy.setPerformancePercent(commissionForManual.getPerformancePercent());
                copy.setPerformanceAmount(commissionForManual.getPerformanceAmount());
                copy.setCommionPercent(commissionForManual.getCommionPercent());
                copy.setCommionAmount(commissionForManual.getCommionAmount());
                newCommissionMap.put(guideUid, copy);
            }

            return newCommissionMap;
        } else {
            return commissionMap;
        }
    }
}
