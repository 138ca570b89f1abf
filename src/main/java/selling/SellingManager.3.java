package selling;

import androidx.annotation.Nullable;
import clientdisplay.ClientDisplayController;
import app.config.ThirdPartyCouponApi;
import app.db.CategoryOptionDao;
import app.db.ProductTagConverter;
import app.db.PromotionComboCategoryDao;
import app.display.AppLogger;
import app.display.ClientDisplaySocket;
import app.promotion.coupon.ProductSettings;
import app.rfid.ProductEpcKt;
import app.common.AppSettings;
import app.common.RamStatic;
import settings.DeleteRecorder;
import app.hang.PosSettings;
import app.hang.SettingsManager;
import tags.ProductTagMapper;
import pos.ticketsync.DisplayHelper;
import validation.ProductCheckValidator;

import cn.garravan.valririo.checkout.domain.PassProduct;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.sync.entity.SyncPromotionComboCategory;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductTag;
import cn.valririo.www.vo.SdkProductTagGroup;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class SellingManager implements Serializable {

    /**
     * Static, so shared by every instance; clearSelling empties it.
     */
    public static List<Product> pendingProducts2 = new LinkedList<>();
    /**
     * While set, splitRefundProducts leaves the cart as it is.
     */
    public static volatile boolean busy = false;

    public static Queue<String> logQueue = new ConcurrentLinkedQueue<>();
    private ProductSettings productSettings;

    public HashMap<Long, List<Product>> productGroups;

    public Long currentUid;

    private long lastActionTime;

    public int saleMode = 1;

    public boolean autoDiscount = false;
    public boolean discountApplied = false;


    /**
     * Transient, so it is not serialized with the manager.
     */
    public transient ConfigManager config = ConfigManager.getInstance();

    public CartState state = new CartState();

    public boolean needsRefresh = false;

    public long lastId = 0;
    public String memo = "";
    public boolean needRecalc = false;

    public List<SdkCurrentPrice> currentPrices = new ArrayList<>();

    public boolean cancelled = false;
    public boolean isHangReceipt = false;
    public Product lastProduct;

    public long cashierUid = 0;
    public List<Product> allProducts = new ArrayList<>();
    public boolean listChanged = false;
    public boolean cartChanged = false;
    public long pendingPassUid = -1;
    public BigDecimal manualDiscount = BigDecimal.ZERO;
    public boolean cardFlag = false;
    public boolean cashFlag = false;
    public boolean inSale = false;

    public boolean flagR = false;

    public boolean hasCoupon = false;
    public int selectedIndex;

    public List<SdkTicketPayment> payments;

    public volatile String lastLog = "";

    public List<Product> changedProducts = new LinkedList<>();
    private BigDecimal totalAmount = amount = BigDecimal.ZERO;

    private int discountMode;
    public LinkedHashMap<String, Product> productsByKey = new LinkedHashMap<>();
    public CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<>();
    public HangReceipt hangReceipt;
    public List<HangReceipt> hangReceipts;
    private BigDecimal manualDiscount2;
    @Nullable
    public Product currentProduct;

    public void clearSelling(
            boolean clearCustomer,
            boolean clearDisplay,
            String fromTag,
            Boolean resetDiscount,
            boolean clearProductGroups) {

        AppLogger.getInstance().log(fromTag + " clearSellingList");

        // Traced before anything is cleared, so the logged size is the cart size before clearing.
        recordTrace("clearSellingList fromTag=" + fromTag + " beforeClear");

        this.needsRefresh = false;
        this.cancelled = false;
        this.isHangReceipt = false;

        state.sellingProducts.clear();
        state.resultProducts.clear();
        this.clearCartTotals();
        this.changedProducts.clear();
        pendingProducts2.clear();
        state.removedProducts.clear();
        state.extraItems.clear();

        this.hangReceipt = null;
        state.totalAmount = state.totalQty = BigDecimal.ZERO;
        state.amountText = "0";

        this.lastId = 0;
        this.memo = "";
        this.needRecalc = false;

        // currentPrices is cleared only when clearProductGroups is set; otherwise price overrides
        // carry into the next sale.
        if (clearProductGroups) {
            this.currentPrices.clear();
        }

        // Customer state, the customer discount rate and the RamStatic customer hook are reset
        // only on request.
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
        // A new list replaces payments rather than clearing it, so anyone holding the old list
        // keeps its entries.
        this.payments = new ArrayList<>(2);
        state.markNoInfo = null;
        this.groupProducts.clear();
        state.appliedCoupons.clear();
        state.expectedMatchingRule = new ExpectedMatchingRule();

        // resetDiscount is unboxed, so a null value throws a NullPointerException here, after most
        // of the state has already been cleared.
        if (resetDiscount) {
            state.discountType = 0;
        }

        state.matchedRule = null;
        this.resetDiscountState();

        state.customerPassProductUids.clear();

        state.sourceOrder = null;
        state.sourceOrderNo = null;
        this.hangReceipts = null;
        state.reservation = null;
        state.reservationNo = null;
        state.reserved = false;
        state.reserveTime = 0;
        state.arriveTime = 0;
        state.tableStatus = null;
        state.tableList.clear();
        this.runPendingActions();
        state.discountResult = null;
        state.onlineOrder = null;
        state.onlineOrderNo = null;
        state.onlinePayment = null;
        state.onlineCustomer = null;
        // These lists are static, so clearing them affects every SellingManager instance.
        ThirdPartyCouponApi.prepareCoupons.clear();
        ThirdPartyCouponApi.consumeResponses.clear();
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

        // clearDisplay only controls the "cls" command. The display event below is posted on the
        // bus and the socket every time.
        if (clearDisplay) {
            ClientDisplayController.send("cls", null, null);
        }

        ClientDisplayEvent event = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(event);
        ClientDisplaySocket.offerEvent(event);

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

    public boolean applyCurrentPrice(SdkProduct contextProduct) {
        // The first entry with a matching uid wins and overwrites the product's sell price in
        // place. False means no override exists.
        for (SdkCurrentPrice currentPrice : this.currentPrices) {
            if (currentPrice.getProductUid() == contextProduct.getUid()) {
                contextProduct.setSellPrice(currentPrice.getCurrentPrice());
                return true;
            }
        }

        return false;
    }

    public void clearShoppingCart() {
        AppLogger.getInstance().log("SellingMrg clearShoppingCardList");

        this.state.sellingProducts.clear();
        this.state.resultProducts.clear();
        this.changedProducts.clear();
        // Replaced with a new list rather than cleared, so holders of the old list keep its
        // entries. Unlike clearSelling, this leaves customer, payments and totals in place and
        // always clears the display.
        state.removedProducts = new LinkedList<>();
        this.state.serviceFee = BigDecimal.ZERO;
        this.state.discountRate = MoneyUtil.DEFAULT_VALUE;

        ClientDisplayController.send("cls", null, null);
        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(clientDisplayEvent);
        ClientDisplaySocket.offerEvent(clientDisplayEvent);
    }

    public boolean addProduct(Product productToAdd, int position, boolean recalcAmount, boolean disableMergeAndSplit) {
        // A rejected product returns false before any cart state changes, including
        // currentProduct.
        if (!ProductCheckValidator.isAllowed(productToAdd, cashFlag)) {
            return false;
        }
        trimBatchesToQty(productToAdd);

        if (disableMergeAndSplit) {
            productToAdd.setDisableMergeAndSplit(productToAdd.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
        }

        currentProduct = productToAdd;
        AppLogger.log("QQQQQ pos = " + position);

        List<Product> cartProducts = this.state.sellingProducts;
        // A position of zero or more replaces the line at that index instead of inserting, so that
        // index must already exist.
        if (position > -1) {
            cartProducts.set(position, productToAdd);
        } else if (AppSettings.newItemsOnTop) {
            cartProducts.add(0, productToAdd);
        } else {
            cartProducts.add(productToAdd);
        }

        // Totals absolute quantities, so refund lines add to the count. Example: lines of 2 and -1
        // give 3.
        this.state.totalQty = BigDecimal.ZERO;
        for (Product product : cartProducts) {
            this.state.totalQty = this.state.totalQty.add(product.getQty().abs());
        }

        // Both flags are set before splitRefundProducts, which reads listChanged to decide which
        // side of the cart to keep.
        this.listChanged = true;
        this.cartChanged = true;

        splitRefundProducts();

        if (recalcAmount) {
            mergeSalingProducts();
            pauseSale();
        }

        return true;
    }

    public boolean addProductByUid(long productUid) {
        SdkProduct sdkProduct = findSdkProduct(productUid);
        if (sdkProduct != null) {
            addProductToCart(sdkProduct);
            return true;
        }
        return false;
    }

    public BigDecimal getDiscountOffset() {
        if (!ListUtils.isNotEmpty(this.state.resultProducts)
                || this.state.discountResult == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal totalOffset = BigDecimal.ZERO;

        // THIRD_DISCOUNT groups are left out of the offset.
        for (DiscountCompositeGroup discountGroup : this.state.discountResult.getTotalFinalOffset()) {
            if (discountGroup.getDiscountModel().getDiscountModelType() == DiscountModelType.THIRD_DISCOUNT) {
                continue;
            }

            totalOffset = totalOffset.add(discountGroup.getTotalFinaOffsetMoney());
        }

        // A zero sum of any scale comes back as BigDecimal.ZERO, the same as the empty case.
        if (totalOffset == null || totalOffset.signum() == 0) {
            return BigDecimal.ZERO;
        }

        return totalOffset;
    }


    /**
     * Returns null when no product in allProducts has the uid.
     */
    public Product findProductInAll(long uid) {
        for (Product product : this.allProducts) {
            if (uid == product.getSdkProduct().getUid()) {
                return product;
            }
        }

        return null;
    }

    public void replaceGroupProduct(List<Product> products, Product product, int index) {
        int size = products.size();
        for (int i = 0; i < size; i++) {
            Product currentProduct = products.get(i);
            if (currentProduct.getGroupIndex() == index) {
                products.set(index, product);
            }
        }
    }

    public List<PassProduct> getAvailablePassProducts(SdkProduct sellingProduct) {
        List<PassProduct> passProducts = new ArrayList<>(4);
        // Without a customer the list is always empty.
        if (state.customer != null) {
            List<CheckedPassProduct> usableProducts = state.checkedPassProducts;
            if (usableProducts != null && usableProducts.size() > 0) {
                for (CheckedPassProduct usableProduct : usableProducts) {
                    PassProduct passProduct = usableProduct.getPassProduct();
                    String expireDate = passProduct.getExpireDate();

                    // An empty expiry date means no expiry. Otherwise the date is compared as text
                    // against the current date-time, which orders correctly only when both share
                    // one fixed-width format. Sale mode 2 never offers passes.
                    boolean usable = passProduct.getProductUid() == sellingProduct.getUid()
                            && passProduct.getEnable() == 1 && (StringUtil.isEmpty(expireDate) || expireDate.compareTo(DateUtils2.getNowDateTime()) >= 0)
                            && this.saleMode != 2 && passProduct.getAvailableTimes() >= 1
                            && usableProduct.getCanUse() == 1;

                    if (usable) {
                        // Usage limit type 0 means no count limit. Any other type needs the uses
                        // since the count start to stay below the limit. Example: limit 3 with 2
                        // uses is offered; with 3 uses it is not.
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


    public void loadCategories(boolean rebuildMap, long parentUid, boolean includeDescendants) {
        AppLogger.log("loadCategory");

        boolean isGoodsMode = isRetailMode2();
        int saleMode = RamStatic.sdkUserState.saleMode;
        // Reads the sale mode of RamStatic.sdkUserState, not of this instance. Modes 12, 9, 7
        // and 4 count as service.
        boolean isService = saleMode == 12 || saleMode == 9 || saleMode == 7 || saleMode == 4;

        List<SdkCategoryOption> categoryOptions = buildCategoryOptions(
                isGoodsMode, isGoodsMode, isService, parentUid, includeDescendants);

        // The map is built before filtering, so filterCategoryOptions sees the full map. The
        // option list is published to RamStatic only after filtering.
        RamStatic.categoryOptionMap = buildCategoryMap(rebuildMap, isGoodsMode, isService, categoryOptions);
        if (includeDescendants && SettingsManager.getInstance().isEnabled()) {
            filterCategoryOptions(categoryOptions, RamStatic.categoryOptionMap);
        }
        RamStatic.categoryOptions = categoryOptions;
    }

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

        for (Product product : RamStatic.sdkUserState.state.resultProducts) {
            if (product.getPromotionPassProductUid() == 0L) {
                // The first entry in allProducts with the same SDK product uid supplies the value.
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
            // Reached for lines whose uid was already set and for lines matched in allProducts,
            // even when the copied uid is 0. Unmatched lines leave the result as it was.
            updated = true;
        }
        return updated;
    }

    public SdkCategoryOption getRootCategoryOption(SdkCategoryOption childOption) {
        // A parent uid of 0 marks a root.
        if (childOption.getSdkCategory().getParentUid() == 0L) {
            return childOption;
        }

        List<SdkCategoryOption> parentOptions = CategoryOptionDao.getInstance()
                .queryByUids(Collections.singletonList(childOption.getSdkCategory().getParentUid()));

        // Walks up one parent per call. If a parent cannot be found, the highest option reached is
        // returned.
        if (parentOptions.size() > 0) {
            if (parentOptions.get(0).getSdkCategory().getParentUid() != 0L) {
                return getRootCategoryOption(parentOptions.get(0));
            }
            return parentOptions.get(0);
        }

        return childOption;
    }

    public Map<Long, List<SdkCategoryOption>> buildCategoryMap(boolean rebuildMap, boolean isGoodsMode, boolean isService, List<SdkCategoryOption> options) {
        Map<Long, List<SdkCategoryOption>> categoryMap = RamStatic.categoryOptionMap;
        // The shared RamStatic map is filled in place and returned. It is rebuilt only when asked
        // or when empty; otherwise options is ignored.
        if (rebuildMap || categoryMap.isEmpty()) {
            Iterator<SdkCategoryOption> iterator = options.iterator();

            while (iterator.hasNext()) {
                SdkCategoryOption option = iterator.next();
                fillCategoryOptions(categoryMap, option, isGoodsMode, isService);
                filterCategoryByStock(categoryMap, iterator, option, categoryMap.get(option.getCategoryUid()));
            }

            // key -998 holds the combo categories
            if (!RamStatic.categoryOptionList.isEmpty()) {
                // The combo list from loadComboCategories is stored by reference. When that list
                // is empty the key is removed, so no earlier entry stays behind.
                categoryMap.put(-998L, RamStatic.categoryOptionList);
            } else {
                categoryMap.remove(-998L);
            }
        }

        return categoryMap;
    }

    // Splits the cart into negative and non-negative quantities and keeps one side.
    public void splitRefundProducts() {
        // Nothing is split when new items go on top, outside restaurant mode, or while busy is
        // set. The cart is then left as it is.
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

        // With listChanged set, the cart keeps only non-negative lines, and the negative ones stay
        // in refundProducts. Otherwise the cart is rebuilt from the refund lines alone, each
        // turned positive in place.
        state.sellingProducts.clear();
        if (this.listChanged) {
            state.sellingProducts.addAll(state.saleProducts);
        } else {
            for (Product product : state.refundProducts) {
                // Qty and amount are negated on the same Product objects held in refundProducts,
                // so those lines also read positive there afterwards. Example: qty -2 and amount
                // -10.00 become 2 and 10.00.
                product.setQty(product.getQty().negate());

                if (product.getAmount() != null) {
                    product.setAmount(product.getAmount().negate());
                }
            }

            state.sellingProducts.addAll(state.refundProducts);
        }
    }

    public void removeProduct(Product productToRemove) {
        // pauseSale runs only if a line equal to the argument was removed.
        if (state.sellingProducts.remove(productToRemove)) {
            pauseSale();
        }
    }

    public void recordTrace(String message) {
        String traceLog = ClickGuard.getCallTrace();
        // lastLog is volatile, so other threads see the latest trace.
        this.lastLog = message + ", size=" + state.sellingProducts.size() + ", trace=" + traceLog;
        AppLogger.getInstance().logValues("SellingMrg salingPlus mutate", message, "size=", state.sellingProducts.size());
    }

    public void removeGroup(int groupIndex, boolean recalculateSubtotals) {
        AppLogger.log("delGroup = " + groupIndex);

        List<Integer> positionsToRemove = new ArrayList<>();
        // Positions are collected from the last index down, so removing them in list order never
        // shifts an index still waiting to be removed. Example: group lines at 1 and 3 give [3,
        // 1]; removing 3 first leaves index 1 on the same line.
        for (int currentProductPosition = state.sellingProducts.size() - 1; currentProductPosition > -1; --currentProductPosition) {
            Product currentProduct = state.sellingProducts.get(currentProductPosition);
            if (currentProduct.getGroupIndex() == groupIndex) {
                positionsToRemove.add(currentProductPosition);
            }
        }

        AppLogger.log("delGroup delPositions = " + positionsToRemove.size());

        if (positionsToRemove.size() > 0) {
            // Because the list runs backwards, get(0) is the group line with the highest cart
            // index. Its promotion uid drops the expected match for the whole group.
            Product firstProduct = state.sellingProducts.get(positionsToRemove.get(0));
            this.currentProduct = firstProduct;
            long discountUid = firstProduct.getPromotionUid();
            state.expectedMatchingRule.removeExpectMatch(discountUid);

            // The loop variable is an int, so List.remove(int) removes by position, not by value.
            for (int positionToRemove : positionsToRemove) {
                state.sellingProducts.remove(positionToRemove);
            }

            if (recalculateSubtotals) {
                mergeSalingProducts();
                pauseSale();
            }
        }
    }

    public void deductProduct(SdkProduct product, boolean searchReversed) {

        BigDecimal qty = RamStatic.getMinSaleQty(product);
        Product newProduct = new Product(product, qty);

        newProduct.setShowBarcode(product.getFirstPartBarcode());
        int productCount = state.sellingProducts.size();
        int foundIndex = -1;
        int fallbackIndex = -1;


        // The first matching line with no remarks and no tags wins. If there is none, the first
        // matching line of any kind is used. A match is the same product or, for a product with
        // more barcodes, a line whose barcode contains the shown barcode.
        for (int i = 0; i < productCount; i++) {
            Product listProduct = state.sellingProducts.get(i);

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

            // The whole line is removed only when no manual quantity is pending and the line is a
            // time or weighted product or holds no more than the minimum sale quantity. Example:
            // with minimum 1, a line of 1 is removed and a line of 3 drops to 2.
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
                // A nonzero manualDiscount is taken as the quantity to deduct and is reset here,
                // so it applies to one deduction only.
                if (this.manualDiscount.compareTo(BigDecimal.ZERO) != 0) {
                    qtyToDeduct = this.manualDiscount;
                    this.manualDiscount = BigDecimal.ZERO;
                }

                BigDecimal updatedQty = currentProduct.getQty().subtract(qtyToDeduct);
                // The new quantity is checked on a deep copy first. If it is rejected, the line
                // keeps its quantity, nothing is recorded and pauseSale is skipped. manualDiscount
                // has already been reset by then.
                Product productCopy = currentProduct.deepCopy();
                productCopy.setQty(updatedQty);
                if (!ProductCheckValidator.isAllowed(productCopy, this.cashFlag)) {
                    return;
                }

                DeleteRecorder.record(currentProduct.getSdkProduct().getName(), qtyToDeduct, false, currentProduct);

                currentProduct.setQty(updatedQty);
                state.sellingProducts.set(foundIndex, currentProduct);
                SellingManager.trimBatchesToQty(currentProduct);
            }
        }

        // Runs even when no line matched.
        pauseSale();
    }


    public List<SdkCategoryOption> getCategoryOptions(boolean isGoodsMode, boolean locationOnly, long parentUid) {
        List<SdkCategoryOption> options = new LinkedList<>();
        // A parentUid of -1 loads every category instead of one parent's children.
        if (parentUid != -1L) {
            options.addAll(CategoryOptionDao.getInstance().queryByParent(isGoodsMode, locationOnly, parentUid));
        } else {
            options.addAll(CategoryOptionDao.getInstance().queryAll(isGoodsMode, locationOnly));
        }

        // Sell-scope filtering applies only with the feature switch on, a sell scope type set and
        // retail mode.
        if (!FeatureSwitch.isEnabled() || AppSettings.sellScopeType == null || !isRetailMode2()) {
            return options;
        }

        int mode = AppSettings.sellScopeType;
        // Scope type 1 keeps only options found in the allowed list, matched by SdkCategoryOption
        // equality. An empty allowed list filters nothing.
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
            // Scope type 2 replaces all options with ones built from product tags, but only when
            // tag groups exist.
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

    public void addCustomerPassProductUid(long customerPassProductUid) {
        // Duplicates are skipped, so each uid is held once.
        if (!this.state.customerPassProductUids.contains(customerPassProductUid)) {
            this.state.customerPassProductUids.add(customerPassProductUid);
        }
    }

    public void removeFirstGroupProduct(int groupIndex, boolean recalculateSubtotals) {
        int productCount = state.sellingProducts.size();

        for (int productIndex = 0; productIndex < productCount; ++productIndex) {
            Product currentProduct = state.sellingProducts.get(productIndex);
            if (currentProduct.getGroupIndex() == groupIndex) {
                // Only the first line of the group is removed.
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

    public void removeGroupProduct(int groupIndex, int groupPosition) {
        AppLogger.log("delGroupProduct groupIndex = " + groupIndex + ", position = " + groupPosition);
        int productCount = state.sellingProducts.size();

        for (int productPosition = 0; productPosition < productCount; ++productPosition) {
            Product currentProduct = state.sellingProducts.get(productPosition);
            AppLogger.log("product groupIndex = " + currentProduct.getGroupIndex() + ", groupPosition = " + currentProduct.getGroupPosition());
            // Only the first line matching both group index and group position is handled.
            if (currentProduct.getGroupIndex() == groupIndex && currentProduct.getGroupPosition() == groupPosition) {
                clearSendState(productPosition);
                break;
            }
        }
    }

    public void removeProductAt(int productPosition, boolean recalculateSubtotals) {
        // The removed line is kept in currentProduct so the price removal and EPC unbinding below
        // act on it. An out-of-range position throws.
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

    public void recordChangedProduct(Product newProduct) {
        AppLogger.log("CCCCC funProduct.qty = " + newProduct.getQty());

        // With auto discount on, the permission held and the quantity equal to stock, the product
        // is dropped from changedProducts instead of recorded. compareTo ignores scale, so 2 and
        // 2.00 count as equal.
        if (this.autoDiscount
                && RamStatic.hasAuth2(1369619075620456481L)
                && newProduct.getQty().compareTo(newProduct.getSdkProduct().getStock()) == 0) {
            int index = this.changedProducts.indexOf(newProduct);
            if (index > -1) {
                this.changedProducts.remove(index);
            }
            return;
        }

        // indexOf uses equals, so an equal product replaces the recorded entry rather than adding
        // a second one.
        int changedProductIndex = this.changedProducts.indexOf(newProduct);
        if (changedProductIndex > -1) {
            this.changedProducts.set(changedProductIndex, newProduct);
        } else {
            this.changedProducts.add(newProduct);
        }
    }
}
