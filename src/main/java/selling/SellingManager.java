/*
 * Holds the sale being rung up and the operations on it: lines in state.salingPlus and
 * state.sellingProducts, customer discounts, appointment, pass-product and coupon data, plus stock
 * checks, category-tree building, discount-result conversion, printing and ticket reversal. A line
 * change edits the list, sets listChanged and cartChanged, runs mergeSalingProducts and
 * splitRefundProducts, and then pauseSale schedules a DelayRecalcTask. recalculateDiscount runs
 * the discount engine, and buildPromotionProducts turns its result into grouped lines. Tokens from
 * nextRecalcToken set the static busy flag so that only the newest run publishes, and runOrQueue
 * holds tasks until busy clears. Much of this state is reached through RamStatic.sdkUserState and
 * static fields.
 */
package selling;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import androidx.annotation.Nullable;
import app.ad.AiAdState;
import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;
import app.config.BackgroundExecutor;
import app.config.ThirdPartyCouponApi;
import app.db.BatchPriceManager;
import app.db.CaseProductItemTable;
import app.db.CategoryOptionDao;
import app.db.CheckProductDao;
import app.db.CustomerPassProductDao;
import app.db.InvoiceSettingsManager;
import app.db.ProductBatchTable;
import app.db.ProductStockManager;
import app.db.ProductTable;
import app.db.ProductTagConverter;
import app.db.ProductTagDao;
import app.db.PromotionComboCategoryDao;
import app.db.PromotionComboGroupDao;
import app.db.QuickCashService;
import app.db.RecommendationCriteriaTable;
import app.db.RecommendationProductTable;
import app.db.RecommendationRuleTable;
import app.db.SqlQueryHelper;
import app.db.TicketDao;
import app.display.AppLogger;
import app.display.AppState;
import app.display.ClientDisplaySocket;
import app.display.TvMarkFun;
import app.display.TvOrderSync;
import app.hang.PosSettings;
import app.hang.SettingsManager;
import app.hang.TicketItemCompressor;
import app.printer.TicketPrintRouter;
import app.promotion.ListUtil;
import app.promotion.PriceAdjustments;
import app.promotion.coupon.CouponPrintHelper;
import app.promotion.coupon.ProductSettings;
import app.rfid.EpcCache;
import app.rfid.ProductEpcKt;
import app.selling.BasketSnapshot;
import app.selling.CouponAmounts;
import app.selling.CasedStockResult;
import app.selling.DelayRecalcTask;
import app.selling.OrderHelper;
import app.selling.ProductUtils;
import app.selling.SellingData;
import app.selling.TicketUtil;
import app.weborder.TakeOutOrderHelper;
import appointment.logic.AppointmentProductConverter;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.domain.CustomerPointExchangeProduct;
import cn.garravan.valririo.checkout.domain.PassProduct;
import core.data.api.entity.customer.CustomerPassProduct;
import cn.garravan.valririo.checkout.domain.PromotionComboGroup;
import cn.garravan.valririo.checkout.util.NumberUtil;
import cn.garravan.valririo.checkout.vo.AdditionalPriceItem;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingBindItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.NormalBasketItem;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.PropertyMergeData;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.checkout.vo.SubjectType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncInvoiceUserSetting;
import cn.garravan.valririo.sync.entity.SyncProductLimitStockSetting;
import cn.garravan.valririo.sync.entity.SyncPromotionComboCategory;
import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.payment_equipment.ThirdPayOrderInfo;
import cn.valririo.www.hardware.printer.oject.CouponPrintJob2;
import cn.valririo.www.hardware.printer.oject.TicketPrintDispatcher;
import cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.GroupPurchaseOrderDetail;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductExtPrice;
import cn.valririo.www.mo.PromotionCouponCodeUseByAppointmentLog;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkSchemeCommission.CommissionForManual;
import cn.valririo.www.mo.SdkSchemeCommission;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyCouponDiscountInfoV2;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.util.AudioUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.AuxiliaryUnitQuantity;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.KdsBakeResult;
import cn.valririo.www.vo.ProductBatchCost;
import cn.valririo.www.vo.ProductStockCheckResult;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductBatchPrice;
import cn.valririo.www.vo.SdkProductTag;
import cn.valririo.www.vo.SdkProductTagGroup;
import cn.valririo.www.vo.SdkProductTagMapping;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRecommenDationCriteria;
import cn.valririo.www.vo.SdkRecommenDationProduct;
import cn.valririo.www.vo.SdkRecommenDationRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketItemStandardPackage;
import com.garsafen.bean.response.FreshAiResponse;
import db.ProductLimitStockDao;
import db.StockLimitDao;
import pos.ticketsync.DisplayHelper;
import app.report.IssueReporter;
import screen.ClientDisplayController;
import events.EventLogger;
import settings.DeleteRecorder;
import tags.ProductTagMapper;
import validation.ProductCheckValidator;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import cn.garravan.valririo.checkout.domain.CustomerPointRule;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The config, pendingTasks, dataSource and recalcTask fields are transient, so they are left out
 * of the serialized form. Static helpers and several instance methods read RamStatic.sdkUserState
 * instead of this, so they act on whichever instance is registered there. Any second instance
 * shares every static field with it, including busy, cancelled, cacheUids,
 * wholesalePendingProducts and logQueue.
 */
public class SellingManager extends SellingState implements Serializable {
    private int stateCode;
    private BigDecimal cachedAmount;
    /**
     * Discount calculator that recalculateDiscount calls for retail modes. It is transient, so it
     * is not written when the object is serialized.
     */
    public transient ConfigManager config = ConfigManager.getInstance();
    public String numberText = "0";
    public long recordUid = 0L;
    public boolean modified = false;
    public List<SdkCurrentPrice> currentPrices = new ArrayList<>();
    public boolean active = false;
    public boolean enabled = true;
    /**
     * Tasks deferred by runOrQueue while a recalculation is running. The field is transient, so it
     * is null after deserialization. Every access goes through getPendingTasks, which recreates
     * the list, and each of those accesses happens while the instance lock is held.
     */
    private transient List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Candidate recommendations that loadRecommendedProducts gathers across all rules.
     * buildRecommendedProducts clears the list first and later skips the entries whose uid is
     * already a main product of the cart.
     */
    private List<SdkProduct> recommendedProducts = new ArrayList<>();

    /**
     * Prunes top-level category options in place for the e-shop view, and prunes the child lists
     * in childrenMap as it goes. loadCategories calls it only when descendants are included and
     * SettingsManager is enabled, after buildCategoryMap has filled the map this method edits.
     */
    private void filterCategoryOptions(List<SdkCategoryOption> list, Map<Long, List<SdkCategoryOption>> childrenMap) {
        // The three lookups run once for the whole list rather than once per option.
        java.util.Set<Long> eShopCategoryIds = ProductTable.getInstance().listCategoryIdsForEShop();
        java.util.Set<Long> tagIds = ProductTable.getInstance().listTagIds();
        boolean hasBarcodeProduct = ProductTable.getInstance().hasNoBarcode();

        java.util.Iterator<SdkCategoryOption> iterator = list.iterator();
        while (iterator.hasNext()) {
            SdkCategoryOption sdkCategoryOption = iterator.next();
            long id = sdkCategoryOption.getSdkCategory().getUid();
            // A positive uid is a real category. It survives only if it or some descendant is an
            // e-shop category. hasMatchedCategory also strips the unmatched descendants from
            // childrenMap while it decides.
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
     * Uses the non-empty RShop display name, otherwise the plain name with null turned into text
     * by safeString. When includeAttributes is set, it appends joinAttributes of attributes 6, 1
     * and 2. Example: name Tea with empty attribute6, attribute1 Large and attribute2 Hot gives
     * Tea(Large,Hot) unless the second attribute is hidden.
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

    /**
     * Wraps one product as a single-line group. buildPromotionProducts reads a group that has a
     * main product as one line, and a group without one as a combo to be numbered.
     */
    private static GroupProduct createGroupProduct(Product product) {
        GroupProduct groupProduct = new GroupProduct();
        groupProduct.setMainProduct(product);
        return groupProduct;
    }

    /**
     * Copies cash-back discount details from the matched source product onto the converted line,
     * but only when the appointment's coupon deductions match the cash-back already spread over
     * all products. basketItemToProduct calls it only while comboEditing, appointmentMode and
     * AppSettings.splitPrintEnabled are all set.
     */
    private static void applyCashBackDetails(Product product, Product sourceProduct, List<Product> products) {
        List<PromotionCouponCodeUseByAppointmentLog> appointmentLogs = RamStatic.sdkUserState.state.appointmentLogs;
        if (ListUtils.isNotEmpty(appointmentLogs) && ListUtils.isNotEmpty(sourceProduct.getDiscountDetails())) {
            // Total deducted through the appointment's coupon logs. Logs with a null deduction are
            // skipped.
            BigDecimal deductionTotal = BigDecimal.ZERO;
            for (PromotionCouponCodeUseByAppointmentLog appointmentLog : appointmentLogs) {
                if (appointmentLog.getDeductionAmount() != null) {
                    deductionTotal = deductionTotal.add(appointmentLog.getDeductionAmount());
                }
            }
            // Cash-back summed over every product in the list, not just this one, so it can be
            // compared with the deduction total.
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
            // Details are copied only when both totals are equal and positive. Example: logs
            // deduct 5 and 3 (8) and the lines carry cash-back of 6 and 2 (8), so copying goes
            // ahead; with cash-back of 7 the method returns and nothing changes.
            if (deductionTotal.signum() <= 0 || deductionTotal.compareTo(cashBackTotal) != 0) {
                return;
            }
            // Works on a copy, so the product's list is replaced at the end rather than edited
            // while it is read.
            List<SdkDiscountDetail> details = product.getDiscountDetails() == null ? new ArrayList<>() : new ArrayList<>(product.getDiscountDetails());
            for (SdkDiscountDetail cashBackDetail : sourceProduct.getDiscountDetails()) {
                if ((DiscountType.PROMOTION_CASH_BACK.name().equals(cashBackDetail.getDiscountType())) && cashBackDetail.getDiscountTotalAmount() != null) {
                    // Only add cash-back details that the product does not carry yet
                    boolean exists = false;
                    // A detail counts as already present when both its rule uid and its promotion
                    // rule user id match. This keeps a second pass from subtracting the same
                    // cash-back twice.
                    for (SdkDiscountDetail existing : details) {
                        if (existing.getDiscountRuleUid() == cashBackDetail.getDiscountRuleUid() && existing.getPromotionRuleUserId() == cashBackDetail.getPromotionRuleUserId()) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        details.add(cashBackDetail);
                        // Each newly added cash-back detail lowers the line amount by its total.
                        // Example: a line of 30 with a cash-back detail of 5 ends at 25.
                        product.setAmount(product.getAmount().subtract(cashBackDetail.getDiscountTotalAmount()));
                    }
                }
            }
            product.setDiscountDetails(details);
        }
    }

    /**
     * Groups the lines of one combo promotion under the discount model key. The first product of a
     * key creates the GroupProduct and fills it from the combo configuration, and later products
     * are appended to it. Only the creating call returns the group, so the caller lists each group
     * once.
     */
    private static GroupProduct buildComboGroup(Map<Long, SdkPromotionComboGroup> comboGroupMap, Map<String, GroupProduct> groupMap, Product product, DiscountCompositeGroup discountCompositeGroup) {
        DiscountModel discountModel = discountCompositeGroup.getDiscountModel();
        PromotionComboGroup promotionComboGroup = (PromotionComboGroup) discountModel.getPromotionRuleConfiguration();
        String key = discountModel.getModelKey();
        GroupProduct groupProduct = groupMap.get(key);
        if (groupProduct == null) {
            long promotionRuleId = promotionComboGroup.getPromotionRule().getUid();
            SdkPromotionComboGroup sdkPromotionComboGroup = comboGroupMap.get(promotionRuleId);
            if (sdkPromotionComboGroup == null) {
                // The configuration is looked up once per promotion rule within one
                // collectDiscountGroups pass. A missing row is cached as an empty
                // SdkPromotionComboGroup, so it is not queried again in that pass.
                List<SdkPromotionComboGroup> list = PromotionComboGroupDao.getInstance().query("promotionRuleUid=?", new String[]{"" + promotionRuleId});
                sdkPromotionComboGroup = list != null && !list.isEmpty() ? list.get(0) : new SdkPromotionComboGroup();
                comboGroupMap.put(promotionRuleId, sdkPromotionComboGroup);
            }
            groupProduct = new GroupProduct();
            groupProduct.setGroupUid(promotionComboGroup.getUid());
            groupProduct.setGroupName(promotionComboGroup.getComboName());
            groupProduct.setPromotionComboGroup(sdkPromotionComboGroup);
            groupProduct.setGroupType("PROMOTION_COMBO");
            // The group quantity is the number of times the combo was applied. The subtotal is the
            // group's total money, and the original price counts only the Goods subject.
            groupProduct.setGroupQty(new BigDecimal(discountCompositeGroup.getUseCount()));
            groupProduct.setGroupSubtotal(discountCompositeGroup.getTotalMoney(null, null));
            groupProduct.setGroupOriginalPrice(discountCompositeGroup.getTotalMoney(null, SubjectType.Goods));
            groupMap.put(key, groupProduct);
            // The creating product becomes the first member, and returning the group tells the
            // caller to add it to its list.
            groupProduct.getGroupProducts().add(product);
            return groupProduct;
        }
        // Later members join the existing group, and the null return tells the caller not to list
        // the group a second time.
        groupProduct.getGroupProducts().add(product);
        return null;
    }

    /**
     * Removes category options that would show no sellable products. It works on the current
     * top-level option through the caller's iterator and on its child list from childrenMap.
     * buildCategoryMap calls it right after filling the option's children.
     */
    private void filterCategoryByStock(Map<Long, List<SdkCategoryOption>> childrenMap, Iterator<SdkCategoryOption> iterator, SdkCategoryOption sdkCategoryOption, List<SdkCategoryOption> list) {
        // The filter runs only for the two app names it checks, and for the second one only when
        // AppSettings.categoryStockFilter is set. In every other case the method returns at once.
        if (!AppSettings.appName.equalsIgnoreCase("elc") && (!AppSettings.appName.equalsIgnoreCase("tyro") || !AppSettings.categoryStockFilter)) {
            return;
        }
        long optionId = sdkCategoryOption.getSdkCategory().getUid();
        // The combo pseudo-category is kept only while this instance has promotion combo groups.
        if (optionId == -998) {
            if (this.promotionComboGroups.size() == 0) {
                iterator.remove();
            }
            return;
        }
        // The pass-product pseudo-category is always removed under this filter.
        if (optionId == -997) {
            iterator.remove();
            return;
        }
        ProductTable productTable = ProductTable.getInstance();
        int i = RamStatic.sdkUserState.saleMode;
        boolean specialMode = this.isSpecialMode();
        long[] ids = new long[]{optionId};
        // Asks whether the category itself has enabled products. The cursor is read only for its
        // count and is closed right away.
        Cursor cursor = productTable.queryCategoryEnabled(Collections.singletonList(ids[0]), false);
        boolean hasProducts = cursor.getCount() > 0;
        cursor.close();
        // With no children and no own products, the option is removed (else branch). With no
        // children but own products, nothing happens.
        if (!ListUtils.isEmpty(list) || hasProducts) {
            if (ListUtils.isNotEmpty(list)) {
                // Drop children without products until the first child that has some
                Iterator<SdkCategoryOption> childIterator = list.iterator();
                // Only the leading children without products are removed, both from the list and
                // from childrenMap. The scan stops at the first child that has products, so later
                // children are not checked. Example: children A (empty), B (has products), C
                // (empty) leave B and C.
                while (childIterator.hasNext()) {
                    SdkCategoryOption child = childIterator.next();
                    productTable = ProductTable.getInstance();
                    i = RamStatic.sdkUserState.saleMode;
                    specialMode = this.isSpecialMode();
                    ids = new long[]{child.getSdkCategory().getUid()};
                    cursor = productTable.queryCategoryEnabled(Collections.singletonList(ids[0]), false);
                    if (cursor.getCount() > 0) {
                        cursor.close();
                        break;
                    }
                    childIterator.remove();
                    childrenMap.remove(child.getCategoryUid());
                    cursor.close();
                }
                // The parent stays when it has products itself or when any child is left after the
                // trim.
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
     * Chooses the grouping by the discount model type of the item's master composite group: combo,
     * promotion group, or a single-line group when there is no composite group or the type is
     * another one.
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
        // A null basket item leaves both keys at zero, and the loop skips every candidate, so the
        // result is null.
        long basketProductUid = 0L;
        long basketBatchUid = 0L;
        if (basketItem != null) {
            basketProductUid = basketItem.getProductUid();
            basketBatchUid = basketItem.getBatchUid();
        }
        Product uidMatch = null;
        Product batchMatch = null;
        for (Product candidate : list) {
            if (basketItem == null || candidate == null) continue;
            Long batchAddUid = candidate.getBatchAddUid();
            if (batchAddUid == null) {
                // A candidate without a batch add uid cannot be matched. It is reported twice
                // under the same code, once with its name, its position and the static cancelled
                // flag and once with the click trace, and then skipped.
                IssueReporter.report(candidate.getSdkProduct().getName() + "的batchAddUid等于null，商品总数：" + list.size() + "，商品序号：" + list.indexOf(candidate) + "，isCancelled：" + cancelled, "9001", null, null);
                IssueReporter.report(ClickGuard.getTrace(), "9001", null, null);
                continue;
            }
            SdkProduct sdkProduct = candidate.getSdkProduct();
            long matchProductUid = sdkProduct != null ? sdkProduct.getUid() : 0L;
            // The first candidate with the basket's product uid is remembered. A candidate whose
            // batch add uid also matches is returned at once.
            if (basketProductUid > 0L && basketProductUid == matchProductUid) {
                if (uidMatch == null) {
                    uidMatch = candidate;
                }
                if (basketBatchUid == batchAddUid.longValue()) {
                    return candidate;
                }
            }
            // Independently, the first candidate whose batch add uid equals the basket's batch uid
            // is remembered, whatever its product uid.
            if (basketBatchUid != batchAddUid.longValue() || batchMatch != null) continue;
            batchMatch = candidate;
        }
        // When the two fallbacks disagree, the product-uid match wins and a report is sent.
        // Example: basket product 5 with batch 9, candidates P5 in batch 3 and P7 in batch 9,
        // gives P5 plus a report.
        if (uidMatch != null) {
            if (batchMatch == null) return uidMatch;
            if (uidMatch == batchMatch) return uidMatch;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("batchAddUid匹配到不同商品，改用productUid兜底，basketProductUid=")
                    .append(basketProductUid)
                    .append("，basketBatchUid=")
                    .append(basketBatchUid);
            IssueReporter.report(stringBuilder.toString(), "9001", null, null);
            return uidMatch;
        }
        // Without a uid match, the batch match is used. It is reported when the basket had a
        // positive product uid and the batch match carries a different one, but it is still
        // returned.
        if (batchMatch == null) return null;
        if (basketProductUid <= 0L) return batchMatch;
        if (batchMatch.getSdkProduct() == null) return batchMatch;
        if (batchMatch.getSdkProduct().getUid() == basketProductUid) return batchMatch;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("batchAddUid匹配商品uid不一致，使用batch兜底，basketProductUid=")
                .append(basketProductUid)
                .append("，matchProductUid=")
                .append(batchMatch.getSdkProduct().getUid());
        IssueReporter.report(stringBuilder.toString(), "9001", null, null);
        return batchMatch;
    }

    /**
     * True only in sale mode 2 when the feature switch allows that mode, the shared state is not
     * marked dirty and AppSettings.disableModeTwo is off.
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

    /**
     * Groups the lines of a standard promotion group by model key. When the key is null or "0",
     * the product's group batch uid becomes the key, so lines of one applied group still meet. As
     * in buildComboGroup, only the creating call returns the group.
     */
    private static GroupProduct buildPromotionGroup(Map<String, GroupProduct> groupMap, Product product, DiscountCompositeGroup discountCompositeGroup) {
        String key = discountCompositeGroup.getDiscountModel().getModelKey();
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
            // The group quantity is the group's expected quantity, not its use count as for
            // combos.
            groupProduct.setGroupQty(new BigDecimal(discountCompositeGroup.getExpectedQuantity()));
            groupProduct.setGroupSubtotal(discountCompositeGroup.getTotalMoney(null, null));
            // The original price comes from the first bind item of the first expected rule item.
            // This needs at least one expected rule item, and the price stays unset when that item
            // has no bind items.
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
     * Returns "(text)" for non-empty input and "" for null or empty input.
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
     * Builds the bracketed spec text. A non-empty attribute6 is used alone. Otherwise attribute1
     * and attribute2 are joined by a comma, after "y" or "n" flag values (any case) are dropped
     * and attribute2 is hidden in single-spec or spec-trim mode. Example: ("", "Red", "XL") gives
     * (Red,XL), ("", "Y", "XL") gives (XL), and two empty values give "".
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
        attribute1 = attribute1 != null && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n") ? attribute1 : null;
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
     * Recreates the transient task list after deserialization. Callers hold the instance lock, so
     * the null check and the creation do not race.
     */
    private List<Runnable> getPendingTasks() {
        if (this.pendingTasks == null) {
            this.pendingTasks = new ArrayList<>();
        }
        return this.pendingTasks;
    }

    /**
     * Turns a discount result into groups of Product lines, following the basket item order. Each
     * basket item is converted against the selected products, and items with no matching product
     * are skipped. The result is empty when discountResult is null. buildPromotionProducts numbers
     * the groups afterwards.
     */
    private static CopyOnWriteArrayList<GroupProduct> collectDiscountGroups(DiscountResult discountResult, List<Product> selectedProducts, SellingData sellingData, ConfigManager configManager) {
        AppLogger.debug("AppConfig.shoppingCarCombined = " + AppSettings.shoppingCarCombined);
        CopyOnWriteArrayList<GroupProduct> copyOnWriteArrayList = new CopyOnWriteArrayList<>();
        HashMap<String, GroupProduct> groupMap = new HashMap<>();
        HashMap<Long, SdkPromotionComboGroup> comboConfigMap = new HashMap<>();
        if (discountResult != null) {
            List<BasketItem> basketItems = discountResult.getDiscountBasketItems();
            // Collects products per business uid, so that duplicates can be given distinct uids
            // after the loop.
            HashMap<Long, List<Product>> subProductMap = new HashMap<>(basketItems.size());
            for (BasketItem basketItem : basketItems) {
                DiscountCompositeGroup discountCompositeGroup = basketItem.getMasterDiscountCompositeGroup();
                Product product = SellingManager.basketItemToProduct(basketItem, selectedProducts, discountCompositeGroup);
                if (product == null) continue;
                AppLogger.debug("product = " + product.getSdkProduct().getName() + ", qty = " + basketItem.getQuantity());
                // A product that still carries a group batch uid but no longer has a combo or
                // group discount is detached from its former group before grouping.
                if (product.getGroupBatchUId() != 0L
                        && !product.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)
                        && !product.getDiscountTypes().contains(DiscountType.PROMOTION_GROUP)) {
                    product.setGroupBatchUId(0L);
                }
                // Only a newly created group comes back non-null, so each group is listed once.
                GroupProduct groupProduct = groupByModelType(comboConfigMap, groupMap, product, discountCompositeGroup);
                if (groupProduct != null) {
                    copyOnWriteArrayList.add(groupProduct);
                }
                Long businessUid = product.getBusinessUid();
                List<Product> subProducts = subProductMap.get(businessUid);
                // Products without a business uid are not tracked for renumbering.
                if (businessUid == null) continue;
                if (subProducts == null) {
                    subProducts = new ArrayList<>(4);
                    subProducts.add(product);
                    subProductMap.put(businessUid, subProducts);
                    continue;
                }
                subProducts.add(product);
            }
            // When several lines share one business uid, every one of them gets a fresh business
            // uid and batch add uid, so they become distinct lines. Example: two lines with
            // business uid 7 end with two different new uids.
            for (List<Product> list : subProductMap.values()) {
                if (list.size() <= 1) continue;
                for (int i = 0; i < list.size(); ++i) {
                    Product product = list.get(i);
                    if (product.getBusinessUid() != null) {
                        product.setBusinessUid(MoneyUtil.nextUid());
                    }
                    product.setBatchAddUid(MoneyUtil.nextUid());
                }
                // The config is marked changed only when the sale is linked to an order or a
                // ticket.
                if (RamStatic.sdkUserState.state.linkedOrder == null && RamStatic.sdkUserState.state.linkedTicket == null) continue;
                RamStatic.sdkUserState.config.setChanged(true);
            }
        }
        return copyOnWriteArrayList;
    }

    /**
     * True when any non-null coupon has type 3 or 5, or a source type that ItemAmountUtil counts
     * as third party, either on the coupon itself or on its promotion coupon. buildComboGroups
     * uses this to tighten merging.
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
     * Returns the first line of the shared sale that needs traceability codes and whose code count
     * differs from its quantity. When selling below zero is off, a line whose quantity exceeds its
     * product's stock is passed over. Example: quantity 3 with 2 codes is returned, quantity 3
     * with 3 codes is skipped, and a line with no codes is returned.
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
     * Depth-first check of whether a category or any of its descendants is an e-shop category.
     * Unmatched children are removed from their list in childrenMap, and an emptied list is
     * removed from the map, so the map ends holding only matched branches.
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
     * Adds the enabled products named by a recommendation rule to recommendedProducts. A rule with
     * no product rows adds nothing.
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
                // Duplicates are skipped through SdkProduct.equals, so a product named by several
                // rules appears once.
                if (1 == sdkProduct.getEnable() && !this.recommendedProducts.contains(sdkProduct)) {
                    this.recommendedProducts.add(sdkProduct);
                }
            }
        }
    }

    /**
     * Same search as findTraceabilityProduct, without the stock test: the first traceable line
     * whose code count differs from its quantity, or that has no codes.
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
     * True for sale mode 9 unless type nine is excluded, for mode 4 unless spec-trim mode is on,
     * and for modes 3 and 14. In each case the restriction must be off or overridden, and the
     * feature must not be blocked.
     */
    public static boolean isPrintMode(int i) {
        return (i == 9 && !FeatureSwitch.isTypeNineExcluded() || i == 4 && !FeatureSwitch.isSpecTrimMode() || i == 3 || i == 14) && (!FeatureSwitch.isRestricted() || FeatureSwitch.isRestrictionOverridden()) && !FeatureSwitch.isBlocked();
    }

    /**
     * Product uids of the cart's single-line groups, rebuilt by buildRecommendedProducts and read
     * by applyIncludedRules. Because the list is static, every instance shares it.
     */
    public static List<Long> cacheUids = new ArrayList<Long>();
    public HashMap<Long, List<Product>> productGroups;
    public boolean isHangReceipt = false;
    public boolean appointmentMode = false;
    /** The sale was opened from a table (table service): its held order goes when it is paid. */
    public boolean tableMode = false;
    /** Uid of the online payment of the sale being rung up. */
    public long onlinePayUid;
    /** The receipt option chosen for this sale (0 the normal receipt). */
    public int printOption;
    /**
     * Checked with appointmentMode in basketItemToProduct to decide whether cash-back details are
     * copied. resetDiscountState clears it.
     */
    public boolean comboEditing = false;
    /**
     * In restaurant mode it picks which list set is used: addProduct restarts from editedPlus
     * instead of originalPlus, saveProductsToState writes the dirty lists, and the refund sign of
     * batch additions flips.
     */
    public boolean dataDirty = false;
    /**
     * Set by every line change. splitRefundProducts keeps the sale side of the cart while it is
     * set, and the negated refund side when it is not.
     */
    public boolean listChanged = false;
    public boolean cartChanged = false;
    public boolean invoiceFlag = false;
    public boolean cardFlag = false;
    public boolean halveWipeEnabled = false;
    // the sale's mode, 2 = a return (PopCheckoutDiscountInput)
    public int sellingMode;

    /**
     * Created on the first checkStock call that gets past the disabled check. getQuantityOrDefault
     * asks it for quantities held elsewhere, so it must exist before that lookup.
     */
    private ProductSettings helper;
    /**
     * Lines whose counted quantity changed, kept in order. recordChangedProduct finds them through
     * Product.equals, and getTotalQuantity() adds up their quantities.
     */
    public List<Product> changedProducts = new LinkedList<Product>();


    /**
     * Token of the newest recalculation. It is written under the instance lock by nextRecalcToken
     * and runPendingActions, and read by isCurrentVersion and runPendingTasks.
     */
    private volatile long publishedRevision = 0;
    /**
     * Tag uids of the cart's main products, collected by buildRecommendedProducts and read by
     * applyProductTagRules.
     */
    private List<Long> includedTagUids = new ArrayList<>();

    /**
     * Loads combo groups from the DAO and sorts them: groups with a promotion rule come first,
     * ordered by rule sort value, with a null sort value after any number and ties between null
     * values broken by rule id. Example: sort values 3, null and 1 come out as 1, 3, null.
     */
    public List<SdkPromotionComboGroup> getPromotionComboGroups(boolean filterSelected, Long categoryUid,
                                                                List<Long> productUids, boolean adjustMax) {
        List<SdkPromotionComboGroup> result = PromotionComboGroupDao.getInstance().findGroups(filterSelected, categoryUid, productUids);

        if (ListUtils.isNotEmpty(result)) {
            Collections.sort(result, new Comparator<SdkPromotionComboGroup>() {
                @Override
                public int compare(SdkPromotionComboGroup o1, SdkPromotionComboGroup o2) {
                    // A group without a promotion rule goes after one with a rule, and two such
                    // groups compare equal.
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
                                    // Equal sort values compare as 0, so those groups keep their
                                    // query order, since Collections.sort is stable.
                                    return sortValue1 - sortValue2;
                                }
                            }
                        }
                    }
                }
            });
        }

        // When adjustMax is set, the sorted list passes through SettingsManager.adjustGroups
        // before it is returned.
        return adjustMax ? SettingsManager.getInstance().adjustGroups(result) : result;
    }

    /**
     * True while no newer token has been issued since requestId. Background recalculations use it
     * to drop results that a later change has made stale.
     */
    public synchronized boolean isCurrentVersion(long requestId) {
        return publishedRevision == requestId;
    }

    /**
     * Sets state.discount from the customer's category when it has one with a non-zero uid,
     * otherwise from the customer's own discount. Without a customer it uses
     * MoneyUtil.DEFAULT_DISCOUNT. The static overload writes customerDiscount instead.
     */
    public void applyCustomerDiscount() {
        ///计算默认折扣
        state.defaultDiscountApplied = true;
        if (state.customer != null) {
            SdkCustomerCategory category = state.customer.getSdkCustomerCategory();
            if ((category == null) || category.getUid() == 0) {
                state.discount = state.customer.getDiscount();
            } else {
                state.discount = category.getDiscount();
            }
        } else {
            state.discount = MoneyUtil.DEFAULT_DISCOUNT;
        }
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
        // The result starts as passing, and each early return below keeps it that way. Only a
        // failed comparison or a missing stock value sets it to false, so every exemption has to
        // come before the checks.
        ProductStockCheckResult result = new ProductStockCheckResult(true);

        if (isStockCheckDisabled()) {
            return result;
        }

        // Created on first use, because getQuantityOrDefault needs it for quantities held outside
        // the cart.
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

        // totalStockCheck means the product has a sell-state row. caseStockCheck means it must be
        // judged through case stock. Both can change below.
        boolean totalStockCheck = false;
        boolean caseStockCheck = false;

        //是否开启套组库存
        boolean caseJudgeForProductStock = false;
        // Selling below zero on: a case product with attribute9 "5" that has item rows is judged
        // by its item product. Selling below zero off: an already-cased product passes at once,
        // and an item of a case product is case-checked unless items are excluded.
        if (RamStatic.userOption != null && RamStatic.userOption.getStockBelowZero() != 0) {
            if (AppSettings.caseStockJudgeForProductStock && Integer.valueOf(5).toString().equals(sdkProduct.getAttribute9())
                    && (CaseProductItemTable.getInstance().exists("caseProductUid=?", new String[]{sdkProduct.getUid() + ""}))) {
                caseJudgeForProductStock = true;
            }
        } else {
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

        // With no case check set yet, stock check mode 1 or retail looks for a sell-state row, and
        // finding one turns on both flags.
        if (!caseStockCheck && (AppSettings.stockCheckMode == 1 || FeatureSwitch.isRetail())) {
            totalStockCheck = SqlQueryHelper.getInstance().exists("productUid=? AND sellState=?", new String[]{sdkProduct.getUid() + "", "1"});

            if (totalStockCheck) {
                caseStockCheck = totalStockCheck;
            }
        }

        // The scope of the sell-below-zero ban in the listed industries. It covers all products
        // minus excluded ones, or the included categories minus excluded products when categories
        // are set, or the included products only. A product outside the scope passes. Example: not
        // include-all with 3 categories gives limitType 1.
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

        // Only these sale modes check stock: 1 and 6, mode 2 with stock authority, and modes 14 or
        // 4 with the special stock check. Any other mode passes.
        if (saleMode == 1
                || saleMode == 6
                || (saleMode == 2 && RamStatic.sdkUserState.allowStockAuth)
                || ((saleMode == 14 || saleMode == 4) && AppSettings.specialStockCheck)) {
            // Quantities are compared only when selling below zero is on, attribute9 is "1" or
            // "3", the check is forced, or the case check was chosen above.
            if ((RamStatic.userOption != null && RamStatic.userOption.getStockBelowZero() == 1)
                    || "1".equals(sdkProduct.getAttribute9()) || "3".equals(sdkProduct.getAttribute9()) || AppSettings.forceCheckStockBelowZero || caseStockCheck) {
                // Quantity of this product already in state.salingPlus, counting case components
                // and case item rows through getTotalQuantity(SdkProduct).
                BigDecimal existingQty = getTotalQuantity(sdkProduct);

                List<Product> productList = null;
                if (!totalStockCheck) {//套组分步
                    productList = sdkProduct.getCaseProducts();
                }
                boolean hasRemain = ListUtils.isNotEmpty(productList);

                // Each component of a case product is checked, so the result lists every component
                // that is short. Example: component quantity 2 with 3 cases added and 1 already
                // pending needs 7; stock 10 with 4 held elsewhere leaves 6, so the check fails.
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

                        ItemAmountUtil.recordShortage(sdkProduct, otherQty);
                        result.setResult(false);
                        result.addCaseProduct(sdkProductItem);
                    }

                    return result;
                }

                // The case is checked through its item product's stock. If no item row is found,
                // the product passes; if its item product is not in the table, it fails.
                if (caseJudgeForProductStock) {
                    SdkCaseProductItemForRetail itemForRetail = CaseProductItemTable.getInstance().findByCaseProductUid(sdkProduct.getUid());
                    if (itemForRetail != null) {
                        SdkProduct caseProduct = ProductTable.getInstance().searchOneRow("uid=?", new String[]{itemForRetail.getCaseItemProductUid() + ""});
                        if (caseProduct == null) {
                            result.setResult(false);
                            return result;
                        }
                        // Need is the item quantity per case times the cases added, plus the item
                        // product's quantity already in resultProducts, counted by sumProductQty.
                        // Example: 6 per case, 2 cases and 3 in the sale need 15.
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

                // A combo passes when any enabled member is a no-stock product or has positive
                // stock, without checking the quantity. It fails when none qualifies.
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

                // A no-stock product passes unless the sell-state check applies, in which case it
                // fails. When no-stock cases are allowed and the sell-state check applies, it
                // falls through to the quantity check.
                if (sdkProduct.getNoStock() == 1 && (!AppSettings.allowNoStockCase || !totalStockCheck)) {
                    if (totalStockCheck) {
                        result.setResult(false);
                    }
                    return result;
                }

                // The quantity after this addition: what the cart already holds plus the new
                // amount.
                BigDecimal totalQty = existingQty.add(quantity);

                // A missing stock value is treated as a shortage.
                if (sdkProduct.getStockWhenSellCheck() == null) {
                    result.setResult(false);
                    return result;
                }

                //其他场景也影响到库存
                BigDecimal otherQty = getQuantityOrDefault(sdkProduct.getUid(), casedQuantityMap);
                // Example: 4 in the cart plus 2 added is 6. Stock 8 with 3 held elsewhere leaves
                // 5, so the product fails and the shortage is recorded.
                boolean withinStock = totalQty.compareTo(sdkProduct.getStockWhenSellCheck().subtract(otherQty)) <= 0;

                if (!withinStock) {
                    ItemAmountUtil.recordShortage(sdkProduct, otherQty);
                    result.setResult(false);
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * True only when stock check mode is neither 0 nor 2, and either the sale mode is 7 or 3 or,
     * outside mode 1, the sale mode is 5, 9 or 4. In stock check mode 1, mode 3 is left out when
     * the shared state holds the store authority. Example: mode 1 with sale mode 5 gives false.
     */
    public boolean isSpecialMode() {
        boolean validateStock = false;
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

    /**
     * Checks stock for a product and then for the products its attributes consume. The main
     * product is checked first, and any failure, or a disabled check, returns at once. The
     * per-flavor check runs only for a positive custom weight, and it stops at the first short
     * product, recording that product and its quantity in the result.
     */
    public CasedStockResult checkStockWithAttributes(CasedStockResult.CaseTracker caseTracker, SdkProduct sdkProduct,
                                                        BigDecimal qty, List<SdkProductAttribute> sdkProductAttributes,
                                                        BigDecimal customWeightInGrams, List<Product> pendingProducts, Product... comboAddedProducts) {
        CasedStockResult result = new CasedStockResult(checkStock(sdkProduct, qty), caseTracker);
        if (!result.isResult() || isStockCheckDisabled()) {
            return result;
        }

        if (customWeightInGrams == null || customWeightInGrams.signum() <= 0) {
            return result;
        }

        // Attribute quantities already used by the lines in state.productList and by the pending
        // products, leaving out the lines being edited, then adding the new attributes scaled by
        // the custom weight.
        Map<Long, BigDecimal> amounts = sumTagPrices(state.productList, pendingProducts, comboAddedProducts);
        ProductUtils.mergeInto(amounts, ProductUtils.collectFlavorQuantities(sdkProductAttributes, customWeightInGrams));
        // Quantities of the edited lines and of the pending lines, which ProductUtils.netQuantity
        // uses to subtract what is already counted.
        Map<Long, BigDecimal> listProductQTys = sumProductQuantities(comboAddedProducts);
        Map<Long, BigDecimal> existQtyMap = sumQuantities(pendingProducts);

        ProductTable repository = ProductTable.getInstance();

        for (Map.Entry<Long, BigDecimal> entry : amounts.entrySet()) {
            SdkProduct tempSdkProduct = repository.findEnabledByUid(entry.getKey());

            if (tempSdkProduct == null) {
                continue;
            }

            // The tracker is told about every product an attribute draws on, even when that
            // product then passes its check.
            if (caseTracker != null) {
                caseTracker.markCased(tempSdkProduct);
            }

            BigDecimal addingQty = entry.getValue();
            addingQty = ProductUtils.netQuantity(entry.getKey(), addingQty, sdkProduct.getUid(), customWeightInGrams, existQtyMap, listProductQTys);

            // Uses the two-argument checkStock, so quantities held elsewhere come from the
            // ProductSettings helper.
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
     * Sum of the counted quantities in changedProducts. An empty list gives zero.
     */
    public BigDecimal getTotalQuantity() {
        BigDecimal quantity = BigDecimal.ZERO;
        for (Product item : changedProducts) {
            quantity = quantity.add(item.getQty());
        }

        return quantity;
    }

    /**
     * Matches the pass product's uid against the promotion pass product uid of each pass card sold
     * in the shared sale.
     */
    public boolean isPromotionPassProduct(PassProduct passProduct) {
        if (ListUtils.isNotEmpty(RamStatic.sdkUserState.promotionPassProducts)) {
            for (Product promotionPassProduct : RamStatic.sdkUserState.promotionPassProducts) {
                if (promotionPassProduct.getPromotionPassProductUid() == passProduct.getUid()) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Clears the discount rule and its reason, authorizer and remark, and leaves appointment mode
     * and combo editing.
     */
    public void resetDiscountState() {
        appointmentMode = false;
        state.discountRule = null;
        state.discountReason = null;
        state.discountAuthorizer = null;
        state.discountRemark = null;
        comboEditing = false;
    }

    /** Stock is not checked at all when the stock check setting is off. */
    private boolean isStockCheckDisabled() {
        return !AppSettings.stockCheckEnabled;
    }

    /**
     * Restaurant behavior applies only in sale mode 2 with the restaurant switch on. It changes
     * splitRefundProducts, matchesSign, addProduct and saveProductsToState.
     */
    public boolean isRestaurantMode() {
        return saleMode == 2 && FeatureSwitch.isRestaurant();
    }

    /**
     * Drops the customer and every customer-derived collection, and zeroes the point, coupon and
     * card use counts. clearSelling calls it when clearCustomer is set.
     */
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
        state.pointUseCount = 0;
        state.pointUsed = false;
        state.couponUseCount = 0;
        state.cardUseCount = 0;
    }

    /**
     * Empties the line lists and extra charges, then tells the customer display to clear through
     * the display controller, the event bus and the display socket, the same three channels
     * clearSelling uses.
     */
    public void clearPassProductList() {
        AppLogger.getInstance().logOperation("SellingMrg clearPassProductList");
        state.productList.clear();
        state.pendingProducts.clear();
        changedProducts.clear();
        state.extraProducts.clear();
        state.extraAmount = BigDecimal.ZERO;
        state.extraItems.clear();

        ClientDisplayController.send("cls", null, null);

        ClientDisplayEvent event = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(event);

        ClientDisplaySocket.offerEvent(event);
    }

    /**
     * Quantity of sdkProduct held by state.pendingProducts. A pending case product adds component
     * quantity times pending quantity for its first matching component, and any other pending line
     * adds its own quantity when it is the same product. Example: 2 pending cases of 6 give 12.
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

    /**
     * False whenever a cashier limit is set. With halving enabled on a multi-cashier setup, it is
     * true without extension options or when the mode is 0 or 2. Otherwise it is true only when
     * the extension mode is 2.
     */
    public boolean isBalanceWipeHalve(SyncUserOptionExt syncUserOptionExt) {
        if (AppSettings.cashierLimit > 0)
            return false;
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

    /**
     * Pending wholesale lines shared by every instance. clearSelling empties them.
     */
    public static List<Product> wholesalePendingProducts = new LinkedList<>();
    /**
     * Set by nextRecalcToken while a recalculation is pending, and cleared by runPendingTasks with
     * the current token or by runPendingActions. runOrQueue defers tasks while it is set, and
     * splitRefundProducts and wholesale delay mode skip work.
     */
    public static volatile boolean busy = false;

    /**
     * Shared queue that clearSelling and clearPendingQueue empty.
     */
    public static Queue<String> logQueue = new ConcurrentLinkedQueue<>();
    private ProductSettings productSettings;

    public Long currentUid;

    private long lastActionTime;

    public boolean autoDiscount = false;
    public boolean discountApplied = false;

    public boolean needsRefresh = false;

    public long lastId = 0;
    public String memo = "";
    public boolean needRecalc = false;

    /**
     * Static, so assignments through this in clearSelling and the constructor reset it for every
     * instance. restoreFromTicket sets it, and findMatchingProduct includes it in its report.
     */
    public static boolean cancelled = false;
    public Product lastProduct;

    public long cashierUid = 0;
    public List<Product> allProducts = new ArrayList<>();
    /**
     * Starts at -1, which no caller shown here changes.
     */
    public long pendingPassUid = -1;
    public BigDecimal manualDiscount = BigDecimal.ZERO;
    public boolean cashFlag = false;
    /** The cashier was authorised to sell beyond stock (wholesale mode 2). */
    public boolean allowStockAuth = false;
    /** The cashier holds the store authority that lifts stock check mode 1 in mode 3. */
    public boolean hasStoreAuth = false;
    /** Pass cards sold in this sale as promotion products. */
    public List<Product> promotionPassProducts = new ArrayList<>();
    public boolean inSale = false;

    public boolean flagR = false;

    public boolean hasCoupon = false;
    /** Whether the count popups hide the unit choice. */
    public boolean hideUnitSelect = false;
    /**
     * clearSelling resets it to -1.
     */
    public int selectedIndex;

    public List<SdkTicketPayment> payments;

    public volatile String lastLog = "";
    private BigDecimal totalAmount = amount = BigDecimal.ZERO;

    private int discountMode;
    public LinkedHashMap<String, Product> productsByKey = new LinkedHashMap<>();
    private BigDecimal savedManualDiscount;

    /**
     * Resets the whole sale. clearCustomer also clears the customer and discount rate,
     * clearDisplay sends the clear command to the customer display, resetDiscount clears the
     * order-wide discounts, and clearProductGroups drops the current prices. resetDiscount is
     * unboxed, so it must not be null. The bus and socket clear events are sent in every case.
     */
    public void clearSelling(
            boolean clearCustomer,
            boolean clearDisplay,
            String fromTag,
            Boolean resetDiscount,
            boolean clearProductGroups) {

        AppLogger.getInstance().log(fromTag + " clearSellingList");

        // Records the line count before anything is cleared, so a trace of the state before
        // clearing survives.
        recordTrace("clearSellingList fromTag=" + fromTag + " beforeClear");

        this.needsRefresh = false;
        // Assigns the static cancelled flag, so the reset applies to every instance.
        this.cancelled = false;
        this.isHangReceipt = false;

        state.sellingProducts.clear();
        state.resultProducts.clear();
        // the lists the main screen copies resultProducts into go with it
        state.products.clear();
        state.cartProducts.clear();
        this.clearCartTotals();
        this.changedProducts.clear();
        wholesalePendingProducts.clear();
        state.removedProducts.clear();
        state.extraItems.clear();

        this.hangReceipt = null;
        // totalAmount, totalQty and amount are set to the same zero object, which is fine because
        // BigDecimal is immutable.
        state.totalAmount = state.totalQty = state.amount = BigDecimal.ZERO;
        state.amountText = "0";

        this.lastId = 0;
        this.memo = "";
        this.needRecalc = false;

        if (clearProductGroups) {
            this.currentPrices.clear();
        }

        if (clearCustomer) {
            this.clearCustomerState();
            state.discountRate = MoneyUtil.DEFAULT_VALUE;
            RamStatic.onCustomerCleared();
        }

        currentProduct = null;
        state.attachment = null;
        state.discountAmount = state.promotionAmount = BigDecimal.ZERO;
        this.lastProduct = null;
        selectedIndex = -1;
        state.couponCount = 0;
        state.pointEnabled = false;
        state.couponEnabled = false;

        state.customerCount = 0;
        state.peopleCount = 0;
        state.serviceFee = state.deliveryFee = BigDecimal.ZERO;
        state.guider = null;
        state.guiders = null;
        state.customerDiscount = MoneyUtil.DEFAULT_VALUE;
        state.customerCategory = null;
        state.payment = null;
        state.amountText = "0";
        state.takeoutInfo = null;
        this.cashierUid = 0;
        this.payments = new ArrayList<>(2);
        state.markNoInfo = null;
        this.groupProducts.clear();
        state.appliedCoupons.clear();
        // A fresh expected-match rule, so matches from the old sale cannot steer the next
        // calculation.
        state.expectedMatchingRule = new ExpectedMatchingRule();

        if (resetDiscount) {
            state.discountType = 0;
            // the whole-order discount and a typed rounding were the sale's own
            state.entireDiscount = BigDecimal.ZERO;
            state.orderDiscount = null;
        }

        state.matchedRule = null;
        this.resetDiscountState();

        state.customerPassProductUids.clear();

        state.sourceOrder = null;
        state.sourceOrderNo = null;
        this.hangReceipts = null;
        state.reservation = null;
        // the appointment applied to the sale and the sale's remark go with it
        state.appointment = null;
        state.remark = null;
        state.prepayPayment = null;
        appointmentMode = false;
        state.reservationNo = null;
        state.reserved = false;
        state.reserveTime = 0;
        state.arriveTime = 0;
        state.tableStatus = null;
        state.tableList.clear();
        // Cancels any queued recalculation and advances the revision so that an in-flight run
        // cannot publish into the cleared sale. It then clears busy and runs the deferred tasks at
        // once.
        this.runPendingActions();
        state.discountResult = null;
        state.onlineOrder = null;
        state.onlineOrderNo = null;
        state.onlinePayment = null;
        state.onlineCustomer = null;
        // The prepared third-party coupons and their consume responses are static caches, so they
        // are cleared here along with the sale.
        ThirdPartyCouponApi.prepareCoupons.clear();
        ThirdPartyCouponApi.consumeResponses.clear();
        // the group-buy coupons the checkout took go with the sale
        state.ticketPayment = null;
        state.usePrepareCouponV2s = new ArrayList<>();
        state.couponCodes.clear();
        state.couponResults.clear();
        state.thirdPartyOrder = null;
        state.thirdPartyOrderNo = null;
        state.thirdPartyCustomer = null;
        state.thirdPartyPayment = null;
        state.thirdPartyCoupon = null;
        state.thirdPartyExtra = null;

        for (Product product : state.sellingProducts) {
            product.setBusinessUid(null);
        }

        state.businessType = null;
        state.businessInfo = null;
        state.groupBuying = null;

        if (state.paymethods != null) {
            state.paymethods.clear();
        }

        this.clearSelectedState();
        logQueue.clear();
        state.retryCount = 0;

        if (clearDisplay) {
            ClientDisplayController.send("cls", null, null);
        }

        ClientDisplayEvent event = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(event);
        ClientDisplaySocket.offerEvent(event);

        // Detaches the printer's current item from the finished sale.
        PrinterManager.INSTANCE.setCurrent(null);
        state.pendingRequest = null;
        state.pendingResponse = null;
        state.pendingTicket = null;
        state.pendingTicketNo = null;

        DisplayHelper.setPrimaryItem(null);
        DisplayHelper.setSecondaryItem(null);

        state.lockTime = 0;
        state.locked = false;
        state.rfidPaidAmount = state.rfidAmount = BigDecimal.ZERO;
        this.flagR = false;
        this.hasCoupon = false;
        state.extraData = null;
        state.lockedItems.clear();
    }

    /**
     * Sets the product's sell price from the first current-price entry with its uid and returns
     * true. The passed product is changed in place, and without an entry the price is left alone.
     */
    public boolean applyCurrentPrice(SdkProduct contextProduct) {
        for (SdkCurrentPrice currentPrice : this.currentPrices) {
            if (currentPrice.getProductUid() == contextProduct.getUid()) {
                contextProduct.setSellPrice(currentPrice.getCurrentPrice());
                return true;
            }
        }

        return false;
    }

    /**
     * Lighter reset than clearSelling: it empties the line and result lists, resets the service
     * fee and discount rate, and clears the customer display. removedProducts gets a new list
     * instead of being cleared.
     */
    public void clearShoppingCart() {
        AppLogger.getInstance().log("SellingMrg clearShoppingCardList");

        this.state.sellingProducts.clear();
        this.state.resultProducts.clear();
        this.changedProducts.clear();
        state.removedProducts = new LinkedList<>();
        this.state.serviceFee = BigDecimal.ZERO;
        this.state.discountRate = MoneyUtil.DEFAULT_VALUE;

        ClientDisplayController.send("cls", null, null);
        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(clientDisplayEvent);
        ClientDisplaySocket.offerEvent(clientDisplayEvent);
    }

    /**
     * Adds or replaces a line in state.sellingProducts. It returns false without any change when
     * the validator refuses the product, and its batches are trimmed to its quantity first. A
     * position of -1 or more replaces the line there, otherwise newItemsOnTop decides between the
     * front and the end.
     */
    public boolean addProduct(Product productToAdd, int position, boolean recalcAmount, boolean disableMergeAndSplit) {
        if (!ProductCheckValidator.isAllowed(productToAdd, cashFlag)) {
            return false;
        }
        trimBatchesToQty(productToAdd);

        if (disableMergeAndSplit) {
            // When asked, the line's no-merge flag is taken from the product definition instead of
            // being forced on.
            productToAdd.setDisableMergeAndSplit(productToAdd.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
        }

        currentProduct = productToAdd;
        AppLogger.log("QQQQQ pos = " + position);

        List<Product> cartProducts = this.state.sellingProducts;
        if (position > -1) {
            cartProducts.set(position, productToAdd);
        } else if (AppSettings.newItemsOnTop) {
            cartProducts.add(0, productToAdd);
        } else {
            cartProducts.add(productToAdd);
        }

        // The total quantity counts absolute values, so refund lines add to it. Example: lines of
        // 2 and -1 give 3.
        this.state.totalQty = BigDecimal.ZERO;
        for (Product product : cartProducts) {
            this.state.totalQty = this.state.totalQty.add(product.getQty().abs());
        }

        this.listChanged = true;
        this.cartChanged = true;

        // Runs even when recalcAmount is off, so restaurant sales keep a single sign after any
        // add.
        splitRefundProducts();

        // mergeSalingProducts works on state.salingPlus. pauseSale schedules the delayed discount
        // recalculation.
        if (recalcAmount) {
            mergeSalingProducts();
            pauseSale();
        }

        return true;
    }

    /**
     * Looks up an enabled product by uid and adds it at its minimum sale quantity with the first
     * part of its barcode shown. It returns false when no product is found, and otherwise returns
     * tryAddProduct's result.
     */
    public boolean addProductByUid(long productUid) {
        SdkProduct sdkProduct = findSdkProduct(productUid);
        if (sdkProduct != null) {
            Product product = new Product(sdkProduct, RamStatic.getMinSaleQty(sdkProduct));
            product.setShowBarcode(sdkProduct.getFirstPartBarcode());
            return tryAddProduct(product);
        }
        return false;
    }

    /**
     * Sums the final offsets of the discount result, skipping THIRD_DISCOUNT groups. It returns
     * zero when there are no result products or no discount result. getRemainingAmount subtracts
     * it from the payable amount.
     */
    public BigDecimal getDiscountOffset() {
        if (!ListUtils.isNotEmpty(this.state.resultProducts)
                || this.state.discountResult == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal totalOffset = BigDecimal.ZERO;

        for (DiscountCompositeGroup discountGroup : this.state.discountResult.getTotalFinalOffset()) {
            if (discountGroup.getDiscountModel().getDiscountModelType() == DiscountModelType.THIRD_DISCOUNT) {
                continue;
            }

            totalOffset = totalOffset.add(discountGroup.getTotalFinaOffsetMoney());
        }

        if (totalOffset == null || totalOffset.signum() == 0) {
            return BigDecimal.ZERO;
        }

        return totalOffset;
    }


    /**
     * Searches allProducts, which buildCategoryOptions loads in combo mode outside sale mode 2. It
     * returns null when nothing matches.
     */
    public Product findProductInAll(long uid) {
        for (Product product : this.allProducts) {
            if (uid == product.getSdkProduct().getUid()) {
                return product;
            }
        }

        return null;
    }

    /**
     * Every line of the group is replaced by the same product instance, not by copies.
     */
    public void replaceGroupProduct(List<Product> products, Product product, int index) {
        int size = products.size();
        for (int i = 0; i < size; i++) {
            Product currentProduct = products.get(i);
            if (currentProduct.getGroupIndex() == index) {
                products.set(i, product);
            }
        }
    }

    /**
     * Lists the customer's pass products usable for this product: same product, enabled, not
     * expired, at least one use left, usable per the check, and never in sale mode 2. A limited
     * pass also needs uses since its count start below its limit. Example: limit 3 with 3 uses
     * gives no offer. Expiry compares date-time strings, so both must share one format.
     */
    public List<CustomerPassProduct> getAvailablePassProducts(SdkProduct sellingProduct) {
        List<CustomerPassProduct> passProducts = new ArrayList<>(4);
        if (state.customer != null) {
            List<CheckedPassProduct> usableProducts = state.passProducts;
            if (usableProducts != null && usableProducts.size() > 0) {
                for (CheckedPassProduct usableProduct : usableProducts) {
                    CustomerPassProduct passProduct = usableProduct.getPassProduct();
                    String expireDate = passProduct.getEndDate();

                    boolean usable = passProduct.getProductUid() == sellingProduct.getUid()
                            && passProduct.getEnable() == 1 && (StringUtil.isEmpty(expireDate) || expireDate.compareTo(DateUtils2.getNowDateTime()) >= 0)
                            && this.saleMode != 2 && passProduct.getAvailableTimes() >= 1
                            && usableProduct.getCanUse() == 1;

                    if (usable) {
                        if (passProduct.getUsageLimitType().intValue() == 0) {
                            passProducts.add(passProduct);
                        } else if (usableProduct.getUseTimesFromCountStartTime() < passProduct.getUsageLimitTimes().intValue()) {
                            passProducts.add(passProduct);
                        }
                    }
                }
            }
        }

        return passProducts;
    }


    /**
     * Rebuilds the category list shown for selling and stores it in RamStatic. isGoodsMode is
     * passed both as combo mode and as the hidden-category flag. The map is built before the
     * e-shop filter runs, because the filter prunes it.
     */
    public void loadCategories(boolean rebuildMap, long parentUid, boolean includeDescendants) {
        AppLogger.log("loadCategory");

        boolean isGoodsMode = isRetailMode2();
        int saleMode = RamStatic.sdkUserState.saleMode;
        // Reads the sale mode of RamStatic.sdkUserState, not of this instance. Modes 12, 9, 7
        // and 4 count as service.
        boolean isService = saleMode == 12 || saleMode == 9 || saleMode == 7 || saleMode == 4;

        List<SdkCategoryOption> categoryOptions = buildCategoryOptions(
                isGoodsMode, isGoodsMode, isService, parentUid, includeDescendants);

        RamStatic.categoryOptionMap = buildCategoryMap(rebuildMap, isGoodsMode, isService, categoryOptions);
        if (includeDescendants && SettingsManager.getInstance().isEnabled()) {
            filterCategoryOptions(categoryOptions, RamStatic.categoryOptionMap);
        }
        RamStatic.categoryOptions = categoryOptions;
    }

    /**
     * Replaces RamStatic.categoryOptionList with the enabled combo categories that are not hidden
     * from the client. buildCategoryMap later stores this list under -998.
     */
    public void loadComboCategories() {
        AppLogger.log("loadComboCategory");

        List<SyncPromotionComboCategory> comboCategories = PromotionComboCategoryDao.INSTANCE.queryComboCategories(
                "enable=1 AND (" + "hideFromClient" + " IS NULL OR " + "hideFromClient" + "=0)", null);

        RamStatic.categoryOptionList = new ArrayList<>(comboCategories.size());

        for (SyncPromotionComboCategory item : comboCategories) {
            SdkCategory category = ItemAmountUtil.toSdkCategory(item);
            SdkCategoryOption option = ItemAmountUtil.toCategoryOption(category);
            RamStatic.categoryOptionList.add(option);
        }
    }

    // Returns true if at least one product has a promotion pass product uid, set here or before.
    public boolean syncPromotionPassUids() {
        boolean updated = false;
        if (!ListUtils.isNotEmpty(RamStatic.sdkUserState.state.resultProducts)) {
            return updated;
        }

        // Each result line without a pass uid takes the uid from the first entry of allProducts
        // with the same product uid. Lines that had one already count as updated.
        for (Product product : RamStatic.sdkUserState.state.resultProducts) {
            if (product.getPromotionPassProductUid() == 0L) {
                List<Product> passProductList = RamStatic.sdkUserState.allProducts;
                if (!ListUtils.isNotEmpty(passProductList)) {
                    continue;
                }

                Product matchedProduct = null;
                for (Product passProduct : passProductList) {
                    if (passProduct.getSdkProduct().getUid() == product.getSdkProduct().getUid()) {
                        matchedProduct = passProduct;
                        break;
                    }
                }
                if (matchedProduct == null) {
                    continue;
                }
                product.setPromotionPassProductUid(matchedProduct.getPromotionPassProductUid());
            }
            updated = true;
        }
        return updated;
    }

    /**
     * Follows parent uids through the DAO until it reaches a category with parent 0, which is
     * returned. When a parent row is missing, the option reached so far is returned.
     */
    public SdkCategoryOption getRootCategoryOption(SdkCategoryOption childOption) {
        if (childOption.getSdkCategory().getParentUid() == 0L) {
            return childOption;
        }

        List<SdkCategoryOption> parentOptions = CategoryOptionDao.getInstance()
                .queryByUids(Collections.singletonList(childOption.getSdkCategory().getParentUid()));

        if (parentOptions.size() > 0) {
            if (parentOptions.get(0).getSdkCategory().getParentUid() != 0L) {
                return getRootCategoryOption(parentOptions.get(0));
            }
            return parentOptions.get(0);
        }

        return childOption;
    }

    /**
     * Fills RamStatic.categoryOptionMap in place and returns it. The map is rebuilt when asked or
     * when empty. Each top-level option first gets its whole subtree, then the stock filter may
     * remove it through the same iterator, so the caller's options list shrinks too.
     */
    public Map<Long, List<SdkCategoryOption>> buildCategoryMap(boolean rebuildMap, boolean isGoodsMode, boolean isService, List<SdkCategoryOption> options) {
        Map<Long, List<SdkCategoryOption>> categoryMap = RamStatic.categoryOptionMap;
        if (rebuildMap || categoryMap.isEmpty()) {
            Iterator<SdkCategoryOption> iterator = options.iterator();

            while (iterator.hasNext()) {
                SdkCategoryOption option = iterator.next();
                fillCategoryOptions(categoryMap, option, isGoodsMode, isService);
                filterCategoryByStock(categoryMap, iterator, option, categoryMap.get(option.getCategoryUid()));
            }

            // key -998 holds the combo categories
            if (!RamStatic.categoryOptionList.isEmpty()) {
                categoryMap.put(-998L, RamStatic.categoryOptionList);
            } else {
                categoryMap.remove(-998L);
            }
        }

        return categoryMap;
    }

    // Splits the cart into negative and non-negative quantities and keeps one side.
    public void splitRefundProducts() {
        // Runs only in restaurant mode, and not while a recalculation is busy or when new items go
        // on top. With listChanged set, the sale lines stay. Otherwise the refund lines stay, with
        // quantity and amount negated in place. Example: lines +2 and -1 with listChanged off
        // become one line of 1.
        if (AppSettings.newItemsOnTop) {
            return;
        }

        if (!isRestaurantMode() || busy) {
            return;
        }

        state.refundProducts.clear();
        state.saleProducts.clear();
        for (Product product : state.sellingProducts) {
            if (product.getQty().signum() < 0) {
                state.refundProducts.add(product);
            } else {
                state.saleProducts.add(product);
            }
        }

        state.sellingProducts.clear();
        if (this.listChanged) {
            state.sellingProducts.addAll(state.saleProducts);
        } else {
            for (Product product : state.refundProducts) {
                product.setQty(product.getQty().negate());

                if (product.getAmount() != null) {
                    product.setAmount(product.getAmount().negate());
                }
            }

            state.sellingProducts.addAll(state.refundProducts);
        }
    }

    /**
     * A recalculation is scheduled only when the line was actually found and removed, by equality.
     */
    public void removeProduct(Product productToRemove) {
        if (state.sellingProducts.remove(productToRemove)) {
            pauseSale();
        }
    }

    /**
     * Keeps the last mutation message with the line count and call trace in lastLog, and logs it.
     */
    public void recordTrace(String message) {
        String traceLog = ClickGuard.getCallTrace();
        this.lastLog = message + ", size=" + state.sellingProducts.size() + ", trace=" + traceLog;
        AppLogger.getInstance().logValues("SellingMrg salingPlus mutate", message, "size=", state.sellingProducts.size());
    }

    /**
     * Collects positions from the end toward the start and removes them in that order, so earlier
     * indexes stay valid. Example: the group at positions 1 and 3 is removed as 3, then 1. The
     * expected match of the last line's promotion is dropped with it.
     */
    public void removeGroup(int groupIndex, boolean recalculateSubtotals) {
        AppLogger.log("delGroup = " + groupIndex);

        List<Integer> positionsToRemove = new ArrayList<>();
        for (int currentProductPosition = state.sellingProducts.size() - 1; currentProductPosition > -1; --currentProductPosition) {
            Product currentProduct = state.sellingProducts.get(currentProductPosition);
            if (currentProduct.getGroupIndex() == groupIndex) {
                positionsToRemove.add(currentProductPosition);
            }
        }

        AppLogger.log("delGroup delPositions = " + positionsToRemove.size());

        if (positionsToRemove.size() > 0) {
            Product firstProduct = state.sellingProducts.get(positionsToRemove.get(0));
            this.currentProduct = firstProduct;
            long discountUid = firstProduct.getPromotionUid();
            state.expectedMatchingRule.removeExpectMatch(discountUid);

            for (int positionToRemove : positionsToRemove) {
                // positionToRemove is a primitive int, so this is List.remove(int index), not
                // removal by value.
                state.sellingProducts.remove(positionToRemove);
            }

            if (recalculateSubtotals) {
                mergeSalingProducts();
                pauseSale();
            }
        }
    }

    /**
     * Reduces the matching line by one sale step (the product's minimum sale quantity). A line
     * with no remarks and no tags is preferred, otherwise the first matching line is used. When no
     * line matches, only the recalculation is scheduled.
     */
    public void deductProduct(SdkProduct product, boolean searchReversed) {

        BigDecimal qty = RamStatic.getMinSaleQty(product);
        Product newProduct = new Product(product, qty);

        newProduct.setShowBarcode(product.getFirstPartBarcode());
        int productCount = state.sellingProducts.size();
        int foundIndex = -1;
        int fallbackIndex = -1;


        for (int i = 0; i < productCount; i++) {
            Product listProduct = state.sellingProducts.get(i);

            // A barcode match is tried only when the probe product has variants. It checks whether
            // the line's barcode contains the probe's shown barcode prefix.
            boolean barcodeMatched = newProduct.isHasMore() && listProduct.getSdkProduct().getBarcode().contains(newProduct.getShowBarcode());
            boolean productMatched = listProduct.isSameProduct(newProduct);

            //如果当前产品不匹配，则继续
            if (!(barcodeMatched || productMatched)) {

                continue;
            }

            //如果产品没有备注和标签，则选择该产品
            boolean notSoldWithRemarks = StringUtil.isEmpty(listProduct.getRemarks());
            boolean productHasNoTags = listProduct.getTags() == null || listProduct.getTags().size() == 0;
            if (notSoldWithRemarks && productHasNoTags) {
                foundIndex = i;
                AppLogger.log("GGGGG delPosition = " + foundIndex);
                break;
            }

            //跟踪找到的第一个匹配产品。
            if (fallbackIndex == -1) {
                fallbackIndex = i;
                AppLogger.log("GGGGG firstPosition = " + fallbackIndex);
            }
        }

        if (foundIndex == -1 && fallbackIndex != -1) {
            foundIndex = fallbackIndex;
        }
        AppLogger.log("GGGGGG delPosition = " + foundIndex);
        if (foundIndex != -1) {
            Product currentProduct = state.sellingProducts.get(foundIndex);
            AppLogger.log("GGGGGG delProduct = " + currentProduct.getQty());

            boolean isTimeProductOrHasQtyOrWeighting = product.isTimeProduct()
                    || currentProduct.getQty().compareTo(qty) <= 0
                    || product.isWeighting();

            // With no manual amount pending, a time product, a weighed product, or a line at or
            // below one step is removed outright. Example: a line of 1 with a step of 1
            // disappears.
            if (this.manualDiscount.compareTo(BigDecimal.ZERO) == 0
                    && isTimeProductOrHasQtyOrWeighting) {

                //移除当前商品
                state.sellingProducts.remove(foundIndex);

                if (searchReversed) {
                    removeCurrentPrice(currentProduct.getSdkProduct());
                }
                DeleteRecorder.record(currentProduct.getSdkProduct().getName(), currentProduct.getQty(), true, currentProduct);
            } else {
                //只是减少数量
                BigDecimal qtyToDeduct = qty;
                // A pending manual amount replaces the step and is used only once. Example: a line
                // of 5 with manual amount 2 becomes 3, and the manual amount goes back to zero.
                if (this.manualDiscount.compareTo(BigDecimal.ZERO) != 0) {
                    qtyToDeduct = this.manualDiscount;
                    this.manualDiscount = BigDecimal.ZERO;
                }

                BigDecimal updatedQty = currentProduct.getQty().subtract(qtyToDeduct);
                Product productCopy = currentProduct.deepCopy();
                productCopy.setQty(updatedQty);
                // The new quantity is validated on a copy, and a refusal leaves the line as it was
                // and returns without scheduling a recalculation.
                if (!ProductCheckValidator.isAllowed(productCopy, this.cashFlag)) {
                    return;
                }

                DeleteRecorder.record(currentProduct.getSdkProduct().getName(), qtyToDeduct, false, currentProduct);

                currentProduct.setQty(updatedQty);
                state.sellingProducts.set(foundIndex, currentProduct);
                SellingManager.trimBatchesToQty(currentProduct);
            }
        }

        pauseSale();
    }


    /**
     * Loads category options under a parent, or all of them for -1. Filtering by sell scope
     * applies only with the feature switch on, a scope type set and a retail mode. Scope 1 keeps
     * only the configured categories, and scope 2 replaces the list with product-tag options. An
     * empty configuration leaves the list unfiltered.
     */
    public List<SdkCategoryOption> getCategoryOptions(boolean isGoodsMode, boolean locationOnly, long parentUid) {
        List<SdkCategoryOption> options = new LinkedList<>();
        if (parentUid != -1L) {
            options.addAll(CategoryOptionDao.getInstance().queryByParent(isGoodsMode, locationOnly, parentUid));
        } else {
            options.addAll(CategoryOptionDao.getInstance().queryAll(isGoodsMode, locationOnly));
        }

        if (!FeatureSwitch.isEnabled() || AppSettings.sellScopeType == null || !isRetailMode2()) {
            return options;
        }

        int mode = AppSettings.sellScopeType;
        if (mode == 1) {
            List<SdkCategoryOption> allowedOptions = PosSettings.getSellCategoryList();
            if (ListUtils.isNotEmpty(allowedOptions)) {
                Iterator<SdkCategoryOption> iterator = options.iterator();

                while (iterator.hasNext()) {
                    SdkCategoryOption option = iterator.next();
                    if (!allowedOptions.contains(option)) {
                        iterator.remove();
                    }
                }
            }
        } else if (mode == 2) {
            List<SdkProductTagGroup> tagGroups = PosSettings.getSellScopeProductTagGroupList();
            if (ListUtils.isNotEmpty(tagGroups)) {
                options.clear();
                List<SdkProductTag> localTags = ProductTagConverter.getInstance().toTags(tagGroups);

                for (SdkProductTag tag : localTags) {
                    options.add(ProductTagMapper.INSTANCE.toCategoryOption(tag));
                }
            }
        }
        return options;
    }

    /**
     * Adds the uid once, so repeated use of the same pass product keeps a single entry.
     */
    public void addCustomerPassProductUid(long customerPassProductUid) {
        if (!this.state.customerPassProductUids.contains(customerPassProductUid)) {
            this.state.customerPassProductUids.add(customerPassProductUid);
        }
    }

    /**
     * Removes only the first line of the group, through removeProductAt, which also merges and
     * schedules a recalculation.
     */
    public void removeFirstGroupProduct(int groupIndex, boolean recalculateSubtotals) {
        int productCount = state.sellingProducts.size();

        for (int productIndex = 0; productIndex < productCount; ++productIndex) {
            Product currentProduct = state.sellingProducts.get(productIndex);
            if (currentProduct.getGroupIndex() == groupIndex) {
                removeProductAt(productIndex, recalculateSubtotals);
                break;
            }
        }
    }

    public void addCustomerPassUids(List<PassProduct> passProducts) {
        for (PassProduct passProduct : passProducts) {
            addCustomerPassProductUid(passProduct.getCustomerPassProductUid());
        }
    }

    /**
     * Removes the line at that group index and position through clearSendState, which calls
     * removeProductAt with current-price removal on.
     */
    public void removeGroupProduct(int groupIndex, int groupPosition) {
        AppLogger.log("delGroupProduct groupIndex = " + groupIndex + ", position = " + groupPosition);
        int productCount = state.sellingProducts.size();

        for (int productPosition = 0; productPosition < productCount; ++productPosition) {
            Product currentProduct = state.sellingProducts.get(productPosition);
            AppLogger.log("product groupIndex = " + currentProduct.getGroupIndex() + ", groupPosition = " + currentProduct.getGroupPosition());
            if (currentProduct.getGroupIndex() == groupIndex && currentProduct.getGroupPosition() == groupPosition) {
                clearSendState(productPosition);
                break;
            }
        }
    }

    /**
     * Removes the line and schedules a recalculation in every case. recalculateSubtotals only
     * decides whether the product's current price is dropped. The removed line is left in
     * currentProduct, and its RFID tags are unbound last.
     */
    public void removeProductAt(int productPosition, boolean recalculateSubtotals) {
        currentProduct = state.sellingProducts.get(productPosition);
        state.sellingProducts.remove(productPosition);
        this.listChanged = true;
        this.cartChanged = true;
        splitRefundProducts();

        if (recalculateSubtotals) {
            removeCurrentPrice(currentProduct.getSdkProduct());
        }

        mergeSalingProducts();
        pauseSale();
        ProductEpcKt.unbindProduct(currentProduct, true);
    }

    /**
     * Tracks lines by Product.equals. With auto discount on, the checked authority held, and the
     * counted quantity equal to stock, the line is dropped from the changed list instead of
     * stored. Otherwise an existing entry is replaced in place and a new one is appended.
     */
    public void recordChangedProduct(Product newProduct) {
        AppLogger.log("CCCCC funProduct.qty = " + newProduct.getQty());

        if (this.autoDiscount
                && RamStatic.hasAuth2(1369619075620456481L)
                && newProduct.getQty().compareTo(newProduct.getSdkProduct().getStock()) == 0) {
            int index = this.changedProducts.indexOf(newProduct);
            if (index > -1) {
                this.changedProducts.remove(index);
            }
            return;
        }

        int changedProductIndex = this.changedProducts.indexOf(newProduct);
        if (changedProductIndex > -1) {
            this.changedProducts.set(changedProductIndex, newProduct);
        } else {
            this.changedProducts.add(newProduct);
        }
    }
	public static RepertoryUser repertoryUser;
	public static List<Product> sharedProducts = new ArrayList<>();
	public static List<Long> sharedProductUids = new ArrayList<>();

	public List<Product> products;

	/**
	 * Lines parked by saveSellingState. restoreSellingState moves them into state.restoredProducts
	 * and starts a new list.
	 */
	private List<Product> pendingProducts = new ArrayList<>();
	private List<SdkRecommenDationRule> recommendRules = new ArrayList<>();
	public boolean giftFlag = false;
	public boolean pendingFlag = false;

	public SdkCustomer customer = null;
	public List<SdkShoppingCard> savedCards;
	public String note;

	/**
	 * Holds the order uid set by setOrderUid. getQuantityOrDefault passes it to
	 * ProductSettings.getQuantity.
	 */
	private long startTime;
	private int currentGroupIndex;
	private int priceMode;
	private ShoppingCard savedShoppingCard;

	public List<SdkPromotionComboGroup> comboGroups;
	public PriceAdjustments promotionCache = new PriceAdjustments();
	/**
	 * While false, delayRecalculateDiscount does nothing, so line changes do not trigger
	 * recalculation. setSellingEnabled sets it.
	 */
	public boolean autoApply = true;
	public String label;


	/**
	 * Builds the JSON order sent with a third-party payment. It has one payment for the full total
	 * and one item per result line. A customer discount detail fills the customer discount fields,
	 * and other details overwrite the plain discount one after another, so the last non-customer
	 * rate wins. Example: rates 90 then 80 give 80.
	 */
	public String toThirdPayJson(String payType) {
		ThirdPayOrderInfo orderInfo = new ThirdPayOrderInfo();
		orderInfo.setTicketStoreAppIdOrAccount(RamStatic.loginAccount.getAccount());
		orderInfo.setDateTime(DateUtils2.getNowDateTime());
		orderInfo.setTotalAmount(state.totalAmount);
		// The external order number is the shared instance's last sale uid.
		orderInfo.setExternalOrderNo(RamStatic.sdkUserState.lastSaleUid + "");
		DiscountResult discountResult = state.discountResult;
		if (discountResult != null) {
			orderInfo.setRounding(discountResult.getRounding());
		}
		orderInfo.setTicketType("SELL");
		orderInfo.setDiscount(state.discountAmount);

		List<ThirdPayOrderInfo.ThirdPayment> thirdPayments = new ArrayList<>(1);
		ThirdPayOrderInfo.ThirdPayment thirdPayment = orderInfo.new ThirdPayment();
		thirdPayment.setAmount(state.totalAmount);
		thirdPayment.setName(payType);
		thirdPayments.add(thirdPayment);
		orderInfo.setThirdPayments(thirdPayments);

		List<ThirdPayOrderInfo.ThirdProductItem> thirdProductItems = new ArrayList<>(state.resultProducts.size());
		for (Product product : state.resultProducts) {
			SdkProduct sdkProduct = product.getSdkProduct();
			ThirdPayOrderInfo.ThirdProductItem thirdProductItem = orderInfo.new ThirdProductItem();
			thirdProductItem.setName(sdkProduct.getName());
			thirdProductItem.setSellPrice(sdkProduct.getSellPrice());
			thirdProductItem.setQuantity(product.getQty());
			List<SdkDiscountDetail> discountDetails = product.getDiscountDetails();
			if (ListUtils.isNotEmpty(discountDetails)) {
				for (SdkDiscountDetail discountDetail : discountDetails) {
					if (discountDetail.getDiscountType().equals(DiscountType.CUSTOMER_DISCOUNT.name())) {
						thirdProductItem.setCustomerDiscount(discountDetail.getDiscountRate());
						thirdProductItem.setIsCustomerDiscount(BigDecimal.ONE);
					} else {
						thirdProductItem.setDiscount(discountDetail.getDiscountRate());
					}
				}
			}
			thirdProductItem.setTotalAmount(product.getAmount());
			thirdProductItem.setProductUid(sdkProduct.getUid());

			List<SdkProductAttribute> productAttributes = product.getTags();
			if (ListUtils.isNotEmpty(productAttributes)) {
				List<ThirdPayOrderInfo.ThirdProductItem.ThirdProductAttribute> thirdProductAttributes = new ArrayList<>(productAttributes.size());
				for (SdkProductAttribute productAttribute : productAttributes) {
					ThirdPayOrderInfo.ThirdProductItem.ThirdProductAttribute thirdProductAttribute = thirdProductItem.new ThirdProductAttribute();
					thirdProductAttribute.setAttributeName(productAttribute.getAttributeName());
					thirdProductAttribute.setAttributeValue(productAttribute.getAttributeValue());
					thirdProductAttributes.add(thirdProductAttribute);
				}
				thirdProductItem.setThirdProductAttributes(thirdProductAttributes);
			}
			thirdProductItems.add(thirdProductItem);
		}
		orderInfo.setThirdProductItems(thirdProductItems);
		return JsonUtil.getInstance().toJson(orderInfo);

	}


	/**
	 * 冲正小票
	 * 设置reversed为1
	 *
	 */
	public void markTicketReversed(Ticket ticket, List<SdkTicketItem> sdkTicketItems) {
		//已冲正小票不被冲正
		if (ticket.getSdkTicket().getReversed() == 1) {
			// A ticket already reversed is left untouched, so calling this twice has no further
			// effect.
			return;
		}
		//冲正小票
		ticket.getSdkTicket().setReversed(1);
		// Unlike reverseTicket, this only marks and saves the ticket. It records no receipt data
		// and restores no pass-product uses.
		AppLogger.log("DDDDDD sdkTicketItems.size = " + sdkTicketItems.size());
		ticket.setReverCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
		ticket.setReverTime(DateUtils2.getNowDateTime());
		ticket.setSentState(4);
		TicketDao.getInstance().updateTicket(ticket);
		TvMarkFun.getInstance().onTicketRefunded(ticket);
	}


	/**
	 * Sums the quantities of weighed products in the shared sale's result lines that were not
	 * weighed on the scale.
	 */
	public BigDecimal sumScaleQty() {
		BigDecimal scaleQtySum = BigDecimal.ZERO;
		for (Product product : RamStatic.sdkUserState.state.resultProducts) {
			if (!product.isScaleWeighing() && product.getSdkProduct() != null && product.getSdkProduct().isWeighting()) {
				scaleQtySum = scaleQtySum.add(product.getQty());
			}
		}
		AppLogger.log("scaleContinueModeGetScaleQtySum scaleQtySum = " + scaleQtySum);
		return scaleQtySum;
	}

	/**
	 * The busy check and the queuing happen under the lock, but the task runs outside it, so it
	 * can call back into this object. A queued task runs when runPendingTasks with the current
	 * token or runPendingActions clears busy.
	 */
	public void runOrQueue(Runnable task) {
		boolean shouldRun;
		synchronized (this) {
			shouldRun = !busy;
			if (!shouldRun) {
				getPendingTasks().add(task);
			}
		}
		if (shouldRun) {
			task.run();
		}

	}

	/**
	 * Quantity of sdkProduct in resultProducts. A case line counts its item quantity times the
	 * line quantity when its item product is sdkProduct, and it never counts directly. Example: 2
	 * cases of 6 plus 3 loose give 15. Each line costs up to two database lookups.
	 */
	public BigDecimal sumProductQty(SdkProduct sdkProduct) {
		BigDecimal checkQty = BigDecimal.ZERO;
		for (Product product : state.resultProducts) {
			SdkCaseProductItemForRetail caseProductItem = CaseProductItemTable.getInstance().findByCaseProductUid(product.getSdkProduct().getUid());
			if (caseProductItem != null) {
				SdkProduct caseItemProduct = ProductTable.getInstance().searchOneRow("uid=?", new String[]{caseProductItem.getCaseItemProductUid() + ""});
				if (sdkProduct.equals(caseItemProduct)) {
					BigDecimal qty = caseProductItem.getCaseItemProductQuantity().multiply(product.getQty());
					checkQty = checkQty.add(qty);
				}
				continue;
			}
			if (sdkProduct.equals(product.getSdkProduct())) {
				checkQty = checkQty.add(product.getQty());
			}
		}
		return checkQty;
	}

	/**
	 * Stores the line's counted quantity for stocktaking. saveProductCk does the same but passes
	 * -1 for both conversion uids.
	 */
	public void saveFunProduct(Product product) {
		AppLogger.log("CCCCC saveOrUpdateFunProduct.qty = " + product.getQty());
		SdkProductCK sdkProductCK = product.productConvert2Ck(null, null);
		CheckProductDao.getInstance().saveOrUpdate(sdkProductCK);
	}

	/**
	 * Checks only the increase from the line's current quantity to qty, and passes qty as the
	 * custom weight. The product itself goes in as a combo-added product, so its own current tags
	 * are left out of the attribute sum.
	 */
	public CasedStockResult buildStockCheck(Product product, BigDecimal qty, CasedStockResult.CaseTracker caseTracker) {
		BigDecimal subtract = qty.subtract(product.getQty());
		return checkStockWithAttributes(caseTracker, product.getSdkProduct(), subtract, product.getTags(), qty, null, product);
	}

	/**
	 * Does nothing for null or while the shared cart is empty. A product not found in the cart
	 * through equality is added, and a found one is handed to checkGroupProduct with its cart
	 * index as the group index.
	 */
	public void addOrUpdateProduct(Product product) {
		if (product == null) {
			return;
		}
		if (!ListUtils.isNotEmpty(RamStatic.sdkUserState.state.cartProducts)) {
			return;
		}

		int index = RamStatic.sdkUserState.state.cartProducts.indexOf(product);
		//新增商品
		if (index == -1) {
			RamStatic.sdkUserState.tryAddProduct(product);
		} else {
			RamStatic.sdkUserState.checkGroupProduct(product, index);
		}
	}

	public void saveProductCk(Product product) {
		AppLogger.log("CCCCC saveOrUpdateFunProduct.qty = " + product.getQty());
		Long defaultUid = -1L;
		SdkProductCK sdkProductCK = product.productConvert2Ck(defaultUid, defaultUid);
		CheckProductDao.getInstance().saveOrUpdate(sdkProductCK);
	}

	/**
	 * 检查溯源码唯一
	 *
	 * @param code
	 * @return 如果存在返回false
	 */
	public boolean checkTraceCodeUnique(long productUid, String code) {
		// The last cart line with that product uid is the one compared. Without such a line the
		// code is accepted.
		Product myProduct = null;
		for (Product p: RamStatic.sdkUserState.state.cartProducts) {
			if (p.getSdkProduct().getUid() == productUid) {
				myProduct = p;
			}
		}
		if (myProduct != null) {
			List<String> codes = new ArrayList<>();
			if (ListUtils.isNotEmpty(myProduct.getTraceCodeList())) {
				codes.addAll(myProduct.getTraceCodeList());
			}
			if (codes.contains(code)) {
				ManagerApp.getInstance().showToast("溯源码已存在!");
				return false ;
			}
		}
		return true;
	}

	/**
	 * True when some enabled case product that contains this item has positive stock.
	 */
	public boolean hasCaseStock(SdkProduct sdkProduct) {
		List<SdkCaseProductItemForRetail> list = CaseProductItemTable.getInstance().listByItemProduct(sdkProduct);
		if (ListUtils.isNotEmpty(list)) {
			for (SdkCaseProductItemForRetail caseProductItem : list) {
				SdkProduct caseProduct = ProductTable.getInstance().findEnabledByUid(caseProductItem.getCaseProductUid());
				if (caseProduct !=null && caseProduct.getStock().compareTo(BigDecimal.ZERO) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Parks the current sale. The result lines are appended to pendingProducts, the customer and
	 * discount settings are copied into fields, and the cart and result lists are emptied.
	 * restoreSellingState brings them back.
	 */
	public void saveSellingState() {
		EventLogger.getInstance().log("SellingMrg saveSellingState");
		List<Product> products = state.resultProducts;
		if (products != null && products.size() > 0) {
			for (Product product : products) {
				pendingProducts.add(product);
			}
		}
		customer = state.customer;
		priceMode = state.priceMode;
		discountMode = state.discountMode;
		savedManualDiscount = state.manualDiscount;
		currentGroupIndex = state.currentGroupIndex;
		savedCards = state.shoppingCards;
		state.cartProducts.clear();
		state.resultProducts.clear();
		savedShoppingCard = state.shoppingCard;
	}

	/**
	 * In retail modes, the master account and accounts without sale permission cannot sell. A
	 * toast explains why, and true blocks the sale.
	 */
	public boolean isSaleBlocked() {
		if (isRetailMode2() && RamStatic.loginAccount.getIsMaster()) {
			ManagerApp.getInstance().showToast(R.string.manager_account_can_not_sale);
			return true;
		}

		if (isRetailMode2() && !AppSettings.accountSaleAllowed) {
			ManagerApp.getInstance().showToast(R.string.account_can_not_sale);
			return true;
		}
		return false;
	}

	/**
	 * Builds the option list. In combo mode, pseudo-categories come first: combos (-998) and quick
	 * cash (-994) at the front, pass products (-997) after them. Example: all three give -994,
	 * -998, -997. Then come tag options when the tag mapper is on, otherwise the real categories.
	 */
	public List<SdkCategoryOption> buildCategoryOptions(boolean comboMode, boolean skipHidden, boolean skipDisabled, long categoryUid, boolean forReorder) {
		List<SdkCategoryOption> options = new LinkedList<>();
		if (comboMode) {
			SdkCategoryOption categoryOption;
			List<Long> categoryIds = new ArrayList<>(1);
			if (categoryUid != -1L) {
				categoryIds.add(Long.valueOf(categoryUid));
			}
			// Refreshes the comboGroups field and the combo category list that the check below
			// reads.
			comboGroups = getPromotionComboGroups(true, 0L, categoryIds, forReorder);
			loadComboCategories();
			boolean hasComboGroups = comboGroups.size() > 0 || !RamStatic.categoryOptionList.isEmpty();
			// For reordering, combos are counted again without a category filter and with
			// adjustment, and the pseudo-category is shown only when some remain.
			if (forReorder && hasComboGroups) {
				hasComboGroups = ListUtils.isNotEmpty(getPromotionComboGroups(true, null, categoryIds, true));
			}
			if (hasComboGroups) {
				SdkCategory comboCategory = new SdkCategory(-998L);
				comboCategory.setEnable(1);
				comboCategory.setName(ManagerApp.getInstance().getString(R.string.combo_ctg));
				categoryOption = new SdkCategoryOption();
				categoryOption.setSdkCategory(comboCategory);
				categoryOption.setDiscount(MoneyUtil.DEFAULT_DISCOUNT);
				categoryOption.seteShopDisplayName(ManagerApp.getInstance().getString(R.string.combo_ctg));
				categoryOption.setHideFromClient(Boolean.FALSE);
				categoryOption.setCategoryOrder(-1);
				categoryOption.setHideFromEShop(Boolean.FALSE);
				categoryOption.setCategoryUid(-998L);
				options.add(0, categoryOption);
			}

			// Reads this instance's sale mode. Loading allProducts here also feeds
			// findProductInAll.
			if (saleMode != 2) {
				allProducts = ProductTable.getInstance().queryProductList();
				if (allProducts.size() > 0) {
					SdkCategory passCategory = new SdkCategory(-997L);
					passCategory.setEnable(1);
					passCategory.setName(ManagerApp.getInstance().getString(R.string.pay_type_pass_product));
					categoryOption = new SdkCategoryOption();
					categoryOption.setSdkCategory(passCategory);
					categoryOption.setDiscount(MoneyUtil.DEFAULT_DISCOUNT);
					categoryOption.seteShopDisplayName(ManagerApp.getInstance().getString(R.string.pay_type_pass_product));
					categoryOption.setHideFromClient(Boolean.FALSE);
					categoryOption.setCategoryOrder(-1);
					categoryOption.setHideFromEShop(Boolean.FALSE);
					categoryOption.setCategoryUid(-997L);
					options.add(categoryOption);
				}
			}

			if (FeatureSwitch.isQuickCashEnabled()) {
				if (!QuickCashService.getInstance().listQuickCashProducts(null, null).isEmpty()) {
					SdkCategory quickCategory = new SdkCategory(-994L);
					quickCategory.setEnable(1);
					quickCategory.setName(ManagerApp.getInstance().getString(R.string.quick_cash_product));
					categoryOption = new SdkCategoryOption();
					categoryOption.setSdkCategory(quickCategory);
					categoryOption.setDiscount(MoneyUtil.DEFAULT_DISCOUNT);
					categoryOption.seteShopDisplayName(ManagerApp.getInstance().getString(R.string.quick_cash_product));
					categoryOption.setHideFromClient(Boolean.FALSE);
					categoryOption.setCategoryOrder(-1);
					categoryOption.setHideFromEShop(Boolean.FALSE);
					categoryOption.setCategoryUid(-994L);
					options.add(0, categoryOption);
				}
			}
		}
		ProductTagMapper tagMapper = ProductTagMapper.INSTANCE;
		if (tagMapper.isEnabled() && comboMode) {
			List<SdkProductTag> tagList = tagMapper.getTags();
			if (tagList.size() > 0) {
				Iterator<SdkProductTag> tagIterator = tagList.iterator();
				while (tagIterator.hasNext()) {
					options.add(ProductTagMapper.INSTANCE.toCategoryOption(tagIterator.next()));
				}
			}
		} else {
			options.addAll(getCategoryOptions(skipHidden, skipDisabled, categoryUid));
		}
		return options;
	}

	/**
	 * Loads one page of the category's products and regroups it into RamStatic.products for
	 * display.
	 */
	public void loadCategoryProducts(SdkCategoryOption option, int page) {
		boolean specialMode = isSpecialMode();
		long categoryUid = option.getSdkCategory().getUid();
		List<SdkProduct> products = ProductTable.getInstance().listForTables(page, specialMode, categoryUid);
		rebuildDisplayProducts(products);
	}

	public void applyAppointment(Appointment appointment) {
		// A payment line is created only for a prepaid amount above zero (a form's new appointment
		// has none). The appointment and appointment mode are set either way.
		if (appointment.getPrepayAount() != null && appointment.getPrepayAount().compareTo(BigDecimal.ZERO) > 0) {
			SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
			sdkTicketPayment.setAmount(appointment.getPrepayAount());
			sdkTicketPayment.setPayMethod("预定金");
			sdkTicketPayment.setName("预定金");
			sdkTicketPayment.setPayMethodCode(54);
			state.prepayPayment = sdkTicketPayment;

		}
		appointmentMode = true;
		state.appointment = appointment;

		if (!TextUtils.isEmpty(appointment.getRemarks())) {
			state.remark = appointment.getRemarks();
		}
	}

	/**
	 * True for sale types 9 and 5 when direct sale is enabled.
	 */
	public static boolean isDirectSaleType(int saleType) {
		return AppSettings.directSaleEnabled && (saleType == 9 || saleType == 5);
	}

	/**
	 * Applies the customer's discount to the shared sale through the static SellingData overload.
	 */
	public static void applyCustomer(SdkCustomer selectedCustomer) {
		applyCustomerDiscount(RamStatic.sdkUserState.state, selectedCustomer);
	}

	/**
	 * Outside restaurant mode every product matches. In restaurant mode a product matches when its
	 * quantity is negative exactly when a negative one is expected. Example: quantity -2 with
	 * expectNegative true matches.
	 */
	private boolean matchesSign(Product product, boolean expectNegative) {
		if (!isRestaurantMode()) {
			return true;
		}
		return !((product.getQty().signum() < 0) ^ expectNegative);
	}

	public static boolean isRetailMode2() {
		// Uses the shared instance's sale mode. Retail here means modes 1, 2, 6 and 13, unlike
		// isRetailMode.
		return isRetailModeType(RamStatic.sdkUserState.saleMode);
	}

	public static boolean isRetailModeType(int mode) {
		return mode == 1 || mode == 2 || mode == 6 || mode == 13;
	}

	/**
	 * Short description without the art number, from getAttributeText.
	 */
	public static String describeProduct(SdkProduct product) {
		return getAttributeText(product, false);
	}

	/**
	 * Long description with the art number, from getProductAttributeText.
	 */
	public static String describeProductLong(SdkProduct product) {
		return getProductAttributeText(product, true);
	}

	public static CopyOnWriteArrayList<GroupProduct> getGroupProducts(DiscountResult discountResult, List<Product> products) {
		SellingManager sellingManager = RamStatic.sdkUserState;
		return collectDiscountGroups(discountResult, products, sellingManager.state, sellingManager.config);
	}

	public List<SdkPromotionComboGroup> getComboGroups(boolean comboMode, Long categoryUid, List<Long> orderUids) {
		return getPromotionComboGroups(comboMode, categoryUid, orderUids, false);
	}

	public boolean isStockEnough(Product product) {
		return checkStock(product.getSdkProduct(), product.getQty()).isResult();
	}

	public boolean hasStock(SdkProduct sdkProduct, BigDecimal bigDecimal) {
		return checkStock(sdkProduct, bigDecimal).isResult();
	}

	public boolean isPendingAction() {
		return pendingFlag || hasCoupon;
	}

	/**
	 * Passes no held-quantity map, so quantities held elsewhere come from the ProductSettings
	 * helper.
	 */
	public ProductStockCheckResult checkStock(SdkProduct sdkProduct, BigDecimal qty) {
        return checkStock(sdkProduct, qty, null);
    }

	public void setOrderUid(long orderUid) {
        startTime = orderUid;
    }

	public long getOrderUid() {
		return startTime;
	}

	public void clearManualDiscounts() {
		state.manualDiscountProductUids.clear();
	}

	public boolean isSellingEnabled() {
		return autoApply;
	}

	public void clearOrderDiscount() {
		state.orderDiscount = null;
	}

	public void setSellingEnabled(boolean enabled) {
        autoApply = enabled;
    }

	/**
	 * Clears the sale, the display, the discount and the current prices, with the ticket uid used
	 * as the log tag. reload decides whether the customer is cleared too.
	 */
	public void refreshSale(boolean reload, String ticketUid) { clearSelling(reload, true, ticketUid, Boolean.TRUE, true); }

	public void setOrderDiscount(@Nullable BigDecimal totalDiscount) {
		state.orderDiscount = totalDiscount;
	}

	/**
	 * Replaces the line at that position with merging forced off as the product allows, and
	 * schedules a recalculation.
	 */
	public boolean addProductQty(Product product, int position) {
		return addProduct(product, position, true, true);
	}

	public void resetCart() {
    	resetCartWith(true);
	}

	public void resetCartWith(boolean resetCardList) {
	    resetCartFor(resetCardList, -1L);
	}

	public void resetCartFor(boolean resetCardList, long rootCategoryUid) {
	    loadCategories(resetCardList, rootCategoryUid, false);
	}

	public void removeManualDiscount(long productUid) {
		state.manualDiscountProductUids.remove(Long.valueOf(productUid));
	}

	/**
	 * Goes through deductProduct with searchReversed set, so a removed line also drops its current
	 * price.
	 */
	public void addProductToCart(SdkProduct sdkProduct) {
		deductProduct(sdkProduct, true);
	}

	public List<SdkCategoryOption> listCategoryOptions(boolean showEmpty, boolean includePromotion) {
		return getCategoryOptions(showEmpty, includePromotion, -1L);
	}

	public void setSendState(int index) {
        removeFirstGroupProduct(index, true);
    }

	public void clearSendState(int index) { removeProductAt(index, true); }

	/**
	 * Appends a copy (or puts it first when new items come first), merges, and schedules a
	 * recalculation.
	 */
	public boolean tryAddProduct(Product product) {
        return addProduct(product, false, true);
    }

	/**
	 * Schedules the delayed recalculation with the time check on. resumeSale schedules it with the
	 * check off.
	 */
	public void pauseSale() {
        delayRecalculateDiscount(true);
    }

	public void pauseSaleNow() {
		pauseSale();
	}

	public List<Product> getCartProducts() {
		// Converts a copy of the cart lines. It yields null outside retail modes or when the
		// running recalculation was cancelled.
		return buildPromotionProducts(new LinkedList<>(state.cartProducts));
	}

	public void resumeSale() {
        delayRecalculateDiscount(false);
    }

	public void reverseTicketItems(boolean restoreStock, Ticket ticket, List<SdkTicketItem> items) {
		reverseTicket(restoreStock, ticket, items, null, null);
	}

	public CasedStockResult checkStockWith(Product product, BigDecimal quantity) {
        return buildStockCheck(product, quantity, null);
    }

	public List<SdkCategoryOption> listCategoryOptionsAll(boolean includeHidden, boolean includeDisabled, boolean includeCombo) { return listCategoryOptionsByUid(includeHidden, includeDisabled, includeCombo, -1L); }

	public List<SdkCategoryOption> listCategoryOptionsByUid(boolean showCombo, boolean includeHidden, boolean includeDisabled, long fromCategoryUid) { return buildCategoryOptions(showCombo, includeHidden, includeDisabled, fromCategoryUid, false); }

	public List<SdkProduct> searchProducts(String keyword, int field) { return ProductTable.getInstance().listByKeyword(keyword, field, 0, RamStatic.sdkUserState.saleMode); }

	public List<SdkPromotionComboGroup> getComboGroupsAll(boolean includeCombo) { return getComboGroups(includeCombo, null, null); }
    /**
     * Fixed serial version, so streams written earlier stay readable as long as it is unchanged.
     */
    private static final long serialVersionUID = 8478252279650498993L;
    static boolean cancelled2 = false;
    public static List<Product> allProducts2 = new ArrayList();
    /**
     * The pending delayed recalculation. It is swapped under the instance lock, then cancelled
     * outside it, and buildPromotionProducts checks it for cancellation.
     */
    transient volatile DelayRecalcTask dataSource;
    public boolean changed;//核心状态数据
    public String customerNo = "0";
    public long lastSaleUid = -1L;
    public boolean priceChanged = false;

    /**
     * Payable amount from the discount engine after ticket or coupon payments.
     * buildPromotionProducts subtracts pass-product amounts from it to set state.amount.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    /**
     * Counter behind the recalculation tokens, raised by nextRecalcToken and runPendingActions.
     */
    private long lastChangeTime = 0L;
    /**
     * Categories of the cart's main products, filled by buildRecommendedProducts and read by
     * applyCategoryRules.
     */
    private List<Long> categoryUids = new ArrayList();
    public PriceAdjustments priceAdjustments = new PriceAdjustments();

    //根据session中的商品 保持每次sku只保留一个
    private void mergeSalingProducts() {
        // Merging happens only when the merge setting is on. Otherwise the lines stay as added.
        if (!AppSettings.mergeSameProducts) {
            return;
        }
        List<Product> result = new LinkedList();
        Iterator productIterator = this.state.salingPlus.iterator();

        while (productIterator.hasNext()) {
            Product saleingProduct = (Product) productIterator.next();
            AppLogger.log("XXXXXX salingPlu = " + saleingProduct.getSdkProduct().getName());
            // Group products and lines with merging disabled are kept as separate lines. Only the
            // other lines are folded together, with Product.isSameProduct deciding the match.
            if (saleingProduct.getGroupUid() > 0L) {
                result.add(saleingProduct);
            } else if (saleingProduct.getDisableMergeAndSplit() == 1) {
                result.add(saleingProduct);
            } else {
                int idx = -1;
                // The quantity goes into the first earlier kept line that is neither grouped nor
                // unmergeable and is the same product. Example: A 2, B 1, A 3 become A 5 and B 1.
                for (int i = 0; i < result.size() && idx < 0; i++) {
                    Product line = result.get(i);
                    idx = line.getGroupUid() <= 0L && line.getDisableMergeAndSplit() != 1 && line.isSameProduct(saleingProduct) ? i : -1;
                }
                if (idx > -1) {
                    Product existing = result.get(idx);
                    existing.setQty(existing.getQty().add(saleingProduct.getQty()));
                    mergeAiMatchKeys(existing, saleingProduct);
                } else {
                    result.add(saleingProduct);
                }

                // Every kept line with the same product uid, including grouped and unmergeable
                // lines, gains this line's trace codes without duplicates.
                mergeIntoMatching(saleingProduct, result);
            }
        }

        // The list is refilled in place, so other holders of state.salingPlus see the merged
        // lines.
        this.state.salingPlus.clear();
        this.state.salingPlus.addAll(result);
    }

    /**
     * With serial checking on, returns the first result line that has a serial number and a
     * quantity above one, otherwise null.
     */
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

    /**
     * Writes customerDiscount and marks it as coming from the customer. The category discount
     * applies when the category has a non-zero uid, the customer's own discount otherwise, and
     * MoneyUtil.PERCENT_BASE when there is no customer.
     */
    public static void applyCustomerDiscount(SellingData mSellingData, SdkCustomer customer) {
        mSellingData.discountByCustomer = true;
        if (customer != null) {
            SdkCustomerCategory category = customer.getSdkCustomerCategory();
            if (category != null && category.getUid() != 0L) {
                mSellingData.customerDiscount = category.getDiscount();
            } else {
                mSellingData.customerDiscount = customer.getDiscount();
            }
        } else {
            mSellingData.customerDiscount = MoneyUtil.PERCENT_BASE;
        }
    }

    /**
     * Include-type-1 criteria name products. The rule's products are loaded only when every named
     * product is among the cart's main products. Example: criteria naming 10 and 11 with only 10
     * in the cart load nothing.
     */
    private void applyIncludedRules(List<SdkRecommenDationCriteria> criteria) {
        List<Long> include = new ArrayList();
        long includeRuleUid = 0L;

        int i;
        for (i = 0; i < criteria.size(); ++i) {
            SdkRecommenDationCriteria criterion = (SdkRecommenDationCriteria) criteria.get(i);
            if (criterion.getIncludeType() == 1) {
                include.add(criterion.getEntityKey());
                includeRuleUid = criterion.getRuleUid();
            }
        }

        if (include.size() > 0) {
            // The loop variable is reused as an all-present flag: 1 until a named product is
            // missing.
            i = 1;

            for (int j = 0; j < include.size(); ++j) {
                if (!cacheUids.contains(include.get(j))) {
                    i = 0;
                }
            }

            if (i != 0) {
                // The rule uid is taken from the last include criterion, and all criteria passed
                // in come from one rule query.
                this.loadRecommendedProducts(includeRuleUid);
            }
        }
    }

    /**
     * Collects distinct trace codes from the shared sale lines that are the same product and, when
     * sign is given, of the matching sign. It returns a new empty list when no line matches.
     */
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
                                    if (!traceCodeList.contains(code)) {
                                        traceCodeList.add(code);
                                    }
                                }
                            }
                        }

                        return traceCodeList;
                    }

                    return new ArrayList();
                }

                p = (Product) productIterator.next();
            } while (!p.isSameProduct(product) || sign != null && !this.matchesSign(p, sign));

            matchedProducts.add(p);
        }
    }

    /**
     * Combines the attribute quantities of the lines in both lists per product uid through
     * ProductUtils, skipping lines that containsProduct matches in excludes. The second list may
     * be null.
     */
    private static Map<Long, BigDecimal> sumTagPrices(List<Product> remoteProducts, List<Product> cartProducts, Product... excludes) {
        LinkedHashMap<Long, BigDecimal> out = new LinkedHashMap();
        Iterator productIterator = remoteProducts.iterator();

        Product product;
        while (productIterator.hasNext()) {
            product = (Product) productIterator.next();
            if (!containsProduct(product, excludes)) {
                Map<Long, BigDecimal> tagSums = ProductUtils.collectFlavorQuantities(product.getTags(), product.getQty());
                ProductUtils.mergeInto(out, tagSums);
            }
        }

        if (cartProducts != null) {
            productIterator = cartProducts.iterator();

            while (productIterator.hasNext()) {
                product = (Product) productIterator.next();
                if (!containsProduct(product, excludes)) {
                    Map<Long, BigDecimal> tagSums = ProductUtils.collectFlavorQuantities(product.getTags(), product.getQty());
                    ProductUtils.mergeInto(out, tagSums);
                }
            }
        }

        return out;
    }

    /**
     * Also needs the retail feature switch. It is true for sale modes 1, 4 and 14 or restaurant
     * mode, which differs from isRetailMode2.
     */
    public static boolean isRetailMode() {
        if (!FeatureSwitch.retailFeatureEnabled()) {
            return false;
        } else {
            SellingManager manager = RamStatic.sdkUserState;
            int mode = manager.saleMode;
            return mode == 1 || mode == 4 || mode == 14 || manager.isRestaurantMode();
        }
    }

    /**
     * Copies the auxiliary unit quantity and unit from the property bag, which leaves them null
     * when absent.
     */
    private static void copyAuxiliaryQuantity(Product product, BasketItem basketItem) {
        BigDecimal auxiliaryQuantity = (BigDecimal) basketItem.getPropertyBag().getProperty("auxiliaryQuantity");
        Long auxiliaryProductUnitUid = (Long) basketItem.getPropertyBag().getProperty("auxiliaryProductUnitUid");
        product.setAuxiliaryQuantity(auxiliaryQuantity);
        product.setAuxiliaryProductUnitUid(auxiliaryProductUnitUid);
    }

    /**
     * Prefers attribute5 over attribute4 after the art number label. It returns null when both are
     * empty.
     */
    public static String buildArtNoText(SdkProduct sdkProduct) {
        String attribute4 = sdkProduct.getAttribute4();
        String attribute5 = sdkProduct.getAttribute5();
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

    /**
     * Turns each grouped discount composite into a discount detail. Rule uid and rule user id are
     * set only when present. With no composites, the product's details are left as they were.
     */
    private static void copyDiscountDetails(Product product, BasketItem basketItem) {
        List<DiscountComposite> discountCompositeList = basketItem.groupDiscountComposites();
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
                detail.setDiscountType(discountComposite.getDiscountType().name());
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

    /**
     * Uses the shop display name when the switch says so, otherwise the name plus attribute6 in
     * brackets.
     */
    public static String buildProductDisplayName(SdkProduct sdkProduct) {
        return FeatureSwitch.useShopDisplayName() ? buildShopDisplayName(sdkProduct) : (new StringBuilder(16)).append(ItemAmountUtil.nullToEmpty(sdkProduct.getName())).append(wrapInParentheses(ItemAmountUtil.nullToEmpty(sdkProduct.getAttribute6()))).toString();
    }

    /**
     * A product counts as contained only when both its selling uid and its uid match a non-null
     * entry.
     */
    private static boolean containsProduct(Product product, Product... products) {
        if (products == null) {
            return false;
        } else {
            Product[] candidates = products;
            int count = products.length;

            for (int index = 0; index < count; ++index) {
                Product rule = candidates[index];
                if (rule != null && rule.getSellingUid() == product.getSellingUid() && rule.getUid() == product.getUid()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Both tax variants of the original total come from the same basket total, and the original
     * tax is zero.
     */
    public static void initProductExtPrice(Product product, BasketItem basketItem) {
        ProductExtPrice productExtPrice = new ProductExtPrice();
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

    /**
     * Records which customer pass paid for the line. In a combo, the use count is the combo's use
     * count, or 0 with no group. Otherwise it is the basket quantity with the fraction dropped.
     * Example: 2.5 gives 2.
     */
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
            passProductCost.setUseTime(compositeGroup == null ? 0 : compositeGroup.getUseCount());
        } else {
            passProductCost.setUseTime(basketItem.getQuantity().intValue());
        }
        product.setSdkCustomerPassProductCost(passProductCost);
    }

    /**
     * Empties the applied discount, promotion, coupon and payment lists and zeroes the cart
     * totals.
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

    /**
     * A line with a serial number gets the serial and is made unmergeable, so each serial stays on
     * its own line.
     */
    private static void copySn(Product product, BasketItem basketItem) {
        String productSn = (String) basketItem.getPropertyBag().getProperty("product_sn");
        if (StringUtil.isNotEmpty(productSn)) {
            product.setEnableSn(1);
            product.setProductSn(productSn);
            product.setDisableMergeAndSplit(1);
        }
    }

    /**
     * Copies, per guider with a non-zero uid, the first scheme commission that has a manual
     * commission. A flagged commission with a null value stops that guider's scan. It returns null
     * when nothing was copied or the list is empty.
     */
    private static HashMap<Long, CommissionForManual> buildCommissionMap(List<SdkSaleGuider> guiderList) {
        if (ListUtils.isNotEmpty(guiderList)) {
            HashMap<Long, CommissionForManual> commissionMap = new HashMap();

            for (SdkSaleGuider guider : guiderList) {
                if (guider != null && guider.getGuiderUid() != 0L && ListUtils.isNotEmpty(guider.getSdkSchemeCommissions())) {
                    for (SdkSchemeCommission commission : guider.getSdkSchemeCommissions()) {
                        if (commission != null && commission.hasCommissionForManual()) {
                            CommissionForManual commissionForManual = commission.getCommissionForManual();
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
            return !commissionMap.isEmpty() ? commissionMap : null;
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the line's tags from the basket's additional price items. A matched tag's value
     * becomes total extra money divided by extra quantity, to 2 places rounded half up. Example:
     * 3.00 over 2 gives 1.50. A zero quantity keeps the old value and is logged. Tags without an
     * item are dropped, and item keys must parse as numbers.
     */
    private static void copyTags(Product product, NormalBasketItem basketItem) {
        List<SdkProductAttribute> tags = (List) basketItem.getPropertyBag().getProperty("tags");
        List<SdkProductAttribute> tagsList = new ArrayList();
        if (ListUtils.isNotEmpty(tags)) {
            for (AdditionalPriceItem additionalPriceItem : basketItem.getAdditionalPriceItems()) {
                long tagUid = Long.parseLong(additionalPriceItem.getKey());

                for (SdkProductAttribute tag : tags) {
                    if (tag.getUid() == tagUid) {
                        BigDecimal tagQty = additionalPriceItem.getQuantity();
                        if (tagQty != null && tagQty.compareTo(BigDecimal.ZERO) != 0) {
                            tag.setAttributeValue(NumberUtil.numberToString(basketItem.getTotalAdditionalMoney(null, null, additionalPriceItem.getKey()).divide(tagQty, 2, RoundingMode.HALF_UP)));
                        } else {
                            AppLogger.getInstance().log("商品属性回写数量异常，保留原属性价格，商品UID=", basketItem.getProductUid(), "，属性UID=", tagUid, "，属性数量=", tagQty);
                        }

                        // The tag is changed before it is copied, so the list from the property
                        // bag carries the new value too.
                        tagsList.add(tag.deepCopy());
                        break;
                    }
                }
            }
        }

        product.setTags(tagsList);
    }

    /**
     * Uses the sale's mark number unless it is null or "0", in which case a new one is taken from
     * OrderHelper.
     */
    public static String getMarkNo() {
        String markNo = RamStatic.sdkUserState.state.markNo;
        if (markNo != null && !markNo.equals("0")) {
            AppLogger.logWithTag("dev", "markNo == " + RamStatic.sdkUserState.state.markNo);
            return RamStatic.sdkUserState.state.markNo;
        } else {
            return OrderHelper.nextMarkNo();
        }
    }

    /**
     * A non-empty resource that is not a delivery platform gives true. Otherwise the first invoice
     * setting decides: enabled with a place-order print type of null or 0. With no settings the
     * result is true.
     */
    public static boolean needInvoicePrint(String resource) {
        boolean supported = TextUtils.isEmpty(resource) || TakeOutOrderHelper.isDeliveryPlatform(resource);
        if (!supported) {
            return true;
        } else {
            ArrayList<SyncInvoiceUserSetting> invoiceUserSettingList = InvoiceSettingsManager.getInstance().query(null, null);
            if (ListUtils.isNotEmpty(invoiceUserSettingList)) {
                SyncInvoiceUserSetting invoiceUserSetting = (SyncInvoiceUserSetting) invoiceUserSettingList.get(0);
                Integer invoiceEnable = invoiceUserSetting.getInvoiceEnable();
                Integer placeOrderPrintType = invoiceUserSetting.getPlaceOrderPrintType();
                supported = invoiceEnable != null && invoiceEnable == 1 && (placeOrderPrintType == null || placeOrderPrintType == 0);
            }

            return supported;
        }
    }

    /**
     * Include-type-2 criteria on a category load the rule's products when that category is not
     * among the cart's categories. Example: criterion category 5 with cart categories 3 and 4
     * loads them.
     */
    private void applyCategoryRules(List<SdkRecommenDationCriteria> criteria) {
        for (int i = 0; i < criteria.size(); ++i) {
            SdkRecommenDationCriteria criterion = (SdkRecommenDationCriteria) criteria.get(i);
            int includeType = criterion.getIncludeType();
            String entityType = criterion.getEntityType();
            long entityKey = criterion.getEntityKey();
            long ruleUid = criterion.getRuleUid();
            if (includeType == 2 && "category".equalsIgnoreCase(entityType) && !this.categoryUids.contains(entityKey)) {
                this.loadRecommendedProducts(ruleUid);
            }
        }

    }

    /**
     * Same as applyCategoryRules for product-tag criteria, tested against the tags of the cart's
     * main products.
     */
    private void applyProductTagRules(List<SdkRecommenDationCriteria> criteria) {
        for (int i = 0; i < criteria.size(); ++i) {
            SdkRecommenDationCriteria criterion = (SdkRecommenDationCriteria) criteria.get(i);
            int includeType = criterion.getIncludeType();
            String entityType = criterion.getEntityType();
            long entityKey = criterion.getEntityKey();
            long ruleUid = criterion.getRuleUid();
            if (includeType == 2 && "productTag".equalsIgnoreCase(entityType) && !this.includedTagUids.contains(entityKey)) {
                this.loadRecommendedProducts(ruleUid);
            }
        }

    }

    /**
     * The fee is the rate applied to the discounted total or to the original total, per
     * AppSettings, divided by MoneyUtil.PERCENT_BASE to 5 places. Rounding mode 6 is BigDecimal's
     * half-even. Without a rate, or with a zero rate, the fee is zero.
     */
    public static void setServiceFee(Product product, BasketItem basketItem) {
        BigDecimal userServiceFeeRate = RamStatic.userOption != null ? RamStatic.userOption.getServiceFeeRate() : null;
        if (userServiceFeeRate != null && userServiceFeeRate.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal serviceFee = BigDecimal.ZERO;
            if (AppSettings.serviceFeeOnDiscountedAmount) {
                serviceFee = basketItem.getTotalMoney(null, null, null).multiply(userServiceFeeRate).divide(MoneyUtil.PERCENT_BASE, 5, 6);
            } else {
                serviceFee = basketItem.getTotalOriginalPrice(null, null, null).multiply(userServiceFeeRate).divide(MoneyUtil.PERCENT_BASE, 5, 6);
            }

            product.setServiceFee(serviceFee);
        } else {
            product.setServiceFee(BigDecimal.ZERO);
        }

    }

    /**
     * Deep-copies the commission map, dropping null values, so the new line does not share objects
     * with its source. A null or empty map is returned as it is.
     */
    private static HashMap<Long, CommissionForManual> copyCommissionMap(HashMap<Long, CommissionForManual> commissionMap) {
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

    String extraInfo;
    private List<SdkProduct> sdkProducts;
    private List<SdkRecommenDationRule> recommendationRules;

    /**
     * state and sellingData point to one SellingData object. The static cancelled flag is reset
     * for every instance.
     */
    public SellingManager() {
        saleMode = 1;
        state = new SellingData();
        sellingData = state;
        needsRefresh = false;
        lastId = 0L;
        cancelled = false;
        isHangReceipt = false;
        autoApply = true;
        dataDirty = false;
        groupProducts = new CopyOnWriteArrayList<>();
        sdkProducts = new ArrayList<>();
        recommendationRules = new ArrayList<>();
    }

    /**
     * True for takeout tickets of print type 1 or 6 that have no web order number, and only when
     * takeout is enabled.
     */
    private static boolean isTakeOutTicket(Ticket ticket, int flag) {
        if (!AppSettings.takeOutEnabled || ticket == null || ticket.getSdkTicket() == null) {
            return false;
        }
        return (flag == 1 || flag == 6)
                && SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType().equals(ticket.getSdkTicket().getSdkTicketDeliveryType())
                && TextUtils.isEmpty(ticket.getSdkTicket().getWebOrderNo());
    }

    /**
     * Regroups product variants for display into RamStatic.products. Products sharing a non-empty
     * attribute5 fold into the first entry, and the one whose attribute7 is "1" becomes the shown
     * product. Barcodes with a dash fold by the prefix up to the last dash, tracking the price
     * range. Example: A-1 at 10 and A-2 at 12 show A- at 10 to 12.
     */
    private void rebuildDisplayProducts(List<SdkProduct> results) {
        RamStatic.products.clear();
        for (SdkProduct p : results) {
            BigDecimal itemPrice = p.getSellPrice();
            String barcode = p.getBarcode();
            int dashIdx = barcode.lastIndexOf("-");
            String skipFlag = p.getAttribute5();

            if (dashIdx > -1 || !TextUtils.isEmpty(skipFlag)) {
                int n = RamStatic.products.size();
                boolean merged = false;

                for (int i = 0; i < n; i++) {
                    Product prev = RamStatic.products.get(i);

                    if (!TextUtils.isEmpty(skipFlag)) {
                        String existSkip = prev.getSdkProduct().getAttribute5();
                        String thisSkip = p.getAttribute7();
                        if (existSkip != null && skipFlag.equals(existSkip)) {
                            // "1"是主商品
                            if (thisSkip != null && thisSkip.equals("1")) {
                                prev.setSdkProduct(p);
                                prev.setShowMinPrice(itemPrice);
                                prev.setShowMaxPrice(itemPrice);
                                prev.setShowBarcode(barcode);
                            }
                            prev.setHasMore(true);
                            merged = true;
                        }
                    } else {
                        String prefix = barcode.substring(0, dashIdx + 1);
                        if (prev.getSdkProduct().getBarcode().startsWith(prefix)) {
                            // A price below the minimum cannot also exceed the maximum, so the
                            // else branch loses nothing.
                            if (itemPrice.compareTo(prev.getShowMinPrice()) < 0) {
                                prev.setShowMinPrice(itemPrice);
                            } else if (itemPrice.compareTo(prev.getShowMaxPrice()) > 0) {
                                prev.setShowMaxPrice(itemPrice);
                            }
                            prev.setShowBarcode(prefix);
                            prev.setHasMore(true);
                            merged = true;
                            break;
                        }
                    }
                }

                if (merged) {
                    continue;
                }
            }

            Product newProduct = new Product(p, BigDecimal.ONE);
            newProduct.setShowMinPrice(itemPrice);
            newProduct.setShowMaxPrice(itemPrice);
            newProduct.setShowBarcode(barcode);
            newProduct.setHasMore(false);
            RamStatic.products.add(newProduct);
        }
        AppLogger.log("result.size = " + RamStatic.products.size());
    }

    public static void clearPendingQueue() {
        if (!logQueue.isEmpty()) {
            logQueue.clear();
        }
    }

    /**
     * Description text from attributes. In art-number mode, or retail with attribute8 "1", the
     * spec and art number text comes first and attribute6 is the fallback. Otherwise attribute6
     * comes first. Example: attribute6 Large with attribute1 Red gives Large outside art mode.
     */
    public static String getAttributeText(SdkProduct product, boolean includeArtNo) {
        boolean artNoFirst = (AppSettings.recognitionMode == 2)
                || (AppSettings.enabledFlag && FeatureSwitch.isArtNoEnabled());
        boolean showTagOnly = FeatureSwitch.isSingleSpecMode() || FeatureSwitch.isSingleSpecIndustry();

        String tag = product.getAttribute6();
        String label1 = product.getAttribute1();
        String label2 = product.getAttribute2();

        if (label1 != null && (label1.equalsIgnoreCase("y") || label1.equalsIgnoreCase("n"))) {
            label1 = null;
        }
        if (label2 != null && (label2.equalsIgnoreCase("y") || label2.equalsIgnoreCase("n") || showTagOnly)) {
            label2 = null;
        }

        String artNo1 = product.getAttribute4();
        String artNo5 = product.getAttribute5();

        StringBuilder sb = new StringBuilder();
        boolean hasValue = false;

        if (!StringUtil.isNullOrEmpty(label1) || !StringUtil.isNullOrEmpty(label2) || !TextUtils.isEmpty(artNo1) || !TextUtils.isEmpty(artNo5)) {
            if (!StringUtil.isNullOrEmpty(label1)) {
                hasValue = true;
                sb.append(ItemAmountUtil.toDisplayText(label1));
            }
            if (!StringUtil.isNullOrEmpty(label2)) {
                if (hasValue) {
                    sb.append(",");
                }
                sb.append(ItemAmountUtil.toDisplayText(label2));
            }
            if (artNoFirst || includeArtNo) {
                if (!TextUtils.isEmpty(artNo5) || !TextUtils.isEmpty(artNo1)) {
                    if (sb.length() > 0) {
                        sb.append(",").append(ManagerApp.getInstance().getString(R.string.art_no)).append(": ");
                    } else {
                        sb.append(ManagerApp.getInstance().getString(R.string.art_no)).append(": ");
                    }
                    if (!TextUtils.isEmpty(artNo5)) {
                        sb.append(ItemAmountUtil.toDisplayText(artNo5));
                    } else {
                        sb.append(ItemAmountUtil.toDisplayText(artNo1));
                    }
                }
            }
        }

        String result;
        if (artNoFirst || (isRetailMode() && TextUtils.equals(product.getAttribute8(), "1"))) {
            if (sb.length() > 0) {
                result = sb.toString();
            } else if (!StringUtil.isNullOrEmpty(tag)) {
                result = ItemAmountUtil.toDisplayText(tag);
            } else {
                result = "";
            }
        } else if (!StringUtil.isNullOrEmpty(tag)) {
            result = ItemAmountUtil.toDisplayText(tag);
        } else if (sb.length() > 0) {
            result = sb.toString();
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Restaurant mode only. It snapshots the lines, groups, stamp and total into the normal lists,
     * or into the dirty lists when the shared state is marked dirty.
     */
    public static void saveProductsToState(List<Product> products) {
        if (RamStatic.sdkUserState.isRestaurantMode()) {
            if (!RamStatic.sdkUserState.dataDirty) {
                RamStatic.sdkUserState.state.products.clear();
                RamStatic.sdkUserState.state.products.addAll(products);
                RamStatic.sdkUserState.state.groupProducts.clear();
                RamStatic.sdkUserState.state.groupProducts.addAll(RamStatic.sdkUserState.groupProducts);
                RamStatic.sdkUserState.state.productsStamp = RamStatic.sdkUserState.state.currentStamp;
                RamStatic.sdkUserState.state.productsTotal = RamStatic.sdkUserState.state.total.add(BigDecimal.ZERO);
            } else {
                RamStatic.sdkUserState.state.dirtyProducts.clear();
                RamStatic.sdkUserState.state.dirtyProducts.addAll(products);
                RamStatic.sdkUserState.state.dirtyGroupProducts.clear();
                RamStatic.sdkUserState.state.dirtyGroupProducts.addAll(RamStatic.sdkUserState.groupProducts);
                RamStatic.sdkUserState.state.dirtyStamp = RamStatic.sdkUserState.state.currentStamp;
                RamStatic.sdkUserState.state.dirtyTotal = RamStatic.sdkUserState.state.total.add(BigDecimal.ZERO);
            }
        }
    }

    /**
     * Returns attribute1 and attribute2, with "y" or "n" flag values (any case) replaced by null.
     */
    public static String[] getValidAttributes(SdkProduct product) {
        String label1 = product.getAttribute1();
        String label2 = product.getAttribute2();
        if (label1 != null && (label1.equalsIgnoreCase("y") || label1.equalsIgnoreCase("n"))) {
            label1 = null;
        }
        if (label2 != null && (label2.equalsIgnoreCase("y") || label2.equalsIgnoreCase("n"))) {
            label2 = null;
        }
        return new String[]{label1, label2};
    }

    /**
     * Keeps batches until their quantities cover the line quantity, shrinks the batch that crosses
     * it and removes the rest. Example: quantity 5 with batches 3, 4 and 2 leaves 3 and 2. When
     * the batches never exceed the quantity, nothing changes. Removal uses Iterator.remove, so the
     * list must support it.
     */
    public static void trimBatchesToQty(Product product) {
        List<SdkProductBatch> batches = product.getProductBatches();
        if (ListUtils.isNotEmpty(batches)) {
            BigDecimal targetQty = product.getQty();
            BigDecimal accumulated = BigDecimal.ZERO;
            boolean stop = false;
            Iterator<SdkProductBatch> it = batches.iterator();

            while (it.hasNext()) {
                SdkProductBatch batch = it.next();
                if (stop) {
                    it.remove();
                } else {
                    accumulated = accumulated.add(batch.getQty());
                    if (accumulated.compareTo(targetQty) <= 0) {
                        continue;
                    }

                    accumulated = accumulated.subtract(targetQty);
                    // The part of this batch still needed: its quantity minus the overshoot. A
                    // zero result removes the batch.
                    BigDecimal excess = batch.getQty().subtract(accumulated);
                    if (excess.compareTo(BigDecimal.ZERO) == 0) {
                        it.remove();
                    } else {
                        batch.setQty(excess);
                    }
                    stop = true;
                }
            }
        }
    }

    /**
     * In art-number mode, returns the art number (attribute5 first, else attribute4) with its
     * label, or "" when both are empty. Otherwise returns the barcode with its label. prefix
     * decides whether the label is added.
     */
    public static String getBarcodeOrArtNoText(SdkProduct product, boolean prefix) {
        boolean artNoMode = (AppSettings.recognitionMode == 2)
                || (AppSettings.enabledFlag && FeatureSwitch.isArtNoEnabled());
        String artNo1 = product.getAttribute4();
        String artNo5 = product.getAttribute5();
        StringBuilder sb = new StringBuilder();
        String label = "";
        if (prefix) {
            label = artNoMode
                    ? ManagerApp.getInstance().getString(R.string.art_no)
                    : ManagerApp.getInstance().getString(R.string.barcode);
        }
        if (artNoMode) {
            if (!TextUtils.isEmpty(artNo5) || !TextUtils.isEmpty(artNo1)) {
                sb.append(label);
                if (!TextUtils.isEmpty(artNo5)) {
                    sb.append(artNo5);
                } else {
                    sb.append(artNo1);
                }
            }
        } else {
            sb.append(label).append(product.getBarcode());
        }
        return sb.toString();
    }

    /**
     * Walks the category tree depth first. It records each option's children under its uid and
     * links each child to its parent, so options without children get no map entry.
     */
    private void fillCategoryOptions(Map<Long, List<SdkCategoryOption>> map, SdkCategoryOption option, boolean a, boolean b) {
        List<SdkCategoryOption> children = CategoryOptionDao.getInstance().queryChildOptions(option.getCategoryUid(), a, b);
        if (children.size() > 0) {
            map.put(option.getCategoryUid(), children);
            for (SdkCategoryOption child : children) {
                child.setParentCategoryOption(option);
                fillCategoryOptions(map, child, a, b);
            }
        }
    }

    /**
     * Returns null when no enabled product has the uid. Otherwise it returns a line at the minimum
     * sale quantity with the first barcode part shown.
     */
    public static Product createProductByUid(long uid) {
        final SdkProduct sdkProduct = ProductTable.getInstance().findEnabledByUid(uid);
        if (sdkProduct == null) {
            return null;
        }
        String firstPartBarcode = sdkProduct.getFirstPartBarcode();
        Product product = new Product(sdkProduct, RamStatic.getMinSaleQty(sdkProduct));
        product.setShowBarcode(firstPartBarcode);
        return product;
    }

    /**
     * Appends the incoming keys to the merged line's existing non-empty values. Otherwise the
     * merged line takes the incoming object itself.
     */
    private void mergeAiMatchKeys(Product merged, Product incoming) {
        if (merged == null || incoming == null || incoming.getAiMatchKeys() == null) {
            return;
        }
        if (merged.getAiMatchKeys() != null && ListUtils.isNotEmpty(merged.getAiMatchKeys().getValues())) {
            merged.getAiMatchKeys().getValues().addAll(incoming.getAiMatchKeys().getValues());
        } else {
            merged.setAiMatchKeys(incoming.getAiMatchKeys());
        }
    }

    /**
     * Keeps base's order and appends the additions not in it yet. Returns an empty list when additions is
     * empty, so callers pass non-empty additions.
     */
    private ArrayList<String> mergeDistinct(List<String> base, List<String> additions) {
        if (ListUtils.isNotEmpty(additions)) {
            ArrayList<String> merged = new ArrayList<>();
            if (ListUtils.isNotEmpty(base)) {
                merged.addAll(base);
            }
            for (String s : additions) {
                if (!merged.contains(s)) {
                    merged.add(s);
                }
            }
            return merged;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Rebuilds a sale line from a saved ticket item. It returns null without a product. A product
     * with no barcode takes the item's name.
     */
    public static final Product fromTicketItem(SdkTicketItem item) {
        final SdkProduct sdkProduct = item.getSdkProduct();
        if (sdkProduct == null) {
            return null;
        }
        if (TextUtils.isEmpty(sdkProduct.getBarcode()) && !TextUtils.isEmpty(item.getName())) {
            sdkProduct.setName(item.getName());
        }
        Product result = new Product(sdkProduct, item.getQuantity());
        result.setTicketItemUid(item.getUid());
        result.setUid(item.getUid());
        result.setAmount(item.getTotalAmount());
        result.setSdkGuiders(item.getSdkGuiders());
        result.setManualCommissionForGuiders(buildCommissionMap(item.getSdkSaleGuiders()));
        List<String> discountTypes = item.getDiscountTypes();
        List<DiscountType> resultDiscountTypes = new ArrayList<>();
        if (discountTypes != null && discountTypes.size() > 0) {
            for (int i = 0; i < discountTypes.size(); i++) {
                // DiscountType.valueOf throws IllegalArgumentException for a name that is not one
                // of its constants.
                DiscountType discountType = DiscountType.valueOf(discountTypes.get(i));
                if (discountType != null) {
                    resultDiscountTypes.add(discountType);
                    if (discountType.equals(DiscountType.ITEM_MANUAL_GIFT)) {
                        result.setManualGift(Boolean.TRUE);
                    }
                }
            }
        }
        List<SdkDiscountDetail> discountDetails = item.getDiscountDetails();
        if (ListUtils.isNotEmpty(discountDetails)) {
            result.setDiscountDetails(discountDetails);
            for (SdkDiscountDetail discountDetail : discountDetails) {
                if (discountDetail.getDiscountType().equals(DiscountType.ITEM_MANUAL_DISCOUNT.name())) {
                    result.setManualDiscount(discountDetail.getDiscountRate());
                }
            }
        }
        result.setDiscountTypes(resultDiscountTypes);
        result.setPromotionDiscount(item.getDiscount());
        result.setRemarks(item.getRemarks());
        ListUtil.prepareAttributes(item.getSdkProductAttributes());
        result.setTags(item.getSdkProductAttributes());
        result.setSdkCustomerPassProductCost(item.getSdkCustomerPassProductCost());
        result.setPromotionPassProductUid(item.getPromotionPassProductUid());
        result.setOldQty(item.getOldQty());
        result.setHangItemUid(item.getKitchenOrderItemUid());
        result.setTaxFee(item.getTaxFee());
        result.setServiceFee(item.getServiceFee());
        result.setPackageUid(TextUtils.isEmpty(item.getPackageUid()) ? 0L : Long.parseLong(item.getPackageUid()));
        List<SdkGuider> sdkGuiders = item.getSdkGuiders();
        // When the item has no guiders, they are looked up by uid among RamStatic.guiders from its
        // sale guider list.
        if (ListUtils.isNotEmpty(sdkGuiders)) {
            result.setSdkGuiders(sdkGuiders);
        } else {
            List<SdkSaleGuider> sdkSaleGuiders = item.getSdkSaleGuiders();
            if (ListUtils.isNotEmpty(sdkSaleGuiders)) {
                sdkGuiders = new ArrayList<>(sdkSaleGuiders.size());
                for (SdkSaleGuider sdkSaleGuider : sdkSaleGuiders) {
                    for (SdkGuider sdkGuider : RamStatic.guiders) {
                        if (sdkSaleGuider.getGuiderUid() == sdkGuider.getUid()) {
                            sdkGuiders.add(sdkGuider);
                            break;
                        }
                    }
                }
            }
            result.setSdkGuiders(sdkGuiders);
        }
        List<String> productSnList = item.getProductSns();
        if (ListUtils.isNotEmpty(productSnList)) {
            result.setEnableSn(1);
            result.setProductSn(productSnList.get(0));
        }
        result.setSellAmount(item.getSellAmount());
        // Uses the stored discounted price when positive. Otherwise it is total over quantity at 2
        // places, half even. Example: 10 over 3 gives 3.33. A zero quantity would throw
        // ArithmeticException.
        if (item.getDiscountedSellPrice() != null && item.getDiscountedSellPrice().compareTo(BigDecimal.ZERO) > 0) {
            result.setDiscountedSellPrice(item.getDiscountedSellPrice());
        } else {
            result.setDiscountedSellPrice(item.getTotalAmount().divide(item.getQuantity(), 2, RoundingMode.HALF_EVEN));
        }
        if (ListUtils.isNotEmpty(item.getTagWeighLogSns())) {
            result.setScaleBarCode((String) item.getTagWeighLogSns().get(0));
        }
        result.setGroupUid(item.getGroupUId());
        result.setGroupBatchUId(item.getGroupBatchUId());
        result.setTicketItemPackage(item.getTicketItemPackage());
        result.setTicketItemStandardPackage(item.getTicketItemStandardPackage());
        if (ListUtils.isNotEmpty(item.getProductTraceAbilityCodes())) {
            result.setTraceCodeList(item.getProductTraceAbilityCodes());
        }
        AuxiliaryUnitQuantity auxiliaryUnitQuantity = item.getAuxiliaryUnitQuantity();
        if (auxiliaryUnitQuantity != null) {
            result.setAuxiliaryProductUnitUid(auxiliaryUnitQuantity.getAuxiliaryProductUnitUid());
            result.setAuxiliaryQuantity(auxiliaryUnitQuantity.getAuxiliaryQuantity());
        }
        return result;
    }

    /**
     * Outside retail mode this is describeProduct. In retail mode it is the art number text when
     * attribute8 is "1", otherwise "". buildArtNoText can return null.
     */
    public static String getProductLabel(SdkProduct product) {
        String baseLabel = describeProduct(product);
        if (!isRetailMode()) {
            return baseLabel;
        }
        return TextUtils.equals(product.getAttribute8(), "1")
                ? buildArtNoText(product)
                : "";
    }

    private void mergeTraceCodes(Product target, Product source) {
        if (target == null || source == null) {
            return;
        }
        if (ListUtils.isNotEmpty(source.getTraceCodeList())) {
            ArrayList<String> merged = mergeDistinct(target.getTraceCodeList(), source.getTraceCodeList());
            target.setTraceCodeList(merged);
        }
    }

    /**
     * Moves coupon data to the new group batch uid that buildPromotionProducts assigned. In each
     * prepared coupon, only the first discount entry with the same group uid and old batch uid
     * changes. On the line's own third-party coupon, every entry changes.
     */
    private void updateComboBatchUid(long newBatchUid, Long comboGroupUid, Long comboGroupBatchUid, Product old) {
        List<UsePrepareCouponV2> oldList = this.state.prepareCoupons;
        if (ListUtils.isNotEmpty(oldList)) {
            for (UsePrepareCouponV2 couponV2 : oldList) {
                List<ThirdPartyCouponDiscountInfoV2> discountInfo = couponV2.getPrepareCoupon().getDiscountInfo();
                if (ListUtils.isNotEmpty(discountInfo)) {
                    for (ThirdPartyCouponDiscountInfoV2 discountInfoV2 : discountInfo) {
                        if (Objects.equals(discountInfoV2.getPromotionComboGroupUid(), comboGroupUid)
                                && Objects.equals(discountInfoV2.getPromotionComboGroupBatchUid(), comboGroupBatchUid)) {
                            discountInfoV2.setPromotionComboGroupBatchUid(newBatchUid);
                            break;
                        }
                    }
                }
            }
        }

        PrepareCouponResponse couponResponse = old.getThirdPartyCoupon();
        if (couponResponse != null) {
            List<ThirdPartyCouponDiscountInfoV2> discountInfo = couponResponse.getDiscountInfo();
            if (ListUtils.isNotEmpty(discountInfo)) {
                for (ThirdPartyCouponDiscountInfoV2 discountInfoV2 : discountInfo) {
                    discountInfoV2.setPromotionComboGroupBatchUid(newBatchUid);
                }
            }
        }
    }

    public static String getNameWithAttribute(SdkProduct product) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(product.getName())) {
            sb.append(product.getName());
        }
        if (!TextUtils.isEmpty(product.getAttribute6())) {
            sb.append("(");
            sb.append(ItemAmountUtil.toDisplayText(product.getAttribute6()));
            sb.append(")");
        }
        return sb.toString();
    }

    private void mergeIntoMatching(Product incoming, List<Product> existing) {
        for (Product match : existing) {
            if (match.getSdkProduct().getUid() == incoming.getSdkProduct().getUid()) {
                mergeTraceCodes(match, incoming);
            }
        }
    }

    /**
     * Returns true without changes when batch stock is off, the product has no batch stock or the
     * line has no batches. It returns false when qty exceeds the first batch's current stock, and
     * otherwise sets the first batch to qty. Only the first batch is considered.
     */
    public static boolean checkAndSetBatchQty(Product product, BigDecimal qty) {
        if (!AppSettings.batchStockEnabled || !ProductStockManager.getInstance().hasBatch(product.getSdkProduct().getUid())) {
            return true;
        }
        if (ListUtils.isEmpty(product.getProductBatches())) {
            return true;
        }
        if (ListUtils.isNotEmpty(product.getProductBatches())
                && qty.compareTo(product.getProductBatches().get(0).getProductBatch().getCurrentStock()) > 0) {
            return false;
        }
        product.getProductBatches().get(0).setQty(qty);
        return true;
    }

    /**
     * Uses buildProductName when custom names are on. Otherwise it uses the display-text name with
     * optional spec text.
     */
    public static String getFullName(SdkProduct product, boolean includeAttrs) {
        if (FeatureSwitch.useCustomProductName()) {
            return buildProductName(product, includeAttrs);
        }
        StringBuilder sb = new StringBuilder(16);
        sb.append(ItemAmountUtil.toDisplayText(product.getName()));
        if (includeAttrs) {
            sb.append(joinAttributes(ItemAmountUtil.toDisplayText(product.getAttribute6()),
                    ItemAmountUtil.toDisplayText(product.getAttribute1()),
                    ItemAmountUtil.toDisplayText(product.getAttribute2())));
        }
        return sb.toString();
    }

    /**
     * Removes the lines of state.productList that are the same product in the same batch and, when
     * activeFlag is given, of the matching sign. Matches are read from the shared instance's list.
     */
    private void removeMatchingProducts(Product target, Boolean activeFlag) {
        ArrayList<Product> removable = new ArrayList<>();
        for (Product item : RamStatic.sdkUserState.state.productList) {
            if (item.isSameProduct(target)
                    && (activeFlag == null || matchesSign(item, activeFlag))
                    && item.isBatchEquals(target)) {
                removable.add(item);
            }
        }
        if (ListUtils.isNotEmpty(removable)) {
            state.productList.removeAll(removable);
        }
    }
    /**
     * Set by delayRecalculateDiscount to whether an older task was still pending and got replaced.
     */
    static boolean recalcReplaced = false;

    public boolean recalcPending = false;



    /**
     * Prints a ticket. The receipt goes through cloud per-printer routing, a helper in route mode
     * 2 or the receipt renderer, but print type 4 prints no receipt. Takeout tickets also get a
     * coupon job. isForKitchen sends only kitchen items. Otherwise the gates below decide whether
     * kitchen items and labels print, and labels are skipped for types 1 and 6.
     */
    public static void printTicket(Ticket ticket, List<SdkTicketItem> sdkTicketItems, int printType, boolean isForKitchen) {
        AppState appState = AppConfig.appState;
        if (printType != 4) {
            if (AppSettings.printMode == 4 && PosSettings.isHysPrintBasedCloud()) {
                printByUserPrinter(ticket, sdkTicketItems, printType);
            } else {
                if (AppSettings.routeMode == 2) {
                    CouponPrintHelper.printReceipt(ticket, sdkTicketItems, printType);
                } else {
                    TicketReceiptRenderer receiptRenderer = new TicketReceiptRenderer(ticket, sdkTicketItems, printType, null);
                    receiptRenderer.setPrintPayments(needInvoicePrint(ticket.getOrderSource()));
                    AppConfig.printManager.addPrintJob(receiptRenderer);
                }
            }
        }

        if (isTakeOutTicket(ticket, printType)) {
            CouponPrintJob2 couponPrintJob2 = new CouponPrintJob2(ticket, sdkTicketItems, printType, null);
            AppConfig.printManager.addPrintJob(couponPrintJob2);
        }

        int labelType;
        int labelMode;
        // Types 1, 6 and 9 use label mode 1 with their own label types, type 3 uses mode 8, and
        // the rest use mode 0. Type 6 picks its label type by whether a web order number exists.
        if (printType == 1) {
            labelType = -1;
            labelMode = 1;
        } else if (printType == 6) {
            if (!TextUtils.isEmpty(ticket.getSdkTicket().getWebOrderNo())) {
                labelType = -164135;
            } else {
                labelType = -164134;
            }
            labelMode = 1;
        } else if (printType == 9) {
            labelType = -164133;
            labelMode = 1;
        } else {
            labelType = 0;
            if (printType == 3) {
                labelMode = 8;
            } else {
                labelMode = 0;
            }
        }

        if (isForKitchen) {
            if (AppSettings.routeMode > 0) {
                CouponPrintHelper.printKitchenItems(ticket, sdkTicketItems);
            } else {
                TicketPrintRouter.routeKitchenItems(ticket, sdkTicketItems, labelType, labelMode);
            }
            return;
        }
        // Kitchen printing needs the kitchen setting for types 1, 6 and 9 and the checkout setting
        // for type 3. Types 0 and 5 never print kitchen items, and a held type-6 ticket needs
        // self-service order ids.
        if (printType == 1 || printType == 6 || printType == 9) {
            if (!AppSettings.kitchenEnabled) return;
        }
        if (printType == 3 && !AppSettings.printOnCheckout) {
            return;
        }
        if (printType == 0 || printType == 5) {
            return;
        }
        if (printType == 6 && ticket.getIsHangReceipt() == 1) {
            if (ticket.getSelfServiceOrderIds() == null || ticket.getSelfServiceOrderIds().isEmpty()) {
                return;
            }
        }

        TicketPrintRouter.routeKitchenItems(ticket, sdkTicketItems, labelType, labelMode);
        if (printType != 1 && printType != 6) {
            List<Product> products = new ArrayList<>(sdkTicketItems.size());
            for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                products.add(SellingManager.fromTicketItem(sdkTicketItem));
            }
            TicketPrintRouter.printLabels(ticket, products, labelMode);
        }
    }

    /**
     * Spec text, plus an art number when asked. It returns "" when attribute mode is 0 or 7 or the
     * split settings hide attributes, except in the two self-sale apps. The art number (attribute5
     * first, else attribute4) follows in art mode when needArtNoName is set.
     */
    public static String getProductAttributeText(SdkProduct sdkProduct, boolean needArtNoName) {
        //自助售货和自助零售始终拼接属性
        boolean isSelfApp = AppSettings.appName.contains("selfSale") || AppSettings.appName.contains("selfRetail");

        if (!isSelfApp && ((AppSettings.productAttributeMode == 0 || AppSettings.productAttributeMode == 7)
                || (AppSettings.posSplitEnabled && (FeatureSwitch.hidesProductAttributes() || FeatureSwitch.hidesProductSpecs())))) {
            return "";
        }


        StringBuilder stringBuilder = new StringBuilder();

        String attribute1 = sdkProduct.getAttribute1();
        String attribute2 = sdkProduct.getAttribute2();

        if (attribute1 != null && (attribute1.equalsIgnoreCase("y") || attribute1.equalsIgnoreCase("n"))) {
            attribute1 = null;
        }
        if (attribute2 != null && (attribute2.equalsIgnoreCase("y") || attribute2.equalsIgnoreCase("n"))) {
            attribute2 = null;
        }
        if (StringUtil.isNullOrEmpty(attribute1)
                && StringUtil.isNullOrEmpty(attribute2)) {

        } else {
            boolean hasBefore = false;
            if (!StringUtil.isNullOrEmpty(attribute1)) {
                stringBuilder.append(ItemAmountUtil.formatAttribute(attribute1));
                hasBefore = true;
            }

            if (!StringUtil.isNullOrEmpty(attribute2)) {
                if (hasBefore) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(ItemAmountUtil.formatAttribute(attribute2));
            }
        }


        boolean artNoMode = AppSettings.productAttributeMode == 2 || (AppSettings.posSplitEnabled && FeatureSwitch.showsArtNo());

        String extNumber = sdkProduct.getAttribute4();
        String artNo = sdkProduct.getAttribute5();
        if (!needArtNoName || !artNoMode) {
        } else if (!TextUtils.isEmpty(artNo)) {
            if (stringBuilder.length() > 0) {

                stringBuilder.append(",");
                stringBuilder.append(ManagerApp.getInstance().getString(R.string.art_no));
                stringBuilder.append(": ");
            } else {
                stringBuilder.append(ManagerApp.getInstance().getString(R.string.art_no));
                stringBuilder.append(": ");
            }
            stringBuilder.append(ItemAmountUtil.formatAttribute(artNo));
        } else if (!TextUtils.isEmpty(extNumber)) {
            if (stringBuilder.length() > 0) {

                stringBuilder.append(",");
                stringBuilder.append(ManagerApp.getInstance().getString(R.string.art_no));
                stringBuilder.append(": ");
            } else {
                stringBuilder.append(ManagerApp.getInstance().getString(R.string.art_no));
                stringBuilder.append(": ");
            }
            stringBuilder.append(ItemAmountUtil.formatAttribute(extNumber));
        }

        return stringBuilder.toString();
    }


    /**
     * Groups ticket items by the printer uids of their category rows and sends one receipt per
     * printer found in AppConfig.localUserPrinters. Printers not set up locally are skipped.
     * printerUids must be comma-separated numbers, since each piece is parsed as a long. An item
     * reached through several categories prints once per printer.
     */
    private static void printByUserPrinter(Ticket ticket, List<SdkTicketItem> sdkTicketItems, int printType) {
        SqlQueryHelper db = SqlQueryHelper.getInstance();
        Map<Long, List<SdkTicketItem>> groupTicketItems = new HashMap<>();

        for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
            List<SyncCate> categories = db.query("productUid=?", new String[]{"" + sdkTicketItem.getSdkProduct().getUid()});
            if (categories.size() > 0) {
                for (SyncCate category : categories) {
                    //取打印机的uid
                    String printerUids = category.getPrinterUids();
                    if (printerUids == null || printerUids.equals("")) {
                        continue;
                    }
                    String[] split = printerUids.split(",");
                    for (String str : split) {
                        Long printerUid = Long.parseLong(str);
                        List<SdkTicketItem> temp = groupTicketItems.get(printerUid);
                        if (temp == null) {
                            temp = new ArrayList<>(5);
                        }
                        if (!temp.contains(sdkTicketItem)) {
                            temp.add(sdkTicketItem);
                        }
                        groupTicketItems.put(printerUid, temp);
                    }
                }
            }
        }

        //开始真正的打印
        Set<Long> printerUidSet = groupTicketItems.keySet();
        for (Long printerUid : printerUidSet) {
            List<SdkTicketItem> temp = groupTicketItems.get(printerUid);
            if (temp == null || temp.size() == 0) {
                continue;
            }
            //符合本次打印的打印机
            List<LocalUserPrinter> userPrinters = AppConfig.localUserPrinters;
            for (LocalUserPrinter userPrinter : userPrinters) {
                if (userPrinter.getUserPrinter().getUid() == printerUid.longValue()) {
                    TicketReceiptRenderer con = new TicketReceiptRenderer(ticket, temp, printType, null, userPrinter.getUserPrinter().getName());

                    con.setPrintPayments(needInvoicePrint(ticket.getOrderSource()));
                    AppConfig.printManager.addPrintJob(con);
                    break;
                }
            }
        }
    }

    /**
     * 从团购核销详情打印团购小票
     */
    public static void printGroupPurchaseReceipt(GroupPurchaseOrderDetail detail, @Nullable SdkCustomer sdkCustomer) {
        // Uses the local product when present, otherwise one built from the order detail. It
        // queues both a receipt and a dispatcher job.
        Ticket gpTicket = ItemAmountUtil.toTicket(detail);
        if (sdkCustomer != null) {
            gpTicket.getSdkTicket().setSdkCustomer(sdkCustomer);
        }
        SdkProduct sdkProduct = ProductTable.getInstance().findByUid(detail.getProductUid());
        if (sdkProduct == null) {
            sdkProduct = new SdkProduct(detail.getProductUid());
            sdkProduct.setName(detail.getProductName());
            sdkProduct.setBarcode(detail.getProductBarcode());
            sdkProduct.setCategoryUid(detail.getProductCategoryUid());
            sdkProduct.setSellPrice(MoneyUtil.toBigDecimal(detail.getSellPrice()));
            sdkProduct.setCustomerPrice(MoneyUtil.toBigDecimal(detail.getPurchasePrice()));
            AppLogger.getInstance().log("团购核销打印商品不存在本地库，使用网单商品信息兜底，productUid=" + detail.getProductUid());
        }
        Product product = new Product(sdkProduct, MoneyUtil.toBigDecimal(detail.getQuantity()));
        product.setAmount(MoneyUtil.toBigDecimal(detail.getAmount()));
        product.setDiscountedSellPrice(MoneyUtil.toBigDecimal(detail.getPurchasePrice()));
        List<Product> products = new ArrayList<>(1);
        products.add(product);
        AppConfig.printManager.addPrintJob(new TicketReceiptRenderer(gpTicket, products, 0, null));
        AppConfig.printManager.addPrintJob(new TicketPrintDispatcher(gpTicket, products, 0L));
    }

    /**
     * A null list gives an empty map.
     */
    private static Map<Long, BigDecimal> sumQuantities(List<Product> products) {
        if (products == null) return new LinkedHashMap<>();
        return sumProductQuantities(products.toArray(new Product[0]));
    }

    /**
     * Combines each product's quantity under its product uid through ProductUtils.mergeInto,
     * skipping null products and products without an SdkProduct.
     */
    private static Map<Long, BigDecimal> sumProductQuantities(Product... products) {
        LinkedHashMap<Long, BigDecimal> map = new LinkedHashMap<>();
        if (products == null) return map;
        for (Product product : products) {
            if (product == null || product.getSdkProduct() == null) continue;
            Map<Long, BigDecimal> item = new LinkedHashMap<>();
            item.put(product.getSdkProduct().getUid(), product.getQty());
            ProductUtils.mergeInto(map, item);
        }
        return map;
    }

    /**
     * Like getAttributeText without the art number. In description mode or retail with attribute8
     * "1", the specs come first, otherwise attribute6 does. attribute2 is dropped when the spec is
     * used as the description.
     */
    public static String getProductDescription(SdkProduct sdkProduct) {
        boolean descMode = AppSettings.productAttributeMode == 2 || (AppSettings.posSplitEnabled && FeatureSwitch.showsArtNo());
        boolean needLosInPursuitMode = FeatureSwitch.isSpecAsDescription() || FeatureSwitch.isSpecAsDescriptionLegacy();

        String newDescription = sdkProduct.getAttribute6();
        String attribute1 = sdkProduct.getAttribute1();
        String attribute2 = sdkProduct.getAttribute2();

        if (attribute1 != null && (attribute1.equalsIgnoreCase("y") || attribute1.equalsIgnoreCase("n"))) {
            attribute1 = null;
        }
        if (attribute2 != null && (attribute2.equalsIgnoreCase("y") || attribute2.equalsIgnoreCase("n")) || needLosInPursuitMode) {
            attribute2 = null;
        }
        StringBuilder stringBuilder = new StringBuilder();

        if (!StringUtil.isNullOrEmpty(attribute1)
                || !StringUtil.isNullOrEmpty(attribute2)) {
            boolean hasBefore = false;
            if (!StringUtil.isNullOrEmpty(attribute1)) {
                stringBuilder.append(attribute1);
                hasBefore = true;
            }

            if (!StringUtil.isNullOrEmpty(attribute2)) {
                if (hasBefore) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(attribute2);
            }
        }

        if (descMode || (isRetailMode() && TextUtils.equals(sdkProduct.getAttribute8(), "1"))) {
            if (stringBuilder.length() > 0) {
                return stringBuilder.toString();
            }
            if (!StringUtil.isNullOrEmpty(newDescription)) {
                return newDescription;
            }
        } else {
            if (!StringUtil.isNullOrEmpty(newDescription)) {
                return newDescription;
            } else if (stringBuilder.length() > 0) {
                return stringBuilder.toString();
            }
        }

        return "";
    }

    /**
     * 取消尚未完成的重算任务，并启动新的延时重算
     */
    private void delayRecalculateDiscount(boolean canCheckTime) {
        // Does nothing while autoApply is off. It also skips the run in wholesale delay mode while
        // busy, unless the split setting is on.
        if (!autoApply) return;

        AppLogger.trace("XXXXXX delayRecaculateDiscount");
        if (!AppSettings.posSplitEnabled && saleMode == 2 && FeatureSwitch.isWholesaleDelayMode() && busy) {
            return;
        }
        DelayRecalcTask oldTask;
        DelayRecalcTask newTask;
        // The old task is swapped out and a new token is taken under the lock, so two callers
        // cannot both keep a task. Cancelling and starting happen outside the lock.
        synchronized (this) {
            oldTask = dataSource;
            recalcReplaced = oldTask != null;

            newTask = new DelayRecalcTask(this, canCheckTime, nextRecalcToken());
            dataSource = newTask;
        }
        if (oldTask != null) {
            oldTask.cancel(true);
        }
        newTask.execute();
    }

    /**
     * A null map or an absent key falls back to helper.getQuantity, so helper must already exist.
     * A key mapped to null gives zero. Example: a map holding uid 7 as 3 gives 3 for uid 7 and the
     * helper's value for uid 8.
     */
    private BigDecimal getQuantityOrDefault(long sdkProductId, Map<Long, BigDecimal> quantities) {
        if (quantities == null || !quantities.containsKey(sdkProductId)) {
            return helper.getQuantity(sdkProductId, startTime);
        } else {
            BigDecimal quantity = quantities.get(sdkProductId);
            if (quantity == null) {
                return BigDecimal.ZERO;
            } else {
                return quantity;
            }
        }
    }

    /**
     * Builds a fresh line from a basket item and its matched source product, or returns null when
     * no product matches. The source's SdkProduct gets its sell price set to the basket's goods
     * price, so the shared product object changes. The property bag must hold the numeric keys
     * read with Long or Integer classes, since they are unboxed.
     */
    public static Product basketItemToProduct(BasketItem bi, List<Product> allProducts, DiscountCompositeGroup compositeGroup) {
        NormalBasketItem basketItem = (NormalBasketItem) bi;
        Product product = findMatchingProduct(basketItem, allProducts);
        if (null == product) return null;

        SdkProduct sdkProduct = product.getSdkProduct();
        if (sdkProduct == null) {
            return null;
        }

        BigDecimal originalSellPrice = sdkProduct.getOriginalSellPrice();
        if (product.getOriginalSellPrice() != null) {
            originalSellPrice = product.getOriginalSellPrice();
        }
        sdkProduct.setSellPrice(basketItem.getTotalOriginalPrice(null, null, SubjectType.Goods));

        Product p;
        long promotionUid = 0;
        if (compositeGroup != null) {
            promotionUid = compositeGroup.getDiscountModel().getPromotionRuleConfiguration().getPromotionRule().getUid();
        }
        BigDecimal qty = basketItem.getQuantity();
        p = new Product(sdkProduct, qty);
        p.setProductUnitName(product.getProductUnitName());
        p.setProductUnitUid(product.getProductUnitUid());
        copyTags(p, basketItem);
        PropertyBag propertyBag = basketItem.getPropertyBag();
        p.setHangItemUid((Long) propertyBag.getProperty("hang_item_uid", 0));
        p.setHangReceiptUid((Long) propertyBag.getProperty("hang_ticket_uid", 0));
        p.setSdkGuiders((List) propertyBag.getProperty("guider"));
        p.setManualCommissionForGuiders(copyCommissionMap(product.getManualCommissionForGuiders()));
        p.setFlag((Integer) propertyBag.getProperty("hang_item_flag", 0));
        p.setOrderBatchUid((Long) propertyBag.getProperty("chinese_food_order_batch_id", 0));
        p.setIsNoCode(product.getIsNoCode());
        p.setPromotionPassProductUid(product.getPromotionPassProductUid());
        p.setDiscountTypes(basketItem.getDiscountTypes());
        copyDiscountDetails(p, basketItem);
        p.setAmount(basketItem.getTotalMoney(null, null, null));
        SellingManager sdkUserState = RamStatic.sdkUserState;
        if (sdkUserState.comboEditing && sdkUserState.appointmentMode && AppSettings.splitPrintEnabled) {
            applyCashBackDetails(p, product, allProducts);
        }
        p.setPromotionUid(promotionUid);
        p.setPromotionDiscount(basketItem.getDiscount());
        p.setSubTotal(basketItem.getSellMoneyAfterDiscount());
        List<SdkProductBatch> productBatches = (List<SdkProductBatch>) propertyBag.getProperty("productBatches");
        if (ListUtils.isNotEmpty(productBatches)) {
            BigDecimal rest = qty.abs();
            List<SdkProductBatch> newBatches = new ArrayList<>(productBatches.size());
            List<SdkProductBatch> consumed = new ArrayList<>(productBatches.size());
            for (SdkProductBatch b : productBatches) {
                BigDecimal bQty = b.getQty();
                if (bQty.compareTo(rest) > 0) {
                    BigDecimal newBQty = bQty.subtract(rest);
                    // cloning product batch
                    newBatches.add(new SdkProductBatch(b.getProductBatch(), rest));
                    b.setQty(newBQty);
                    break;
                } else {
                    newBatches.add(b);
                    consumed.add(b);
                    rest = rest.subtract(bQty);
                    if (rest.signum() == 0) {
                        break;
                    }
                }
            }
            // Consumed batches leave the shared list, so the next basket item of the same product
            // takes the rest.
            productBatches.removeAll(consumed);

            p.setProductBatches(newBatches);
        }
        p.setMergeBatchUids(basketItem.getMergeBatchUids());
        List<String> traceCodes = (List<String>) propertyBag.getProperty("traceCodes");
        p.setTraceCodeList(traceCodes);
        p.setPackageOption(product.getPackageOption());
        p.setPendingOrderItemAdditionalInfo(product.getPendingOrderItemAdditionalInfo());
        p.setOriginalAmount(basketItem.getTotalOriginalMoney(null, null, null));
        p.setIsWaitWeigh(product.getIsWaitWeigh());
        p.setCashierUid(product.getCashierUid());
        p.setChangePriceRemarks(product.getChangePriceRemarks());
        p.setManualInputSellPrice(product.getManualInputSellPrice());
        //火锅底料
        p.setIsHotpotBase(product.getIsHotpotBase());
        p.setHotpotType(product.getHotpotType());
        p.setServeLaterQuantity(product.getServeLaterQuantity());
        {
            Boolean packed = (Boolean) propertyBag.getProperty("isPacked");

            p.setPacked(packed != null ? packed.booleanValue() : product.isPacked());
        }
        List<DiscountType> discountTypes = p.getDiscountTypes();
        if (discountTypes.contains(DiscountType.ITEM_MANUAL_DISCOUNT)) {
            p.setManualDiscount(basketItem.getManualDiscount());
        } else if (discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            // what the cards pay: their composites take it off the line, which is left at what the customer pays
            BigDecimal cardPaid = BigDecimal.ZERO;
            for (DiscountComposite composite : basketItem.getDiscountComposites()) {
                if (composite.getDiscountType() == DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT && composite.getDiscountMoney() != null) {
                    cardPaid = cardPaid.add(composite.getDiscountMoney());
                }
            }
            p.setPassProductAmount(cardPaid);
        }
        if (discountTypes.contains(DiscountType.ITEM_MANUAL_GIFT)) {
            p.setManualGift(Boolean.TRUE);
        }
        p.setRemarks(propertyBag.getProperty("remarks", String.class));
        p.setGreetings(propertyBag.getProperty("greetings", String.class));
        AppLogger.trace("manual commission trace [SellingMrg#basketItem2Product] productUid=" + sdkProduct.getUid() + ", manualCommissionMap=" + JsonUtil.getGson().toJson(p.getManualCommissionForGuiders()));
        p.setTaxFee(basketItem.getTotalTaxMoney(null, null, null));
        setServiceFee(p, basketItem);
        p.setDisableMergeAndSplit(basketItem.getDisableMergeAndSplit());
        p.setBatchAddUid(basketItem.getBatchUid());
        copyCustomerPassProductCost(p, basketItem, compositeGroup);
        p.setScaleWeighing(basketItem.isScaleWeighing());
        SdkNextConsumptionReminder consumeReminder = propertyBag.getProperty("consume_reminder", SdkNextConsumptionReminder.class);
        p.setNextConsumptionReminder(consumeReminder);
        List<SdkNextConsumptionReminder> consumeReminders = (List<SdkNextConsumptionReminder>) propertyBag.getProperty("consume_reminders");
        p.setNextConsumptionReminders(consumeReminders);
        p.setShowSellPrice(propertyBag.getProperty("new_wholesale_show_price", BigDecimal.class));
        p.setBatchId(propertyBag.getProperty("new_wholesale_batch_id", Long.class).longValue());
        p.setMode(propertyBag.getProperty("new_wholesale_mode", Integer.class).intValue());
        p.setUid(propertyBag.getProperty("uid", Long.class).longValue());
        p.setGiftProductUid(propertyBag.getProperty("giftUid", Long.class).longValue());
        p.setGiftParentProductUid(propertyBag.getProperty("giftParentUid", Long.class).longValue());
        p.setFreshAiResponse((FreshAiResponse) propertyBag.getProperty("ai_fresh_response"));
        p.setAiMatchKeys((PropertyMergeData) propertyBag.getProperty("ai_match_keys"));
        p.setSellingUid(propertyBag.getProperty("sellingUid", Long.class).longValue());
        p.setGiftReason((String) propertyBag.getProperty("giftReason"));
        p.setBakeKds((KdsBakeResult) propertyBag.getProperty("bakeKds"));
        p.setProductWeight((BigDecimal) propertyBag.getProperty("productWeight"));

        p.setPhotos((ArrayList) propertyBag.getProperty("bakePhotos"));
        p.setPhotoIds((ArrayList) propertyBag.getProperty("bakePhotoIds"));
        p.setImages(product.getImages());
        p.setScaleBarCode((String) propertyBag.getProperty("scanCode"));

        p.setPendingOrderItemCombinedTableInfo((PropertyMergeData) propertyBag.getProperty("pendingOrderItemCombinedTableInfo"));
        p.setThirdPartyCoupon(propertyBag.getProperty("thirdPartyCoupon", PrepareCouponResponse.class));// 使用第三方券核销的结果
        UsePrepareCouponV2 usePrepareCouponV2 = propertyBag.getProperty("usePrepareCouponV2", UsePrepareCouponV2.class);
        p.setUsePrepareCouponV2(usePrepareCouponV2 == null ? product.getUsePrepareCouponV2() : usePrepareCouponV2);//使用第三方券核销的相关信息
        p.setPendingOrderItemAdditionalInfo(propertyBag.getProperty("pendingOrderItemAdditionalInfo", String.class));
        p.setBusinessUid(propertyBag.getProperty("businessUid", Long.class));
        p.setGroupBatchUId(propertyBag.getProperty("combo_group_batch_uid_keep", Long.class).longValue());
        p.setDiscountedSellPrice(basketItem.getSellPriceAfterDiscount());
        p.setOriginalSellPrice(originalSellPrice);
        p.setSellAmount(basketItem.getTotalOriginalMoney(null, null, null));
        initProductExtPrice(p, basketItem);
        copySn(p, basketItem);
        copyAuxiliaryQuantity(p, basketItem);
        return p;
    }
    private long savedTime;

    public void addProductWithBatches(Product product) {
        // Restaurant mode treats lines as refunds unless the state is dirty. Other modes treat
        // them as refunds in sale mode 2.
        boolean isRefund = (RamStatic.sdkUserState.isRestaurantMode() ? !RamStatic.sdkUserState.dataDirty : saleMode == 2);
        List<SdkProductBatch> sdkProductBatches = product.getProductBatches();
        boolean isWeight = product.getSdkProduct().isWeighting();
        // Pulls the batches of existing same-sign lines of this product into the new batch list.
        // An equal batch has its quantities summed unless the product is weighed, and other
        // batches are appended. The old lines are then removed and re-added.
        if (ListUtils.isNotEmpty(sdkProductBatches)) {
            for (Product p : RamStatic.sdkUserState.state.salingPlus) {
                if (p.isSameProduct(product) && matchesSign(p, isRefund)) {
                    List<SdkProductBatch> sdkBatches = p.getProductBatches();
                    if (!ListUtils.isNotEmpty(sdkBatches)) {
                        continue;
                    }
                    for (SdkProductBatch batch : sdkBatches) {
                        if (sdkProductBatches.contains(batch) && !isWeight) {
                            int idx = sdkProductBatches.indexOf(batch);
                            SdkProductBatch bat = sdkProductBatches.get(idx);
                            BigDecimal mergeBatchQty = bat.getQty();
                            BigDecimal addBatchQty = batch.getQty();
                            BigDecimal batchQty = addBatchQty.add(mergeBatchQty);
                            sdkProductBatches.get(idx).setQty(batchQty);
                        } else {
                            sdkProductBatches.add(batch);
                        }
                    }

                }
            }
            ArrayList<String> traceDisplay = mergeDistinct(collectTraceCodes(product, isRefund), product.getTraceCodeList());

            removeMatchingProducts(product, isRefund);

            // Batches with the same batch price become one line. Example: batches at 10 with 2 and
            // 1, and at 12 with 3, give two lines of 3. Refunds get negated quantities, and groups
            // without a positive total are dropped.
            if (AppSettings.groupBatchByPrice && !isWeight) {
                // 非稱重商品：同批次價格的批號合為一組
                Map<BigDecimal, List<SdkProductBatch>> batches = new LinkedHashMap<>();
                for (SdkProductBatch batch : sdkProductBatches) {
                    BigDecimal batchPrice = BigDecimal.ZERO;
                    SdkProductBatchPrice sdkProductBatchPrice = BatchPriceManager.getInstance().findBatchPrice(product.getSdkProduct(), batch.getProductBatch());
                    if (sdkProductBatchPrice != null) {
                        batchPrice = sdkProductBatchPrice.getBatchPrice();
                    }

                    List<SdkProductBatch> sdkBatchCopies = batches.get(batchPrice);
                    if (sdkBatchCopies == null) {
                        sdkBatchCopies = new ArrayList<>();
                    }
                    sdkBatchCopies.add(batch);
                    batches.put(batchPrice, sdkBatchCopies);
                }


                List<Product> productBathces = new ArrayList<>();
                for (Map.Entry<BigDecimal, List<SdkProductBatch>> entry : batches.entrySet()) {
                    BigDecimal qty = BigDecimal.ZERO;
                    List<SdkProductBatch> sdkBatchCopies = entry.getValue();
                    for (SdkProductBatch sdkProductBatch : sdkBatchCopies) {
                        qty = qty.add(sdkProductBatch.getQty());
                    }
                    if (qty.signum() > 0) {
                        Product productClone = product.deepCopy();
                        if (isRefund) {
                            qty = qty.negate();
                        }
                        productClone.setQty(qty);
                        productClone.setProductBatches(sdkBatchCopies);
                        productClone.setTraceCodeList(traceDisplay);
                        productBathces.add(productClone);
                    }
                }

                addProducts(productBathces);
            } else {
                // Otherwise each batch becomes its own unmergeable line, negated for refunds.
                List<Product> productBathces = new ArrayList<>();
                for (SdkProductBatch batch : sdkProductBatches) {
                    Product productClone = product.deepCopy();
                    List<SdkProductBatch> sdkBatchCopies = Arrays.asList(batch);
                    BigDecimal productBatchQty = batch.getQty();
                    if (isRefund) {
                        productBatchQty = productBatchQty.negate();
                    }
                    productClone.setProductBatches(sdkBatchCopies);
                    productClone.setQty(productBatchQty);
                    productClone.setDisableMergeAndSplit(1);
                    productClone.setTraceCodeList(traceDisplay);
                    productBathces.add(productClone);
                }

                addProducts(productBathces);
            }

        } else {
            tryAddProduct(product);
        }
    }

    /**
     * Adds a line to state.salingPlus. New items go first when configured or limited. In
     * restaurant mode the list is rebuilt from the original or edited snapshot and the product
     * itself is appended, elsewhere a copy goes to the front. A recalculation is scheduled only
     * when isFromAddBatch is set.
     */
    public boolean addProduct(Product product, boolean isLimitMergeQty, boolean isFromAddBatch) {
        ProductCheckValidator.check(this, product);
        currentProduct = product;
        if ((AppSettings.newItemFirst || isLimitMergeQty)) {
            if (isRestaurantMode()) {
                state.salingPlus.clear();
                if (!dataDirty) {
                    state.salingPlus.addAll(state.originalPlus);
                    state.salingPlus.add(product);
                } else {
                    state.salingPlus.addAll(state.editedPlus);
                    state.salingPlus.add(product);
                }
            } else {
                state.salingPlus.add(0, product.deepCopy());
            }
        } else {
            state.salingPlus.add(product.deepCopy());
        }
        if (!FeatureSwitch.isMergeDisabled()) {
            mergeSalingProducts();
        }

        listChanged = true;
        cartChanged = true;

        splitRefundProducts();
        AiAdState.onProductAdded(product);
        if (isFromAddBatch) {
            label = ClickGuard.nowString();
            pauseSale();
        }
        if (AiAdState.isEnabled() && AppSettings.aiVoiceEnabled && product.getFreshAiResponse() != null) {
            AudioUtil.speak(null, product.getSdkProduct().getName());
        }
        return true;
    }

    /**
     * Removes lines by equality, then merges and schedules one recalculation. An empty or null
     * list does nothing.
     */
    public void removeProducts(ArrayList<Product> products) {
        if (ListUtils.isNotEmpty(products)) {
            state.salingPlus.removeAll(products);
            listChanged = true;
            cartChanged = true;
            splitRefundProducts();
            mergeSalingProducts();
            pauseSale();
        }
    }

    /**
     * Removes only the first line with that group index and returns.
     */
    public void removeFirstGroupItem(List<Product> salingPlus, int delTempGroup) {
        int size = salingPlus.size();
        for (int i = 0; i < size; i++) {
            Product product = salingPlus.get(i);
            if (product.getGroupIndex() == delTempGroup) {
                salingPlus.remove(product);
                return;
            }
        }
    }

    /**
     * Like removeGroup, but on the given list, dropping the expected match from
     * state.expectMatches.
     */
    public void removeGroupProducts(List<Product> salingPlus, int delTempGroup) {
        AppLogger.info("delTempGroup = " + delTempGroup);
        List<Integer> delIndex = new ArrayList<>();
        for (int i = salingPlus.size() - 1; i > -1; i--) {
            Product product = salingPlus.get(i);
            if (product.getGroupIndex() == delTempGroup) {
                delIndex.add(i);
            }
        }
        AppLogger.info("delGroup delPositions = " + delIndex.size());

        if (delIndex.size() > 0) {
            Product p = salingPlus.get(delIndex.get(0));
            long pUid = p.getPromotionUid();
            state.expectMatches.removeExpectMatch(pUid);

            // 索引由大到小，依位置移除
            for (Integer pos : delIndex) {
                // intValue selects List.remove(int index). Passing the Integer would call
                // remove(Object) and look for an equal element instead.
                salingPlus.remove(pos.intValue());
            }
        }
    }

    /**
     * Quantity of sdkProduct in state.salingPlus: direct lines, components of case lines, and case
     * lines with attribute9 "5" whose item rows name it. Example: 2 loose plus 3 cases of 4 give
     * 14.
     */
    public BigDecimal getTotalQuantity(SdkProduct sdkProduct) {
        BigDecimal qty = BigDecimal.ZERO;
        for (Product sp : state.salingPlus) {
            SdkProduct mySdkProduct = sp.getSdkProduct();
            if (mySdkProduct.equals(sdkProduct)) {
                qty = qty.add(sp.getQty());
                continue;
            }

            List<Product> caseProducts = mySdkProduct.getCaseProducts();
            if (ListUtils.isNotEmpty(caseProducts)) {
                for (Product p : caseProducts) {
                    SdkProduct caseSdkProduct = p.getSdkProduct();
                    if (caseSdkProduct.equals(sdkProduct)) {
                        qty = qty.add(p.getQty().multiply(sp.getQty()));
                        break;
                    }
                }
            }

            List<SdkCaseProductItemForRetail> caseProductItems = sdkProduct.getCaseProductItems();
            if (ListUtils.isNotEmpty(caseProductItems)) {
                for (SdkCaseProductItemForRetail caseProductItem : caseProductItems) {
                    if (caseProductItem.getCaseItemProductUid() == sdkProduct.getUid() && sp.getSdkProduct().getUid() == caseProductItem.getCaseProductUid()) {
                        SdkProduct caseProduct = ProductTable.getInstance().findEnabledByUid(caseProductItem.getCaseProductUid());
                        if (caseProduct != null && "5".equals(caseProduct.getAttribute9())) {
                            qty = qty.add(sp.getQty().multiply(caseProductItem.getCaseItemProductQuantity()));
                        }
                        break;
                    }
                }
            }
        }
        return qty;
    }

    /**
     * Replaces the line at pos with per-batch lines. Ungrouped or weighed products get one
     * unmergeable line per positive batch with a new batch add uid. Grouped ones get one line per
     * batch price, from positive batches only. With no batches chosen, only the refresh flags and
     * the recalculation remain.
     */
    public void addProductBatches(Product product, List<SdkProductBatch> sdkProductBatches, int pos) {

        if (pos > -1) {
            state.salingPlus.remove(pos);
        }
        ArrayList<Product> products = new ArrayList<>();

        boolean isRefund = (RamStatic.sdkUserState.isRestaurantMode() ? !RamStatic.sdkUserState.dataDirty : saleMode == 2);
        if (!AppSettings.groupBatchByPrice || product.getSdkProduct().isWeighting()) {
            for (int i = 0; i < sdkProductBatches.size(); i++) {
                SdkProductBatch sdkProductBatch = sdkProductBatches.get(i);
                Product clone = product.deepCopy();
                BigDecimal batchQty = sdkProductBatch.getQty();
                clone.setQty(isRefund ? batchQty.negate() : batchQty);
                List<SdkProductBatch> newBatches = Arrays.asList(sdkProductBatch);
                clone.setProductBatches(newBatches);
                clone.setDisableMergeAndSplit(1);
                clone.setBatchAddUid(NumberUtil.createUid());
                if (batchQty.signum() > 0) {
                    products.add(clone);
                }
            }


        } else if (AppSettings.groupBatchByPrice && !product.getSdkProduct().isWeighting()) {
            // 非稱重商品：同批次價格的批號合為一組
            Map<BigDecimal, List<SdkProductBatch>> batches = new LinkedHashMap<>();
            if (ListUtils.isNotEmpty(sdkProductBatches)) {

                for (SdkProductBatch batch : sdkProductBatches) {

                    BigDecimal batchPrice = BigDecimal.ZERO;
                    SdkProductBatchPrice sdkProductBatchPrice = BatchPriceManager.getInstance().findBatchPrice(product.getSdkProduct(), batch.getProductBatch());
                    if (sdkProductBatchPrice != null && sdkProductBatchPrice.getBatchPrice() != null) {
                        batchPrice = sdkProductBatchPrice.getBatchPrice();
                    }
                    List<SdkProductBatch> sdkBatchCopies = batches.get(batchPrice);
                    if (sdkBatchCopies == null) {
                        sdkBatchCopies = new ArrayList<>();
                    }
                    sdkBatchCopies.add(batch);
                    batches.put(batchPrice, sdkBatchCopies);

                }
            }

            for (Map.Entry<BigDecimal, List<SdkProductBatch>> entry : batches.entrySet()) {
                BigDecimal qty = BigDecimal.ZERO;
                List<SdkProductBatch> sdkBatchCopies = entry.getValue();
                List<SdkProductBatch> batches3 = new ArrayList<>(sdkBatchCopies.size());
                for (SdkProductBatch sdkProductBatch : sdkBatchCopies) {
                    if (sdkProductBatch.getQty().signum() > 0) {
                        batches3.add(sdkProductBatch);
                    }
                }
                for (SdkProductBatch sdkProductBatch : batches3) {
                    qty = qty.add(sdkProductBatch.getQty());
                }
                if (qty.signum() > 0) {
                    Product productClone = product.deepCopy();
                    productClone.setQty(isRefund ? qty.negate() : qty);
                    productClone.setProductBatches(batches3);
                    productClone.setDisableMergeAndSplit(1);
                    products.add(productClone);
                }
            }
        }

        if (ListUtils.isNotEmpty(products)) {
            RamStatic.sdkUserState.addProducts(products);
        } else {
            // 沒選到任何批號，只重新整理ui
            RamStatic.sdkUserState.listChanged = true;
            RamStatic.sdkUserState.cartChanged = true;
            splitRefundProducts();
            RamStatic.sdkUserState.pauseSale();
        }
    }

    /**
     * Appends copies, then merges and schedules a single recalculation. currentProduct ends as the
     * last product.
     */
    public boolean addProducts(List<Product> products) {
        for (Product product : products) {
            AppLogger.debug("chl","addPlu qty ==" + product.getQty());
            currentProduct = product;
            state.salingPlus.add(product.deepCopy());
        }
        mergeSalingProducts();

        listChanged = true;
        cartChanged = true;

        splitRefundProducts();
        pauseSale();
        return true;
    }

    public void addPluCopies(List<Product> products, List<Product> addProducts) {
        for (Product product : addProducts) {
            AppLogger.debug("chl","addPlu qty ==" + product.getQty());
            currentProduct = product;
            products.add(product.deepCopy());
        }
    }

    /**
     * Runs the discount recalculation on the background executor. The pending delayed task is
     * cancelled and a token taken under the lock. Results are written to salingPlus and
     * displayPlus, and the listener called, only while the token is still current. The finally
     * block lets runPendingTasks clear busy even after an exception.
     */
    public void recalculateDiscountAsync(final DiscountListener listener) {
        AsyncTask dataSourceClone;
        final long token;
        synchronized (this) {
            dataSourceClone = dataSource;
            dataSource = null;
            token = nextRecalcToken();
        }
        if (dataSourceClone != null) {
            dataSourceClone.cancel(true);
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<Product> sallingDataClone = null;
                try {
                    RamStatic.sdkUserState.recalculateDiscount(true);
                    sallingDataClone = RamStatic.sdkUserState.getCartProducts();

                    if (RamStatic.sdkUserState.isCurrentVersion(token) && sallingDataClone != null) {
                        RamStatic.sdkUserState.recordTrace("delayRecaculateDiscount(listener) beforeReplace");
                        RamStatic.sdkUserState.state.salingPlus.clear();
                        RamStatic.sdkUserState.state.salingPlus.addAll(sallingDataClone);
                        RamStatic.sdkUserState.state.displayPlus.clear();
                        RamStatic.sdkUserState.state.displayPlus.addAll(sallingDataClone);
                    }
                } finally {
                    RamStatic.sdkUserState.runPendingTasks(token);
                }

                if (RamStatic.sdkUserState.isCurrentVersion(token)) {
                    listener.onCalculated(sallingDataClone);
                }
            }
        });
    }

    /** Loads the customer point rule again (RamStatic.customerPointRule) and hands it to callback. */
    public void loadCustomerPointRule(kotlin.jvm.functions.Function1<CustomerPointRule, kotlin.Unit> callback) {
        RamStatic.loadCustomerPointRule();
        callback.invoke(RamStatic.customerPointRule);
    }

    /** Keeps a copy of the sale's pay methods as they are now. */
    public void copyPayMethodsToBackup() {
        state.backupPayMethods = new ArrayList<>(state.payMethods);
    }

    /**
     * Snapshots the lines into products. An empty cart clears the groups and returns. Retail modes
     * run the engine, take the amount without pass discounts, subtract coupon or ticket payments,
     * and take points only when a customer is set. Other modes copy the lines into resultPlus.
     */
    public synchronized void recalculateDiscount(boolean isCal) {
        products = new LinkedList<>(state.salingPlus);
        if (products.size() == 0) {
            groupProducts.clear();
            return;
        }

        if (isRetailMode2()) {
            state.discountResult = this.config.calculate(products, state.customer, state.discountOptions, isCal);
            amount = state.discountResult.getTotalAmountWithoutPassDiscount();

            if (appointmentMode) {
                BigDecimal couponSlotTotal = state.ticketPayment == null ? BigDecimal.ZERO : state.ticketPayment.getAmount();
                // In appointment mode, coupon slots and extra payments reduce the amount through
                // CouponAmounts. Otherwise a ticket payment alone is subtracted.
                amount = CouponAmounts.remainingAfterCoupons(amount, couponSlotTotal, state.extraPayments);
            } else if (state.ticketPayment != null) {
                amount = amount.subtract(state.ticketPayment.getAmount());
            }

            AppLogger.debug("chl","===point ===  " + MoneyUtil.format(state.discountResult.getCustomerRewardPoint()));


            if (state.customer != null) {
                state.appliedCustomerPoint = state.discountResult.getAppliedCustomerPoint();
                state.appliedMoneyFromCustomerPoint = state.discountResult.getAppliedMoneyFromCustomerPoint();
            } else {
                state.appliedCustomerPoint = BigDecimal.ZERO;
                state.appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
            }
        } else {
            state.resultPlus.clear();
            state.resultPlus.addAll(products);
        }
    }

    /**
     * Returns the promotion pass uid of the first product in the shared allProducts with that uid,
     * or 0.
     */
    public long getPassProductUid(long productUid) {
        long passProductUid = 0;
        if (ListUtils.isNotEmpty(RamStatic.sdkUserState.allProducts)) {
            for (Product p : RamStatic.sdkUserState.allProducts) {
                SdkProduct sp = p.getSdkProduct();
                if (productUid == sp.getUid()) {
                    passProductUid = p.getPromotionPassProductUid();
                    break;
                }
            }
        }
        return passProductUid;
    }

    /**
     * Turns the groups from the discount result into numbered lines and sets state.amount,
     * totalQty and passProductAmount. It returns null outside retail modes, or when the delayed
     * task was cancelled before or after the loop, and an empty list for no lines.
     */
    public List<Product> buildPromotionProducts(List<Product> salingProducts) {
        AppLogger.info("sallingData.salingPlus.size() = " + (salingProducts == null ? 0 : salingProducts.size()));
        List<Product> products = new LinkedList<>();
        if (salingProducts == null || salingProducts.size() == 0) {
            return products;
        } else if (isRetailMode2()) {
            CopyOnWriteArrayList<GroupProduct> groups = collectDiscountGroups(state.discountResult, new LinkedList<>(salingProducts), state, config);
            if (dataSource != null && dataSource.isCancelled()) {
                return null;
            }

            BigDecimal passQty = BigDecimal.ZERO;
            totalAmount = passQty;

            for (int x = 0, y = groups.size(); x < y; x++) {
                GroupProduct groupProduct = groups.get(x);
                Product singleProduct = groupProduct.getMainProduct();
                if (singleProduct == null) {
                    List<Product> promotionProducts = groupProduct.getGroupProducts();
                    // Every combo gets fresh group batch and package uids.
                    long groupBatchUId = MoneyUtil.generateUid();
                    long groupTicketItemUId = MoneyUtil.generateUid();

                    for (int i = 0; i < promotionProducts.size(); i++) {
                        Product product = promotionProducts.get(i);
                        Long groupUid = groupProduct.getGroupUid();
                        long singleProductBatchId = product.getGroupBatchUId();
                        // The group batch uid turns negative once, at the first member with no
                        // positive batch uid of its own. It stays negative for the rest of the
                        // group. Example: a new uid of 500 becomes -500 from that member on.
                        if (singleProductBatchId <= 0 && groupBatchUId > 0) {
                            groupBatchUId *= -1;
                        }

                        product.setGroupIndex(x);
                        product.setGroupPosition(i);
                        product.setGroupUid(groupUid);
                        product.setGroupBatchUId(groupBatchUId);

                        if (groupProduct.getGroupType().equals("PROMOTION_GROUP")) {
                            TicketItemStandardPackage comboPackagePrint = new TicketItemStandardPackage();
                            comboPackagePrint.setName(ManagerApp.getInstance().getString(R.string.standard_package_combo));
                            comboPackagePrint.setQty(groupProduct.getGroupQty());
                            comboPackagePrint.setUid(groupTicketItemUId);
                            comboPackagePrint.setGroupBatchUId(groupBatchUId);
                            comboPackagePrint.setPrice(groupProduct.getGroupSubtotal());
                            comboPackagePrint.setSellPrice(groupProduct.getGroupOriginalPrice());
                            product.setTicketItemStandardPackage(comboPackagePrint);
                        } else {
                            TicketItemPackage tikIP = TicketItemPackage.createTicketItemPackage(groupProduct.getPromotionComboGroup(), groupProduct.getGroupQty(), groupTicketItemUId + "", groupProduct.getGroupSubtotal());
                            tikIP.setGroupBatchUId(groupBatchUId);

                            if (!ListUtils.isEmpty(product.getTags())) {
                                BigDecimal attributeTotalAmount = BigDecimal.ZERO;
                                for (SdkProductAttribute sdkProductAttribute : product.getTags()) {
                                    // Attribute values must parse as numbers. The combo total adds
                                    // each value times the line quantity.
                                    attributeTotalAmount = attributeTotalAmount.add(new BigDecimal(sdkProductAttribute.getAttributeValue()).multiply(product.getQty()));
                                }
                                tikIP.setAttributeTotalAmount(attributeTotalAmount);
                            }

                            product.setTicketItemPackage(tikIP);
                        }


                        updateComboBatchUid(groupBatchUId, groupUid, singleProductBatchId, product);
                        products.add(product);


                        // Quantities are counted into totalAmount, with a weighed line counting as
                        // 1. Example: 2 of A plus 0.35 kg weighed give 3. It ends as
                        // state.totalQty.
                        if (product.getSdkProduct() != null && product.getSdkProduct().isWeighting()) {
                            totalAmount = totalAmount.add(BigDecimal.ONE);
                        } else {
                            totalAmount = totalAmount.add(product.getQty());
                        }
                        // passQty sums the pass-product amounts, which are money. state.amount is
                        // the engine amount minus this sum.
                        BigDecimal pass = product.getPassProductAmount();
                        if (pass != null && pass.compareTo(BigDecimal.ZERO) != 0) {
                            passQty = passQty.add(pass);
                        }
                    }
                } else {
                    singleProduct.setGroupIndex(x);
                    singleProduct.setGroupPosition(0);
                    products.add(singleProduct);

                    if (singleProduct.getSdkProduct() != null && singleProduct.getSdkProduct().isWeighting()) {
                        totalAmount = totalAmount.add(BigDecimal.ONE);
                    } else {
                        totalAmount = totalAmount.add(singleProduct.getQty());
                    }
                    BigDecimal pass = singleProduct.getPassProductAmount();
                    if (pass != null && pass.compareTo(BigDecimal.ZERO) != 0) {
                        passQty = passQty.add(pass);
                    }
                }

            }

            if (dataSource != null && dataSource.isCancelled()) {
                return null;
            }

            groupProducts = groups;
            state.amount = amount.subtract(passQty);
            state.totalQty = totalAmount;
            state.passProductAmount = passQty;

            AppointmentProductConverter.INSTANCE.restoreImages(salingProducts, products);

            return products;
        } else {
            return null;
        }
    }

    /**
     * Removes only the first current-price entry for the product.
     */
    public void removeCurrentPrice(SdkProduct sdkProduct) {
        if (sdkProduct != null && ListUtils.isNotEmpty(currentPrices)) {
            for (int i = 0; i < currentPrices.size(); i++) {
                if (currentPrices.get(i).getProductUid() == sdkProduct.getUid()) {
                    currentPrices.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Each call issues a newer token and publishes it at once, so any earlier run stops being
     * current. It also sets the shared busy flag.
     */
    synchronized long nextRecalcToken() {
        publishedRevision = ++lastChangeTime;
        busy = true;
        return publishedRevision;
    }

    /**
     * A stale token does nothing, leaving busy and the queue to the newer run. The current run
     * clears busy and takes the queued tasks under the lock, then runs them outside it.
     */
    public void runPendingTasks(long token) {
        List<Runnable> tasks;
        synchronized (this) {
            if (publishedRevision != token) {
                return;
            }
            busy = false;
            tasks = new ArrayList<Runnable>(getPendingTasks());
            getPendingTasks().clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /**
     * The payable amount minus the discount offset. Example: 100 with an offset of 15 gives 85.
     */
    public BigDecimal getRemainingAmount() {
        BigDecimal amount = state.amount;
        BigDecimal passProductDiscount = getDiscountOffset();
        if (passProductDiscount.signum() != 0) {
            amount = amount.subtract(passProductDiscount);
        }
        return amount;
    }
    public List<SdkShoppingCard> shoppingCards;
    public int selectedPosition;
    transient volatile DelayRecalcTask recalcTask;

    /**
     * 获取推荐商品
     */
    public List<Product> buildRecommendedProducts() {
        // The static caches are cleared first, so the rules below see only this cart.
        cacheUids.clear();
        categoryUids.clear();
        recommendedProducts.clear();
        recommendRules.clear();
        includedTagUids.clear();
        //用来存储最终要展示的推荐商品
        List<Product> realRecommendedProducts = new ArrayList<>();
        recommendRules = RecommendationRuleTable.getInstance().queryRules(null, null);

        if (ListUtils.isEmpty(recommendRules)) {
            return realRecommendedProducts;
        }

        final int size = groupProducts.size();
        for (int i = 0; i < size; i++) {
            // Combos have no main product, so only single-line groups count as cart products here.
            if (groupProducts.get(i) == null || groupProducts.get(i).getMainProduct() == null) {
                continue;
            }
            cacheUids.add(groupProducts.get(i).getMainProduct().getSdkProduct().getUid());
            long categoryId = groupProducts.get(i).getMainProduct().getSdkProduct().getCategoryUid();
            if (!categoryUids.contains(categoryId)) {
                categoryUids.add(categoryId);
            }
        }

        if (cacheUids != null && cacheUids.size() > 0) {
            for (int i = 0; i < cacheUids.size(); i++) {
                long productUid = cacheUids.get(i);
                List<SdkProductTagMapping> mappings = ProductTagDao.getInstance().queryMappings("productUid=?", new String[]{productUid + ""});
                for (SdkProductTagMapping mapping : mappings) {
                    includedTagUids.add(mapping.getProductTagUid());
                }
            }
        }

        if (recommendRules != null && recommendRules.size() > 0) {
            for (int i = 0; i < recommendRules.size(); i++) {
                long ruleUid = recommendRules.get(i).getUid();
                List<SdkRecommenDationCriteria> criterias = RecommendationCriteriaTable.getInstance().queryCriteria("ruleUid=?", new String[]{ruleUid + ""});
                if (criterias != null && criterias.size() > 0) {
                    applyIncludedRules(criterias);
                    applyCategoryRules(criterias);
                    applyProductTagRules(criterias);
                }
            }
        }

        if (recommendedProducts != null && recommendedProducts.size() > 0) {
            for (SdkProduct recommendedProduct : recommendedProducts) {
                // Only products not already in the cart are shown, as single display entries at
                // their sell price.
                if (!cacheUids.contains(recommendedProduct.getUid())) {//不在主体里面的才能算推荐商品
                    Product product = new Product(recommendedProduct, BigDecimal.ONE);
                    BigDecimal amount = recommendedProduct.getSellPrice();
                    product.setShowMinPrice(amount);
                    product.setShowMaxPrice(amount);
                    product.setShowBarcode(recommendedProduct.getBarcode());
                    product.setHasMore(false);
                    realRecommendedProducts.add(product);
                }
            }
        }

        return realRecommendedProducts;
    }



    /**
     * Reverses saveSellingState. It moves the parked lines into state.restoredProducts and hands
     * back the customer, price and discount modes, group index and cards. It then posts a
     * calculation event and schedules a recalculation.
     */
    public void restoreSellingState() {
        AppLogger.d("SellingMrg restoreSellingState");
        this.state.restoredProducts.clear();
        this.state.b.clear();

        if (this.pendingProducts.size() > 0) {
            for (Product product : this.pendingProducts) {
                this.state.restoredProducts.add(product);
            }

            this.pendingProducts.clear();
        }

        this.state.restoredCustomer = this.customer;
        this.state.restoredPriceMode = this.priceMode;
        this.state.B = false;
        this.state.restoredDiscountMode = this.discountMode;
        this.state.restoredManualDiscount = this.savedManualDiscount;
        this.state.restoredGroupIndex = this.currentGroupIndex;
        this.state.restoredShoppingCards = this.savedCards;
        savedManualDiscount = BigDecimal.ZERO;
        this.state.restoredShoppingCard = savedShoppingCard;
        // Replacing the list rather than reusing it keeps the products just added to state.restoredProducts
        // separate from later pending additions.
        this.pendingProducts = new ArrayList();
        this.customer = null;
        this.savedManualDiscount = null;
        this.savedCards = null;
        BusProvider.getInstance().post(new CaculateEvent(this.state.restoredProducts));
        pauseSaleNow();
    }

    /**
     * Replaces each positive top-level category that has children with those children, appended at
     * the end. Example: X with x1 and x2, then Y with none, gives Y, x1, x2. Only one level is
     * expanded.
     */
    public List<SdkCategoryOption> listCategoryOptionsWithChildren(boolean includeOpenPrice, boolean onlyEnabled) {
        List<SdkCategoryOption> categoryOptions = this.getCategoryOptions(includeOpenPrice, onlyEnabled, -1L);
        List<SdkCategoryOption> parentCategoryOptionList = new LinkedList<>();
        List<SdkCategoryOption> childCategoryOptionList = new LinkedList<>();
        Iterator iterator = categoryOptions.iterator();

        while(true) {
            SdkCategoryOption categoryOption;
            do {
                if (!iterator.hasNext()) {
                    categoryOptions.removeAll(parentCategoryOptionList);
                    categoryOptions.addAll(childCategoryOptionList);
                    return categoryOptions;
                }

                categoryOption = (SdkCategoryOption)iterator.next();
            } while(categoryOption.getSdkCategory().getUid() <= 0L);

            List<SdkCategoryOption> categoryOptionList = RamStatic.sdkUserState.listCategoryOptions(categoryOption.getSdkCategory().getUid(), false);
            if (categoryOptionList != null && !categoryOptionList.isEmpty()) {
                parentCategoryOptionList.add(categoryOption);
                childCategoryOptionList.addAll(categoryOptionList);
            }
        }
    }

    /**
     * Returns the enabled product found in a category, or null.
     */
    public SdkProduct findSdkProduct(long uid) {
        SdkProduct sdkProduct = ProductTable.getInstance().findEnabledInCategory(uid);
        if (sdkProduct != null) {
            return sdkProduct;
        } else {
            return null;
        }
    }

    /**
     * The restored products replace state.restoredProducts outright, and the ticket is flagged as cancelled.
     */
    public void restoreFromTicket(Ticket ticket, List<SdkTicketItem> sdkTicketItems, boolean isEdit) {
        List<Product> productList = new LinkedList<>();
        Product product;
        List<String> strings;
        List<DiscountType> discountTypes;
        DiscountType discountType;
        // Batches are looked up by uid and take the batch cost as their quantity. Batches missing
        // locally are left out.
        for (SdkTicketItem item : sdkTicketItems) {
            product = new Product(item.getSdkProduct(), item.getQuantity());
            product.setUid(item.getUid());
            product.setAmount(item.getTotalAmount());
            strings = item.getDiscountTypes();
            discountTypes = new ArrayList<>();
            if (strings != null && strings.size() > 0) {
                for (String discountName : strings) {
                    discountType = DiscountType.valueOf(discountName);
                    if (discountType != null) {
                        discountTypes.add(discountType);
                    }
                }
            }
            product.setDiscountTypes(discountTypes);
            product.setPromotionDiscount(item.getDiscount());
            product.setRemarks(item.getRemarks());
            product.setSdkGuiders(item.getSdkGuiders());
            product.setTags(item.getSdkProductAttributes());
            product.setDisableMergeAndSplit(item.getDisableMergeAndSplit());
            product.setPromotionPassProductUid(item.getPromotionPassProductUid());
            if (ListUtils.isNotEmpty(item.getProductSns())) {
                product.setEnableSn(1);
                product.setProductSn(item.getProductSns().get(0));
            }
            if (ListUtils.isNotEmpty(discountTypes) && discountTypes.contains(DiscountType.ITEM_MANUAL_GIFT)) {
                product.setManualGift(true);
            }
            if (ListUtils.isNotEmpty(item.getBatchCosts())) {
                List<SdkProductBatch> batches = new ArrayList<>();
                for (ProductBatchCost batchCost : item.getBatchCosts()) {
                    List<SdkProductBatch> query = ProductBatchTable.getInstance().querySdkBatches("uid=?", new String[]{batchCost.getBatchUid() + ""});
                    if (!query.isEmpty()) {
                        SdkProductBatch temp = query.get(0);
                        temp.setQty(batchCost.getCost());
                        batches.add(temp);
                    }
                }
                product.setProductBatches(batches);
            }
            product.setTicketItemPackage(item.getTicketItemPackage());

            productList.add(product);
        }
        this.state.restoredProducts = productList;
        // The customer comes back only when editing and only with a non-zero uid.
        if (isEdit) {
            SdkTicket sdkTicket = ticket.getSdkTicket();
            SdkCustomer sdkCustomer = sdkTicket.getSdkCustomer();
            if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
                this.state.restoredCustomer = sdkCustomer;
            }
        }
        cancelled = true;
        if (ticket.getIsHangReceipt() == 1) {
            isHangReceipt = true;
        } else {
            isHangReceipt = false;
        }
        if (FeatureSwitch.isEnabled()) {
            state.restoredGuider = ticket.getSdkGuider();
            state.stockFlowType = ticket.getStockFlowType();
            state.warehouseUserId = ticket.getWarehouseUserId();
            state.warehouseUserName = ticket.getWarehouseUserName();
        }
        // Schedules a recalculation of the restored lines.
        pauseSale();
    }

    /**
     * Lists the child options of a category, with the DAO's third flag fixed to false.
     */
    public List<SdkCategoryOption> listCategoryOptions(long categoryUid, boolean includeOpenPrice) {
        List<SdkCategoryOption> optionList = new LinkedList<>();
        optionList.addAll(CategoryOptionDao.getInstance()
                .listOptions(categoryUid, includeOpenPrice, false));
        return optionList;
    }

    /**
     * Groups combo basket items by combo batch uid into snapshots for the discount engine. Items
     * without a package or with a non-positive uid are skipped. Merged items are removed from the
     * caller's list. With cart merging on, the live batch uid is zeroed while the kept uid stays.
     */
    public List<BasketSnapshot> buildComboGroups(List<BasketItem> basketItems) {
        List<BasketSnapshot> combineList = new ArrayList<>();
        boolean thirdPartyCoupon = hasThirdPartyCoupon(state.m);
        if (thirdPartyCoupon) {
            AppLogger.d("套餐诊断-抖音券计算开始，商品数=" + basketItems.size() + ", shoppingCarCombined=" + AppSettings.shoppingCarCombined);
        }
        Map<Long, List<BasketItem>> groupMap = new LinkedHashMap<>();
        Iterator<BasketItem> iterator = basketItems.iterator();
        while (iterator.hasNext()) {
            BasketItem basketItem = iterator.next();
            if (basketItem.getPropertyBag().getProperty("combo_group_package") == null) {
                continue;
            }
            // Items reaching here carry a package, and their batch uid is unboxed from the
            // property bag.
            long groupBatchUid = (long) basketItem.getPropertyBag().getProperty("combo_group_batch_uid");
            if (groupBatchUid <= 0) {
                continue;
            }
            if (groupMap.containsKey(groupBatchUid)) {//组合成一个了
                //如果购物车合并，将组合商品的属性进行置空
                if (AppSettings.shoppingCarCombined) {
                    basketItem.getPropertyBag().putProperty("combo_group_batch_uid", (long) 0);
                }
                List<BasketItem> basketItemList = groupMap.get(groupBatchUid);
                //是否合并
                boolean merge = false;
                for (BasketItem listBasketItem : basketItemList) {
                    long beforeItem = (long) listBasketItem.getPropertyBag().getProperty("combo_group_batch_uid_keep");
                    Long itemBusinessUid = listBasketItem.getPropertyBag().getProperty("businessUid", Long.class);
                    Long currentItemBusinessUid = basketItem.getPropertyBag().getProperty("businessUid", Long.class);
                    boolean businessMatch = true;
                    // Business uids that differ, with one of them non-zero, block merging.
                    // Example: 7 and 0 block, while null and 0 still match.
                    if (!Objects.equals(itemBusinessUid, currentItemBusinessUid) && (
                            (itemBusinessUid != null && itemBusinessUid != 0)
                                    || (currentItemBusinessUid != null && currentItemBusinessUid != 0)
                    )) {
                        businessMatch = false;//两件商品业务uid不一致且其中一个不为null也不为0时不参与购物车合并
                    }
                    // When third-party coupons are present, two empty business uids also block
                    // merging.
                    if (businessMatch && thirdPartyCoupon
                            && (itemBusinessUid == null || itemBusinessUid == 0)
                            && (currentItemBusinessUid == null || currentItemBusinessUid == 0)) {
                        businessMatch = false;
                        AppLogger.d("套餐诊断-抖音套餐businessUid丢失，已阻止合并，groupBatchUid="
                                + groupBatchUid + ", itemProductUid=" + listBasketItem.getProductUid()
                                + ", basketProductUid=" + basketItem.getProductUid()
                                + ", matchKeyMatched=" + listBasketItem.getMatchKey().equals(basketItem.getMatchKey()));
                    }
                    if (groupBatchUid == beforeItem
                            && listBasketItem.getMatchKey().equals(basketItem.getMatchKey())
                            && businessMatch) {
                        listBasketItem.setQuantity(listBasketItem.getQuantity().add(basketItem.getQuantity()));
                        iterator.remove();//过滤移除组合商品的基本购物车数据项
                        merge = true;
                        break;
                    }
                }
                if (!merge) {
                    groupMap.get(groupBatchUid).add(basketItem);
                }
            } else {
                List<BasketItem> workerList = new ArrayList<>();
                //如果购物车合并，将组合商品的属性进行置空
                if (AppSettings.shoppingCarCombined) {
                    basketItem.getPropertyBag().putProperty("combo_group_batch_uid", (long) 0);
                }
                workerList.add(basketItem);
                groupMap.put(groupBatchUid, workerList);
            }
        }
        for (List<BasketItem> basketItemList : groupMap.values()) {
            BasketSnapshot workerComboGroup = new BasketSnapshot();
            Object property = basketItemList.get(0).getPropertyBag().getProperty("combo_group_package");
            if (property == null) {
                continue;
            }
            BigDecimal minQty = BigDecimal.ZERO;
            if (property instanceof TicketItemPackage) {
                TicketItemPackage ticketItemPackage = (TicketItemPackage) property;
                minQty = ticketItemPackage.getQty();
                workerComboGroup.setGeneration(ticketItemPackage.getGroupPromotionRuleUid());
                workerComboGroup.setBasketItems(basketItemList);
                workerComboGroup.setItemCount(minQty.intValue());
                workerComboGroup.setEnabled(ticketItemPackage.isCombineSelect());
                combineList.add(workerComboGroup);
            } else if (!invoiceFlag && property instanceof TicketItemStandardPackage) {
                TicketItemStandardPackage ticketItemStandardPackage = (TicketItemStandardPackage) property;
                minQty = ticketItemStandardPackage.getQty();
                workerComboGroup.setGeneration(ticketItemStandardPackage.getPromotionRuleUid());
                workerComboGroup.setBasketItems(basketItemList);
                workerComboGroup.setItemCount(minQty.intValue());
                combineList.add(workerComboGroup);
            }
        }
        return combineList;
    }

    /**
     * Lists the products short of stock when selling below zero is on in a retail mode, or returns
     * null. Lines are summed by equality into copies, with case lines expanded to component
     * quantity times line quantity. Entries with enough stock are then dropped. Example: two lines
     * of 3 with stock 5 give one entry of 6.
     */
    public List<Product> buildStockCheckProducts() {
        if (FeatureSwitch.isEnabled()) {
            return null;
        }
        if (SellingManager.isRetailMode2()
                && RamStatic.userOption != null && RamStatic.userOption.getStockBelowZero() == 1) {
            List<Product> entries = new ArrayList<>(state.c.size() * 3 / 2);
            for (Product product : state.c) {
                List<Product> caseProducts = product.getSdkProduct().getCaseProducts();
                if (ListUtils.isEmpty(caseProducts)) {
                    //相同商品合计数量
                    int index = entries.indexOf(product);
                    if (index > -1) {
                        Product existProduct = entries.get(index);
                        existProduct.setQty(existProduct.getQty().add(product.getQty()));
                    } else {
                        entries.add(product.deepCopy());
                    }
                    continue;
                }
                for (Product caseProduct : caseProducts) {
                    int index = entries.indexOf(caseProduct);
                    if (index > -1) {
                        Product existCaseProduct = entries.get(index);
                        existCaseProduct.setQty(existCaseProduct.getQty().add(caseProduct.getQty().multiply(product.getQty())));
                    } else {
                        Product caseCopy = caseProduct.deepCopy();
                        caseCopy.setQty(caseProduct.getQty().multiply(product.getQty()));
                        entries.add(caseCopy);
                    }
                }
            }

            // Walks backwards so removals do not shift the indexes still to visit.
            for (int i = entries.size() - 1; i >= 0; --i) {
                Product entry = entries.get(i);
                if (isStockEnough(entry)) {
                    entries.remove(i);
                }
            }

            return entries;
        } else {
            return null;
        }
    }

    /**
     * Reverses a ticket once and records it for the cashier, paying back only payments outside the
     * two listed methods and code -5012. The sent state becomes 4 when goods are returned,
     * otherwise 5 from 0 and 1 from any other state. It also adjusts customer pass uses, drops
     * reversed tickets from TV sync, and unbinds RFID tags.
     */
    public void reverseTicket(boolean returnGoods, Ticket ticket, List<SdkTicketItem> sdkTicketItems, @Nullable BigDecimal taxFee, @Nullable BigDecimal serviceFee) {
        if (ticket.getSdkTicket().getReversed() == 1) {// 已经作废，不再重复作废
            return;
        }
        ticket.getSdkTicket().setReversed(1);
        app.display.AppLogger.d("DDDDDD sdkTicketItems.size = " + sdkTicketItems.size());
        TicketItemCompressor.compressItems(sdkTicketItems, ticket.getSdkTicket().getRefund() == 1);
        List<SdkTicketPayment> sdkTicketpayments = ticket.getSdkTicketpayments();
        BigDecimal totalAmount = BigDecimal.ZERO;
        String payMethod;
        for (SdkTicketPayment payment : sdkTicketpayments) {
            payMethod = payment.getPayMethod();
            if (!"次卡".equals(payMethod) && !"赊账".equals(payMethod) && payment.getPayMethodCode() != -5012) {
                totalAmount = totalAmount.add(payment.getAmount());
            }
        }

        SdkTicket sdkTicket = ticket.getSdkTicket();
        int isRefund = sdkTicket.getRefund();
        // Passed fees override the ticket's own, and null keeps the ticket's.
        BigDecimal taxFee1 = taxFee == null ? sdkTicket.getTaxFee() : taxFee;
        BigDecimal serviceFee1 = serviceFee == null ? sdkTicket.getServiceFee() : serviceFee;
        RamStatic.cashierData.saveReceiptData(true, isRefund == 1 || isRefund == 3, totalAmount, sdkTicketpayments,
                sdkTicket.getWebOrderNo(), taxFee1, serviceFee1, TicketUtil.getTicketItemPromotionPassProductData(sdkTicketItems), sdkTicket.getUid(), TakeOutOrderHelper.getTicketOrderSource(ticket),
                ticket.getSurchargeAmount(), sdkTicket.getCreditAmount());

        app.display.AppLogger.d("DDDDDD uuuu selectedOrder.getSentState() = " + ticket.getSentState());
        ticket.setReverCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        ticket.setReverTime(DateUtils2.getNowDateTime());
        if (returnGoods) {
            ticket.setSentState(4);
        } else {
            ticket.setSentState(ticket.getSentState() == 0 ? 5 : 1);
        }
        TicketDao.getInstance().updateTicket(ticket);

        TvMarkFun.getInstance().onTicketRefunded(ticket);

        SdkCustomer customer = ticket.getSdkTicket().getSdkCustomer();
        if (customer != null && customer.getUid() != 0) {
            CustomerPassProductDao dao = CustomerPassProductDao.getInstance();
            List<SyncCustomerPassProduct> passProducts;
            SyncCustomerPassProduct passProduct;
            List<String> discountTypes;
            Integer availableTimes;
            for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                discountTypes = sdkTicketItem.getDiscountTypes();
                if (discountTypes != null && discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name())) {
                    passProducts = dao.queryCustomerPass("uid=?", new String[]{sdkTicketItem.getSdkCustomerPassProductCost().getUid() + ""});
                    if (passProducts.size() > 0) {
                        passProduct = passProducts.get(0);
                        availableTimes = passProduct.getAvailableTimes();
                        if (availableTimes != null) {
                            // A sale ticket gives the item quantity back to the pass and a refund
                            // ticket takes it away. Example: 3 left with 2 reversed gives 5.
                            if (ticket.getSdkTicket().getRefund() == 0) {
                                //会员买的次卡
                                passProduct.setAvailableTimes(availableTimes + sdkTicketItem.getQuantity().intValue());
                            } else {
                                //会员退次卡
                                passProduct.setAvailableTimes(availableTimes - sdkTicketItem.getQuantity().intValue());
                            }
                            dao.updateCustomerPass(passProduct);
                        }
                    }
                }
            }
        }

        if (!returnGoods) {
            List<Ticket> reversedTickets = TicketDao.getInstance().queryTickets("reversed=? AND sn=? AND sentState=?", new String[]{"1", ticket.getSdkTicket().getSn(), "5"});
            if (ListUtils.isNotEmpty(reversedTickets)) {
                TvOrderSync.removeReversedTickets(reversedTickets);
            }
        }

        // 退单解绑epc
        if (AppSettings.rfidEnabled && ListUtils.isNotEmpty(sdkTicketItems)) {
            List<String> epcs = new ArrayList<>();
            for (SdkTicketItem item : sdkTicketItems) {
                if (item.getSdkProduct() != null) {
                    epcs.addAll(ProductEpcKt.epcsByProductUid(item.getSdkProduct().getUid()));
                }
            }
            RamStatic.scanReader.setFilterList(epcs);
            EpcCache.Companion.getInstance().removeEpcs(epcs);
        }
    }


    /**
     * Cancels any queued recalculation and advances the revision, so an in-flight run cannot
     * publish. Busy is cleared and the deferred tasks taken under the lock, and they then run
     * outside it.
     */
    public void runPendingActions() {
        final DelayRecalcTask task;
        final List<Runnable> pendingActions;
        synchronized (this) {
            task = this.dataSource;
            this.dataSource = null;
            this.publishedRevision = ++this.lastChangeTime;
            SellingManager.busy = false;
            pendingActions = new ArrayList<>(this.getPendingTasks());
            this.getPendingTasks().clear();
        }

        if (task != null) {
            task.cancel(true);
        }

        for (final Runnable action : pendingActions) {
            action.run();
        }
    }

    /**
     * 计算原始消费金额总和
     */
    public BigDecimal sumOriginalAmount() {
        BigDecimal sum = BigDecimal.ZERO;
        // Lines without an original amount are skipped.
        for (Product visualPricedProduct : state.b) {
            final BigDecimal originalPrice = visualPricedProduct.getOriginalAmount();
            if (originalPrice != null) {
                sum = sum.add(originalPrice);
            }
        }
        return sum;
    }

    // members MainActivity calls
    /** Whether the check-zero stocktake (every product counted from zero) is on. */
    public boolean checkZero;
    /** The products of the all-products entry of the category list. */
    public List<Product> productList = new ArrayList<>();
    /** Whether typed inputs are recorded, and the inputs recorded so far. */
    public boolean recordInput;
    public List<String> inputRecords = new ArrayList<>();
    /** Products held to be added again when the main screen comes back, and whether there are any. */
    public boolean needResume;
    public List<Product> resumeList = new ArrayList<>();
    /** Whether cancelling the pass-product customer prompt (HangOrderHelper) empties the sale. */
    public boolean clearOnCancel;

    /** Whether a line of the sale is taken from a customer's pass product. */
    public boolean hasPassProduct() {
        // True when some line of state.products has a pass-product cost or a promotion pass uid.
        for (Product product : state.products) {
            if (product.getSdkCustomerPassProductCost() != null || product.getPromotionPassProductUid() != 0) {
                return true;
            }
        }
        return false;
    }

    // members HysMainActivity calls that SellingManager has under no other name
    /** The products counted in the kiosk's check-zero stocktake (sale mode 3). */
    public List<Product> checkProducts = new ArrayList<>();
    /** The parked orders the kiosk sends the customer to before paying. */
    public static List<HangReceipt> hangOrders = new ArrayList<>();
    /** Holds the kiosk's checkout off while set. */
    public static boolean checkoutLocked;

    /** A counted product goes into checkProducts, in place of an earlier count of the same product. */
    public void addCheckProduct(Product product) {
        for (int i = 0; i < checkProducts.size(); i++) {
            // Products are matched with SdkProduct.equals, so a recount replaces the earlier entry
            // instead of adding one.
            if (checkProducts.get(i).getSdkProduct().equals(product.getSdkProduct())) {
                checkProducts.set(i, product);
                return;
            }
        }
        checkProducts.add(product);
    }

    /** The parked orders held in memory, as a list of their own. */
    public List<HangReceipt> loadHangOrders() {
        return RamStatic.hangReceipts == null ? new ArrayList<>() : new ArrayList<>(RamStatic.hangReceipts);
    }

    /** Whether the store's master account is signed in, which may not sell in retail mode. */
    public boolean isManagerAccount() {
        // True only in retail modes with the master account signed in.
        return isRetailMode2() && RamStatic.loginAccount.getIsMaster();
    }
}
