package app.selling;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import cn.valririo.www.android_phone_pos.valririo.R;
import app.db.ProductTable;

import app.display.AppLogger;

import app.promotion.coupon.PriceHelper;
import app.promotion.coupon.CouponPrintHelper;
import app.printer.TicketPrintRouter;
import app.db.SqlQueryHelper;
import app.display.AppState;
import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;
import app.hang.PosSettings;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.NormalBasketItem;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.PropertyMergeData;
import cn.garravan.valririo.checkout.vo.SubjectType;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer;
import cn.valririo.www.hardware.printer.oject.TicketPrintDispatcher;
import cn.valririo.www.hardware.printer.oject.CouponPrintJob2;
import cn.valririo.www.mo.GroupPurchaseOrderDetail;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.KdsBakeResult;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkTicketItem;

import com.garsafen.bean.response.FreshAiResponse;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SellingManager implements Serializable {

    /**
     * Static, so one flag is shared by every SellingManager instance.
     */
    public static volatile boolean busy = false;
    static boolean recalcReplaced = false;
    public List<HangReceipt> hangReceipts;


    /**
     * 延时重算促销折扣的任务
     */
    transient volatile DelayRecalcTask dataSource;
    /**
     * 销售模式
     */
    public int saleMode = 1;
    /**
     * 自动折扣
     */
    public boolean autoDiscount = false;
    public boolean discountApplied = false;
    /**
     * 当前商品
     */
    @Nullable
    public Product currentProduct;
    /**
     * The customer number defaults to the string "0", not null.
     */
    public String customerNo = "0";
    public long lastId = 0;

    public boolean cancelled = false;

    private PriceHelper helper;

    /**
     * 是否自动应用促销
     */
    public boolean autoApply = true;

    public boolean appointmentMode = false;
    public boolean comboEditing = false;

    public boolean recalcPending = false;

    /**
     * 当前订单顾客信息
     */
    public SdkCustomer customer = null;

    private long startTime;



    public static void printTicket(Ticket ticket, List<SdkTicketItem> sdkTicketItems, int printType, boolean isForKitchen) {
        AppState appState = AppConfig.appState;
        // Print type 4 skips the receipt, but take-out and kitchen/label handling below still run.
        if (printType != 4) {
            if (AppSettings.printMode == 4 && PosSettings.isHysPrintBasedCloud()) {
                printByUserPrinter(ticket, sdkTicketItems, printType);
            } else {
                if (AppSettings.routeMode == 2) {
                    CouponPrintHelper.printReceipt(ticket, sdkTicketItems, printType);
                } else {
                    TicketReceiptRenderer receiptRenderer = new TicketReceiptRenderer(ticket, sdkTicketItems, printType, null);
                    receiptRenderer.setPrintPayments(needInvoicePrint(ticket.getOrderSource()));
                    appState.enqueue(receiptRenderer);
                }
            }
        }

        // The take-out job is queued on its own, in addition to any receipt above.
        if (isTakeOutTicket(ticket, printType)) {
            CouponPrintJob2 couponPrintJob2 = new CouponPrintJob2(ticket, sdkTicketItems, printType, null);
            appState.enqueue(couponPrintJob2);
        }

        // These values are passed unchanged to kitchen and label routing. Types 1, 6 and 9 use
        // label mode 1, type 3 uses 8, and all others use 0.
        int labelType;
        int labelMode;
        if (printType == 1) {
            labelType = -1;
            labelMode = 1;
        } else if (printType == 6) {
            // For type 6 the label type depends on whether the ticket has a web order number.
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

        // The kitchen path returns here, so none of the gates below, including kitchenEnabled,
        // apply to it.
        if (isForKitchen) {
            if (AppSettings.routeMode > 0) {
                CouponPrintHelper.printKitchenItems(ticket, sdkTicketItems);
            } else {
                TicketPrintRouter.routeKitchenItems(ticket, sdkTicketItems, labelType, labelMode);
            }
            return;
        }
        if (printType == 1 || printType == 6 || printType == 9) {
            if (!AppSettings.kitchenEnabled) return;
        }
        if (printType == 3 && !AppSettings.printOnCheckout) {
            return;
        }
        // Types 0 and 5 never reach kitchen routing outside the kitchen path.
        if (printType == 0 || printType == 5) {
            return;
        }
        // A hang receipt of type 6 is routed only when it carries self-service order ids.
        if (printType == 6 && ticket.getIsHangReceipt() == 1) {
            if (ticket.getSelfServiceOrderIds() == null || ticket.getSelfServiceOrderIds().isEmpty()) {
                return;
            }
        }

        TicketPrintRouter.routeKitchenItems(ticket, sdkTicketItems, labelType, labelMode);
        // Labels are printed for every type reaching here except 1 and 6.
        if (printType != 1 && printType != 6) {
            List<Product> products = new ArrayList<>(sdkTicketItems.size());
            for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                products.add(SellingManager.fromTicketItem(sdkTicketItem));
            }
            TicketPrintRouter.printLabels(ticket, products, labelMode);
        }
    }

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

        // A value of "y" or "n" in any case is dropped as if empty. For attribute1 "Red" and
        // attribute2 "N", only the formatted "Red" is used.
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
        // The art number is added only when the caller asks for it and art-number mode is on.
        // attribute5 is preferred and attribute4 is used only when attribute5 is empty.
        if (!needArtNoName || !artNoMode) {
        } else if (!TextUtils.isEmpty(artNo)) {
            // A comma is added only when attribute text came first, for example "Red,L,<art_no
            // label>: A12".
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


    private static void printByUserPrinter(Ticket ticket, List<SdkTicketItem> sdkTicketItems, int printType) {
        SqlQueryHelper db = SqlQueryHelper.getInstance();
        Map<Long, List<SdkTicketItem>> groupTicketItems = new HashMap<>();

        for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
            // One item can be in several categories, each listing several printers, so the same
            // item may land in several printer groups.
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
                        // Each entry must be a bare number. A space or an empty segment such as
                        // "1,,2" throws NumberFormatException.
                        Long printerUid = Long.parseLong(str);
                        List<SdkTicketItem> temp = groupTicketItems.get(printerUid);
                        if (temp == null) {
                            temp = new ArrayList<>(5);
                        }
                        temp.add(sdkTicketItem);
                        // The put is needed so that a newly created list is stored in the map.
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
                // Only the first configured printer with this uid gets the job. Uids with no
                // configured printer are skipped.
                if (userPrinter.getUserPrinter().getUid() == printerUid.longValue()) {
                    TicketReceiptRenderer con = new TicketReceiptRenderer(ticket, temp, printType, null, userPrinter.getUserPrinter().getName());

                    con.setPrintPayments(needInvoicePrint(ticket.getOrderSource()));
                    AppConfig.appState.enqueue(con);
                    break;
                }
            }
        }
    }

    /**
     * 从团购核销详情打印团购小票
     */
    public static void printGroupPurchaseReceipt(GroupPurchaseOrderDetail detail, @Nullable SdkCustomer sdkCustomer) {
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
        // Both a receipt and a dispatcher job are queued with print type 0.
        AppConfig.appState.enqueue(new TicketReceiptRenderer(gpTicket, products, 0, null));
        AppConfig.appState.enqueue(new TicketPrintDispatcher(gpTicket, products, 0L));
    }

    private static Map<Long, BigDecimal> sumQuantities(List<Product> products) {
        // A null list gives an empty map, not null.
        if (products == null) return new LinkedHashMap<>();
        return sumProductQuantities(products.toArray(new Product[0]));
    }

    private static Map<Long, BigDecimal> sumProductQuantities(Product... products) {
        // LinkedHashMap keeps product uids in first-seen order. Null products, or products without
        // an SdkProduct, are skipped.
        LinkedHashMap<Long, BigDecimal> map = new LinkedHashMap<>();
        if (products == null) return map;
        for (Product product : products) {
            if (product == null || product.getSdkProduct() == null) continue;
            Map<Long, BigDecimal> item = new LinkedHashMap<>();
            item.put(product.getSdkProduct().getUid(), product.getQty());
            FlavorQuantities.mergeInto(map, item);
        }
        return map;
    }

    public static String getProductDescription(SdkProduct sdkProduct) {
        boolean descMode = AppSettings.productAttributeMode == 2 || (AppSettings.posSplitEnabled && FeatureSwitch.showsArtNo());
        boolean needLosInPursuitMode = FeatureSwitch.isSpecAsDescription() || FeatureSwitch.isSpecAsDescriptionLegacy();

        String newDescription = sdkProduct.getAttribute6();
        String attribute1 = sdkProduct.getAttribute1();
        String attribute2 = sdkProduct.getAttribute2();

        if (attribute1 != null && (attribute1.equalsIgnoreCase("y") || attribute1.equalsIgnoreCase("n"))) {
            attribute1 = null;
        }
        // && binds tighter than ||, so when needLosInPursuitMode is set, attribute2 is dropped
        // whatever its value.
        if (attribute2 != null && (attribute2.equalsIgnoreCase("y") || attribute2.equalsIgnoreCase("n")) || needLosInPursuitMode) {
            attribute2 = null;
        }
        StringBuilder stringBuilder = new StringBuilder();

        if (!StringUtil.isNullOrEmpty(attribute1)
                || !StringUtil.isNullOrEmpty(attribute2)) {
            boolean hasBefore = false;
            if (!StringUtil.isNullOrEmpty(attribute1)) {
                // Attributes are appended raw here, unlike getProductAttributeText, which formats
                // them.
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

        // In art-number mode, or for retail products flagged "1" in attribute8, the attribute text
        // comes before attribute6. Otherwise attribute6 comes first.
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
        // With autoApply off, no recalculation is scheduled and any pending task is left as it is.
        if (!autoApply) return;

        AppLogger.trace("XXXXXX delayRecaculateDiscount");
        // In wholesale delay mode without split, a request made while busy is dropped rather than
        // queued.
        if (!AppSettings.posSplitEnabled && saleMode == 2 && FeatureSwitch.isWholesaleDelayMode() && busy) {
            return;
        }
        DelayRecalcTask oldTask;
        DelayRecalcTask newTask;
        // Swapping under the lock keeps a single current task. recalcReplaced records whether an
        // earlier task was replaced.
        synchronized (this) {
            oldTask = dataSource;
            recalcReplaced = oldTask != null;

            newTask = new DelayRecalcTask(this, canCheckTime, nextRecalcToken());
            dataSource = newTask;
        }
        // The old task is cancelled outside the lock, and the new one starts only after it is
        // published in dataSource.
        if (oldTask != null) {
            oldTask.cancel(true);
        }
        newTask.execute();
    }

    private BigDecimal getQuantityOrDefault(long sdkProductId, Map<Long, BigDecimal> quantities) {
        // A missing map or key falls back to the helper lookup for startTime. A key present with a
        // null value counts as zero.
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

    public static Product basketItemToProduct(BasketItem bi, List<Product> allProducts, DiscountCompositeGroup compositeGroup) {
        // Only NormalBasketItem is handled; any other BasketItem type fails this cast.
        NormalBasketItem basketItem = (NormalBasketItem) bi;
        Product product = findMatchingProduct(basketItem, allProducts);
        if (null == product) return null;

        SdkProduct sdkProduct = product.getSdkProduct();
        if (sdkProduct == null) {
            return null;
        }

        // The original price is read before the next line overwrites the shared SdkProduct's sell
        // price. The Product's own original price, when set, wins over the SdkProduct value.
        BigDecimal originalSellPrice = sdkProduct.getOriginalSellPrice();
        if (product.getOriginalSellPrice() != null) {
            originalSellPrice = product.getOriginalSellPrice();
        }
        // This changes the SdkProduct held by the matched Product in allProducts, not a copy made
        // here.
        sdkProduct.setSellPrice(basketItem.getTotalOriginalPrice(null, null, SubjectType.Goods));

        Product p;
        long promotionUid = 0;
        // With no composite group the promotion uid stays 0.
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
        p.setManualCommissionForGuiders(copyManualCommissions(product.getManualCommissionForGuiders()));
        p.setFlag((Integer) propertyBag.getProperty("hang_item_flag", 0));
        p.setOrderBatchUid((Long) propertyBag.getProperty("chinese_food_order_batch_id", 0));
        p.setIsNoCode(product.getIsNoCode());
        p.setPromotionPassProductUid(product.getPromotionPassProductUid());
        p.setDiscountTypes(basketItem.getDiscountTypes());
        copyDiscountDetails(p, basketItem);
        p.setAmount(basketItem.getTotalMoney(null, null, null));
        SellingManager sdkUserState = RamStatic.sdkUserState;
        // Cash-back details are copied only when the shared selling state is editing a combo in
        // appointment mode and split printing is on.
        if (sdkUserState.comboEditing && sdkUserState.appointmentMode && AppSettings.splitPrintEnabled) {
            applyCashBackDetails(p, product, allProducts);
        }
        p.setPromotionUid(promotionUid);
        p.setPromotionDiscount(basketItem.getDiscount());
        p.setSubTotal(basketItem.getSellMoneyAfterDiscount());
        List<SdkProductBatch> productBatches = (List<SdkProductBatch>) propertyBag.getProperty("productBatches");
        if (ListUtils.isNotEmpty(productBatches)) {
            // Batches are drawn in list order until |qty| is covered, so a return line with a
            // negative qty still takes stock. For qty 5 and batches [3, 4], the new list is [3, a
            // new batch of 2] and the shared list keeps one batch of 2.
            BigDecimal rest = qty.abs();
            List<SdkProductBatch> newBatches = new ArrayList<>(productBatches.size());
            List<SdkProductBatch> consumed = new ArrayList<>(productBatches.size());
            for (SdkProductBatch b : productBatches) {
                BigDecimal bQty = b.getQty();
                // A batch larger than what remains is split. The requested part becomes a new
                // SdkProductBatch and the original keeps the surplus in the shared property-bag
                // list.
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
            // Fully used batches leave the property-bag list, so a later call on the same basket
            // item draws only from what is left. If the batches total less than qty, all of them
            // move and the shortfall stays uncovered.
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

            // A packed flag in the property bag overrides the Product's own flag.
            p.setPacked(packed != null ? packed.booleanValue() : product.isPacked());
        }
        List<DiscountType> discountTypes = p.getDiscountTypes();
        // A manual item discount takes precedence, and the pass-product amount is set only without
        // it. The manual-gift flag is checked on its own.
        if (discountTypes.contains(DiscountType.ITEM_MANUAL_DISCOUNT)) {
            p.setManualDiscount(basketItem.getManualDiscount());
        } else if (discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            p.setPassProductAmount(basketItem.getSellMoneyAfterDiscountWithTax());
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
        copyCustomerPassCost(p, basketItem, compositeGroup);
        p.setScaleWeighing(basketItem.isScaleWeighing());
        SdkNextConsumptionReminder consumeReminder = propertyBag.getProperty("consume_reminder", SdkNextConsumptionReminder.class);
        p.setNextConsumptionReminder(consumeReminder);
        List<SdkNextConsumptionReminder> consumeReminders = (List<SdkNextConsumptionReminder>) propertyBag.getProperty("consume_reminders");
        p.setNextConsumptionReminders(consumeReminders);
        p.setShowSellPrice(propertyBag.getProperty("new_wholesale_show_price", BigDecimal.class));
        // These unbox directly, so each of these keys must give a non-null value or a
        // NullPointerException is thrown.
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
        // The coupon info from the property bag is preferred, with the Product's value used only
        // when the bag has none.
        p.setUsePrepareCouponV2(usePrepareCouponV2 == null ? product.getUsePrepareCouponV2() : usePrepareCouponV2);//使用第三方券核销的相关信息
        // This replaces the value copied from the Product above with the property-bag value, even
        // when that value is null.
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
}
