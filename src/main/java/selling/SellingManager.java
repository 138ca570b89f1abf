package selling;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import app.db.PromotionComboGroupDao;
import app.db.ProductTable;
import app.db.RecommendationProductTable;
import app.display.AppLogger;
import report.ErrorReporter;
import app.common.AppSettings;
import app.common.RamStatic;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.domain.PromotionComboGroup;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingBindItem;
import cn.garravan.valririo.checkout.vo.SubjectType;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.PromotionCouponCodeUseByAppointmentLog;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRecommenDationProduct;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SellingManager implements Serializable {
    /**
     * Static, so the flag is shared by all instances. It is included in the missing-batchAddUid
     * report.
     */
    static boolean cancelled = false;
    transient volatile SellingSession session;
    public HangReceipt hangReceipt;
    public List<HangReceipt> hangReceipts;
    private int stateCode;
    private BigDecimal cachedAmount;
    @Nullable
    public Product currentProduct;
    public List<SdkPromotionComboGroup> promotionComboGroups;
    public List<SdkTicketPayment> ticketPayments;
    public int saleMode = 1;
    /**
     * Transient, so this is null after deserialization and nothing shown here restores it.
     */
    public transient ConfigManager config = ConfigManager.getInstance();
    public SellingData state = new SellingData();
    public String numberText = "0";
    public long recordUid = 0L;
    public boolean modified = false;
    public List<SdkCurrentPrice> currentPrices = new ArrayList<>();
    public boolean active = false;
    public boolean enabled = true;
    private transient List<Runnable> pendingTasks = new ArrayList<>();
    public CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<>();
    private List<SdkProduct> recommendedProducts = new ArrayList<>();

    /**
     * Positive uids stay only if the category or one of its descendants is an e-shop category.
     * -996 stays only if its parent uid is a tag id. -994 is removed when hasNoBarcode() returns
     * false. Any other non-positive uid always stays.
     */
    private void filterCategoryOptions(List<SdkCategoryOption> list, Map<Long, List<SdkCategoryOption>> childrenMap) {
        java.util.Set<Long> eShopCategoryIds = ProductTable.getInstance().listCategoryIdsForEShop();
        java.util.Set<Long> tagIds = ProductTable.getInstance().listTagIds();
        boolean hasBarcodeProduct = ProductTable.getInstance().hasNoBarcode();

        java.util.Iterator<SdkCategoryOption> iterator = list.iterator();
        while (iterator.hasNext()) {
            SdkCategoryOption sdkCategoryOption = iterator.next();
            long id = sdkCategoryOption.getSdkCategory().getUid();
            if (id > 0) {
                if (!this.hasMatchedCategory(sdkCategoryOption, childrenMap, eShopCategoryIds)) {
                    iterator.remove();
                }
            } else if (id == -996) {
                if (!tagIds.contains(sdkCategoryOption.getSdkCategory().getParentUid())) {
                    iterator.remove();
                }
            } else if (id == -994 && !hasBarcodeProduct) {
                iterator.remove();
            }
        }
    }

    /**
     * Prefers the RShop display name over the name. Attributes are appended with no separator, as
     * in "Tea(Large)".
     */
    public static String buildProductName(SdkProduct sdkProduct, boolean includeAttributes) {
        StringBuilder stringBuilder = new StringBuilder(16);
        if (!TextUtils.isEmpty(sdkProduct.getRShopDisplayName())) {
            stringBuilder.append(sdkProduct.getRShopDisplayName());
        } else {
            stringBuilder.append(ItemAmountUtil.safeString(sdkProduct.getName()));
        }
        if (includeAttributes) {
            stringBuilder.append(joinAttributes(ItemAmountUtil.safeString(sdkProduct.getAttribute6()),
                    ItemAmountUtil.safeString(sdkProduct.getAttribute1()),
                    ItemAmountUtil.safeString(sdkProduct.getAttribute2())));
        }
        return stringBuilder.toString();
    }

    private static GroupProduct createGroupProduct(Product product) {
        GroupProduct groupProduct = new GroupProduct();
        groupProduct.setMainProduct(product);
        return groupProduct;
    }

    /**
     * Copies cash-back details from sourceProduct onto product only when the appointment deduction
     * total is positive and equals the cash-back total across all products. For example,
     * deductions 5 and 3 give 8, and cash-back amounts of 6 and 2 across the products also give 8,
     * so the details are applied.
     */
    private static void applyCashBackDetails(Product product, Product sourceProduct, List<Product> products) {
        List<PromotionCouponCodeUseByAppointmentLog> appointmentLogs = RamStatic.sdkUserState.state.appointmentLogs;
        if (ListUtils.isNotEmpty(appointmentLogs) && ListUtils.isNotEmpty(sourceProduct.getDiscountDetails())) {
            BigDecimal deductionTotal = BigDecimal.ZERO;
            for (PromotionCouponCodeUseByAppointmentLog appointmentLog : appointmentLogs) {
                if (appointmentLog.getDeductionAmount() != null) {
                    deductionTotal = deductionTotal.add(appointmentLog.getDeductionAmount());
                }
            }
            BigDecimal cashBackTotal = BigDecimal.ZERO;
            for (Product item : products) {
                if (ListUtils.isNotEmpty(item.getDiscountDetails())) {
                    for (SdkDiscountDetail sdkDiscountDetail : item.getDiscountDetails()) {
                        if ((DiscountType.PROMOTION_CASH_BACK.name().equals(sdkDiscountDetail.getDiscountType())) && sdkDiscountDetail.getDiscountTotalAmount() != null) {
                            cashBackTotal = cashBackTotal.add(sdkDiscountDetail.getDiscountTotalAmount());
                        }
                    }
                }
            }
            if (deductionTotal.signum() <= 0 || deductionTotal.compareTo(cashBackTotal) != 0) {
                return;
            }
            // Works on a new list and sets it at the end, so the product's own detail list is
            // never changed in place.
            List<SdkDiscountDetail> details = product.getDiscountDetails() == null ? new ArrayList<>() : new ArrayList<>(product.getDiscountDetails());
            for (SdkDiscountDetail cashBackDetail : sourceProduct.getDiscountDetails()) {
                if ((DiscountType.PROMOTION_CASH_BACK.name().equals(cashBackDetail.getDiscountType())) && cashBackDetail.getDiscountTotalAmount() != null) {
                    // Only add cash-back details that the product does not carry yet
                    boolean exists = false;
                    for (SdkDiscountDetail existing : details) {
                        if (existing.getDiscountRuleUid() == cashBackDetail.getDiscountRuleUid() && existing.getPromotionRuleUserId() == cashBackDetail.getPromotionRuleUserId()) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        details.add(cashBackDetail);
                        // Every added cash-back detail lowers the product amount by its total, so
                        // an amount of 20 with a cash-back of 3 becomes 17. A detail with the same
                        // rule uid and promotion rule user id is skipped, so the amount is never
                        // reduced twice for the same rule.
                        product.setAmount(product.getAmount().subtract(cashBackDetail.getDiscountTotalAmount()));
                    }
                }
            }
            product.setDiscountDetails(details);
        }
    }

    /**
     * Returns the new group the first time a model key is seen and null afterwards. The product is
     * appended to the group in both cases.
     */
    private static GroupProduct buildComboGroup(Map<Long, SdkPromotionComboGroup> comboGroupMap, Map<String, GroupProduct> groupMap, Product product, DiscountCompositeGroup discountCompositeGroup) {
        DiscountModel discountModel = discountCompositeGroup.getDiscountModel();
        PromotionComboGroup promotionComboGroup = (PromotionComboGroup) discountModel.getPromotionRuleConfiguration();
        String key = discountModel.getModelKey();
        GroupProduct groupProduct = groupMap.get(key);
        if (groupProduct == null) {
            long promotionRuleId = promotionComboGroup.getPromotionRule().getUid();
            SdkPromotionComboGroup sdkPromotionComboGroup = comboGroupMap.get(promotionRuleId);
            // Combo configs are cached per promotion rule uid, so the table is queried at most
            // once per rule within one collectDiscountGroups call. When no row is found, an empty
            // SdkPromotionComboGroup is cached and used.
            if (sdkPromotionComboGroup == null) {
                List<SdkPromotionComboGroup> list = PromotionComboGroupDao.getInstance().query("promotionRuleUid=?", new String[]{"" + promotionRuleId});
                sdkPromotionComboGroup = list != null && !list.isEmpty() ? list.get(0) : new SdkPromotionComboGroup();
                comboGroupMap.put(promotionRuleId, sdkPromotionComboGroup);
            }
            groupProduct = new GroupProduct();
            groupProduct.setGroupUid(promotionComboGroup.getUid());
            groupProduct.setGroupName(promotionComboGroup.getComboName());
            groupProduct.setPromotionComboGroup(sdkPromotionComboGroup);
            groupProduct.setGroupType("PROMOTION_COMBO");
            // Quantity comes from the use count, the subtotal from the total of all subjects, and
            // the original price from the goods subject only.
            groupProduct.setGroupQty(new BigDecimal(discountCompositeGroup.getUseCount()));
            groupProduct.setGroupSubtotal(discountCompositeGroup.getTotalMoney(null, null));
            groupProduct.setGroupOriginalPrice(discountCompositeGroup.getTotalMoney(null, SubjectType.Goods));
            groupMap.put(key, groupProduct);
            groupProduct.getGroupProducts().add(product);
            return groupProduct;
        }
        groupProduct.getGroupProducts().add(product);
        return null;
    }

    private void filterCategoryByStock(Map<Long, List<SdkCategoryOption>> childrenMap, Iterator<SdkCategoryOption> iterator, SdkCategoryOption sdkCategoryOption, List<SdkCategoryOption> list) {
        // Filtering applies only for app name "elc", or for "tyro" with categoryStockFilter on.
        // Any other app leaves the option untouched.
        if (!AppSettings.appName.equalsIgnoreCase("elc") && (!AppSettings.appName.equalsIgnoreCase("tyro") || !AppSettings.categoryStockFilter)) {
            return;
        }
        long optionId = sdkCategoryOption.getSdkCategory().getUid();
        if (optionId == -998) {
            // promotionComboGroups must be non-null here.
            if (this.promotionComboGroups.size() == 0) {
                iterator.remove();
            }
            return;
        }
        if (optionId == -997) {
            iterator.remove();
            return;
        }
        ProductTable productTable = ProductTable.getInstance();
        int i = RamStatic.sdkUserState.saleMode;
        boolean specialMode = this.isSpecialMode();
        long[] ids = new long[]{optionId};
        Cursor cursor = productTable.queryForSync(i, specialMode, ids, true);
        boolean hasProducts = cursor.getCount() > 0;
        cursor.close();
        // An option with no products of its own and no child list is removed.
        if (!ListUtils.isEmpty(list) || hasProducts) {
            if (ListUtils.isNotEmpty(list)) {
                // Drop children without products until the first child that has some
                Iterator<SdkCategoryOption> childIterator = list.iterator();
                while (childIterator.hasNext()) {
                    SdkCategoryOption child = childIterator.next();
                    productTable = ProductTable.getInstance();
                    i = RamStatic.sdkUserState.saleMode;
                    specialMode = this.isSpecialMode();
                    ids = new long[]{child.getSdkCategory().getUid()};
                    cursor = productTable.queryForSync(i, specialMode, ids, true);
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        break;
                    }
                    childIterator.remove();
                    childrenMap.remove(child.getCategoryUid());
                    cursor.close();
                }
                // The option stays when it has its own products or keeps at least one child.
                hasProducts = hasProducts || list.size() > 0;
                if (!hasProducts) {
                    iterator.remove();
                    childrenMap.remove(sdkCategoryOption.getCategoryUid());
                }
            }
        } else {
            iterator.remove();
        }
    }

    /**
     * A null composite group, or any model type other than combo or group, yields a standalone
     * group whose main product is this product.
     */
    private static GroupProduct groupByModelType(Map<Long, SdkPromotionComboGroup> comboGroupMap, Map<String, GroupProduct> groupMap, Product product, DiscountCompositeGroup discountCompositeGroup) {
        if (discountCompositeGroup != null) {
            DiscountModelType discountModelType = discountCompositeGroup.getDiscountModel().getDiscountModelType();
            if (discountModelType == DiscountModelType.PROMOTION_COMBO) {
                return buildComboGroup(comboGroupMap, groupMap, product, discountCompositeGroup);
            }
            if (discountModelType == DiscountModelType.PROMOTION_GROUP) {
                return buildPromotionGroup(groupMap, product, discountCompositeGroup);
            }
        }
        return createGroupProduct(product);
    }

    // Prefers a product matching both uid and batch, then one matching the uid, then one matching the batch.
    private static Product findMatchingProduct(BasketItem basketItem, List<Product> list) {
        long basketProductUid = 0L;
        long basketBatchUid = 0L;
        if (basketItem != null) {
            basketProductUid = basketItem.getProductUid();
            basketBatchUid = basketItem.getBatchUid();
        }
        Product uidMatch = null;
        Product batchMatch = null;
        for (Product candidate : list) {
            // When basketItem is null every candidate is skipped and the method returns null.
            if (basketItem == null || candidate == null) continue;
            Long batchAddUid = candidate.getBatchAddUid();
            // Candidates without a batchAddUid are reported and can never match by uid or batch.
            if (batchAddUid == null) {
                ErrorReporter.record(candidate.getSdkProduct().getName() + "的batchAddUid等于null，商品总数：" + list.size() + "，商品序号：" + list.indexOf(candidate) + "，isCancelled：" + cancelled, "9001", null, null);
                ErrorReporter.recordDetail(ClickGuard.getTrace());
                continue;
            }
            SdkProduct sdkProduct = candidate.getSdkProduct();
            long matchProductUid = sdkProduct != null ? sdkProduct.getUid() : 0L;
            // A basket product uid of 0 or less never matches by uid, so only the batch can match.
            if (basketProductUid > 0L && basketProductUid == matchProductUid) {
                if (uidMatch == null) {
                    uidMatch = candidate;
                }
                // A candidate that matches both uid and batch wins immediately. Otherwise the
                // first uid match and the first batch match are kept.
                if (basketBatchUid == batchAddUid.longValue()) {
                    return candidate;
                }
            }
            if (basketBatchUid != batchAddUid.longValue() || batchMatch != null) continue;
            batchMatch = candidate;
        }
        // A uid match beats a batch match that points at a different product, and that conflict is
        // reported.
        if (uidMatch != null) {
            if (batchMatch == null) return uidMatch;
            if (uidMatch == batchMatch) return uidMatch;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("batchAddUid匹配到不同商品，改用productUid兜底，basketProductUid=")
                    .append(basketProductUid)
                    .append("，basketBatchUid=")
                    .append(basketBatchUid);
            ErrorReporter.record(stringBuilder.toString(), "9001", null, null);
            return uidMatch;
        }
        if (batchMatch == null) return null;
        // A batch match is returned without a report when the basket has no product uid, or when
        // the matched product has no SdkProduct or carries the same uid.
        if (basketProductUid <= 0L) return batchMatch;
        if (batchMatch.getSdkProduct() == null) return batchMatch;
        if (batchMatch.getSdkProduct().getUid() == basketProductUid) return batchMatch;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("batchAddUid匹配商品uid不一致，使用batch兜底，basketProductUid=")
                .append(basketProductUid)
                .append("，matchProductUid=")
                .append(batchMatch.getSdkProduct().getUid());
        ErrorReporter.record(stringBuilder.toString(), "9001", null, null);
        return batchMatch;
    }

    /**
     * True only when sale mode is 2, the switch allows it, the data is not dirty and the mode is
     * not disabled.
     */
    public static boolean isSpecialMode2() {
        if (RamStatic.sdkUserState.saleMode != 2) {
            return false;
        }
        if (!FeatureSwitch.allowsSaleModeTwo()) {
            return false;
        }
        if (RamStatic.sdkUserState.dataDirty) {
            return false;
        }
        if (AppSettings.disableModeTwo) {
            return false;
        }
        return true;
    }

    private static GroupProduct buildPromotionGroup(Map<String, GroupProduct> groupMap, Product product, DiscountCompositeGroup discountCompositeGroup) {
        String key = discountCompositeGroup.getDiscountModel().getModelKey();
        // A null or "0" model key falls back to the product's group batch uid, so items with the
        // same batch share one group.
        if (key == null || "0".equals(key)) {
            key = String.valueOf(product.getGroupBatchUId());
        }
        GroupProduct groupProduct = groupMap.get(key);
        if (groupProduct == null) {
            groupProduct = new GroupProduct();
            groupProduct.setGroupUid(0L);
            groupProduct.setGroupName(ManagerApp.getInstance().getString(R.string.standard_package_combo));
            groupProduct.setPromotionComboGroup(null);
            groupProduct.setGroupType("PROMOTION_GROUP");
            groupProduct.setGroupQty(new BigDecimal(discountCompositeGroup.getExpectedQuantity()));
            groupProduct.setGroupSubtotal(discountCompositeGroup.getTotalMoney(null, null));
            // Assumes at least one expected rule item, because get(0) throws on an empty list. If
            // the bind dictionary is empty, the original price stays unset.
            Set<ExpectedMatchingBindItem> set = ((ExpectedMatchedRuleItem) discountCompositeGroup.getExpectedRuleItems().get(0)).getBindItemDict().keySet();
            if (set.iterator().hasNext()) {
                groupProduct.setGroupOriginalPrice(set.iterator().next().getExpectPrice());
            }
            groupMap.put(key, groupProduct);
            groupProduct.getGroupProducts().add(product);
            return groupProduct;
        }
        groupProduct.getGroupProducts().add(product);
        return null;
    }

    /**
     * Null or empty input gives "".
     */
    public static String wrapInParentheses(String string) {
        StringBuilder stringBuilder = new StringBuilder(16);
        if (!StringUtil.isNullOrEmpty(string)) {
            stringBuilder.append("(");
            stringBuilder.append(string);
            stringBuilder.append(")");
        }
        return stringBuilder.toString();
    }

    /**
     * A non-empty attribute6 is used alone. For example, ("XL", "Red", "L") gives "(XL)".
     */
    public static String joinAttributes(String attribute6, String attribute1, String attribute2) {
        StringBuilder stringBuilder = new StringBuilder(16);
        if (!StringUtil.isNullOrEmpty(attribute6)) {
            stringBuilder.append("(");
            stringBuilder.append(attribute6);
            stringBuilder.append(")");
            return stringBuilder.toString();
        }
        boolean appended = false;
        boolean hideSecond = FeatureSwitch.isSingleSpecMode() || FeatureSwitch.isSpecTrimMode();
        // "y" and "n" in any case count as absent.
        attribute1 = attribute1 != null && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n") ? attribute1 : null;
        // attribute2 is also dropped in single-spec or spec-trim mode. ("", "Red", "L") gives
        // "(Red,L)", ("", "y", "L") gives "(L)", and both absent gives "".
        attribute2 = attribute2 != null && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n") && !hideSecond ? attribute2 : null;
        if (StringUtil.isNullOrEmpty(attribute1) && StringUtil.isNullOrEmpty(attribute2)) {
            return stringBuilder.toString();
        }
        stringBuilder.append("(");
        if (!StringUtil.isNullOrEmpty(attribute1)) {
            stringBuilder.append(attribute1);
            appended = true;
        }
        if (!StringUtil.isNullOrEmpty(attribute2)) {
            if (appended) {
                stringBuilder.append(",");
            }
            stringBuilder.append(attribute2);
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    /**
     * pendingTasks is transient, so it is null after deserialization and is recreated here on
     * first use.
     */
    private List<Runnable> getPendingTasks() {
        if (this.pendingTasks == null) {
            this.pendingTasks = new ArrayList<>();
        }
        return this.pendingTasks;
    }

    /**
     * Each GroupProduct is added to the result once, when it is first created. The helpers return
     * null for later members of an existing group.
     */
    private static CopyOnWriteArrayList<GroupProduct> collectDiscountGroups(DiscountResult discountResult, List<Product> selectedProducts, SellingData sellingData, ConfigManager configManager) {
        AppLogger.debug("AppConfig.shoppingCarCombined = " + AppSettings.shoppingCarCombined);
        CopyOnWriteArrayList<GroupProduct> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
        HashMap<String, GroupProduct> groupMap = new HashMap<>();
        HashMap<Long, SdkPromotionComboGroup> comboConfigMap = new HashMap<>();
        if (discountResult != null) {
            List<BasketItem> basketItems = discountResult.getDiscountBasketItems();
            HashMap<Long, List<Product>> subProductMap = new HashMap<>(basketItems.size());
            for (BasketItem basketItem : basketItems) {
                DiscountCompositeGroup discountCompositeGroup = basketItem.getMasterDiscountCompositeGroup();
                Product product = SellingManager.basketItemToProduct(basketItem, selectedProducts, discountCompositeGroup);
                if (product == null) continue;
                AppLogger.debug("product = " + product.getSdkProduct().getName() + ", qty = " + basketItem.getQuantity());
                // Clears the group batch uid on products that carry neither combo nor group
                // discounts, so it cannot act as a grouping key for them later.
                if (product.getGroupBatchUId() != 0L
                        && !product.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)
                        && !product.getDiscountTypes().contains(DiscountType.PROMOTION_GROUP)) {
                    product.setGroupBatchUId(0L);
                }
                GroupProduct groupProduct = groupByModelType(comboConfigMap, groupMap, product, discountCompositeGroup);
                if (groupProduct != null) {
                    copyOnWriteArrayList.add(groupProduct);
                }
                Long businessUid = product.getBusinessUid();
                List<Product> subProducts = subProductMap.get(businessUid);
                // Products without a business uid are not tracked for the duplicate check below.
                if (businessUid == null) continue;
                if (subProducts == null) {
                    subProducts = new ArrayList<>(4);
                    subProducts.add(product);
                    subProductMap.put(businessUid, subProducts);
                    continue;
                }
                subProducts.add(product);
            }
            for (List<Product> list : subProductMap.values()) {
                // When two or more products share a business uid, each one gets fresh business and
                // batchAdd uids so they become distinct. Three products sharing business uid 7 end
                // up with three different new uids.
                if (list.size() <= 1) continue;
                for (int i = 0; i < list.size(); ++i) {
                    Product product = list.get(i);
                    if (product.getBusinessUid() != null) {
                        product.setBusinessUid(MoneyUtil.nextUid());
                    }
                    product.setBatchAddUid(MoneyUtil.nextUid());
                }
                // The change flag is set only when a linked order or a linked ticket exists.
                if (RamStatic.sdkUserState.state.linkedOrder == null && RamStatic.sdkUserState.state.linkedTicket == null) continue;
                RamStatic.sdkUserState.config.setChanged(true);
            }
        }
        return copyOnWriteArrayList;
    }

    /**
     * Null entries are skipped. Returns true on type 3 or 5, or on a third-party source of either
     * the coupon or its promotion coupon.
     */
    private boolean hasThirdPartyCoupon(List<CustomerPromotionCoupon> list) {
        if (ListUtils.isEmpty(list)) {
            return false;
        }
        for (CustomerPromotionCoupon customerPromotionCoupon : list) {
            if (customerPromotionCoupon == null) continue;
            if (customerPromotionCoupon.getType() == 3 || customerPromotionCoupon.getType() == 5 || ItemAmountUtil.isThirdPartySource(customerPromotionCoupon.getSourceType()) || customerPromotionCoupon.getPromotionCoupon() != null && ItemAmountUtil.isThirdPartySource(customerPromotionCoupon.getPromotionCoupon().getThirdPartCouponSourceType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first traceability-enabled product whose trace code count differs from its
     * quantity. A product with no codes is always returned. When stock below zero is not allowed,
     * either because userOption is null or because the option is 0, products whose quantity
     * exceeds stock are skipped. For example, quantity 3 with 2 codes is returned, and quantity
     * 3.00 with 3 codes is skipped, because compareTo ignores scale.
     */
    public static Product findTraceabilityProduct() {
        for (Product product : RamStatic.sdkUserState.state.products) {
            if (!product.isEnableTraceabilityCode()) continue;
            if (RamStatic.userOption == null || RamStatic.userOption.getStockBelowZero() == 0) {
                if (product.getQty().compareTo(product.getSdkProduct().getStock()) > 0) {
                    continue;
                }
            }
            List<String> list = product.getTraceCodeList();
            if (!ListUtils.isEmpty(list)) {
                if (product.getQty().compareTo(new BigDecimal(list.size())) == 0) continue;
                return product;
            }
            return product;
        }
        return null;
    }

    /**
     * Recursive. A category matches when it or any descendant is an e-shop category. Unmatched
     * children are removed from their lists in childrenMap, and entries left empty are removed, so
     * the map is changed as a side effect.
     */
    private boolean hasMatchedCategory(SdkCategoryOption sdkCategoryOption, Map<Long, List<SdkCategoryOption>> childrenMap, java.util.Set<Long> eShopCategoryIds) {
        long categoryId = sdkCategoryOption.getSdkCategory().getUid();
        boolean matched = eShopCategoryIds.contains(categoryId);
        java.util.List<SdkCategoryOption> children = childrenMap.get(categoryId);
        if (ListUtils.isNotEmpty(children)) {
            java.util.Iterator<SdkCategoryOption> iterator = children.iterator();
            while (iterator.hasNext()) {
                SdkCategoryOption child = iterator.next();
                if (!this.hasMatchedCategory(child, childrenMap, eShopCategoryIds)) {
                    iterator.remove();
                } else {
                    matched = true;
                }
            }
            if (children.isEmpty()) {
                childrenMap.remove(categoryId);
            }
        }
        return matched;
    }

    /**
     * Appends to recommendedProducts without clearing it, and skips products already present by
     * equals. No rows means no change. listByWhere must not return null.
     */
    private void loadRecommendedProducts(long uid) {
        List<SdkRecommenDationProduct> sdkRecommenDationProducts = RecommendationProductTable.getInstance().queryProducts("ruleUid=?", new String[]{uid + ""});
        if (sdkRecommenDationProducts == null || sdkRecommenDationProducts.size() <= 0) {
            return;
        }
        for (SdkRecommenDationProduct sdkRecommenDationProduct : sdkRecommenDationProducts) {
            AppLogger.debug("sdkRecommenDationProduct....." + sdkRecommenDationProduct.toString());
            List<SdkProduct> sdkProducts = ProductTable.getInstance().listByWhere("uid=? AND enable=?", new String[]{sdkRecommenDationProduct.getProductUid() + "", "1"});
            Iterator<SdkProduct> iterator = sdkProducts.iterator();
            while (iterator.hasNext()) {
                SdkProduct sdkProduct = iterator.next();
                if (1 == sdkProduct.getEnable() && !this.recommendedProducts.contains(sdkProduct)) {
                    this.recommendedProducts.add(sdkProduct);
                }
            }
        }
    }

    /**
     * Same rule as findTraceabilityProduct but without the stock check.
     */
    public static Product findUntracedProduct() {
        for (Product product : RamStatic.sdkUserState.state.products) {
            if (!product.isEnableTraceabilityCode()) continue;
            List<String> list = product.getTraceCodeList();
            if (!ListUtils.isEmpty(list)) {
                if (product.getQty().compareTo(new BigDecimal(list.size())) == 0) continue;
                return product;
            }
            return product;
        }
        return null;
    }

    /**
     * Types 3 and 14 pass on type alone, 9 unless it is excluded, and 4 unless spec-trim mode is
     * on. Every type still needs the restriction to be off or overridden, and the block switch
     * off.
     */
    public static boolean isPrintMode(int i) {
        return (i == 9 && !FeatureSwitch.isTypeNineExcluded() || i == 4 && !FeatureSwitch.isSpecTrimMode() || i == 3 || i == 14) && (!FeatureSwitch.isRestricted() || FeatureSwitch.isRestrictionOverridden()) && !FeatureSwitch.isBlocked();
    }
}
