package app.weborder;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import app.db.SyncSelfServiceOrderDao;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.SdkCustomerGet;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.SdkWaimaiTimes;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.OrderDeliveryType;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.SdkSocketOrder;
import cn.valririo.www.vo.web_order.SdkSocketOrderItem;
import com.android.volley.toolbox.RequestFuture;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import app.hang.OrderService;

import app.http.ApiCallback;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.FutureApiRequest;
import app.display.AppLogger;
import cn.valririo.www.android_phone_pos.valririo.R;

// Helpers for web and takeout orders: converting socket orders, completing orders, auto-hanging
// self-service orders, building delivery-type SQL and resolving order source names.
public class TakeOutOrderHelper {

    /**
     * Guards dispatchTimestamps, which is a plain HashMap and not thread-safe on its own.
     */
    private static final Object lock = new Object();
    private static final Map<String, Long> dispatchTimestamps = new HashMap<>();
    /**
     * 10 seconds, which is 10000 ms. An order number dispatched within this window is not
     * dispatched again.
     */
    private static final long dedupWindowMillis = TimeUnit.SECONDS.toMillis(10);

    /**
     * 将socket订单转成普通的订单实体列表
     */
    public static List<ProductOrderAndItems> convertSocketOrders(List<SdkSocketOrder> sdkSocketOrders) {
        // Null or empty input returns null, not an empty list.
        if (ListUtils.isNotEmpty(sdkSocketOrders)) {
            List<ProductOrderAndItems> productOrderAndItemses = new ArrayList<>(sdkSocketOrders.size());
            // SimpleDateFormat is not thread-safe, so a new one is made on each call rather than
            // shared.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            for (SdkSocketOrder sdkSocketOrder : sdkSocketOrders) {
                ProductOrderAndItems productOrderAndItems = new ProductOrderAndItems();
                productOrderAndItems.setId(sdkSocketOrder.getId());

                // Both dates share one try block. A bad datetime leaves reservationTime unparsed
                // as well, and the order is still added with those fields unset.
                try {
                    if (sdkSocketOrder.getDatetime() != null && !sdkSocketOrder.getDatetime().isEmpty()) {
                        // Slash-separated dates are accepted by turning "/" into "-" before
                        // parsing with the dash pattern.
                        productOrderAndItems.setDatetime(df.parse(sdkSocketOrder.getDatetime().replace("/", "-")));
                    }
                    if (sdkSocketOrder.getReservationTime() != null && !sdkSocketOrder.getReservationTime().isEmpty()) {
                        productOrderAndItems.setReservationTime(df.parse(sdkSocketOrder.getReservationTime().replace("/", "-")));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                productOrderAndItems.setCustomerName(sdkSocketOrder.getCustomerName());
                productOrderAndItems.setCustomerNumber(sdkSocketOrder.getCustomerNumber());
                // A null customer uid becomes 0.
                productOrderAndItems.setCustomerId(sdkSocketOrder.getCustomerUid() != null ? sdkSocketOrder.getCustomerUid().longValue() : 0L);
                productOrderAndItems.setCustomerTel(sdkSocketOrder.getCustomerTel());
                productOrderAndItems.setCustomerAddress(sdkSocketOrder.getCustomerAddress());

                productOrderAndItems.setDiscount(MoneyUtil.toBigDecimal(sdkSocketOrder.getDiscount()));
                productOrderAndItems.setTotalAmount(MoneyUtil.toBigDecimal(sdkSocketOrder.getTotalAmount()));
                productOrderAndItems.setTotalProfit(MoneyUtil.toBigDecimal(sdkSocketOrder.getTotalProfit()));
                productOrderAndItems.setTotalQuantity(MoneyUtil.toBigDecimal(sdkSocketOrder.getTotalQuantity()));
                productOrderAndItems.setOrderNo(sdkSocketOrder.getOrderNo());
                productOrderAndItems.setPaymentMethod(sdkSocketOrder.getPaymentMethod());
                productOrderAndItems.setComment(sdkSocketOrder.getComment());
                productOrderAndItems.setDeliveryType(sdkSocketOrder.getDeliveryType());

                // Every converted order starts in state 1, whatever the socket order carried.
                productOrderAndItems.setState(1);

                if (sdkSocketOrder.getOrderSource() != null && !sdkSocketOrder.getOrderSource().isEmpty()) {
                    productOrderAndItems.setOrderSource(sdkSocketOrder.getOrderSource());
                } else {
                    // A missing or empty source defaults to ZIYING_WAIMAI, which
                    // getOrderSourceName maps to its default label.
                    productOrderAndItems.setOrderSource("ZIYING_WAIMAI");
                }

                productOrderAndItems.setOrderSourceKey(sdkSocketOrder.getOrderSourceKey());
                productOrderAndItems.setTaxFee(sdkSocketOrder.getTaxFee());
                productOrderAndItems.setServiceFee(sdkSocketOrder.getServiceFee());
                productOrderAndItems.setShippingFee(sdkSocketOrder.getShippingFee());
                productOrderAndItems.setPackageFee(sdkSocketOrder.getPackageFee());
                productOrderAndItems.setRestaurantAreaName(sdkSocketOrder.getRestaurantAreaName());
                productOrderAndItems.setRestaurantTableName(sdkSocketOrder.getRestaurantTableName());
                productOrderAndItems.setStockFlowType(sdkSocketOrder.getStockFlowType());
                // A null warehouse user name is stored as an empty string.
                productOrderAndItems.setWarehouseUserName(sdkSocketOrder.getWarehouseUserName() == null ? "" : sdkSocketOrder.getWarehouseUserName());
                productOrderAndItems.setWarehouseUserId(sdkSocketOrder.getWarehouseUserId());
                productOrderAndItems.setGuiderUid(sdkSocketOrder.getGuiderUid());
                productOrderAndItems.setDeliveryTime(sdkSocketOrder.getDeliveryTime());
                productOrderAndItems.setReservationOrDeliveryTimeEnd(sdkSocketOrder.getReservationOrDeliveryTimeEnd());
                productOrderAndItems.setUsedPoint(sdkSocketOrder.getUsedPoint());
                productOrderAndItems.setPointToMoney(sdkSocketOrder.getPointToMoney());

                // The match is exact and case-sensitive. Only "Cash" gives payType 1; any other
                // value, including null, gives 2.
                if ("Cash".equals(sdkSocketOrder.getPaymentMethod())) {
                    productOrderAndItems.setPayType(1);
                } else {
                    productOrderAndItems.setPayType(2);
                }

                productOrderAndItems.setDaySeq(sdkSocketOrder.getDaySeq());
                productOrderAndItems.setWebOrderNo(sdkSocketOrder.getWebOrderNo());
                productOrderAndItems.setOrderPayinfos(sdkSocketOrder.getOrderPayinfos());
                productOrderAndItems.setRewardPoint(sdkSocketOrder.getRewardPoint());
                productOrderAndItems.setDiscountInfo(sdkSocketOrder.getDiscountInfo());
                productOrderAndItems.setShippingtemplateUid(sdkSocketOrder.getShippingtemplateUid());
                productOrderAndItems.setSendWord(sdkSocketOrder.getSendWord());
                productOrderAndItems.setPlatType(sdkSocketOrder.getPlatType());
                productOrderAndItems.setGreetings(sdkSocketOrder.getGreetings());
                productOrderAndItems.setSelfTakelocationUid(sdkSocketOrder.getSelfTakelocationUid());

                List<SdkSocketOrderItem> sdkSocketOrderItems = sdkSocketOrder.getSdkSocketOrderItems();
                if (ListUtils.isNotEmpty(sdkSocketOrderItems)) {
                    List<Item> items = new ArrayList<>();
                    for (SdkSocketOrderItem sdkSocketOrderItem : sdkSocketOrderItems) {
                        Item item = new Item();
                        item.setId(sdkSocketOrderItem.getId());
                        // Items take the parent order's id as their orderId, so the order id must
                        // be set first.
                        item.setOrderId(productOrderAndItems.getId());
                        item.setProductName(sdkSocketOrderItem.getProductName());
                        item.setProductBarcode(sdkSocketOrderItem.getProductBarcode());
                        item.setProductUid(sdkSocketOrderItem.getProductUid());
                        item.setProductPrice(MoneyUtil.toBigDecimal(sdkSocketOrderItem.getProductPrice()));
                        // The sell price is copied from the product price, since the socket item
                        // has only one price.
                        item.setProductSellPrice(MoneyUtil.toBigDecimal(sdkSocketOrderItem.getProductPrice()));
                        item.setProductQuantity(MoneyUtil.toBigDecimal(sdkSocketOrderItem.getProductQuantity()));
                        item.setProductDiscount(MoneyUtil.toBigDecimal(sdkSocketOrderItem.getProductDiscount()));
                        // Manual discount mirrors the product discount.
                        item.setManualDiscount(MoneyUtil.toBigDecimal(sdkSocketOrderItem.getProductDiscount()));
                        item.setProductTotalAmount(MoneyUtil.toBigDecimal(sdkSocketOrderItem.getProductTotalAmount()));
                        item.setProductTotalProfit(MoneyUtil.toBigDecimal(sdkSocketOrderItem.getProductTotalProfit()));
                        item.setIsCustomerDiscount(sdkSocketOrderItem.getIsCustomerDiscount());
                        item.setCustomerDiscount(sdkSocketOrderItem.getCustomerDiscount());
                        item.setCustomerPrice(sdkSocketOrderItem.getCustomerPrice());
                        item.setPromotionRuleUid(sdkSocketOrderItem.getPromotionRuleUid());
                        item.setCustomerPoint(sdkSocketOrderItem.getIsCustomerPoint());
                        item.setProductBuyPrice(sdkSocketOrderItem.getProductBuyPrice());
                        item.setDiscountTypes(sdkSocketOrderItem.getDiscountTypes());
                        item.setEshopSellPrice(sdkSocketOrderItem.getEshopSellPrice());
                        item.setProductEShopSellPrice(sdkSocketOrderItem.getProductEShopSellPrice());

                        if (ListUtils.isNotEmpty(sdkSocketOrderItem.getSdkProductAttributes())) {
                            List<ItemAttribute> itemAttributes = new ArrayList<>();
                            for (SdkProductAttribute sdkProductAttribute : sdkSocketOrderItem.getSdkProductAttributes()) {
                                ItemAttribute attribute = new ItemAttribute();
                                attribute.setUid(sdkProductAttribute.getUid());
                                // Both uid fields receive the same attribute uid.
                                attribute.setProductAttributeUid(sdkProductAttribute.getUid());
                                attribute.setAttributeGroup(sdkProductAttribute.getAttributeGroup());
                                attribute.setAttributeName(sdkProductAttribute.getAttributeName());
                                attribute.setAttributeValue(sdkProductAttribute.getAttributeValue());
                                // The attribute is linked to its item by the item id set above.
                                attribute.setProductOrderItemId(item.getId());
                                itemAttributes.add(attribute);
                            }
                            item.setAttributes(itemAttributes);
                        }

                        item.setItemComboGroups(sdkSocketOrderItem.getItemComboGroups());
                        item.setItemComboGroup(sdkSocketOrderItem.getItemComboGroup());
                        item.setPackageNo(sdkSocketOrderItem.getPackageNo());
                        item.setAppliedCustomerPassProductUid(sdkSocketOrderItem.getAppliedCustomerPassProductUid());
                        item.setSceneMarketingRule(sdkSocketOrderItem.getSceneMarketingRule());
                        item.setComment(sdkSocketOrderItem.getComment());
                        item.setPackageCount(sdkSocketOrderItem.getPackageCount());
                        item.setPackageComboGroupUid(sdkSocketOrderItem.getPackageComboGroupUid());
                        item.setPackageUid(sdkSocketOrderItem.getPackageUid());
                        item.setProductPackageUid(sdkSocketOrderItem.getProductPackageUid());
                        item.setTakeAwayNum(sdkSocketOrderItem.getTakeAwayNum());
                        item.setTotalAmount(sdkSocketOrderItem.getTotalAmount());

                        items.add(item);
                    }
                    productOrderAndItems.setOrderItems(items);
                }

                // 附加信息
                List<SdkProductOrderPackage> orderPackages = sdkSocketOrder.getOrderPackages();
                productOrderAndItems.setOrderPackages(orderPackages);
                // The package fee is derived only when the order carries none. It is the sum of
                // the package totals, with null totals skipped: 2.00 + 3.50 gives 5.50. If every
                // total is null, the fee becomes zero.
                if (productOrderAndItems.getPackageFee() == null && ListUtils.isNotEmpty(orderPackages)) {
                    BigDecimal packageFee = BigDecimal.ZERO;
                    for (SdkProductOrderPackage sdkProductOrderPackage : orderPackages) {
                        BigDecimal totalAmount = sdkProductOrderPackage.getProductTotalAmount();
                        if (totalAmount != null) {
                            packageFee = packageFee.add(totalAmount);
                        }
                    }
                    productOrderAndItems.setPackageFee(packageFee);
                }
                productOrderAndItemses.add(productOrderAndItems);
            }

            return productOrderAndItemses;
        }

        return null;
    }

    public static void completeOrder(ProductOrderAndItems productOrderAndItems, Integer requestType, ApiCallback callback) {
        // A non-null result means validation rejected the order. The error is returned through the
        // callback with the request type, and no request is sent.
        ApiRespondData<OrderStateResult> orderStateResultApiRespondData = validateOrder(productOrderAndItems);
        if (orderStateResultApiRespondData != null) {
            orderStateResultApiRespondData.setRequestType(requestType);
            callback.error(orderStateResultApiRespondData);
            return;
        }

        String url = ApiConfig.baseUrl + "orderService/orderComplete";
        String orderNo = productOrderAndItems.getOrderNo();
        requestOrderState(url, orderNo, requestType, callback);
    }

    /**
     * Returns an empty string for a null argument, otherwise one parenthesized OR clause. Values
     * are ints, so they are concatenated without quoting.
     */
    protected static String buildDeliveryTypeSql(OrderDeliveryType orderDeliveryType) {
        boolean needPickUpSql = false;
        boolean needDeliverySql = false;

        StringBuffer orderDeliverySql = new StringBuffer();

        if (orderDeliveryType != null) {
            List<Integer> types = orderDeliveryType.getDeliveryTypes();
            if (types.size() == 1) {
                // For types [2] the text so far is "(deliveryType = 2"; the closing parenthesis is
                // added at the end.
                orderDeliverySql.append("(" + "deliveryType" + " = " + types.get(0));
            } else {
                // For types [1, 2] the loop builds "(deliveryType=1 OR deliveryType=2". Only the
                // first element opens the parenthesis, and only the last has no trailing OR.
                for (int i = 0, len = types.size(); i < len; i++) {
                    int deliType = types.get(i);
                    if (i == 0) {
                        orderDeliverySql.append("(" + "deliveryType" + "=" + deliType + " OR ");
                    } else if (i == types.size() - 1) {
                        orderDeliverySql.append("deliveryType" + "=" + deliType);
                    } else {
                        orderDeliverySql.append("deliveryType" + "=" + deliType + " OR ");
                    }
                }
            }

            // If any selected type is in the delivery list, type 3 rows with deliveryTime > 0 are
            // added. If any is in the pickup list, type 3 rows with reservationTime > 0 are added.
            // For example, [1] with 1 in buildDeliveryTypeList gives "(deliveryType = 1 OR
            // (deliveryType = 3 AND deliveryTime > 0))".
            for (int type : types) {
                if (orderDeliveryType.buildDeliveryTypeList().contains(type)) {
                    needDeliverySql = true;
                }

                if (orderDeliveryType.buildPickupSelfTypeList().contains(type)) {
                    needPickUpSql = true;
                }
            }

            if (needDeliverySql) {
                orderDeliverySql.append(" OR (" + "deliveryType" + " = " + 3 + " AND " + "deliveryTime" + " > 0" + ")");
            }
            if (needPickUpSql) {
                orderDeliverySql.append(" OR (" + "deliveryType" + " = " + 3 + " AND " + "reservationTime" + " > 0" + ")");
            }
            orderDeliverySql.append(")");
            AppLogger.debug("getOrderDeliveryTypeSql:" + orderDeliverySql.toString());
        }

        return orderDeliverySql.toString();
    }

    /**
     * 自助单自动挂单
     */
    public static synchronized void attachSelfServiceOrders(int attachTaskCount) {
        // Auto-hanging needs a logged-in cashier; without one, nothing is queried or dispatched.
        if (RamStatic.cashierData == null || RamStatic.cashierData.getLoginCashier() == null) {
            AppLogger.getInstance().record("收银员未登录，自助单放弃自动挂单");
            return;
        }

        // Zero or a negative count means no work, so the query is not run.
        if (attachTaskCount <= 0) {
            return;
        }

        // Fetch more rows than will be dispatched, because rows are skipped for a missing order
        // number, age or a recent dispatch. For 1 task this is max(3, 2) = 3 rows; for 5 tasks it
        // is max(7, 10) = 10.
        int queryLimit = Math.max(attachTaskCount + 2, attachTaskCount * 2);
        // Only orders with a restaurant table name are candidates.
        List<SyncSelfServiceOrder> selfServiceOrderList = SyncSelfServiceOrderDao.getInstance().queryOrders("restaurantTableName IS NOT NULL", null, queryLimit);
        List<SyncSelfServiceOrder> dispatchOrders = new ArrayList<>(attachTaskCount);

        synchronized (lock) {
            // The dedup window uses elapsedRealtime because it is monotonic and ignores wall-clock
            // changes. The 2-day age check below needs wall-clock time, because createTime is a
            // calendar date.
            long now = SystemClock.elapsedRealtime();
            long nowDateTime = System.currentTimeMillis();
            // Purge before the loop so that orders dispatched more than 10 seconds ago can be
            // picked up again in this round.
            removeExpiredEntries(now);

            if (ListUtils.isNotEmpty(selfServiceOrderList)) {
                for (SyncSelfServiceOrder selfServiceOrder : selfServiceOrderList) {
                    // Stop once the batch is full; the over-fetched rows are left for a later
                    // call.
                    if (dispatchOrders.size() >= attachTaskCount) {
                        break;
                    }
                    // Rows without an order number are skipped, because the order number is the
                    // dedup key.
                    if (selfServiceOrder == null || TextUtils.isEmpty(selfServiceOrder.getOrderNo())) {
                        continue;
                    }
                    // 跳过2天前订单
                    Date date = DateUtils2.parseDateTime(selfServiceOrder.getCreateTime());
                    // A createTime that does not parse gives null, and such an order is not
                    // skipped for age.
                    if (date != null && nowDateTime - date.getTime() > TimeUnit.DAYS.toMillis(2)) {
                        AppLogger.getInstance().record("自助单自动挂单跳过48小时前订单，orderNo=", selfServiceOrder.getOrderNo(), "，createTime=", selfServiceOrder.getCreateTime());
                        continue;
                    }
                    if (isRecentlyHandled(selfServiceOrder.getOrderNo(), now)) {
                        continue;
                    }

                    // The order number is stamped before the order is hung, whatever the outcome.
                    // A failed customer lookup still blocks the same order for the next 10
                    // seconds.
                    putOrderTimestamp(selfServiceOrder.getOrderNo(), now);
                    dispatchOrders.add(selfServiceOrder);
                }
            }
        }
        // Logs the number of rows queried against the number actually dispatched in this round.
        AppLogger.getInstance().record("自助单自动挂单，查询数量：", selfServiceOrderList.size(), "，本轮处理数量：", dispatchOrders.size());

        if (ListUtils.isNotEmpty(dispatchOrders)) {
            for (int i = 0; i < dispatchOrders.size(); i++) {
                SyncSelfServiceOrder selfServiceOrder = dispatchOrders.get(i);
                if (!TextUtils.isEmpty(selfServiceOrder.getCustomerNumber())) {
                    String requestUrl = ApiConfig.buildUrl("auth/customer/get/");
                    // Copy the default params so that adding "number" does not change the shared
                    // ApiConfig.commonParams map.
                    Map<String, String> params = new HashMap<>(ApiConfig.commonParams);
                    params.put("number", selfServiceOrder.getCustomerNumber());
                    RequestFuture<ApiRespondData> future = RequestFuture.newFuture();
                    FutureApiRequest<ApiRespondData> apiRequest = new FutureApiRequest<>(requestUrl, params, null, future, RamStatic.account.getValririoTocken().getAccessToken());
                    ManagerApp.getRequestQueue().add(apiRequest);
                    try {
                        // get() waits with no timeout, and this method is synchronized. Each
                        // lookup therefore holds every other caller until Volley delivers a
                        // response, so this must not run on the thread Volley delivers responses
                        // on.
                        ApiRespondData apiRespondData = future.get();
                        if (apiRespondData.isSuccess()) {
                            String raw = apiRespondData.getRaw();
                            if (!TextUtils.isEmpty(raw)) {
                                SdkCustomerGet sdkCustomerGet = JsonUtil.getGson().fromJson(raw, SdkCustomerGet.class);
                                autoHangSelfServiceOrder(selfServiceOrder, sdkCustomerGet.getSdkCustomer());
                                // The hung-orders notice fires once per batch, and only when the
                                // last dispatched order gets hung. If the last order's lookup
                                // fails or returns no data, no notice is sent for this batch.
                                if (i == dispatchOrders.size() - 1) {
                                    OrderService.notifyOrdersHung();
                                }
                            } else {
                                AppLogger.getInstance().record("自助单自动挂单，会员查询失败：接口返回数据为空，会员号：", selfServiceOrder.getCustomerNumber());
                            }
                        } else {
                            AppLogger.getInstance().record("自助单自动挂单，会员查询失败：会员号=", selfServiceOrder.getCustomerNumber(), "，错误=", apiRespondData.getAllErrorMessage());
                        }
                    } catch (InterruptedException e) {
                        // Restore the interrupt flag so code further up can still see the
                        // interruption. The loop then moves on to the next order.
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                        AppLogger.getInstance().record("自助单自动挂单，会员查询中断：会员号=", selfServiceOrder.getCustomerNumber(), "，异常=", e.getMessage());
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        AppLogger.getInstance().record("自助单自动挂单，会员查询异常：会员号=", selfServiceOrder.getCustomerNumber(), "，异常=", e.getMessage());
                    }
                }
                // 没有会员号的继续自动挂单
                else {
                    // Orders with no customer number are hung without a customer and skip the
                    // lookup.
                    autoHangSelfServiceOrder(selfServiceOrder, null);
                    if (i == dispatchOrders.size() - 1) {
                        OrderService.notifyOrdersHung();
                    }
                }
            }
        }
    }

    // Drops order numbers whose last dispatch lies outside the dedup window.
    private static void removeExpiredEntries(long now) {
        // Keys are gathered first and removed afterwards, because removing from a HashMap while
        // iterating its entrySet throws ConcurrentModificationException. The caller must hold
        // lock.
        List<String> expiredKeys = new ArrayList<>();
        for (Map.Entry<String, Long> entry : dispatchTimestamps.entrySet()) {
            Long value = entry.getValue();
            // A null timestamp counts as expired. An entry exactly 10000 ms old is also expired,
            // because the test is >=.
            if (value == null || now - value >= dedupWindowMillis) {
                expiredKeys.add(entry.getKey());
            }
        }
        for (String key : expiredKeys) {
            dispatchTimestamps.remove(key);
        }
    }

    /**
     * Codes are compared case-sensitively. Null or unknown codes fall through to the
     * order_source_ziying label.
     */
    public static String getOrderSourceName(String orderSource) {
        Context context = ManagerApp.getContext();
        String takeout_ziying = context.getResources().getString(R.string.order_source_ziying);
        String takeout_tfs = context.getResources().getString(R.string.order_source_tfs);
        String takeout_meituan = context.getResources().getString(R.string.order_source_meituan);
        String takeout_baidu = context.getResources().getString(R.string.order_source_baidu);
        String takeout_koubei = context.getResources().getString(R.string.order_source_koubei);
        String takeout_eleme_retail = context.getResources().getString(R.string.order_source_eleme_retail);
        String takeout_ziying_platform = context.getResources().getString(R.string.order_source_ziying_platform);
        String takeout_douyin = context.getResources().getString(R.string.order_source_douyin);
        String takeout_douyin_hour = context.getResources().getString(R.string.order_source_douyin_hour);
        String takeout_jingdong = context.getResources().getString(R.string.order_source_jingdong);
        String takeout_uber = context.getResources().getString(R.string.order_source_uber);
        String takeout_foodpanda = context.getResources().getString(R.string.order_source_foodpanda);
        String takeout_grabfood = context.getResources().getString(R.string.order_source_grabfood);
        String takeout_hungry_panda = context.getResources().getString(R.string.order_source_hungrypanda);

        if ("BAIDU_WAIMAI".equals(orderSource)) {
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_baidu);
        } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_meituan);
        } else if ("ELEME_WAIMAI".equals(orderSource)) {
            // ELEME_WAIMAI is shown with the order_source_tfs label.
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_tfs);
        } else if ("ZIYING_MINIAPP".equals(orderSource)) {
            // ZIYING_MINIAPP orders show no source text at all.
            return "";
        } else if ("ZIYING_WHOLESALE".equals(orderSource)) {
            // Wholesale uses its own string and not the takeout_order_from pattern.
            return ManagerApp.getContext().getString(R.string.order_from_whole);
        } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_koubei);
        } else if ("ELEBE_WAIMAI".equals(orderSource)) {
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_eleme_retail);
        } else if ("ZIYING_PLATFORM".equals(orderSource)) {
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_ziying_platform);
        } else if ("DOUYIN_WAIMAI".equals(orderSource)) {
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_douyin);
        } else if ("DOUYIN_HOUR".equals(orderSource)) {
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_douyin_hour);
        } else if ("JDDJ_MIAOSONG".equals(orderSource)) {
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_jingdong);
        } else if ("UBER_EATS".equals(orderSource)) {
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_uber);
        } else if ("FOOD_PANDA".equals(orderSource)) {
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_foodpanda);
        } else if ("GRAB_FOOD".equals(orderSource)) {
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_grabfood);
        } else if (TakeOutOrderHelper.isDouyinDiandan(orderSource)) {
            return ManagerApp.getContext().getString(R.string.takeout_order_from, ManagerApp.getContext().getString(R.string.order_source_douyin_diandan));
        } else if("HUNGRY_PANDA".equals(orderSource)) {
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_hungry_panda);
        } else {
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_ziying);
        }
    }

    /**
     * Null-safe: a missing order or times object is logged as the text "null". The entry always
     * records result=false together with the given reason.
     */
    private static void logTakeoutActionTime(ProductOrderAndItems productOrderAndItems, Integer actionType, SdkWaimaiTimes times, String now, String reason) {
        String preparationDate = times == null ? "null" : times.getPreparationDate();
        String selfTakeAvgPrepareDate = times == null ? "null" : times.getSelfTakeAvgPrepareDate();
        AppLogger.getInstance().trace("checkTakeoutActionTime,result=false",
                ",reason=", reason,
                ",orderNo=", productOrderAndItems == null ? "null" : productOrderAndItems.getOrderNo(),
                ",state=", actionType,
                ",deliveryType=", productOrderAndItems == null ? "null" : productOrderAndItems.getDeliveryType(),
                ",orderSource=", productOrderAndItems == null ? "null" : productOrderAndItems.getOrderSource(),
                ",preparationDate=", preparationDate,
                ",selfTakeAvgPrepareDate=", selfTakeAvgPrepareDate,
                ",now=", now,
                ",threadId=", Thread.currentThread().getId(),
                ",threadName=", Thread.currentThread().getName());
    }
}
