package app.selling;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.os.AsyncTask;

import androidx.annotation.Nullable;
import app.db.BatchPriceManager;
import app.db.ProductTable;
import cn.garravan.valririo.checkout.util.NumberUtil;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.AudioUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductBatchPrice;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketItemStandardPackage;

import app.common.AppSettings;
import app.common.RamStatic;
import app.config.BackgroundExecutor;
import app.display.AppLogger;
import app.ad.AiAdState;
import app.check.ProductCheckValidator;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import appointment.logic.AppointmentProductConverter;

public class SellingManager implements Serializable {
    // 折扣重新計算進行中
    public static volatile boolean busy = false;
    String label;
    transient volatile RecalculateTask dataSource;
    private long savedTime;
    public List<Product> products;
    public int saleMode = 1;
    public boolean autoDiscount = false;
    public boolean discountApplied = false;
    /**
     * Null after deserialization; recalculateDiscount calls it directly.
     */
    public transient DiscountCalculator config = DiscountCalculator.getInstance();
    public CartState state = new CartState();

    public String customerNo = "0";
    public long lastId = 0;
    public List<SdkCurrentPrice> currentPrices = new ArrayList<>();

    public boolean isHangReceipt = false;
    public boolean appointmentMode = false;
    public boolean dataDirty = false;
    public boolean listChanged = false;
    public boolean cartChanged = false;
    public boolean hasCoupon = false;
    public CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<>();
    public HangReceipt hangReceipt;
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal totalAmount = BigDecimal.ZERO;
    @Nullable
    public Product currentProduct;
    private int currentGroupIndex;

    private long lastChangeTime = 0;
    private volatile long publishedRevision = 0;
    /**
     * Transient fields are not restored by Java deserialization and come back null, as do config
     * and dataSource.
     */
    private transient List<Runnable> pendingTasks = new ArrayList<Runnable>();
    private List<Product> pendingProducts = new ArrayList();

    public void addProductWithBatches(Product product) {
        // Reads the global RamStatic.sdkUserState, not this instance: in restaurant mode a clean
        // order means refund, otherwise saleMode 2 does.
        boolean isRefund = (RamStatic.sdkUserState.isRestaurantMode() ? !RamStatic.sdkUserState.dataDirty : saleMode == 2);
        List<SdkProductBatch> sdkProductBatches = product.getProductBatches();
        boolean isWeight = product.getSdkProduct().isWeighting();
        if (ListUtils.isNotEmpty(sdkProductBatches)) {
            // Matching cart lines with the same sign are folded into the incoming batch list. A
            // non-weighed batch already present (by equals) has its qty summed, e.g. 2 + 3 = 5;
            // weighed batches are always appended as separate entries.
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
            // Trace codes are gathered while the matching lines are still in the cart, before
            // removeMatchingProducts drops them.
            ArrayList<String> traceDisplay = mergeDistinct(collectTraceCodes(product, isRefund), product.getTraceCodeList());

            removeMatchingProducts(product, isRefund);

            // Batches are keyed by BigDecimal, whose equals is scale-sensitive, so prices 5.0 and
            // 5.00 form separate groups; with no batch price found, the key is ZERO.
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
                    // Groups whose summed qty is not positive are dropped; the refund sign is
                    // applied after this check.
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
                List<Product> productBathces = new ArrayList<>();
                for (SdkProductBatch batch : sdkProductBatches) {
                    Product productClone = product.deepCopy();
                    // Arrays.asList gives a fixed-size list, so later adds to this clone's batch
                    // list would throw UnsupportedOperationException.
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

    public boolean addProduct(Product product, boolean isLimitMergeQty, boolean isFromAddBatch) {
        ProductCheckValidator.check(this, product);
        currentProduct = product;
        // In restaurant mode the cart is rebuilt from originalPlus or editedPlus and the caller's
        // own object is appended, not a copy; retail puts a deep copy first.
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

        // Refund lines are split after merging, so a merge never sees the split result of this
        // add.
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
     * Removes only the first line in the group; returning at once matters because size was read
     * before the removal.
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
            // Index 0 is the highest position, so the group's last line supplies the promotion uid
            // whose expectation is dropped.
            Product p = salingPlus.get(delIndex.get(0));
            long pUid = p.getPromotionUid();
            state.expectMatches.removeExpectMatch(pUid);

            // 索引由大到小，依位置移除
            for (Integer pos : delIndex) {
                // The intValue() call is required: passing the Integer itself would pick
                // List.remove(Object) and remove by equality instead of by position.
                salingPlus.remove(pos.intValue());
            }
        }
    }

    public BigDecimal getTotalQuantity(SdkProduct sdkProduct) {
        BigDecimal qty = BigDecimal.ZERO;
        for (Product sp : state.salingPlus) {
            SdkProduct mySdkProduct = sp.getSdkProduct();
            // Direct lines add their own qty; for case lines the component qty is multiplied by
            // the case count, e.g. 2 cases of 6 give 12.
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

            // Counts only when the enabled case product has attribute9 equal to "5"; the first
            // matching item ends the search either way.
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

    public void addProductBatches(Product product, List<SdkProductBatch> sdkProductBatches, int pos) {

        // The line at pos is removed first and is not put back if no batch qualifies.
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
                // Each per-batch line gets its own batchAddUid; batches with qty 0 or less are
                // skipped.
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
                    // A missing or null batch price groups the batch under ZERO.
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
                // Non-positive batches are left out of the group before summing, so they never
                // reach the line's batch list.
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
            // Goes through the global instance, so its merge, flags and pauseSale apply there.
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
     * Each line is deep-copied, but currentProduct ends as the caller's last object. An empty list
     * still merges, sets both flags and pauses the sale. Always returns true.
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

    /**
     * Only appends deep copies to the given list; no merge, flags or pause.
     */
    public void addPluCopies(List<Product> products, List<Product> addProducts) {
        for (Product product : addProducts) {
            AppLogger.debug("chl","addPlu qty ==" + product.getQty());
            currentProduct = product;
            products.add(product.deepCopy());
        }
    }

    /**
     * The token comes from this instance, but the background run checks it against
     * RamStatic.sdkUserState and writes results there, so results are applied only when this is
     * that same instance.
     */
    public void recalculateDiscountAsync(final DiscountListener listener) {
        AsyncTask dataSourceClone;
        final long token;
        // The pending task is taken and cleared under the lock so that two overlapping calls never
        // both cancel or keep the same task; each call also makes every earlier token stale.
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

                    // Only the newest token may replace the cart; a run overtaken by a later call
                    // computes its discount but leaves salingPlus and displayPlus alone.
                    if (RamStatic.sdkUserState.isCurrentVersion(token) && sallingDataClone != null) {
                        RamStatic.sdkUserState.recordTrace("delayRecaculateDiscount(listener) beforeReplace");
                        RamStatic.sdkUserState.state.salingPlus.clear();
                        RamStatic.sdkUserState.state.salingPlus.addAll(sallingDataClone);
                        RamStatic.sdkUserState.state.displayPlus.clear();
                        RamStatic.sdkUserState.state.displayPlus.addAll(sallingDataClone);
                    }
                } finally {
                    // The finally block keeps busy from staying true after an exception, but only
                    // the newest token clears it and runs the queued tasks.
                    RamStatic.sdkUserState.runPendingTasks(token);
                }

                // The listener is skipped for stale tokens and when recalculation throws; it can
                // receive null if getCartProducts returns null.
                if (RamStatic.sdkUserState.isCurrentVersion(token)) {
                    listener.onCalculated(sallingDataClone);
                }
            }
        });
    }

    public synchronized void recalculateDiscount(boolean isCal) {
        // Works on a snapshot of salingPlus. An empty cart clears groupProducts and returns,
        // leaving amount and points as they were.
        products = new LinkedList<>(state.salingPlus);
        if (products.size() == 0) {
            groupProducts.clear();
            return;
        }

        if (isRetailMode2()) {
            state.discountResult = this.config.calculate(products, state.customer, state.discountOptions, isCal);
            amount = state.discountResult.getTotalAmountWithoutPassDiscount();

            // Appointment mode nets the ticket payment and extra payments through CouponAmounts;
            // otherwise only the ticket payment is subtracted.
            if (appointmentMode) {
                BigDecimal couponSlotTotal = state.ticketPayment == null ? BigDecimal.ZERO : state.ticketPayment.getAmount();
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
     * Returns the first match's pass product uid, or 0 when none matches or the list is empty.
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
     * Returns an empty list for null or empty input, but null when not in retail mode 2 or when
     * the task is cancelled.
     */
    public List<Product> buildPromotionProducts(List<Product> salingProducts) {
        AppLogger.info("sallingData.salingPlus.size() = " + (salingProducts == null ? 0 : salingProducts.size()));
        List<Product> products = new LinkedList<>();
        if (salingProducts == null || salingProducts.size() == 0) {
            return products;
        } else if (isRetailMode2()) {
            CopyOnWriteArrayList<GroupProduct> groups = collectDiscountGroups(state.discountResult, new LinkedList<>(salingProducts), state, config);
            // Cancellation is checked before and after the loop, and the state totals, amount and
            // groupProducts are written only after the second check, so a cancelled run publishes
            // nothing.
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
                    long groupBatchUId = MoneyUtil.generateUid();
                    long groupTicketItemUId = MoneyUtil.generateUid();

                    for (int i = 0; i < promotionProducts.size(); i++) {
                        Product product = promotionProducts.get(i);
                        Long groupUid = groupProduct.getGroupUid();
                        long singleProductBatchId = product.getGroupBatchUId();
                        // The id's sign flips at most once per group: once it is negative the
                        // guard fails, so every item from that point on gets the negative id.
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
                                    // Each tag value is parsed as a number and multiplied by the
                                    // line qty, so tags "1.5" and "2" at qty 3 give 10.5; a
                                    // non-numeric value throws NumberFormatException.
                                    attributeTotalAmount = attributeTotalAmount.add(new BigDecimal(sdkProductAttribute.getAttributeValue()).multiply(product.getQty()));
                                }
                                tikIP.setAttributeTotalAmount(attributeTotalAmount);
                            }

                            product.setTicketItemPackage(tikIP);
                        }


                        updateComboBatchUid(groupBatchUId, groupUid, singleProductBatchId, product);
                        products.add(product);


                        // totalAmount counts units, not money: a weighed line counts as 1 whatever
                        // its weight, so two units plus one 0.35 kg item give 3.
                        if (product.getSdkProduct() != null && product.getSdkProduct().isWeighting()) {
                            totalAmount = totalAmount.add(BigDecimal.ONE);
                        } else {
                            totalAmount = totalAmount.add(product.getQty());
                        }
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
            // Example: amount 100 with pass amounts 10 and 5 leaves state.amount at 85.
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
     * Removes only the first entry for the product.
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
     * lastChangeTime is used only as a counter here, so tokens are 1, 2, 3... and only the latest
     * one equals publishedRevision; busy is static, so it is shared by every instance.
     */
    synchronized long nextRecalcToken() {
        publishedRevision = ++lastChangeTime;
        busy = true;
        return publishedRevision;
    }

    void runPendingTasks(long token) {
        List<Runnable> tasks;
        synchronized (this) {
            // A stale token returns without touching busy or the queue, so those wait for the
            // newest run.
            if (publishedRevision != token) {
                return;
            }
            busy = false;
            // Tasks are copied and cleared under the lock and run outside it, so a task may queue
            // more work without changing the list being iterated.
            tasks = new ArrayList<Runnable>(getPendingTasks());
            getPendingTasks().clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /**
     * state.amount is the value last published by buildPromotionProducts; the offset is subtracted
     * only when it is non-zero.
     */
    public BigDecimal getRemainingAmount() {
        BigDecimal amount = state.amount;
        BigDecimal passProductDiscount = getDiscountOffset();
        if (passProductDiscount.signum() != 0) {
            amount = amount.subtract(passProductDiscount);
        }
        return amount;
    }

}
