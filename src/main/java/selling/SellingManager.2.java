package selling;

import app.common.AppSettings;
import app.common.RamStatic;
import app.db.CaseProductItemTable;
import db.ProductLimitStockDao;
import app.db.ProductTable;
import app.db.PromotionComboGroupDao;
import app.db.SqlQueryHelper;
import db.StockLimitDao;
import app.display.AppLogger;
import app.display.ClientDisplaySocket;
import app.hang.SettingsManager;
import app.promotion.coupon.ProductSettings;
import screen.ClientDisplayController;

import cn.garravan.valririo.checkout.domain.CustomerPointExchangeProduct;
import cn.garravan.valririo.checkout.domain.PassProduct;
import cn.garravan.valririo.sync.entity.SyncProductLimitStockSetting;
import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.ProductStockCheckResult;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SellingManager implements Serializable {

    /**
     * This is static, so all instances share the same list.
     */
    public static List<Long> cacheUids = new ArrayList<Long>();
    public HashMap<Long, List<Product>> productGroups;
    public int saleMode = 1;///销售模式
    /**
     * This field is transient, so it is not serialized. After deserialization it is null, because
     * field initializers do not run then.
     */
    public transient ConfigManager config = ConfigManager.getInstance();
    public SellingData state = new SellingData();
    public List<SdkCurrentPrice> currentPrices = new ArrayList<SdkCurrentPrice>();
    public boolean isHangReceipt = false;
    public boolean appointmentMode = false;
    public boolean comboEditing = false;
    public boolean dataDirty = false;
    public boolean listChanged = false;
    public boolean cartChanged = false;
    public boolean invoiceFlag = false;
    public boolean cardFlag = false;
    public boolean halveWipeEnabled = false;

    private ProductSettings helper;
    public List<Product> changedProducts = new LinkedList<Product>();


    /**
     * This is volatile so the synchronized reader sees the latest written value.
     */
    private volatile long publishedRevision = 0;
    private List<Long> includedTagUids = new ArrayList<>();

    public List<SdkPromotionComboGroup> getPromotionComboGroups(boolean filterSelected, Long categoryUid,
                                                                List<Long> productUids, boolean adjustMax) {
        List<SdkPromotionComboGroup> result = PromotionComboGroupDao.getInstance().findGroups(filterSelected, categoryUid, productUids);

        if (ListUtils.isNotEmpty(result)) {
            // Groups with a promotion rule sort before groups without one. Among those with a
            // rule, a set sortValue comes first in ascending order. Rules without a sortValue
            // follow, ordered by rule id ascending.
            Collections.sort(result, new Comparator<SdkPromotionComboGroup>() {
                @Override
                public int compare(SdkPromotionComboGroup o1, SdkPromotionComboGroup o2) {
                    if (o1.getSdkPromotionRule() == null) {
                        if (o2.getSdkPromotionRule() == null)
                            return 0;
                        else
                            return 1;
                    } else {
                        if (o2.getSdkPromotionRule() == null)
                            return -1;
                        else {
                            Integer sortValue1 = o1.getSdkPromotionRule().getSortValue();
                            Integer sortValue2 = o2.getSdkPromotionRule().getSortValue();

                            if (sortValue1 == null) {
                                if (sortValue2 == null) {
                                    long promotionRuleUid1 = o1.getSdkPromotionRule().getId();
                                    long promotionRuleUid2 = o2.getSdkPromotionRule().getId();

                                    if (promotionRuleUid1 < promotionRuleUid2) {
                                        return -1;
                                    } else if (promotionRuleUid1 > promotionRuleUid2) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                } else {
                                    return 1;
                                }
                            } else {
                                if (sortValue2 == null) {
                                    return -1;
                                } else {
                                    return sortValue1 - sortValue2;
                                }
                            }
                        }
                    }
                }
            });
        }

        // adjustGroups receives the list already sorted.
        return adjustMax ? SettingsManager.getInstance().adjustGroups(result) : result;
    }

    /**
     * True only when requestId matches the published revision exactly.
     */
    synchronized boolean isCurrentVersion(long requestId) {
        return publishedRevision == requestId;
    }

    public void applyCustomerDiscount() {
        ///计算默认折扣
        state.defaultDiscountApplied = true;
        if (state.customer != null) {
            SdkCustomerCategory category = state.customer.getSdkCustomerCategory();
            // A missing category or one with uid 0 falls back to the customer's own discount.
            if ((category == null) || category.getUid() == 0) {
                state.discount = state.customer.getDiscount();
            } else {
                state.discount = category.getDiscount();
            }
        } else {
            state.discount = MoneyUtil.DEFAULT_DISCOUNT;
        }
    }

    public boolean isPointExchangeProduct(SdkProduct sdkProduct) {
        if (state.customer != null && RamStatic.customerPointRule != null) {
            // Exchange needs the rule enabled, type 2 or 3, and the customer's points to reach the
            // rule's threshold before any per-product threshold is checked.
            if (RamStatic.customerPointRule.getEnablePointExchange() == 1 &&
                    (RamStatic.customerPointRule.getPointExchangeType() == 2
                            || RamStatic.customerPointRule.getPointExchangeType() == 3)
                    && state.customer.getPoint().compareTo(RamStatic.customerPointRule.getPointExchangeOneProduct()) >= 0) {

                // Only the first entry for this product decides. Later entries with the same uid
                // are never checked.
                for (CustomerPointExchangeProduct customerPointExchangeProduct : RamStatic.pointExchangeProducts) {
                    if (customerPointExchangeProduct.getProductUid() == sdkProduct.getUid()) {
                        if (state.customer.getPoint().compareTo(customerPointExchangeProduct.getPointExchangeOneProduct()) >= 0) {
                            return true;
                        }

                        break;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 验证商品库存
     *
     * @param sdkProduct        验证的商品
     * @param quantity          验证数量
     * @param casedQuantityMap  需要从库存中扣除的已占用数量
     */
    public ProductStockCheckResult checkStock(SdkProduct sdkProduct, BigDecimal quantity,
                                                 Map<Long, BigDecimal> casedQuantityMap) {
        // Every early return below returns this passing result, so each exemption means the sale
        // is allowed.
        ProductStockCheckResult result = new ProductStockCheckResult(true);

        if (isStockCheckDisabled()) {
            return result;
        }

        if (helper == null) {
            helper = new ProductSettings();
        }

        if (sdkProduct.isTimeProduct()) {
            return result;
        }

        // 这两个特殊商品不校验库存
        if (sdkProduct.getUid() == 999912388869479999L || sdkProduct.getUid() == 88881238886947888L) {
            return result;
        }

        if (StringUtil.isExemptBarcode(sdkProduct.getBarcode())) {
            return result;
        }

        boolean totalStockCheck = false;
        boolean caseStockCheck = false;

        //是否开启套组库存
        boolean caseJudgeForProductStock = false;
        if (RamStatic.userOption != null && RamStatic.userOption.getStockBelowZero() != 0) {
            // The case check for stock below zero applies only when attribute9 is "5" and the
            // product is listed as a case product.
            if (AppSettings.caseStockJudgeForProductStock && Integer.valueOf(5).toString().equals(sdkProduct.getAttribute9())
                    && (CaseProductItemTable.getInstance().exists("caseProductUid=?", new String[]{sdkProduct.getUid() + ""}))) {
                caseJudgeForProductStock = true;
            }
        } else {
            // When stock below zero is not controlled, or no user option is loaded, a product that
            // has been cased once is no longer checked.
            if (sdkProduct.isHasCased()) {
                AppLogger.getInstance().logInfo("\u672a\u5f00\u542f\u5e93\u5b58\u5c0f\u4e8e0\u7981\u552e\u7684\u60c5\u51b5\uff0c\u62c6\u5305\u4e00\u6b21\u4e4b\u540e\u5c31\u4e0d\u6821\u9a8c\u5e93\u5b58");
                return result;
            }

            if (AppSettings.caseStockJudgeForProductStock
                    && CaseProductItemTable.getInstance().exists("caseItemProductUid=?", new String[]{sdkProduct.getUid() + ""})
                    && !AppSettings.caseItemExcluded) {
                caseStockCheck = true;
            }
        }

        // The whole-product lookup runs only when no case-item check was chosen. A hit also sets
        // caseStockCheck, which later forces the quantity check even when stock below zero is
        // allowed.
        if (!caseStockCheck && (AppSettings.stockCheckMode == 1 || FeatureSwitch.isRetail())) {
            totalStockCheck = SqlQueryHelper.getInstance().exists("productUid=? AND sellState=?", new String[]{sdkProduct.getUid() + "", "1"});

            if (totalStockCheck) {
                caseStockCheck = totalStockCheck;
            }
        }

        if (AppSettings.checkStock || FeatureSwitch.isWholesale() || FeatureSwitch.isSupermarket()) {

            //判断是否控制小于0是否禁售
            if (RamStatic.userOption != null && RamStatic.userOption.getStockBelowZero() == 1 &&
                    (FeatureSwitch.isGeneral() || FeatureSwitch.isRetail()
                            || FeatureSwitch.isWholesale() || FeatureSwitch.isSupermarket())) {
                SyncProductLimitStockSetting syncProductLimitStockSetting = ProductLimitStockDao.instance.getSetting();
                if (syncProductLimitStockSetting != null) {
                    int limitType = 0;
                    boolean checkLimit = false;
                    // 商品小于0禁售范围
                    if (syncProductLimitStockSetting.getIsIncludeAll() == 1) {
                        limitType = 0;
                    } else {
                        if (syncProductLimitStockSetting.getCategoryNum() > 0) {
                            limitType = 1;
                        } else {
                            limitType = 2;
                        }
                    }

                    switch (limitType) {
                        case 0:
                            if (StockLimitDao.instance.findExcluded(String.valueOf(sdkProduct.getUid())) == null) {
                                checkLimit = true;
                            }
                            break;
                        case 1:
                            if (StockLimitDao.instance.findCategoryIncluded(String.valueOf(sdkProduct.getCategoryUid())) != null) {
                                if (StockLimitDao.instance.findExcluded(String.valueOf(sdkProduct.getUid())) == null) {
                                    checkLimit = true;
                                }
                            }
                            break;
                        case 2:
                            if (StockLimitDao.instance.findIncluded(String.valueOf(sdkProduct.getUid())) != null) {
                                checkLimit = true;
                            }
                            break;
                    }

                    if (!checkLimit) {
                        return result;
                    }
                }
            }
        }

        // The quantity checks run only in these sale modes. Any other mode passes.
        if (saleMode == 1
                || saleMode == 6
                || (saleMode == 2 && RamStatic.sdkUserState.allowStockAuth)
                || ((saleMode == 14 || saleMode == 4) && AppSettings.specialStockCheck)) {
            if ((RamStatic.userOption != null && RamStatic.userOption.getStockBelowZero() == 1)
                    || "1".equals(sdkProduct.getAttribute9()) || "3".equals(sdkProduct.getAttribute9()) || AppSettings.forceCheckStockBelowZero || caseStockCheck) {
                BigDecimal existingQty = getTotalQuantity(sdkProduct);

                List<Product> productList = null;
                // With totalStockCheck set, the case is checked as one product and its components
                // are skipped.
                if (!totalStockCheck) {//套组分步
                    productList = sdkProduct.getCaseProducts();
                }
                boolean hasRemain = ListUtils.isNotEmpty(productList);

                if (hasRemain) {
                    for (Product product : productList) {
                        SdkProduct sdkProductItem = product.getSdkProduct();
                        //加上原来的+新加的 不能大于库存
                        BigDecimal needQty = product.getQty().multiply(quantity).add(getCaseProductQuantity(sdkProductItem));
                        //其他场景也影响到库存
                        BigDecimal otherQty = getQuantityOrDefault(sdkProductItem.getUid(), casedQuantityMap);
                        boolean stockEnoughForSingleProduct = needQty.compareTo(sdkProductItem.getStockWhenSellCheck().subtract(otherQty)) <= 0;
                        if (stockEnoughForSingleProduct) {
                            continue;
                        }

                        // No break here, so every short component is added to the result, not only
                        // the first one found.
                        ItemAmountUtil.recordShortage(sdkProduct, otherQty);
                        result.setResult(false);
                        result.addCaseProduct(sdkProductItem);
                    }

                    // Once components are checked, the case's own stock is never compared; the
                    // result depends on its components alone.
                    return result;
                }

                // The case is checked through its item product's stock. If no item row is found,
                // the product passes.
                if (caseJudgeForProductStock) {
                    SdkCaseProductItemForRetail itemForRetail = CaseProductItemTable.getInstance().findByCaseProductUid(sdkProduct.getUid());
                    if (itemForRetail != null) {
                        SdkProduct caseProduct = ProductTable.getInstance().searchOneRow("uid=?", new String[]{itemForRetail.getCaseItemProductUid() + ""});
                        BigDecimal needQty = itemForRetail.getCaseItemProductQuantity().multiply(quantity).add(sumProductQty(caseProduct));

                        BigDecimal otherQty = getQuantityOrDefault(caseProduct.getUid(), casedQuantityMap);
                        boolean stockEnoughForSingleProduct = needQty.compareTo(caseProduct.getStockWhenSellCheck().subtract(otherQty)) <= 0;
                        if (!stockEnoughForSingleProduct) {
                            ItemAmountUtil.recordShortage(sdkProduct, otherQty);
                            result.setResult(false);
                            result.addCaseProduct(caseProduct);
                        }
                    }

                    return result;
                }

                // A combo passes if any enabled member is no-stock or has positive stock. It fails
                // when every member is disabled or out of stock.
                List<SdkProduct> sdkProducts = sdkProduct.getCombSdkProducts();
                if (ListUtils.isNotEmpty(sdkProducts)) {
                    for (SdkProduct comboProduct : sdkProducts) {
                        if (comboProduct.getEnable() == 1 &&
                                (comboProduct.getNoStock() == 1
                                        || comboProduct.getStockWhenSellCheck().signum() > 0)) {
                            return result;
                        }
                    }
                    result.setResult(false);
                    return result;
                }

                // A no-stock product passes here unless totalStockCheck is set. It fails when
                // totalStockCheck is set and allowNoStockCase is off. With both set, it falls
                // through to the normal quantity check.
                if (sdkProduct.getNoStock() == 1 && (!AppSettings.allowNoStockCase || !totalStockCheck)) {
                    if (totalStockCheck) {
                        result.setResult(false);
                    }
                    return result;
                }

                BigDecimal totalQty = existingQty.add(quantity);

                // A product without a sell-check stock value always fails at this point.
                if (sdkProduct.getStockWhenSellCheck() == null) {
                    result.setResult(false);
                    return result;
                }

                //其他场景也影响到库存
                BigDecimal otherQty = getQuantityOrDefault(sdkProduct.getUid(), casedQuantityMap);
                // For example, 3 in cart + 2 being added = 5 passes against stock 6 minus 1 held
                // elsewhere, but fails against stock 5 minus 1.
                boolean result2 = totalQty.compareTo(sdkProduct.getStockWhenSellCheck().subtract(otherQty)) <= 0;

                if (!result2) {
                    ItemAmountUtil.recordShortage(sdkProduct, otherQty);
                    result.setResult(false);
                    return result;
                }
            }
        }

        return result;
    }

    public boolean isSpecialMode() {
        boolean validateStock = false;
        // Stock modes 0 and 2 never validate. Sale modes 3 and 7 validate, and 5, 9 and 4 validate
        // only when the stock mode is not 1. Under stock mode 1, sale mode 3 is skipped when the
        // user has store authority.
        if (!(AppSettings.stockCheckMode == 0
                || AppSettings.stockCheckMode == 2)) {
            if ((AppSettings.stockCheckMode != 1
                    || (saleMode != 3 || !RamStatic.sdkUserState.hasStoreAuth))
                    && (saleMode == 7
                    || saleMode == 3
                    || (AppSettings.stockCheckMode != 1
                    && (saleMode == 5
                    || saleMode == 9
                    || saleMode == 4)))) {
                validateStock = true;
            }
        }

        return validateStock;
    }

    /**
     * 完成指定数量实际分组为groupIndex的商品的添加。
     */
    public boolean checkGroupProduct(Product product, int groupIndex) {
        int listaSize = state.productList.size();

        for (int i = 0; i < listaSize; i++) {
            Product itemProduct = state.productList.get(i);
            if (itemProduct.getGroupIndex() == groupIndex) {
                return addProductQty(product, i);
            }
        }

        return false;
    }

    public CasedStockResult checkStockWithAttributes(CasedStockResult.CaseTracker caseTracker, SdkProduct sdkProduct,
                                                        BigDecimal qty, List<SdkProductAttribute> sdkProductAttributes,
                                                        BigDecimal customWeightInGrams, List<Product> pendingProducts, Product... comboAddedProducts) {
        // The product itself is checked first. Flavor ingredients are checked only when that
        // passes, stock checks are on, and a positive custom weight is given.
        CasedStockResult result = new CasedStockResult(checkStock(sdkProduct, qty), caseTracker);
        if (!result.isResult() || isStockCheckDisabled()) {
            return result;
        }

        if (customWeightInGrams == null || customWeightInGrams.signum() <= 0) {
            return result;
        }

        Map<Long, BigDecimal> amounts = sumTagPrices(state.productList, pendingProducts, comboAddedProducts);
        ProductUtils.mergeInto(amounts, ProductUtils.collectFlavorQuantities(sdkProductAttributes, customWeightInGrams));
        Map<Long, BigDecimal> listProductQTys = sumProductQuantities(comboAddedProducts);
        Map<Long, BigDecimal> existQtyMap = sumQuantities(pendingProducts);

        ProductTable repository = ProductTable.getInstance();

        // Unknown or disabled ingredient uids are skipped. The loop stops at the first ingredient
        // that fails and records its quantity on the result.
        for (Map.Entry<Long, BigDecimal> entry : amounts.entrySet()) {
            SdkProduct tempSdkProduct = repository.findEnabledByUid(entry.getKey());

            if (tempSdkProduct == null) {
                continue;
            }

            if (caseTracker != null) {
                caseTracker.markCased(tempSdkProduct);
            }

            BigDecimal addingQty = entry.getValue();
            addingQty = ProductUtils.applyAdjustments(entry.getKey(), addingQty, sdkProduct.getUid(), customWeightInGrams, existQtyMap, listProductQTys);

            ProductStockCheckResult tempResult = checkStock(tempSdkProduct, addingQty);

            if (!tempResult.isResult()) {
                result.setResult(false);
                result.addCaseProduct(tempSdkProduct);
                result.setProductPrice(tempSdkProduct, addingQty);
                return result;
            }
        }

        return result;
    }

    /**
     * 完成指定数量实际分组为groupIndex，组内序号为groupPosition的商品的添加。
     */
    public boolean setGroupProduct(Product product, int groupIndex, int groupPosition) {
        AppLogger.debug("setGroupProduct groupIndex = " + groupIndex + ", position = " + groupPosition);
        int listaSize = state.productList.size();

        for (int i = 0; i < listaSize; i++) {
            Product itemProduct = state.productList.get(i);
            AppLogger.debug("product groupIndex = " + itemProduct.getGroupIndex() + ", groupPosition = " + itemProduct.getGroupPosition());
            if (itemProduct.getGroupIndex() == groupIndex && itemProduct.getGroupPosition() == groupPosition) {
                return addProductQty(product, i);
            }
        }

        return false;
    }

    /**
     * Sums only changedProducts. An empty list gives zero.
     */
    public BigDecimal getTotalQuantity() {
        BigDecimal quantity = BigDecimal.ZERO;
        for (Product item : changedProducts) {
            quantity = quantity.add(item.getQty());
        }

        return quantity;
    }

    public boolean isPromotionPassProduct(PassProduct passProduct) {
        // True if any promotion pass product has this pass product's uid.
        if (ListUtils.isNotEmpty(RamStatic.sdkUserState.promotionPassProducts)) {
            for (Product promotionPassProduct : RamStatic.sdkUserState.promotionPassProducts) {
                if (promotionPassProduct.getPromotionPassProductUid() == passProduct.getUid()) {
                    return true;
                }
            }

        }

        return false;
    }

    public void resetDiscountState() {
        // Appointment mode and combo editing are cleared together with the discount details.
        appointmentMode = false;
        state.discountRule = null;
        state.discountReason = null;
        state.discountAuthorizer = null;
        state.discountRemark = null;
        comboEditing = false;
    }

    public boolean isRestaurantMode() {
        return saleMode == 2 && FeatureSwitch.isRestaurant();
    }

    public void clearCustomerState() {
        state.customer = null;
        state.customerTags = null;
        state.customerPassProducts = null;
        state.customerCoupons = null;
        state.customerPrepaidCards = null;
        state.customerShoppingCards = null;
        state.customerPointExchange = null;
        state.customerPromotionCoupons = null;
        state.customerDiscountCards = null;
        state.customerGiftPackages = null;
        state.customerSubsidy = null;
        state.customerMemberLevel = null;
        state.customerBirthdayRule = null;
        state.customerRechargeRule = null;
        state.customerExtInfo = null;
        // The usage counters and flags are reset along with the customer data, so a new customer
        // starts from zero.
        state.pointUseCount = 0;
        state.pointUsed = false;
        state.couponUseCount = 0;
        state.cardUseCount = 0;
    }

    public void clearPassProductList() {
        AppLogger.getInstance().logOperation("SellingMrg clearPassProductList");
        state.productList.clear();
        state.pendingProducts.clear();
        changedProducts.clear();
        state.extraProducts.clear();
        state.extraAmount = BigDecimal.ZERO;
        state.extraItems.clear();

        // The client display is cleared and notified only after all cart lists are empty. It is
        // notified through a direct command, the event bus and the socket.
        ClientDisplayController.send("cls", null, null);

        ClientDisplayEvent event = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(event);

        ClientDisplaySocket.offerEvent(event);
    }

    /**
     * A pending case adds its per-case quantity of this product times the case quantity. For
     * example, 2 cases of 3 each gives 6. Only the first matching component in each case counts. A
     * plain pending line counts only when it is this product.
     */
    public BigDecimal getCaseProductQuantity(SdkProduct sdkProduct) {
        BigDecimal totalQty = BigDecimal.ZERO;

        for (Product pendingProduct : state.pendingProducts) {
            SdkProduct tempCaseProduct = pendingProduct.getSdkProduct();

            List<Product> tempProducts = tempCaseProduct.getCaseProducts();

            if (ListUtils.isNotEmpty(tempProducts)) {
                for (Product p : tempProducts) {
                    if (p.getSdkProduct().equals(sdkProduct)) {
                        totalQty = totalQty.add(p.getQty().multiply(pendingProduct.getQty()));
                        break;
                    }
                }
            } else {
                if (sdkProduct.equals(tempCaseProduct)) {
                    totalQty = totalQty.add(pendingProduct.getQty());
                }
            }
        }
        return totalQty;
    }

    public void clearSelectedState() {
        state.selectedCategory = null;
        state.selectedProduct = null;
        state.selectedAttribute = null;
    }

    public boolean isBalanceWipeHalve(SyncUserOptionExt syncUserOptionExt) {
        // A positive cashier limit always disables halving.
        if (AppSettings.cashierLimit > 0)
            return false;
        // With halving enabled on a multi-cashier setup, a missing option or mode 0 or 2 halves.
        // Otherwise only mode 2 halves, and a missing option does not.
        if (halveWipeEnabled && RamStatic.isMultiCashier()) {
            if (syncUserOptionExt == null) {
                return true;
            } else {
                if (syncUserOptionExt.getBalanceWipeHalveMode() == 0 || syncUserOptionExt.getBalanceWipeHalveMode() == 2)
                    return true;
                else
                    return false;
            }
        } else {
            if (syncUserOptionExt != null) {
                if (syncUserOptionExt.getBalanceWipeHalveMode() == 2)
                    return true;
                else
                    return false;
            }
        }
        return false;
    }


}
