/*
 * Keeps hang receipts in step across memory, the local database, printers and other devices. Three
 * static structures are shared and mutated here. RamStatic.hangReceipts is a flat list,
 * RamStatic.hangReceiptMap maps a sameId to the receipts of one group, and
 * RamStatic.customerCouponIds maps a table uid to the sameIds on that table; table display fields
 * (show state, amount, count, time) are rewritten alongside them. Selling data becomes a
 * HangReceipt through buildHangReceipt, is registered by hangHangReceipt or addHangReceipt,
 * printed by printHangReceipt and synced, or, when AppSettings.hangMode is 1 or 3, packed into a
 * SocketHangOrder inside a HangTicket and sent through HangOrderSender. Socket orders come back
 * through toHangReceipt, fromSocketOrder and toProduct, and whether RamStatic.restaurantAreas is
 * non-empty decides between table mode (the two maps) and markNO-only mode.
 */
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
import app.db.CaseProductDao;
import app.db.HangOrderItemDao;
import app.db.KitchenOrderDao;
import app.db.ProductTable;
import db.ProductUnitDao;
import app.db.RestaurantAreaDao;
import app.selling.BasketItemBuilder;
import app.selling.BasketSnapshot;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.MaterialRecipe;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.vo.SdkCaseProductItem;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import dao.TableStatusDao;
import java.util.LinkedHashMap;
import java.util.Map;
import app.db.PromotionComboGroupDao;
import app.db.SdkGuiderDao;
import app.display.HangOrderSender;
import app.guider.SaleGuiderHelper;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderPayInfo;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.HangJob;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.TableInputConfigVo;
import java.util.Locale;
import cn.valririo.www.mo.SocketCommonCouponItem;
import cn.valririo.www.mo.SocketThirdCouponInfo;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProductAttribute4Hang;
import com.igexin.sdk.PushManager;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.SocketHangReceiptRespond;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import app.db.CashierDao;
import cn.valririo.www.mo.FindCouponResult;
import cn.valririo.www.mo.HangOrderExtend;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCashier;
import java.util.Iterator;
import android.content.Context;
import app.db.InvoicePrinter;
import app.db.ProductImageDao;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.vo.AuxiliaryUnitQuantity;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Stack;
import app.db.ProductAttributeDao;
import app.db.SqlQueryHelper;
import app.printer.TicketPrintRouter;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.hardware.printer.oject.TableOrderPrinter;
import cn.valririo.www.vo.SdkUserPrinter;
import app.db.TakeoutOrderDao;
import app.selling.TicketUtil;
import app.printer.PrintManager;
import cn.valririo.www.hardware.printer.oject.OrderVoucherTemplateJob;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

public class HangReceiptManager {
    /**
     * Gson from JsonUtil.createGson. parseDiscountInfo and buildCommonCouponItem use it to read
     * and write the coupon discount-info JSON, while the other conversions here call
     * JsonUtil.getGson() instead.
     */
    private static final Gson gson = JsonUtil.createGson();
    /**
     * Shared receipt DAO used for saves and deletes in exchangeTables, deleteHangReceipts,
     * removeHangReceipts and updateHangReceiptGroup.
     */
    private static HangReceiptDao hangReceiptDao = HangReceiptDao.getInstance();
    private static HangReceipt currentReceipt = null;

    /**
     * Snapshots the customer promotion choices of the selling data into a new
     * CustomerPromotionInfo, which is then stored on a receipt or socket order: pay points, point
     * option, pass-product option, expected pass product uids and promotion coupons. Both lists go
     * into new ArrayLists, so later adds or removes on the selling data's own lists do not reach
     * the snapshot. An empty or null coupon list leaves the coupon field unset, while a non-null
     * but empty uid list is stored as an empty list.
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
     * Reduces coupon discount entries to product uid and quantity pairs for a
     * SocketThirdCouponInfo. Null entries are skipped, so the result can be shorter than the
     * input. The input list itself must not be null, because it is iterated directly.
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
     * Queues a receipt-style print of a hang receipt with extra payments added. It is skipped only
     * when checkPrintSetting is true, AppSettings.hangReceiptPrintMode is 0 and
     * hangReceiptPrintEnabled is false; with checkPrintSetting false those two settings are
     * ignored.
     */
    public static void printReceiptWithPayments(HangReceipt hangReceipt, List<SdkTicketPayment> payments, boolean checkPrintSetting) {
        if (AppSettings.hangReceiptPrintMode == 0 && !AppSettings.hangReceiptPrintEnabled && checkPrintSetting) {
            return;
        }
        int printerType = AppSettings.receiptPrinterType;
        // Receipt printer types 0, 7 and 5 get no print job at all. Every other type goes on to
        // build and queue the ticket.
        if (printerType != 0 && printerType != 7 && printerType != 5) {
            Ticket ticket = buildTicket(hangReceipt);
            // The given payments are appended after any payments buildTicket already parsed from
            // the receipt's paymentInfo, so both sets appear on the printed ticket.
            if (payments != null) {
                if (ticket.getSdkTicketpayments() == null) {
                    ticket.setSdkTicketpayments(new ArrayList<>(payments.size()));
                }
                ticket.getSdkTicketpayments().addAll(payments);
            }
            SdkTicket sdkTicket = ticket.getSdkTicket();
            // A receipt carrying a web order number is printed with the SELF_ORDER delivery type,
            // overriding the type buildTicket chose.
            if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
                sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
            }
            List<Product> products = hangReceipt.getProducts();
            markAsHangReceipt(ticket);
            PrintReceiptTask printTask = new PrintReceiptTask(ticket, products);
            AppConfig.printManager.addPrintJob(printTask);
        }
    }

    // Returns 0 on success, otherwise a code telling why the tables could not be exchanged.
    public static int exchangeTables(SdkRestaurantTable fromTable, SdkRestaurantTable toTable) {
        AppLogger.log("DDDDDD exchangeTables");
        // The checks run in order and the first match wins. A source showState of 0, 3 or 2 gives
        // code 1, 2 or 3, and a target whose showState is not 0 gives 4. Nothing has been changed
        // when a non-zero code is returned.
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
        // One list holding only the target table is shared by every moved receipt, so they all
        // point at the same list instance. buildTableNames sorts it in place, which is harmless
        // with a single entry.
        List<SdkRestaurantTable> tables = new ArrayList<>();
        tables.add(toTable);
        // customerCouponIds must hold an entry for the source table, because the loop below
        // dereferences the list without a null check.
        List<Long> sameIds = RamStatic.customerCouponIds.get(fromTableUid);
        for (Long sameId : sameIds) {
            List<HangReceipt> receipts = RamStatic.hangReceiptMap.get(sameId);
            if (receipts != null) {
                // Each receipt in every sameId group of the source table is moved. Its tables and
                // markNO are rewritten for the target, then it is saved through the DAO and synced
                // with a tag naming this operation.
                for (HangReceipt receipt : receipts) {
                    receipt.setSdkRestaurantTables(tables);
                    receipt.setMarkNO(buildTableNames(tables));
                    hangReceiptDao.save(receipt);
                    HangReceiptSync.sync(receipt, "ManagerHangReceipt-exchangeTables");
                }
            }
        }
        // The sameId list itself is moved from the source uid key to the target uid key rather
        // than copied.
        RamStatic.customerCouponIds.remove(Long.valueOf(fromTableUid));
        RamStatic.customerCouponIds.put(toTable.getUid(), sameIds);
        // The target takes over the source's service state, amount, count and time with showState
        // 1. The source is reset to showState 0 with zero amount and count and an empty time, so
        // the two tables appear swapped.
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
        // Kitchen tickets are printed for the target only after the mappings have moved, because
        // printTableReceipts reads the target's sameIds from customerCouponIds.
        printTableReceipts(fromTable, toTable);
        AppLogger.log("DDDDDD exchangeTables success");
        return 0;
    }

    /**
     * Builds a ticket from the receipt, overlays values from the selling data when it is given,
     * and queues it as a PreOrderPrintObject together with giveChange. The overlaid values are
     * totals, payment, coupons, rounding, discount details and gratuity. With sellingData null
     * only the receipt's own values are printed.
     */
    private static void sendPendingOrderTicket(HangReceipt hangReceipt, @Nullable SellingData sellingData, @Nullable BigDecimal giveChange) {
        Ticket ticket = buildTicket(hangReceipt);
        SdkTicket sdkTicket = ticket.getSdkTicket();
        if (sellingData != null) {
            // When several pending orders were combined, each one's uid is added to the ticket's
            // hangOrderTempUids after the sameId that buildTicket put there, skipping duplicates.
            // With a single pending order nothing is added.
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
            // A payment on the selling data replaces, rather than extends, the payment list that
            // buildTicket parsed from paymentInfo.
            if (sellingData.payment != null) {
                List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>(1);
                sdkTicketPayments.add(sellingData.payment);
                ticket.setSdkTicketpayments(sdkTicketPayments);
            }
            ticket.setUsePrepareCoupons(sellingData.usePrepareCoupons);
            ticket.setUsePrepareCouponV2s(sellingData.usePrepareCouponV2s);
        }

        // Rounding always comes from the discount result. Discount details are set only when
        // DiscountAnalysor returns at least one analysis, and the original money with tax is read
        // with all three filter arguments null.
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
        AppConfig.printManager.addPrintJob(printObject);
    }

    /**
     * sellingData.restaurantTables and sellingData.pendingOrders must both be non-empty, because their first
     * entries are read.
     */
    public static void printPendingOrder(PendingOrderExtend pendingOrderExtend, SellingData sellingData, @Nullable BigDecimal giveChange) {
        // A fixed character is put before the title of the first table's LianTaiConfig. The result
        // goes to createHangReceipt, which uses it as the receipt's markNO, and it stays empty
        // when the table status has no such config.
        LianTaiConfig lianTaiConfig = sellingData.restaurantTables.get(0).getTableStatus().getLianTaiConfig();
        String lianmess = "";
        if (lianTaiConfig != null) {
            lianmess = '\u8054' + lianTaiConfig.getTitle();
        }

        // The receipt gets a fresh uid, but its sameId is the first pending order's uid. With no
        // original receipt and isUpdate false, buildHangReceipt gives it flag 0 and status 0.
        HangReceipt hangReceipt = createHangReceipt(MoneyUtil.nextId(), sellingData.pendingOrders.get(0).getUid(), sellingData, lianmess, false, null);


        List<Product> products = hangReceipt.getProducts();
        List<Product> useProducts = new ArrayList<>();

        // Products whose SdkProduct uid is -9997 are left off the printed receipt. Every product
        // must have a non-null SdkProduct for this check.
        if (products != null) {
            for (Product product : products) {
                if (product.getSdkProduct().getUid() != -9997L) {
                    useProducts.add(product);
                }
            }
        }
        hangReceipt.setProducts(useProducts);

        // The receipt time becomes the earliest open or creation time of the pending orders when
        // one is known. Otherwise the time chosen by buildHangReceipt stays.
        String earliestOpenTime = earliestOpenTime(sellingData.pendingOrders);
        if (StringUtil.hasText(earliestOpenTime)) {
            hangReceipt.setDatetime(earliestOpenTime);
        }
        // The pending order's payments are stored as HangPaymentInfo JSON, or null when it has
        // none, so buildTicket can parse them back into ticket payments.
        hangReceipt.setPaymentInfo(serializePayments(pendingOrderExtend));

        sendPendingOrderTicket(hangReceipt, sellingData, giveChange);
    }

    /**
     * Returns the first product whose SdkProduct uid is the fixed uid that buildSeatFeeProduct and
     * buildSeatFeeProductByTotal assign; products with a null SdkProduct are skipped. A null,
     * empty or non-matching list gives null. The hang paths call it so a seat-fee product is not
     * added twice.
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
     * Finds the first non-null discount entry for the product's uid. A product with no businessUid
     * matches any entry for its uid, while one with a businessUid also needs an equal businessUid
     * on the entry. Example: a product with uid 5 and businessUid null matches the first entry
     * with productUid 5, whatever that entry's businessUid is. A null product, null SdkProduct or
     * empty list gives null.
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
     * Looks through the selling data's prepared coupons in order and returns the first whose
     * discount info covers this product, using findMatchingThirdPartyCoupon's rules. Entries
     * without a prepared coupon are skipped, and null means no match.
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
     * Prints one product on its own. The receipt is cloned with deepCloneWithoutProducts, given a
     * single deepCopy of the product and the status a, then printed with kitchen, table and label
     * output all requested. The caller's receipt keeps its own product list and status.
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
     * Runs SellingManager.getGroupProducts on the discount result and flattens the groups into one
     * list ordered by Product.getOrder, tagging each product with its group index and position.
     * The summary's amount is the total without pass discount. Its discountAmount slot carries the
     * result's tax fee, which refreshReceiptProducts reads back as tax, and serviceFee carries the
     * service fee. discountResult must not be null even for an empty product list, because the fee
     * getters are always called.
     */
    public static ProductGroupSummary buildProductGroups(DiscountResult discountResult, List<Product> products) {
        BigDecimal amount = BigDecimal.ZERO;

        CopyOnWriteArrayList<GroupProduct> groupProductsList = new CopyOnWriteArrayList<>();
        List<Product> useProducts = new LinkedList<>();
        // With no products the amount stays zero and both lists stay empty, so callers get a
        // summary with zero totals but the result's fees.
        if (products.size() > 0) {
            amount = discountResult.getTotalAmountWithoutPassDiscount();
            AppLogger.log("amount = " + amount);

            groupProductsList = SellingManager.getGroupProducts(discountResult, products);
            int groupSize = groupProductsList.size();
            for (int gi = 0; gi < groupSize; gi++) {
                GroupProduct groupProduct = groupProductsList.get(gi);
                Product mainProduct = groupProduct.getMainProduct();
                // A group with a main product contributes only that product, at position 0; its
                // other members are not added to the flat list.
                if (mainProduct != null) {
                    mainProduct.setGroupIndex(gi);
                    mainProduct.setGroupPosition(0);
                    useProducts.add(mainProduct);
                } else {
                    List<Product> products1 = groupProduct.getGroupProducts();
                    // All members of a package group share one batch uid and one combo uid, which
                    // ties the package lines of that group together.
                    long batchUid = MoneyUtil.nextId();
                    long comboUid = MoneyUtil.nextId();
                    for (int pi = 0; pi < products1.size(); pi++) {
                        Product product = products1.get(pi);
                        product.setGroupIndex(gi);
                        product.setGroupPosition(pi);
                        product.setGroupUid(groupProduct.getGroupUid());
                        product.setGroupBatchUId(batchUid);
                        // groupType must be non-null. PROMOTION_GROUP members get a standard
                        // package named from a string resource, with the group quantity and the
                        // group subtotal as both price and sell price. Other groups get a
                        // TicketItemPackage built from their promotion combo group, with the combo
                        // uid passed as a string.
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
            // Sorts by order ascending. Collections.sort is stable, so products with equal order
            // keep the group order they were added in. Example: orders 3, 1, 3 come out as 1, 3,
            // 3, with the two 3s in their original sequence.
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
     * Returns the earliest time among the pending orders, using the open-table time and falling
     * back to the creation time. Null entries and orders with neither time are skipped, and a null
     * or empty list, or one with no usable time, gives null.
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
            // Times are normalized and then compared as strings. The order is therefore
            // chronological only as long as normalizeDateTimeMillis gives every time the same
            // layout.
            String normalizedTime = DateUtils2.normalizeDateTimeMillis(openTime);
            if (!StringUtil.hasText(earliestTime) || normalizedTime.compareTo(earliestTime) < 0) {
                earliestTime = normalizedTime;
            }
        }

        return earliestTime;
    }

    /**
     * Splits the grouped products of a summary back into their receipts by hangReceiptUid, gives
     * each receipt its products and their summed amount with zero tax and service fee, and saves
     * each one. The fees are then put only on the first receipt. It also returns a copy of the
     * product matching selectedProduct's receipt and item uids, or null when selectedProduct is
     * null or nothing matches.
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

                // The copied flag resets for each receipt, so the copy is made again on every pass
                // of the outer loop. Each pass takes deepCopy of the first matching product in the
                // summary, and the copy from the last receipt is returned.
                if (selectedProduct != null) {
                    if (product.getHangReceiptUid() == selectedProduct.getHangReceiptUid()
                            && product.getHangItemUid() == selectedProduct.getHangItemUid()) {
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

        // hangReceipts must be non-empty. The first receipt's amount gets the tax added when
        // prices exclude tax, and the service fee always, then it is rounded with
        // MoneyUtil.roundMoney. Example: products 30.00, tax 3.00 and service 2.00 give 35.00 with
        // taxIncluded false, or 32.00 with it true. serviceFee must not be null.
        BigDecimal taxFee = productGroupSummary.getDiscountAmount();
        BigDecimal serviceFee = productGroupSummary.getServiceFee();
        HangReceipt hangReceipt = hangReceipts.get(0);
        BigDecimal finAmount = hangReceipt.getAmount();
        if (!AppSettings.taxIncluded) {
            if (taxFee != null) {
                finAmount = finAmount.add(taxFee);
            }
        }
        finAmount = finAmount.add(serviceFee);
        hangReceipt.setAmount(MoneyUtil.roundMoney(finAmount));
        hangReceipt.setTaxFee(taxFee);
        hangReceipt.setServiceFee(serviceFee);

        HangReceiptDao.getInstance().save(hangReceipt);

        return newProduct;
    }

    /**
     * Copies one pending order payment into the HangPaymentInfo shape stored in a receipt's
     * paymentInfo JSON. The external order number comes from getExtenalOrderNo.
     */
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

    public static void printSelfOrderLabels(List<HangReceipt> printList) {
        // Nothing is printed here. When self orders are enabled and sync is not disabled, each
        // receipt's self order numbers, if any, and its sameId as a string are handed to
        // ReceiptSyncHelper.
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
     * Returns a two-element array: index 0 holds the number of open orders and index 1 the sum of
     * all receipt amounts. In table mode the count is the number of sameId groups; otherwise
     * receipts are counted once per markNO, ignoring case.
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
                // Receipts are counted per lower-cased markNO, but only the number of distinct
                // keys is used. Example: markNOs A1, a1 and B2 with amounts 10, 20 and 5 give a
                // count of 2 and a sum of 35. Every receipt needs a non-null markNO and amount.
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
     * For each receipt in printList, finds matching receipts in RamStatic.hangReceipts, deletes
     * them through the DAO along with their hangOrderItem rows, and drops them from the list. With
     * byMarkNo every receipt whose markNO matches, ignoring case, goes. Otherwise only the first
     * one whose markNO matches and whose datetime is equal goes.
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
            // Matches are collected first and removed after the scan, since removing from
            // RamStatic.hangReceipts while iterating over it would throw
            // ConcurrentModificationException.
            if (hangReceipctsToRemove.size() > 0) {
                for (HangReceipt hr : hangReceipctsToRemove) {
                    hangReceiptDao.delete(hr);
                    DbHelper.getInstance().delete("hangOrderItem", "hangReceiptUid=?", new String[]{hr.getUid() + ""});
                }
                RamStatic.hangReceipts.removeAll(hangReceipctsToRemove);
            }
        }
    }

    /**
     * Returns every receipt in each sameId group on the table, in the order of the table's sameId
     * list. Null means either no areas exist or the table has no sameIds, and sameIds without a
     * group in hangReceiptMap are skipped.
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
     * Result of buildProductGroups. It holds the groups, the flattened product list, the total
     * without pass discount, the service fee and, in discountAmount, the discount result's tax
     * fee. updateHangReceiptGroup and addHangReceipt read its fields directly.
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

    /**
     * 挂单管理器，管理挂单数据的添加、更新、删除操作。
     *
     * @see HangReceipt 挂单模型
     */

    /**
     * 根据SameId集合移除挂单。
     *
     * @param sameIds   挂单SameId集合
     * @param skipPrint 为false时处理合并后的挂单
     * @return 是否有移除的挂单
     */
    public static final boolean removeHangReceiptsBySameIds(List<Long> sameIds, boolean skipPrint) {
        // Receipts to delete are gathered here, then optionally merged and printed, then deleted.
        // The return value is computed before the list is cleared.
        List<HangReceipt> hangReceiptList = new ArrayList<>(10);

        if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
            // Table mode: every sameId must have a group in hangReceiptMap, since addAll of a null
            // group throws. removeHangReceipts resets the tables and map entries before the
            // collected receipts are passed on for printing.
            for (Long sameId : sameIds) {
                hangReceiptList.addAll(RamStatic.hangReceiptMap.get(sameId));
            }
            HangReceiptManager.removeHangReceipts(hangReceiptList);
            EscPosPrinter.print(hangReceiptList);
        } else {
            // Without areas, receipts are found by sameId in the flat list, and a receipt already
            // collected is not added twice.
            for (HangReceipt hangReceipt : RamStatic.hangReceipts) {
                if (sameIds.contains(hangReceipt.getSameId()) && !hangReceiptList.contains(hangReceipt)) {
                    hangReceiptList.add(hangReceipt);
                }
            }

            //找出所有相连的挂单
            List<HangReceipt> relativeReceipts = new ArrayList<>(10);
            // Every other receipt whose markNO equals that of one already chosen is added too;
            // this match is case-sensitive, unlike deleteHangReceipts. Example: choosing a receipt
            // marked 8 also removes every other receipt marked 8.
            for (HangReceipt h : hangReceiptList) {
                String markNO = h.getMarkNO();
                for (HangReceipt r : RamStatic.hangReceipts) {
                    if (!hangReceiptList.contains(r) && !relativeReceipts.contains(r) && markNO.equals(r.getMarkNO())) {
                        relativeReceipts.add(r);
                    }
                }
            }
            hangReceiptList.addAll(relativeReceipts);
        }

        // Unless skipPrint is set, all collected receipts are merged into one with status 1 and
        // printed. printHangReceipt turns status 1 into kitchen print type -1 with a refund
        // ticket, and prints no table receipt or labels for it.
        if (ListUtils.isNotEmpty(hangReceiptList) && !skipPrint) {
            HangReceipt mergedReceipt = HangReceiptManager.mergeReceipts(hangReceiptList);
            mergedReceipt.setStatus(1);
            HangReceiptManager.printHangReceiptDefault(mergedReceipt, false, false);
        }

        // Each receipt is deleted through the DAO and dropped from the flat list. In table mode
        // removeHangReceipts has already done the same for these receipts.
        for (HangReceipt hangReceipt : hangReceiptList) {
            AppLogger.log("removeHangReceiptBySameIds delHangReceipt");
            HangReceiptDao.getInstance().delete(hangReceipt);
        }
        RamStatic.hangReceipts.removeAll(hangReceiptList);
        boolean result = ListUtils.isNotEmpty(hangReceiptList);
        hangReceiptList.clear();

        return result;
    }

    /**
     * 构建桌台名称字符串。
     * <p>
     * 桌台排序后，格式为"区域名+桌台名"，同一区域只写一次区域名。
     *
     * @param sdkRestaurantTables 桌台集合
     * @return 格式化后的桌台名称字符串，无桌台时为"0"
     */
    public static String buildTableNames(List<SdkRestaurantTable> sdkRestaurantTables) {
        String tablesStr;
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            // Sorts the caller's list in place by SdkRestaurantTable's natural order, so the
            // caller sees the new order.
            Collections.sort(sdkRestaurantTables);
            StringBuilder sbr = new StringBuilder(32);
            String previousName = "";
            for (int i = 0; i < sdkRestaurantTables.size(); i++) {
                SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(i);
                String name = sdkRestaurantTable.getRestaurantAreaName();
                // A table without an area name has it looked up by area uid, and a missing area
                // gives an empty name.
                if (name == null || name.equals("")) {
                    long uid = sdkRestaurantTable.getRestaurantAreaUid();
                    List<SdkRestaurantArea> sdkRestaurantAreas = RestaurantAreaDao.getInstance().findWhere("uid=?", new String[]{uid + ""});
                    if (sdkRestaurantAreas != null && sdkRestaurantAreas.size() > 0) {
                        name = sdkRestaurantAreas.get(0).getName();
                    } else {
                        name = "";
                    }
                }

                // The area name is written only for the first table and whenever it changes.
                // Example: tables 1 and 2 in Hall and 5 in Room give Hall1,2,Room5. The i == 0
                // test makes the first table's area count as written even when it is empty.
                if (i == 0 || !previousName.equals(name)) {
                    previousName = name;
                    sbr.append(name);
                }

                sbr.append(sdkRestaurantTable.getName());
                sbr.append(",");
            }

            // Drops the trailing comma. The builder is never empty here, because every table
            // appends at least a comma.
            if (sbr.length() > 0) {
                sbr.deleteCharAt(sbr.length() - 1);
            }
            AppLogger.log("SBSBSBSBSSB:" + sbr);
            tablesStr = sbr.toString();
        } else {
            tablesStr = "0";
        }

        return tablesStr;
    }

    /**
     * 移除挂单并更新桌台状态。
     * <p>
     * 从内存和数据库中同时移除挂单，以及更新对应桌台的状态信息。
     *
     * @param hangReceipts 待移除的挂单集合
     */
    public static void removeHangReceipts(List<HangReceipt> hangReceipts) {
        for (HangReceipt h : hangReceipts) {
            // Works per sameId group: each receipt in the list stands for its whole group. A group
            // already removed by an earlier entry is skipped, because its map entry is gone.
            long sameId = h.getSameId();
            List<HangReceipt> delHangReceipts = RamStatic.hangReceiptMap.get(sameId);
            if (!ListUtils.isNotEmpty(delHangReceipts)) {
                continue;
            }

            AppLogger.log("delHangReceipts.size = " + delHangReceipts.size());

            // Every receipt in the group is deleted along with its hangOrderItem rows, not only
            // the receipt that was passed in.
            for (HangReceipt delHangReceipt : delHangReceipts) {
                HangReceiptManager.hangReceiptDao.delete(delHangReceipt);
                DbHelper.getDatabase().delete("hangOrderItem", "hangReceiptUid=?", new String[]{"" + delHangReceipt.getUid()});
            }

            // The receipt must have at least one table, since the area is taken from the first
            // table. If no area matches, the method returns, so receipts after this one in the
            // list are not processed.
            List<SdkRestaurantTable> tables = h.getSdkRestaurantTables();

            SdkRestaurantArea area = null;
            for (SdkRestaurantArea sra : RamStatic.restaurantAreas) {
                if (sra.getUid() == tables.get(0).getRestaurantAreaUid()) {
                    area = sra;
                    break;
                }
            }
            if (area == null) {
                return;
            }

            for (SdkRestaurantTable table : tables) {
                List<Long> tableSameIds = RamStatic.customerCouponIds.get(table.getUid());

                if (tableSameIds != null) {
                    List<SdkRestaurantTable> renewList = area.getSdkRestaurantTables();
                    // A table holding only this group is reset to showState 0 with zero amount and
                    // count, no time, sameId -1 and no show name, and its mapping is removed.
                    if (tableSameIds.size() == 1) {
                        for (SdkRestaurantTable r : renewList) {
                            if (r.getUid() == table.getUid()) {
                                r.setAmount(BigDecimal.ZERO);
                                r.setCnt(0);
                                r.setDatetime("");
                                r.setSameId(-1L);
                                r.setShowState(0);
                                r.setServiceState(0);
                                r.setShowName("");
                            }
                        }

                        RamStatic.customerCouponIds.remove(table.getUid());
                    } else if (tableSameIds.size() > 1) {
                        for (SdkRestaurantTable r : renewList) {
                            if (r.getUid() == table.getUid()) {
                                r.setCnt(r.getCnt() - h.getCnt());

                                BigDecimal t = BigDecimal.ZERO;
                                String name = null;
                                for (long sid : tableSameIds) {
                                    if (h.getSameId() != sid) {
                                        List<HangReceipt> hangReceiptList = RamStatic.hangReceiptMap.get(sid);
                                        for (HangReceipt hangReceipt : hangReceiptList) {
                                            t = t.add(hangReceipt.getAmount());
                                            if (name == null) {
                                                name = hangReceipt.getShowName();
                                            }
                                        }
                                    }
                                }
                                r.setAmount(t);

                                // When two groups become one, the show name is set if table names
                                // are shown. Any showState other than 5 then becomes 1 with a null
                                // show name, so the name survives only at showState 5.
                                if (tableSameIds.size() == 2) {
                                    if (FeatureSwitch.isTableNameShown()) {
                                        r.setShowName(name);
                                    }
                                    if (r.getShowState() != 5) {
                                        r.setShowState(1);
                                        r.setShowName(null);
                                    }
                                }
                            }
                        }
                        // getSameId returns a long, so it is boxed and removed by value instead of
                        // being taken as an index.
                        tableSameIds.remove(h.getSameId());
                    }
                }
            }

            // Last, the group is dropped from hangReceiptMap and its receipts from the flat list.
            RamStatic.hangReceiptMap.remove(h.getSameId());
            RamStatic.hangReceipts.removeAll(delHangReceipts);
        }
    }

    /**
     * 获取指定商品的配方列表。
     * <p>
     * 若指定打印机开启了KDS显示配料，则返回商品的配方明细。
     *
     * @param product                    商品
     * @param defaultLocalUserPrinterUid 打印机UID
     * @return 配方列表
     */
    public static List<MaterialRecipe> getMaterialRecipes(SdkProduct product, long defaultLocalUserPrinterUid) {
        List<MaterialRecipe> materialRecipes = new ArrayList<>();
        int kdsShowMaterial = 0;
        // A printer uid of 0 never matches. Recipes are returned only when the first local printer
        // with the given uid has getKdsShowMaterial equal to 1.
        for (LocalUserPrinter p : AppConfig.localUserPrinters) {
            if (defaultLocalUserPrinterUid != 0 && defaultLocalUserPrinterUid == p.getUserPrinter().getUid()) {
                kdsShowMaterial = p.getKdsShowMaterial();
                break;
            }
        }

        if (kdsShowMaterial == 1) {
            //查询配方
            List<SdkCaseProductItem> caseProductItemList = CaseProductDao.getInstance().queryByProduct(product);
            if (ListUtils.isNotEmpty(caseProductItemList)) {
                // Each recipe item becomes a name, quantity and unit name. Items whose product is
                // not found enabled are skipped, and the unit name stays empty when no unit uid
                // above 0 is set or the unit is not found.
                for (SdkCaseProductItem caseProductItem : caseProductItemList) {
                    SdkProduct sdkCaseProduct = ProductTable.getInstance().findEnabledByUid(caseProductItem.getCaseItemProductUid());
                    String unitName = "";
                    if (caseProductItem.getCaseItemProductUnitUid() > 0) {
                        SyncProductUnit syncProductUnit = ProductUnitDao.getInstance().findByUid(caseProductItem.getCaseItemProductUnitUid());
                        if (syncProductUnit != null) {
                            unitName = syncProductUnit.getName();
                        }
                    }
                    if (sdkCaseProduct != null) {
                        materialRecipes.add(new MaterialRecipe(sdkCaseProduct.getName(), caseProductItem.getCaseItemProductQuantity(), unitName));
                    }
                }
            }
        }
        return materialRecipes;
    }

    /**
     * Splits the coupon discount over payCashResultListSize uses at scale 9 with rounding mode 4,
     * which is ROUND_HALF_UP. Example: 10.00 over 3 gives 3.333333333. A null amount or a count of
     * 0 or less returns the amount unchanged.
     */
    private static BigDecimal divideCouponAmount(PrepareCouponResponse prepareCouponResponse, int payCashResultListSize) {
        BigDecimal discountAmount = prepareCouponResponse.getDiscountAmount();
        if (discountAmount != null && payCashResultListSize > 0) {
            return discountAmount.divide(new BigDecimal(payCashResultListSize), 9, 4);
        }
        return discountAmount;
    }

    /**
     * 从挂单组中移除挂单，并重新计算组内其余挂单的商品优惠。
     *
     * @param hangReceipt    待移除的挂单
     * @param sellingReceipt 为true时按模式2计算优惠，否则按模式1
     * @param shouldReapply  是否刷新桌台金额
     */
    public static void updateHangReceiptGroup(HangReceipt hangReceipt, boolean sellingReceipt, boolean shouldReapply) {
        // 获取newSameId
        long newSameId = hangReceipt.getSameId();
        // The group must exist in hangReceiptMap. A group of one is removed whole through
        // removeHangReceipts, which also resets the table.
        List<HangReceipt> hangReceiptLists = RamStatic.hangReceiptMap.get(newSameId);

        if (hangReceiptLists.size() == 1) {
            removeHangReceipts(hangReceiptLists);
            return;
        } else if (hangReceiptLists.size() > 1 && hangReceipt.getCnt() != 0) {
            // With more than one receipt and a non-zero people count, the receipt at index 1 takes
            // over that count and is saved, so the count stays in the group after this receipt
            // goes.
            HangReceipt mainReceipt = hangReceiptLists.get(1);
            mainReceipt.setCnt(hangReceipt.getCnt());
            hangReceiptDao.save(mainReceipt);

            if (hangReceiptLists.size() > 2) {
                for (int i = 2; i < hangReceiptLists.size(); i++) {
                    HangReceipt ppHangReceipt = hangReceiptLists.get(i);
                }
            }
        }
        // 从集合中删除被选中的item
        hangReceiptDao.delete(hangReceipt);
        // The receipt is removed from the group by uid rather than by equality, and the shortened
        // list is put back under the sameId.
        List<HangReceipt> removes = new ArrayList<>();

        for (HangReceipt h : hangReceiptLists) {
            if (h.getUid() == hangReceipt.getUid()) {
                removes.add(h);
            }
        }
        hangReceiptLists.removeAll(removes);
        RamStatic.hangReceiptMap.put(newSameId, hangReceiptLists);

        List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();

        // The first table's area is needed for the table refresh at the end. If it is not found,
        // the method returns after the receipt is already deleted, without repricing the rest of
        // the group.
        SdkRestaurantArea area = null;
        for (SdkRestaurantArea sra : RamStatic.restaurantAreas) {
            if (sra.getUid() == tables.get(0).getRestaurantAreaUid()) {
                area = sra;
                break;
            }
        }
        if (area == null) {
            return;
        }

        List<Product> hostAllProductList = new LinkedList<>();
        SdkCustomer sdkCustomer = null;
        // Products of the remaining receipts are tagged with their receipt uid before pricing,
        // because that uid is how the priced list is split back into receipts below. The first
        // customer found is used for pricing.
        for (HangReceipt newSelectReceipt : hangReceiptLists) {
            List<Product> dbPlist = newSelectReceipt.getProducts();
            // 塞newHangReceipt.id
            for (Product product : dbPlist) {
                product.setHangReceiptUid(newSelectReceipt.getUid());
            }

            hostAllProductList.addAll(dbPlist);
            if (sdkCustomer == null && newSelectReceipt.getSdkCustomer() != null) {
                sdkCustomer = newSelectReceipt.getSdkCustomer();
            }
        }

        // 算出整单的优惠
        ProductGroupSummary productGroupSummary = HangReceiptManager.buildProductGroups(
                (sellingReceipt ? BasketItemBuilder.forMode(2) : BasketItemBuilder.forMode(1))
                        .calculate(hostAllProductList, sdkCustomer, false),
                hostAllProductList);
        AppLogger.log("refreshPromotionResults amount = " + productGroupSummary.amount);

        // Each receipt gets its share of the repriced products and their summed amount, is saved,
        // and has its item rows rewritten through HangOrderItemDao.updateReceiptProducts.
        for (HangReceipt hangreceipt : hangReceiptLists) {
            // 重新计算hangreceipt
            long id = hangreceipt.getUid();
            List<Product> ps = new ArrayList<>(10);
            BigDecimal amount = BigDecimal.ZERO;

            for (Product hostP : productGroupSummary.products) {
                if (hostP.getHangReceiptUid() == id) {
                    ps.add(hostP);
                    amount = amount.add(hostP.getAmount());
                }
            }
            hangreceipt.setProducts(ps);
            hangreceipt.setAmount(amount);
            // 保存修改后的productList
            hangReceiptDao.save(hangreceipt);
            HangOrderItemDao.getInstance().updateReceiptProducts(hangreceipt);
        }

        RamStatic.hangReceiptMap.put(hangReceipt.getSameId(), hangReceiptLists);

        // With shouldReapply, a table with one sameId takes the summary's amount. A table with
        // several loses the removed receipt's count and gets the sum of all its groups' receipt
        // amounts. No show state is changed here.
        if (shouldReapply) {
            for (SdkRestaurantTable table : tables) {
                List<Long> tableSameIds = RamStatic.customerCouponIds.get(table.getUid());

                if (tableSameIds != null) {
                    List<SdkRestaurantTable> renewList = area.getSdkRestaurantTables();
                    if (tableSameIds.size() == 1) {
                        for (SdkRestaurantTable r : renewList) {
                            if (r.getUid() == table.getUid()) {
                                r.setAmount(productGroupSummary.amount);
                            }
                        }
                    } else if (tableSameIds.size() > 1) {
                        for (SdkRestaurantTable r : renewList) {
                            if (r.getUid() == table.getUid()) {
                                r.setCnt(r.getCnt() - hangReceipt.getCnt());

                                BigDecimal t = BigDecimal.ZERO;
                                for (long sid : tableSameIds) {
                                    List<HangReceipt> hangReceiptList = RamStatic.hangReceiptMap.get(sid);
                                    for (HangReceipt hangReceipt2 : hangReceiptList) {
                                        t = t.add(hangReceipt2.getAmount());
                                    }
                                }
                                r.setAmount(t);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据支付标志查找挂单。
     *
     * @param hasPaid      是否已支付
     * @param hangReceipts 挂单集合
     * @return 符合条件的挂单，未找到返回null
     */
    public static HangReceipt findHangReceiptByPayFlag(boolean hasPaid, List<HangReceipt> hangReceipts) {
        HangReceipt hangReceipt;
        // Returns the first receipt in list order with a non-zero payFlag when hasPaid is true, or
        // the first with payFlag 0 otherwise. hangReceipts must not be null.
        if (hasPaid) {
            hangReceipt = null;
            for (HangReceipt h : hangReceipts) {
                int payFlag = h.getPayFlag();
                if (payFlag != 0) {
                    hangReceipt = h;
                    break;
                }
            }
        } else {
            hangReceipt = null;
            for (HangReceipt h : hangReceipts) {
                int payFlag = h.getPayFlag();
                if (payFlag == 0) {
                    hangReceipt = h;
                    break;
                }
            }
        }
        return hangReceipt;
    }

    /**
     * 应用挂单中的优惠信息到售卖数据。
     * <p>
     * 从挂单中提取支付积分、积分选项、次卡选项、预期次卡商品UID列表、
     * 优惠券和预支付优惠券等信息，更新到售卖数据中。
     *
     * @param sellingData  售卖数据
     * @param hangReceipts 挂单集合
     */
    public static void applyPromotionInfo(SellingData sellingData, List<HangReceipt> hangReceipts) {
        CustomerPromotionInfo customerPromotionInfo = mergeCustomerPromotionInfo(hangReceipts);
        if (customerPromotionInfo != null) {
            // A null merged pay point becomes zero, so the selling data always holds a number.
            sellingData.payPoint = customerPromotionInfo.getPayPoint() == null ? BigDecimal.ZERO : customerPromotionInfo.getPayPoint();
            sellingData.usePointEx = customerPromotionInfo.getUsePointEx();
            sellingData.usePassProductOption = customerPromotionInfo.getUsePassProductOption();

            // The existing expected pass product list is cleared and refilled rather than
            // replaced, so anything already holding that list sees the new uids.
            if (sellingData.expectedPassProductUids == null) {
                sellingData.expectedPassProductUids = new ArrayList<>(4);
            }
            sellingData.expectedPassProductUids.clear();
            if (ListUtils.isNotEmpty(customerPromotionInfo.getExpectedCustomerPassProductUids())) {
                sellingData.expectedPassProductUids.addAll(customerPromotionInfo.getExpectedCustomerPassProductUids());
            }

            // Coupons go into a new list, or null when there are none. findCouponResults is
            // rebuilt from the same coupons.
            sellingData.promotionCoupons = ListUtils.isNotEmpty(customerPromotionInfo.getPromotionCoupons()) ? new ArrayList<>(customerPromotionInfo.getPromotionCoupons()) : null;
            sellingData.findCouponResults = toFindCouponResults(customerPromotionInfo.getPromotionCoupons());
        }
        // Prepared third-party coupons are collected from the receipts' products. They replace the
        // selling data's list even when there is no promotion info, so the list can become null.
        sellingData.prepareCoupons = HangReceiptManager.collectPrepareCoupons(hangReceipts);
    }

    /**
     * 获取最早的订单创建时间。
     *
     * @param tableId       桌号
     * @param pendingOrders 挂单集合
     * @return 最早的订单创建时间字符串
     */
    public static String getEarliestCreatedTime(long tableId, List<PendingOrder> pendingOrders) {
        // Starts from the pending orders' earliest time. A tableId of 0 or less returns that value
        // unchanged.
        String result = earliestOpenTime(pendingOrders);
        if (tableId <= 0) {
            return result;
        }

        String selectionArgs = String.valueOf(tableId);
        // The same id is bound to both uid and groupUid, so only a status row whose uid equals its
        // groupUid is found, and the first such row is used.
        List<TableStatus> tableStatuses = TableStatusDao.getInstance().findWhere(
                "uid=? AND groupUid=?",
                new String[]{selectionArgs, selectionArgs}
        );

        if (tableStatuses.isEmpty()) {
            return result;
        }

        String utcCreatedDateTime = tableStatuses.get(0).getUtcCreatedDateTime();
        //转换成日期
        if (!StringUtil.isNotEmpty(utcCreatedDateTime)) {
            return result;
        }

        String tableCreatedTime = DateUtils2.normalizeDateTimeMillis(utcCreatedDateTime);

        // The table's created time wins when there is no pending time yet, or when it sorts
        // earlier as a normalized string.
        if (!StringUtil.isNotEmpty(result) || tableCreatedTime.compareTo(result) < 0) {
            result = tableCreatedTime;
        }
        return result;
    }

    /**
     * 添加预期促销优惠到售卖数据。
     *
     * @param hangReceipt 挂单
     */
    public static void addExpectPromotions(HangReceipt hangReceipt) {
        // Appends the receipt's expected promotions that have basket items to the current selling
        // state, creating the list on first use. Nothing here clears the list, so repeated calls
        // accumulate entries.
        SellingData sellingData = RamStatic.sdkUserState.state;
        if (sellingData.expectPromotions == null) {
            sellingData.expectPromotions = new ArrayList<>(1);
        }

        if (ListUtils.isNotEmpty(hangReceipt.getExpectPromotions())) {
            for (BasketSnapshot expectPromotion : hangReceipt.getExpectPromotions()) {
                if (expectPromotion != null && ListUtils.isNotEmpty(expectPromotion.getBasketItems())) {
                    RamStatic.sdkUserState.state.expectPromotions.add(expectPromotion);
                }
            }
        }
    }

    /**
     * 刷新所有桌台状态。
     * <p>
     * 遍历所有区域和桌台，根据挂单信息更新桌台的显示状态、
     * 金额、时间等属性。
     */
    public static void refreshTableStatuses() {
        // With no areas or no table map, nothing is done.
        if (RamStatic.restaurantAreas == null || RamStatic.customerCouponIds == null) {
            return;
        }

        // When either is empty, every table is reset: showState and service state 0, no count,
        // amount or time, not host, sameId -1, empty names.
        if (RamStatic.restaurantAreas.size() == 0 || RamStatic.customerCouponIds.size() == 0) {
            for (SdkRestaurantArea r : RamStatic.restaurantAreas) {
                for (SdkRestaurantTable sdkRestaurantTable : r.getSdkRestaurantTables()) {
                    sdkRestaurantTable.setShowState(0);
                    sdkRestaurantTable.setServiceState(0);
                    sdkRestaurantTable.setCnt(0);
                    sdkRestaurantTable.setAmount(BigDecimal.ZERO);
                    sdkRestaurantTable.setCombineMsg("");
                    sdkRestaurantTable.setDatetime("");
                    sdkRestaurantTable.setIsHost(false);
                    sdkRestaurantTable.setSameId(-1L);
                    sdkRestaurantTable.setShowName("");
                }
            }
            return;
        }

        // 桌台UID到SameId列表的map
        Map<Long, List<Long>> customerCouponIds = RamStatic.customerCouponIds;

        // SameId到挂单列表的map
        Map<Long, List<HangReceipt>> hangReceiptMap = RamStatic.hangReceiptMap;

        for (SdkRestaurantArea r : RamStatic.restaurantAreas) {   // 循环桌区域
            for (SdkRestaurantTable sdkRestaurantTable : r.getSdkRestaurantTables()) {    //  循环此区域下桌台
                AppLogger.log("sdkRestaurantTable = " + r.getName() + sdkRestaurantTable.getName());
                long tid = sdkRestaurantTable.getUid();
                List<Long> ids = customerCouponIds.get(tid);
                AppLogger.log("getSameIds = " + ids);
                if (ids != null) {
                    // One sameId: the amount is the group's sum, and the service state is 3 if any
                    // product has flag 2, otherwise 2. Time, people count, show name, pay flag and
                    // payment info come from the group's first receipt. The group must exist and
                    // hold at least one receipt with a table list.
                    if (ids.size() == 1) {
                        List<HangReceipt> hangReceiptList = hangReceiptMap.get(ids.get(0));
                        BigDecimal tAmount = BigDecimal.ZERO;
                        int tCount = 0;
                        int isService = 2;
                        AppLogger.log("receipts = " + hangReceiptList);
                        for (HangReceipt hangReceipt : hangReceiptList) {
                            AppLogger.log("hangReceipt.getAmount() = " + hangReceipt.getAmount());
                            tAmount = tAmount.add(hangReceipt.getAmount());
                            List<Product> productList = hangReceipt.getProducts();
                            for (Product product : productList) {
                                if (product.getFlag() != null && product.getFlag() == 2) {
                                    isService = 3;
                                }
                            }
                        }

                        HangReceipt hangReceipt = hangReceiptList.get(0);
                        sdkRestaurantTable.setDatetime(hangReceipt.getDatetime());
                        tCount = hangReceipt.getCnt();

                        sdkRestaurantTable.setCnt(tCount);
                        sdkRestaurantTable.setAmount(tAmount);
                        sdkRestaurantTable.setShowName(hangReceipt.getShowName());
                        sdkRestaurantTable.setPayFlag(hangReceipt.getPayFlag());
                        sdkRestaurantTable.setPaymentInfo(hangReceipt.getPaymentInfo());

                        List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();
                        AppLogger.log("XXXXXX tables.size() = " + tables.size());

                        // A receipt covering more than one table gives showState 3. The first
                        // table in its list is host with an empty combine message, and the others
                        // carry the host's name. A single-table receipt gives showState 5 with a
                        // web order number, otherwise 1.
                        if (tables.size() > 1) {
                            sdkRestaurantTable.setShowState(3);
                            sdkRestaurantTable.setServiceState(isService);


                            boolean isHost = tables.get(0).getUid() == sdkRestaurantTable.getUid();
                            sdkRestaurantTable.setIsHost(isHost);
                            sdkRestaurantTable.setCombineMsg(isHost ? "" : tables.get(0).getName());
                        } else {
                            if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
                                sdkRestaurantTable.setShowState(5);
                            } else {
                                sdkRestaurantTable.setShowState(1);
                            }
                            sdkRestaurantTable.setServiceState(isService);
                        }
                        AppLogger.log("XXXX sdkRestaurantTable.ss = " + sdkRestaurantTable.getShowState());
                    } else if (ids.size() > 1) {
                        sdkRestaurantTable.setShowState(2);

                        BigDecimal tAmount = BigDecimal.ZERO;
                        int tCount = 0;
                        int hasService = 2;
                        for (Long id : ids) {
                            List<HangReceipt> hangReceiptList = hangReceiptMap.get(id);
                            if (hangReceiptList == null || hangReceiptList.size() <= 0) {
                                continue;
                            }
                            HangReceipt hangReceipt = hangReceiptList.get(0);
                            sdkRestaurantTable.setShowName(hangReceipt.getShowName());
                            for (HangReceipt h : hangReceiptList) {
                                tCount += h.getCnt();
                                tAmount = tAmount.add(h.getAmount());

                                if (!TextUtils.isEmpty(h.getWebOrderNo())) {
                                    sdkRestaurantTable.setShowState(5);
                                }

                                List<Product> productList = h.getProducts();
                                for (Product product : productList) {
                                    if (product.getFlag() != null && product.getFlag() == 2) {
                                        hasService = 3;
                                    }
                                }
                            }
                        }
                        sdkRestaurantTable.setServiceState(hasService);
                        sdkRestaurantTable.setCnt(tCount);
                        sdkRestaurantTable.setAmount(tAmount);
                        AppLogger.log("YYYY sdkRestaurantTable.ss = " + sdkRestaurantTable.getShowState());
                    } else {
                        // An empty sameId list resets the table the same way as an unmapped one.
                        sdkRestaurantTable.setShowState(0);
                        sdkRestaurantTable.setServiceState(0);
                        sdkRestaurantTable.setCnt(0);
                        sdkRestaurantTable.setAmount(BigDecimal.ZERO);
                        sdkRestaurantTable.setCombineMsg("");
                        sdkRestaurantTable.setDatetime("");
                        sdkRestaurantTable.setIsHost(false);
                        sdkRestaurantTable.setSameId(-1L);
                        sdkRestaurantTable.setShowName("");
                    }
                } else {
                    sdkRestaurantTable.setShowState(0);
                    sdkRestaurantTable.setServiceState(0);
                    sdkRestaurantTable.setCnt(0);
                    sdkRestaurantTable.setAmount(BigDecimal.ZERO);
                    sdkRestaurantTable.setCombineMsg("");
                    sdkRestaurantTable.setDatetime("");
                    sdkRestaurantTable.setIsHost(false);
                    sdkRestaurantTable.setSameId(-1L);
                    sdkRestaurantTable.setShowName("");
                }
            }
        }
    }

    /**
     * Gathers the prepared coupons on the receipts' products, one per coupon code, third-party
     * order number and pay method code. A later product with the same key replaces the value but
     * keeps the first one's position in the LinkedHashMap. Null or empty input, or no coupons at
     * all, gives null.
     */
    private static List<UsePrepareCouponV2> collectPrepareCoupons(List<HangReceipt> receipts) {
        if (ListUtils.isEmpty(receipts)) {
            return null;
        }

        Map<String, UsePrepareCouponV2> couponMap = new LinkedHashMap<>();
        for (HangReceipt receipt : receipts) {
            if (receipt == null || ListUtils.isEmpty(receipt.getProducts())) {
                continue;
            }
            for (Product product : receipt.getProducts()) {
                UsePrepareCouponV2 prepareCouponV2 = product == null ? null : product.getUsePrepareCouponV2();
                if (prepareCouponV2 == null || prepareCouponV2.getPrepareCoupon() == null) {
                    continue;
                }

                PrepareCouponResponse response = prepareCouponV2.getPrepareCoupon();
                // Example key: code A1 with no order number and pay method 3 gives A1||3. Nulls
                // become empty strings, so two missing values compare equal.
                String key = nullToEmpty(response.getCouponCode()) + "|"
                        + nullToEmpty(response.getThirdCouponOrderNo()) + "|"
                        + prepareCouponV2.getPayMethodCode();
                couponMap.put(key, prepareCouponV2);
            }
        }

        return couponMap.isEmpty() ? null : new ArrayList<>(couponMap.values());
    }

    /**
     * 本地挂单管理.
     */
    // 本地挂单数据库接口对象
    private static HangReceiptDao config = HangReceiptDao.getInstance();

    /**
     * Converts each sameId group to socket orders sorted by datetime, the non-PAIHAO ordering of
     * getSortedHangOrders. The keys are kept as they are.
     */
    private static Map<Long, List<SocketHangOrder>> toSocketHangOrderMap(Map<Long, List<HangReceipt>> net2LocalMap) {
        Map<Long, List<SocketHangOrder>> local2NetMap = new HashMap<>();
        for (Long key : net2LocalMap.keySet()) {
            local2NetMap.put(key, getSortedHangOrders(net2LocalMap.get(key), HangJob.VERSIONTYPE_TABLE));
        }

        return local2NetMap;
    }

    /**
     * 将订单挂起并完成打印.
     *
     * @param sellingData 流程数据
     */
    public static void hangWithPeopleCount(String markNO, SellingData sellingData, int peopleCount) {
        // Hangs without tables and with printing on; the people count reaches the receipt through
        // saveHangOrder or the socket order.
        TableInputConfigVo tableInputConfigVo = new TableInputConfigVo.Builder().peopleCnt(peopleCount).print(true).build();
        hangOrder(markNO, sellingData, null, tableInputConfigVo);
    }

    /**
     * Reverse of toSocketHangOrderMap. Each socket order is converted by fromSocketOrder and
     * orders that yield null are left out, so a key can map to an empty list. A null map gives an
     * empty map, but each list in it must be non-null.
     */
    private static Map<Long, List<HangReceipt>> toHangReceiptMap(Map<Long, List<SocketHangOrder>> socketHangOrderMap) {
        Map<Long, List<HangReceipt>> hangReceiptMap = new HashMap<>();
        if (socketHangOrderMap != null) {
            for (Long key : socketHangOrderMap.keySet()) {
                List<SocketHangOrder> socketHangOrders = socketHangOrderMap.get(key);
                List<HangReceipt> hangReceipts = new LinkedList<>();
                for (SocketHangOrder socketHangOrder : socketHangOrders) {
                    HangReceipt hangReceipt = fromSocketOrder(socketHangOrder);
                    if (hangReceipt == null) {
                        AppLogger.debug("net2Local == null");
                        continue;
                    }
                    hangReceipts.add(hangReceipt);
                }
                hangReceiptMap.put(key, hangReceipts);
            }
        }
        return hangReceiptMap;
    }

    /**
     * 输入食客数量，并执行挂单操作之直接挂单，默认开启打印挂单单据.
     */
    public static void hangTableOrder(String markNO, SellingData sellingData, int peopleCnt, List<SdkRestaurantTable> sdkRestaurantTables) {
        // An empty markNO is replaced by the table names, which also sorts the tables list in
        // place before it is passed on.
        if (TextUtils.isEmpty(markNO)) {
            markNO = buildTableNames(sdkRestaurantTables);
        }

        TableInputConfigVo configVo = new TableInputConfigVo.Builder().peopleCnt(peopleCnt).print(true).build();
        hangOrder(markNO, sellingData, sdkRestaurantTables, configVo);
    }

    /**
     * 挂单之前，需要知道本次选择的挂单方式
     * 是单客挂单，还是直接挂单
     */
    public static void hangOrder(String markNO, SellingData sellingData, List<SdkRestaurantTable> sdkRestaurantTables, TableInputConfigVo tableInputConfigVo) {
        // hangMode 0 saves and prints locally, 1 and 3 send a single-hang ticket to the host
        // through HangOrderSender, and any other mode does nothing.
        switch (AppSettings.hangMode) {
            case 0:
                saveHangOrder(markNO, sellingData, sdkRestaurantTables, tableInputConfigVo);
                break;
            case 1:
            case 3:
                AppLogger.debug("XXXXXXXX add hang host order 444");
                HangOrderSender.send(buildHangTicket(HangJob.HANGACTION_SINGLE, markNO, sellingData, sdkRestaurantTables, tableInputConfigVo, 0L));
                break;
            default:
                break;
        }
    }

    /**
     * Builds a HangReceipt from selling data without saving it. With hangReceiptFromDb it is an
     * addition to that order, taking its tables, sameId, people count, flag and show name with
     * status 9; sellingData.restaurantTables and peopleCount are overwritten. With
     * onlyPayForHangOrder it gets flag 5 and status 10; otherwise status 0. The passed products
     * are changed in place, and the receipt holds those same product objects.
     */
    public static HangReceipt buildHangReceipt(long hangReceiptUid, long sameId, SellingData sellingData, String markNO, boolean onlyPayForHangOrder, HangReceipt hangReceiptFromDb, List<Product> products) {
        SdkCustomer sdkCustomer = sellingData.customer;

        List<Product> itemList = new ArrayList<>();
        for (Product product : products) {
            // Each product gets the matching prepared coupon from the selling data, a new hang
            // item uid only when it has none, and this receipt's uid.
            applyPrepareCoupon(product, sellingData);

            if (product.getHangItemUid() == 0) {
                product.setHangItemUid(MoneyUtil.nextUid());
            }
            product.setHangReceiptUid(hangReceiptUid);

            // Only additions to an existing receipt stamp the selling guider onto every product,
            // replacing that product's guider list.
            if (hangReceiptFromDb != null && sellingData.guider != null) {
                List<SdkGuider> guiders = new ArrayList<>(1);
                guiders.add(sellingData.guider);
                product.setSdkGuiders(guiders);
            }
            itemList.add(product);
        }

        String datetimeStr = DateUtils2.getNowDateTimeStr();
        int status;
        Integer flag = 0;
        String showName;
        if (hangReceiptFromDb != null) {
            sellingData.restaurantTables = hangReceiptFromDb.getSdkRestaurantTables();
            sameId = hangReceiptFromDb.getSameId();
            sellingData.peopleCount = hangReceiptFromDb.getCnt();
            flag = hangReceiptFromDb.getFlag();
            showName = hangReceiptFromDb.getShowName();
            status = 9;
        } else if (onlyPayForHangOrder) {
            flag = 5;
            showName = "";
            status = 10;
        } else {
            showName = "";
            status = 0;
        }

        // The receipt time starts as now and is replaced below by the earliest pending order time
        // when there is one.
        HangReceipt hangReceipt = new HangReceipt(hangReceiptUid, datetimeStr, markNO, itemList, sdkCustomer, sellingData.restaurantTables);
        hangReceipt.setAmount(sellingData.amount);
        hangReceipt.setCnt(sellingData.peopleCount);
        hangReceipt.setSameId(sameId);
        hangReceipt.setSdkRestaurantTables(sellingData.restaurantTables);
        if (RamStatic.cashierData.getLoginCashier() != null) {
            hangReceipt.setCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        }
        hangReceipt.setRemark(sellingData.remark);
        hangReceipt.setSdkGuider(sellingData.guider);

        DiscountResult discountResult = sellingData.discountResult;
        // Tax, service fee and reward points are copied only when a discount result exists;
        // otherwise they keep the HangReceipt defaults.
        if (discountResult != null) {
            hangReceipt.setTaxFee(discountResult.getTaxFee());
            hangReceipt.setServiceFee(sellingData.discountResult.getServiceFee());
            hangReceipt.setCustomerRewardPoint(sellingData.discountResult.getCustomerRewardPoint());
        }

        // A show name on the selling data wins; otherwise the existing receipt's name is used for
        // additions, or an empty one.
        if (!TextUtils.isEmpty(sellingData.showName)) {
            hangReceipt.setShowName(sellingData.showName);
        } else {
            hangReceipt.setShowName(showName);
        }

        // A self-service order contributes its number, its id and a one-entry list of self order
        // numbers.
        if (sellingData.selfServiceOrder != null) {
            hangReceipt.setSelfOrderNo(sellingData.selfServiceOrder.getOrderNo());
            hangReceipt.setSelfServiceOrderId(sellingData.selfServiceOrder.getId());
            hangReceipt.setSelfOrderNos(new ArrayList<>());
            hangReceipt.getSelfOrderNos().add(sellingData.selfServiceOrder.getOrderNo());
        }

        hangReceipt.setFlag(flag);
        hangReceipt.setStatus(status);
        hangReceipt.setCustomerPromotionInfo(buildPromotionInfo(sellingData));
        hangReceipt.setDiscount(sellingData.discount);
        hangReceipt.setExpectedRule(sellingData.expectedPromotionRule);

        SdkGuider sdkGuider = sellingData.guider;
        if (sdkGuider != null && sdkGuider.getUid() != 0) {
            hangReceipt.setSaleGuiderList(SaleGuiderHelper.toSaleGuiderList(sellingData.guider));
        }

        String time = earliestOpenTime(sellingData.pendingOrders);
        if (StringUtil.hasText(time)) {
            hangReceipt.setDatetime(time);
        }

        // Self-service payments become HangPaymentInfo JSON. The pay flag is the first payment's
        // method code parsed as an int, which is what isTablePaid and the table display check
        // against 0.
        if (ListUtils.isNotEmpty(sellingData.selfServicePayInfos)) {
            List<HangPaymentInfo> hangPaymentInfos = new ArrayList<>(sellingData.selfServicePayInfos.size());
            for (SyncSelfServiceOrderPayInfo v2PayInfo : sellingData.selfServicePayInfos) {
                HangPaymentInfo hangPaymentInfo = new HangPaymentInfo();
                hangPaymentInfo.setUserId(v2PayInfo.getUserId());
                hangPaymentInfo.setHangOrderUid(v2PayInfo.getProductOrderId());
                hangPaymentInfo.setLocalOrderNo(v2PayInfo.getOrderNo());
                hangPaymentInfo.setPayAmount(v2PayInfo.getPayAmount());
                hangPaymentInfo.setPayTime(v2PayInfo.getDatetime());
                hangPaymentInfo.setPayMethodCode(MoneyUtil.parseInt(v2PayInfo.getPayMethodCode()));
                hangPaymentInfo.setPayMethod(v2PayInfo.getPayMethodName());
                hangPaymentInfo.setExternalOrderNo(v2PayInfo.getExtendOrderNo());
                hangPaymentInfos.add(hangPaymentInfo);
            }

            hangReceipt.setPayFlag(hangPaymentInfos.get(0).getPayMethodCode());
            hangReceipt.setPaymentInfo(JsonUtil.getGson().toJson(hangPaymentInfos));
        }

        return hangReceipt;
    }

    /**
     * 执行合并桌台操作.
     */
    public static void combineTables(SellingData sellingData, List<SdkRestaurantTable> sdkRestaurantTables, TableInputConfigVo tableInputConfigVo) {
        // The markNO is built from the tables, which sorts them in place. The combine ticket
        // carries a fresh sameId and batch uid from buildHangTicket.
        String markNo = buildTableNames(sdkRestaurantTables);
        HangOrderSender.send(buildHangTicket(HangJob.HANGACTION_COMBINE, markNo, sellingData, sdkRestaurantTables, tableInputConfigVo, 0L));
    }

    /**
     * 单桌台挂单时，按该桌台已有的挂单递增通知牌号；
     * 桌台下没有挂单且未开启保留通知牌号时，清空通知牌号.
     */
    private static void assignTableShowName(HangReceipt hangReceipt) {
        List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();

        // Only single-table receipts get numbered; receipts covering several tables keep their
        // show name.
        if (tables != null && tables.size() == 1) {
            SdkRestaurantTable table = tables.get(0);
            List<Long> tableCurrentHangOrderSets = RamStatic.customerCouponIds.get(table.getUid());
            if (ListUtils.isNotEmpty(tableCurrentHangOrderSets)) {
                if (TextUtils.isEmpty(hangReceipt.getShowName())) {
                    // This must run before this receipt's sameId is added to the table, so seq
                    // counts only the groups already there. The last group must exist in
                    // hangReceiptMap and be non-empty.
                    int seq = tableCurrentHangOrderSets.size();
                    String preNotifyNo = RamStatic.hangReceiptMap.get(tableCurrentHangOrderSets.get(seq - 1)).get(0).getShowName();
                    String nextNumber;
                    // The next number is the last group's number plus one, zero-padded to two
                    // digits. An empty or non-numeric previous name falls back to the group count
                    // plus one. Example: two groups, the last named 07, give 08; with an empty
                    // last name they give 03.
                    if (TextUtils.isEmpty(preNotifyNo)) {
                        nextNumber = String.format(Locale.CHINA, "%02d", seq + 1);
                    } else {
                        try {
                            int preIntVal = Integer.parseInt(preNotifyNo);
                            nextNumber = String.format(Locale.CHINA, "%02d", (preIntVal + 1));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            nextNumber = String.format(Locale.CHINA, "%02d", seq + 1);
                        }
                    }
                    hangReceipt.setShowName(nextNumber);
                    // The table object in the receipt gets the same number, so the receipt and the
                    // table show it alike.
                    table.setShowName(nextNumber);
                }
            } else {
                if (!FeatureSwitch.isShowNameKept()) {
                    hangReceipt.setShowName("");
                }
            }
        }
    }

    /**
     * 执行拆分桌台操作.
     */
    public static void splitTables(SellingData sellingData, List<SdkRestaurantTable> sdkRestaurantTables, TableInputConfigVo tableInputConfigVo) {
        // Split tickets carry markNO 0 and are always sent to the host, whatever hangMode is.
        HangOrderSender.send(buildHangTicket(HangJob.HANGACTION_SPLIT, "0", sellingData, sdkRestaurantTables, tableInputConfigVo, 0L));
    }

    /**
     * Decides whether the order voucher prints. printHangReceipt passes isReprint as
     * cantPrintVoucher, so reprints never print it. At least one of the kitchen, table or label
     * flags must be set, the receipt must be non-null with status 0, and both hang print switches
     * must be on.
     */
    private static boolean canHangReceipt(HangReceipt hangReceipt, boolean cantPrintVoucher, boolean print, boolean canPrintCookerTool, boolean canReprintVoucher) {
        return !cantPrintVoucher && (print || canPrintCookerTool || canReprintVoucher) && hangReceipt != null &&
                hangReceipt.getStatus() == 0 && FeatureSwitch.isHangPrintEnabled() && PosSettings.isHangOrderVoucherPrint();
    }

    /**
     * 保存挂单并更新桌台状态.
     */
    public static void hangHangReceipt(HangReceipt hangReceipt) {
        AppLogger.getInstance().log("ManagerHangReceipt hangHangReceipt markNO = " + hangReceipt.getMarkNO());
        // Numbering runs before the save so the number is persisted, and before the sameId is
        // added to the table mapping, as assignTableShowName requires.
        assignTableShowName(hangReceipt);

        Appointment appointment = RamStatic.sdkUserState.sellingData.appointment;
        if (appointment != null) {
            hangReceipt.setAppointmentUid(appointment.getUid());
        }

        // Saved through the DAO before any in-memory update, so the database holds the receipt
        // even if the area lookup below returns early.
        config.save(hangReceipt);

        List<SdkRestaurantTable> heldTables = hangReceipt.getSdkRestaurantTables();
        int totalCount = hangReceipt.getCnt();
        String datetime = hangReceipt.getDatetime();
        long hangReceiptSId = hangReceipt.getSameId();

        if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
            List<HangReceipt> hangReceipts = new ArrayList<>();
            hangReceipts.add(hangReceipt);

            // A new one-element group replaces anything already under this sameId.
            RamStatic.hangReceiptMap.put(hangReceiptSId, hangReceipts);

            if (ListUtils.isNotEmpty(heldTables)) {
                SdkRestaurantTable table = heldTables.get(0);

                // If the first table has no mapping, one new list holding the sameId is put under
                // every held table's uid, so combined tables share that list instance. Otherwise
                // the sameId is appended only to the first table's existing list.
                List<Long> tableHandings = RamStatic.customerCouponIds.get(table.getUid());
                if (tableHandings == null) {
                    List<Long> newTableHandings = new ArrayList<>();
                    newTableHandings.add(hangReceiptSId);
                    for (SdkRestaurantTable tbl : heldTables) {
                        RamStatic.customerCouponIds.put(tbl.getUid(), newTableHandings);
                    }
                } else {
                    tableHandings.add(hangReceiptSId);
                }

                SdkRestaurantArea myArea = null;
                List<SdkRestaurantTable> allTables = null;
                for (SdkRestaurantArea sdkRestaurantArea : RamStatic.restaurantAreas) {
                    if (sdkRestaurantArea.getUid() == table.getRestaurantAreaUid()) {
                        myArea = sdkRestaurantArea;
                        break;
                    }
                }

                // With no matching area the method returns here, which also skips adding the
                // receipt to RamStatic.hangReceipts and the notifier call at the end.
                if (myArea == null) {
                    return;
                }

                allTables = myArea.getSdkRestaurantTables();

                // Single table: showState 0 becomes 1 with the receipt's count, amount and time; 1
                // becomes 2, and 2 stays 2, both adding to the table's count and amount. These
                // three cases each give the table a new sameId, and service state becomes 2.
                // Example: a table at showState 1 with 2 people and 40.00 receiving 3 people and
                // 25.00 becomes showState 2 with 5 and 65.00.
                if (heldTables.size() == 1) {
                    for (SdkRestaurantTable t : allTables) {
                        if (t.getUid() == table.getUid()) {
                            if (t.getShowState() == 0) {
                                t.setShowState(1);
                                t.setCnt(totalCount);
                                t.setAmount(hangReceipt.getAmount());
                                t.setDatetime(datetime);
                                // 新开台位生成 sameId
                                t.setSameId(MoneyUtil.nextUid());
                                t.setShowName(hangReceipt.getShowName());
                            } else if (t.getShowState() == 1) {
                                t.setShowState(2);
                                t.setCnt(totalCount + t.getCnt());
                                t.setAmount(hangReceipt.getAmount().add(t.getAmount()));
                                t.setDatetime(datetime);
                                // 台位套台位生成 sameId
                                t.setSameId(MoneyUtil.nextUid());
                            } else if (t.getShowState() == 2) {
                                t.setCnt(totalCount + t.getCnt());
                                t.setAmount(hangReceipt.getAmount().add(t.getAmount()));
                                t.setDatetime(datetime);
                                t.setSameId(MoneyUtil.nextUid());
                            }

                            t.setServiceState(2);

                            break;
                        }
                    }
                } else {
                    // Several tables: each gets showState 3, its own count plus the receipt's, and
                    // the receipt's amount. The first held table is host, and the others carry its
                    // name in the combine message.
                    for (SdkRestaurantTable buyTable : heldTables) {
                        for (SdkRestaurantTable t : allTables) {
                            if (t.getUid() == buyTable.getUid()) {
                                t.setShowState(3);
                                t.setCnt(t.getCnt() + totalCount);
                                t.setAmount(hangReceipt.getAmount());
                                t.setDatetime(datetime);
                                boolean hangTable = table.getUid() == t.getUid();
                                t.setIsHost(hangTable);
                                t.setCombineMsg(hangTable ? "" : table.getName());
                                t.setServiceState(2);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The receipt goes into the flat list in both modes, then the notifier is told it was
        // saved.
        RamStatic.hangReceipts.add(hangReceipt);

        HangReceiptNotifier.onHangReceiptSaved(hangReceipt);
    }

    /**
     * Converts a socket hang order into a HangReceipt with products, tables, customer, guiders,
     * coupons and expected promotions, without saving. isTakeOut true sets the people count to 0.
     * Unlike fromSocketOrder it rebuilds expected promotions by promotion uid, and the socket
     * order's expected promotions can be replaced in place.
     */
    public static HangReceipt toHangReceipt(SocketHangOrder hangOrderFromSocket, boolean isTakeOut) {
        List<SocketHangOrderItem> socketHangOrderItems = hangOrderFromSocket.getItems();
        List<Product> itemList = new ArrayList<>();
        ProductTable productTable = ProductTable.getInstance();
        // Starts true when the socket order brings expected promotions. Any item with a package
        // turns it false, after which grouped items without a package are rebuilt into baskets.
        // The flag is read per item in order, so grouped items seen before the first packaged item
        // are not collected when the order arrived with promotions.
        boolean needOriginExpectRule = ListUtils.isNotEmpty(hangOrderFromSocket.getExpectPromotions());

        // 重建market basket
        Map<Long, List<BasketItem>> map = new HashMap<>();
        for (SocketHangOrderItem socketHangOrderItem : socketHangOrderItems) {
            AppLogger.debug("77889ZZZZ socketHangOrderItem.n = " + socketHangOrderItem.getProductName());
            List<SdkProduct> sdkProducts = productTable.listByWhere("uid=?", new String[]{"" + socketHangOrderItem.getProductUid()});
            AppLogger.debug("sdkProducts.s = " + sdkProducts.size());
            SdkProduct sdkProduct;
            // A product found locally gets the specified price, or the selling price when none,
            // written onto the object the table query returned. A missing product becomes a
            // placeholder with the item's uid, named as the seat fee for the fixed seat-fee uid
            // and by the item name otherwise.
            if (sdkProducts.size() > 0) {
                sdkProduct = sdkProducts.get(0);
                BigDecimal sellPrice = socketHangOrderItem.getSpecifiedPrice();
                if (sellPrice != null) {
                    sdkProduct.setSellPrice(sellPrice);
                } else {
                    sdkProduct.setSellPrice(socketHangOrderItem.getProductSellingPrice());
                }

                AppLogger.debug("sdkProduct.n = " + sdkProduct.getName());
            } else {
                sdkProduct = new SdkProduct(socketHangOrderItem.getProductUid());

                if (socketHangOrderItem.getProductUid() == 999912388869479999L) {
                    sdkProduct.setName(ManagerApp.getInstance().getString(R.string.seat_fee_str));
                } else {
                    sdkProduct.setName(socketHangOrderItem.getProductName());
                }

                BigDecimal sellPrice = socketHangOrderItem.getSpecifiedPrice();
                if (sellPrice != null) {
                    sdkProduct.setSellPrice(sellPrice);
                } else {
                    sdkProduct.setSellPrice(socketHangOrderItem.getProductSellingPrice());
                }
                sdkProduct.setBuyPrice(socketHangOrderItem.getProductBuyingPrice());
                sdkProduct.setBarcode("");
            }

            // The socket buying price wins; otherwise an existing price is kept and a missing one
            // becomes zero.
            BigDecimal productBuyingPrice = socketHangOrderItem.getProductBuyingPrice();
            if (productBuyingPrice != null) {
                sdkProduct.setBuyPrice(productBuyingPrice);
            } else {
                if (sdkProduct.getBuyPrice() == null) {
                    sdkProduct.setBuyPrice(BigDecimal.ZERO);
                }
            }

            Product product = new Product(sdkProduct, socketHangOrderItem.getQuantity());
            product.setUid(socketHangOrderItem.getUid());
            product.setRemarks(socketHangOrderItem.getRemark());

            List<SdkProductAttribute> attributes = convertAttributes(socketHangOrderItem.getExistingRemarks());
            BigDecimal attrAmount = BigDecimal.ZERO;
            if (ListUtils.isNotEmpty(attributes)) {
                for (SdkProductAttribute attribute : attributes) {
                    attrAmount = attrAmount.add(MoneyUtil.toBigDecimal(attribute.getAttributeValue()));
                }
            }
            product.setTags(attributes);

            // A negative socket discount means type 1 and is stored negated; zero or positive
            // means type 0, kept as sent. toSocketHangOrder applies the reverse sign.
            product.setManualDiacountType(socketHangOrderItem.getDiscount().signum() >= 0 ? 0 : 1);
            product.setManualDiscount(socketHangOrderItem.getDiscount().signum() >= 0 ? socketHangOrderItem.getDiscount() : socketHangOrderItem.getDiscount().negate());

            BigDecimal amount = sdkProduct.getSellPrice().multiply(product.getQty());
            if (product.getManualDiscount().compareTo(MoneyUtil.FULL_DISCOUNT) != 0) {
                amount = amount.multiply(product.getManualDiscount()).divide(MoneyUtil.FULL_DISCOUNT);
            }

            if (attrAmount.compareTo(BigDecimal.ZERO) != 0) {
                amount = amount.add(attrAmount.multiply(product.getQty()));
            }

            product.setHangItemUid(socketHangOrderItem.getUid());
            product.setHangReceiptUid(hangOrderFromSocket.getUid());
            product.setAmount(amount);

            List<Long> guiderUids = socketHangOrderItem.getGuiderUids();
            if (ListUtils.isNotEmpty(guiderUids)) {
                List<SdkGuider> guiders = new ArrayList<>(guiderUids.size());
                for (Long uid : guiderUids) {
                    guiders.addAll(SdkGuiderDao.getInstance().query("uid=?", new String[]{"" + uid}));
                }

                product.setSdkGuiders(guiders);
            }

            // Tax fee, net amount, group uids and promotion uid come straight from the socket
            // item, and setAmount here puts the item's net amount on the product.
            product.setTaxFee(socketHangOrderItem.getTaxFee());
            product.setAmount(socketHangOrderItem.getNetAmount());
            product.setGroupUid(socketHangOrderItem.getGroupUId());
            product.setGroupBatchUId(socketHangOrderItem.getGroupBatchUId());
            product.setPromotionUid(socketHangOrderItem.getPromotionUid());
            if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                product.setTicketItemPackage(JsonUtil.getGson().fromJson(socketHangOrderItem.getPackage(), TicketItemPackage.class));
            }
            // A non-zero gift parent uid marks the product as a manual gift.
            product.setGiftParentProductUid(socketHangOrderItem.getGiftParentProductUid());
            if (socketHangOrderItem.getGiftParentProductUid() != 0) {
                product.setManualGift(true);
            }

            // 第三方优惠券接入，构建 UsePrepareCouponV2
            UsePrepareCouponV2 usePrepareCouponV2 = toUsePrepareCoupon(socketHangOrderItem.getThirdCoupon());
            if (usePrepareCouponV2 != null) {
                product.setUsePrepareCouponV2(usePrepareCouponV2);
                product.setThirdPartyCoupon(usePrepareCouponV2.getPrepareCoupon());
            }

            if(!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                needOriginExpectRule = false;
            }

            // Grouped items without a package become basket items keyed by group uid, and the
            // product's promotion uid is replaced by the one PromotionComboGroupDao returns for
            // that group.
            if (!needOriginExpectRule && socketHangOrderItem.getGroupUId() > 0 && TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                BasketItem basketItem = BasketItemBuilder.build(product, hangOrderFromSocket.getSdkCustomer());
                if (basketItem != null) {
                    long groupUid = socketHangOrderItem.getGroupUId();
                    if (map.containsKey(groupUid)) {
                        map.get(groupUid).add(basketItem);
                    } else {
                        List<BasketItem> marketBasketItems = new ArrayList<>();
                        marketBasketItems.add(basketItem);
                        map.put(groupUid, marketBasketItems);
                    }

                    product.setPromotionUid(PromotionComboGroupDao.getInstance().getPromotionUid(groupUid));
                }
            }

            itemList.add(product);
        }

        List<BasketSnapshot> expectedPromotions = new ArrayList<>();
        // Groups with a promotion uid above 0 become BasketSnapshots. The list replaces the socket
        // order's expected promotions, even if it ends up empty, and the flag is set so the
        // receipt takes them.
        if (map.size() > 0) {
            for (long gu : map.keySet()) {
                BasketSnapshot basketSnapshot = new BasketSnapshot();
                long promotionUid = PromotionComboGroupDao.getInstance().getPromotionUid(gu);
                if (promotionUid > 0) {
                    basketSnapshot.setPromotionUid(promotionUid);
                    basketSnapshot.setBasketItems(map.get(gu));
                    expectedPromotions.add(basketSnapshot);
                }
            }

            hangOrderFromSocket.setExpectPromotions(expectedPromotions);
            needOriginExpectRule = true;
        }

        // Tables get the socket area's name, uid and seating fee name when both an area and at
        // least one table are present.
        List<SdkRestaurantTable> tables = hangOrderFromSocket.getSdkRestaurantTables();
        SdkRestaurantArea restaurantArea = hangOrderFromSocket.getSdkRestaurantArea();
        if (restaurantArea != null && tables != null && tables.size() > 0) {
            for (SdkRestaurantTable table : tables) {
                table.setRestaurantAreaName(restaurantArea.getName());
                table.setRestaurantAreaUid(restaurantArea.getUid());
                table.setAreaSeatingFeeName(restaurantArea.getSeatingFeeName());
            }
        }

        HangReceipt hangReceipt = new HangReceipt(hangOrderFromSocket.getUid(), hangOrderFromSocket.getDatetime(), hangOrderFromSocket.getMarkNO(), itemList, hangOrderFromSocket.getSdkCustomer(), tables);
        hangReceipt.setAmount(hangOrderFromSocket.getNetAmount());
        hangReceipt.setFlag(hangOrderFromSocket.getFlag());
        hangReceipt.setServingTime(hangOrderFromSocket.getServingTime());
        hangReceipt.setCashierUid(hangOrderFromSocket.getCashierUid());
        if (isTakeOut) {
            hangReceipt.setCnt(0);
        } else {
            hangReceipt.setCnt(hangOrderFromSocket.getCount());
        }

        hangReceipt.setSameId(hangOrderFromSocket.getSameId());
        hangReceipt.setRemark(hangOrderFromSocket.getRemark());
        hangReceipt.setCID(hangOrderFromSocket.getCID());
        hangReceipt.setEdition(hangOrderFromSocket.getEdition());
        hangReceipt.setCustomerPromotionInfo(hangOrderFromSocket.getCustomerPromotionInfo());
        if (hangOrderFromSocket.getExpectedPromotionRule() != null) {
            hangReceipt.setExpectedRule(hangOrderFromSocket.getExpectedPromotionRule());
        }

        if (needOriginExpectRule) {
            hangReceipt.setExpectPromotions(hangOrderFromSocket.getExpectPromotions());
        }
        hangReceipt.setDiscount(hangOrderFromSocket.getDiscount());
        List<SdkSaleGuider> saleGuiderList = hangOrderFromSocket.getSaleGuiderList();
        hangReceipt.setSaleGuiderList(saleGuiderList);
        hangReceipt.setShowName(hangOrderFromSocket.getShowName());
        // The receipt's guider is the cached guider whose uid equals the first sale guider's uid.
        // A uid of 0 or an empty cache leaves it unset.
        if (ListUtils.isNotEmpty(saleGuiderList)) {
            long sellerUid = saleGuiderList.get(0).getGuiderUid();
            if (sellerUid != 0 && ListUtils.isNotEmpty(RamStatic.guiders)) {
                for (SdkGuider sdkGuider : RamStatic.guiders) {
                    if (sdkGuider.getUid() == sellerUid) {
                        hangReceipt.setSdkGuider(sdkGuider);
                        break;
                    }
                }
            }
        }

        // 重开功能
        hangReceipt.setOriginalOrderUid(hangOrderFromSocket.getOriginalOrderUid());

        // 自助点餐
        hangReceipt.setSelfServiceOrderId(hangOrderFromSocket.getSelfServiceOrderId());
        hangReceipt.setSelfOrderNo(hangOrderFromSocket.getSelfServiceOrderNo());

        //服务费
        hangReceipt.setServiceFee(hangOrderFromSocket.getServiceFee());
        return hangReceipt;
    }

    /** 将网络挂单转换成本地挂单并保存，同时更新桌台的显示状态。 */
    public static void applyHangOrder(SocketHangOrder socketHangOrder) {
        // The receipt's item rows are deleted and rewritten from the socket order, and its stored
        // amount is updated through HangReceiptDao.updateAmount.
        HangReceipt hangReceipt = toHangReceipt(socketHangOrder, false);
        HangOrderItemDao.getInstance().deleteByReceipt(hangReceipt);

        for (Product product : hangReceipt.getProducts()) {
            HangOrderItemDao.getInstance().insertProduct(product);
        }

        HangReceiptDao.getInstance().updateAmount(hangReceipt, hangReceipt.getAmount());
        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        int customerCount = hangReceipt.getCnt();
        String hangTime = hangReceipt.getDatetime();
        long sameId = hangReceipt.getSameId();

        if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
            //餐台列表
            List<HangReceipt> sameHangReceipts = RamStatic.hangReceiptMap.get(sameId);
            // If the receipt is already in its sameId group, the in-memory copy gets the new
            // products and amount, every table's state is recomputed, and the method stops there.
            boolean alreadyHung = false;
            if (ListUtils.isNotEmpty(sameHangReceipts)) {
                for (HangReceipt sameHangReceipt : sameHangReceipts) {
                    if (sameHangReceipt.getUid() == hangReceipt.getUid()) {
                        sameHangReceipt.setProducts(hangReceipt.getProducts());
                        sameHangReceipt.setAmount(hangReceipt.getAmount());
                        alreadyHung = true;
                    }
                }
            }
            if (alreadyHung) {
                refreshTableStatuses();
                return;
            }
            // A receipt without tables goes only into the flat list.
            if (!ListUtils.isNotEmpty(sdkRestaurantTables)) {
                RamStatic.hangReceipts.add(hangReceipt);
                return;
            }
            SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(0);

            //查找第一张桌台所在的区域
            SdkRestaurantArea sdkRestaurantArea = null;
            for (SdkRestaurantArea area : RamStatic.restaurantAreas) {
                if (area.getUid() == sdkRestaurantTable.getRestaurantAreaUid()) {
                    sdkRestaurantArea = area;
                    break;
                }
            }

            // With no matching area the method returns without adding the receipt to the flat
            // list.
            if (sdkRestaurantArea == null) {
                return;
            }

            List<SdkRestaurantTable> sdkRestaurantTables1 = sdkRestaurantArea.getSdkRestaurantTables();
            //有餐台，但是，单台或多台
            if (sdkRestaurantTables.size() == 1) {  // 1 单餐台
                for (SdkRestaurantTable sdkRestaurantTable1 : sdkRestaurantTables1) {
                    if (sdkRestaurantTable1.getUid() == sdkRestaurantTable.getUid()) {
                        int showstate = sdkRestaurantTable1.getShowState();
                        if (showstate == 0) {
                            sdkRestaurantTable1.setShowState(1);
                            sdkRestaurantTable1.setCnt(customerCount);
                            sdkRestaurantTable1.setAmount(hangReceipt.getAmount());
                            sdkRestaurantTable1.setDatetime(hangTime);
                            sdkRestaurantTable1.setSameId(MoneyUtil.generateSameId());
                            sdkRestaurantTable1.setShowName(hangReceipt.getShowName());
                        } else if (showstate == 1) {
                            sdkRestaurantTable1.setShowState(2);
                            sdkRestaurantTable1.setCnt(customerCount + sdkRestaurantTable1.getCnt());
                            sdkRestaurantTable1.setAmount(hangReceipt.getAmount().add(sdkRestaurantTable1.getAmount()));
                            sdkRestaurantTable1.setDatetime(hangTime);
                            sdkRestaurantTable1.setSameId(MoneyUtil.generateSameId());
                        } else if (showstate == 2) {
                            sdkRestaurantTable1.setCnt(customerCount + sdkRestaurantTable1.getCnt());
                            sdkRestaurantTable1.setAmount(hangReceipt.getAmount().add(sdkRestaurantTable1.getAmount()));
                            sdkRestaurantTable1.setDatetime(hangTime);
                            sdkRestaurantTable1.setSameId(MoneyUtil.generateSameId());
                        }
                        sdkRestaurantTable1.setServiceState(2);
                        break;
                    }
                }
            } else {   //合桌
                for (SdkRestaurantTable restaurantTable : sdkRestaurantTables) {
                    for (SdkRestaurantTable sdkRestaurantTable1 : sdkRestaurantTables1) {
                        if (sdkRestaurantTable1.getUid() == restaurantTable.getUid()) {
                            sdkRestaurantTable1.setShowState(3);
                            sdkRestaurantTable1.setCnt(sdkRestaurantTable1.getCnt() + customerCount);
                            sdkRestaurantTable1.setAmount(hangReceipt.getAmount());
                            sdkRestaurantTable1.setDatetime(hangTime);
                            boolean isHost = sdkRestaurantTable.getUid() == sdkRestaurantTable1.getUid();
                            sdkRestaurantTable1.setIsHost(isHost);
                            sdkRestaurantTable1.setCombineMsg(
                                    isHost
                                            ? ""
                                            : sdkRestaurantTable.getName()
                            );
                            sdkRestaurantTable1.setServiceState(2);
                            break;
                        }
                    }
                }
            }
        }
        // Without areas, this and the database writes above are the only steps.
        RamStatic.hangReceipts.add(hangReceipt);
    }

    /** 将网络挂单的商品明细项转换成本地数据库能存储的商品对象 */
    public static Product toProduct(SocketHangOrderItem socketHangOrderItem) {
        // Converts one socket item into a Product; fromSocketOrder uses it for every item. A
        // locally found product keeps its own sell price unless a specified price is sent. A
        // missing one becomes a placeholder named as the table fee for the fixed seat-fee uid, or
        // as a no-code product otherwise, priced at the specified price or zero, with stock one.
        AppLogger.log("77889XXXX socketHangOrderItem.n = " + socketHangOrderItem.getProductName());
        SdkProduct sdkProduct2Product;
        List<SdkProduct> sdkProducts = ProductTable.getInstance().listByWhere("uid=?", new String[]{"" + socketHangOrderItem.getProductUid()});
        AppLogger.log("sdkProducts.s = " + sdkProducts.size());

        if (sdkProducts.size() > 0) {
            sdkProduct2Product = sdkProducts.get(0);
            BigDecimal mSpecifiedPrice = socketHangOrderItem.getSpecifiedPrice();
            if (mSpecifiedPrice != null) {
                sdkProduct2Product.setSellPrice(mSpecifiedPrice);
            }
        } else {
            // 本地没有该商品，用SocketHangOrderItem的信息组装一个
            sdkProduct2Product = new SdkProduct(socketHangOrderItem.getProductUid());
            if (socketHangOrderItem.getProductUid() == 999912388869479999L) {
                sdkProduct2Product.setName(ManagerApp.getInstance().getString(R.string.table_fee));
            } else {
                AppLogger.log("socketHangOrderItem2Product = null");
                sdkProduct2Product.setName(ManagerApp.getInstance().getString(R.string.no_code_product));
            }

            BigDecimal sp =  socketHangOrderItem.getSpecifiedPrice();
            sdkProduct2Product.setSellPrice(sp != null ? sp : BigDecimal.ZERO);
            sdkProduct2Product.setBarcode("");
            sdkProduct2Product.setIsPoint(0);
            sdkProduct2Product.setStock(BigDecimal.ONE);
        }

        BigDecimal mProductBuyingPrice =  socketHangOrderItem.getProductBuyingPrice();
        if (mProductBuyingPrice != null) {
            sdkProduct2Product.setBuyPrice(mProductBuyingPrice);
        } else if(sdkProduct2Product.getBuyPrice() == null) {
            sdkProduct2Product.setBuyPrice(BigDecimal.ZERO);
        }

        AppLogger.log("sdkProduct.n = " + sdkProduct2Product.getName());

        Product product = new Product(sdkProduct2Product, socketHangOrderItem.getQuantity());
        product.setUid(socketHangOrderItem.getUid());
        product.setRemarks(socketHangOrderItem.getRemark());
        product.setTags(convertAttributes(socketHangOrderItem.getExistingRemarks()));
        // The sign of the socket discount picks the discount type, and MoneyUtil.toDiscountRate
        // turns the signed value into the rate stored on the product.
        product.setManualDiacountType(socketHangOrderItem.getDiscount().signum() >= 0 ? 0 : 1);

        BigDecimal discount = MoneyUtil.toDiscountRate(socketHangOrderItem.getDiscount());
        product.setManualDiscount(discount);
        // The socket net amount is used when present; otherwise sell price times quantity times
        // rate, divided by MoneyUtil.HUNDRED.
        if (socketHangOrderItem.getNetAmount() != null) {
            product.setAmount(socketHangOrderItem.getNetAmount());
        } else {
            product.setAmount(sdkProduct2Product.getSellPrice().multiply(product.getQty()).multiply(discount).divide(MoneyUtil.HUNDRED));
        }

        product.setFlag(socketHangOrderItem.getFlag());
        product.setServingTime(socketHangOrderItem.getServingtime());
        product.setHangItemUid(socketHangOrderItem.getUid());
        product.setHangReceiptUid(socketHangOrderItem.getOrderUid());

        List<Long> sdkGuiderUids = socketHangOrderItem.getGuiderUids();
        if (ListUtils.isNotEmpty(sdkGuiderUids)) {
            List<SdkGuider> sdkGuiderList = new ArrayList<>(sdkGuiderUids.size());
            for (Long uid : sdkGuiderUids) {
                List<SdkGuider> sdkGuiderList1 = SdkGuiderDao.getInstance().listByWhere("uid=?", new String[]{"" + uid});
                sdkGuiderList.addAll(sdkGuiderList1);
            }
            product.setSdkGuiders(sdkGuiderList);
        }

        product.setDisableMergeAndSplit(socketHangOrderItem.isDisableMergeAndSplit() ? 1 : 0);

        product.setGroupUid(socketHangOrderItem.getGroupUId());
        product.setGroupBatchUId(socketHangOrderItem.getGroupBatchUId());
        product.setPromotionUid(socketHangOrderItem.getPromotionUid());
        if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
            product.setTicketItemPackage(JsonUtil.getGson().fromJson(socketHangOrderItem.getPackage(), TicketItemPackage.class));
        }
        // The manual-gift flag is taken from the item and forced true when a gift parent uid is
        // set.
        product.setManualGift(socketHangOrderItem.getManualGift());
        product.setGiftParentProductUid(socketHangOrderItem.getGiftParentProductUid());
        if (socketHangOrderItem.getGiftParentProductUid() != 0) {
            product.setManualGift(true);
        }

        // For a third-party coupon, the business uid of the first discount entry for this
        // product's uid is stored, which findMatchingThirdPartyCoupon later requires to match.
        UsePrepareCouponV2 usePrepareCouponV2 = toUsePrepareCoupon(socketHangOrderItem.getThirdCoupon());
        if (usePrepareCouponV2 != null) {
            product.setUsePrepareCouponV2(usePrepareCouponV2);
            product.setThirdPartyCoupon(usePrepareCouponV2.getPrepareCoupon());
            List<ThirdPartyCouponDiscountInfoV2> discountInfoList = usePrepareCouponV2.getPrepareCoupon().getDiscountInfo();
            if (ListUtils.isNotEmpty(discountInfoList)) {
                for (ThirdPartyCouponDiscountInfoV2 discountInfo : discountInfoList) {
                    if (discountInfo != null && discountInfo.getProductUid() == product.getSdkProduct().getUid()) {
                        product.setBusinessUid(discountInfo.getBusinessUid());
                        break;
                    }
                }
            }
        }

        return product;
    }

    /** 将本地数据库能存储的挂单转换成网络挂单 */
    public static SocketHangOrder toSocketHangOrder(HangReceipt hangReceipt, int queueNumber) {
        // Converts a stored receipt into a SocketHangOrder for sending. The customer discount
        // defaults to 100 and comes from the customer's category when the category uid is
        // non-zero, otherwise from the customer.
        SdkCustomer sdkCustomer = hangReceipt.getSdkCustomer();
        BigDecimal mAmount = new BigDecimal(100);
        if (sdkCustomer != null) {
            SdkCustomerCategory sc = sdkCustomer.getSdkCustomerCategory();
            mAmount = sc != null && sc.getUid() != 0 ? sc.getDiscount() : sdkCustomer.getDiscount();
        }

        List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<>();
        long hangReceiptUid = hangReceipt.getUid();
        List<Product> products = hangReceipt.getProducts();
        BigDecimal taxFee = BigDecimal.ZERO;

        List<BasketItem> basketItems = new ArrayList<>();
        for (Product product : products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            AppLogger.log("999000 dst = " + product.getManualDiscount());

            List<SdkProductAttribute4Hang> attributes4Hang = new ArrayList<>();
            List<SdkProductAttribute> tags = product.getTags();
            if (tags != null && tags.size() > 0) {
                for (SdkProductAttribute tag : tags) {
                    SdkProductAttribute4Hang sdkProductAttribute4Hang = new SdkProductAttribute4Hang(tag);
                    attributes4Hang.add(sdkProductAttribute4Hang);
                }
            }

            List<Long> guiderUids = new ArrayList<>();
            List<SdkGuider> sdkGuiders = product.getSdkGuiders();
            if (ListUtils.isNotEmpty(sdkGuiders)) {
                for (SdkGuider guider : sdkGuiders) {
                    guiderUids.add(guider.getUid());
                }
            }
            // The receipt's guider is added to each item's guider uids when not already there.
            SdkGuider guider = hangReceipt.getSdkGuider();
            if (guider != null && !guiderUids.contains(guider.getUid())) {
                guiderUids.add(guider.getUid());
            }

            boolean manualGift = product.isManualGift();
            // The manual discount is sent negated for type 1, the reverse of toHangReceipt. The
            // item uid is set to the product's hang item uid just below.
            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(product.getManualDiacountType() == 0 ? product.getManualDiscount() : product.getManualDiscount().negate(),
                    mAmount, product.getAmount(), null, hangReceiptUid, sdkProduct.getBuyPrice(), sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(), sdkProduct.getName(), sdkProduct.getSellPrice(), sdkProduct.getUid(), product.getPromotionUid(), product.getQty(), MoneyUtil.generateSameId(), product.getRemarks(), attributes4Hang, 0, null, guiderUids, manualGift);
            socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
            socketHangOrderItem.setFlag(product.getFlag());
            socketHangOrderItem.setServingtime(product.getServingTime());
            socketHangOrderItem.setUid(product.getHangItemUid());
            socketHangOrderItem.setTaxFee(product.getTaxFee());
            socketHangOrderItem.setGroupUId(product.getGroupUid());
            socketHangOrderItem.setGroupBatchUId(product.getGroupBatchUId());
            if (product.getTicketItemPackage() != null) {
                socketHangOrderItem.setPackage(JsonUtil.getGson().toJson(product.getTicketItemPackage()));
            }
            socketHangOrderItem.setPromotionalPrice(product.getDiscountedSellPrice());
            socketHangOrderItem.setGiftParentProductUid(product.getGiftParentProductUid());

            // 添加第三方导入的优惠券
            SocketThirdCouponInfo couponInfo = getThirdPartyCoupon(product);
            if (couponInfo != null) {
                socketHangOrderItem.setThirdCoupon(couponInfo);
            }

            socketHangOrderItems.add(socketHangOrderItem);

            // Basket items are collected only when the receipt has no expected promotions; they
            // feed the combo groups built below.
            if (ListUtils.isEmpty(hangReceipt.getExpectPromotions())) {
                BasketItem basketItem = BasketItemBuilder.buildBasketItem(product, sdkCustomer);
                if (basketItem != null) {
                    basketItems.add(basketItem);
                }
            }
        }

        // taxFee stays zero in this method, so the sent total equals the receipt amount.
        BigDecimal total = taxFee.add(hangReceipt.getAmount());
        // The flag must be non-null, and any value other than 5 is sent as 0.
        Integer flag = hangReceipt.getFlag();
        if (flag.intValue() != 5) {
            flag = 0;
        }

        SocketHangOrder socketHangOrder = new SocketHangOrder(hangReceipt.getCashierUid(), hangReceipt.getDatetime(), hangReceipt.getDiscount(), null, socketHangOrderItems, 0, null, null, total, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, hangReceipt.getMarkNO(), hangReceiptUid, sdkCustomer, hangReceipt.getSdkRestaurantTables(), hangReceipt.getCnt(), hangReceipt.getSameId(), flag, null);
        socketHangOrder.setRemark(hangReceipt.getRemark());
        // The client id comes from PushManager for the application context.
        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        socketHangOrder.setTaxFee(hangReceipt.getTaxFee());
        socketHangOrder.setServiceFee(hangReceipt.getServiceFee());
        socketHangOrder.setWebOrderNo(hangReceipt.getWebOrderNo());
        socketHangOrder.setShowName(hangReceipt.getShowName());
        socketHangOrder.setPayFlag(hangReceipt.getPayFlag());
        socketHangOrder.setPaymentInfo(hangReceipt.getPaymentInfo());
        socketHangOrder.setSelfServiceOrderId(hangReceipt.getSelfServiceOrderId());
        socketHangOrder.setSelfServiceOrderNo(hangReceipt.getSelfOrderNo());
        socketHangOrder.setCustomerPromotionInfo(hangReceipt.getCustomerPromotionInfo());
        socketHangOrder.setExpectedPromotionRule(hangReceipt.getExpectedRule());

        // 区域挂单处理
        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        // The area is sent as a fresh object carrying only the name and uid of the first table's
        // area, or uid 0 when no area matches or there are no tables.
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() != 0) {
            SdkRestaurantArea usedArea = new SdkRestaurantArea(0L);
            for (SdkRestaurantArea restaurantArea : RamStatic.restaurantAreas) {
                if (restaurantArea.getUid() == sdkRestaurantTables.get(0).getRestaurantAreaUid()) {
                    usedArea = restaurantArea;
                    break;
                }
            }

            SdkRestaurantArea area = new SdkRestaurantArea(0L);
            if (usedArea.getUid() != 0) {
                area.setName(usedArea.getName());
                area.setUid(usedArea.getUid());
            }
            socketHangOrder.setSdkRestaurantArea(area);
        } else {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
        }

        // Stored expected promotions are sent as they are; otherwise the current selling state
        // builds combo groups from the collected basket items.
        if (ListUtils.isNotEmpty(hangReceipt.getExpectPromotions())) {
            socketHangOrder.setExpectPromotions(hangReceipt.getExpectPromotions());
        } else if (basketItems.size() > 0) {
            socketHangOrder.setExpectPromotions(RamStatic.sdkUserState.buildComboGroups(basketItems));
        }

        socketHangOrder.setSaleGuiderList(hangReceipt.getSaleGuiderList());

        return socketHangOrder;
    }

    /** 转换第三方优惠券 */
    public static UsePrepareCouponV2 toUsePrepareCoupon(SocketThirdCouponInfo socketThirdCouponInfo) {
        // Rebuilds a prepared coupon from a socket coupon, the reverse of buildThirdCouponInfo.
        // Null input or no coupon code gives null.
        if (socketThirdCouponInfo == null) {
            return null;
        }

        final SocketCommonCouponItem commonCouponItem = socketThirdCouponInfo.getCommonCouponItem();
        // The common item's coupon code is preferred; the top-level code is used when the item is
        // missing or its code is empty.
        String couponCode = commonCouponItem != null && !TextUtils.isEmpty(commonCouponItem.getCouponCode())
                ? commonCouponItem.getCouponCode()
                : socketThirdCouponInfo.getCode();
        if (TextUtils.isEmpty(couponCode)) {
            return null;
        }

        // Without a common item, text fields become empty strings, amounts zero and discount info
        // an empty list, while the name comes from the caption and the consume limits from the
        // top-level fields.
        int couponType = commonCouponItem != null && commonCouponItem.getCouponType() != null
                ? commonCouponItem.getCouponType()
                : 0;
        String discountType = commonCouponItem == null ? "" : nullToEmpty(commonCouponItem.getDiscountType());
        int discountCode = parseIntOrZero(commonCouponItem == null ? null : commonCouponItem.getDiscountCode());
        String couponGroupName = commonCouponItem == null ? "" : nullToEmpty(commonCouponItem.getCouponGroupName());
        String type = commonCouponItem == null ? "" : nullToEmpty(commonCouponItem.getType());
        String couponOrderNo = commonCouponItem == null ? "" : nullToEmpty(commonCouponItem.getCouponOrderNo());
        String couponName = commonCouponItem == null
                ? nullToEmpty(socketThirdCouponInfo.getCaption())
                : nullToEmpty(commonCouponItem.getCouponName());
        String couponEndTime = commonCouponItem == null ? "" : nullToEmpty(commonCouponItem.getCouponEndTime());
        int minConsume = commonCouponItem != null && commonCouponItem.getMinConsume() != null
                ? commonCouponItem.getMinConsume()
                : socketThirdCouponInfo.getMinConsume();
        int maxConsume = commonCouponItem != null && commonCouponItem.getMaxConsume() != null
                ? commonCouponItem.getMaxConsume()
                : socketThirdCouponInfo.getMaxConsume();
        BigDecimal totalAmount = commonCouponItem == null ? BigDecimal.ZERO : nullToZero(commonCouponItem.getTotalAmount());
        BigDecimal dealValue = commonCouponItem == null ? BigDecimal.ZERO : nullToZero(commonCouponItem.getDealValue());
        BigDecimal bookAmount = commonCouponItem == null ? BigDecimal.ZERO : nullToZero(commonCouponItem.getBookAmount());
        BigDecimal overFlowAmount = commonCouponItem == null ? BigDecimal.ZERO : nullToZero(commonCouponItem.getOverFlowAmount());
        BigDecimal originalPrice = commonCouponItem == null ? BigDecimal.ZERO : nullToZero(commonCouponItem.getOriginalPrice());
        BigDecimal discountAmount = commonCouponItem == null ? BigDecimal.ZERO : nullToZero(commonCouponItem.getDiscountAmount());
        List<ThirdPartyCouponDiscountInfoV2> discountInfoList = parseDiscountInfo(
                commonCouponItem == null ? null : commonCouponItem.getDiscountInfo()
        );

        PrepareCouponResponse prepareCoupon = new PrepareCouponResponse(
                couponCode,
                couponType,
                discountType,
                discountCode,
                couponGroupName,
                type,
                couponOrderNo,
                couponName,
                couponEndTime,
                "",
                minConsume,
                maxConsume,
                totalAmount,
                dealValue,
                "",
                bookAmount,
                overFlowAmount,
                originalPrice,
                discountAmount,
                discountInfoList
        );
        // A missing use quantity falls back to maxConsume.
        int useQuantity = socketThirdCouponInfo.getUseQuantity() != null
                ? socketThirdCouponInfo.getUseQuantity()
                : maxConsume;

        return new UsePrepareCouponV2(prepareCoupon, useQuantity, socketThirdCouponInfo.getPaymethodCode());
    }

    //挂单处理类

    /**
     * 将挂单添加到挂单列表
     */
    private static void addHangReceipt(HangReceipt receipt, boolean isOnline) {

        AppLogger.getInstance().write("ManagerHangReceipt addHangReceipt isOnline = " + isOnline + "，" + receipt.toString());

        SdkRestaurantArea sdkRestaurantArea = null;
        SdkCustomer customer = receipt.getSdkCustomer();

        // Saved before any pricing. refreshReceiptProducts saves the repriced version of each
        // group member afterwards.
        config.save(receipt);

        if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {

            // Table mode: the receipt joins its sameId group, which is created when missing, and
            // the whole group is repriced together.
            List<HangReceipt> hangReceipts = RamStatic.hangReceiptMap.get(receipt.getSameId());
            if (hangReceipts == null) {
                hangReceipts = new ArrayList<>();
                hangReceipts.add(receipt);
                RamStatic.hangReceiptMap.put(receipt.getSameId(), hangReceipts);
            } else {
                hangReceipts.add(receipt);
            }

            List<Product> allProductList = new LinkedList<>();

            // Applied promotions are reset and each receipt's expected promotions are appended to
            // the selling state before pricing.
            RamStatic.sdkUserState.state.appliedPromotions = new ArrayList<>(1);

            List<Product> products;
            for (HangReceipt hangReceipt : hangReceipts) {
                products = hangReceipt.getProducts();
                for (Product product : products) {
                    product.setHangReceiptUid(hangReceipt.getUid());
                }
                allProductList.addAll(products);

                // The receipt's own customer is used; if it has none, the first customer found in
                // the group.
                if (customer == null && hangReceipt.getSdkCustomer() != null) {
                    customer = hangReceipt.getSdkCustomer();
                }

                addExpectPromotions(hangReceipt);
            }

            BasketItemBuilder basketItemBuilder;
            // Online additions price with mode 2 and local ones with mode 1, the same split
            // updateHangReceiptGroup makes.
            if (isOnline) {
                basketItemBuilder = BasketItemBuilder.create(2);
            } else {
                basketItemBuilder = BasketItemBuilder.create(1);
            }
            SellingManager.applyCustomer(customer);
            DiscountResult afterRefreshPromotionRusultBasketItems = basketItemBuilder.calculate(allProductList, customer, false);
            ProductGroupSummary productGroupSummary = buildProductGroups(afterRefreshPromotionRusultBasketItems, allProductList);
            AppLogger.debug("refreshPromotionResults amount = " + productGroupSummary.getAmount());

            // refreshReceiptProducts writes each receipt's share and puts tax and service fee on
            // the group's first receipt.
            refreshReceiptProducts(hangReceipts, null, productGroupSummary);
            RamStatic.hangReceiptMap.put(receipt.getSameId(), hangReceipts);

            //查询商品数为空
            StringBuffer emptyProductHangReceiptHints = new StringBuffer(128);
            // Receipts left without products after the split are reported with code 3001, with a
            // message prefix that depends on whether AppSettings.syncRole is 0.
            for (HangReceipt hangReceipt : hangReceipts) {
                if (ListUtils.isEmpty(hangReceipt.getProducts())) {
                    emptyProductHangReceiptHints.append(hangReceipt.getUid()).append(',');
                }
            }

            if (emptyProductHangReceiptHints.length() > 0) {
                emptyProductHangReceiptHints.deleteCharAt(emptyProductHangReceiptHints.length() - 1);
                if (AppSettings.syncRole == 0) {
                    emptyProductHangReceiptHints.insert(0, "主机结束追加挂单[");
                } else {
                    emptyProductHangReceiptHints.insert(0, "分机结束追加挂单[");
                }
                emptyProductHangReceiptHints.append("]单据商品为空");
                ErrorReporter.report(emptyProductHangReceiptHints.toString(), "3001", null, "");
            }

            //*** 刷新餐桌金额 ***//

            List<SdkRestaurantTable> sdkRestaurantTables = receipt.getSdkRestaurantTables();
            // The receipt must have at least one table, and that table must have a sameId list in
            // customerCouponIds, because both are used without a check.
            SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(0);

            for (SdkRestaurantArea item : RamStatic.restaurantAreas) {
                if (item.getUid() == sdkRestaurantTable.getRestaurantAreaUid()) {
                    sdkRestaurantArea = item;
                    break;
                }
            }

            if (sdkRestaurantArea == null) {
                return;
            }

            List<Long> tableIds = RamStatic.customerCouponIds.get(sdkRestaurantTable.getUid());

            // The table amount is the summary amount plus the receipts of every other sameId on
            // the first table. Example: this group at 50.00 and another group on the table at
            // 30.00 give 80.00.
            BigDecimal sumHangReceiptAmout = productGroupSummary.amount.add(BigDecimal.ZERO);
            for (Long tbId : tableIds) {
                for (HangReceipt hangReceipt : RamStatic.hangReceiptMap.get(tbId)) {
                    if (hangReceipt.getSameId() != receipt.getSameId()) {
                        sumHangReceiptAmout = sumHangReceiptAmout.add(hangReceipt.getAmount());
                    }
                }
            }
            List<SdkRestaurantTable> areaTables = sdkRestaurantArea.getSdkRestaurantTables();
            boolean finish = false;
            // A single table found in the area gets the sum directly. For several tables, or a
            // single table not found, every held table gets the same sum.
            if (sdkRestaurantTables.size() == 1) {
                for (SdkRestaurantTable table : areaTables) {
                    if (table.getUid() == sdkRestaurantTable.getUid()) {
                        table.setAmount(sumHangReceiptAmout);
                        AppLogger.debug("sdkRestaurantTable.setAmount = " + sumHangReceiptAmout);
                        finish = true;
                        break;
                    }
                }
            }

            if (!finish) {
                for (SdkRestaurantTable table : sdkRestaurantTables) {
                    for (SdkRestaurantTable areaTable : areaTables) {
                        if (areaTable.getUid() == table.getUid()) {
                            areaTable.setAmount(sumHangReceiptAmout);
                            AppLogger.debug("areaTable.setAmount = " + sumHangReceiptAmout);
                            break;
                        }
                    }
                }
            }

            allProductList.clear();

        }

        // The receipt ends up in the flat list in both modes unless the area lookup returned
        // early.
        RamStatic.hangReceipts.add(receipt);
    }

    /**
     * 获取升序的order集合
     */
    private static List<SocketHangOrder> getSortedHangOrders(List<HangReceipt> hangReceipts, final int type) {
        // Converts each receipt, passing type as toSocketHangOrder's queueNumber. PAIHAO sorts by
        // markNO then datetime, others by datetime only, both as string comparisons.
        List<SocketHangOrder> result = new ArrayList<>();
        for (HangReceipt hr : hangReceipts) {
            SocketHangOrder hangOrder = toSocketHangOrder(hr, type);
            result.add(hangOrder);
        }
        if (result.size() > 1) {
            Collections.sort(result, new Comparator<SocketHangOrder>() {
                @Override
                public int compare(SocketHangOrder o1, SocketHangOrder o2) {
                    if (type == HangJob.VERSIONTYPE_PAIHAO) {
                        int sMark = o1.getMarkNO().compareTo(o2.getMarkNO());
                        if (sMark == 0) {
                            return o1.getDatetime().compareTo(o2.getDatetime());
                        } else {
                            return sMark;
                        }
                    } else {
                        return o1.getDatetime().compareTo(o2.getDatetime());
                    }
                }
            });

        }
        return result;
    }

    public static final void removeHangReceipt(HangReceipt hangReceipt) {

        for (HangReceipt hr : RamStatic.hangReceipts) {
            if (hr.equals(hangReceipt)) {
                break;
            }
        }

    }

    /**
     * 按版本类型填充挂单响应
     */
    public static void fillRespond(SocketHangReceiptRespond respond, int localStoreType) {
        // PAIHAO responses carry the flat list, sorted. Other version types carry the sameId
        // groups and the live table map, passed by reference.
        if (localStoreType == HangJob.VERSIONTYPE_PAIHAO) {
            respond.setSocketHangOrders(getSortedHangOrders(RamStatic.hangReceipts, HangJob.VERSIONTYPE_PAIHAO));
            respond.setSameIdMap(null);
            respond.setTableUidMap(null);
        } else {
            respond.setSocketHangOrders(null);
            respond.setSameIdMap(toSocketHangOrderMap(RamStatic.hangReceiptMap));
            respond.setTableUidMap(RamStatic.customerCouponIds);
        }
    }

    public static void addSelfOrderHang(SellingData sellingData, HangReceipt oldHangReceipt, TableInputConfigVo tableInputConfigVo) {
        // With an existing receipt the self order is appended to it, kitchen printing included,
        // and a HangEvent of type 2 with its sameId is posted. Otherwise the tables are opened as
        // a new hang and an event of type 0 is posted. The existing receipt needs at least one
        // table for the log line.
        if (oldHangReceipt != null) {
            HangReceiptManager.appendHangReceipt(oldHangReceipt, sellingData, true);
            HangEvent event = new HangEvent();
            event.setType(2);
            event.setResult(112233);
            event.setSameId(oldHangReceipt.getSameId());
            BusProvider.getInstance().post(event);
            AppLogger.getInstance().writeAll("自助单追加，原挂单的桌台Uid=", oldHangReceipt.getSdkRestaurantTables().get(0).getUid(), ", 支付状态=", oldHangReceipt.getPayFlag());
        } else {
            openTables(sellingData, sellingData.restaurantTables, tableInputConfigVo);
            HangEvent event = new HangEvent();
            event.setType(0);
            event.setResult(112233);
            BusProvider.getInstance().post(event);
        }

    }

    public static void syncPaymentInfo(HangReceipt hangReceipt) {
        // Copies pay flag and payment info onto the given receipt from the in-memory receipt with
        // the same uid. With no match it is left unchanged; with several, the last one wins.
        Map<Long, List<HangReceipt>> hangReceiptMap = RamStatic.hangReceiptMap;
        if (hangReceiptMap != null) {
            for (Map.Entry<Long, List<HangReceipt>> item : hangReceiptMap.entrySet()) {
                List<HangReceipt> hangReceiptList = item.getValue();
                for (HangReceipt hangReceiptItem : hangReceiptList) {
                    if (hangReceipt.getUid() == hangReceiptItem.getUid()) {
                        hangReceipt.setPayFlag(hangReceiptItem.getPayFlag());
                        hangReceipt.setPaymentInfo(hangReceiptItem.getPaymentInfo());
                    }
                }
            }
        }
    }

    /**
     * Packs selling data into a HangTicket for the host. A new batch id is both the order's uid
     * and every item's order uid, and a new sameId is generated. The customer discount follows the
     * same rule as toSocketHangOrder.
     */
    private static HangTicket buildHangTicket(int hangAction, String markNo, SellingData data, List<SdkRestaurantTable> tables, TableInputConfigVo tableInputConfigVo, long originalOrderUid) {
        List<SocketHangOrderItem> items = new ArrayList<>();
        long batchId = MoneyUtil.generateUid();
        BigDecimal customerDiscount = new BigDecimal(100);
        SdkCustomer customer = data.sdkCustomer;
        if (customer != null) {
            SdkCustomerCategory sdkCustomerCategory = customer.getSdkCustomerCategory();
            customerDiscount = (sdkCustomerCategory != null && sdkCustomerCategory.getUid() != 0) ? sdkCustomerCategory.getDiscount() : data.sdkCustomer.getDiscount();
        }

        //检测有没有服务费
        if (!tableInputConfigVo.isSelfOrder() && ListUtils.isNotEmpty(tables)) {
            Product product = findSpecialProduct(data.products);
            if (product == null) {
                product = buildSeatFeeProduct(tables.get(0), tableInputConfigVo.getPeopleCnt(), tableInputConfigVo.getSeatFee());
                if (product != null) {
                    data.products.add(product);
                    data.amount = data.amount.add(product.getAmount());
                }
            }

        }
        List<BasketItem> basketItems = new ArrayList<>();
        SdkProduct sdkProduct;
        boolean manualGift;
        for (Product product : data.products) {
            sdkProduct = product.getSdkProduct();
            AppLogger.debug("999000 dst = " + product.getManualDiscount());
            List<SdkProductAttribute4Hang> tags = new ArrayList<>();
            if (null != product.getTags() && product.getTags().size() > 0) {
                for (SdkProductAttribute tag : product.getTags()) {
                    tags.add(new SdkProductAttribute4Hang(tag));
                }
            }
            List<Long> guiderUids = new ArrayList<>();
            List<SdkGuider> guiders = product.getSdkGuiders();
            if (ListUtils.isNotEmpty(guiders)) {
                for (SdkGuider sdkGuider : guiders) {
                    guiderUids.add(sdkGuider.getUid());
                }
            }
            SdkGuider guider = data.sdkGuider;
            if (guider != null && !guiderUids.contains(guider.getUid())) {
                guiderUids.add(data.sdkGuider.getUid());
            }

            manualGift = product.isManualGift();

            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(
                    product.getManualDiacountType() == 0 ? product.getManualDiscount() : product.getManualDiscount().negate()
                    , customerDiscount, product.getAmount(), null, batchId, sdkProduct.getBuyPrice(),
                    sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(), sdkProduct.getName(),
                    sdkProduct.getSellPrice(), sdkProduct.getUid(), product.getPromotionUid(),
                    product.getQty(), MoneyUtil.generateUid(), product.getRemarks(), tags, 0,
                    null, guiderUids, manualGift);

            socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
            socketHangOrderItem.setTaxFee(product.getTaxFee());
            socketHangOrderItem.setGroupUId(product.getGroupUid());
            socketHangOrderItem.setGroupBatchUId(product.getGroupBatchUId());
            if (product.getTicketItemPackage() != null) {
                socketHangOrderItem.setPackage(JsonUtil.getGson().toJson(product.getTicketItemPackage()));
            }
            socketHangOrderItem.setPromotionalPrice(product.getDiscountedSellPrice());
            attachThirdCoupon(socketHangOrderItem, product, data);
            items.add(socketHangOrderItem);
            // Every product that yields a basket item contributes to the combo groups sent as
            // expected promotions.
            BasketItem basketItem = BasketItemBuilder.toBasketItem(product, data.sdkCustomer);
            if (basketItem != null) {
                basketItems.add(basketItem);
            }
        }

        // The logged-in cashier must be set. The flag is 5 for a waiting order and 0 otherwise.
        SocketHangOrder socketHangOrder = new SocketHangOrder(RamStatic.cashierData.getLoginCashier().getUid(), DateUtils2.getNowDateTime(),
                data.orderCnt, null, items, 0, null, null, data.amount, null,
                0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0,
                markNo, batchId, data.sdkCustomer, tables, tableInputConfigVo.getPeopleCnt(), MoneyUtil.generateUid(),
                (tableInputConfigVo.isWait() ? 5 : 0),
                null);

        socketHangOrder.setRemark(data.remark);
        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        DiscountResult discountResult = data.discountResult;
        if (discountResult != null) {
            socketHangOrder.setTaxFee(discountResult.getTaxFee());
            socketHangOrder.setServiceFee(data.discountResult.getServiceFee());
        }

        socketHangOrder.setCustomerPromotionInfo(buildPromotionInfo(data));
        socketHangOrder.setExpectedPromotionRule(data.expectedPromotionRule);
        socketHangOrder.setShowName(data.showName);


        if (data.sdkGuider != null && data.sdkGuider.getUid() != 0) {
            socketHangOrder.setSaleGuiderList(SaleGuiderHelper.toSaleGuiderList(data.sdkGuider));

        }

        SdkRestaurantArea sdkRestaurantArea = null;
        if (tables != null && tables.size() != 0) {
            for (SdkRestaurantArea area : RamStatic.restaurantAreas) {
                if (area.getUid() == tables.get(0).getRestaurantAreaUid()) {
                    sdkRestaurantArea = area;
                    break;
                }
            }
            SdkRestaurantArea area = new SdkRestaurantArea(0L);
            if (sdkRestaurantArea != null && sdkRestaurantArea.getUid() != 0) {
                area.setName(sdkRestaurantArea.getName());
                area.setUid(sdkRestaurantArea.getUid());
            }
            socketHangOrder.setSdkRestaurantArea(area);

        } else {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
        }
        if (basketItems.size() > 0) {
            socketHangOrder.setExpectPromotions(RamStatic.sdkUserState.buildComboGroups(basketItems));
        }
        // Type 0 tickets carry the hang action, and the original order uid is put on the socket
        // order.
        HangTicket ht = new HangTicket();
        ht.setAccount(RamStatic.valririoAccount.getAccount());
        ht.setType(0);
        ht.setHangAction(hangAction);
        ht.setMarkNO(markNo);
        socketHangOrder.setOriginalOrderUid(originalOrderUid);
        ht.setSdkSocketOrder(socketHangOrder);

        return ht;
    }

    public static int updatePayment(long sameId, String paymentInfo, int payFlag) {
        // Sets pay flag and payment info on every in-memory receipt whose uid equals the sameId
        // argument, then updates the DAO with the same values and returns its result.
        Map<Long, List<HangReceipt>> hangReceiptMap = RamStatic.hangReceiptMap;
        if (hangReceiptMap != null) {
            for (Map.Entry<Long, List<HangReceipt>> item : hangReceiptMap.entrySet()) {
                List<HangReceipt> hangReceiptList = item.getValue();
                for (HangReceipt hangReceiptItem : hangReceiptList) {
                    if (sameId == hangReceiptItem.getUid()) {
                        hangReceiptItem.setPayFlag(payFlag);
                        hangReceiptItem.setPaymentInfo(paymentInfo);
                    }
                }
            }
        }

        return HangReceiptDao.getInstance().updatePayment(sameId, paymentInfo, payFlag);
    }

    /**
     * 将当前销售数据作为挂单发送给主机
     */
    public static void sendHostHangOrder(int hangAction) {
        AppLogger.debug("XXXXXXXX add hang host order 222");
        // Sends the current selling state to the host with the given hang action. The markNO is
        // the selling manager's customerNo, and the tables come from the selling data.
        SellingManager sellingUtils = RamStatic.sdkUserState;
        SellingData data = sellingUtils.state;
        String markNo = sellingUtils.customerNo;
        List<Product> products = data.products;
        SdkCustomer customer = data.sdkCustomer;
        List<SdkRestaurantTable> tables = data.restaurantTables;

        List<SocketHangOrderItem> items = new ArrayList<>();
        long batchId = MoneyUtil.generateUid();
        BigDecimal customerDiscount = new BigDecimal(100);
        DateUtils2.getNowDateTime();
        if (customer != null) {
            SdkCustomerCategory category = customer.getSdkCustomerCategory();
            customerDiscount = (category != null && category.getUid() != 0) ? category.getDiscount() : customer.getDiscount();
        }
        SdkProduct sdkProduct;
        boolean manualGift;
        for (Product product : products) {
            sdkProduct = product.getSdkProduct();
            AppLogger.debug("999111 dst = " + product.getManualDiscount());
            List<SdkProductAttribute4Hang> tags = new ArrayList<>();
            if (null != product.getTags() && product.getTags().size() > 0) {
                for (SdkProductAttribute tag : product.getTags()) {
                    tags.add(new SdkProductAttribute4Hang(tag));
                }
            }
            List<Long> guiderUids = new ArrayList<>();
            List<SdkGuider> guiders = product.getSdkGuiders();
            if (ListUtils.isNotEmpty(guiders)) {
                for (SdkGuider sdkGuider : guiders) {
                    guiderUids.add(sdkGuider.getUid());
                }
            }
            SdkGuider guider = data.sdkGuider;
            if (guider != null && !guiderUids.contains(guider.getUid())) {
                guiderUids.add(data.sdkGuider.getUid());
            }

            manualGift = product.isManualGift();

            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(
                    product.getManualDiacountType() == 0 ? product.getManualDiscount() : product.getManualDiscount().negate()
                    , customerDiscount, product.getAmount(), null, batchId, sdkProduct.getBuyPrice(),
                    sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(), sdkProduct.getName(),
                    sdkProduct.getSellPrice(), sdkProduct.getUid(), product.getPromotionUid(),
                    product.getQty(), MoneyUtil.generateUid(), product.getRemarks(), tags, 0,
                    null, guiderUids, manualGift);
            socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
            socketHangOrderItem.setTaxFee(product.getTaxFee());
            socketHangOrderItem.setGiftParentProductUid(product.getGiftParentProductUid());
            attachThirdCoupon(socketHangOrderItem, product, data);
            items.add(socketHangOrderItem);
        }

        // The flag is taken from the current user state's hang receipt when there is one, and any
        // value but 5 becomes 0.
        Integer flag = 0;
        if (RamStatic.sdkUserState.hangReceipt != null) {
            flag = RamStatic.sdkUserState.hangReceipt.getFlag();
            if (flag.intValue() != 5) {
                flag = 0;
            }
        }
        SocketHangOrder socketHangOrder = new SocketHangOrder(RamStatic.cashierData.getLoginCashier().getUid(), DateUtils2.getNowDateTime(),
                data.orderCnt, null, items, 0, null, null, data.amount, null,
                0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0,
                markNo, MoneyUtil.generateUid(), customer, tables, data.peopleCount, 0L, flag, null);
        socketHangOrder.setRemark(data.remark);
        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        // data.discountResult must not be null here.
        DiscountResult discountResult = data.discountResult;

        socketHangOrder.setTaxFee(discountResult.getTaxFee());
        socketHangOrder.setServiceFee(data.discountResult.getServiceFee());
        socketHangOrder.setCustomerPromotionInfo(buildPromotionInfo(data));
        socketHangOrder.setExpectedPromotionRule(data.expectedPromotionRule);
        SdkRestaurantArea sdkRestaurantArea = null;
        if (tables != null && tables.size() != 0) {
            // The area starts as a uid-0 placeholder, so the uid check below works when no area
            // matches.
            sdkRestaurantArea = new SdkRestaurantArea(0L);
            for (SdkRestaurantArea area : RamStatic.restaurantAreas) {
                if (area.getUid() == tables.get(0).getRestaurantAreaUid()) {
                    sdkRestaurantArea = area;
                    break;
                }
            }
            SdkRestaurantArea area = new SdkRestaurantArea(0L);
            if (sdkRestaurantArea.getUid() != 0) {
                area.setName(sdkRestaurantArea.getName());
                area.setUid(sdkRestaurantArea.getUid());
            }
            socketHangOrder.setSdkRestaurantArea(area);

        } else {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
        }


        HangTicket ht = new HangTicket();
        ht.setAccount(RamStatic.valririoAccount.getAccount());
        // Tickets from this method use type 2; buildHangTicket uses type 0. Both set the hang action
        // on the ticket itself.
        ht.setType(2);
        ht.setHangAction(hangAction);
        ht.setMarkNO(markNo);
        ht.setSdkSocketOrder(socketHangOrder);
        HangOrderSender.send(ht);
    }

    //保存挂单
    public static void saveHangOrder(String markNo, SellingData data, List<SdkRestaurantTable> tables, TableInputConfigVo tableInputConfigVo) {
        // The people count and tables are written to the selling data first, because
        // buildHangReceipt reads both.
        data.peopleCount = tableInputConfigVo.getPeopleCnt();
        if (ListUtils.isNotEmpty(tables)) {
            data.restaurantTables = tables;

            if (!tableInputConfigVo.isSelfOrder()) {

                Product product = findSpecialProduct(data.products);

                if (product == null) {
                    product = buildSeatFeeProduct(tables.get(0), tableInputConfigVo.getPeopleCnt(), tableInputConfigVo.getSeatFee());
                    if (product != null) {
                        data.products.add(product);
                        data.amount = data.amount.add(product.getAmount());
                    }
                }
            }
        }

        // A new uid and a new sameId. The wait flag makes it a pay-only receipt with flag 5 and
        // status 10.
        HangReceipt savingHangReceipt = createHangReceipt(MoneyUtil.generateUid(), MoneyUtil.generateUid(), data, markNo, tableInputConfigVo.isWait(), null);
        hangHangReceipt(savingHangReceipt);
        // Printed right after hanging, not as a reprint and not as a client order. Kitchen output
        // follows the print flag, while table and label output are requested.
        printHangReceipt(savingHangReceipt, null, false, false, tableInputConfigVo.isPrint(), true, true);

        HangReceiptSync.sync(savingHangReceipt, "ManagerHangReceipt-saveHangOrder");

        // Receipts not from a self-service order are also passed to ReceiptSyncHelper with their
        // sameId, uid and products.
        if (savingHangReceipt.getSelfServiceOrderId() == 0) {
            ReceiptSyncHelper.sync(savingHangReceipt.getSameId() + "", savingHangReceipt.getUid() + "",
                    0, 100, savingHangReceipt.getProducts());

        }


    }

    // Builds, hangs and syncs hang receipts and socket hang orders, and merges their promotion data.
    private static void mergePassProductUids(CustomerPromotionInfo customerPromotionInfo, List<Long> list) {
        // Appends each uid not already present, creating the list on first use; an empty input
        // changes nothing.
        if (!ListUtils.isEmpty(list)) {
            List<Long> expectedCustomerPassProductUids = customerPromotionInfo.getExpectedCustomerPassProductUids();
            if (expectedCustomerPassProductUids == null) {
                expectedCustomerPassProductUids = new ArrayList(list.size());
                customerPromotionInfo.setExpectedCustomerPassProductUids(expectedCustomerPassProductUids);
            }
            for (Long uid : list) {
                if (!expectedCustomerPassProductUids.contains(uid)) {
                    expectedCustomerPassProductUids.add(uid);
                }
            }
        }
    }

    private static SocketThirdCouponInfo getThirdPartyCoupon(Product product) {
        // Uses only the product's stored prepared coupon, and returns null when that coupon has no
        // discount entry for this product.
        if (product != null && product.getUsePrepareCouponV2() != null) {
            if (product.getUsePrepareCouponV2().getPrepareCoupon() == null) {
                return null;
            }
            UsePrepareCouponV2 usePrepareCouponV2 = product.getUsePrepareCouponV2();
            PrepareCouponResponse prepareCoupon = usePrepareCouponV2.getPrepareCoupon();
            List<ThirdPartyCouponDiscountInfoV2> discountInfo = prepareCoupon.getDiscountInfo();
            ThirdPartyCouponDiscountInfoV2 findMatchingThirdPartyCoupon = findMatchingThirdPartyCoupon(product, discountInfo);
            if (findMatchingThirdPartyCoupon == null) {
                return null;
            }
            return buildThirdCouponInfo(usePrepareCouponV2, prepareCoupon, findMatchingThirdPartyCoupon, discountInfo);
        }
        return null;
    }

    private static void attachThirdCoupon(SocketHangOrderItem socketHangOrderItem, Product product, SellingData sellingData) {
        // The selling data's latest coupon is tried before the product's stored one, and nothing
        // is set when neither covers the product.
        SocketThirdCouponInfo resolveThirdPartyCoupon = resolveThirdPartyCoupon(product, sellingData);
        if (resolveThirdPartyCoupon != null) {
            socketHangOrderItem.setThirdCoupon(resolveThirdPartyCoupon);
        }
    }

    /**
     * Builds a print ticket from a receipt for a given table, or null for a null receipt. The
     * cashier is the one stored on the receipt when found, otherwise the logged-in cashier.
     */
    private static Ticket buildTicket(SdkRestaurantTable sdkRestaurantTable, HangReceipt hangReceipt) {
        if (hangReceipt == null) {
            return null;
        }
        String nowDateTime;
        SdkTicket sdkTicket = new SdkTicket(hangReceipt.getUid());
        sdkTicket.setDatetime(hangReceipt.getDatetime());
        SdkCashier loginCashier = RamStatic.cashierData.getLoginCashier();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        stringBuilder.append(hangReceipt.getCashierUid());
        List q = CashierDao.getInstance().query("uid=?", new String[]{stringBuilder.toString()});
        if (q == null || q.size() <= 0) {
            sdkTicket.setSdkCashier(loginCashier);
        } else {
            sdkTicket.setSdkCashier((SdkCashier) q.get(0));
        }
        sdkTicket.setSdkCustomer(hangReceipt.getSdkCustomer());
        sdkTicket.setTotalAmount(hangReceipt.getAmount());
        // businessType 6 uses the NULL delivery type and others HANG; a web order number then
        // overrides either with SELF_ORDER.
        if (AppSettings.businessType == 6) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType());
        } else {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType());
        }
        sdkTicket.setPeopleNum(hangReceipt.getCnt());
        sdkTicket.setTaxFee(hangReceipt.getTaxFee());
        sdkTicket.setServiceFee(hangReceipt.getServiceFee());
        sdkTicket.setDiscount(MoneyUtil.DEFAULT_DISCOUNT);
        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }
        Ticket ticket = new Ticket(sdkTicket, null, null, null, null, 0, 0);
        List sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        // A receipt without tables prints with the given table instead.
        if (sdkRestaurantTables == null || sdkRestaurantTables.isEmpty()) {
            sdkRestaurantTables = new ArrayList(1);
            sdkRestaurantTables.add(sdkRestaurantTable);
        }
        ticket.setSdkRestaurantTables(sdkRestaurantTables);
        nowDateTime = hangReceipt.getMarkNO();
        if (TextUtils.isEmpty(nowDateTime)) {
            // An empty markNO is replaced by the table names. The list is copied first so that
            // buildTableNames' in-place sort leaves the ticket's list as it was.
            nowDateTime = buildTableNames(new ArrayList(sdkRestaurantTables));
        }
        ticket.setMarkNO(nowDateTime);
        ticket.setSameId(hangReceipt.getSameId());
        ticket.setRemark(hangReceipt.getRemark());
        ticket.setSdkGuider(hangReceipt.getSdkGuider());
        ticket.setCustomerRewardPoint(hangReceipt.getCustomerRewardPoint());
        ticket.setSellTicketUid(hangReceipt.getUid());
        ticket.setSaleGuiderList(hangReceipt.getSaleGuiderList());
        ticket.setPendingOrderNo(hangReceipt.getPendingOrderNo());
        ticket.setOrderOperationName(hangReceipt.getOrderOperationName());
        return ticket;
    }

    private static List<FindCouponResult> toFindCouponResults(List<CustomerPromotionCoupon> list) {
        // Extracts the promotion coupons, skipping null entries and entries without one, and
        // converts them with HangOrderExtend.toFindCouponResults. Null or empty input gives null.
        if (ListUtils.isEmpty(list)) {
            return null;
        }
        List promotionCoupons = new ArrayList(list.size());
        for (CustomerPromotionCoupon customerPromotionCoupon : list) {
            if (!(customerPromotionCoupon == null || customerPromotionCoupon.getPromotionCoupon() == null)) {
                promotionCoupons.add(customerPromotionCoupon.getPromotionCoupon());
            }
        }
        return HangOrderExtend.toFindCouponResults(promotionCoupons);
    }

    private static void mergePromotionCoupons(CustomerPromotionInfo customerPromotionInfo, List<CustomerPromotionCoupon> list) {
        // Adds each coupon not already in the list, as judged by equals, creating the list on
        // first use.
        if (!ListUtils.isEmpty(list)) {
            List<CustomerPromotionCoupon> promotionCoupons = customerPromotionInfo.getPromotionCoupons();
            if (promotionCoupons == null) {
                promotionCoupons = new ArrayList(list.size());
                customerPromotionInfo.setPromotionCoupons(promotionCoupons);
            }
            for (CustomerPromotionCoupon customerPromotionCoupon : list) {
                if (!promotionCoupons.contains(customerPromotionCoupon)) {
                    promotionCoupons.add(customerPromotionCoupon);
                }
            }
        }
    }

    public static CustomerPromotionInfo mergeCustomerPromotionInfo(List<HangReceipt> list) {
        // Combines the promotion info of all receipts. Pay points are summed from zero, the two
        // option flags are merged with mergeStatus, and pass uids and coupons are unioned in
        // order. Example: points 10 and 5 give 15, mergeStatus(0, -1) is -1 and mergeStatus(-1, 1)
        // is 1. The result is null when no receipt has info.
        if (ListUtils.isEmpty(list)) {
            return null;
        }
        CustomerPromotionInfo customerPromotionInfo = null;
        for (HangReceipt hangReceipt : list) {
            if (hangReceipt != null && hangReceipt.getCustomerPromotionInfo() != null) {
                CustomerPromotionInfo receiptPromotionInfo = hangReceipt.getCustomerPromotionInfo();
                if (customerPromotionInfo == null) {
                    CustomerPromotionInfo customerPromotionInfo3 = new CustomerPromotionInfo();
                    customerPromotionInfo3.setPayPoint(BigDecimal.ZERO);
                    customerPromotionInfo = customerPromotionInfo3;
                }
                BigDecimal payPoint = receiptPromotionInfo.getPayPoint();
                if (payPoint != null) {
                    customerPromotionInfo.setPayPoint(customerPromotionInfo.getPayPoint().add(payPoint));
                }
                customerPromotionInfo.setUsePointEx(mergeStatus(customerPromotionInfo.getUsePointEx(), receiptPromotionInfo.getUsePointEx()));
                customerPromotionInfo.setUsePassProductOption(mergeStatus(customerPromotionInfo.getUsePassProductOption(), receiptPromotionInfo.getUsePassProductOption()));
                mergePassProductUids(customerPromotionInfo, receiptPromotionInfo.getExpectedCustomerPassProductUids());
                mergePromotionCoupons(customerPromotionInfo, receiptPromotionInfo.getPromotionCoupons());
            }
        }
        return customerPromotionInfo;
    }

    public static void addHostHangOrder(HangReceipt hangReceipt, SellingData sellingData) {
        AppLogger.log("XXXXXXXX add hang host order");
        // Sends the selling data as an addition to an existing receipt. The socket order uses the
        // receipt's markNO, tables, people count and sameId, with a new order uid shared by the
        // items. A null receipt sends nothing.
        if (hangReceipt != null) {
            SdkGuider sdkGuider;
            AppLogger.getInstance().logOperation("追加主机挂单：" + hangReceipt.toString());
            List orderItems = new ArrayList();
            long orderUid = MoneyUtil.newUid();
            BigDecimal customerDiscount = new BigDecimal(100);
            DateUtils2.getNowDateTime();
            if (sellingData.sdkCustomer != null) {
                SdkCustomerCategory sdkCustomerCategory = sellingData.sdkCustomer.getSdkCustomerCategory();
                if (sdkCustomerCategory == null || sdkCustomerCategory.getUid() == 0) {
                    customerDiscount = sellingData.sdkCustomer.getDiscount();
                } else {
                    customerDiscount = sdkCustomerCategory.getDiscount();
                }
            }
            for (Product product : sellingData.products) {
                SdkProduct sdkProduct = product.getSdkProduct();
                AppLogger.log("999111 dst = " + product.getManualDiscount());
                List attributes = new ArrayList();
                if (!(product.getTags() == null || product.getTags().size() <= 0 || product.getTags() == null)) {
                    for (SdkProductAttribute sdkProductAttribute : product.getTags()) {
                        attributes.add(new SdkProductAttribute4Hang(sdkProductAttribute));
                    }
                }
                List guiderUids = new ArrayList();
                List sdkGuiders = product.getSdkGuiders();
                if (ListUtils.isNotEmpty(sdkGuiders)) {
                    Iterator it = sdkGuiders.iterator();
                    while (it.hasNext()) {
                        sdkGuider = (SdkGuider) it.next();
                        guiderUids.add(Long.valueOf(sdkGuider.getUid()));
                    }
                }
                SdkGuider saleGuider = sellingData.sdkGuider;
                // The selling guider is added when the product's guider list does not contain that
                // SdkGuider object; this check compares objects, not uids as the other builders
                // do.
                if (saleGuider != null && (sdkGuiders == null || !sdkGuiders.contains(saleGuider))) {
                    guiderUids.add(Long.valueOf(sellingData.sdkGuider.getUid()));
                }
                BigDecimal manualDiscount;
                if (product.getManualDiacountType() == 0) {
                    manualDiscount = product.getManualDiscount();
                } else {
                    manualDiscount = product.getManualDiscount().negate();
                }
                SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(manualDiscount, customerDiscount, product.getAmount(), null, orderUid, sdkProduct.getBuyPrice(), sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(), sdkProduct.getName(), sdkProduct.getSellPrice(), sdkProduct.getUid(), product.getPromotionUid(), product.getQty(), MoneyUtil.newUid(), product.getRemarks(), attributes, 0, null, guiderUids, product.isManualGift());
                socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
                socketHangOrderItem.setTaxFee(product.getTaxFee());
                socketHangOrderItem.setGroupUId(product.getGroupUid());
                socketHangOrderItem.setGroupBatchUId(product.getGroupBatchUId());
                if (product.getTicketItemPackage() != null) {
                    socketHangOrderItem.setPackage(JsonUtil.getGson().toJson(product.getTicketItemPackage()));
                }
                socketHangOrderItem.setPromotionalPrice(product.getDiscountedSellPrice());
                attachThirdCoupon(socketHangOrderItem, product, sellingData);
                orderItems.add(socketHangOrderItem);
            }
            String markNO = hangReceipt.getMarkNO();
            Integer flag = hangReceipt.getFlag();
            // A null flag is sent as null, and any other value but 5 becomes 0.
            if (flag != null && flag.intValue() != 5) {
                flag = Integer.valueOf(0);
            }
            SocketHangOrder socketHangOrder = new SocketHangOrder(RamStatic.cashierData.getLoginCashier().getUid(), DateUtils2.getNowDateTime(), sellingData.discount, null, orderItems, 0, null, null, sellingData.amount, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, markNO, orderUid, sellingData.sdkCustomer, hangReceipt.getSdkRestaurantTables(), hangReceipt.getCnt(), hangReceipt.getSameId(), flag, null);
            socketHangOrder.setRemark(sellingData.remark);
            socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
            socketHangOrder.setEdition("android_phone");
            DiscountResult discountResult = sellingData.discountResult;
            if (discountResult != null) {
                socketHangOrder.setTaxFee(discountResult.getTaxFee());
                socketHangOrder.setServiceFee(sellingData.discountResult.getServiceFee());
            }
            socketHangOrder.setCustomerPromotionInfo(buildPromotionInfo(sellingData));
            socketHangOrder.setExpectedPromotionRule(sellingData.expectedPromotionRule);
            List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
            if (sdkRestaurantTables == null || sdkRestaurantTables.size() == 0) {
                socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
            } else {
                SdkRestaurantArea foundArea = new SdkRestaurantArea(0L);
                for (SdkRestaurantArea sdkRestaurantArea : RamStatic.restaurantAreas) {
                    if (sdkRestaurantArea.getUid() == sdkRestaurantTables.get(0).getRestaurantAreaUid()) {
                        foundArea = sdkRestaurantArea;
                        break;
                    }
                }
                SdkRestaurantArea sentArea = new SdkRestaurantArea(0L);
                if (foundArea.getUid() != 0) {
                    sentArea.setName(foundArea.getName());
                    sentArea.setUid(foundArea.getUid());
                }
                socketHangOrder.setSdkRestaurantArea(sentArea);
            }
            SdkGuider saleGuider = sellingData.sdkGuider;
            if (!(saleGuider == null || saleGuider.getUid() == 0)) {
                socketHangOrder.setSaleGuiderList(SaleGuiderHelper.toSaleGuiderList(sellingData.sdkGuider));
            }
            HangTicket hangTicket = new HangTicket();
            hangTicket.setAccount(RamStatic.valririoAccount.getAccount());
            // Type 2 ticket with no hang action set.
            hangTicket.setType(2);
            hangTicket.setMarkNO(markNO);
            hangTicket.setSdkSocketOrder(socketHangOrder);
            HangOrderSender.send(hangTicket);
        }
    }

    /**
     * Same as addHostHangOrder, but the caller passes the tables, the mark number (markNo) and the
     * people count (peopleCount). The sameId is sent as 0. sellingData.discountResult and the current user
     * state's flag must be non-null, because both are dereferenced without a check.
     */
    public static void addHostHangOrderWithTable(SellingData sellingData, List<SdkRestaurantTable> tables, String markNo, int peopleCount) {
        AppLogger.log("XXXXXXXX add hang host order 333");
        List orderItems = new ArrayList();
        long orderUid = MoneyUtil.newUid();
        BigDecimal customerDiscount = new BigDecimal(100);
        DateUtils2.getNowDateTime();
        if (sellingData.sdkCustomer != null) {
            SdkCustomerCategory sdkCustomerCategory = sellingData.sdkCustomer.getSdkCustomerCategory();
            if (sdkCustomerCategory == null || sdkCustomerCategory.getUid() == 0) {
                customerDiscount = sellingData.sdkCustomer.getDiscount();
            } else {
                customerDiscount = sdkCustomerCategory.getDiscount();
            }
        }
        // Items here carry the specified price and third-party coupon but no tax, group or package
        // fields.
        for (Product product : sellingData.products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            AppLogger.log("999111 dst = " + product.getManualDiscount());
            List attributes = new ArrayList();
            if (!(product.getTags() == null || product.getTags().size() <= 0 || product.getTags() == null)) {
                for (SdkProductAttribute sdkProductAttribute : product.getTags()) {
                    attributes.add(new SdkProductAttribute4Hang(sdkProductAttribute));
                }
            }
            List guiderUids = new ArrayList();
            List sdkGuiders = product.getSdkGuiders();
            if (ListUtils.isNotEmpty(sdkGuiders)) {
                Iterator it = sdkGuiders.iterator();
                while (it.hasNext()) {
                    SdkGuider sdkGuider = (SdkGuider) it.next();
                    guiderUids.add(Long.valueOf(sdkGuider.getUid()));
                }
            }
            SdkGuider saleGuider = sellingData.sdkGuider;
            if (saleGuider != null && !guiderUids.contains(Long.valueOf(saleGuider.getUid()))) {
                guiderUids.add(Long.valueOf(sellingData.sdkGuider.getUid()));
            }
            BigDecimal manualDiscount;
            if (product.getManualDiacountType() == 0) {
                manualDiscount = product.getManualDiscount();
            } else {
                manualDiscount = product.getManualDiscount().negate();
            }
            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(manualDiscount, customerDiscount, product.getAmount(), null, orderUid, sdkProduct.getBuyPrice(), sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(), sdkProduct.getName(), sdkProduct.getSellPrice(), sdkProduct.getUid(), product.getPromotionUid(), product.getQty(), MoneyUtil.newUid(), product.getRemarks(), attributes, 0, null, guiderUids, product.isManualGift());
            socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
            attachThirdCoupon(socketHangOrderItem, product, sellingData);
            orderItems.add(socketHangOrderItem);
        }
        // The flag comes from the current user state's hang receipt, and any value but 5 becomes
        // 0.
        Integer flag = RamStatic.sdkUserState.hangReceipt.getFlag();
        if (flag.intValue() != 5) {
            flag = Integer.valueOf(0);
        }
        SocketHangOrder socketHangOrder = new SocketHangOrder(RamStatic.cashierData.getLoginCashier().getUid(), DateUtils2.getNowDateTime(), sellingData.discount, null, orderItems, 0, null, null, sellingData.amount, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, markNo, orderUid, sellingData.sdkCustomer, tables, peopleCount, 0L, flag, null);
        socketHangOrder.setRemark(sellingData.remark);
        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        socketHangOrder.setTaxFee(sellingData.discountResult.getTaxFee());
        socketHangOrder.setServiceFee(sellingData.discountResult.getServiceFee());
        socketHangOrder.setCustomerPromotionInfo(buildPromotionInfo(sellingData));
        socketHangOrder.setExpectedPromotionRule(sellingData.expectedPromotionRule);
        if (tables == null || tables.size() == 0) {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
        } else {
            SdkRestaurantArea foundArea = new SdkRestaurantArea(0L);
            for (SdkRestaurantArea sdkRestaurantArea : RamStatic.restaurantAreas) {
                if (sdkRestaurantArea.getUid() == tables.get(0).getRestaurantAreaUid()) {
                    foundArea = sdkRestaurantArea;
                    break;
                }
            }
            SdkRestaurantArea sentArea = new SdkRestaurantArea(0L);
            if (foundArea.getUid() != 0) {
                sentArea.setName(foundArea.getName());
                sentArea.setUid(foundArea.getUid());
            }
            socketHangOrder.setSdkRestaurantArea(sentArea);
        }
        SdkGuider saleGuider = sellingData.sdkGuider;
        if (!(saleGuider == null || saleGuider.getUid() == 0)) {
            socketHangOrder.setSaleGuiderList(SaleGuiderHelper.toSaleGuiderList(sellingData.sdkGuider));
        }
        HangTicket hangTicket = new HangTicket();
        hangTicket.setAccount(RamStatic.valririoAccount.getAccount());
        hangTicket.setType(2);
        hangTicket.setMarkNO(markNo);
        hangTicket.setSdkSocketOrder(socketHangOrder);
        HangOrderSender.send(hangTicket);
    }

    /**
     * The receipt is hung before printing and saving. Printing is skipped when splitAction is
     * true.
     */
    public static void saveSocketHangOrder(SocketHangOrder socketHangOrder, boolean splitAction) {
        AppLogger.getInstance().logHang("hangeSocketReceipt splitAction = " + splitAction);
        // Converted as a dine-in order, so the people count from the socket is kept.
        HangReceipt toHangReceipt = toHangReceipt(socketHangOrder, false);
        hangHangReceipt(toHangReceipt);
        if (!splitAction) {
            printHangReceiptDefault(toHangReceipt, false, true);
        }
        // Synced with the same tag saveHangOrder uses.
        HangReceiptSync.sync(toHangReceipt, "ManagerHangReceipt-saveHangOrder");
    }

    public static SocketHangReceiptRespond buildHangReceiptRespond(int versionType) {
        // Builds a success response whose content follows the same rules as fillRespond.
        SocketHangReceiptRespond socketHangReceiptRespond = new SocketHangReceiptRespond();
        socketHangReceiptRespond.setAccount(RamStatic.valririoAccount.getAccount());
        socketHangReceiptRespond.setStatus("success");
        socketHangReceiptRespond.setType(1);
        socketHangReceiptRespond.setMessage("success");
        socketHangReceiptRespond.setVersionType(versionType);
        if (versionType == HangJob.VERSIONTYPE_PAIHAO) {
            socketHangReceiptRespond.setSocketHangOrders(getSortedHangOrders(RamStatic.hangReceipts, HangJob.VERSIONTYPE_PAIHAO));
            socketHangReceiptRespond.setSameIdMap(null);
            socketHangReceiptRespond.setTableUidMap(null);
        } else {
            socketHangReceiptRespond.setSocketHangOrders(null);
            socketHangReceiptRespond.setSameIdMap(toSocketHangOrderMap(RamStatic.hangReceiptMap));
            socketHangReceiptRespond.setTableUidMap(RamStatic.customerCouponIds);
        }
        return socketHangReceiptRespond;
    }

    public static void appendHangReceipt(HangReceipt hangReceipt, SellingData sellingData, boolean isPrintKitchen) {
        // The addition is built with the existing receipt as original, so it takes that receipt's
        // sameId, tables and people count and gets status 9; the new sameId passed in is replaced.
        // It is printed before addHangReceipt reprices the group, so the printout shows the
        // selling data's amounts.
        HangReceipt newHangReceipt = createHangReceipt(MoneyUtil.newUid(), MoneyUtil.newUid(), sellingData, hangReceipt.getMarkNO(), false, hangReceipt);
        printHangReceipt(newHangReceipt, null, false, false, isPrintKitchen, true, true);
        addHangReceipt(newHangReceipt, false);
        HangReceiptNotifier.onHangReceiptSaved(newHangReceipt);
        // Orders with a source order are not passed to ReceiptSyncHelper.
        if (sellingData.sourceOrder == null) {
            ReceiptSyncHelper.sync("" + newHangReceipt.getSameId(), "" + newHangReceipt.getUid(), 0, 100, newHangReceipt.getProducts());
        }
    }

    public static void appendSocketHangOrder(SocketHangOrder socketHangOrder) {
        // Socket additions are converted as take-out so the people count is 0, then given status
        // 9, added with online pricing and printed as a client order.
        HangReceipt hangReceipt = toHangReceipt(socketHangOrder, true);
        hangReceipt.setCnt(0);
        hangReceipt.setStatus(9);
        AppLogger.getInstance().logHang("追加挂单：sameId =" + hangReceipt.getSameId());
        addHangReceipt(hangReceipt, true);
        printHangReceiptDefault(hangReceipt, false, true);
        HangReceiptNotifier.onHangReceiptSaved(hangReceipt);
    }

    public static void applyHangReceiptRespond(SocketHangReceiptRespond socketHangReceiptRespond) {
        // PAIHAO responses replace the flat list with the converted orders sorted by HangReceipt's
        // natural order, dropping any that fail to convert. Other responses replace both maps and
        // recompute the tables, leaving the flat list as it was.
        if (socketHangReceiptRespond.getVersionType() == HangJob.VERSIONTYPE_PAIHAO) {
            List<SocketHangOrder> socketHangOrders = socketHangReceiptRespond.getSocketHangOrders();
            List hangReceipts = new LinkedList<>();
            if (socketHangOrders != null && socketHangOrders.size() > 0) {
                for (SocketHangOrder socketHangOrder : socketHangOrders) {
                    AppLogger.log("XXXXX socketHangOrder.markNO = " + socketHangOrder.getMarkNO());
                    HangReceipt hangReceipt = fromSocketOrder(socketHangOrder);
                    if (hangReceipt == null) {
                        AppLogger.log("net2Local == null");
                        continue;
                    }
                    hangReceipts.add(hangReceipt);
                }
            }
            Collections.sort(hangReceipts);
            RamStatic.hangReceipts = hangReceipts;
        } else {
            RamStatic.customerCouponIds = socketHangReceiptRespond.getTableUidMap();
            RamStatic.hangReceiptMap = toHangReceiptMap(socketHangReceiptRespond.getSameIdMap());
            refreshTableStatuses();
        }
    }

    /**
     * 解析商品使用的第三方优惠券信息
     * 数据来源优先级：SellingData 最新数据 > Product 中暂存的 UsePrepareCouponV2
     */
    private static SocketThirdCouponInfo resolveThirdPartyCoupon(Product product, SellingData sellingData) {
        if (product == null) return null;

        // 从 SellingData 获取最新核销结果
        UsePrepareCouponV2 useCoupon = findPrepareCouponV2(product, sellingData);
        if (useCoupon == null) {
            // 兜底：从 Product 获取
            useCoupon = product.getUsePrepareCouponV2();
        }
        if (useCoupon == null || useCoupon.getPrepareCoupon() == null) return null;

        // 从核销结果中取折扣信息并匹配当前商品
        PrepareCouponResponse prepareCoupon = useCoupon.getPrepareCoupon();
        List<ThirdPartyCouponDiscountInfoV2> discountInfos =
                prepareCoupon.getDiscountInfo();

        ThirdPartyCouponDiscountInfoV2 matchedDiscount =
                findMatchingThirdPartyCoupon(
                        product, discountInfos);

        if (matchedDiscount == null) return null;

        // 刷新暂存数据
        product.setUsePrepareCouponV2(useCoupon);
        product.setThirdPartyCoupon(prepareCoupon);
        return buildThirdCouponInfo(useCoupon, prepareCoupon,
                matchedDiscount, discountInfos);
    }

    /**
     * Builds a KitchenOrder with one item per product, or per ticket item when the product list is
     * null or empty, and saves it when autoSaveOrder is true. The print type decides item
     * quantities, the order uid and the stored order state.
     */
    public static KitchenOrder buildKitchenOrder(Ticket ticket, List<Product> ticketItems, List<SdkTicketItem> ticketItemList, long kitchenOrderUid, int kitchenOrderPrintType, String pronoun, String ver, boolean autoSaveOrder) {
        SdkTicket sdkTicket = ticket.getSdkTicket();

        // 构建厨打单所需的产品数据模型 SdkKitchenProductItem（商品名称、数量、备注）
        List<SdkKitchenProductItem> items = new Stack<>();

        AppLogger.log("products = " + ticketItems);
        AppLogger.log("ticketItems = " + ticketItemList);

        if (ticketItems != null && ticketItems.size() > 0) {
            AppLogger.log("products.size = " + ticketItems.size());
            for (Product product : ticketItems) {
                SdkKitchenProductItem data = new SdkKitchenProductItem();
                SdkProduct sdkProduct = product.getSdkProduct();

                long uid = product.getHangItemUid();
                // Items without a hang item uid get a new uid.
                if (uid == 0) {
                    uid = MoneyUtil.generateUid();
                }

                data.setUid(uid);
                data.setName(SellingManager.buildProductDisplayName(sdkProduct));
                data.setPrice(product.getAmount());

                // Print types -164131 and -164132 send zero quantities, and -164133 sends the old
                // quantity minus the current one; every other type sends the quantity. Example:
                // old 3 and current 1 give 2.
                if (kitchenOrderPrintType == -164131 || kitchenOrderPrintType == -164132) {
                    data.setQty(BigDecimal.ZERO);
                } else if (kitchenOrderPrintType == -164133) {//差异打印
                    data.setQty(product.getOldQty().subtract(product.getQty()));
                } else {
                    data.setQty(product.getQty());
                }

                data.setRemarks(product.getRemarks());
                data.setSdkProductAttributes(product.getTags());
                data.setOrderUid(sdkTicket.getUid());
                data.setDatetime(sdkTicket.getDatetime());
                data.setProductUid(sdkProduct.getUid());
                data.setMaterialRecipes(getMaterialRecipes(sdkProduct, kitchenOrderUid));
                data.setProductImgPath(ProductImageDao.getInstance().getImagePath(sdkProduct.getUid()));
                data.setProductUnitName(sdkProduct.getBaseUnitName());

                BigDecimal auxiliaryQuantity = product.getAuxiliaryQuantity();
                Long auxiliaryProductUnitUid = product.getAuxiliaryProductUnitUid();
                // auxiliaryProductUnitUid is a Long compared with 0, so it must not be null when
                // an auxiliary quantity exists.
                if (auxiliaryQuantity != null && auxiliaryProductUnitUid != 0) {
                    AuxiliaryUnitQuantity auxiliaryUnitQuantity = new AuxiliaryUnitQuantity();
                    auxiliaryUnitQuantity.setAuxiliaryQuantity(auxiliaryQuantity);
                    auxiliaryUnitQuantity.setAuxiliaryProductUnitUid(auxiliaryProductUnitUid);
                    data.setAuxiliaryUnitQuantity(auxiliaryUnitQuantity);
                }

                //查找套餐
                if (product.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO)) {
                    if (ListUtils.isNotEmpty(RamStatic.sdkUserState.comboGroups)) {
                        long comboUid = product.getPromotionUid();
                        AppLogger.log("XXX111 comboUid = " + comboUid);
                        SdkPromotionComboGroup foundComboGroup = null;
                        for (SdkPromotionComboGroup comboGroup : RamStatic.sdkUserState.comboGroups) {
                            if (comboGroup.getSdkPromotionRule().getUid() == comboUid) {
                                foundComboGroup = comboGroup;
                                break;
                            }
                        }

                        if (foundComboGroup != null) {
                            data.setComboName(foundComboGroup.getComboName());
                        }
                    }
                }

                items.add(data);
            }
        } else if (ticketItemList != null && ticketItemList.size() > 0) {
            AppLogger.log("ticketItems.size = " + ticketItemList.size());
            for (SdkTicketItem ticketItem1 : ticketItemList) {
                SdkKitchenProductItem data = new SdkKitchenProductItem();
                SdkProduct sdkProduct = ticketItem1.getSdkProduct();

                // Ticket items use the kitchen order item uid, then the item's uid, then a new
                // uid.
                long uid = ticketItem1.getKitchenOrderItemUid();
                if (uid == 0L) {
                    uid = ticketItem1.getUid();
                }
                if (uid == 0L) {
                    uid = MoneyUtil.generateUid();
                }

                data.setUid(uid);
                data.setName(SellingManager.buildProductDisplayName(sdkProduct));
                data.setPrice(ticketItem1.getTotalAmount());

                if (kitchenOrderPrintType == -164131 || kitchenOrderPrintType == -164132) {
                    data.setQty(BigDecimal.ZERO);
                } else if (kitchenOrderPrintType == -164133) {//差异打印
                    data.setQty(ticketItem1.getOldQty().subtract(ticketItem1.getQuantity()));
                } else {
                    data.setQty(ticketItem1.getQuantity());
                }

                data.setRemarks(ticketItem1.getRemarks());
                data.setSdkProductAttributes(ticketItem1.getSdkProductAttributes());
                data.setOrderUid(sdkTicket.getUid());
                data.setDatetime(sdkTicket.getDatetime());
                data.setProductUid(sdkProduct.getUid());
                data.setMaterialRecipes(getMaterialRecipes(sdkProduct, kitchenOrderUid));
                data.setProductImgPath(ProductImageDao.getInstance().getImagePath(sdkProduct.getUid()));
                data.setProductUnitName(sdkProduct.getBaseUnitName());
                data.setAuxiliaryUnitQuantity(ticketItem1.getAuxiliaryUnitQuantity());

                // Ticket-item discount types are strings compared by the enum name, and a combo
                // item must have a non-null promotion rule.
                if (ticketItem1.getDiscountTypes() != null && ticketItem1.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO.name())) {
                    //查找套餐
                    if (ListUtils.isNotEmpty(RamStatic.sdkUserState.comboGroups)) {
                        long comboUid = ticketItem1.getSdkPromotionRule().getUid();
                        AppLogger.log("XXXX222 comboUid = " + comboUid);
                        SdkPromotionComboGroup foundComboGroup = null;
                        for (SdkPromotionComboGroup comboGroup : RamStatic.sdkUserState.comboGroups) {
                            if (comboGroup.getSdkPromotionRule().getUid() == comboUid) {
                                foundComboGroup = comboGroup;
                                break;
                            }
                        }

                        if (foundComboGroup != null) {
                            data.setComboName(foundComboGroup.getComboName());
                        }
                    }
                }
                items.add(data);
            }
        }




        //包装厨打单打印内容
        Context context = ManagerApp.getInstance();
        KitchenOrder kitchenOrder = new KitchenOrder();
        kitchenOrder.setProductItems(items);

        long uid;
        // Print types -1 and -164133 key the kitchen order by the sell ticket uid. -164135 needs a
        // numeric web order number longer than three characters, and every other type uses the
        // ticket uid.
        if (kitchenOrderPrintType == -1 || kitchenOrderPrintType == -164133) {
            uid = ticket.getSellTicketUid();
        } else if (kitchenOrderPrintType == -164135) {
            // 网单号去掉末尾 3 位作为厨打单 uid
            String webOrderNo = sdkTicket.getWebOrderNo();
            uid = Long.parseLong(webOrderNo.substring(0, webOrderNo.length() - 3));
        } else {
            uid = sdkTicket.getUid();
        }

        AppLogger.log("333 SellTicketUid = " + ticket.getSellTicketUid());
        kitchenOrder.setUid(uid);

        kitchenOrder.setAccount(RamStatic.valririoAccount.getAccount());
        if (sdkTicket.getSdkCashier() != null) {
            kitchenOrder.setCashierName(sdkTicket.getSdkCashier().getName());
        }
        kitchenOrder.setMealnotice(0);

        kitchenOrder.setPayMethods(ticket.getSdkTicketpayments());

        kitchenOrder.setDatetime(sdkTicket.getDatetime());

        // Print types -164131 to -164133 are stored as order state 1, -164134 and -164135 as -1,
        // and any other type as given.
        if (kitchenOrderPrintType == -164131 ||
                kitchenOrderPrintType == -164132 ||
                kitchenOrderPrintType == -164133) {
            kitchenOrderPrintType = 1;
        } else if (kitchenOrderPrintType == -164134 || kitchenOrderPrintType == -164135) {
            kitchenOrderPrintType = -1;
        }
        kitchenOrder.setOrderState(kitchenOrderPrintType);
        kitchenOrder.setMarkNo(ticket.getSameId());

        SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
        // The order type is null for a missing or HANG delivery type, otherwise the type's name.
        kitchenOrder.setOrderType(sdkTicketDeliveryType == null || sdkTicketDeliveryType == SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType() ? null : sdkTicketDeliveryType.getName());
        kitchenOrder.setIsDine(KitchenOrder.getIsDineByTicketDeliveryType(sdkTicketDeliveryType));

        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        // Customer info is the customer name plus the category name, or the null placeholder
        // string, followed by the discount when it differs from MoneyUtil.NO_DISCOUNT.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            SdkCustomerCategory customerCategory = sdkCustomer.getSdkCustomerCategory();
            String dstStr;
            if (customerCategory == null || customerCategory.getUid() == 0) {
                BigDecimal discount = sdkCustomer.getDiscount();
                if (discount == null || discount.compareTo(MoneyUtil.NO_DISCOUNT) == 0) {
                    dstStr = context.getString(R.string.null_str);
                } else {
                    dstStr = context.getString(R.string.null_str) + "/"
                            + MoneyUtil.formatNumber(discount)
                            + context.getString(R.string.dst_str);
                }
            } else {
                BigDecimal discount = customerCategory.getDiscount();
                if (discount == null || discount.compareTo(MoneyUtil.NO_DISCOUNT) == 0) {
                    dstStr = customerCategory.getName();
                } else {
                    dstStr = customerCategory.getName()
                            + "/" + MoneyUtil.formatNumber(discount)
                            + context.getString(R.string.dst_str);
                }
            }
            kitchenOrder.setCustomerInfo(sdkCustomer.getName() + "/" + dstStr);
        }

        List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
        String numberName;
        // The ticket's tables are sorted in place. The area name and a dash are written when the
        // area changes, and a show name follows its table name in parentheses. Example: Hall
        // tables 1, shown as 02, and 2 give Hall-1(02),2.
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            Collections.sort(sdkRestaurantTables);

            StringBuilder sbTables = new StringBuilder(32);
            String lastArea = "";
            for (int tableIndex = 0; tableIndex < sdkRestaurantTables.size(); tableIndex++) {
                SdkRestaurantTable table = sdkRestaurantTables.get(tableIndex);
                String areaName = table.getRestaurantAreaName();
                if (areaName == null || areaName.equals("")) {
                    long areaUid = table.getRestaurantAreaUid();
                    List<SdkRestaurantArea> areas = RestaurantAreaDao.getInstance().query(
                            "uid=?", new String[]{areaUid + ""});
                    if (areas != null && areas.size() > 0) {
                        areaName = areas.get(0).getName();
                    } else {
                        areaName = "";
                    }
                }

                if (tableIndex == 0 || !lastArea.equals(areaName)) {
                    sbTables.append(areaName);
                    sbTables.append("-");
                    lastArea = areaName;
                }

                if (!TextUtils.isEmpty(table.getShowName())) {
                    sbTables.append(table.getName());
                    sbTables.append("(");
                    sbTables.append(table.getShowName());
                    sbTables.append("),");
                } else {
                    sbTables.append(table.getName());
                    sbTables.append(",");
                }
            }
            if (sbTables.length() > 0) {
                sbTables.deleteCharAt(sbTables.length() - 1);
            }
            AppLogger.log("SBSBSBSBSSB:" + sbTables);
            numberName = sbTables.toString();
        } else {
            // Without tables the ticket markNO is used. An empty or 0 markNO becomes the last four
            // characters of the ticket sn when useSnAsNumberName is set, otherwise the null
            // placeholder string.
            numberName = ticket.getMarkNO();
            if (numberName == null || numberName.equals("") || numberName.equals("0")) {
                if (AppSettings.useSnAsNumberName) {
                    numberName = StringUtil.lastChars(sdkTicket.getSn(), 4);
                } else {
                    numberName = ManagerApp.getInstance().getString(R.string.null_str);
                }
            }
        }

        kitchenOrder.setNumberName(numberName);
        kitchenOrder.setCID(pronoun);
        kitchenOrder.setEdition(ver);
        kitchenOrder.setRemarks(ticket.getRemark());
        kitchenOrder.setOrderSn(sdkTicket.getSn());
        kitchenOrder.setWebOrderNo(sdkTicket.getWebOrderNo());
        kitchenOrder.setOrderId(sdkTicket.getOrderId());
        kitchenOrder.setOriginalHangOrderUid(ticket.getOriginalHangOrderUid());
        kitchenOrder.setOrderSource(ticket.getWebOriginalOrderSource());
        kitchenOrder.setDeliveryType(ticket.getWebOriginalDeliveryType());
        kitchenOrder.setReservationTime(ticket.getReservationTime());

        // autoSaveOrder 为 true 时保存厨打单
        if (autoSaveOrder) {
            KitchenOrderDao.getInstance().saveKitchenOrder(kitchenOrder, kitchenOrderUid);
        }

        AppLogger.log("kitchenOrder index = " + kitchenOrderUid);
        AppLogger.log("kitchenOrder = " + kitchenOrder.toPrintStrings(null));

        return kitchenOrder;
    }

    /**
     * 判断桌台下是否有已支付的挂单
     */
    public static boolean isTablePaid(SdkRestaurantTable table) {
        // True as soon as any receipt in any sameId group on the table has a non-zero payFlag;
        // each mapped group must exist in hangReceiptMap.
        List<Long> hangReceiptUids = RamStatic.customerCouponIds.get(table.getUid());
        if (hangReceiptUids != null && hangReceiptUids.size() > 0) {
            for (Long hangUid : hangReceiptUids) {
                List<HangReceipt> hangs = RamStatic.hangReceiptMap.get(hangUid);
                for (HangReceipt hangReceipt : hangs) {
                    AppLogger.getInstance().record("判断挂单支付状态：tableUid=", table.getUid(),
                            ", 挂单Uid=", hangReceipt.getUid(),
                            ", 支付状态=", hangReceipt.getPayFlag());
                    if (hangReceipt.getPayFlag() != 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 清空所有挂单
     */
    public static void clearHangReceipts() {
        // Only in hangMode 0, and only when the selling state needs refresh, is its receipt list
        // emptied; the static maps and the database are not touched.
        if (AppSettings.hangMode == 0) {
            if (RamStatic.sdkUserState.needsRefresh) {
                List<HangReceipt> hangReceipts = RamStatic.sdkUserState.hangReceipts;
                if (hangReceipts != null) {
                    hangReceipts.clear();
                }
            }
        }
    }

    /**
     * 解析优惠券折扣信息
     * 
     * @param json JSON 字符串
     * @return 折扣信息列表，失败返回空列表
     */
    private static List<ThirdPartyCouponDiscountInfoV2> parseDiscountInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        // Any parse failure returns an empty list rather than throwing.
        try {
            Type listType = new TypeToken<List<ThirdPartyCouponDiscountInfoV2>>() {
            }.getType();
            return gson.fromJson(json, listType);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * 保存并清空挂单列表。
     */
    public static void saveAndClearHangReceipts() {
        // Runs only when the selling state needs refresh and holds receipts. With an area selected
        // they are deleted by markNO; otherwise their sameId groups are removed with table
        // updates. They are then saved through InvoicePrinter, their self order data is synced,
        // and the list is emptied.
        if (RamStatic.sdkUserState.needsRefresh) {
            if (ListUtils.isNotEmpty(RamStatic.sdkUserState.hangReceipts)) {
                if (ClickGuard.isAreaSelected(RamStatic.restaurantAreas)) {
                    deleteHangReceipts(RamStatic.sdkUserState.hangReceipts, true);
                } else {
                    removeHangReceipts(RamStatic.sdkUserState.hangReceipts);
                }
                InvoicePrinter.getInstance().save(RamStatic.sdkUserState.hangReceipts);
                printSelfOrderLabels(RamStatic.sdkUserState.hangReceipts);
                RamStatic.sdkUserState.hangReceipts.clear();
            }
        }
    }

    /**
     * 解析整数，失败返回 0。
     */
    private static int parseIntOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 合并相同单据
     */
    public static List<HangReceipt> mergeHangReceipts(List<HangReceipt> oldHangReceipts) {
        // Returns one receipt per order: in table mode the first of each sameId, otherwise the
        // first of each markNO ignoring case. Null or empty input gives an empty list.
        List<HangReceipt> hangReceipts = new LinkedList<>();

        if (oldHangReceipts == null || (oldHangReceipts.size() == 0)) {
            return hangReceipts;
        }

        int oldSize = oldHangReceipts.size();
        AppLogger.log("XXXXX oldReceipts.size = " + oldSize);
        for (int i = 0; i < oldSize; i++) {
            HangReceipt hangReceipt = oldHangReceipts.get(i);
            AppLogger.log("XXXXXXXX hangReceipt.getSdkRestaurantTables() = " + hangReceipt.getSdkRestaurantTables());
            AppLogger.log("XXXXXXXX hangReceipt.getExpectPromotions() = " + hangReceipt.getExpectPromotions());

            List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();
            // Receipts that do not fit the current mode are skipped: no tables while areas exist,
            // tables while no areas exist, or a first table whose area is not among the current
            // areas.
            if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)
                    && (!ListUtils.isNotEmpty(tables))) {
                continue;
            } else if (!ListUtils.isNotEmpty(RamStatic.restaurantAreas)
                    && (ListUtils.isNotEmpty(tables))) {//区域没有，又有桌位
                continue;
            } else if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)
                    && ListUtils.isNotEmpty(tables)) {//跳过桌位所在区域不在当前区域列表中的单据
                long areaUid = hangReceipt.getSdkRestaurantTables().get(0).getRestaurantAreaUid();
                int k;
                for (k = 0; k < RamStatic.restaurantAreas.size(); k++) {
                    if (RamStatic.restaurantAreas.get(k).getUid() == areaUid) {
                        break;
                    }
                }

                if (k == RamStatic.restaurantAreas.size()) {
                    continue;
                }
            }

            if (hangReceipts.size() == 0) {
                AppLogger.log("XXXXX hangReceipt.sameId = " + hangReceipt.getSameId());
                hangReceipts.add(hangReceipt);
            } else {
                int mergedSize = hangReceipts.size();
                int j;

                // A later receipt of the same order only fills the kept receipt's people count
                // when that count is 0. Example: sameId 7 receipts with counts 0 then 4 leave one
                // receipt with count 4. The kept receipt is the caller's object, changed in place.
                for (j = 0; j < mergedSize; j++) {
                    HangReceipt mergedReceipt = hangReceipts.get(j);
                    if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
                        if (mergedReceipt.getSameId() == hangReceipt.getSameId()) {
                            if ((mergedReceipt.getCnt() == 0) && (hangReceipt.getCnt() != 0)) {
                                mergedReceipt.setCnt(hangReceipt.getCnt());
                            }
                            break;
                        }
                    } else if (mergedReceipt.getMarkNO().equalsIgnoreCase(hangReceipt.getMarkNO())) {
                        if ((mergedReceipt.getCnt() == 0) && (hangReceipt.getCnt() != 0)) {
                            mergedReceipt.setCnt(hangReceipt.getCnt());
                        }
                        break;
                    }
                }

                if (mergedSize == j) {
                    AppLogger.log("YYYYY hangReceipt.sameId = " + hangReceipt.getSameId());
                    hangReceipts.add(hangReceipt);
                }
            }
        }

        return hangReceipts;
    }

    /**
     * 将 PendingOrderPayment 列表序列化为 JSON
     */
    public static String serializePayments(PendingOrderExtend pendingOrderExtend) {
        // pendingOrderExtend must not be null, and null is returned when it has no payments.
        if (ListUtils.isNotEmpty(pendingOrderExtend.getPayments())) {
            List<HangPaymentInfo> hangPayments = new ArrayList<>();
            for (PendingOrderPayment payment : pendingOrderExtend.getPayments()) {
                hangPayments.add(toHangPaymentInfo(payment));
            }
            return JsonUtil.getGson().toJson(hangPayments);
        }
        return null;
    }

    // Merges hang receipts, prints table and kitchen tickets, converts socket hang orders and updates ticket status.
    public static HangReceipt mergeReceipts(List<HangReceipt> receipts) {
        if (receipts != null && receipts.size() > 0) {
            // Builds a new receipt whose identity, tables and customer come from the first
            // receipt; null or empty input gives null.
            HangReceipt mergedReceipt = new HangReceipt();
            HangReceipt first = receipts.get(0);
            mergedReceipt.setCnt(first.getCnt());
            mergedReceipt.setDatetime(first.getDatetime());
            mergedReceipt.setMarkNO(first.getMarkNO());
            mergedReceipt.setSameId(first.getSameId());
            mergedReceipt.setSdkCustomer(first.getSdkCustomer());
            mergedReceipt.setSdkRestaurantTables(first.getSdkRestaurantTables());
            mergedReceipt.setTableUids(first.getTableUids());
            mergedReceipt.setUid(first.getUid());
            mergedReceipt.setProducts(new LinkedList());
            BigDecimal amount = BigDecimal.ZERO;
            StringBuilder remark = new StringBuilder(256);
            // The three totals start from the same BigDecimal.ZERO. BigDecimal is immutable, so
            // each add creates a new value and the totals never affect each other.
            BigDecimal taxFee = BigDecimal.ZERO;
            BigDecimal serviceFee = taxFee;
            BigDecimal rewardPoint = serviceFee;
            List<Long> selfOrderUids = new ArrayList<>();
            List<String> selfOrderNos = new ArrayList<>();
            mergedReceipt.setSelfOrderUids(selfOrderUids);
            mergedReceipt.setSelfOrderNos(selfOrderNos);
            Iterator<HangReceipt> it = receipts.iterator();
            while (it.hasNext()) {
                HangReceipt receipt = it.next();
                // selfOrderUids collects every receipt's uid, and selfOrderNos only the non-null
                // self order numbers.
                selfOrderUids.add(Long.valueOf(receipt.getUid()));
                if (receipt.getSelfOrderNo() != null) {
                    selfOrderNos.add(receipt.getSelfOrderNo());
                }
                amount = amount.add(receipt.getAmount());
                // The first customer found replaces a missing customer from the first receipt.
                if (mergedReceipt.getSdkCustomer() == null && receipt.getSdkCustomer() != null) {
                    mergedReceipt.setSdkCustomer(receipt.getSdkCustomer());
                }
                // Products are added as their deepCopy results rather than the receipts' own
                // objects.
                Iterator<Product> productIter = receipt.getProducts().iterator();
                while (productIter.hasNext()) {
                    mergedReceipt.getProducts().add(productIter.next().deepCopy());
                }
                // Non-blank remarks are joined with commas and the trailing comma is removed
                // afterwards. Example: a, a blank and b give a,b.
                String receiptRemark = receipt.getRemark();
                if (receiptRemark != null && receiptRemark.trim().length() > 0) {
                    remark.append(receiptRemark);
                    remark.append(",");
                }
                BigDecimal receiptTaxFee = receipt.getTaxFee();
                BigDecimal receiptServiceFee = receipt.getServiceFee();
                if (receiptTaxFee != null) {
                    taxFee = taxFee.add(receiptTaxFee);
                }
                if (receiptServiceFee != null) {
                    serviceFee = serviceFee.add(receiptServiceFee);
                }
                BigDecimal receiptRewardPoint = receipt.getCustomerRewardPoint();
                if (receiptRewardPoint != null) {
                    rewardPoint = rewardPoint.add(receiptRewardPoint);
                }
            }
            if (remark.length() > 0) {
                remark.delete(remark.length() - 1, remark.length());
            }
            mergedReceipt.setRemark(remark.toString());
            if (mergedReceipt.getCashierUid() == 0) {
                mergedReceipt.setCashierUid(first.getCashierUid());
            }
            mergedReceipt.setAmount(amount);
            // Expected promotions come from the current selling data, not from the merged
            // receipts.
            mergedReceipt.setExpectPromotions(RamStatic.sdkUserState.sellingData.expectPromotions);
            mergedReceipt.setSdkGuider(receipts.get(0).getSdkGuider());
            mergedReceipt.setTaxFee(taxFee);
            mergedReceipt.setServiceFee(serviceFee);
            mergedReceipt.setCustomerRewardPoint(rewardPoint);
            mergedReceipt.setFlag(first.getFlag());
            List<SdkRestaurantTable> tables = mergedReceipt.getSdkRestaurantTables();
            // The first table object, shared with the first receipt, gets the first receipt's show
            // name.
            if (ListUtils.isNotEmpty(tables)) {
                tables.get(0).setShowName(first.getShowName());
            }
            mergedReceipt.setAppointmentUid(first.getAppointmentUid());
            mergedReceipt.setDiscount(first.getDiscount());
            mergedReceipt.setSaleGuiderList(first.getSaleGuiderList());
            mergedReceipt.setPayFlag(first.getPayFlag());
            mergedReceipt.setPaymentInfo(first.getPaymentInfo());
            mergedReceipt.setSelfServiceOrderId(first.getSelfServiceOrderId());
            mergedReceipt.setSelfOrderNo(first.getSelfOrderNo());
            // The promotion info is the merged info of all receipts, as mergeCustomerPromotionInfo
            // builds it.
            mergedReceipt.setCustomerPromotionInfo(mergeCustomerPromotionInfo(receipts));
            return mergedReceipt;
        }
        return null;
    }

    private static void applyPrepareCoupon(Product product, SellingData sellingData) {
        // Only a coupon from the selling data that covers this product replaces the product's
        // stored coupon; otherwise the product is unchanged.
        UsePrepareCouponV2 couponV2 = findPrepareCouponV2(product, sellingData);
        if (couponV2 != null) {
            product.setUsePrepareCouponV2(couponV2);
            product.setThirdPartyCoupon(couponV2.getPrepareCoupon());
        }
    }

    public static List<SdkProductAttribute> convertAttributes(List<SdkProductAttribute4Hang> hangAttrs) {
        // hangAttrs must not be null. Each attribute takes id, name, group and price from the hang
        // form. The original value and package uid come from the cached attribute with that uid,
        // or the original value falls back to the price.
        List<SdkProductAttribute> attrs = new ArrayList<>();
        Iterator<SdkProductAttribute4Hang> it = hangAttrs.iterator();
        while (it.hasNext()) {
            SdkProductAttribute4Hang hangAttr = it.next();
            SdkProductAttribute attr = new SdkProductAttribute();
            long attrUid = hangAttr.getId();
            attr.setUid(attrUid);
            attr.setAttributeName(hangAttr.getName());
            attr.setAttributeGroup(hangAttr.getGroup());
            attr.setAttributeValue(hangAttr.getPrice());
            ArrayList<SdkProductAttribute> cachedAttrs = ProductAttributeDao.getInstance().query("uid=?", new String[]{"" + attrUid});
            if (ListUtils.isNotEmpty(cachedAttrs)) {
                SdkProductAttribute cachedAttr = cachedAttrs.get(0);
                attr.setOriginalAttributeValue(cachedAttr.getOriginalAttributeValue());
                attr.setPackageUid(cachedAttr.getPackageUid());
            } else {
                attr.setOriginalAttributeValue(attr.getAttributeValue());
            }
            attrs.add(attr);
        }
        return attrs;
    }

    private static void printTableReceipts(SdkRestaurantTable originalTable, SdkRestaurantTable table) {
        // Collects the products of every receipt on the target table and prints kitchen tickets
        // with the first group's first receipt. The table must have a sameId list, and each group
        // at least one receipt.
        List<Product> products = new ArrayList<>(16);
        long tableUid = table.getUid();
        HangReceipt firstReceipt = null;
        for (Long receiptUid : RamStatic.customerCouponIds.get(tableUid)) {
            List<HangReceipt> receipts = RamStatic.hangReceiptMap.get(receiptUid);
            if (firstReceipt == null) {
                firstReceipt = receipts.get(0);
            }
            for (HangReceipt receipt : receipts) {
                products.addAll(receipt.getProducts());
            }
        }
        printKitchenTickets(originalTable, table, firstReceipt, products, false);
    }

    private static SocketCommonCouponItem buildCommonCouponItem(PrepareCouponResponse prepareCoupon) {
        // Flattens a prepared coupon into the common coupon item sent over the socket, which
        // toUsePrepareCoupon reads back. Actual buy price and original price both get the coupon
        // sell price, and discount info is stored as JSON.
        SocketCommonCouponItem couponItem = new SocketCommonCouponItem();
        couponItem.setDiscountCode(String.valueOf(prepareCoupon.getDiscountCode()));
        couponItem.setCouponCode(prepareCoupon.getCouponCode());
        couponItem.setCouponType(prepareCoupon.getCouponType());
        couponItem.setCouponEndTime(prepareCoupon.getCouponEndTime());
        couponItem.setCouponName(prepareCoupon.getCouponName());
        couponItem.setCouponGroupName(prepareCoupon.getCouponGroupName());
        couponItem.setCouponOrderNo(prepareCoupon.getThirdCouponOrderNo());
        couponItem.setMinConsume(prepareCoupon.getMinConsume());
        couponItem.setMaxConsume(prepareCoupon.getMaxConsume());
        couponItem.setActualBuyPrice(prepareCoupon.getCouponSellPrice());
        couponItem.setOriginalPrice(prepareCoupon.getCouponSellPrice());
        couponItem.setDealValue(prepareCoupon.getCouponUseAmount());
        couponItem.setBookAmount(prepareCoupon.getBookAmount());
        couponItem.setDiscountAmount(prepareCoupon.getDiscountAmount());
        couponItem.setTotalAmount(prepareCoupon.getCouponCanUseAmount());
        couponItem.setOverFlowAmount(prepareCoupon.getOverflowAmount());
        couponItem.setDiscountType(prepareCoupon.getDiscountType());
        couponItem.setType(prepareCoupon.getProductDiscountType());
        couponItem.setDiscountInfo(gson.toJson(prepareCoupon.getDiscountInfo()));
        return couponItem;
    }

    public static void printKitchenTickets(SdkRestaurantTable originalTable, SdkRestaurantTable table,
                                           HangReceipt receipt, List<Product> products, boolean isAddOrder) {
        // A null receipt gives a null ticket and no operation name or pending number. The
        // device-type fallback below then needs a non-null receipt for its CID and edition.
        Ticket ticket = buildTicket(table, receipt);
        String orderOperationName = receipt == null ? null : receipt.getOrderOperationName();
        int pendingOrderNo = receipt == null ? 0 : receipt.getPendingOrderNo();
        boolean hasMappedPrinter = AppSettings.useCategoryPrinters;
        // Without category printers, attributes 2, 3 and 4 equal to y, ignoring case, flag
        // printers 1, 2 and 3. Each flagged printer gets a job without a product list, and printer
        // 0 gets one when any was flagged.
        if (!hasMappedPrinter) {
            boolean print1 = false;
            boolean print2 = false;
            boolean print3 = false;
            for (Product product : products) {
                if (!print1) {
                    String attr2 = product.getSdkProduct().getAttribute2();
                    if (attr2 != null && attr2.equalsIgnoreCase("y")) {
                        AppLogger.log("kitchen1HaveToPrint");
                        print1 = true;
                    }
                }
                if (!print2) {
                    String attr3 = product.getSdkProduct().getAttribute3();
                    if (attr3 != null && attr3.equalsIgnoreCase("y")) {
                        AppLogger.log("kitchen2HaveToPrint");
                        print2 = true;
                    }
                }
                if (!print3) {
                    String attr4 = product.getSdkProduct().getAttribute4();
                    if (attr4 != null && attr4.equalsIgnoreCase("y")) {
                        AppLogger.log("kitchen3HaveToPrint");
                        print3 = true;
                    }
                }
            }
            if (print1) {
                AppConfig.printManager.addPrintJob(new TableOrderPrinter(originalTable, table, null, 1L, orderOperationName, pendingOrderNo, isAddOrder, ticket), 1L);
            }
            if (print2) {
                TableOrderPrinter printer2 = new TableOrderPrinter(originalTable, table, null, 2L, orderOperationName, pendingOrderNo, isAddOrder, ticket);
                AppConfig.printManager.addPrintJob(printer2, 2L);
            }
            if (print3) {
                AppConfig.printManager.addPrintJob(new TableOrderPrinter(originalTable, table, null, 3L, orderOperationName, pendingOrderNo, isAddOrder, ticket), 3L);
            }
            if (print1 || print2 || print3) {
                AppConfig.printManager.addPrintJob(new TableOrderPrinter(originalTable, table, null, 0L, orderOperationName, pendingOrderNo, isAddOrder, ticket), 0L);
            }
            return;
        }
        SqlQueryHelper queryHelper = SqlQueryHelper.getInstance();
        List<Long> printerUidsToUse = new ArrayList<>(6);
        // With category printers, printer uids come from each product's categories as
        // comma-separated lists, kept in first-seen order without duplicates; every entry must
        // parse as a long.
        for (Product product : products) {
            List<SyncCate> cates = queryHelper.query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
            if (cates.size() > 0) {
                for (SyncCate cate : cates) {
                    String printerUidsStr = cate.getPrinterUids();
                    if (printerUidsStr != null && !printerUidsStr.equals("")) {
                        String[] printerUids = printerUidsStr.split(",");
                        for (String uidStr : printerUids) {
                            Long uid = Long.parseLong(uidStr);
                            if (!printerUidsToUse.contains(uid)) {
                                printerUidsToUse.add(uid);
                                AppLogger.log("realPrinterUid = " + uid);
                            }
                        }
                    }
                }
            }
        }
        LocalUserPrinter defaultKitchenPrinter = AppConfig.defaultKitchenPrinter;
        if (defaultKitchenPrinter != null) {
            SdkUserPrinter userPrinter = defaultKitchenPrinter.getUserPrinter();
            // Device types 0, 2, 3 and 4 get a table order print job; any other type gets a saved
            // kitchen order of type 4 instead.
            if (AppConfig.defaultKitchenPrinter.getDeviceType() == 0 || AppConfig.defaultKitchenPrinter.getDeviceType() == 2 ||
                AppConfig.defaultKitchenPrinter.getDeviceType() == 3 || AppConfig.defaultKitchenPrinter.getDeviceType() == 4) {
                TableOrderPrinter defaultPrinterJob = new TableOrderPrinter(originalTable, table, products,
                        userPrinter.getUid(), orderOperationName, pendingOrderNo, isAddOrder, ticket);
                AppConfig.printManager.addPrintJob(defaultPrinterJob, userPrinter.getUid());
            } else {
                createKitchenOrder(ticket, products, null, userPrinter.getUid(), 4,
                        receipt.getCID(), receipt.getEdition());
            }
        }
        // Each collected uid prints on the first local printer with that uid, and uids with no
        // local printer are skipped.
        for (Long realPrinterUid : printerUidsToUse) {
            for (LocalUserPrinter localPrinter : AppConfig.localUserPrinters) {
                long uid = localPrinter.getUserPrinter().getUid();
                if (realPrinterUid.longValue() == uid) {
                    int deviceType = localPrinter.getDeviceType();
                    if (deviceType == 0 || deviceType == 2 || deviceType == 3 || deviceType == 4) {
                        TableOrderPrinter realPrinterJob = new TableOrderPrinter(originalTable, table, products,
                                realPrinterUid, orderOperationName, pendingOrderNo, isAddOrder, ticket);
                        AppConfig.printManager.addPrintJob(realPrinterJob, realPrinterUid.longValue());
                    } else {
                        createKitchenOrder(ticket, products, null, realPrinterUid, 4,
                                receipt.getCID(), receipt.getEdition());
                    }
                    break;
                }
            }
        }
    }

    public static HangReceipt fromSocketOrder(SocketHangOrder socketHangOrder) {
        // Converts a socket order using toProduct per item. Like toHangReceipt it can replace the
        // socket order's expected promotions, here with snapshots keyed by generation for groups
        // whose generation is above 0, following the same per-item flag rule. It also keeps web
        // order number, tax, pay flag and payment info, and fills a missing table number with the
        // table name.
        boolean needCheckPromotion = ListUtils.isNotEmpty(socketHangOrder.getExpectPromotions());
        List<SocketHangOrderItem> items = socketHangOrder.getItems();
        ArrayList<Product> products = new ArrayList<>();
        HashMap<Long, List<BasketItem>> comboGroupBasketItems = new HashMap<>();
        for (SocketHangOrderItem item : items) {
            Product product = toProduct(item);
            products.add(product);
            if (!TextUtils.isEmpty(item.getPackage())) {
                needCheckPromotion = false;
            }
            if (!needCheckPromotion && item.getGroupUId() > 0 && TextUtils.isEmpty(item.getPackage())) {
                BasketItem basketItem = BasketItemBuilder.toBasketItem(product, socketHangOrder.getSdkCustomer());
                if (basketItem != null) {
                    long groupUid = item.getGroupUId();
                    if (comboGroupBasketItems.containsKey(groupUid)) {
                        comboGroupBasketItems.get(groupUid).add(basketItem);
                    } else {
                        List<BasketItem> comboItems = new ArrayList<>();
                        comboItems.add(basketItem);
                        comboGroupBasketItems.put(groupUid, comboItems);
                    }
                }
            }
        }
        if (comboGroupBasketItems.size() > 0) {
            List<BasketSnapshot> comboGroupUidList = new ArrayList<>();
            for (Long groupUid : comboGroupBasketItems.keySet()) {
                BasketSnapshot basketSnapshot = new BasketSnapshot();
                long generation = PromotionComboGroupDao.getInstance().queryGeneration(groupUid);
                if (generation > 0) {
                    basketSnapshot.setGeneration(generation);
                    basketSnapshot.setBasketItems(comboGroupBasketItems.get(groupUid));
                    comboGroupUidList.add(basketSnapshot);
                }
            }
            socketHangOrder.setExpectPromotions(comboGroupUidList);
            needCheckPromotion = true;
        }
        List<SdkRestaurantTable> sdkRestaurantTables = socketHangOrder.getSdkRestaurantTables();
        SdkRestaurantArea socketHangOrderArea = socketHangOrder.getSdkRestaurantArea();
        if (socketHangOrderArea != null && sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            for (SdkRestaurantTable table : sdkRestaurantTables) {
                table.setRestaurantAreaName(socketHangOrderArea.getName());
                table.setRestaurantAreaUid(socketHangOrderArea.getUid());
                table.setAreaSeatingFeeName(socketHangOrderArea.getSeatingFeeName());
                if (table.getNumber() == null) {
                    table.setNumber(table.getName());
                }
            }
        }
        AppLogger.log("YYYYYY socketHangOrder.getMarkNO() = " + socketHangOrder.getMarkNO());
        HangReceipt hangReceipt = new HangReceipt(socketHangOrder.getUid(), socketHangOrder.getDatetime(),
                socketHangOrder.getMarkNO(), products, socketHangOrder.getSdkCustomer(), sdkRestaurantTables);
        SdkRestaurantArea restaurantArea = socketHangOrder.getSdkRestaurantArea();
        List<SdkRestaurantTable> orderTables = socketHangOrder.getSdkRestaurantTables();
        if (restaurantArea != null && orderTables != null && orderTables.size() > 0) {
            for (SdkRestaurantTable table : orderTables) {
                table.setRestaurantAreaUid(restaurantArea.getUid());
            }
        }
        hangReceipt.setSdkRestaurantTables(orderTables);
        // The people count is always the socket count; there is no take-out case here.
        hangReceipt.setCnt(socketHangOrder.getCount());
        hangReceipt.setAmount(socketHangOrder.getNetAmount());
        hangReceipt.setSameId(socketHangOrder.getSameId());
        hangReceipt.setFlag(socketHangOrder.getFlag());
        hangReceipt.setServingTime(socketHangOrder.getServingTime());
        hangReceipt.setCashierUid(socketHangOrder.getCashierUid());
        hangReceipt.setRemark(socketHangOrder.getRemark());
        hangReceipt.setCID(socketHangOrder.getCID());
        hangReceipt.setEdition(socketHangOrder.getEdition());
        hangReceipt.setTaxFee(socketHangOrder.getTaxFee());
        hangReceipt.setServiceFee(socketHangOrder.getServiceFee());
        hangReceipt.setWebOrderNo(socketHangOrder.getWebOrderNo());
        hangReceipt.setShowName(socketHangOrder.getShowName());
        hangReceipt.setPayFlag(socketHangOrder.getPayFlag());
        hangReceipt.setPaymentInfo(socketHangOrder.getPaymentInfo());
        hangReceipt.setCustomerPromotionInfo(socketHangOrder.getCustomerPromotionInfo());
        if (socketHangOrder.getExpectedPromotionRule() != null) {
            hangReceipt.setExpectedRule(socketHangOrder.getExpectedPromotionRule());
        }
        if (needCheckPromotion) {
            hangReceipt.setExpectPromotions(socketHangOrder.getExpectPromotions());
        }
        hangReceipt.setDiscount(socketHangOrder.getDiscount());
        List<SdkSaleGuider> saleGuiders = socketHangOrder.getSaleGuiderList();
        hangReceipt.setSaleGuiderList(saleGuiders);
        if (ListUtils.isNotEmpty(saleGuiders)) {
            long guiderUid = saleGuiders.get(0).getGuiderUid();
            if (guiderUid != 0L && ListUtils.isNotEmpty(RamStatic.guiders)) {
                for (SdkGuider guider : RamStatic.guiders) {
                    if (guider.getUid() == guiderUid) {
                        hangReceipt.setSdkGuider(guider);
                        break;
                    }
                }
            }
        }
        hangReceipt.setOriginalOrderUid(socketHangOrder.getOriginalOrderUid());
        hangReceipt.setSelfServiceOrderId(socketHangOrder.getSelfServiceOrderId());
        hangReceipt.setSelfOrderNo(socketHangOrder.getSelfServiceOrderNo());
        return hangReceipt;
    }

    public static void updateTicketStatus(HangReceipt receipt) {
        // Maps the receipt status to a kitchen status and routes the products. 1 maps to -1; 2, 6
        // and 12 to 1; 3 to 2; 4 and 5 to -164131 and -164132; 15 to 7; 10 and 14 to 5; 11 to 6;
        // 13 to -164133; anything else to 0. This covers more statuses than the kitchen switch in
        // printHangReceipt.
        Ticket ticket = buildTicket(receipt);
        SdkTicket sdkTicket = ticket.getSdkTicket();
        if (!TextUtils.isEmpty(receipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }
        List<Product> products = receipt.getProducts();
        int receiptStatus = receipt.getStatus();
        receipt.getCID();
        receipt.getEdition();
        Integer flag = receipt.getFlag();
        int kitchenStatus;
        if (receiptStatus == 1) {
            kitchenStatus = -1;
        } else if (receiptStatus == 2 || receiptStatus == 6 || receiptStatus == 12) {
            kitchenStatus = 1;
        } else if (receiptStatus == 3) {
            kitchenStatus = 2;
        } else if (receiptStatus == 4) {
            kitchenStatus = -164131;
        } else if (receiptStatus == 5) {
            kitchenStatus = -164132;
        } else if (receiptStatus == 15) {
            kitchenStatus = 7;
        } else if (receiptStatus == 10 || receiptStatus == 14) {
            kitchenStatus = 5;
        } else if (receiptStatus == 11) {
            kitchenStatus = 6;
        } else if (receiptStatus == 13) {
            kitchenStatus = -164133;
        } else {
            kitchenStatus = 0;
        }
        // Cancel states are reported with status 1, which also marks the ticket as a refund
        if (receiptStatus == 4 || receiptStatus == 5 || receiptStatus == 13) {
            receiptStatus = 1;
        }
        sdkTicket.setRefund(receiptStatus == 1 ? 1 : 0);
        TicketPrintRouter.routeKitchenProducts(ticket, products, kitchenStatus, receiptStatus, flag);
    }

    /**
     * Builds the ticket used by most print paths, and the receipt must not be null. The cashier is
     * the receipt's when found, otherwise the logged-in one, and a null discount becomes
     * MoneyUtil.DEFAULT_VALUE.
     */
    private static Ticket buildTicket(HangReceipt hangReceipt) {
        SdkTicket sdkTicket = new SdkTicket(hangReceipt.getUid());
        sdkTicket.setDatetime(hangReceipt.getDatetime());
        SdkCashier loginCashier = RamStatic.cashierData.getLoginCashier();
        List<SdkCashier> cashiers = CashierDao.getInstance().query("uid=?", new String[]{hangReceipt.getCashierUid() + ""});
        sdkTicket.setSdkCashier(cashiers != null && cashiers.size() > 0 ? cashiers.get(0) : loginCashier);
        sdkTicket.setSdkCustomer(hangReceipt.getSdkCustomer());
        sdkTicket.setTotalAmount(hangReceipt.getAmount());
        sdkTicket.setPeopleNum(hangReceipt.getCnt());
        sdkTicket.setTaxFee(hangReceipt.getTaxFee());
        sdkTicket.setServiceFee(hangReceipt.getServiceFee());
        sdkTicket.setDiscount(hangReceipt.getDiscount() == null ? MoneyUtil.DEFAULT_VALUE : hangReceipt.getDiscount());

        sdkTicket.setSdkCustomer(hangReceipt.getSdkCustomer());
        sdkTicket.setTaxFee(hangReceipt.getTaxFee());
        sdkTicket.setServiceFee(hangReceipt.getServiceFee());

        Ticket ticket = new Ticket(sdkTicket, null, null, null, null, 0, 0);
        int deliveryMode = hangReceipt.getDeliverType();
        // In dine-in mode the delivery type is SUBSCRIBE_ORDER for deliver type 3 and CURRENT
        // otherwise, and the ticket time becomes now while the hang time keeps the receipt's. In
        // other modes it is SUBSCRIBE_ORDER or HANG, and the ticket keeps the receipt's time.
        if (FeatureSwitch.isDineInMode()) {
            sdkTicket.setSdkTicketDeliveryType(deliveryMode == 3 ? SdkTicketDeliveryTypeEnum.SUBSCRIBE_ORDER.getSdkTicketDeliveryType() : SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType());
            ticket.setHangDatetime(hangReceipt.getDatetime());
            sdkTicket.setDatetime(DateUtils2.getNowDateTimeStr());
        } else {
            sdkTicket.setSdkTicketDeliveryType(deliveryMode == 3 ? SdkTicketDeliveryTypeEnum.SUBSCRIBE_ORDER.getSdkTicketDeliveryType() : SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType());
            ticket.setHangDatetime(hangReceipt.getDatetime());
        }

        ticket.setSdkRestaurantTables(hangReceipt.getSdkRestaurantTables());
        ticket.setMarkNO(hangReceipt.getMarkNO());
        ticket.setSameId(hangReceipt.getSameId());
        ticket.setRemark(hangReceipt.getRemark());
        ticket.setSdkGuider(hangReceipt.getSdkGuider());
        ticket.setCustomerRewardPoint(hangReceipt.getCustomerRewardPoint());
        ticket.setSellTicketUid(hangReceipt.getUid());
        ticket.setShowName(hangReceipt.getShowName());
        ticket.setSaleGuiderList(hangReceipt.getSaleGuiderList());
        ticket.setReservationTime(hangReceipt.getReservationTime());
        ticket.setInStoreTime(hangReceipt.getDatetime());
        ticket.setOrderOperationName(hangReceipt.getOrderOperationName());
        ticket.setPendingOrderNo(hangReceipt.getPendingOrderNo());

        // hangOrderTempUids starts with the receipt's sameId; sendPendingOrderTicket may add
        // pending order uids to it.
        List<Long> hangOrderTempUids = new ArrayList<>(1);
        hangOrderTempUids.add(hangReceipt.getSameId());
        ticket.setHangOrderTempUids(hangOrderTempUids);

        String webOrderNo = hangReceipt.getWebOrderNo();
        // A web order number is copied onto the ticket, and the stored take-out order, when found,
        // is applied to the ticket.
        if (StringUtil.isNotEmpty(webOrderNo)) {
            sdkTicket.setWebOrderNo(webOrderNo);

            ProductOrderAndItems productOrderAndItems = TakeoutOrderDao.getInstance().findByOrderNo(webOrderNo);
            if (productOrderAndItems != null) {
                ItemAmountUtil.applyWebOrder(ticket, productOrderAndItems);
            }

        }

        ticket.setDishDelReason(hangReceipt.getDishDelReason());
        ticket.setOriginalHangOrderUid(hangReceipt.getOriginalOrderUid());
        // Payments are parsed from paymentInfo together with the receipt amount, and a null parse
        // leaves an empty list.
        if (!TextUtils.isEmpty(hangReceipt.getPaymentInfo())) {
            List<SdkTicketPayment> ticketPayments = new ArrayList<>(1);
            List<SdkTicketPayment> items = TicketUtil.parseHangPayments(hangReceipt.getPaymentInfo(), hangReceipt.getAmount());
            if (items != null) {
                ticketPayments.addAll(items);
            }

            ticket.setSdkTicketpayments(ticketPayments);
        }


        return ticket;
    }


    /**
     * 生成座位费商品，不满足条件时返回 null
     */
    public static Product buildSeatFeeProduct(SdkRestaurantTable table, int feeCount, BigDecimal fee) {
        // The seat-fee switch or dine-in mode must be on, the fee above zero and the count above
        // zero. The name comes from the area's seating fee name or a string resource, and the
        // barcode is the fixed uid as text. Example: a fee of 3.00 for 4 people gives quantity 4
        // with subtotal and amount 12.00.
        if ((FeatureSwitch.isSeatFeeEnabled() || FeatureSwitch.isSeatFeeEnabled() || FeatureSwitch.isDineInMode())
                && fee != null && fee.compareTo(BigDecimal.ZERO) > 0
                && feeCount > 0) {

            SdkProduct sdkProduct = new SdkProduct(999912388869479999L);
            if (!TextUtils.isEmpty(table.getAreaSeatingFeeName())) {
                sdkProduct.setName(table.getAreaSeatingFeeName());

            } else {
                sdkProduct.setName(ManagerApp.getInstance().getString(R.string.seat_fee_str));

            }

            sdkProduct.setBarcode("999912388869479999");
            sdkProduct.setSellPrice(fee);
            sdkProduct.setBuyPrice(fee);
            sdkProduct.setCustomerPrice(fee);
            sdkProduct.setStock(MoneyUtil.DEFAULT_VALUE);
            sdkProduct.setEnable(1);

            BigDecimal count = BigDecimal.valueOf(feeCount);
            Product p = new Product(sdkProduct, count);
            BigDecimal subTotal = fee.multiply(count);

            p.setSubTotal(subTotal);
            p.setAmount(subTotal);
            p.setDiscountedSellPrice(fee);

            return p;
        }

        return null;
    }


    public static void sendHangReceipt(HangReceipt hangReceipt, boolean isPrintTip) {
        // Only statuses 0 and 8 print labels, and web orders use the SELF_ORDER delivery type.
        if (hangReceipt.getStatus() != 0 && hangReceipt.getStatus() != 8) {
            return;
        }

        Ticket ticket = buildTicket(hangReceipt);
        SdkTicket sdkTicket = ticket.getSdkTicket();
        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }

        List<Product> printAllProducts = hangReceipt.getProducts();

        TicketPrintRouter.printLabelsWithForce(ticket, printAllProducts, hangReceipt.getStatus(), isPrintTip);
    }

    public static Product buildSeatFeeProductByTotal(SdkRestaurantTable table, int feeCount, BigDecimal totalFee) {
        // No checks are made. The unit price is totalFee divided by feeCount through
        // MoneyUtil.divide, while subtotal and amount stay exactly totalFee. Example: a total of
        // 12.00 for 4 people gives a unit price of 3.00 and an amount of 12.00.
        SdkProduct sdkProduct = new SdkProduct(999912388869479999L);
        if (!TextUtils.isEmpty(table.getAreaSeatingFeeName())) {
            sdkProduct.setName(table.getAreaSeatingFeeName());

        } else {
            sdkProduct.setName(ManagerApp.getInstance().getString(R.string.seat_fee_str));
        }

        BigDecimal count = BigDecimal.valueOf(feeCount);
        BigDecimal fee = MoneyUtil.divide(totalFee, count);
        sdkProduct.setBarcode("999912388869479999");
        sdkProduct.setSellPrice(fee);
        sdkProduct.setBuyPrice(fee);
        sdkProduct.setCustomerPrice(fee);
        sdkProduct.setStock(MoneyUtil.DEFAULT_VALUE);
        sdkProduct.setEnable(1);

        Product p = new Product(sdkProduct, count);

        p.setSubTotal(totalFee);
        p.setAmount(totalFee);
        p.setDiscountedSellPrice(fee);

        return p;
    }


    private static void postHangReceiptEvent(HangReceipt tempHangReceipt, Ticket ticket, List<Product> printAllProducts) {
        // Queues an order voucher template print job for the receipt, its ticket and its products.
        OrderVoucherTemplateJob job = new OrderVoucherTemplateJob(tempHangReceipt, ticket, printAllProducts);
        AppConfig.printManager.addPrintJob(job);
    }


    /**
     * Builds the coupon info sent with an item: caption, code, consume limits, pay method,
     * logged-in cashier, now as consume date, and scan-and-consume mode. products lists every
     * discount entry of the coupon, while the combo group uid comes from the entry matched to this
     * product, with null becoming 0.
     */
    private static SocketThirdCouponInfo buildThirdCouponInfo(UsePrepareCouponV2 currentCoupon, PrepareCouponResponse usePrepareCoupon, ThirdPartyCouponDiscountInfoV2 couponDiscountInfo, List<ThirdPartyCouponDiscountInfoV2> couponProducts) {
        SocketThirdCouponInfo socketThirdCouponInfo = new SocketThirdCouponInfo();
        socketThirdCouponInfo.setCaption(usePrepareCoupon.getCouponName());
        socketThirdCouponInfo.setCode(usePrepareCoupon.getCouponCode());
        socketThirdCouponInfo.setMaxConsume(usePrepareCoupon.getMaxConsume());
        socketThirdCouponInfo.setMinConsume(usePrepareCoupon.getMinConsume());
        socketThirdCouponInfo.setPaymethodCode(currentCoupon.getPayMethodCode());
        socketThirdCouponInfo.setCashierUid(RamStatic.getLoginCashierUid());
        socketThirdCouponInfo.setConsumeDate(DateUtils2.getNowDateTimeStr());
        socketThirdCouponInfo.setUseScanAndConsumeMode(true);

        // The use quantity is the coupon's qty when above 0, otherwise maxConsume. A result of 0
        // or less is sent as null and leaves the discount undivided. Example: a discount of 9.00
        // with qty 3 gives 3.000000000 per coupon.
        int useQuantity = currentCoupon.getQty() > 0 ? currentCoupon.getQty() : usePrepareCoupon.getMaxConsume();
        socketThirdCouponInfo.setUseQuantity(useQuantity > 0 ? useQuantity : null);

        Long comboGroupUid = couponDiscountInfo.getPromotionComboGroupUid();
        socketThirdCouponInfo.setPromotionComboGroupUid(comboGroupUid == null ? 0L : comboGroupUid);
        socketThirdCouponInfo.setProducts(toCouponProductInfos(couponProducts));

        socketThirdCouponInfo.setCommonCouponItem(buildCommonCouponItem(usePrepareCoupon));
        socketThirdCouponInfo.setOneCouponDiscountAmount(divideCouponAmount(usePrepareCoupon, useQuantity));

        return socketThirdCouponInfo;
    }

    /**
     * 打印挂单
     */
    public static void printHangReceipt(HangReceipt hangReceipt, List<SdkTicketPayment> payments, boolean isReprint, boolean isClientOrder, boolean isPrintKitchen, boolean isPrintTable, boolean isPrintLabel) {
        AppLogger.getInstance().log("ManagerHangReceipt printHangReceipt reprint = " + isReprint + "，isClientOrder = " + isClientOrder + "，printKitchen = " + isPrintKitchen + "，printTable = " + isPrintTable);

        PrintManager printManager = AppConfig.printManager;
        // Every output is built from one ticket, and given payments are appended after those
        // parsed from the receipt.
        Ticket ticket = buildTicket(hangReceipt);
        if (ListUtils.isNotEmpty(payments)) {
            if (ticket.getSdkTicketpayments() == null) {
                ticket.setSdkTicketpayments(new ArrayList<>(payments.size()));
            }

            ticket.getSdkTicketpayments().addAll(payments);
        }

        SdkTicket sdkTicket = ticket.getSdkTicket();
        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }
        List<Product> printAllProducts = hangReceipt.getProducts();


        if (canHangReceipt(hangReceipt, isReprint, isPrintKitchen, isPrintTable, isPrintLabel)) {
            postHangReceiptEvent(hangReceipt, ticket, printAllProducts);
        }

        // Kitchen output needs no reprint, the kitchen flag and the kitchen switch. Status 1 maps
        // to -1; 2 and 6 to 1; 3 to 2; 4 and 5 to -164131 and -164132; 15 to 7; others to 0.
        // Statuses 4 and 5 are then passed on as 1, which also marks the ticket as a refund.
        if (!isReprint && isPrintKitchen && PosSettings.isHangKitchenPrint()) {
            int status = hangReceipt.getStatus();
            Integer flag = hangReceipt.getFlag();
            // 挂单状态转换为厨房单打印类型
            int kitchenPrintType;
            switch (status) {
                case 1:
                    kitchenPrintType = -1;
                    break;
                case 2:
                case 6:
                    kitchenPrintType = 1;
                    break;
                case 3:
                    kitchenPrintType = 2;
                    break;
                case 4:
                    kitchenPrintType = -164131;
                    break;
                case 5:
                    kitchenPrintType = -164132;
                    break;
                case 15:
                    kitchenPrintType = 7;
                    break;
                default:
                    kitchenPrintType = 0;
                    break;
            }
            if (status == 4 || status == 5) {
                status = 1;
            }
            sdkTicket.setRefund(status == 1 ? 1 : 0);
            TicketPrintRouter.routeKitchenProducts(ticket, printAllProducts, kitchenPrintType, status, flag);
        }

        // Labels and the table receipt are considered only for statuses 0, 9, 10 and 14, read from
        // the receipt rather than the local status changed above.
        if ((hangReceipt.getStatus() == 0 || hangReceipt.getStatus() == 9) || hangReceipt.getStatus() == 10 || hangReceipt.getStatus() == 14) {
            if (isPrintLabel) {
                // Labels print before the checks below, so they still print when the table receipt
                // is suppressed.
                TicketPrintRouter.printLabels(ticket, printAllProducts, 0);
            }

            // Client orders skip the table receipt when clientPrintMode is 0 and
            // printClientTableReceipt is off. Version types 0 and 7 never print it, and type 5
            // only with the beauty receipts switch on.
            if (AppSettings.clientPrintMode == 0) {
                if (AppSettings.printClientTableReceipt == false && isClientOrder) {
                    AppLogger.getInstance().log("ManagerHangReceipt printHangReceipt 总机设置不打印分机压桌单");
                    return;
                }
            }

            if (AppSettings.versionType == 0 || AppSettings.versionType == 7) {
                AppLogger.getInstance().log("ManagerHangReceipt printHangReceipt 零售生鲜版不打印压桌单");
                return;
            }

            if (AppSettings.versionType == 5) {
                if (!PosSettings.isBeautyReceipts()) {
                    AppLogger.getInstance().log("ManagerHangReceipt printHangReceipt 宠物版开关控制 不打印压桌单");
                    return;
                }
            }

            if (isPrintTable == false) {
                return;
            }

            if (!PosSettings.isHangTablePrint()) {
                AppLogger.getInstance().log("ManagerHangReceipt printHangReceipt 开关控制挂单不打印压卓单");
                return;
            }

            markAsHangReceipt(ticket);
            printManager.addPrintJob(new PrintReceiptTask(ticket, printAllProducts));
        } else {
            AppLogger.getInstance().log("ManagerHangReceipt printHangReceipt 此状态不打印压桌单：status = " + hangReceipt.getStatus());
        }
    }


    /**
     * 打印挂单，厨房单、压桌单和标签均打印
     */
    public static void printHangReceiptDefault(HangReceipt hangReceipt, boolean isReprint, boolean isClientOrder) {
        // Prints with no extra payments, with kitchen, table and label output all requested.
        printHangReceipt(hangReceipt, null, isReprint, isClientOrder, true, true, true);
    }

    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static void hangOrder(HangReceipt hangReceipt, @Nullable SellingData sellingData) {
        // Prints a pre-order ticket with zero change given.
        sendPendingOrderTicket(hangReceipt, sellingData, BigDecimal.ZERO);
    }

    public static void refreshHangReceipt(HangReceipt hangReceipt, boolean enabled) {
        // Always refreshes table amounts; enabled selects pricing mode 2.
        updateHangReceiptGroup(hangReceipt, enabled, true);
    }

    public static void openTables(SellingData sellingData, List<SdkRestaurantTable> tables, TableInputConfigVo inputConfig) {
        // The markNO is built from the tables, which sorts them in place, before hangOrder picks a
        // local save or a host send.
        hangOrder(buildTableNames(tables), sellingData, tables, inputConfig);
    }

    public static HangReceipt createHangReceipt(long uid, long sameId, SellingData sellingData, String remark, boolean isUpdate, HangReceipt original) {
        // remark becomes the receipt's markNO and isUpdate the onlyPayForHangOrder flag, and the
        // products come from the selling data.
        return buildHangReceipt(uid, sameId, sellingData, remark, isUpdate, original, sellingData.products);
    }

    public static void clear() {
        // Same as clearHangReceipts.
        clearHangReceipts();
    }

    public static void hangSellingData(SellingData sellingData, String remark) {
        // Sends to the host without tables and with people count 0, using remark as the markNO.
        addHostHangOrderWithTable(sellingData, null, remark, 0);
    }

    static void markAsHangReceipt(Ticket ticket) {
        // Flags the ticket as a hang receipt for the printer.
        ticket.setIsHangReceipt(1);
    }

    // 任一为 1 取 1，否则任一为 -1 取 -1，否则为 0
    private static int mergeStatus(int status, int otherStatus) {
        if (otherStatus == 1 || status == 1) {
            return 1;
        }
        if (otherStatus == -1 || status == -1) {
            return -1;
        }
        return 0;
    }

    private static BigDecimal nullToZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    public static void createKitchenOrder(Ticket ticket, List<Product> products, List<SdkTicketItem> ticketItems, long uid, int type, String remark, String name) {
        // Builds the kitchen order and always saves it; remark and name are stored as its CID and
        // edition.
        buildKitchenOrder(ticket, products, ticketItems, uid, type, remark, name, true);
    }

    public static void sendHangReceipt(HangReceipt hangReceipt) {
        // Prints labels without a tip.
        sendHangReceipt(hangReceipt, false);
    }
}
