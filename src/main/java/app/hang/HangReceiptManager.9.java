package app.hang;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;
import androidx.annotation.Nullable;
import app.common.AppSettings;
import app.display.AppState;
import app.common.RamStatic;
import app.db.CashierDao;
import app.db.HangReceiptDao;
import app.db.TakeoutOrderDao;
import app.printer.TicketPrintRouter;
import app.selling.SellingData;
import app.selling.TicketUtil;
import app.display.AppLogger;
import service.PrintManager;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.OrderVoucherTemplateJob;
import cn.valririo.www.hardware.printer.oject.PrintReceiptTask;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SocketThirdCouponInfo;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.couponPaySwitch.V2.PrepareCouponResponse;
import cn.valririo.www.mo.couponPaySwitch.V2.ThirdPartyCouponDiscountInfoV2;
import cn.valririo.www.mo.couponPaySwitch.V2.UsePrepareCouponV2;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TableInputConfigVo;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HangReceiptManager {
    private static HangReceiptDao config = HangReceiptDao.getInstance();
    private static HangReceipt currentReceipt = null;

    private static Ticket buildTicket(HangReceipt hangReceipt) {
        SdkTicket sdkTicket = new SdkTicket(hangReceipt.getUid());
        sdkTicket.setDatetime(hangReceipt.getDatetime());
        SdkCashier loginCashier = RamStatic.cashierData.getLoginCashier();
        // Looks up the cashier who hung the order. If no row matches the stored uid, the logged-in
        // cashier is used instead.
        List<SdkCashier> cashiers = CashierDao.getInstance().query("uid=?", new String[]{hangReceipt.getCashierUid() + ""});
        sdkTicket.setSdkCashier(cashiers != null && cashiers.size() > 0 ? cashiers.get(0) : loginCashier);
        sdkTicket.setSdkCustomer(hangReceipt.getSdkCustomer());
        sdkTicket.setTotalAmount(hangReceipt.getAmount());
        sdkTicket.setPeopleNum(hangReceipt.getCnt());
        sdkTicket.setTaxFee(hangReceipt.getTaxFee());
        sdkTicket.setServiceFee(hangReceipt.getServiceFee());
        // A missing discount becomes MoneyUtil.DEFAULT_VALUE, so the ticket never carries a null
        // discount.
        sdkTicket.setDiscount(hangReceipt.getDiscount() == null ? MoneyUtil.DEFAULT_VALUE : hangReceipt.getDiscount());

        sdkTicket.setSdkCustomer(hangReceipt.getSdkCustomer());
        sdkTicket.setTaxFee(hangReceipt.getTaxFee());
        sdkTicket.setServiceFee(hangReceipt.getServiceFee());

        Ticket ticket = new Ticket(sdkTicket, null, null, null, null, 0, 0);
        int deliveryMode = hangReceipt.getDeliverType();
        // In dine-in mode the ticket time is reset to now, and the original hang time is kept
        // separately. Deliver type 3 maps to SUBSCRIBE_ORDER in both branches. Otherwise dine-in
        // uses CURRENT and other modes use HANG.
        if (FeatureSwitch.isDineInMode()) {
            sdkTicket.setSdkTicketDeliveryType(deliveryMode == 3 ? SdkTicketDeliveryTypeEnum.SUBSCRIBE_ORDER.getSdkTicketDeliveryType() : SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType());
            ticket.setHangDatetime(hangReceipt.getDatetime());
            sdkTicket.setDatetime(DateUtils2.getDateTimeStr());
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

        // The temp uid list always holds exactly one entry, the receipt's sameId.
        List<Long> hangOrderTempUids = new ArrayList<>(1);
        hangOrderTempUids.add(hangReceipt.getSameId());
        ticket.setHangOrderTempUids(hangOrderTempUids);

        String webOrderNo = hangReceipt.getWebOrderNo();
        if (StringUtil.isNotEmpty(webOrderNo)) {
            sdkTicket.setWebOrderNo(webOrderNo);

            // Takeout data is applied only when a stored order matches the number. Otherwise the
            // ticket keeps only the order number.
            ProductOrderAndItems productOrderAndItems = TakeoutOrderDao.getInstance().findByOrderNo(webOrderNo);
            if (productOrderAndItems != null) {
                ItemAmountUtil.applyWebOrder(ticket, productOrderAndItems);
            }

        }

        ticket.setDishDelReason(hangReceipt.getDishDelReason());
        ticket.setOriginalHangOrderUid(hangReceipt.getOriginalOrderUid());
        // Payments are set only when payment info is non-empty. A null parse result leaves an
        // empty list rather than null.
        if (!TextUtils.isEmpty(hangReceipt.getPaymentInfo())) {
            List<SdkTicketPayment> ticketPayments = new ArrayList<>(1);
            List<SdkTicketPayment> items = TicketUtil.parsePayments(hangReceipt.getPaymentInfo(), hangReceipt.getAmount());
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
        // Returns null unless a switch is on, the fee is above zero and feeCount is above zero, so
        // callers must handle null. Example: fee 5.00 and count 3 give subtotal and amount 15.00,
        // with 5.00 as the discounted unit price.
        if ((FeatureSwitch.isSeatFeeEnabled() || FeatureSwitch.isSeatFeeEnabled() || FeatureSwitch.isDineInMode())
                && fee != null && fee.compareTo(BigDecimal.ZERO) > 0
                && feeCount > 0) {

            // The same fixed uid is also used as the barcode and in buildSeatFeeProductByTotal.
            // Keep all three identical so both builders yield the same product identity.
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
        // Only status 0 or 8 is sent. Every other status returns without printing anything.
        if (hangReceipt.getStatus() != 0 && hangReceipt.getStatus() != 8) {
            return;
        }

        Ticket ticket = buildTicket(hangReceipt);
        SdkTicket sdkTicket = ticket.getSdkTicket();
        // As in printHangReceipt, a web order replaces the delivery type with SELF_ORDER after
        // buildTicket.
        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }

        List<Product> printAllProducts = hangReceipt.getProducts();

        TicketPrintRouter.printLabelsWithForce(ticket, printAllProducts, hangReceipt.getStatus(), isPrintTip);
    }

    /**
     * This builder has no guards, unlike buildSeatFeeProduct. Callers pass a non-null table and a
     * feeCount above zero, since the count is the divisor.
     */
    public static Product buildSeatFeeProductByTotal(SdkRestaurantTable table, int feeCount, BigDecimal totalFee) {
        SdkProduct sdkProduct = new SdkProduct(999912388869479999L);
        if (!TextUtils.isEmpty(table.getAreaSeatingFeeName())) {
            sdkProduct.setName(table.getAreaSeatingFeeName());

        } else {
            sdkProduct.setName(ManagerApp.getInstance().getString(R.string.seat_fee_str));
        }

        BigDecimal count = BigDecimal.valueOf(feeCount);
        // The unit price is derived from the total, but subtotal and amount keep the given total.
        // Example: 10.00 over 3 gives a unit price rounded by MoneyUtil, while the subtotal stays
        // exactly 10.00.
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
        // The voucher job goes to the same shared print queue that printHangReceipt uses for the
        // table receipt.
        OrderVoucherTemplateJob job = new OrderVoucherTemplateJob(tempHangReceipt, ticket, printAllProducts);
        AppState.printManager.enqueue(job);
    }


    private static SocketThirdCouponInfo buildThirdCouponInfo(UsePrepareCouponV2 currentCoupon, PrepareCouponResponse usePrepareCoupon, ThirdPartyCouponDiscountInfoV2 couponDiscountInfo, List<ThirdPartyCouponDiscountInfoV2> couponProducts) {
        SocketThirdCouponInfo socketThirdCouponInfo = new SocketThirdCouponInfo();
        socketThirdCouponInfo.setCaption(usePrepareCoupon.getCouponName());
        socketThirdCouponInfo.setCode(usePrepareCoupon.getCouponCode());
        socketThirdCouponInfo.setMaxConsume(usePrepareCoupon.getMaxConsume());
        socketThirdCouponInfo.setMinConsume(usePrepareCoupon.getMinConsume());
        socketThirdCouponInfo.setPaymethodCode(currentCoupon.getPayMethodCode());
        socketThirdCouponInfo.setCashierUid(RamStatic.getLoginCashierUid());
        socketThirdCouponInfo.setConsumeDate(DateUtils2.getDateTimeStr());
        socketThirdCouponInfo.setUseScanAndConsumeMode(true);

        // The coupon's own quantity wins when positive, otherwise maxConsume is used. Example: qty
        // 0 and maxConsume 2 give 2. A value of zero or less is stored as null but still passed to
        // divideCouponAmount as is.
        int useQuantity = currentCoupon.getQty() > 0 ? currentCoupon.getQty() : usePrepareCoupon.getMaxConsume();
        socketThirdCouponInfo.setUseQuantity(useQuantity > 0 ? useQuantity : null);

        Long comboGroupUid = couponDiscountInfo.getPromotionComboGroupUid();
        // A null combo group uid is stored as 0.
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

        PrintManager printManager = AppState.printManager;
        Ticket ticket = buildTicket(hangReceipt);
        // Extra payments are appended after those parsed from the stored payment info. The list is
        // created here if buildTicket left it unset.
        if (ListUtils.isNotEmpty(payments)) {
            if (ticket.getSdkTicketpayments() == null) {
                ticket.setSdkTicketpayments(new ArrayList<>(payments.size()));
            }

            ticket.getSdkTicketpayments().addAll(payments);
        }

        SdkTicket sdkTicket = ticket.getSdkTicket();
        // A web order number overrides the delivery type set in buildTicket with SELF_ORDER,
        // matching sendHangReceipt.
        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }
        List<Product> printAllProducts = hangReceipt.getProducts();


        // The voucher template job is queued before any kitchen, label or table output.
        if (canHangReceipt(hangReceipt, isReprint, isPrintKitchen, isPrintTable, isPrintLabel)) {
            postHangReceiptEvent(hangReceipt, ticket, printAllProducts);
        }

        // Kitchen slips are never reprinted; only a first print with the kitchen flag and setting
        // on reaches this block.
        if (!isReprint && isPrintKitchen && PosSettings.isHangKitchenPrint()) {
            int status = hangReceipt.getStatus();
            Integer flag = hangReceipt.getFlag();
            // 挂单状态转换为厨房单打印类型
            int kitchenPrintType;
            // Maps the hang status to a kitchen print type. Statuses 2 and 6 share type 1, and any
            // status not listed prints with type 0.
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
            // Statuses 4 and 5 are folded into 1 only after kitchenPrintType is chosen, so they
            // keep their own print types but are printed and flagged as a refund like status 1.
            if (status == 4 || status == 5) {
                status = 1;
            }
            sdkTicket.setRefund(status == 1 ? 1 : 0);
            TicketPrintRouter.printKitchen(ticket, printAllProducts, kitchenPrintType, status, flag);
        }

        // The table receipt path is open only for statuses 0, 9, 10 and 14. Labels are printed
        // first, so the early returns below skip only the table receipt and never the labels.
        if ((hangReceipt.getStatus() == 0 || hangReceipt.getStatus() == 9) || hangReceipt.getStatus() == 10 || hangReceipt.getStatus() == 14) {
            if (isPrintLabel) {
                TicketPrintRouter.printLabels(ticket, printAllProducts, 0);
            }

            // Each check below ends the method. Since nothing follows this block, a return only
            // cancels the table receipt, while the kitchen slip and voucher above have already
            // been queued.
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

            // The ticket is flagged before it is queued so the print task sees it as a hang
            // receipt.
            markAsHangReceipt(ticket);
            printManager.enqueue(new PrintReceiptTask(ticket, printAllProducts));
        } else {
            AppLogger.getInstance().log("ManagerHangReceipt printHangReceipt 此状态不打印压桌单：status = " + hangReceipt.getStatus());
        }
    }


    /**
     * 打印挂单，厨房单、压桌单和标签均打印
     */
    public static void printHangReceiptDefault(HangReceipt hangReceipt, boolean isReprint, boolean isClientOrder) {
        // Prints kitchen slip, table receipt and labels with no extra payments.
        printHangReceipt(hangReceipt, null, isReprint, isClientOrder, true, true, true);
    }

    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static void hangOrder(HangReceipt hangReceipt, @Nullable SellingData sellingData) {
        hangOrder(hangReceipt, sellingData, BigDecimal.ZERO);
    }

    public static void refreshHangReceipt(HangReceipt hangReceipt, boolean enabled) {
        refreshHangReceipt(hangReceipt, enabled, true);
    }

    public static void openTables(SellingData sellingData, List<SdkRestaurantTable> tables, TableInputConfigVo inputConfig) {
        openTables(getTableNames(tables), sellingData, tables, inputConfig);
    }

    public static HangReceipt createHangReceipt(long uid, long sameId, SellingData sellingData, String remark, boolean isUpdate, HangReceipt original) {
        return createHangReceipt(uid, sameId, sellingData, remark, isUpdate, original, sellingData.products);
    }

    public static void clear() {
        clear(0);
    }

    public static void hangSellingData(SellingData sellingData, String remark) {
        hangSellingData(sellingData, null, remark, 0);
    }

    static void markAsHangReceipt(Ticket ticket) {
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
        createKitchenOrder(ticket, products, ticketItems, uid, type, remark, name, true);
    }

    public static void sendHangReceipt(HangReceipt hangReceipt) {
        sendHangReceipt(hangReceipt, false);
    }

    /**
     * A plain holder with no defaults, so every getter returns null until its setter is called.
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
