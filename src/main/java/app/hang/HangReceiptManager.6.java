package app.hang;
import android.text.TextUtils;
import app.db.CashierDao;

import app.display.AppLogger;
import app.display.HangOrderSender;
import guider.SaleGuiderHelper;
import notifier.HangProductNotifier;
import app.selling.SellingData;
import app.common.AppSettings;
import app.common.RamStatic;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.FindCouponResult;
import cn.valririo.www.mo.HangJob;
import cn.valririo.www.mo.HangOrderExtend;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.SocketHangReceiptRespond;
import cn.valririo.www.mo.SocketThirdCouponInfo;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyCouponDiscountInfoV2;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttribute4Hang;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// Builds, hangs and syncs hang receipts and socket hang orders, and merges their promotion data.
public class HangReceiptManager {
    private static final Gson gson = JsonUtil.getGson();

    /**
     * Appends uids not already present, keeping first-seen order. Duplicates inside the list are
     * dropped too, because contains is checked after each add. A null or empty list changes
     * nothing.
     */
    private static void mergePassProductUids(CustomerPromotionInfo customerPromotionInfo, List<Long> list) {
        if (!ListUtils.isEmpty(list)) {
            List<Long> expectedCustomerPassProductUids = customerPromotionInfo.getExpectedCustomerPassProductUids();
            if (expectedCustomerPassProductUids == null) {
                // The new list is stored on the info object so that later receipts append to it.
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

    /**
     * Returns null unless the product has a prepared coupon whose discount info yields a match for
     * this product.
     */
    private static SocketThirdCouponInfo getThirdPartyCoupon(Product product) {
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

    /**
     * When nothing resolves, the item keeps its existing third coupon.
     */
    private static void attachThirdCoupon(SocketHangOrderItem socketHangOrderItem, Product product, SellingData sellingData) {
        SocketThirdCouponInfo resolveThirdPartyCoupon = resolveThirdPartyCoupon(product, sellingData);
        if (resolveThirdPartyCoupon != null) {
            socketHangOrderItem.setThirdCoupon(resolveThirdPartyCoupon);
        }
    }

    /**
     * Returns null for a null receipt. The ticket is rebuilt from the hang receipt, with the
     * receipt uid used as both ticket uid and sell ticket uid.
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
        // The receipt's cashier is looked up by uid. If no row is found, the logged-in cashier is
        // used instead.
        List q = CashierDao.getInstance().query("uid=?", new String[]{stringBuilder.toString()});
        if (q == null || q.size() <= 0) {
            sdkTicket.setSdkCashier(loginCashier);
        } else {
            sdkTicket.setSdkCashier((SdkCashier) q.get(0));
        }
        sdkTicket.setSdkCustomer(hangReceipt.getSdkCustomer());
        sdkTicket.setTotalAmount(hangReceipt.getAmount());
        if (AppSettings.businessType == 6) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType());
        } else {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType());
        }
        sdkTicket.setPeopleNum(hangReceipt.getCnt());
        sdkTicket.setTaxFee(hangReceipt.getTaxFee());
        sdkTicket.setServiceFee(hangReceipt.getServiceFee());
        sdkTicket.setDiscount(MoneyUtil.DEFAULT_DISCOUNT);
        // Runs after the business-type choice, so a receipt with a web order number always ends up
        // as SELF_ORDER.
        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }
        Ticket ticket = new Ticket(sdkTicket, null, null, null, null, 0, 0);
        List sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        // With no tables on the receipt, a one-element list holding the passed table is used, and
        // that element may itself be null.
        if (sdkRestaurantTables == null || sdkRestaurantTables.isEmpty()) {
            sdkRestaurantTables = new ArrayList(1);
            sdkRestaurantTables.add(sdkRestaurantTable);
        }
        ticket.setSdkRestaurantTables(sdkRestaurantTables);
        nowDateTime = hangReceipt.getMarkNO();
        // An empty mark number falls back to the names built from the tables. The names are built
        // from a copy of the list.
        if (TextUtils.isEmpty(nowDateTime)) {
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

    /**
     * Returns null for a null or empty list. Null entries, and entries without a promotion coupon,
     * are skipped before conversion.
     */
    private static List<FindCouponResult> toFindCouponResults(List<CustomerPromotionCoupon> list) {
        if (ListUtils.isEmpty(list)) {
            return null;
        }
        List arrayList = new ArrayList(list.size());
        for (CustomerPromotionCoupon customerPromotionCoupon : list) {
            if (!(customerPromotionCoupon == null || customerPromotionCoupon.getPromotionCoupon() == null)) {
                arrayList.add(customerPromotionCoupon.getPromotionCoupon());
            }
        }
        return HangOrderExtend.toFindCouponResults(arrayList);
    }

    /**
     * Same merge rule as mergePassProductUids, with duplicates decided by the coupon's equals. A
     * null or empty list changes nothing.
     */
    private static void mergePromotionCoupons(CustomerPromotionInfo customerPromotionInfo, List<CustomerPromotionCoupon> list) {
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

    /**
     * Combines the promotion info of several hang receipts into one. Returns null for a null or
     * empty list, or when no receipt carries promotion info. Receipts without info are skipped.
     */
    public static CustomerPromotionInfo mergeCustomerPromotionInfo(List<HangReceipt> list) {
        if (ListUtils.isEmpty(list)) {
            return null;
        }
        CustomerPromotionInfo customerPromotionInfo = null;
        for (HangReceipt hangReceipt : list) {
            if (hangReceipt != null && hangReceipt.getCustomerPromotionInfo() != null) {
                CustomerPromotionInfo customerPromotionInfo2 = hangReceipt.getCustomerPromotionInfo();
                // The merged object is created lazily, with pay point set to zero so that the add
                // below never starts from null.
                if (customerPromotionInfo == null) {
                    CustomerPromotionInfo customerPromotionInfo3 = new CustomerPromotionInfo();
                    customerPromotionInfo3.setPayPoint(BigDecimal.ZERO);
                    customerPromotionInfo = customerPromotionInfo3;
                }
                // Null pay points are skipped. For example, 10, null and 5 sum to 15.
                BigDecimal payPoint = customerPromotionInfo2.getPayPoint();
                if (payPoint != null) {
                    customerPromotionInfo.setPayPoint(customerPromotionInfo.getPayPoint().add(payPoint));
                }
                // The accumulated value is fed back on each pass, so the result reflects every
                // receipt seen so far and not only the last one.
                customerPromotionInfo.setUsePointEx(compareStatusOrder(customerPromotionInfo.getUsePointEx(), customerPromotionInfo2.getUsePointEx()));
                customerPromotionInfo.setUsePassProductOption(compareStatusOrder(customerPromotionInfo.getUsePassProductOption(), customerPromotionInfo2.getUsePassProductOption()));
                mergePassProductUids(customerPromotionInfo, customerPromotionInfo2.getExpectedCustomerPassProductUids());
                mergePromotionCoupons(customerPromotionInfo, customerPromotionInfo2.getPromotionCoupons());
            }
        }
        return customerPromotionInfo;
    }

    /**
     * Builds a socket hang order from the current sale and sends it to the host. A null receipt
     * sends nothing. The receipt supplies only the mark number, tables, people count, sameId and
     * flag; items, amount, discount and remark come from sellingData.
     */
    public static void addHostHangOrder(HangReceipt hangReceipt, SellingData sellingData) {
        AppLogger.log("XXXXXXXX add hang host order");
        if (hangReceipt != null) {
            SdkGuider sdkGuider;
            AppLogger.getInstance().logOperation("追加主机挂单：" + hangReceipt.toString());
            List arrayList = new ArrayList();
            // One uid is shared by the order and by every item built below. Each item also gets
            // its own MoneyUtil.newUid().
            long i = MoneyUtil.newUid();
            BigDecimal bigDecimal = new BigDecimal(100);
            DateUtils2.getNowDateTime();
            // The customer discount starts at 100 when there is no customer. With a customer, the
            // category's discount applies if the category is present with a non-zero uid;
            // otherwise the customer's own discount applies.
            if (sellingData.sdkCustomer != null) {
                SdkCustomerCategory sdkCustomerCategory = sellingData.sdkCustomer.getSdkCustomerCategory();
                if (sdkCustomerCategory == null || sdkCustomerCategory.getUid() == 0) {
                    bigDecimal = sellingData.sdkCustomer.getDiscount();
                } else {
                    bigDecimal = sdkCustomerCategory.getDiscount();
                }
            }
            for (Product product : sellingData.products) {
                SdkProduct sdkProduct = product.getSdkProduct();
                String str = "999111 dst = ";
                AppLogger.log(str + product.getManualDiscount());
                List arrayList2 = new ArrayList();
                if (!(product.getTags() == null || product.getTags().size() <= 0 || product.getTags() == null)) {
                    for (SdkProductAttribute sdkProductAttribute : product.getTags()) {
                        arrayList2.add(new SdkProductAttribute4Hang(sdkProductAttribute));
                    }
                }
                List arrayList3 = new ArrayList();
                List sdkGuiders = product.getSdkGuiders();
                if (ListUtils.isNotEmpty(sdkGuiders)) {
                    Iterator it = sdkGuiders.iterator();
                    while (it.hasNext()) {
                        sdkGuider = (SdkGuider) it.next();
                        arrayList3.add(Long.valueOf(sdkGuider.getUid()));
                    }
                }
                SdkGuider sdkGuider2 = sellingData.sdkGuider;
                // The sale guider is appended unless the product's own guider list already
                // contains that same guider object. The list holds uids only.
                if (sdkGuider2 != null && (sdkGuiders == null || !sdkGuiders.contains(sdkGuider2))) {
                    arrayList3.add(Long.valueOf(sellingData.sdkGuider.getUid()));
                }
                BigDecimal manualDiscount;
                // Type 0 keeps the manual discount as it is, and any other type sends it negated.
                // For example, a discount of 5 with type 1 is sent as -5.
                if (product.getManualDiacountType() == 0) {
                    manualDiscount = product.getManualDiscount();
                } else {
                    manualDiscount = product.getManualDiscount().negate();
                }
                SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(manualDiscount, bigDecimal, product.getAmount(), null, i, sdkProduct.getBuyPrice(), sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(), sdkProduct.getName(), sdkProduct.getSellPrice(), sdkProduct.getUid(), product.getPromotionUid(), product.getQty(), MoneyUtil.newUid(), product.getRemarks(), arrayList2, 0, null, arrayList3, product.isManualGift());
                socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
                socketHangOrderItem.setTaxFee(product.getTaxFee());
                socketHangOrderItem.setGroupUId(product.getGroupUid());
                socketHangOrderItem.setGroupBatchUId(product.getGroupBatchUId());
                if (product.getTicketItemPackage() != null) {
                    socketHangOrderItem.setPackage(JsonUtil.getGson().toJson(product.getTicketItemPackage()));
                }
                socketHangOrderItem.setPromotionalPrice(product.getDiscountedSellPrice());
                attachThirdCoupon(socketHangOrderItem, product, sellingData);
                arrayList.add(socketHangOrderItem);
            }
            String markNO = hangReceipt.getMarkNO();
            Integer flag = hangReceipt.getFlag();
            // A null flag stays null. Any value other than 5 is sent as 0.
            if (flag != null && flag.intValue() != 5) {
                flag = Integer.valueOf(0);
            }
            SocketHangOrder socketHangOrder = new SocketHangOrder(RamStatic.cashierData.getLoginCashier().getUid(), DateUtils2.getNowDateTime(), sellingData.amount, null, arrayList, 0, null, null, sellingData.discount, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, markNO, i, sellingData.sdkCustomer, hangReceipt.getSdkRestaurantTables(), hangReceipt.getCnt(), hangReceipt.getSameId(), flag, null);
            socketHangOrder.setRemark(sellingData.remark);
            socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
            socketHangOrder.setEdition("android_phone");
            DiscountResult discountResult = sellingData.discountResult;
            // Tax and service fee are set only when a discount result exists. Otherwise the order
            // keeps whatever the constructor gave it.
            if (discountResult != null) {
                socketHangOrder.setTaxFee(discountResult.getTaxFee());
                socketHangOrder.setServiceFee(sellingData.discountResult.getServiceFee());
            }
            socketHangOrder.setCustomerPromotionInfo(buildPromotionInfo(sellingData));
            socketHangOrder.setExpectedPromotionRule(sellingData.expectedPromotionRule);
            List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
            // The area comes from the first table only. It is a new object carrying just the uid
            // and name, and the uid stays 0 when there are no tables or no area in
            // RamStatic.restaurantAreas matches.
            if (sdkRestaurantTables == null || sdkRestaurantTables.size() == 0) {
                socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
            } else {
                SdkRestaurantArea foundArea = new SdkRestaurantArea(0L);
                for (SdkRestaurantArea sdkRestaurantArea : RamStatic.restaurantAreas) {
                    if (sdkRestaurantArea.getUid() == ((SdkRestaurantTable) sdkRestaurantTables.get(0)).getRestaurantAreaUid()) {
                        foundArea = sdkRestaurantArea;
                        break;
                    }
                }
                SdkRestaurantArea sdkRestaurantArea2 = new SdkRestaurantArea(0L);
                if (foundArea.getUid() != 0) {
                    sdkRestaurantArea2.setName(foundArea.getName());
                    sdkRestaurantArea2.setUid(foundArea.getUid());
                }
                socketHangOrder.setSdkRestaurantArea(sdkRestaurantArea2);
            }
            SdkGuider sdkGuider2 = sellingData.sdkGuider;
            // A sale guider list is attached only for a guider with a non-zero uid.
            if (!(sdkGuider2 == null || sdkGuider2.getUid() == 0)) {
                socketHangOrder.setSaleGuiderList(SaleGuiderHelper.toSaleGuiderList(sellingData.sdkGuider));
            }
            HangTicket hangTicket = new HangTicket();
            hangTicket.setAccount(RamStatic.valririoAccount.getAccount());
            hangTicket.setType(2);
            hangTicket.setMarkNO(markNO);
            hangTicket.setSdkSocketOrder(socketHangOrder);
            HangOrderSender.send(hangTicket);
        }
    }

    /**
     * Same as addHostHangOrder, but the caller passes the tables, the mark number (str) and the
     * people count (i). The sameId is sent as 0. sellingData.discountResult and the current user
     * state's flag must be non-null, because both are dereferenced without a check.
     */
    public static void addHostHangOrderWithTable(SellingData sellingData, List<SdkRestaurantTable> list, String str, int i) {
        AppLogger.log("XXXXXXXX add hang host order 333");
        List arrayList = new ArrayList();
        long i2 = MoneyUtil.newUid();
        BigDecimal bigDecimal = new BigDecimal(100);
        DateUtils2.getNowDateTime();
        if (sellingData.sdkCustomer != null) {
            SdkCustomerCategory sdkCustomerCategory = sellingData.sdkCustomer.getSdkCustomerCategory();
            if (sdkCustomerCategory == null || sdkCustomerCategory.getUid() == 0) {
                bigDecimal = sellingData.sdkCustomer.getDiscount();
            } else {
                bigDecimal = sdkCustomerCategory.getDiscount();
            }
        }
        for (Product product : sellingData.products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            String str2 = "999111 dst = ";
            AppLogger.log(str2 + product.getManualDiscount());
            List arrayList2 = new ArrayList();
            if (!(product.getTags() == null || product.getTags().size() <= 0 || product.getTags() == null)) {
                for (SdkProductAttribute sdkProductAttribute : product.getTags()) {
                    arrayList2.add(new SdkProductAttribute4Hang(sdkProductAttribute));
                }
            }
            List arrayList3 = new ArrayList();
            List sdkGuiders = product.getSdkGuiders();
            if (ListUtils.isNotEmpty(sdkGuiders)) {
                Iterator it = sdkGuiders.iterator();
                while (it.hasNext()) {
                    SdkGuider sdkGuider = (SdkGuider) it.next();
                    arrayList3.add(Long.valueOf(sdkGuider.getUid()));
                }
            }
            SdkGuider sdkGuider2 = sellingData.sdkGuider;
            // This check compares uids, so the sale guider's uid is added only if no product
            // guider already has it.
            if (sdkGuider2 != null && !arrayList3.contains(Long.valueOf(sdkGuider2.getUid()))) {
                arrayList3.add(Long.valueOf(sellingData.sdkGuider.getUid()));
            }
            BigDecimal manualDiscount;
            if (product.getManualDiacountType() == 0) {
                manualDiscount = product.getManualDiscount();
            } else {
                manualDiscount = product.getManualDiscount().negate();
            }
            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(manualDiscount, bigDecimal, product.getAmount(), null, i2, sdkProduct.getBuyPrice(), sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(), sdkProduct.getName(), sdkProduct.getSellPrice(), sdkProduct.getUid(), product.getPromotionUid(), product.getQty(), MoneyUtil.newUid(), product.getRemarks(), arrayList2, 0, null, arrayList3, product.isManualGift());
            socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
            attachThirdCoupon(socketHangOrderItem, product, sellingData);
            arrayList.add(socketHangOrderItem);
        }
        // Any flag other than 5 is sent as 0.
        Integer flag = RamStatic.sdkUserState.current.getFlag();
        if (flag.intValue() != 5) {
            flag = Integer.valueOf(0);
        }
        SocketHangOrder socketHangOrder = new SocketHangOrder(RamStatic.cashierData.getLoginCashier().getUid(), DateUtils2.getNowDateTime(), sellingData.amount, null, arrayList, 0, null, null, sellingData.discount, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0, 0, 0, str, i2, sellingData.sdkCustomer, list, i, 0L, flag, null);
        socketHangOrder.setRemark(sellingData.remark);
        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        socketHangOrder.setTaxFee(sellingData.discountResult.getTaxFee());
        socketHangOrder.setServiceFee(sellingData.discountResult.getServiceFee());
        socketHangOrder.setCustomerPromotionInfo(buildPromotionInfo(sellingData));
        socketHangOrder.setExpectedPromotionRule(sellingData.expectedPromotionRule);
        if (list == null || list.size() == 0) {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
        } else {
            SdkRestaurantArea sdkRestaurantArea = new SdkRestaurantArea(0L);
            for (SdkRestaurantArea sdkRestaurantArea2 : RamStatic.restaurantAreas) {
                if (sdkRestaurantArea2.getUid() == ((SdkRestaurantTable) list.get(0)).getRestaurantAreaUid()) {
                    sdkRestaurantArea = sdkRestaurantArea2;
                    break;
                }
            }
            SdkRestaurantArea sdkRestaurantArea3 = new SdkRestaurantArea(0L);
            if (sdkRestaurantArea.getUid() != 0) {
                sdkRestaurantArea3.setName(sdkRestaurantArea.getName());
                sdkRestaurantArea3.setUid(sdkRestaurantArea.getUid());
            }
            socketHangOrder.setSdkRestaurantArea(sdkRestaurantArea3);
        }
        SdkGuider sdkGuider3 = sellingData.sdkGuider;
        if (!(sdkGuider3 == null || sdkGuider3.getUid() == 0)) {
            socketHangOrder.setSaleGuiderList(SaleGuiderHelper.toSaleGuiderList(sellingData.sdkGuider));
        }
        HangTicket hangTicket = new HangTicket();
        hangTicket.setAccount(RamStatic.valririoAccount.getAccount());
        hangTicket.setType(2);
        hangTicket.setMarkNO(str);
        hangTicket.setSdkSocketOrder(socketHangOrder);
        HangOrderSender.send(hangTicket);
    }

    /**
     * The receipt is hung before printing and saving. Printing is skipped when z (split action) is
     * true.
     */
    public static void saveSocketHangOrder(SocketHangOrder socketHangOrder, boolean z) {
        AppLogger.getInstance().logHang("hangeSocketReceipt splitAction = " + z);
        HangReceipt toHangReceipt = toHangReceipt(socketHangOrder, false);
        hangHangReceipt(toHangReceipt);
        if (!z) {
            printHangReceiptDefault(toHangReceipt, false, true);
        }
        OrderService.saveHangReceipt(toHangReceipt, "ManagerHangReceipt-saveHangOrder");
    }

    /**
     * For the PAIHAO version only the sorted order list is sent. Otherwise only the sameId map and
     * the table uid map are sent, and the unused side is set to null.
     */
    public static SocketHangReceiptRespond buildHangReceiptRespond(int i) {
        SocketHangReceiptRespond socketHangReceiptRespond = new SocketHangReceiptRespond();
        socketHangReceiptRespond.setAccount(RamStatic.valririoAccount.getAccount());
        socketHangReceiptRespond.setStatus("success");
        socketHangReceiptRespond.setType(1);
        socketHangReceiptRespond.setMessage("success");
        socketHangReceiptRespond.setVersionType(i);
        if (i == HangJob.VERSIONTYPE_PAIHAO) {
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

    /**
     * Creates a new receipt with two fresh uids that keeps the mark number of the receipt being
     * appended to. It is printed, added and notified in that order. Product notification happens
     * only when the sale has no source order.
     */
    public static void appendHangReceipt(HangReceipt hangReceipt, SellingData sellingData, boolean z) {
        HangReceipt newHangReceipt = createHangReceipt(MoneyUtil.newUid(), MoneyUtil.newUid(), sellingData, hangReceipt.getMarkNO(), false, hangReceipt);
        printHangReceipt(newHangReceipt, null, false, false, z, true, true);
        addHangReceipt(newHangReceipt, false);
        OrderService.notifyHangReceipt(newHangReceipt);
        if (sellingData.sourceOrder == null) {
            HangProductNotifier.notifyProducts("" + newHangReceipt.getSameId(), "" + newHangReceipt.getUid(), 0, 100, newHangReceipt.getProducts());
        }
    }

    /**
     * Before the receipt is added, the people count is forced to 0 so it is not counted again, and
     * the status is set to 9. Printing and notification follow the add.
     */
    public static void appendSocketHangOrder(SocketHangOrder socketHangOrder) {
        HangReceipt hangReceipt = toHangReceipt(socketHangOrder, true);
        hangReceipt.setCnt(0);
        hangReceipt.setStatus(9);
        AppLogger.getInstance().logHang("追加挂单：sameId =" + hangReceipt.getSameId());
        addHangReceipt(hangReceipt, true);
        printHangReceiptDefault(hangReceipt, false, true);
        OrderService.notifyHangReceipt(hangReceipt);
    }

    /**
     * Mirrors buildHangReceiptRespond. PAIHAO replaces RamStatic.hangReceipts wholesale; otherwise
     * both maps are replaced.
     */
    public static void applyHangReceiptRespond(SocketHangReceiptRespond socketHangReceiptRespond) {
        if (socketHangReceiptRespond.getVersionType() == HangJob.VERSIONTYPE_PAIHAO) {
            List<SocketHangOrder> socketHangOrders = socketHangReceiptRespond.getSocketHangOrders();
            List hangReceipts = new LinkedList<>();
            if (socketHangOrders != null && socketHangOrders.size() > 0) {
                for (SocketHangOrder socketHangOrder : socketHangOrders) {
                    AppLogger.log("XXXXX socketHangOrder.markNO = " + socketHangOrder.getMarkNO());
                    HangReceipt hangReceipt = fromSocketOrder(socketHangOrder);
                    // Orders that fail conversion are dropped, not kept as null entries.
                    if (hangReceipt == null) {
                        AppLogger.log("net2Local == null");
                        continue;
                    }
                    hangReceipts.add(hangReceipt);
                }
            }
            // Uses HangReceipt's natural order. A null or empty order list still replaces the
            // cache with an empty list.
            Collections.sort(hangReceipts);
            RamStatic.hangReceipts = hangReceipts;
        } else {
            RamStatic.customerCouponIds = socketHangReceiptRespond.getTableUidMap();
            RamStatic.hangReceiptMap = toHangReceiptMap(socketHangReceiptRespond.getSameIdMap());
            // Runs after both maps are assigned, so table statuses are computed from the new data.
            refreshTableStatuses();
        }
    }
}
