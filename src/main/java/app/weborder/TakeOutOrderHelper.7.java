package app.weborder;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;

import app.db.HangReceiptDao;
import db.NotifyFlagDao;
import app.db.TakeoutOrderDao;
import app.db.TicketCustomerDao;

import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.mo.appointment.KdsBakePrintInfo;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.KdsBakeResult;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SubsidyAmount;
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.TakeoutDeliverOrderDetail;
import cn.valririo.www.vo.notification.NotifyFlag;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.OrderDeliveryType;
import cn.valririo.www.vo.web_order.ProductOrderAddItem;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderInfo;
import cn.valririo.www.vo.web_order.ProductOrderPayInfoWeightRefundLogList;
import cn.valririo.www.vo.web_order.ProductOrderWeightRefundRequestItemList;
import cn.valririo.www.vo.web_order.Productorder;
import cn.valririo.www.vo.web_order.WeightRefundRequest;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.AppSettings;
import app.common.CurrencyConfig;
import app.common.RamStatic;

import app.config.ApiConfig;
import app.config.ApiRequest;

import app.hang.PosSettings;

import app.selling.BasketItemBuilder;

import app.display.AppLogger;


import app.http.ApiCallback;
import app.http.ApiClient;

import autoorder.AutoOrderDispatcher;


public class TakeOutOrderHelper {
    /**
     * When true, autoHangTableOrders skips payType 2 orders.
     */
    public static boolean oneKeyOrderEnabled;

    public interface OrderSyncCallback {
        void error(String msg);

        void success();
    }

    private static int countBySourceAndType(OrderSource orderSource, OrderDeliveryType orderDeliveryType) {
        StringBuffer sql = new StringBuffer();

        sql.append(buildDeliveryTypeSql(orderDeliveryType));

        if (orderSource != null) {
            sql.append(" AND orderSource like '" + orderSource.getOrderSourceByLikeSql() + "'");
        }

        // Uses the same exclusions as the other counts: subscribed hang receipts and ZIYING_QUEUE
        // orders are never counted.
        int count = TakeoutOrderDao.getInstance().countOrders(sql.toString() + " AND subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE'", null);

        return count;
    }

    private static void setRefundRemark(List<ProductOrderWeightRefundRequestItemList> weightRefundRequestItemLogs, Item item, SdkTicketItem sdkTicketItem) {
        if (ListUtils.isNotEmpty(weightRefundRequestItemLogs)) {
            for (ProductOrderWeightRefundRequestItemList weightRefundRequestItemLog : weightRefundRequestItemLogs) {
                // Only the first refund log matching the item id sets the remark. No match leaves
                // the remark as it was.
                if (weightRefundRequestItemLog.getProductOrderItemId() == item.getId()) {
                    sdkTicketItem.setRemarks("退差价：" + CurrencyConfig.symbol + MoneyUtil.format(weightRefundRequestItemLog.getRefundTotalAmount()));
                    break;
                }
            }
        }
    }

    /**
     * 同步网单
     */
    public static void syncWebOrders(OrderSyncCallback callback) {
        String selection = "messageType=?";
        String[] args = new String[]{"2000"};
        List<NotifyFlag> notifyFlags = NotifyFlagDao.getInstance().queryList(selection, args);
        // Resumes from the lastId of the first notify flag of message type 2000. With no flag, the
        // callback gets an error and no request is made.
        if (notifyFlags.size() > 0) {
            long lastId = notifyFlags.get(0).getLastId();
            queryHistoryOrders(800, 0, lastId, callback);
        } else {
            callback.error(ManagerApp.getContext().getString(R.string.has_no_sync_web_order));
        }
    }

    private static int countBySource(OrderSource orderSource) {
        // The open parenthesis is closed in both branches, so the sourceType OR stays grouped with
        // the like test and the ANDs added below apply to both.
        StringBuilder sql = new StringBuilder("(orderSource like ?");

        if (orderSource.getSourceType() != null) {
            sql.append(" OR takeoutorder.sourceType=" + orderSource.getSourceType() + ")");
        } else {
            sql.append(")");
        }

        sql.append(" AND subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE'");

        int count = TakeoutOrderDao.getInstance().countOrders(sql.toString(), new String[]{orderSource.getOrderSourceByLikeSql()});

        return count;
    }

    private static void applyWeightRefund(ProductOrderAndItems productOrderAndItem, List<SdkTicketPayment> sdkTicketPayments) {
        WeightRefundRequest weightRefundRequest = productOrderAndItem.getWeightRefundRequest();
        // Only a refund request in state 3 changes the payments. Log entries that are null, or
        // that have no refund amount, are skipped.
        if (weightRefundRequest != null && weightRefundRequest.getState() == 3) {
            List<ProductOrderPayInfoWeightRefundLogList> weightRefundLogList = productOrderAndItem.getProductOrderPayInfoWeightRefundLogList();

            if (!ListUtils.isNotEmpty(weightRefundLogList)) {
                return;
            }

            for (ProductOrderPayInfoWeightRefundLogList productOrderPayInfoWeightRefundLog : weightRefundLogList) {
                if (productOrderPayInfoWeightRefundLog == null || productOrderPayInfoWeightRefundLog.getRefundAmount() == null) {
                    continue;
                }

                int payMethodCode = productOrderPayInfoWeightRefundLog.getPayMethodCode();
                for (SdkTicketPayment sdkTicketPayment : sdkTicketPayments) {
                    if (payMethodCode == sdkTicketPayment.getPayMethodCode() && sdkTicketPayment.getAmount() != null) {
                        // Mutates the caller's payment list in place. For example, a 20.00 payment
                        // with a 3.50 refund log on the same pay method becomes 16.50. Each log is
                        // taken off only the first payment with a matching code.
                        sdkTicketPayment.setAmount(sdkTicketPayment.getAmount().subtract(productOrderPayInfoWeightRefundLog.getRefundAmount()));
                        break;
                    }
                }
            }
        }
    }

    public static void queryLogisticsPlatforms(String platForm, Integer sdkBusinessTag, ApiCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/logisticsOrder/queryPlatformConstants");
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("platForm", platForm);
        ApiClient.post(url, ManagerApp.getContext(), map, DeliverGoodsType.class, sdkBusinessTag, callback);
    }

    /**
     * 按状态和订单来源统计
     */
    private static int countByState(OrderState ordersState, OrderSource orderSource, OrderDeliveryType orderDeliveryType) {
        List<Integer> stateIntegerList = ordersState.getOrderState();
        int count = stateIntegerList.size();

        StringBuilder sql = new StringBuilder();

        // Every state test is wrapped in "( ... )" so that its ORs cannot escape the two AND
        // filters in front of it.
        sql.append("subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE' AND ( ");

        String[] args = null;

        if (orderSource == null) {
            args = new String[count];
            // 没有选择按来源查看订单，正常按状态统计
            for (int x = 0; x < count; x++) {
                if (x == count - 1) {
                    sql.append("state=?");
                } else {
                    sql.append("state=? or ");
                }

                args[x] = String.valueOf(stateIntegerList.get(x));
            }
        } else {
            args = new String[count + 1];

            // A single state takes its own branch because the loop below opens "(" at x=0 and
            // would never reach the x == count-1 branch that closes it.
            if (count == 1) {
                sql.append("state=? AND ");
                sql.append("orderSource like ?");
                args[0] = String.valueOf(stateIntegerList.get(0));
                args[1] = orderSource.getOrderSourceByLikeSql();
            } else {
                // 按状态和订单来源统计
                for (int x = 0; x < count + 1; x++) {
                    if (x == 0) {
                        sql.append("(state=? or ");
                    } else {
                        if (x == count - 1) {
                            sql.append("state=?) AND ");
                        } else if (x == count + 1 - 1) {
                            sql.append("orderSource like ?");
                        } else {
                            sql.append("state=? or ");
                        }
                    }

                    if (x == count + 1 - 1) {
                        args[x] = orderSource.getOrderSourceByLikeSql();
                    } else {
                        args[x] = String.valueOf(stateIntegerList.get(x));
                    }
                }
            }
        }

        sql.append(" )");

        if (orderDeliveryType != null) {
            if (TextUtils.isEmpty(sql)) {
                sql.append(buildDeliveryTypeSql(orderDeliveryType));
            } else {
                sql.append(" AND " + buildDeliveryTypeSql(orderDeliveryType));
            }
        }

        count = TakeoutOrderDao.getInstance().countOrders(sql.toString(), args);

        return count;
    }

    private static void attachSubsidies(Ticket ticket, ProductOrderAndItems productOrderAndItems) {
        // When pay infos exist but none carry subsidies, the ticket still gets an empty list. When
        // there are no pay infos, the ticket's list is left unchanged.
        if (ListUtils.isNotEmpty(getPayInfos(productOrderAndItems))) {
            List<SubsidyAmount> subsidyAmountList = new ArrayList<>();

            for (OrderPayInfo orderPayInfo : getPayInfos(productOrderAndItems)) {
                if (ListUtils.isNotEmpty(orderPayInfo.getSubsidys())) {
                    for (SubsidyAmount subsidyAmount : orderPayInfo.getSubsidys()) {
                        // Each subsidy is stamped in place with the ticket uid and the datetime of
                        // its pay info.
                        subsidyAmount.setTicketUid(ticket.getSdkTicket().getUid());
                        subsidyAmount.setSubsidyDateTime(orderPayInfo.getDatetime());
                        subsidyAmountList.add(subsidyAmount);
                    }
                }
            }

            ticket.setSubsidyAmoutList(subsidyAmountList);
        }
    }

    public static ApiRequest<ProductOrderInfo> fetchProductOrderInfo(String tag, String orderNo) {
        String url = ApiConfig.buildUrl(ApiConfig.webOrderBaseUrl, "orderService/queryProductOrderInfoForClient");
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("orderNo", orderNo);

        ApiRequest<ProductOrderInfo> apiRequest = new ApiRequest<>(url, map, ProductOrderInfo.class, tag);
        ManagerApp.getRequestQueue().add(apiRequest);
        return apiRequest;
    }

    public static void queryCustomerByNumber(String sn, Integer sdkBusinessTag, ApiCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerByNumber");
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("customerNumber", sn);

        ApiClient.post(url, ManagerApp.getContext(), map, SdkCustomer.class, sdkBusinessTag, callback);
    }

    /**
     * Synchronized because it mutates the shared RamStatic receipt and table maps.
     */
    private static synchronized boolean addHangReceipt(HangReceipt hangReceipt) {
        HangReceiptDao.getInstance().save(hangReceipt);

        List<SdkRestaurantTable> hangReceiptTables = hangReceipt.getSdkRestaurantTables();
        int cnt = hangReceipt.getCnt();
        String datetime = hangReceipt.getDatetime();
        long sameId = hangReceipt.getSameId();

        // 如果开启了餐饮模式就去更新餐台
        if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
            List<HangReceipt> myhangReceipts = new ArrayList<>();
            myhangReceipts.add(hangReceipt);
            // Replaces any list already stored under this sameId with one that holds only this
            // receipt.
            RamStatic.hangReceiptMap.put(sameId, myhangReceipts);
            if (ListUtils.isNotEmpty(hangReceiptTables)) {
                SdkRestaurantTable restaurantTable = hangReceiptTables.get(0);
                List<Long> sameIds = RamStatic.customerCouponIds.get(restaurantTable.getUid());
                // When the first table has no list yet, one new list is shared by every table of
                // the receipt. Otherwise the sameId is added only to the first table's existing
                // list.
                if (sameIds == null) {
                    List<Long> ids = new ArrayList<>();
                    ids.add(sameId);
                    for (SdkRestaurantTable restaurantTable1 : hangReceiptTables) {
                        RamStatic.customerCouponIds.put(restaurantTable1.getUid(), ids);
                    }
                } else {
                    sameIds.add(sameId);
                }

                SdkRestaurantArea restaurantArea = null;
                for (SdkRestaurantArea ra : RamStatic.restaurantAreas) {
                    if (ra.getUid() == restaurantTable.getRestaurantAreaUid()) {
                        restaurantArea = ra;
                        break;
                    }
                }

                // Returns false before the receipt reaches RamStatic.hangReceipts. The save above
                // has already run by this point.
                if (restaurantArea == null) {
                    return false;
                }

                List<SdkRestaurantTable> restaurantTables = restaurantArea.getSdkRestaurantTables();
                // Only a single-table receipt changes the table state. Multi-table receipts leave
                // the tables as they are.
                if (hangReceiptTables.size() == 1) {
                    boolean find = false;
                    SdkRestaurantTable table = null;
                    for (SdkRestaurantTable restaurantTable1 : restaurantTables) {
                        if (restaurantTable1.getUid() == restaurantTable.getUid()) {
                            table = restaurantTable1;
                            find = true;
                            break;
                        }
                    }

                    if (find) {
                        if (table.getShowState() == 0) {
                            table.setShowState(5);
                            table.setCnt(cnt);
                            table.setAmount(hangReceipt.getAmount());
                            table.setDatetime(datetime);
                            table.setSameId(MoneyUtil.generateUid());
                        } else if (table.getShowState() == 5) {
                            table.setShowState(5);
                            table.setCnt(cnt + table.getCnt());
                            table.setAmount(hangReceipt.getAmount().add(table.getAmount()));
                            table.setDatetime(datetime);
                            table.setSameId(MoneyUtil.generateUid());
                        }
                        table.setServiceState(2);
                    }
                }
            }
        }

        // 同一网单只加入一次
        for (HangReceipt hr : RamStatic.hangReceipts) {
            if (hangReceipt.getWebOrderNo().equals(hr.getWebOrderNo())) {
                return false;
            }
        }

        RamStatic.hangReceipts.add(hangReceipt);

        return true;
    }

    public static void queryProductOrderInfo(String orderNo, ApiCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.webOrderBaseUrl, "orderService/queryProductOrderInfoForClient");
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("orderNo", orderNo);

        // Uses a fixed business tag instead of one from the caller, and the default retry policy.
        ApiClient.post(url, ManagerApp.getContext(), map, ProductOrderInfo.class, 1233, callback, ApiRequest.defaultRetryPolicy());
    }

    public static void addCrossStorePrint(KitchenOrder kitchenOrder, LocalUserPrinter printer, String tag) {
        KdsBakeResult kdsBakeResult = JsonUtil.getGson().fromJson(printer.getBakeKds(), KdsBakeResult.class);
        // The new mode pushes a notice to the bake user and does not post to the old print
        // endpoint.
        if (AppSettings.newCrossStorePrintEnabled) {
            AppLogger.getInstance().record("addCrossStorePrintInfo--->>>已开启新版裱花,不推送到旧版");
            pushNoticeToBake(kitchenOrder, kdsBakeResult.getUserId(), tag);
        } else {
            List<KdsBakePrintInfo> kdsBakePrintInfoList = new ArrayList<>();
            KdsBakePrintInfo kdsBakePrintInfo = new KdsBakePrintInfo();

            // Each print info gets a fresh uid. The whole kitchen order is sent as its JSON text.
            kdsBakePrintInfo.setUid(MoneyUtil.generateUid());
            // If the bake settings do not parse, the print info is still sent, but without a KDS
            // number or target user.
            if (null != kdsBakeResult) {
                kdsBakePrintInfo.setKdsNo(kdsBakeResult.getClientNo());
                kdsBakePrintInfo.setToUserId(kdsBakeResult.getUserId());
            }
            kdsBakePrintInfo.setPrintContent(JsonUtil.getGson().toJson(kitchenOrder));
            kdsBakePrintInfoList.add(kdsBakePrintInfo);

            String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/crossStorePrint/addCrossStorePrintInfo");
            Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
            map.put("printInfos", kdsBakePrintInfoList);

            ApiRequest apiRequest = new ApiRequest(url, map, SdkCustomer.class, tag);
            ManagerApp.getRequestQueue().add(apiRequest);
        }
    }

    private static BigDecimal computeRewardPoint(ProductOrderAndItems productOrderAndItem) {
        // The reward point from the order is used when present. Otherwise it is recalculated from
        // the order's products.
        AppLogger.debug("chl", "productOrderAndItem.getRewardPoint()1 == " + productOrderAndItem.getRewardPoint());
        // 使用订单中的积分发放结果
        if (productOrderAndItem.getRewardPoint() != null) {
            return productOrderAndItem.getRewardPoint();
        } else {
            final List<Product> products = createProductList(productOrderAndItem);

            // 重新计算用户获取的积分
            return calcRewardPoint(productOrderAndItem, products);
        }
    }

    public static void autoHangTableOrders(List<ProductOrderAndItems> autoOrderList) {
        // Does nothing unless orderSyncMode is 0.
        if (AppSettings.orderSyncMode == 0) {
            boolean isAutoPay = oneKeyOrderEnabled;
            int receAndKds = 0;
            if (PosSettings.isAutoReceive() && PosSettings.isAutoKds()) {
                receAndKds = 1;
            }

            if (ListUtils.isNotEmpty(autoOrderList)) {
                for (ProductOrderAndItems order : autoOrderList) {
                    // State 3 or 4 orders are never hung. When one-key ordering is on, payType 2
                    // orders are skipped too.
                    if (order.getState() == 3 || order.getState() == 4 || (isAutoPay && order.getPayType() == 2)) {
                        continue;
                    }

                    List<SdkRestaurantTable> hangReceiptTables = new ArrayList<>(autoOrderList.size());
                    // Only deliveryType 1 orders are hung on tables, and only onto a table found
                    // by area and table name whose showState is 0 or 5.
                    if (order.getDeliveryType() == 1) {
                        hangReceiptTables.clear();
                        List<SdkRestaurantArea> restaurantAreas = findRestaurantAreasByName(order.getRestaurantAreaName());

                        SdkRestaurantTable restaurantTable = findTableByName(order.getRestaurantTableName(), restaurantAreas);

                        boolean isCanHang = false;
                        if (restaurantTable != null) {
                            if (restaurantTable.getShowState() == 0 || restaurantTable.getShowState() == 5) {
                                isCanHang = true;
                            }
                        }
                        if (isCanHang) {
                            hangReceiptTables.add(restaurantTable);

                            boolean addHangResult = false;
                            List<Product> products = createProductList(order);

                            // 设置挂单标识
                            for (Product product : products) {
                                product.setHangItemUid(MoneyUtil.generateUid());
                            }

                            // 保存挂单记录
                            HangReceipt hangReceipt = buildHangReceipt(order, hangReceiptTables, products);

                            addHangResult = addHangReceipt(hangReceipt);

                            int orderPayType = order.getPayType();

                            // Orders are dispatched here only when auto-receive and auto-KDS are
                            // not both on, the receipt was newly added, and payType is 2.
                            if (receAndKds == 0 && addHangResult && orderPayType == 2) {
                                dispatchOrderWithTables(order, hangReceiptTables);
                            }
                        }
                    }
                }
            }
        }
    }

    public static void queryProductOrderInfoByNo(String orderNo, Integer sdkBusinessTag, ApiCallback callback) {
        // An empty order number returns without a request or a callback.
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }

        String url = ApiConfig.webOrderBaseUrl + "orderService/queryProductOrderInfoForClient";
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("orderNo", orderNo);

        ApiClient.post(url, ManagerApp.getContext(), map, ProductOrderInfo.class, sdkBusinessTag, callback);
    }

    public static void addLogisticsOrder(ProductOrderAndItems productOrderAndItem, long logisticsOrderUid, String platForm, Integer sdkBusinessTag, ApiCallback callback) {
        String orderNo = productOrderAndItem.getOrderNo();
        // A blank order number sends nothing, and the callback is never invoked.
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/logisticsOrder/addByProductOrder");
            Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
            map.put("webOrderNo", orderNo);
            map.put("platForm", platForm);
            map.put("logisticsOrderUid", logisticsOrderUid);

            // Only the Keloop platform gets the extra source field.
            boolean isKeloop = !TextUtils.isEmpty(platForm) && Productorder.LogisticsPlatform.Keloop.name().equals(platForm);
            if (isKeloop) {
                map.put("source", "orderService");
            }

            map.put("cargoType", productOrderAndItem.getCargoType());
            BigDecimal cargoNum = productOrderAndItem.getCargoNum();
            // Null cargo number and weight are sent as zero. getOrderItems() must be non-null.
            if (cargoNum == null) {
                cargoNum = BigDecimal.ZERO;
            }
            map.put("cargoNum", cargoNum);
            BigDecimal cargoWeight = productOrderAndItem.getCargoWeight();
            if (cargoWeight == null) {
                cargoWeight = BigDecimal.ZERO;
            }
            map.put("cargoWeight", cargoWeight);

            List<Item> orderItems = productOrderAndItem.getOrderItems();
            List<ProductOrderAddItem> productOrderAddItems = new ArrayList<>(orderItems.size());
            for (Item orderItem : orderItems) {
                productOrderAddItems.add(ProductOrderAddItem.fromProductOrderItem(orderItem, productOrderAndItem.getIsNeedPackage()));
            }
            map.put("items", productOrderAddItems);

            ApiClient.post(url, ManagerApp.getContext(), map, TakeoutDeliverOrder.class, sdkBusinessTag, callback);
        }
    }

    /**
     * 积分信息
     */
    private static BigDecimal calcRewardPoint(ProductOrderAndItems productOrderAndItem, List<Product> products) {
        AppLogger.debug("chl", "productOrderAndItem.getRewardPoint()2 == " + productOrderAndItem.getRewardPoint());

        // 使用订单中的积分发放结果
        if (productOrderAndItem.getRewardPoint() != null) {
            return productOrderAndItem.getRewardPoint();
        }

        SdkCustomer sdkCustomer = null;

        // The customer comes from the first ticket-customer row whose sn equals the order number.
        // With no row, the discount is calculated without a customer.
        List<TicketCustomer> ticketCustomers = TicketCustomerDao.getInstance().queryList("sn=?", new String[]{productOrderAndItem.getOrderNo()});
        AppLogger.debug("chl", ">>>>>>>>>>>>>ticketCustomers size >>>>> " + ticketCustomers.size());
        if (ticketCustomers.size() > 0) {
            sdkCustomer = ticketCustomers.get(0).getSdkCustomer();
        }

        DiscountResult discountResult = BasketItemBuilder.createForType(3).calculate(products, sdkCustomer, false);

        AppLogger.debug("chl", "会员积分 == " + MoneyUtil.format(discountResult.getCustomerRewardPoint()));

        return discountResult.getCustomerRewardPoint();
    }

    public static boolean isCateringIndustry() {
        boolean isCateringIndustry = false;
        // With SDK industry on, the user's industry name decides: catering, bakery or tea-drink.
        // RamStatic.sdkUser must then be non-null. Otherwise industryType 1 or 6 counts.
        if (AppSettings.sdkIndustryEnabled) {
            if ("餐饮行业".equals(RamStatic.sdkUser.getIndustry())
                    || "烘焙行业".equals(RamStatic.sdkUser.getIndustry())
                    || "茶饮行业".equals(RamStatic.sdkUser.getIndustry()))
                isCateringIndustry = true;
        } else {
            if (AppSettings.industryType == 1
                    || AppSettings.industryType == 6)
                isCateringIndustry = true;
        }

        return isCateringIndustry;
    }

    public static void queryLogisticsOrderDetail(long logisticsOrderUid, Integer sdkBusinessTag, ApiCallback callback) {
        // A uid of 0 sends no request and never invokes the callback.
        if (logisticsOrderUid != 0) {
            String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/logisticsOrder/queryOrderDetail");
            Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
            map.put("logisticsOrderUid", logisticsOrderUid);
            ApiClient.post(url, ManagerApp.getContext(), map, TakeoutDeliverOrderDetail.class, sdkBusinessTag, callback);
        }
    }

    /**
     * 保存拉取到的网单，返回新保存的订单。
     */
    public synchronized static List<ProductOrderAndItems> autoProcessOrders(List<ProductOrderAndItems> ordersNeedPop, List<ProductOrderAndItems> noticePendingOrders, List<ProductOrderAndItems> autoOrderList) {
        List<ProductOrderAndItems> returnList = new ArrayList<>();

        for (ProductOrderAndItems productOrderAndItem : ordersNeedPop) {
            // A missing daySeq is taken from the stored order with the same order number, if that
            // order has one. This keeps the number shown to staff the same as before.
            if (TextUtils.isEmpty(productOrderAndItem.getDaySeq())) {
                if (!TextUtils.isEmpty(productOrderAndItem.getOrderNo())) {
                    Productorder productorder = TakeoutOrderDao.getInstance().findByOrderNo(productOrderAndItem.getOrderNo());
                    if (productorder != null && !TextUtils.isEmpty(productorder.getDaySeq())) {
                        //如果数据库中若存在旧单号，则显示旧单号
                        productOrderAndItem.setDaySeq(productorder.getDaySeq());
                    }
                }
            }
            // 保存订单，判断订单是否保存成功，保存成功后，加入新单List.
            int insertResult = TakeoutOrderDao.getInstance().saveOrder(productOrderAndItem);
            // A save result of 1 marks an order as new: it is returned and gets its customer
            // filled in. A result of 0 sends it to the auto list and to reverseWebOrder. Any other
            // result leaves the order out of every list.
            if (insertResult == 1) {
                returnList.add(productOrderAndItem);
                fillWebOrderCustomer(productOrderAndItem);
            } else if (insertResult == 0) {
                if (autoOrderList != null) {
                    autoOrderList.add(productOrderAndItem);
                }

                // State-3 orders are queued for notice when sorting is on, or otherwise only when
                // they come from a delivery platform. Both output lists may be null, and are then
                // skipped.
                if (productOrderAndItem.getState().equals(3)) {
                    if (AppSettings.isWebOrderSorting()) {
                        if (noticePendingOrders != null) {
                            noticePendingOrders.add(productOrderAndItem);
                        }
                    } else {
                        if (isDeliveryPlatform(productOrderAndItem.getOrderSource())) {
                            if (noticePendingOrders != null) {
                                noticePendingOrders.add(productOrderAndItem);
                            }
                        }
                    }
                }

                reverseWebOrder(productOrderAndItem);
            }
        }

        AppLogger.debug("chl", "OrderAutoProcessHelper autoOrderList size >>>>>>>>>> " + returnList.size());

        // Automatic dispatch needs a logged-in cashier. Without one, the new orders only have
        // their states synced.
        if (PosSettings.isAutoSetting() && RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            AutoOrderDispatcher.getInstance().dispatch(returnList);
        }
        else {
            syncOrderStates(returnList);
        }

        return returnList;
    }

    /**
     * 配送平台显示名称
     */
    public static String deliverTypeName(String deliverTypeStr) {
        // Null input, or input that matches none of the names below, falls back to the
        // self-delivery label.
        String deliverTypeName = ManagerApp.getContext().getString(R.string.deliver_self);
        if (deliverTypeStr != null) {
            if (deliverTypeStr.contains("DADA")) {
                deliverTypeName = ManagerApp.getContext().getString(R.string.deliver_dada);
            } else if (deliverTypeStr.contains("KFW")) {
                deliverTypeName = ManagerApp.getContext().getString(R.string.deliver_kfw);
            } else if (deliverTypeStr.contains("ShunFeng")) {
                deliverTypeName = ManagerApp.getContext().getString(R.string.deliver_sf);
            } else if (deliverTypeStr.contains("FengNiaoPaoTui")) {
                deliverTypeName = ManagerApp.getContext().getString(R.string.deliver_fnpt);
            } else if (deliverTypeStr.contains("FengNiao")) {
                deliverTypeName = ManagerApp.getContext().getString(R.string.deliver_fengniao);
            } else if (deliverTypeStr.contains("SELF")) {
                deliverTypeName = ManagerApp.getContext().getString(R.string.deliver_platform);
            } else if (deliverTypeStr.contains("UUPT")) {
                deliverTypeName = ManagerApp.getContext().getString(R.string.deliver_uupt);
            } else if (deliverTypeStr.contains("MeiTuanPeiSong")) {
                deliverTypeName = ManagerApp.getContext().getString(R.string.deliver_mt);
            } else if (deliverTypeStr.contains("ShanSong")) {
                deliverTypeName = ManagerApp.getContext().getString(R.string.deliver_ss);
            } else if (deliverTypeStr.contains("MYT")) {
                deliverTypeName = ManagerApp.getContext().getString(R.string.deliver_myt);
            } else if (deliverTypeStr.contains("FNKA")) {
                deliverTypeName = ManagerApp.getContext().getString(R.string.deliver_fnka);
            } else if (deliverTypeStr.contains("Keloop")) {
                deliverTypeName = ManagerApp.getContext().getString(R.string.deliver_keloop);
            }
        }
        return deliverTypeName;
    }
}
