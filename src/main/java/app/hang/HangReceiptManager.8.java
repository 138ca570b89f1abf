package app.hang;

import android.text.TextUtils;
import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;
import app.db.ProductAttributeDao;
import app.db.PromotionComboGroupDao;
import app.db.SqlQueryHelper;
import app.printer.TicketPrintRouter;
import app.selling.BasketItemBuilder;
import app.selling.BasketSnapshot;
import app.selling.SellingData;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.hardware.printer.oject.TableOrderPrinter;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SocketCommonCouponItem;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttribute4Hang;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkUserPrinter;
import app.display.AppLogger;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// Merges hang receipts, prints table and kitchen tickets, converts socket hang orders and updates ticket status.
public class HangReceiptManager {
    private static final Gson gson = JsonUtil.getGson();

    /**
     * Returns null for a null or empty list. Identity fields such as uid, mark number, tables,
     * flag and payment info come from the first receipt. Amounts, tax fees, service fees and
     * reward points are summed, remarks are joined with commas, and every product is added through
     * deepCopy().
     */
    public static HangReceipt mergeReceipts(List<HangReceipt> receipts) {
        if (receipts != null && receipts.size() > 0) {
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
            BigDecimal taxFee = BigDecimal.ZERO;
            // Sharing BigDecimal.ZERO among the three sums is harmless because BigDecimal is
            // immutable and add returns a new value.
            BigDecimal serviceFee = taxFee;
            BigDecimal rewardPoint = serviceFee;
            List<Long> selfOrderUids = new ArrayList<>();
            List<String> selfOrderNos = new ArrayList<>();
            mergedReceipt.setSelfOrderUids(selfOrderUids);
            mergedReceipt.setSelfOrderNos(selfOrderNos);
            Iterator<HangReceipt> it = receipts.iterator();
            while (it.hasNext()) {
                HangReceipt receipt = it.next();
                // Every source uid is recorded. Merging three receipts gives three selfOrderUids
                // even if only one carries a selfOrderNo.
                selfOrderUids.add(Long.valueOf(receipt.getUid()));
                if (receipt.getSelfOrderNo() != null) {
                    selfOrderNos.add(receipt.getSelfOrderNo());
                }
                // Every receipt needs a non-null amount and product list. Unlike the fees and
                // reward points, these have no null check, so a null would throw.
                amount = amount.add(receipt.getAmount());
                // The first receipt that has a customer supplies it when the first receipt has
                // none.
                if (mergedReceipt.getSdkCustomer() == null && receipt.getSdkCustomer() != null) {
                    mergedReceipt.setSdkCustomer(receipt.getSdkCustomer());
                }
                Iterator<Product> productIter = receipt.getProducts().iterator();
                while (productIter.hasNext()) {
                    mergedReceipt.getProducts().add(productIter.next().deepCopy());
                }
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
            // Drops the trailing comma, so the remarks "no ice" and "spicy" become "no ice,spicy".
            // Blank remarks were skipped above.
            if (remark.length() > 0) {
                remark.delete(remark.length() - 1, remark.length());
            }
            mergedReceipt.setRemark(remark.toString());
            if (mergedReceipt.getCashierUid() == 0) {
                mergedReceipt.setCashierUid(mergedReceipt.getCashierUid());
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
            // Only the first table gets the show name, and it comes from the first receipt.
            List<SdkRestaurantTable> tables = mergedReceipt.getSdkRestaurantTables();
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
            mergedReceipt.setCustomerPromotionInfo(mergeCustomerPromotionInfo(receipts));
            return mergedReceipt;
        }
        return null;
    }

    /**
     * When no prepare coupon is found, the product is left unchanged.
     */
    private static void applyPrepareCoupon(Product product, SellingData sellingData) {
        UsePrepareCouponV2 couponV2 = findPrepareCouponV2(product, sellingData);
        if (couponV2 != null) {
            product.setUsePrepareCouponV2(couponV2);
            product.setThirdPartyCoupon(couponV2.getPrepareCoupon());
        }
    }

    /**
     * The input list must be non-null. The original value and package uid come from the local
     * attribute with the same uid. With no such attribute, the original value falls back to the
     * hang price. This runs one database query per attribute.
     */
    public static List<SdkProductAttribute> convertAttributes(List<SdkProductAttribute4Hang> hangAttrs) {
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

    /**
     * Prints everything hung on the table as one kitchen run, not as an add-on order.
     * RamStatic.customerCouponIds must have an entry for the table uid, and each receipt uid must
     * map to a non-empty list. The first receipt of the first uid supplies the ticket header.
     */
    private static void printTableReceipts(SdkRestaurantTable originalTable, SdkRestaurantTable table) {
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

    /**
     * Both the actual buy price and the original price take the coupon sell price. The discount
     * info is stored as JSON through the shared Gson.
     */
    private static SocketCommonCouponItem buildCommonCouponItem(PrepareCouponResponse prepareCoupon) {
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

    /**
     * Two modes, chosen by AppSettings.useCategoryPrinters. Without category printers, an
     * attribute2, attribute3 or attribute4 value of "y" (any case) selects kitchen printers 1, 2
     * or 3, and these jobs get no product list. With category printers, the printers come from
     * each product's categories plus the default kitchen printer.
     */
    public static void printKitchenTickets(SdkRestaurantTable originalTable, SdkRestaurantTable table,
                                           HangReceipt receipt, List<Product> products, boolean isAddOrder) {
        Ticket ticket = buildTableTicket(table, receipt);
        String orderOperationName = receipt == null ? null : receipt.getOrderOperationName();
        int pendingOrderNo = receipt == null ? 0 : receipt.getPendingOrderNo();
        boolean hasMappedPrinter = AppSettings.useCategoryPrinters;
        if (!hasMappedPrinter) {
            boolean print1 = false;
            boolean print2 = false;
            boolean print3 = false;
            for (Product product : products) {
                // Once a flag is set, its check is skipped for later products, but the loop still
                // visits every product.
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
            // The printer-0 job is queued only when at least one of printers 1 to 3 was selected.
            // A basket with no flagged product prints nothing.
            if (print1 || print2 || print3) {
                AppConfig.printManager.addPrintJob(new TableOrderPrinter(originalTable, table, null, 0L, orderOperationName, pendingOrderNo, isAddOrder, ticket), 0L);
            }
            return;
        }
        SqlQueryHelper queryHelper = SqlQueryHelper.getInstance();
        List<Long> printerUidsToUse = new ArrayList<>(6);
        for (Product product : products) {
            // Each category of the product adds its comma-separated printer uids, kept once each
            // in first-seen order. Entries must be plain digits: "3, 5" would make Long.parseLong
            // throw NumberFormatException.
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
        // The default kitchen printer is handled in addition to the category printers. If its uid
        // also appears in a category, it is handled again in the loop below.
        LocalUserPrinter defaultKitchenPrinter = AppConfig.defaultKitchenPrinter;
        if (defaultKitchenPrinter != null) {
            SdkUserPrinter userPrinter = defaultKitchenPrinter.getUserPrinter();
            // Device types 0, 2, 3 and 4 get a TableOrderPrinter job queued under the printer uid.
            // Any other type goes through submitKitchenOrder using the receipt's CID and edition,
            // so that branch needs a non-null receipt.
            if (AppConfig.defaultKitchenPrinter.getDeviceType() == 0 || AppConfig.defaultKitchenPrinter.getDeviceType() == 2 ||
                AppConfig.defaultKitchenPrinter.getDeviceType() == 3 || AppConfig.defaultKitchenPrinter.getDeviceType() == 4) {
                TableOrderPrinter defaultPrinterJob = new TableOrderPrinter(originalTable, table, products,
                        userPrinter.getUid(), orderOperationName, pendingOrderNo, isAddOrder, ticket);
                AppConfig.printManager.addPrintJob(defaultPrinterJob, userPrinter.getUid());
            } else {
                submitKitchenOrder(ticket, products, null, userPrinter.getUid(), 4,
                        receipt.getCID(), receipt.getEdition());
            }
        }
        // A category printer uid with no matching local printer is skipped. The break stops the
        // search at the first match.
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
                        submitKitchenOrder(ticket, products, null, realPrinterUid, 4,
                                receipt.getCID(), receipt.getEdition());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Converts a socket hang order into a hang receipt. The promotion check starts on only when
     * the order carries expected promotions, and any item with a package turns it off. Unpackaged
     * items with a group uid above 0 are collected as basket items per combo group.
     */
    public static HangReceipt fromSocketOrder(SocketHangOrder socketHangOrder) {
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
            // Items are grouped only while the promotion check is off. An order that arrives with
            // expected promotions and no package items keeps them as sent. If the third item is
            // the first package item, items one and two are not grouped, and items from four
            // onward are.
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
        // The expected promotions the order was sent with are replaced by one snapshot per combo
        // group whose generation is above 0. The check is turned back on even if every group is
        // dropped, which leaves an empty list.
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
        // The area's name, uid and seating-fee name are copied onto every table. A table without a
        // number uses its name as the number.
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
        // The expected rule is set only when the order has one.
        if (socketHangOrder.getExpectedPromotionRule() != null) {
            hangReceipt.setExpectedRule(socketHangOrder.getExpectedPromotionRule());
        }
        if (needCheckPromotion) {
            hangReceipt.setExpectPromotions(socketHangOrder.getExpectPromotions());
        }
        hangReceipt.setDiscount(socketHangOrder.getDiscount());
        List<SdkSaleGuider> saleGuiders = socketHangOrder.getSaleGuiderList();
        hangReceipt.setSaleGuiderList(saleGuiders);
        // The guider is resolved from the first sale guider only. A uid of 0 or no match in
        // RamStatic.guiders leaves sdkGuider unset.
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

    /**
     * Builds the ticket from the receipt and routes its products with a kitchen status derived
     * from the receipt status. A web order number marks the ticket's delivery type as self-order.
     */
    public static void updateTicketStatus(HangReceipt receipt) {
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
        // This mapping must run before receiptStatus is collapsed further down. Otherwise statuses
        // 4, 5 and 13 would all get the status-1 code of -1 instead of their own codes. Several
        // receipt statuses share one kitchen code: for example 2, 6 and 12 all give 1, and 10 and
        // 14 both give 5. Any status not listed gives 0.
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
        // Only a routed status of 1 marks the ticket as a refund. For example, receipt status 13
        // keeps kitchen status -164133 but is routed with status 1 and refund 1.
        sdkTicket.setRefund(receiptStatus == 1 ? 1 : 0);
        TicketPrintRouter.routeKitchenProducts(ticket, products, kitchenStatus, receiptStatus, flag);
    }
}
