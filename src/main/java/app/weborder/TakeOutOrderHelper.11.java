package app.weborder;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import app.common.AppSettings;
import app.config.BackgroundExecutor;
import app.db.ProductBatchTable;
import app.db.ProductStockManager;
import app.db.SelfServiceOrderItemDao;
import app.db.SelfServiceOrderPayInfoDao;
import app.db.TakeoutOrderDao;
import app.db.TakeoutOrderExtDao;
import app.display.AppLogger;
import app.hang.HangReceiptManager;
import app.hang.OrderService;
import app.hang.PosSettings;
import app.http.ApiCallback;
import app.promotion.coupon.PendingOrderConverterImpl;
import app.promotion.coupon.SelfOrderSellingHelper;
import app.selling.SellingData;
import cn.garravan.valririo.sync.entity.SyncProductOrderItemComboGroup;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderPayInfo;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.LruCache;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTakeoutOrderExt;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TableInputConfigVo;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderItem;
import cn.valririo.www.vo.web_order.ProductOrderItemTakeawaySubItem;
import cn.valririo.www.vo.web_order.Productorder;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

public class TakeOutOrderHelper {
    public static boolean oneKeyOrderEnabled;
    private static final Object lock = new Object();
    private static final Map<String, Long> dispatchTimestamps = new HashMap<>();
    private static final LruCache<String, SdkTakeoutOrderExt> takeoutOrderCache = new LruCache<>(64, true);

    /**
     * Runs under the class lock, so only one self-service order is hung at a time. Nothing happens
     * beyond an error log when no table is found for the order.
     */
    private static synchronized void autoHangSelfServiceOrder(SyncSelfServiceOrder order, SdkCustomer customer) {
        SdkRestaurantTable table = findTableForSelfServiceOrder(order);
        if (table != null) {
            SelfOrderSellingHelper helper = new SelfOrderSellingHelper();
            List<SdkRestaurantTable> tables = new ArrayList<>();
            tables.add(table);
            List<SyncSelfServiceOrderPayInfo> payInfos = SelfServiceOrderPayInfoDao.instance.query("orderNo=?", new String[]{order.getOrderNo()});
            // Deduplication runs before the empty check, so the placeholder below is added only
            // when no distinct pay record remains.
            payInfos = deduplicateSelfServicePayInfos(payInfos, order.getOrderNo());
            // A paid order (pay status 1) with no stored pay records gets one placeholder built
            // from the order's own amount and method. Because it is added here, the pay flag used
            // to pick the hang receipt below is already true.
            if (payInfos.isEmpty() && order.getPayStatus() == 1) {
                SyncSelfServiceOrderPayInfo placeholder = new SyncSelfServiceOrderPayInfo();
                placeholder.setOrderNo(order.getOrderNo());
                placeholder.setPayAmount(order.getPayAmount());
                placeholder.setPayMethodCode(order.getPayMethodCode());
                payInfos.add(placeholder);
            }
            Pair<BigDecimal, List<Product>> productResult = helper.buildProducts(SelfServiceOrderItemDao.getInstance().queryItems("orderNo=?", new String[]{order.getOrderNo()}), payInfos, true);
            BigDecimal amount = productResult.getFirst();
            List<Product> products = productResult.getSecond();
            int showState = table.getShowState();
            List<HangReceipt> hangReceipts = null;
            HangReceipt existingHangReceipt = null;
            // Hang receipts are looked up only for show state 1. In every other state both values
            // stay null.
            if (showState == 1) {
                hangReceipts = OrderService.findHangReceipts(table);
                existingHangReceipt = HangReceiptManager.findHangReceiptByPayFlag(ListUtils.isNotEmpty(payInfos), hangReceipts);
            }
            boolean diningTableEnabled = FeatureSwitch.isEnabled();
            boolean autoHangEnabled = PosSettings.isSelfOrderAutoHangAdd();
            // The table's seat fee is added only when the dining-table switch is off and the order
            // has a positive seating fee. It is also skipped when auto-hang is on and an existing
            // receipt was found. The order's fee only gates this; the amount comes from the table.
            if ((existingHangReceipt == null || !autoHangEnabled) && !diningTableEnabled && order.getSeatingFee() != null && order.getSeatingFee().compareTo(BigDecimal.ZERO) > 0) {
                Product seatFeeProduct = HangReceiptManager.buildSeatFeeProduct(table, order.getPeopleNum(), table.getSeatingFee());
                if (seatFeeProduct != null) {
                    products.add(seatFeeProduct);
                }
            }
            // With the dining-table switch on and pay records present, the order's own seating-fee
            // and service-fee totals become product lines instead.
            if (diningTableEnabled && ListUtils.isNotEmpty(payInfos)) {
                BigDecimal seatingFee = order.getSeatingFee();
                if (seatingFee != null && seatingFee.compareTo(BigDecimal.ZERO) > 0) {
                    Product seatFeeProduct2 = HangReceiptManager.buildSeatFeeProductByTotal(table, order.getPeopleNum(), seatingFee);
                    products.add(seatFeeProduct2);
                }
                BigDecimal serviceFee = order.getServiceFee();
                if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) > 0) {
                    PendingOrderConverterImpl converter = new PendingOrderConverterImpl();
                    Product serviceFeeProduct = converter.buildServiceFeeProduct(serviceFee);
                    products.add(serviceFeeProduct);
                }
            }
            SellingData sellingData = helper.buildSellingData(products, customer, amount, tables, order, payInfos);
            // When the switch is on, the helper handles the hang itself and none of the show-state
            // branches run.
            if (FeatureSwitch.isEnabled()) {
                helper.handleHangOrder(sellingData, order, payInfos);
            } else if (showState == 0) {
                int peopleNum = order.getPeopleNum();
                TableInputConfigVo tableInputConfigVo = new TableInputConfigVo.Builder().peopleCnt(peopleNum).seatFee(table.getSeatingFee()).print(true).selfOrder(true).build();
                HangReceiptManager.addTableReceipt(sellingData, tables, tableInputConfigVo);
                deleteSelfServiceOrder(order);
                OrderService.updateStatus(order.getOrderNo(), 2);
            } else if (showState == 1) {
                // With auto-hang on but no hang receipts on the table, the order is left as it is.
                // The existing receipt passed below may still be null when none matched the pay
                // flag.
                if (autoHangEnabled) {
                    if (ListUtils.isNotEmpty(hangReceipts)) {
                        int peopleNum2 = order.getPeopleNum();
                        TableInputConfigVo tableInputConfigVo2 = new TableInputConfigVo.Builder().peopleCnt(peopleNum2).seatFee(table.getSeatingFee()).print(true).selfOrder(true).build();
                        HangReceiptManager.addSelfOrderHang(sellingData, existingHangReceipt, tableInputConfigVo2);
                        deleteSelfServiceOrder(order);
                        OrderService.updateStatus(order.getOrderNo(), 2);
                    }
                } else {
                    int peopleNum3 = order.getPeopleNum();
                    TableInputConfigVo tableInputConfigVo3 = new TableInputConfigVo.Builder().peopleCnt(peopleNum3).print(true).build();
                    HangReceiptManager.addTableReceipt(sellingData, tables, tableInputConfigVo3);
                    deleteSelfServiceOrder(order);
                    OrderService.updateStatus(order.getOrderNo(), 2);
                }
            } else if (showState == 2) {
                int peopleNum4 = order.getPeopleNum();
                TableInputConfigVo tableInputConfigVo4 = new TableInputConfigVo.Builder().peopleCnt(peopleNum4).print(true).build();
                HangReceiptManager.addTableReceipt(sellingData, tables, tableInputConfigVo4);
                deleteSelfServiceOrder(order);
                OrderService.updateStatus(order.getOrderNo(), 2);
            }
        } else {
            AppLogger.getInstance().error("自助单自动挂单，找不到桌台");
        }
    }


    public static String getOrderSourceDisplayName(String from, int deliveryType) {
        String name;
        // Only ELEME_WAIMAI with delivery type 8 gets the special label wrapped in the
        // takeout-source format. All other cases use the plain source name.
        if ("ELEME_WAIMAI".equals(from) && deliveryType == 8) {
            String tfsName = ManagerApp.getInstance().getString(R.string.order_source_tfs);
            name = ManagerApp.getInstance().getString(R.string.takeout_order_from, tfsName);
        } else {
            name = getOrderSourceName(from);
        }
        return name;
    }

    public static void fillWebOrderCustomer(final ProductOrderAndItems webOrder) {
        // The lookup runs only in customer lookup mode 3 and only when the order carries a
        // customer number. The comment update happens later, in the callback.
        if (AppSettings.customerLookupMode != 3) {
            return;
        }
        String customerNumber = webOrder.getCustomerNumber();
        if (TextUtils.isEmpty(customerNumber)) {
            return;
        }
        queryCustomerByNumber(customerNumber, 7, new ApiCallback() {
            @Override
            public void error(ApiRespondData apiRespondData) {
                String[] messages = apiRespondData.getMessages();
                if (messages != null && messages.length > 0) {
                    ManagerApp.getInstance().showToast(messages[0]);
                }
            }

            @Override
            public void success(ApiRespondData apiRespondData) {
                SdkCustomer sdkCustomer = (SdkCustomer) apiRespondData.getResult();
                if (sdkCustomer != null) {
                    TicketCustomer ticketCustomer = new TicketCustomer(sdkCustomer, webOrder.getOrderNo());
                    // The comment is changed only when the found member's name differs from the
                    // order's customer name. It then gets the member name, phone and, if set, the
                    // delivery time appended, and is persisted by order id. A null comment counts
                    // as empty, so the result starts with a space.
                    if (!ticketCustomer.getSdkCustomer().getName().equals(webOrder.getCustomerName())) {
                        String comment = webOrder.getComment();
                        if (comment == null) {
                            comment = "";
                        }
                        String str = comment + " " + ManagerApp.getInstance().getString(R.string.web_order_customer) + ticketCustomer.getSdkCustomer().getName() + " " + ticketCustomer.getSdkCustomer().getTel();
                        if (webOrder.getDeliveryTime() != null) {
                            str = str + " " + ManagerApp.getInstance().getString(R.string.web_order_delivery_time) + webOrder.getDeliveryTimeStr(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                        }
                        webOrder.setComment(str);
                        TakeoutOrderDao.getInstance().updateComment(webOrder.getId(), str);
                        return;
                    }
                    return;
                }
                ManagerApp.getInstance().showToast("查找不到会员");
            }
        });
    }


    // Copies each non-empty getter value onto the matching setter declared in the order's superclass.
    private static void copyOrderFields(Productorder productorder, ProductOrderAndItems order) {
        // Only methods declared directly on each class are matched, not inherited ones. A getter
        // such as getOrderNo pairs with setOrderNo, and the first matching setter wins. Null
        // values and empty collections are skipped, so they never overwrite the target. Any
        // reflection exception stops the loop, and setters already invoked keep their values.
        Method[] fromMethods = productorder.getClass().getDeclaredMethods();
        if (order.getClass().getSuperclass() != null) {
            Method[] toMethods = order.getClass().getSuperclass().getDeclaredMethods();
            try {
                for (Method fromMethod : fromMethods) {
                    String methodName = fromMethod.getName();
                    if (methodName.contains("get")) {
                        for (Method toMethod : toMethods) {
                            if (toMethod.getName().equals("set" + methodName.substring(3))) {
                                Object value = fromMethod.invoke(productorder, new Object[0]);
                                if (value == null || value instanceof Collection && ((Collection) value).size() <= 0) {
                                    break;
                                }
                                toMethod.invoke(order, value);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private static void putOrderTimestamp(String orderNo, long timestamp) {
        // Empty order numbers are not recorded. A later call for the same order replaces its
        // timestamp.
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }
        dispatchTimestamps.put(orderNo, timestamp);
    }


    private static boolean fillPaymentMethod(ProductOrderAndItems order, SdkTicketPayment payment) {
        List<OrderPayInfo> payInfos = getPayInfos(order);
        // Returns false and leaves the payment untouched when there are no pay records. Otherwise
        // only the first record is used, and a fixed label is used when its name is empty.
        if (!ListUtils.isNotEmpty(payInfos)) {
            return false;
        }
        OrderPayInfo payInfo = payInfos.get(0);
        payment.setPayMethodCode(payInfo.getPayMethodCode());
        String payMethod = payInfo.getPayMethodName();
        if (TextUtils.isEmpty(payMethod)) {
            payMethod = "\u7ff1\u8c61";
        }
        payment.setPayMethod(payMethod);
        payment.setName(payMethod);
        return true;
    }


    private static SdkRestaurantTable copyTable(SdkRestaurantTable table) {
        SdkRestaurantTable copy = table.deepCopy();
        // Status and split name are set from the source after the deep copy, so the copy always
        // carries the source's current values.
        copy.setTableStatus(table.getTableStatus());
        copy.setSplitName(table.getSplitName());
        return copy;
    }

    public static String getTicketOrderSource(Ticket ticket) {
        // A database lookup happens only when the original source is empty and the order source is
        // one of the two Douyin labels. The ticket must also have a web order number. Otherwise
        // the ticket's own source is returned.
        if (isDouyinDiandan(ticket.getWebOriginalOrderSource()) || isDouyinDiandan(ticket.getOrderSource())) {
            return "DOUYIN_DIANDAN";
        } else if (!TextUtils.isEmpty(ticket.getWebOriginalOrderSource()) || (!"抖音点单".equals(ticket.getOrderSource()) && !"抖音团购在线点单".equals(ticket.getOrderSource())) || ticket.getSdkTicket() == null || TextUtils.isEmpty(ticket.getSdkTicket().getWebOrderNo())) {
            return ticket.getOrderSource();
        } else {
            Productorder productorder = TakeoutOrderDao.getInstance().findByOrderNo(ticket.getSdkTicket().getWebOrderNo());
            if (productorder == null || !isDouyinDiandan(productorder.getOrderSource())) {
                return ticket.getOrderSource();
            }
            return "DOUYIN_DIANDAN";
        }
    }


    public static boolean needsDeliveryPrint(ProductOrderAndItems webOrder) {
        Integer deliveryType = webOrder.getDeliveryType();
        // Printing is needed when the delivery type is 0 or 4. It is also needed for a
        // delivery-platform source with type 2 or 3. A ZIYING source (including an empty one)
        // qualifies with type 3 and a delivery time set.
        boolean needPrint = !(deliveryType.intValue() != 0 && deliveryType.intValue() != 4 && ((!isDeliveryPlatform(webOrder.getOrderSource()) || (deliveryType.intValue() != 2 && deliveryType.intValue() != 3)) && (!isZiyingSource(webOrder.getOrderSource()) || deliveryType.intValue() != 3 || webOrder.getDeliveryTime() == null)));
        if (!needPrint) {
            AppLogger.getInstance().info("该单不满足配送单打印条件，跳过打印任务, orderNo=", webOrder.getOrderNo(), ", deliveryType=" + deliveryType, ", orderSource=" + webOrder.getOrderSource());
        }
        return needPrint;
    }


    public static void allocateProductBatches(ProductOrderAndItems webOrder) {
        if (!AppSettings.productBatchEnabled) {
            return;
        }
        for (Item item : webOrder.getOrderItems()) {
            Long productUid = item.getProductUid();
            if (ProductStockManager.getInstance().hasBatch(productUid)) {
                // Only enabled batches with positive stock are considered, in the order the query
                // returns them.
                List<SdkProductBatch> batches = ProductBatchTable.getInstance().querySdkBatches("productUid=? and enabled=? and currentStock>?", new String[]{"" + productUid, "1", "0"});
                if (ListUtils.isNotEmpty(batches)) {
                    BigDecimal totalStock = BigDecimal.ZERO;
                    for (SdkProductBatch batch : batches) {
                        totalStock = totalStock.add(batch.getProductBatch().getCurrentStock());
                    }
                    // Batches are assigned only when the combined stock covers the whole quantity.
                    // Otherwise the item's batches are left unchanged.
                    if (totalStock.compareTo(item.getProductQuantity()) >= 0) {
                        BigDecimal remaining = item.getProductQuantity();
                        List<SdkProductBatch> batches2 = new ArrayList<>();
                        for (SdkProductBatch batch2 : batches) {
                            BigDecimal batchStock = batch2.getProductBatch().getCurrentStock();
                            if (batchStock.compareTo(BigDecimal.ZERO) > 0) {
                                // Filling is greedy. The batch that covers the remainder, exactly
                                // or with stock to spare, takes just the remainder and ends the
                                // loop. For example, quantity 5 against stocks 3 and 4 assigns 3
                                // and then 2.
                                if (remaining.subtract(batchStock).compareTo(BigDecimal.ZERO) <= 0) {
                                    batch2.setQty(remaining);
                                    batches2.add(batch2);
                                    break;
                                }
                                batch2.setQty(batchStock);
                                batches2.add(batch2);
                                remaining = remaining.subtract(batchStock);
                            }
                        }
                        item.setProductBatches(batches2);
                    }
                }
            }
        }
    }

    public static void dispatchOrderDefault(ProductOrderAndItems order) {
        dispatchOrder(order, 0);
    }

    public static void dispatchOrderWithTables(ProductOrderAndItems order, List<SdkRestaurantTable> tables) {
        dispatchWithTables(order, 0, tables);
    }

    public static String getOrderSourceLabel(String orderSource) {
        return getPayDisplayName(orderSource, null, true);
    }

    public static void dispatchOrderNoPrint(ProductOrderAndItems order) {
        printWebOrderTicket(order, 0, false);
    }

    public static BigDecimal getReceivedAmount(ProductOrderAndItems webOrder) {
        // Douyin orders use the computed received amount; every other source uses the order total.
        return isDouyinDiandan(webOrder.getOrderSource()) ? webOrder.calculateDouyinDiandanReceivedAmount() : webOrder.getTotalAmount();
    }


    private static BigDecimal calcPlaceholderAmount(String orderNo, BigDecimal payAmount) {
        return BigDecimal.ZERO;
    }


    private static int getAppointmentType(KitchenOrder kitchenOrder) {
        // A positive appointment uid gives 1; zero or negative gives 2.
        return kitchenOrder.getAppointmentUid() > 0 ? 1 : 2;
    }

    public static void saveTakeoutOrder(SdkTakeoutOrderExt orderExt) {
        TakeoutOrderExtDao.INSTANCE.upsert(orderExt);
    }

    private static boolean isComboItem(Item webItem) {
        return hasComboGroups(webItem, webItem);
    }

    private static boolean hasComboGroups(Item productItem, ProductOrderItem webItem) {
        SyncProductOrderItemComboGroup firstGroup = getFirstComboGroup(webItem.getItemComboGroups());
        return applyComboGroupToItem(productItem, firstGroup);
    }

    private static boolean hasTakeawayComboGroups(Item productItem, ProductOrderItemTakeawaySubItem subItem) {
        SyncProductOrderItemComboGroup firstGroup = getFirstComboGroup(subItem.getItemComboGroups());
        return applyComboGroupToItem(productItem, firstGroup);
    }


    private static boolean isZiyingSource(String orderSource) {
        // An empty source is treated as ZIYING.
        return TextUtils.isEmpty(orderSource) || orderSource.startsWith("ZIYING");
    }

    private static BigDecimal nonNullAmount(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    private static String buildBakeNoticeKey(KitchenOrder kitchenOrder, int index) {
        // The current time in the key keeps repeated calls for the same kitchen order and index
        // distinct.
        return "bake-notice-" + kitchenOrder.getUid() + "-" + index + "-" + System.currentTimeMillis();
    }

    /**
     * The lookup runs in the background, and the result is delivered in onPostExecute. The
     * listener may be null.
     */
    public static void asyncTranslate(final String pluNo, final String pluName, final String barcode, final boolean isWeightProduct, final ResultListener listener) {
        AsyncTaskRunner.execute(new AsyncTaskRunner.Task<String>() {
            @Override
            public String doInBackground() {
                return requestMarkNo(pluNo, pluName, barcode, isWeightProduct);
            }

            @Override
            public void onPostExecute(String result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    public static Ticket buildTicket(ProductOrderAndItems order, List<SdkTicketItem> items, HangReceipt hangReceipt) {
        return saveLocalOrder(order, items, hangReceipt, null);
    }

    public static void buildTicketAsync(final ProductOrderAndItems order, final List<SdkTicketItem> items, final HangReceipt hangReceipt, final CheckoutCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The ticket is built off the app handler. A null ticket or null callback means no
                // notification is posted at all.
                final Ticket ticket = buildTicket(order, items, hangReceipt);
                if (ticket != null && callback != null) {
                    ManagerApp.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTicketBuilt(ticket);
                        }
                    });
                }
            }
        });
    }

    private static void postBusEvent(ApiRespondData respondData) {
        BusProvider.getInstance().post(respondData);
    }


    private static int mapRefundType(int state) {
        // State -1 maps to 2, state 1 maps to 6, and every other state maps to 1.
        switch (state) {
            case -1:
                return 2;
            case 1:
                return 6;
            default:
                return 1;
        }
    }

    private static void logRefundDispatch(String orderNo, Integer state, long refundRequestUid, int printer, String source, String message) {
        AppLogger.getInstance().info("takeoutRefundKitchenDispatch, orderNo=" + orderNo + ", state=" + state + ", refundRequestUid=" + refundRequestUid + ", printType=" + printer + ", trigger=" + source + ", skipReason=" + message);
    }

    public static List<OrderPayInfo> getPayInfos(ProductOrderAndItems webOrder) {
        // Douyin orders use a copy of the original pay records instead of the order's current
        // ones.
        return isDouyinDiandan(webOrder.getOrderSource()) ? webOrder.copyOriginalOrderPayinfos() : webOrder.getOrderPayinfos();
    }

    public interface OrderSyncCallback {
        void error(String str);

        void success();
    }
}
