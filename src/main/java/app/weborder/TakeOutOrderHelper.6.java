package app.weborder;

import android.text.TextUtils;
import app.config.ApiConfig;
import app.config.ApiRequest;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductOrderDiscountInfo;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.ObjectCopyUtils;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.DeliverOrderCancelReason;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderInfo;
import cn.valririo.www.vo.web_order.ProductOrderPayInfoRefundLog;
import cn.valririo.www.vo.web_order.ProductOrderWeightRefundRequestItemList;
import cn.valririo.www.vo.web_order.Productorder;
import cn.valririo.www.vo.web_order.WeightRefundRequest;
import com.google.gson.reflect.TypeToken;
import dao.TableStatusDao;
import app.db.ProductOrderPackageDao;
import app.db.TakeoutOrderDao;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import app.display.AppLogger;
import app.http.ApiCallback;
import app.http.ApiClient;
import app.common.RamStatic;
import app.promotion.coupon.ReceiptSyncHelper;

// Web and takeout order helpers: order state requests, discount and refund arithmetic,
// KDS notices and history order sync.
public class TakeOutOrderHelper {

    private static final Object lock = new Object();

    private static final Map<String, Long> dispatchTimestamps = new HashMap<>();
    private static final long dedupWindowMillis = TimeUnit.SECONDS.toMillis(10);

    private static int historyPageSize = 100;

    public static boolean completeOrder(ProductOrderAndItems order, String requestTag) {
        ApiRespondData<OrderStateResult> errorResponse = validateOrder(order);
        if (errorResponse != null) {
            errorResponse.setTag(requestTag);
            ManagerApp.getInstance().getHandler().post(() -> postBusEvent(errorResponse));
            // A failed validation is posted on the main handler with the request tag and sends no
            // network request. It still returns true.
            return true;
        }
        return postOrderRequest(ApiConfig.webOrderBaseUrl + "orderService/orderComplete", order.getOrderNo(), requestTag);
    }

    private static TableStatus findTableStatus(Long tableUid, Long uid) {
        List<TableStatus> statusList = TableStatusDao.getInstance().query("tableUid=? and uid=?", new String[]{"" + tableUid, "" + uid});
        // This returns the first matching status, or null.
        return ListUtils.isNotEmpty(statusList) ? statusList.get(0) : null;
    }

    private static BigDecimal computeItemDiscount(String orderSource, Item orderItem, List<SdkDiscountDetail> discountDetailsList) {
        // A missing item discount counts as 100, which is full price.
        BigDecimal productDiscount = orderItem.getProductDiscount() == null ? MoneyUtil.HUNDRED : orderItem.getProductDiscount();
        // HungryPanda: combine all discount rates; any incomplete detail falls back to the item discount
        if ("HUNGRY_PANDA".equals(orderSource) && ListUtils.isNotEmpty(discountDetailsList)) {
            BigDecimal discountRate = MoneyUtil.HUNDRED;
            for (SdkDiscountDetail detail : discountDetailsList) {
                // One incomplete detail drops the whole combination.
                if (detail == null || detail.getDiscountRate() == null) {
                    return productDiscount;
                }
                // Rates are percentages where 100 means no discount, and they compound. Example:
                // 90 and 80 give 100×90/100 = 90, then 90×80/100 = 72.
                discountRate = discountRate.multiply(detail.getDiscountRate()).divide(MoneyUtil.HUNDRED, 9, RoundingMode.HALF_UP);
            }
            // The result is clamped to the range 0 to 100.
            if (discountRate.compareTo(BigDecimal.ZERO) < 0) {
                return BigDecimal.ZERO;
            } else if (discountRate.compareTo(MoneyUtil.HUNDRED) > 0) {
                return MoneyUtil.HUNDRED;
            }
            return discountRate;
        }
        return productDiscount;
    }

    public static boolean shipOrder(String orderNo, String requestTag) {
        return postOrderRequest(ApiConfig.webOrderBaseUrl + "orderService/orderShipping", orderNo, requestTag);
    }

    private static BigDecimal resolveDiscount(ProductOrderAndItems order) {
        BigDecimal discount = order.getDiscount();
        // HungryPanda
        if ("HUNGRY_PANDA".equals(order.getOrderSource()) && !TextUtils.isEmpty(order.getDiscountInfo())) {
            try {
                ProductOrderDiscountInfo discountInfo = JsonUtil.getGson().fromJson(order.getDiscountInfo(), new TypeToken<ProductOrderDiscountInfo>() {
                }.getType());
                // A missing or non-positive original total would break the division below, so the
                // order's own discount is kept. The same happens for an empty or incomplete detail
                // list and for a parse failure.
                if (discountInfo == null || discountInfo.getOriginalTotalAmount() == null
                        || discountInfo.getOriginalTotalAmount().signum() <= 0
                        || !ListUtils.isNotEmpty(discountInfo.getDiscountDetails())) {
                    return discount;
                }
                BigDecimal totalDiscountAmount = BigDecimal.ZERO;
                for (ProductOrderDiscountInfo.DiscountDetailsBean detail : discountInfo.getDiscountDetails()) {
                    if (detail == null || detail.getDiscountAmount() == null) {
                        return discount;
                    }
                    // Amounts are summed by absolute value, so their sign does not matter.
                    // Example: an original total of 200 with details 30 and -20 gives 50 off, a
                    // net of 150 and a discount of 75.000000000.
                    totalDiscountAmount = totalDiscountAmount.add(detail.getDiscountAmount().abs());
                }
                // 计算有效数额 = 原总价格 - 份数的折扣数之和
                BigDecimal netAmount = discountInfo.getOriginalTotalAmount().subtract(totalDiscountAmount);
                // 折扣 = 有效数额 * 100 / 原总价格
                BigDecimal computedDiscount = netAmount.multiply(MoneyUtil.HUNDRED)
                        .divide(discountInfo.getOriginalTotalAmount(), 9, RoundingMode.HALF_UP);
                if (computedDiscount.compareTo(BigDecimal.ZERO) < 0) {
                    return BigDecimal.ZERO;
                } else if (computedDiscount.compareTo(MoneyUtil.HUNDRED) > 0) {
                    return MoneyUtil.HUNDRED;
                }
                return computedDiscount;
            } catch (Exception e) {
                AppLogger.error("解析 HungryPanda discountInfo 失败，沿用订单数值折扣", e);
                return discount;
            }
        }
        return discount;
    }

    public static boolean receiveOrder(String orderNo, String requestTag) {
        return postOrderRequest(ApiConfig.webOrderBaseUrl + "orderService/orderReceived", orderNo, requestTag);
    }

    /**
     * This prefers the order id, then the appointment uid, and falls back to the uid, so the
     * result is never empty.
     */
    private static String orderIdOf(KitchenOrder order) {
        if (order.getOrderId() > 0) {
            return String.valueOf(order.getOrderId());
        } else if (order.getAppointmentUid() > 0) {
            return String.valueOf(order.getAppointmentUid());
        } else {
            return String.valueOf(order.getUid());
        }
    }

    // The ticket uid is the order number without its last three digits.
    public static long getTicketUidFromOrderNo(String orderNo) {
        // A generated uid is set first. An empty order number, a non-numeric one, or one of three
        // characters or fewer still yields a uid.
        long ticketUid = MoneyUtil.generateUid();
        AppLogger.debug("ord", "getWebOrderTicketUid orderNo === " + orderNo);

        if (!TextUtils.isEmpty(orderNo)) {
            try {
                // Example: "12345678901" gives 12345678.
                ticketUid = Long.parseLong(orderNo.substring(0, orderNo.length() - 3));
                AppLogger.debug("ord", "getWebOrderTicketUid uid === " + ticketUid);
            } catch (Exception ignored) {
            }
        }

        return ticketUid;
    }

    /**
     * This returns false and sends nothing for an empty order number. The base params are copied,
     * so the shared map is not changed.
     */
    public static boolean postOrderRequest(String url, String orderNo, String requestTag) {
        if (!TextUtils.isEmpty(orderNo)) {
            HashMap<String, Object> params = new HashMap<>(ApiConfig.commonParams);
            params.put("orderNo", orderNo);

            ApiRequest<OrderStateResult> request = new ApiRequest<>(url, params, OrderStateResult.class, requestTag);
            request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
            ManagerApp.getRequestQueue().add(request);
            return true;
        }
        return false;
    }

    /**
     * The uid is the last resort, so a value is always returned.
     */
    private static String orderNoOf(KitchenOrder order) {
        if (StringUtil.isNotEmpty(order.getAppointmentOrderNO())) {
            return order.getAppointmentOrderNO();
        } else if (StringUtil.isNotEmpty(order.getWebOrderNo())) {
            return order.getWebOrderNo();
        } else if (StringUtil.isNotEmpty(order.getSysAppointmentNo())) {
            return order.getSysAppointmentNo();
        } else {
            return String.valueOf(order.getUid());
        }
    }

    private static String buildRefundNote(WeightRefundRequest refundRequest, String refundSummary) {
        // The contains check keeps the note from being added twice. refundSummary must not be
        // null.
        if (refundRequest != null && refundRequest.getState() == 3 && !refundSummary.contains("退差价: ")) {
            return "退差价: " + refundRequest.getRefundAmount().toPlainString();
        }
        return null;
    }

    public static SyncSelfServiceOrderItem buildSelfServiceOrderItem(String orderNo, Product product) {
        SyncSelfServiceOrderItem item = new SyncSelfServiceOrderItem();
        item.setOrderNo(orderNo);
        item.setProductUid(product.getSdkProduct().getUid());
        item.setProductName(product.getSdkProduct().getName());
        item.setProductQuantity(product.getQty());
        return item;
    }

    /**
     * This uses the reverse precedence of orderIdOf. It returns null when neither id is positive,
     * and then orderSourceKey is not sent.
     */
    private static String appointmentIdOf(KitchenOrder order) {
        if (order.getAppointmentUid() > 0) {
            return String.valueOf(order.getAppointmentUid());
        } else if (order.getOrderId() > 0) {
            return String.valueOf(order.getOrderId());
        } else {
            return null;
        }
    }

    /**
     * One payment can yield both a shopping card cost and a prepaid card cost. Each list is set
     * only when non-empty, so the ticket's lists are left untouched when no payment matches.
     */
    private static void setCardCosts(Ticket ticket, List<OrderPayInfo> payInfoList) {
        if (ListUtils.isNotEmpty(payInfoList)) {
            List<ShoppingCardCost> cardCosts = new ArrayList<>();
            List<PrepaidCardCost> prepaidCardCosts = new ArrayList<>();
            for (OrderPayInfo orderPayInfo : payInfoList) {
                if (orderPayInfo.getShoppingCardUid() > 0) {
                    ShoppingCardCost cardCost = new ShoppingCardCost();
                    cardCost.setUid(orderPayInfo.getShoppingCardUid());
                    cardCost.setTicketUid(ticket.getSdkTicket().getUid());
                    cardCost.setAmount(orderPayInfo.getPayAmount());
                    cardCosts.add(cardCost);
                }

                // Payments with method code 48 become prepaid card costs.
                if (orderPayInfo.getPayMethodCode() == 48) {
                    PrepaidCardCost prepaidCardCost = new PrepaidCardCost();
                    prepaidCardCost.setUid(orderPayInfo.getPrePayCardUid());
                    prepaidCardCost.setAmount(orderPayInfo.getPayAmount());
                    prepaidCardCost.setBalance(orderPayInfo.getAfterPayBalance());
                    prepaidCardCost.setSn(ticket.getSdkTicket().getSn());
                    prepaidCardCosts.add(prepaidCardCost);
                }
            }

            if (cardCosts.size() > 0) {
                ticket.setShoppingCardCostList(cardCosts);
            }
            if (prepaidCardCosts.size() > 0) {
                ticket.setPrepaidCardCostList(prepaidCardCosts);
            }
        }
    }

    public static void pushNoticeToBake(KitchenOrder order, long toUserId, String requestTag) {
        // A null order or a non-positive target user only logs and sends nothing.
        if (order == null || toUserId <= 0) {
            AppLogger.getInstance().write("pushNoticeToNewBake--->>>" + "kitchenOrder == null || toUserId <= 0,跳过推送, toUserId=" + toUserId);
            return;
        }

        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "valririo-baking/public/kds/socket/push/notice");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("notifyUserId", toUserId);
        // Without a logged-in user, or with a non-positive user id, the target user also stands as
        // the source.
        long sourceUserId = RamStatic.sdkUser == null ? 0 : RamStatic.sdkUser.getId();
        params.put("sourceUserId", sourceUserId > 0 ? sourceUserId : toUserId);
        params.put("noticeType", 1);
        int noticeType = mapRefundType(order.getOrderState());
        params.put("orderNoticeType", noticeType);
        int billType = getAppointmentType(order);
        params.put("billType", billType);
        String appointmentId = appointmentIdOf(order);
        if (StringUtil.isNotEmpty(appointmentId)) {
            params.put("orderSourceKey", appointmentId);
        }
        String orderNo = orderNoOf(order);
        if (StringUtil.isNotEmpty(orderNo)) {
            params.put("orderNo", orderNo);
        }

        String datetime = StringUtil.isNotEmpty(order.getDatetime()) ? order.getDatetime() : DateUtils2.getNowDateTime();
        // Order id, expected time and notify time are sent only with notice type 2. Expected time
        // falls back to the order datetime, which falls back to now.
        if (noticeType == 2) {
            params.put("orderId", orderIdOf(order));
            params.put("expectTime", StringUtil.isNotEmpty(order.getReservationTime()) ? order.getReservationTime() : datetime);
            params.put("notifyDateTime", datetime);
        }
        params.put("content", buildOrderStatusMessage(noticeType, orderNo, billType));
        params.put("requestId", buildBakeNoticeKey(order, noticeType));
        params.put("targetTerminalType", "KDS");

        // Callers that pass no tag share this default tag.
        if (TextUtils.isEmpty(requestTag)) {
            requestTag = "printToBakeKds";
        }
        ApiRequest<SdkCustomer> request = new ApiRequest<>(url, params, SdkCustomer.class, requestTag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * This returns null when the order passes. Only an IllegalStateException becomes an error
     * response carrying its message; any other exception propagates.
     */
    public static ApiRespondData<OrderStateResult> validateOrder(ProductOrderAndItems order) {
        try {
            validateDiandanOrder(order);
            return null;
        } catch (IllegalStateException e) {
            ApiRespondData<OrderStateResult> errorResponse = new ApiRespondData<>();
            errorResponse.setStatus("error");
            errorResponse.setMessages(new String[]{e.getMessage()});
            return errorResponse;
        }
    }

    public static ProductOrderAndItems applyRefundInfo(ProductOrderInfo orderInfo, ProductOrderAndItems workspaceOrder) {
        // Delivery platform orders come back unchanged. No packages are saved and nothing is
        // written.
        if (orderInfo != null && orderInfo.getProductOrder() != null && isDeliveryPlatform(orderInfo.getProductOrder().getOrderSource())) {
            return workspaceOrder;
        }

        if (orderInfo != null) {
            List<SdkProductOrderPackage> packages = orderInfo.getProductOrderPackageList();
            // Packages are saved even when the product order is missing and null is returned
            // below.
            if (ListUtils.isNotEmpty(packages)) {
                for (SdkProductOrderPackage productOrderPackage : packages) {
                    ProductOrderPackageDao.INSTANCE.save(productOrderPackage);
                }
            }
        }
        if (orderInfo == null || orderInfo.getProductOrder() == null) {
            return null;
        }

        ProductOrderAndItems targetOrder = workspaceOrder;
        if (targetOrder == null) {
            targetOrder = TakeoutOrderDao.getInstance().findById(orderInfo.getProductOrder().getId());
        }

        copyOrderExt(orderInfo, targetOrder);

        List<Item> progressingItems = new ArrayList<>();
        if (targetOrder == null) {
            return null;
        }

        if (orderInfo.getProductOrderItemWeightList() != null) {
            targetOrder.setProductOrderItemWeightList(orderInfo.getProductOrderItemWeightList());
        }

        if (syncSelfTakeLocation(targetOrder, orderInfo.getProductOrder())) {
            TakeoutOrderDao.getInstance().updateSelfTakeLocation(targetOrder.getId(), targetOrder.getSelfTakelocationUid());
        }

        WeightRefundRequest weightRefundRequest = orderInfo.getWeightRefundRequest();
        boolean isRefunded = weightRefundRequest != null && weightRefundRequest.getState() == 3;

        List<ProductOrderWeightRefundRequestItemList> allRefundItemList = orderInfo.getProductOrderWeightRefundRequestItemList();
        List<Item> apiItems = orderInfo.getProductOrderItemList();
        List<Item> workspaceItems = targetOrder.getOrderItems();

        // Weight refund amounts are applied only in state 3. Each refund entry needs an item with
        // the same id in both the local and the server list; otherwise it is skipped.
        if (isRefunded && ListUtils.isNotEmpty(allRefundItemList)) {
            BigDecimal totalRefundAmount = BigDecimal.ZERO;
            for (ProductOrderWeightRefundRequestItemList refundItemList : allRefundItemList) {
                long refundItemId = refundItemList.getProductOrderItemId();
                Item workspaceItem = null;
                for (Item item : workspaceItems) {
                    if (item.getId() == refundItemId) {
                        workspaceItem = item;
                        break;
                    }
                }
                if (workspaceItem == null) {
                    continue;
                }
                Item apiItem = null;
                for (Item item : apiItems) {
                    if (item.getId() == refundItemId) {
                        apiItem = item;
                        break;
                    }
                }
                if (apiItem == null) {
                    continue;
                }

                BigDecimal totalAmount = apiItem.getProductTotalAmount();
                BigDecimal refundAmount = refundItemList.getRefundTotalAmount();
                BigDecimal newTotalAmount = totalAmount.subtract(refundAmount);
                BigDecimal newTotalProfit = apiItem.getProductTotalProfit().subtract(refundAmount);
                // This is the ratio of the remaining amount to the original, and it is applied to
                // the unit prices. Example: a total of 50 with 10 refunded leaves 40 and a rate of
                // 0.800000000, so a sell price of 12.5 becomes 10. Profit drops by the full refund
                // amount, not by the rate.
                BigDecimal amountRate = newTotalAmount.divide(totalAmount, 9, RoundingMode.HALF_UP);

                workspaceItem.setProductTotalAmount(newTotalAmount);
                workspaceItem.setProductTotalProfit(newTotalProfit);
                workspaceItem.setProductSellPrice(apiItem.getProductSellPrice().multiply(amountRate));
                BigDecimal eshopSellPrice = apiItem.getEshopSellPrice();
                if (eshopSellPrice != null) {
                    eshopSellPrice = eshopSellPrice.multiply(amountRate);
                    workspaceItem.setEshopSellPrice(eshopSellPrice);
                }
                workspaceItem.setProductQuantity(apiItem.getProductQuantity());

                totalRefundAmount = totalRefundAmount.add(refundAmount);
            }

            Productorder productOrder = orderInfo.getProductOrder();
            // Order totals start again from the server's order totals, minus only the refunds of
            // matched items.
            targetOrder.setTotalAmount(productOrder.getTotalAmount().subtract(totalRefundAmount));
            targetOrder.setTotalProfit(productOrder.getTotalProfit().subtract(totalRefundAmount));
        }

        for (Item refundedItem : apiItems) {
            for (Item item : workspaceItems) {
                if (refundedItem.getId().intValue() == item.getId().intValue()) {
                    BigDecimal remainQuantity = refundedItem.getProductQuantity().subtract(refundedItem.getRefundQuantity());
                    item.setRefundQuantity(refundedItem.getRefundQuantity());
                    if (remainQuantity.signum() > 0) {
                        // 还有剩余菜品，计算剩余金额
                        item.setProductTotalAmount(item.getProductTotalAmount().divide(item.getProductQuantity(), 9, RoundingMode.HALF_UP).multiply(remainQuantity));
                        item.setProductTotalProfit(item.getProductTotalProfit().divide(item.getProductQuantity(), 9, RoundingMode.HALF_UP).multiply(remainQuantity));
                        // This must come after both totals, because they divide by the old
                        // quantity.
                        item.setProductQuantity(remainQuantity);
                        if (remainQuantity != refundedItem.getProductQuantity()) {
                            item.setRefundQuantity(refundedItem.getRefundQuantity());
                        }
                        item.setState(0);
                    } else {
                        item.setState(refundedItem.getState());
                    }
                    // Items in state 2 are sent to the kitchen again below
                    if (item.getState() == 2) {
                        progressingItems.add(item);
                    }
                    break;
                }
            }
        }

        // 包装费
        ProductOrderPackageDao packageDao = ProductOrderPackageDao.INSTANCE;
        // The package fee is overwritten only when saved packages exist for this order number;
        // otherwise the current fee stays.
        if (!packageDao.query("orderNo=?", new String[]{targetOrder.getOrderNo()}).isEmpty()) {
            BigDecimal packageFee = packageDao.getPackageFee(targetOrder.getOrderNo());
            targetOrder.setPackageFee(packageFee);
        }
        // 退货退款信息
        List<ProductOrderPayInfoRefundLog> refundLogs = orderInfo.getProductOrderPayInfoRefundLogList();
        // Refund logs are replaced only by a non-empty list, so an empty server list leaves the
        // previous logs.
        if (ListUtils.isNotEmpty(refundLogs)) {
            targetOrder.setProductOrderPayInfoRefundLogList(refundLogs);
        }

        // This is persisted before the weight refund fields are set on targetOrder below, so the
        // DAO receives them directly from orderInfo.
        TakeoutOrderDao.getInstance().updateRefundDetails(
                targetOrder.getId(), targetOrder.getOrderItems(),
                targetOrder.getProductOrderPayInfoRefundLogList(),
                targetOrder.getPackageFee(), orderInfo.getWeightRefundRequest(),
                orderInfo.getProductOrderWeightRefundRequestItemList(),
                orderInfo.getProductOrderPayInfoWeightRefundLogList()
        );
        // Items in state 2 are re-dispatched only while the order state is 100. The deep copy
        // keeps targetOrder's own item list intact.
        if (ListUtils.isNotEmpty(progressingItems) && targetOrder.getState().intValue() == 100) {
            ProductOrderAndItems dispatchOrder = ObjectCopyUtils.deepCopy(targetOrder);

            dispatchOrder.setOrderItems(progressingItems);
            dispatchOrder(dispatchOrder, 1);
        }
        targetOrder.setWeightRefundRequest(orderInfo.getWeightRefundRequest());
        targetOrder.setProductOrderWeightRefundRequestItemList(orderInfo.getProductOrderWeightRefundRequestItemList());
        targetOrder.setProductOrderPayInfoWeightRefundLogList(orderInfo.getProductOrderPayInfoWeightRefundLogList());
        return targetOrder;
    }

    public static void queryCancelReasons(Integer requestCode, String platform, ApiCallback callback) {
        String deliveryUrl = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/logisticsOrder/queryCancelReasons");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("platForm", platform);
        ApiClient.post(deliveryUrl, ManagerApp.getInstance(), params, DeliverOrderCancelReason[].class, requestCode, callback);
    }

    /**
     * Example: attributes "Spicy" (1) and "Egg" (2) with otherAttr "Less salt" give
     * "Spicy,EggX2,Less salt". Only quantities above 1 get the "X" suffix, and otherAttr on its
     * own has no leading comma.
     */
    public static String buildAttributeText(List<ItemAttribute> attributes, String otherAttr) {
        StringBuilder sb = new StringBuilder();
        if (ListUtils.isNotEmpty(attributes)) {
            for (int i = 0; i < attributes.size(); i++) {
                ItemAttribute attr = attributes.get(i);
                String text = attr.getAttributeName();
                if (!TextUtils.isEmpty(text)) {
                    sb.append(text);
                    if (attr.getSelectedQty() > 1) {
                        sb.append("X");
                        sb.append(attr.getSelectedQty());
                    }
                    if (i != (attributes.size() - 1)) {
                        sb.append(",");
                    }
                }
            }

            if (!TextUtils.isEmpty(otherAttr)) {
                sb.append(",").append(otherAttr);
            }
        } else if (!TextUtils.isEmpty(otherAttr)) {
            sb.append(otherAttr);
        }
        return sb.toString();
    }

    /**
     * This pages through history by startIndex in steps of historyPageSize. The callback gets a
     * single success at the end, or an error on the first failed page. RamStatic.sdkUser must be
     * set.
     */
    private static void queryHistoryOrders(int total, int startIndex, long messageId, OrderSyncCallback callback) {
        String historyOrderUrl = ApiConfig.pushBaseUrl + "pushNotification/v1/Notify/QueryHistoryOrder";
        HashMap<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("lastMessageId", messageId);
        params.put("pageSize", historyPageSize);
        params.put("startIndex", startIndex);
        params.put("userId", RamStatic.sdkUser.getId());
        AppLogger.info("hist---->" + JsonUtil.getGson().toJson(params));

        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void success(ApiRespondData response) {
                if (response.isSuccess()) {
                    ProductOrderAndItems[] array = (ProductOrderAndItems[]) response.getResult();
                    List<ProductOrderAndItems> missedOrders = new ArrayList<>();
                    for (ProductOrderAndItems remoteOrder : array) {
                        String[] args = new String[]{"" + remoteOrder.getId()};
                        int cnt = TakeoutOrderDao.getInstance().countOrders("id=?", args);
                        // Only orders not already stored under their id are taken. They get state
                        // 0, source "ZIYING_WAIMAI" and a total quantity summed from their items
                        // when these are missing.
                        if (cnt == 0) {
                            if (remoteOrder.getState() == null) {
                                remoteOrder.setState(0);
                            }
                            if (TextUtils.isEmpty(remoteOrder.getOrderSource())) {
                                remoteOrder.setOrderSource("ZIYING_WAIMAI");
                            }
                            if (remoteOrder.getTotalQuantity() == null) {
                                BigDecimal totalQuantity = BigDecimal.ZERO;
                                for (Item takeoutOrderItem : remoteOrder.getOrderItems()) {
                                    totalQuantity = totalQuantity.add(takeoutOrderItem.getProductQuantity());
                                }
                                remoteOrder.setTotalQuantity(totalQuantity);
                            }
                            missedOrders.add(remoteOrder);
                        }
                    }
                    if (ListUtils.isNotEmpty(missedOrders)) {
                        List<ProductOrderAndItems> processedOrders = autoProcessOrders(missedOrders, null, null);
                        if (processedOrders.size() > 0) {
                            ReceiptSyncHelper.syncOrders(processedOrders);
                        }
                        // The type 5 event is posted whenever any order was missing, even if
                        // processing kept none.
                        WebOrderEvent event = new WebOrderEvent();
                        event.setType(5);
                        event.setProductOrderAndItems(processedOrders);
                        BusProvider.getInstance().post(event);
                    }

                    // A full page means more orders may follow
                    if (startIndex < total && array.length >= historyPageSize) {
                        queryHistoryOrders(total, startIndex + historyPageSize, messageId, callback);
                    } else {
                        callback.success();
                    }
                } else {
                    callback.error(response.getVolleyErrorMessage());
                }
            }

            @Override
            public void error(ApiRespondData response) {
                callback.error(response.getVolleyErrorMessage());
            }
        };

        ApiClient.post(historyOrderUrl, ManagerApp.getInstance(), params, ProductOrderAndItems[].class, 121111, apiCallback);
    }

    public interface OrderSyncCallback {
        void success();

        void error(String errorMsg);
    }
}
