package app.selling;

import androidx.annotation.Nullable;
import app.db.CustomerPassProductDao;
import app.db.ProductBatchTable;
import app.db.ProductTable;
import app.db.ProductTagDao;
import app.db.RecommendationCriteriaTable;
import app.db.RecommendationRuleTable;
import app.db.CategoryOptionDao;
import app.db.TicketDao;

import app.display.AppLogger;
import app.display.TvMarkFun;
import app.display.TvOrderSync;
import app.common.AppSettings;
import app.common.RamStatic;
import app.hang.TicketItemCompressor;
import app.rfid.EpcCache;
import app.rfid.ProductEpcKt;
import app.weborder.TakeOutOrderHelper;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.ProductBatchCost;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductTagMapping;
import cn.valririo.www.vo.SdkRecommenDationCriteria;
import cn.valririo.www.vo.SdkRecommenDationRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketItemStandardPackage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class SellingManager implements Serializable {
    public static volatile boolean busy = false;
    private long savedTime;
    public List<SdkShoppingCard> shoppingCards;
    private ShoppingCard savedShoppingCard;
    private BigDecimal manualDiscount2;
    private int priceMode;
    private int discountMode;
    private int currentGroupIndex;
    public int selectedPosition;
    public SellingData state = new SellingData();
    public List<SdkCurrentPrice> currentPrices = new ArrayList<>();
    public boolean cancelled = false;
    public boolean isHangReceipt = false;//是否挂单
    public boolean appointmentMode = false;
    public boolean invoiceFlag = false;
    private long lastChangeTime = 0L;
    transient volatile RecalcTask recalcTask;
    private volatile long publishedRevision = 0L;
    private List<Product> pendingProducts = new ArrayList<>();
    public SdkCustomer customer = null;//会员
    public HangReceipt hangReceipt;//挂单信息
    public CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<>();//商品

    //推荐商品需要用到的变量
    public static List<Long> cacheUids = new ArrayList<>();
    private List<Long> categoryUids = new ArrayList<>();
    private List<SdkProduct> recommendedProducts = new ArrayList<>();
    private List<SdkRecommenDationRule> recommendRules = new ArrayList<>();
    public static Queue<String> logQueue = new ConcurrentLinkedQueue<>();

    private List<Long> includedTagUids = new ArrayList<>();

    /**
     * 获取推荐商品
     */
    public List<Product> buildRecommendedProducts() {
        cacheUids.clear();
        categoryUids.clear();
        recommendedProducts.clear();
        recommendRules.clear();
        includedTagUids.clear();
        //用来存储最终要展示的推荐商品
        List<Product> realRecommendedProducts = new ArrayList<>();
        recommendRules = RecommendationRuleTable.getInstance().queryRules(null, null);

        // When there are no rules the result is an empty list, never null.
        if (ListUtils.isEmpty(recommendRules)) {
            return realRecommendedProducts;
        }

        final int size = groupProducts.size();
        for (int i = 0; i < size; i++) {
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
                // A tag shared by several products in the basket is added once per product, so
                // includedTagUids can hold duplicates.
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
                    // Each rule's criteria go through the included, category and tag steps in this
                    // order. recommendedProducts is only read after all rules have run.
                    applyIncludedRules(criterias);
                    applyCategoryRules(criterias);
                    applyProductTagRules(criterias);
                }
            }
        }

        if (recommendedProducts != null && recommendedProducts.size() > 0) {
            for (SdkProduct sdkProduct2 : recommendedProducts) {
                // A product already in the basket is never offered as a recommendation.
                if (!cacheUids.contains(sdkProduct2.getUid())) {//不在主体里面的才能算推荐商品
                    Product product = new Product(sdkProduct2, BigDecimal.ONE);
                    BigDecimal amount = sdkProduct2.getSellPrice();
                    // A recommended product shows a single price, so the min and max are both the
                    // sell price.
                    product.setShowMinPrice(amount);
                    product.setShowMaxPrice(amount);
                    product.setShowBarcode(sdkProduct2.getBarcode());
                    product.setHasMore(false);
                    realRecommendedProducts.add(product);
                }
            }
        }

        return realRecommendedProducts;
    }



    /**
     * Order matters here. Pending products and the saved fields are copied into state first, and
     * only then are the fields reset. Resetting first would put nulls into state.
     */
    public void restoreSellingState() {
        AppLogger.d().h("SellingMrg restoreSellingState");
        this.state.a.clear();
        this.state.b.clear();

        if (this.pendingProducts.size() > 0) {
            for (Product product : this.pendingProducts) {
                this.state.a.add(product);
            }

            this.pendingProducts.clear();
        }

        this.state.e = this.customer;
        this.state.z = this.priceMode;
        this.state.B = false;
        this.state.y = this.discountMode;
        this.state.w = this.manualDiscount2;
        this.state.C = this.currentGroupIndex;
        this.state.K = this.shoppingCards;
        manualDiscount2 = BigDecimal.ZERO;
        this.state.o0 = savedShoppingCard;
        // Replacing the list rather than reusing it keeps the products just added to state.a
        // separate from later pending additions.
        this.pendingProducts = new ArrayList();
        this.customer = null;
        this.manualDiscount2 = null;
        this.shoppingCards = null;
        // The recalculation event is posted after state is filled, so listeners see the restored
        // products and customer.
        BusProvider.getInstance().post(new CaculateEvent(this.state.a));
        pauseSaleNow();
    }

    /**
     * Options whose category uid is 0 or below are kept as they are. A parent option with children
     * is replaced by those children, which are appended after the remaining options.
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
                    // Parents are removed only after the iteration ends, so the iterator is never
                    // invalidated while it is in use.
                    categoryOptions.removeAll(parentCategoryOptionList);
                    categoryOptions.addAll(childCategoryOptionList);
                    return categoryOptions;
                }

                categoryOption = (SdkCategoryOption)iterator.next();
            } while(categoryOption.getSdkCategory().getUid() <= 0L);

            List<SdkCategoryOption> categoryOptionList = RamStatic.sdkUserState.listChildCategoryOptions(categoryOption.getSdkCategory().getUid(), false);
            if (categoryOptionList != null && !categoryOptionList.isEmpty()) {
                parentCategoryOptionList.add(categoryOption);
                childCategoryOptionList.addAll(categoryOptionList);
            }
        }
    }

    /**
     * Returns null when no enabled product in a category has this uid.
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
     * The restored products replace state.a outright, and the ticket is flagged as cancelled.
     */
    public void restoreFromTicket(Ticket ticket, List<SdkTicketItem> sdkTicketItems, boolean isEdit) {
        List<Product> productList = new LinkedList<>();
        Product product;
        List<String> strings;
        List<DiscountType> discountTypes;
        DiscountType discountType;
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
                // Only the first serial number of the item is restored.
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
                        // The quantity of each batch is taken from its cost entry. A batch uid
                        // with no stored row is skipped.
                        temp.setQty(batchCost.getCost());
                        batches.add(temp);
                    }
                }
                product.setProductBatches(batches);
            }
            product.setTicketItemPackage(item.getTicketItemPackage());

            productList.add(product);
        }
        this.state.a = productList;
        if (isEdit) {
            SdkTicket sdkTicket = ticket.getSdkTicket();
            SdkCustomer sdkCustomer = sdkTicket.getSdkCustomer();
            // The customer is only restored when editing and when the uid is not 0.
            if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
                this.state.e = sdkCustomer;
            }
        }
        cancelled = true;
        if (ticket.getIsHangReceipt() == 1) {
            isHangReceipt = true;
        } else {
            isHangReceipt = false;
        }
        if (FeatureSwitch.isEnabled()) {
            state.Q = ticket.getSdkGuider();
            state.f0 = ticket.getStockFlowType();
            state.g0 = ticket.getWarehouseUserId();
            state.h0 = ticket.getWarehouseUserName();
        }
        pauseSale();
    }

    public List<SdkCategoryOption> listCategoryOptions(long categoryUid, boolean includeOpenPrice) {
        List<SdkCategoryOption> optionList = new LinkedList<>();
        optionList.addAll(CategoryOptionDao.getInstance()
                .listOptions(categoryUid, includeOpenPrice, false));
        return optionList;
    }

    /**
     * Only items carrying a combo_group_package and a batch uid above zero are grouped. Items with
     * the same batch uid and equal match key are merged into one item with the quantities summed.
     * A merged item is removed from basketItems itself, so the caller's list shrinks.
     */
    public List<BasketSnapshot> buildComboGroups(List<BasketItem> basketItems) {
        List<BasketSnapshot> combineList = new ArrayList<>();
        boolean thirdPartyCoupon = hasThirdPartyCoupon(state.m);
        if (thirdPartyCoupon) {
            AppLogger.d().h("套餐诊断-抖音券计算开始，商品数=" + basketItems.size() + ", shoppingCarCombined=" + AppSettings.shoppingCarCombined);
        }
        Map<Long, List<BasketItem>> groupMap = new LinkedHashMap<>();
        Iterator<BasketItem> iterator = basketItems.iterator();
        while (iterator.hasNext()) {
            BasketItem basketItem = iterator.next();
            if (basketItem.getPropertyBag().getProperty("combo_group_package") == null) {
                continue;
            }
            long groupBatchUid = (long) basketItem.getPropertyBag().getProperty("combo_group_batch_uid");
            if (groupBatchUid <= 0) {
                continue;
            }
            // Zeroing combo_group_batch_uid here does not stop later merges, because the
            // comparison below reads combo_group_batch_uid_keep.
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
                    // If the business uids differ and either one is non-null and non-zero, the
                    // items stay separate. An item with null and an item with 0 count as matching.
                    if (!Objects.equals(itemBusinessUid, currentItemBusinessUid) && (
                            (itemBusinessUid != null && itemBusinessUid != 0)
                                    || (currentItemBusinessUid != null && currentItemBusinessUid != 0)
                    )) {
                        businessMatch = false;//两件商品业务uid不一致且其中一个不为null也不为0时不参与购物车合并
                    }
                    // With a third-party coupon, two items that both lack a business uid are also
                    // kept apart. This case is logged for diagnosis.
                    if (businessMatch && thirdPartyCoupon
                            && (itemBusinessUid == null || itemBusinessUid == 0)
                            && (currentItemBusinessUid == null || currentItemBusinessUid == 0)) {
                        businessMatch = false;
                        AppLogger.d().h("套餐诊断-抖音套餐businessUid丢失，已阻止合并，groupBatchUid="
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
                // intValue drops any fraction, so a qty of 2.5 gives an item count of 2.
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
     * Returns null when the feature switch is on, or when the retail and stock-below-zero
     * conditions do not both hold. Otherwise it returns only the products whose stock is short.
     */
    public List<Product> buildStockCheckProducts() {
        if (FeatureSwitch.isEnabled()) {
            return null;
        }
        if (SellingManager.isRetailMode2()
                && RamStatic.userOption != null && RamStatic.userOption.getStockBelowZero() == 1) {
            // The capacity leaves room for case products to expand one cart line into several
            // entries.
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
                        // Deep copies are stored, so summing quantities never changes the products
                        // in the cart.
                        entries.add(product.deepCopy());
                    }
                    continue;
                }
                // A product made of case products is checked through its components, and the
                // product itself is not checked.
                for (Product caseProduct : caseProducts) {
                    int index = entries.indexOf(caseProduct);
                    if (index > -1) {
                        Product existCaseProduct = entries.get(index);
                        existCaseProduct.setQty(existCaseProduct.getQty().add(caseProduct.getQty()));
                    } else {
                        entries.add(caseProduct.deepCopy());
                    }
                }
            }

            // Iterating backwards keeps the remaining indices valid while entries are removed.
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
     * Reversing is one-way. A ticket already marked reversed returns at once, so repeat calls do
     * not count payments or pass-product times twice.
     */
    public void reverseTicket(boolean returnGoods, Ticket ticket, List<SdkTicketItem> sdkTicketItems, @Nullable BigDecimal taxFee, @Nullable BigDecimal serviceFee) {
        if (ticket.getSdkTicket().getReversed() == 1) {// 已经作废，不再重复作废
            return;
        }
        ticket.getSdkTicket().setReversed(1);
        app.display.AppLogger.h("DDDDDD sdkTicketItems.size = " + sdkTicketItems.size());
        TicketItemCompressor.compressItems(sdkTicketItems, ticket.getSdkTicket().getRefund() == 1);
        List<SdkTicketPayment> sdkTicketpayments = ticket.getSdkTicketpayments();
        BigDecimal totalAmount = BigDecimal.ZERO;
        String payMethod;
        for (SdkTicketPayment payment : sdkTicketpayments) {
            payMethod = payment.getPayMethod();
            // Payments by 次卡, 赊账 or pay method code -5012 are left out of the total. For example,
            // cash 30 plus 次卡 20 gives a total of 30.
            if (!"次卡".equals(payMethod) && !"赊账".equals(payMethod) && payment.getPayMethodCode() != -5012) {
                totalAmount = totalAmount.add(payment.getAmount());
            }
        }

        SdkTicket sdkTicket = ticket.getSdkTicket();
        int isRefund = sdkTicket.getRefund();
        // A null fee argument falls back to the fee stored on the ticket.
        BigDecimal taxFee1 = taxFee == null ? sdkTicket.getTaxFee() : taxFee;
        BigDecimal serviceFee1 = serviceFee == null ? sdkTicket.getServiceFee() : serviceFee;
        // Refund values 1 and 3 are both passed as a refund.
        RamStatic.cashierData.saveReceiptData(true, isRefund == 1 || isRefund == 3, totalAmount, sdkTicketpayments,
                sdkTicket.getWebOrderNo(), taxFee1, serviceFee1, TicketUtil.buildPromotionItemData(sdkTicketItems), sdkTicket.getUid(), TakeOutOrderHelper.getTicketOrderSource(ticket),
                ticket.getSurchargeAmount(), sdkTicket.getCreditAmount());

        app.display.AppLogger.h("DDDDDD uuuu selectedOrder.getSentState() = " + ticket.getSentState());
        ticket.setReverCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        ticket.setReverTime(DateUtils2.getNowDateTime());
        // With returnGoods the sent state becomes 4. Otherwise an unsent ticket (0) becomes 5 and
        // any other state becomes 1.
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
                    // Only the first matching pass row is updated. If no row is found, or its
                    // availableTimes is null, nothing changes.
                    passProducts = dao.queryCustomerPass("uid=?", new String[]{sdkTicketItem.getSdkCustomerPassProductCost().getUid() + ""});
                    if (passProducts.size() > 0) {
                        passProduct = passProducts.get(0);
                        availableTimes = passProduct.getAvailableTimes();
                        if (availableTimes != null) {
                            // Reversing a sale (refund 0) gives the used times back to the pass.
                            // Reversing a refund takes them away again. The quantity is truncated
                            // to an int, so 1.5 counts as 1.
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

        // This lookup only finds tickets with sentState 5, which the branch above sets only when
        // returnGoods is false.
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
            RamStatic.cardReaderFactory.unbindEpcs(epcs);
            EpcCache.Companion.getInstanceLazy().removeEpcs(epcs);
        }
    }


    /**
     * The task, revision and pending actions are swapped out inside one lock so that no other
     * thread sees a half-reset state. Cancelling the task and running the actions happen after the
     * lock is released, so an action can call back into this object without holding its monitor.
     * An action queued while these run goes into the next batch.
     */
    public void runPendingActions() {
        final RecalcTask task;
        final List<Runnable> pendingActions;
        synchronized (this) {
            task = this.recalcTask;
            this.recalcTask = null;
            // Each call advances lastChangeTime by one and publishes the new value. For example, 7
            // becomes 8 and publishedRevision is 8.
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
        // An empty list gives zero. Products with a null original amount add nothing.
        BigDecimal sum = BigDecimal.ZERO;
        for (Product visualPricedProduct : state.b) {
            final BigDecimal originalPrice = visualPricedProduct.getOriginalAmount();
            if (originalPrice != null) {
                sum = sum.add(originalPrice);
            }
        }
        return sum;
    }
}
