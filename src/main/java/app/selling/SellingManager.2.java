package app.selling;
import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import app.common.AppSettings;
import app.common.RamStatic;
import app.db.CategoryOptionDao;
import app.db.ProductStockManager;
import app.db.ProductTable;
import app.display.AppLogger;
import app.promotion.ListUtil;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyCouponDiscountInfoV2;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.AuxiliaryUnitQuantity;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkRecommenDationRule;
import cn.valririo.www.vo.SdkTicketItem;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class SellingManager implements Serializable {

    /**
     * Static and concurrent, so the queue is shared by all instances and threads.
     */
    public static Queue<String> logQueue = new ConcurrentLinkedQueue<>();

    String extraInfo;
    public SellingData state;
    public List<HangReceipt> hangReceipts;
    public int saleMode;
    public boolean needsRefresh;
    public boolean autoApply;
    public boolean changed;
    public long lastId;
    public boolean cancelled;
    public HangReceipt hangReceipt;
    public boolean isHangReceipt;
    @Nullable
    public Product currentProduct;
    public String note;
    public int selectedIndex;
    public CopyOnWriteArrayList<GroupProduct> groupProducts;
    public boolean dataDirty;
    private BigDecimal amount;
    private List<SdkProduct> sdkProducts;
    private List<SdkRecommenDationRule> recommendationRules;

    public SellingManager() {
        saleMode = 1;
        state = new SellingData();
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
     * True only for flag 1 or 6 on a take-out ticket with no web order number, and only while
     * take-out is enabled.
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
     * Rebuilds RamStatic.products as one display entry per product group. Products sharing a
     * non-empty attribute5 are folded into one entry. Products whose barcodes share the part up to
     * and including the last dash are also folded together, e.g. "A100-1" and "A100-2" under
     * "A100-".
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

                // The attribute5 branch has no break, so every earlier entry with the same
                // attribute5 is updated. The barcode branch stops at the first entry with the same
                // prefix.
                for (int i = 0; i < n; i++) {
                    Product prev = RamStatic.products.get(i);

                    if (!TextUtils.isEmpty(skipFlag)) {
                        String existSkip = prev.getSdkProduct().getAttribute5();
                        String thisSkip = p.getAttribute7();
                        // The entry's attribute5 is read from its current SdkProduct, which may
                        // already have been swapped for the group's main product.
                        if (existSkip != null && skipFlag.equals(existSkip)) {
                            // "1"是主商品
                            if (thisSkip != null && thisSkip.equals("1")) {
                                // Only a product whose attribute7 is "1" replaces the group's
                                // representative. Its own price then resets both the min and max
                                // shown.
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
                            // Widens the shown price range. A single price can only lower the min
                            // or raise the max, since min never exceeds max.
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

                // A product that matched an earlier entry adds no entry of its own. A dashed
                // barcode with no earlier match starts a new entry under its full barcode.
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
     * Builds the short spec text. Attribute1 and attribute2 values "y"/"n" are flags, not labels,
     * and are left out. Attribute5 is preferred over attribute4 as the art number.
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
                // Only label1 sets hasValue, so label2 gets a leading comma only when label1 was
                // written.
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
        // In art-number mode, or retail mode with attribute8 "1", the built text beats the
        // attribute6 tag. Otherwise the tag wins and the built text is only the fallback.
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
     * Only acts in restaurant mode. A clean state stores into the main snapshot, and a dirty state
     * into the dirty snapshot. Each snapshot gets products, group products, stamp and total taken
     * together.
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
     * Rounding codes: 2 rounds half-up to 1 decimal, 3 truncates to 1 decimal, 4 truncates to 2
     * decimals, 5 rounds half-up to a whole number, and anything else rounds half-up to 2
     * decimals. Example 12.345 gives 12.3, 12.3, 12.34, 12, 12.35. DOWN truncates toward zero, so
     * -1.29 under code 3 gives -1.2. A null amount returns zero.
     */
    public static BigDecimal scaleAmount(int rounding, BigDecimal amount) {
        if (amount == null) {
            return BigDecimal.ZERO;
        }
        switch (rounding) {
            case 2:
                amount = amount.setScale(1, RoundingMode.HALF_UP);
                break;
            case 3:
                amount = amount.setScale(1, RoundingMode.DOWN);
                break;
            case 4:
                amount = amount.setScale(2, RoundingMode.DOWN);
                break;
            case 5:
                amount = amount.setScale(0, RoundingMode.HALF_UP);
                break;
            default:
                amount = amount.setScale(2, RoundingMode.HALF_UP);
                break;
        }
        return amount;
    }

    /**
     * Same "y"/"n" filtering as getAttributeText, without the single-spec rule. Filtered slots
     * come back as null.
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
     * Cuts the batch list down so batch quantities add up to the product quantity. Batches are
     * used in list order; the batch that crosses the target is shrunk and every later batch is
     * removed.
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

                    // accumulated now holds the overshoot. Example: batches 3, 4, 5 with target 5
                    // give 3+4=7, overshoot 2, so the second batch becomes 4-2=2 and the third is
                    // removed, leaving 3+2=5.
                    accumulated = accumulated.subtract(targetQty);
                    BigDecimal excess = batch.getQty().subtract(accumulated);
                    // A batch whose whole quantity is overshoot is removed, not kept at zero.
                    // Example: batches 3, 2, 4 with target 5 keep 3 and 2, then drop 4.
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
     * In art-number mode, returns an empty string, label included, when neither art number is set.
     * Otherwise the label is followed directly by the barcode with no separator.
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
     * Walks options depth first. The map is keyed by the parent's category uid, and each child is
     * linked to its parent before its own children are loaded. Leaves add no map entry.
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
     * Returns null when no enabled product has this uid. The quantity starts at the product's
     * minimum sale quantity.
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
     * Appends into the existing key list in place when it has data. Otherwise takes the incoming
     * keys as they are.
     */
    private void mergeAiMatchKeys(Product merged, Product incoming) {
        if (merged == null || incoming == null || incoming.getAiMatchKeys() == null) {
            return;
        }
        if (merged.getAiMatchKeys() != null && ListUtils.isNotEmpty(merged.getAiMatchKeys().getData())) {
            merged.getAiMatchKeys().getData().addAll(incoming.getAiMatchKeys().getData());
        } else {
            merged.setAiMatchKeys(incoming.getAiMatchKeys());
        }
    }

    /**
     * Keeps list1's order and appends unseen list2 values. Returns an empty list when list2 is
     * empty, so callers pass a non-empty list2.
     */
    private ArrayList<String> mergeDistinct(List<String> list1, List<String> list2) {
        if (ListUtils.isNotEmpty(list2)) {
            ArrayList<String> merged = new ArrayList<>();
            if (ListUtils.isNotEmpty(list1)) {
                merged.addAll(list1);
            }
            for (String s : list2) {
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
     * Rebuilds a cart Product from a saved ticket item. Returns null when the item has no
     * SdkProduct.
     */
    public static final Product fromTicketItem(SdkTicketItem item) {
        final SdkProduct sdkProduct = item.getSdkProduct();
        if (sdkProduct == null) {
            return null;
        }
        // The item name overrides the product name only for products without a barcode.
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
                // When several manual-discount details exist, the last one's rate wins.
                if (discountDetail.getDiscountType().equals(DiscountType.ITEM_MANUAL_DISCOUNT.name())) {
                    result.setManualDiscount(discountDetail.getDiscountRate());
                }
            }
        }
        result.setDiscountTypes(resultDiscountTypes);
        result.setPromotionDiscount(item.getDiscount());
        result.setRemarks(item.getRemarks());
        // Attributes are prepared before being set as tags, so the tags see the prepared list.
        ListUtil.prepareAttributes(item.getSdkProductAttributes());
        result.setTags(item.getSdkProductAttributes());
        result.setSdkCustomerPassProductCost(item.getSdkCustomerPassProductCost());
        result.setPromotionPassProductUid(item.getPromotionPassProductUid());
        result.setOldQty(item.getOldQty());
        result.setHangItemUid(item.getKitchenOrderItemUid());
        result.setTaxFee(item.getTaxFee());
        result.setServiceFee(item.getServiceFee());
        result.setPackageUid(item.getPackageUid());
        List<SdkGuider> sdkGuiders = item.getSdkGuiders();
        if (ListUtils.isNotEmpty(sdkGuiders)) {
            result.setSdkGuiders(sdkGuiders);
        } else {
            // When the item has no guiders, they are rebuilt from sale-guider uids looked up in
            // RamStatic.guiders. Uids with no loaded guider are dropped.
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
            // Only the first serial number is kept as the product serial. Likewise only the first
            // weigh-log sn becomes the scale barcode.
            result.setEnableSn(1);
            result.setProductSn(productSnList.get(0));
        }
        result.setSellAmount(item.getSellAmount());
        if (item.getDiscountedSellPrice() != null && item.getDiscountedSellPrice().compareTo(BigDecimal.ZERO) > 0) {
            result.setDiscountedSellPrice(item.getDiscountedSellPrice());
        } else {
            // Without a positive discounted price, the unit price is total divided by quantity at
            // 2 decimals, half-even. Example 10.05 / 2 = 5.025 gives 5.02, and 10.00 / 3 gives
            // 3.33.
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
     * Outside retail mode the plain description is used. In retail mode it is the art-number text
     * when attribute8 is "1", else empty.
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
     * Moves combo coupon links to a new batch uid. Within each prepared coupon in state, only the
     * first discount entry matching both group uid and old batch uid is changed. Objects.equals
     * lets two null uids match.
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

        // In the old product's own third-party coupon, every discount entry is repointed, whatever
        // its group.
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

    /**
     * Products are matched by SdkProduct uid, and every match receives the trace codes.
     */
    private void mergeIntoMatching(Product incoming, List<Product> existing) {
        for (Product match : existing) {
            if (match.getSdkProduct().getUid() == incoming.getSdkProduct().getUid()) {
                mergeTraceCodes(match, incoming);
            }
        }
    }

    /**
     * Returns true without changes when batch stock is off or the product is not batch-tracked.
     * Otherwise only the first batch is checked against its current stock and given the quantity.
     */
    public static boolean checkAndSetBatchQty(Product product, BigDecimal qty) {
        if (!AppSettings.batchStockEnabled || !ProductStockManager.getInstance().hasBatch(product.getSdkProduct().getUid())) {
            return true;
        }
        if (ListUtils.isNotEmpty(product.getProductBatches())
                && qty.compareTo(product.getProductBatches().get(0).getProductBatch().getCurrentStock()) > 0) {
            return false;
        }
        product.getProductBatches().get(0).setQty(qty);
        return true;
    }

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
     * A null activeFlag ignores the sign check. Matches also need equal batches. Removal happens
     * only after the loop finishes.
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

}
