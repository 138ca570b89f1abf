package app.hang;
import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.db.DbHelper;
import app.db.HangReceiptDao;

import app.promotion.coupon.ReceiptSyncHelper;

import app.selling.SellingData;
import selling.SellingManager;

import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;

import app.display.AppLogger;


import cn.garravan.valririo.checkout.discount.DiscountAnalysor;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.garravan.valririo.checkout.vo.DiscountAnalysis;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.PreOrderPrintObject;
import cn.valririo.www.hardware.printer.oject.PrintReceiptTask;
import cn.valririo.www.hostclient.objects.LianTaiConfig;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SocketThirdCouponProductInfo;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyCouponDiscountInfoV2;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.HangPaymentInfo;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketItemStandardPackage;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HangReceiptManager {
    private static final Gson gson = JsonUtil.createGson();
    private static HangReceiptDao hangReceiptDao = HangReceiptDao.getInstance();
    private static HangReceipt currentReceipt = null;

    /**
     * The uid and coupon lists are copied, so later changes to selling data do not reach the info.
     * Coupons are set only when there is at least one.
     */
    private static CustomerPromotionInfo buildPromotionInfo(SellingData selling) {
        CustomerPromotionInfo info = new CustomerPromotionInfo();
        info.setPayPoint(selling.payPoint);
        info.setUsePointEx(selling.usePointEx);
        info.setUsePassProductOption(selling.usePassProductOption);
        if (selling.expectedCustomerPassProductUids != null) {
            info.setExpectedCustomerPassProductUids(new ArrayList(selling.expectedCustomerPassProductUids));
        }
        if (ListUtils.isNotEmpty(selling.promotionCoupons)) {
            info.setPromotionCoupons(new ArrayList(selling.promotionCoupons));
        }

        return info;
    }

    /**
     * discounts must not be null. Null entries are skipped, and only product uid and quantity are
     * carried over.
     */
    private static List<SocketThirdCouponProductInfo> toCouponProductInfos(List<ThirdPartyCouponDiscountInfoV2> discounts) {
        List<SocketThirdCouponProductInfo> couponProductInfos = new ArrayList<>();
        for (ThirdPartyCouponDiscountInfoV2 discount : discounts) {
            if (discount == null) continue;
            SocketThirdCouponProductInfo couponProductInfo = new SocketThirdCouponProductInfo();
            couponProductInfo.setProductUid(discount.getProductUid());
            couponProductInfo.setQuantity(discount.getQuantity());
            couponProductInfos.add(couponProductInfo);
        }
        return couponProductInfos;
    }

    /**
     * Printing is skipped only when the print mode is 0, hang printing is off, and
     * checkPrintSetting is true. Printer types 0, 5 and 7 never print here.
     */
    public static void printReceiptWithPayments(HangReceipt hangReceipt, List<SdkTicketPayment> payments, boolean checkPrintSetting) {
        if (AppSettings.hangReceiptPrintMode == 0 && !AppSettings.hangReceiptPrintEnabled && checkPrintSetting) {
            return;
        }
        int printerType = AppSettings.receiptPrinterType;
        if (printerType != 0 && printerType != 7 && printerType != 5) {
            Ticket ticket = buildTicket(hangReceipt);
            // Payments are appended to the ticket's existing payments. The list is created first
            // when it is missing.
            if (payments != null) {
                if (ticket.getSdkTicketpayments() == null) {
                    ticket.setSdkTicketpayments(new ArrayList<>(payments.size()));
                }
                ticket.getSdkTicketpayments().addAll(payments);
            }
            SdkTicket sdkTicket = ticket.getSdkTicket();
            // A receipt with a web order number prints with the self-order delivery type.
            if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
                sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
            }
            List<Product> products = hangReceipt.getProducts();
            prepareTicket(ticket);
            PrintReceiptTask printTask = new PrintReceiptTask(ticket, products);
            AppConfig.taskRunner.submit(printTask);
        }
    }

    // Returns 0 on success, otherwise a code telling why the tables could not be exchanged.
    public static int exchangeTables(SdkRestaurantTable fromTable, SdkRestaurantTable toTable) {
        AppLogger.log("DDDDDD exchangeTables");
        if (fromTable.getShowState() == 0) {
            return 1;
        }
        if (fromTable.getShowState() == 3) {
            return 2;
        }
        if (fromTable.getShowState() == 2) {
            return 3;
        }
        if (toTable.getShowState() != 0) {
            return 4;
        }
        long fromTableUid = fromTable.getUid();
        // All moved receipts share this one list instance.
        List<SdkRestaurantTable> tables = new ArrayList<>();
        tables.add(toTable);
        List<Long> sameIds = RamStatic.customerCouponIds.get(fromTableUid);
        for (Long sameId : sameIds) {
            List<HangReceipt> receipts = RamStatic.hangReceiptMap.get(sameId);
            if (receipts != null) {
                for (HangReceipt receipt : receipts) {
                    receipt.setSdkRestaurantTables(tables);
                    receipt.setMarkNO(getTablesMarkNo(tables));
                    hangReceiptDao.update(receipt);
                    HangReceiptSync.sync(receipt, "ManagerHangReceipt-exchangeTables");
                }
            }
        }
        // The sameId list is re-keyed under the target table's uid, so later lookups by toTable
        // find the same receipts.
        RamStatic.customerCouponIds.remove(Long.valueOf(fromTableUid));
        RamStatic.customerCouponIds.put(toTable.getUid(), sameIds);
        // toTable must copy fromTable's state before fromTable is reset below. Reversing the order
        // would copy zeros.
        toTable.setShowState(1);
        toTable.setServiceState(fromTable.getServiceState());
        toTable.setAmount(fromTable.getAmount());
        toTable.setCnt(fromTable.getCnt());
        toTable.setDatetime(fromTable.getDatetime());
        fromTable.setShowState(0);
        fromTable.setServiceState(0);
        fromTable.setAmount(BigDecimal.ZERO);
        fromTable.setCnt(0);
        fromTable.setDatetime("");
        onTablesExchanged(fromTable, toTable);
        AppLogger.log("DDDDDD exchangeTables success");
        return 0;
    }

    /**
     * With no sellingData, the ticket prints as built from the receipt alone.
     */
    private static void sendPendingOrderTicket(HangReceipt hangReceipt, @Nullable SellingData sellingData, @Nullable BigDecimal giveChange) {
        Ticket ticket = buildTicket(hangReceipt);
        SdkTicket sdkTicket = ticket.getSdkTicket();
        if (sellingData != null) {
            // Pending-order uids are merged only when more than one order is being settled, and
            // uids already present are skipped.
            if (ListUtils.isNotEmpty(sellingData.pendingOrders) && sellingData.pendingOrders.size() > 1) {
                for (PendingOrder pendingOrder : sellingData.pendingOrders) {
                    if (!ticket.getHangOrderTempUids().contains(pendingOrder.getUid())) {
                        ticket.getHangOrderTempUids().add(pendingOrder.getUid());
                    }
                }
            }
            if (sellingData.totalAmount != null) {
                ticket.getSdkTicket().setTotalAmount(sellingData.totalAmount);
            }
            if (sellingData.payment != null) {
                // A payment on sellingData replaces any payments already on the ticket with that
                // single payment.
                List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>(1);
                sdkTicketPayments.add(sellingData.payment);
                ticket.setSdkTicketpayments(sdkTicketPayments);
            }
            ticket.setUsePrepareCoupons(sellingData.usePrepareCoupons);
            ticket.setUsePrepareCouponV2s(sellingData.usePrepareCouponV2s);
        }

        if (sellingData != null && sellingData.discountResult != null) {
            sdkTicket.setRounding(sellingData.discountResult.getRounding());
            if (sellingData.discountResult.getDiscountContext() != null) {
                DiscountAnalysor discountAnalysor = new DiscountAnalysor(sellingData.discountResult.getDiscountContext(), sellingData.discountResult);
                List<DiscountAnalysis> discountAnalyses = discountAnalysor.analyze();
                if (ListUtils.isNotEmpty(discountAnalyses)) {
                    sdkTicket.setDiscountDetails(TicketDiscountDetailDto.discountAnalysisConvert(discountAnalyses));
                }
            }
            sdkTicket.setTotalOriginalMoneyWithTax(sellingData.discountResult.getTotalOriginalMoney(null, null, null));
        }

        SdkTicket sdkTicket1 = ticket.getSdkTicket();
        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket1.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }

        if (sellingData != null) {
            sdkTicket1.setGratuity(sellingData.gratuity);
        }

        List<Product> products = hangReceipt.getProducts();
        ticket.setIsHangReceipt(1);
        PreOrderPrintObject printObject = new PreOrderPrintObject(ticket, products, giveChange);
        AppConfig.taskRunner.submit(printObject);
    }

    /**
     * sellingData.tables and sellingData.pendingOrders must both be non-empty, because their first
     * entries are read.
     */
    public static void printPendingOrder(PendingOrderExtend pendingOrderExtend, SellingData sellingData, @Nullable BigDecimal giveChange) {
        LianTaiConfig lianTaiConfig = sellingData.tables.get(0).getTableStatus().getLianTaiConfig();
        String lianmess = "";
        if (lianTaiConfig != null) {
            // The title gets a fixed character prefixed to it only when the first table has a link
            // config.
            lianmess = '\u8054' + lianTaiConfig.getTitle();
        }

        HangReceipt hangReceipt = createHangReceipt(MoneyUtil.nextId(), sellingData.pendingOrders.get(0).getUid(), sellingData, lianmess, false, null);


        List<Product> products = hangReceipt.getProducts();
        List<Product> useProducts = new ArrayList<>();

        if (products != null) {
            for (Product product : products) {
                // Products with this uid are left off the printed pending order.
                if (product.getSdkProduct().getUid() != -9997L) {
                    useProducts.add(product);
                }
            }
        }
        hangReceipt.setProducts(useProducts);

        String earliestOpenTime = earliestOpenTime(sellingData.pendingOrders);
        // The receipt time becomes the earliest open time across all merged pending orders, when
        // any has one.
        if (StringUtil.hasText(earliestOpenTime)) {
            hangReceipt.setDatetime(earliestOpenTime);
        }
        hangReceipt.setPaymentInfo(serializePayments(pendingOrderExtend));

        sendPendingOrderTicket(hangReceipt, sellingData, giveChange);
    }

    /**
     * Returns the first product with this uid, skipping products without an sdkProduct, or null.
     */
    public static Product findSpecialProduct(List<Product> products) {
        if (ListUtils.isNotEmpty(products)) {
            for (Product product : products) {
                if (product.getSdkProduct() != null) {
                    if (product.getSdkProduct().getUid() == 999912388869479999L) {
                        return product;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches on product uid. The business uid is compared only when the product has one, so a
     * product without one matches any coupon for that uid.
     */
    private static ThirdPartyCouponDiscountInfoV2 findMatchingThirdPartyCoupon(Product product, List<ThirdPartyCouponDiscountInfoV2> coupons) {
        if (product == null || product.getSdkProduct() == null || ListUtils.isEmpty(coupons)) {
            return null;
        }

        for (ThirdPartyCouponDiscountInfoV2 coupon : coupons) {
            if (coupon == null) continue;
            if (product.getSdkProduct().getUid() == coupon.getProductUid() &&
                    (product.getBusinessUid() == null || product.getBusinessUid().equals(coupon.getBusinessUid()))) {
                return coupon;
            }
        }
        return null;
    }

    /**
     * Returns the first prepared coupon whose discount info covers the product, or null.
     */
    private static UsePrepareCouponV2 findPrepareCouponV2(Product product, SellingData sellingData) {
        if (product == null || sellingData == null || ListUtils.isEmpty(sellingData.usePrepareCouponV2s)) {
            return null;
        }

        for (UsePrepareCouponV2 usePrepareCoupon : sellingData.usePrepareCouponV2s) {
            if (usePrepareCoupon == null || usePrepareCoupon.getPrepareCoupon() == null) {
                continue;
            }
            List<ThirdPartyCouponDiscountInfoV2> coupons = usePrepareCoupon.getPrepareCoupon().getDiscountInfo();
            if (findMatchingThirdPartyCoupon(product, coupons) != null) {
                return usePrepareCoupon;
            }
        }
        return null;
    }

    /**
     * Prints a clone that holds only a deep copy of the one product, with status a. The passed
     * receipt and product are left unchanged.
     */
    public static void printSplitProduct(HangReceipt hangReceipt, Product product, int a) {
        HangReceipt hangReceipt1 = hangReceipt.deepCloneWithoutProducts();
        List<Product> products = new ArrayList<>();
        products.add(product.deepCopy());
        hangReceipt1.setProducts(products);

        hangReceipt1.setStatus(a);

        printHangReceiptDefault(hangReceipt1, false, false);
    }

    /**
     * amount excludes pass discounts. With an empty product list the amount stays zero and both
     * lists stay empty, but the tax and service fee are still read from discountResult.
     */
    public static ProductGroupSummary buildProductGroups(DiscountResult discountResult, List<Product> products) {
        BigDecimal amount = BigDecimal.ZERO;

        CopyOnWriteArrayList<GroupProduct> groupProductsList = new CopyOnWriteArrayList<>();
        List<Product> useProducts = new LinkedList<>();
        if (products.size() > 0) {
            amount = discountResult.getTotalAmountWithoutPassDiscount();
            AppLogger.log("amount = " + amount);

            groupProductsList = SellingManager.getGroupProducts(discountResult, products);
            int groupSize = groupProductsList.size();
            for (int gi = 0; gi < groupSize; gi++) {
                GroupProduct groupProduct = groupProductsList.get(gi);
                Product mainProduct = groupProduct.getMainProduct();
                // A group with a main product adds only that product, at position 0 of group gi.
                if (mainProduct != null) {
                    mainProduct.setGroupIndex(gi);
                    mainProduct.setGroupPosition(0);
                    useProducts.add(mainProduct);
                } else {
                    List<Product> products1 = groupProduct.getGroupProducts();
                    // All members of one group share a single batch uid and a single combo uid, so
                    // they print as one package.
                    long batchUid = MoneyUtil.nextId();
                    long comboUid = MoneyUtil.nextId();
                    for (int pi = 0; pi < products1.size(); pi++) {
                        Product product = products1.get(pi);
                        product.setGroupIndex(gi);
                        product.setGroupPosition(pi);
                        product.setGroupUid(groupProduct.getGroupUid());
                        product.setGroupBatchUId(batchUid);
                        // PROMOTION_GROUP members get a standard package priced at the group
                        // subtotal. Every other group type gets a package built from its promotion
                        // combo group.
                        if (groupProduct.getGroupType().equals("PROMOTION_GROUP")) {
                            TicketItemStandardPackage ticketItemStandardPackage = new TicketItemStandardPackage();
                            ticketItemStandardPackage.setName(ManagerApp.getInstance().getString(R.string.standard_package_combo));
                            ticketItemStandardPackage.setQty(groupProduct.getGroupQty());
                            ticketItemStandardPackage.setUid(comboUid);
                            ticketItemStandardPackage.setGroupBatchUId(batchUid);
                            ticketItemStandardPackage.setPrice(groupProduct.getGroupSubtotal());
                            ticketItemStandardPackage.setSellPrice(groupProduct.getGroupSubtotal());
                            product.setTicketItemStandardPackage(ticketItemStandardPackage);
                        } else {
                            TicketItemPackage ticketItemPackage = TicketItemPackage.createTicketItemPackage(
                                    groupProduct.getPromotionComboGroup(), groupProduct.getGroupQty(),
                                    comboUid + "", groupProduct.getGroupSubtotal());

                            product.setTicketItemPackage(ticketItemPackage);
                        }
                        useProducts.add(product);
                    }
                }
            }
            // Sorts by getOrder ascending. Collections.sort is stable, so products with equal
            // order keep their group sequence. The comparator uses < and > rather than
            // subtraction, so large long values cannot overflow the int result.
            Collections.sort(useProducts, new Comparator<Product>() {
                @Override
                public int compare(Product lhs, Product rhs) {
                    long o1 = lhs.getOrder();
                    long o2 = rhs.getOrder();
                    if (o1 < o2) {
                        return -1;
                    } else if (o1 > o2) {
                        return 1;
                    }
                    return 0;
                }
            });
        }

        ProductGroupSummary ups = new ProductGroupSummary();
        ups.setAmount(amount);
        ups.setProducts(useProducts);
        ups.setDiscountAmount(discountResult.getTaxFee());
        ups.setServiceFee(discountResult.getServiceFee());
        ups.setGroupProducts(groupProductsList);

        return ups;
    }

    /**
     * Each order's open-table time is used, falling back to its created time, and orders with
     * neither are skipped. Values are normalized before they are compared as strings. Returns null
     * when the list is empty or no order has a time.
     */
    public static String earliestOpenTime(List<PendingOrder> pendingOrderList) {
        String earliestTime = null;
        if (!ListUtils.isNotEmpty(pendingOrderList)) {
            return null;
        }

        for (PendingOrder pendingOrder : pendingOrderList) {
            if (pendingOrder == null) {
                continue;
            }
            String openTime = pendingOrder.getOpenTableTime();
            if (!StringUtil.hasText(openTime)) {
                openTime = pendingOrder.getCreatedDateTime();
            }
            if (!StringUtil.hasText(openTime)) {
                continue;
            }
            String normalizedTime = DateUtils2.normalizeDateTimeMillis(openTime);
            if (!StringUtil.hasText(earliestTime) || normalizedTime.compareTo(earliestTime) < 0) {
                earliestTime = normalizedTime;
            }
        }

        return earliestTime;
    }

    /**
     * Splits the grouped products back onto their receipts by hangReceiptUid. Each receipt's
     * amount becomes the sum of its own products, and its tax and service fee are cleared and
     * saved. The first receipt is then saved a second time carrying the whole order's tax and
     * service fee. hangReceipts must hold at least one receipt.
     */
    public static Product refreshReceiptProducts(List<HangReceipt> hangReceipts, Product selectedProduct, ProductGroupSummary productGroupSummary) {
        List<Product> totalProducts = productGroupSummary.getProducts();
        Product newProduct = null;
        for (HangReceipt hangReceipt : hangReceipts) {
            long receiptUid = hangReceipt.getUid();
            AppLogger.log("receiptUid = " + receiptUid);
            List<Product> products = new ArrayList<>(10);
            BigDecimal amount = BigDecimal.ZERO;
            boolean copied = false;
            for (Product product : totalProducts) {
                AppLogger.log("product = " + product.getSdkProduct().getName() + ", qty = " + product.getQty());
                if (product.getHangReceiptUid() == receiptUid) {
                    AppLogger.log("receiptUid same");
                    products.add(product);
                    amount = amount.add(product.getAmount());
                }

                if (selectedProduct != null) {
                    if (product.getHangReceiptUid() == selectedProduct.getHangReceiptUid()
                            && product.getHangItemUid() == selectedProduct.getHangItemUid()) {
                        // copied is reset for every receipt pass, so newProduct ends up as the
                        // copy from the last pass. It stays null when selectedProduct is null or
                        // no product has the same receipt and item uids.
                        if (!copied) {
                            newProduct = product.deepCopy();
                            copied = true;
                        }
                    }
                }
            }
            AppLogger.log("receiptAmount = " + amount);

            hangReceipt.setProducts(products);
            hangReceipt.setAmount(amount);
            hangReceipt.setTaxFee(BigDecimal.ZERO);
            hangReceipt.setServiceFee(BigDecimal.ZERO);

            HangReceiptDao.getInstance().save(hangReceipt);
        }

        // The summary's discountAmount is filled from discountResult.getTaxFee(), so it is used
        // here as the tax fee.
        BigDecimal taxFee = productGroupSummary.getDiscountAmount();
        BigDecimal serviceFee = productGroupSummary.getServiceFee();
        HangReceipt hangReceipt = hangReceipts.get(0);
        BigDecimal finAmount = hangReceipt.getAmount();
        // Tax is added only when prices exclude it. For example, amount 100 with tax 6 and service
        // fee 10 gives 116 before rounding; with tax included it gives 110.
        if (!AppSettings.taxIncluded) {
            if (taxFee != null) {
                finAmount = finAmount.add(taxFee);
            }
        }
        // The service fee is added unconditionally, so the summary must carry a non-null service
        // fee.
        finAmount = finAmount.add(serviceFee);
        hangReceipt.setAmount(MoneyUtil.roundMoney(finAmount));
        hangReceipt.setTaxFee(taxFee);
        hangReceipt.setServiceFee(serviceFee);

        HangReceiptDao.getInstance().save(hangReceipt);

        return newProduct;
    }

    @NonNull
    private static HangPaymentInfo toHangPaymentInfo(PendingOrderPayment pendingOrderPayment) {
        HangPaymentInfo hangPaymentInfo = new HangPaymentInfo();
        hangPaymentInfo.setHangOrderUid(pendingOrderPayment.getPendingOrderUid());
        hangPaymentInfo.setLocalOrderNo(pendingOrderPayment.getLocalOrderNo());
        hangPaymentInfo.setPayAmount(pendingOrderPayment.getAmount());
        hangPaymentInfo.setPayMethodCode(pendingOrderPayment.getPayMethodCode());
        hangPaymentInfo.setPayMethod(pendingOrderPayment.getPayMethod());
        hangPaymentInfo.setExternalOrderNo(pendingOrderPayment.getExtenalOrderNo());
        return hangPaymentInfo;
    }

    /**
     * Nothing is synced when self-order is off or sync is disabled. Every receipt's sameId is
     * synced as a string, while self-order numbers are synced only when present.
     */
    public static void printSelfOrderLabels(List<HangReceipt> printList) {
        if (!AppSettings.selfOrderEnabled) return;

        if (AppSettings.syncDisabled) return;

        for (HangReceipt receipt : printList) {
            if (ListUtils.isNotEmpty(receipt.getSelfOrderNos())) {
                ReceiptSyncHelper.syncSelfOrderNos(receipt.getSelfOrderNos());
            }

            ReceiptSyncHelper.syncSameId(receipt.getSameId() + "");
        }

    }

    /**
     * Returns {order count, order total}, both zero when nothing is hung. With restaurant areas,
     * the count is the number of sameId keys. Without areas, it is the number of distinct mark
     * numbers, so "A1", "a1" and "B2" count as 2.
     */
    public static BigDecimal[] calcHangTotals() {
        BigDecimal[] hangs = new BigDecimal[2];
        BigDecimal orderCnt = BigDecimal.ZERO;
        BigDecimal orderSum = BigDecimal.ZERO;
        if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
            if (RamStatic.hangReceiptMap != null) {
                orderCnt = new BigDecimal(RamStatic.hangReceiptMap.size());

                for (List<HangReceipt> hangReceipts1 : RamStatic.hangReceiptMap.values()) {
                    if (ListUtils.isNotEmpty(hangReceipts1)) {
                        for (HangReceipt hangReceipt : hangReceipts1) {
                            orderSum = orderSum.add(hangReceipt.getAmount());
                        }
                    }
                }
            }
        } else {
            if (ListUtils.isNotEmpty(RamStatic.hangReceipts)) {
                HashMap<String, BigDecimal> table_map = new HashMap<>();

                for (HangReceipt hangReceipt : RamStatic.hangReceipts) {
                    String markNo = hangReceipt.getMarkNO().toLowerCase();
                    BigDecimal tmpOrderCnt = table_map.get(markNo);
                    if (tmpOrderCnt == null) {
                        table_map.put(markNo, BigDecimal.ONE);
                    } else {
                        table_map.put(markNo, tmpOrderCnt.add(BigDecimal.ONE));
                    }

                    orderSum = orderSum.add(hangReceipt.getAmount());
                }
                orderCnt = new BigDecimal(table_map.size());
            }
        }

        hangs[0] = orderCnt;
        hangs[1] = orderSum;
        return hangs;
    }

    /**
     * With byMarkNo, every receipt whose mark number matches ignoring case is removed. Otherwise
     * only the first receipt with that mark and the exact same datetime is removed.
     */
    public static void deleteHangReceipts(List<HangReceipt> printList, boolean byMarkNo) {
        for (HangReceipt hangReceipt : printList) {
            String markNO = hangReceipt.getMarkNO();
            String datetime = hangReceipt.getDatetime();
            List<HangReceipt> hangReceipctsToRemove = new ArrayList<>();
            for (HangReceipt hr : RamStatic.hangReceipts) {
                if (byMarkNo) {
                    if (hr.getMarkNO().equalsIgnoreCase(markNO)) {
                        hangReceipctsToRemove.add(hr);
                    }
                } else {
                    if (hr.getMarkNO().equalsIgnoreCase(markNO) && hr.getDatetime().equals(datetime)) {
                        hangReceipctsToRemove.add(hr);
                        break;
                    }
                }
            }
            // The receipt row and its hangOrderItem rows are deleted by the receipt's uid. Matches
            // are collected first and removed from RamStatic.hangReceipts after the scan, so the
            // list is not modified while it is iterated.
            if (hangReceipctsToRemove.size() > 0) {
                for (HangReceipt hr : hangReceipctsToRemove) {
                    hangReceiptDao.delete(hr);
                    String hiSql = "hangReceiptUid=?";
                    DbHelper.getInstance().delete("hangOrderItem", hiSql, new String[]{hr.getUid() + ""});
                }
                RamStatic.hangReceipts.removeAll(hangReceipctsToRemove);
            }
        }
    }

    /**
     * Returns null when there are no restaurant areas or the table has no sameIds. Otherwise it
     * returns the receipts of every sameId, possibly an empty list.
     */
    public static List<HangReceipt> getTableReceipts(SdkRestaurantTable table) {
        if (RamStatic.restaurantAreas == null || RamStatic.restaurantAreas.size() == 0) {
            return null;
        }

        List<HangReceipt> hangReceipts = null;
        List<Long> sameIds = RamStatic.customerCouponIds.get(table.getUid());
        if (sameIds != null && sameIds.size() > 0) {
            hangReceipts = new ArrayList<>();
            for (Long sameId : sameIds) {
                AppLogger.log("XXXXX sameId = " + sameId);
                List<HangReceipt> list = RamStatic.hangReceiptMap.get(sameId);
                if (list != null) {
                    hangReceipts.addAll(list);
                }
            }
            AppLogger.log("hangReceipts = " + hangReceipts);
        }
        return hangReceipts;
    }

    /**
     * Result of buildProductGroups. discountAmount holds the tax fee, and amount excludes pass
     * discounts.
     */
    public static class ProductGroupSummary {
        CopyOnWriteArrayList<GroupProduct> groupProducts;
        private BigDecimal amount;
        private List<Product> products;
        private BigDecimal serviceFee;
        private BigDecimal discountAmount;

        public CopyOnWriteArrayList<GroupProduct> getGroupProducts() {
            return groupProducts;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public List<Product> getProducts() {
            return products;
        }

        public BigDecimal getServiceFee() {
            return serviceFee;
        }

        public BigDecimal getDiscountAmount() {
            return discountAmount;
        }

        public void setGroupProducts(CopyOnWriteArrayList<GroupProduct> groupProducts) {
            this.groupProducts = groupProducts;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public void setProducts(List<Product> products) {
            this.products = products;
        }

        public void setServiceFee(BigDecimal serviceFee) {
            this.serviceFee = serviceFee;
        }

        public void setDiscountAmount(BigDecimal discountAmount) {
            this.discountAmount = discountAmount;
        }
    }
}
