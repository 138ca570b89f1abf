/*
 * Turns orders from delivery platforms, the shop's own web store, socket pushes and self-service
 * tables into local records, selling data, hang receipts, tickets and print jobs, and sends
 * order-state, customer, logistics and mark-number requests to the servers. Orders enter through
 * convertOrderInfo, convertSocketOrders or queryHistoryOrders and are saved by autoProcessOrders.
 * Checkout then runs saveLocalOrder, createTicket, buildPayments, buildSellItems and
 * createTicketItem. Print paths first get a mark number from resolveOrderMark, which may finish on
 * a background task. State is shared through RamStatic, AppSettings and PosSettings, plus two
 * timestamp maps that stop repeat dispatches within ten seconds.
 */
package app.weborder;
import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;
import app.db.TakeoutOrderDao;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.LruMap;
import cn.valririo.www.vo.OrderPayInfo;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProductOrderPackage;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTakeoutOrderExt;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.OrderDeliveryType;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderInfo;
import cn.valririo.www.vo.web_order.ProductOrderItemTakeawaySubItem;
import cn.valririo.www.vo.web_order.Productorder;
import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.display.AppLogger;
import app.hang.PosSettings;
import selling.SellingManager;
import app.http.ApiCallback;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import app.db.BrandNoRuleHelper;
import app.db.ProductTable;
import app.config.ApiRequest;
import app.http.ApiClient;
import app.promotion.ListUtil;
import cn.garravan.valririo.sync.entity.SyncUserBrandNoRule;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.util.ItemAmountUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.math.RoundingMode;
import app.net.ConnectionManager;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.hostclient.communication.entity.ForwardBody;
import cn.valririo.www.hostclient.communication.entity.ForwardRequest;
import cn.valririo.www.hostclient.communication.entity.NoticeType;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import java.util.Date;
import app.db.CombProductItemDao;
import app.db.TicketCustomerDao;
import app.guider.SaleGuiderHelper;
import app.selling.OrderHelper;
import cn.garravan.valririo.sync.entity.SyncProductOrderItemComboGroup;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.vo.ProductBatchCost;
import cn.valririo.www.vo.SdkCombProductItem;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketItemRelateRealProduct;
import cn.valririo.www.vo.web_order.ProductOrderItemWeight;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import android.os.SystemClock;
import android.util.Log;
import app.db.InvoiceSettingsManager;
import app.db.TicketItemTable;
import app.db.TakeoutOrderExtDao;
import app.db.SelfServiceOrderItemDao;
import app.db.SelfServiceOrderItemAttributeDao;
import app.db.SelfServiceOrderPayInfoDao;
import app.db.SyncSelfServiceOrderDao;
import app.db.SqlQueryHelper;
import app.db.TicketDao;
import app.printer.PrintManager;
import dao.TableStatusDao;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncInvoiceUserSetting;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderPayInfo;
import cn.valririo.www.hardware.printer.oject.TakeoutPrintJob;
import cn.valririo.www.hardware.printer.oject.TicketPrintDispatcher;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.util.LruCacheMap;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkUserLabelPrinter;
import cn.valririo.www.vo.SelfServiceOrderExtData;
import app.printer.OrderSourceResolver;
import app.receipt.ReceiptPrinter;
import app.settings.LocalSettings;
import app.common.AppConfig;
import java.util.LinkedHashMap;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.ProductOrderDiscountInfo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.util.ObjectCopyUtils;
import cn.valririo.www.vo.DeliverOrderCancelReason;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.web_order.ProductOrderPayInfoRefundLog;
import cn.valririo.www.vo.web_order.ProductOrderWeightRefundRequestItemList;
import cn.valririo.www.vo.web_order.WeightRefundRequest;
import app.db.ProductOrderPackageDao;
import app.promotion.coupon.ReceiptSyncHelper;
import app.db.HangReceiptDao;
import db.NotifyFlagDao;
import cn.garravan.valririo.checkout.discount.DiscountResult;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.appointment.KdsBakePrintInfo;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.KdsBakeResult;
import cn.valririo.www.vo.SubsidyAmount;
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.TakeoutDeliverOrderDetail;
import cn.valririo.www.vo.notification.NotifyFlag;
import cn.valririo.www.vo.web_order.ProductOrderAddItem;
import cn.valririo.www.vo.web_order.ProductOrderPayInfoWeightRefundLogList;
import app.common.CurrencyConfig;
import app.selling.BasketItemBuilder;
import autoorder.AutoOrderDispatcher;
import app.db.PromotionComboGroupDao;
import app.db.SdkGuiderDao;
import app.display.HangOrderSender;
import app.hang.HangReceiptManager;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.web_order.ProductOrderItem;
import cn.valririo.www.vo.web_order.ProductOrderRefundRequest;
import java.util.Iterator;
import android.content.Context;
import app.config.FutureApiRequest;
import app.db.BrandNoRuleTable;
import app.hang.BluetoothTransport;
import app.hang.NetworkUtil;
import app.printer.TicketPrintRouter;
import app.promotion.coupon.KitchenDisplayRouter;
import app.selling.TicketUtil;
import cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrinter;
import cn.valririo.www.hardware.printer.oject.WebOrderTicketPrinter;
import cn.valririo.www.mo.DeliveryOrderType;
import cn.valririo.www.util.JsonFieldUtil;
import cn.valririo.www.vo.SdkWaimaiTimes;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import cn.valririo.www.vo.SdkCustomerGet;
import cn.valririo.www.vo.web_order.SdkSocketOrder;
import cn.valririo.www.vo.web_order.SdkSocketOrderItem;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.concurrent.ExecutionException;
import app.hang.OrderService;
import app.config.BackgroundExecutor;
import app.db.ProductBatchTable;
import app.db.ProductStockManager;
import app.promotion.coupon.PendingOrderConverterImpl;
import app.promotion.coupon.SelfOrderSellingHelper;
import app.selling.SellingData;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.LruCache;
import cn.valririo.www.vo.TableInputConfigVo;
import java.lang.reflect.Method;
import java.util.Collection;
import kotlin.Pair;


/**
 * Every member is static. The helper keeps its own state only in static maps and flags, and
 * otherwise reads and writes the shared RamStatic state.
 */
public class TakeOutOrderHelper {
    /**
     * 获取订单来源
     *
     * @return 订单来源
     */
    public static List<OrderSource> getOrderSources() {
        // Builds the source filter tabs in display order. Each OrderSource gets its count from
        // countBySource, so every call runs one count query per visible tab. The list starts with
        // the retail source when that is enabled and ends with ZIYING, which is added whatever the
        // settings. The capacity of 4 is only an initial size; the list grows as more tabs are
        // enabled.
        List<OrderSource> orderSources = new ArrayList<>(4);
        String ziying = ManagerApp.getInstance().getString(R.string.order_source_ziying);
        String tfsCode = ManagerApp.getInstance().getString(R.string.order_source_tfs);
        String meituan = ManagerApp.getInstance().getString(R.string.order_source_meituan);
        String eleBe = ManagerApp.getInstance().getString(R.string.order_source_eleme_retail);
        String douyinWaimai = ManagerApp.getInstance().getString(R.string.order_source_douyin2);
        String douyinHour = ManagerApp.getInstance().getString(R.string.order_source_douyin_hour);
        String jingDong = ManagerApp.getInstance().getString(R.string.order_source_jingdong);
        String uberEats = ManagerApp.getInstance().getString(R.string.order_source_uber);
        String foodPanda = ManagerApp.getInstance().getString(R.string.order_source_foodpanda);
        String grabFood = ManagerApp.getInstance().getString(R.string.order_source_grabfood);
        String hungryPanda = ManagerApp.getInstance().getString(R.string.order_source_hungrypanda);

        OrderSource orderSource;
        // The ELEBE_WAIMAI tab is shown for the retail version or when its own flag is on, and it
        // is then placed first.
        if (FeatureSwitch.isRetailVersion() || AppSettings.elemeRetailEnabled) {
            orderSource = new OrderSource(eleBe, "ELEBE_WAIMAI");
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }

        // ELEME_WAIMAI/MEITUAN_WAIMAI
        boolean isNotCateringFlag = !FeatureSwitch.isStoreVersion() && !FeatureSwitch.isRetailVersion();
        // 美团外卖
        if (isNotCateringFlag || AppSettings.meituanEnabled || AppSettings.instantRetailEnabled) {
            // When neither the store nor the retail version is running, isNotCateringFlag shows
            // this tab even with its own setting off. Instant retail also forces it on.
            orderSource = new OrderSource(meituan, "MEITUAN_WAIMAI");
            // With instant retail the tab also carries a numeric sourceType. countBySource then
            // adds an OR on takeoutorder.sourceType and counts rows tagged with that type even
            // when their orderSource text differs.
            if (AppSettings.instantRetailEnabled) {
                orderSource.setSourceType(Productorder.SourceTypeEnum.MEITUAN_SHANGOU.getSourceType());
            }
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // 饿了么外卖
        if (isNotCateringFlag || AppSettings.elemeEnabled || AppSettings.instantRetailEnabled) {
            // Follows the same pattern as the MEITUAN_WAIMAI tab: it is shown for non-catering
            // builds, by its own flag, or under instant retail. Instant retail adds the
            // ELE_LINGSHOU source type to the count.
            orderSource = new OrderSource(tfsCode, "ELEME_WAIMAI");
            if (AppSettings.instantRetailEnabled) {
                orderSource.setSourceType(Productorder.SourceTypeEnum.ELE_LINGSHOU.getSourceType());
            }
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // 抖音外卖
        if (AppSettings.douyinWaimaiEnabled) {
            // Shown only by its own flag. No source type is set, so the count matches the source
            // text alone.
            orderSource = new OrderSource(douyinWaimai, "DOUYIN_WAIMAI");
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // 抖音小时达
        if (AppSettings.douyinHourEnabled || AppSettings.instantRetailEnabled) {
            // Instant retail forces this tab on and tags it with the DOUYIN_HOUR source type for
            // counting.
            orderSource = new OrderSource(douyinHour, "DOUYIN_HOUR");
            if (AppSettings.instantRetailEnabled) {
                orderSource.setSourceType(Productorder.SourceTypeEnum.DOUYIN_HOUR.getSourceType());
            }
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // 京东到家
        if (AppSettings.jingdongEnabled || AppSettings.instantRetailEnabled) {
            // JDDJ_MIAOSONG follows the same rule, using the JINGDONG source type under instant
            // retail.
            orderSource = new OrderSource(jingDong, "JDDJ_MIAOSONG");
            if (AppSettings.instantRetailEnabled) {
                orderSource.setSourceType(Productorder.SourceTypeEnum.JINGDONG.getSourceType());
            }
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // UberEats
        if (AppSettings.uberEatsEnabled) {
            // This tab and the next three (UBER_EATS, FOOD_PANDA, GRAB_FOOD, HUNGRY_PANDA) each
            // depend only on their own AppSettings flag and never carry a source type.
            orderSource = new OrderSource(uberEats, "UBER_EATS");
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // FoodPanda
        if (AppSettings.foodPandaEnabled) {
            orderSource = new OrderSource(foodPanda, "FOOD_PANDA");
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // GrabFood
        if (AppSettings.grabFoodEnabled) {
            orderSource = new OrderSource(grabFood, "GRAB_FOOD");
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // HungryPanda
        if (AppSettings.hungryPandaEnabled) {
            orderSource = new OrderSource(hungryPanda, "HUNGRY_PANDA");
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // 抖音点单
        if (AppSettings.isDouyinDiandanEnabled()) {
            // DOUYIN_DIANDAN uses a filter-specific label resource, which differs from the label
            // getSourceName returns for the same source.
            orderSource = new OrderSource(
                    ManagerApp.getInstance().getString(R.string.order_source_douyin_diandan_filter),
                    "DOUYIN_DIANDAN"
            );
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // 自营
        orderSource = new OrderSource(ziying, "ZIYING");
        // The ZIYING tab is appended last in every configuration. Its count uses the same like
        // query as the other tabs.
        orderSource.setOrderNum(countBySource(orderSource));
        orderSources.add(orderSource);
        return orderSources;
    }

    /**
     * 获取订单来源展示名称
     *
     * @return 订单来源
     */
    public static String getSourceDisplayName(String orderSource, int orderState, Integer sourceType) {
        // Source type 10 replaces the label of ELEME_WAIMAI and MEITUAN_WAIMAI with the
        // order_source_ele_baopintuan_show and order_source_meituan_pinhaofan strings; for any
        // other source, type 10 changes nothing. ELEME_WAIMAI in order state 8 yields
        // order_source_tfs, the same string getSourceName gives it. Every other case is delegated
        // to getSourceName. A null sourceType skips the first check.
        if (sourceType != null && sourceType.intValue() == 10) {
            // 饿了么拼团订单展示
            if ("ELEME_WAIMAI".equals(orderSource)) {
                return ManagerApp.getInstance().getString(R.string.order_source_ele_baopintuan_show);
            }
            //美团“拼好饭”订单展示
            if ("MEITUAN_WAIMAI".equals(orderSource)) {
                return ManagerApp.getInstance().getString(R.string.order_source_meituan_pinhaofan);
            }
        }
        if ("ELEME_WAIMAI".equals(orderSource)) {
            if (orderState == 8) {
                return ManagerApp.getInstance().getString(R.string.order_source_tfs);
            }
        }
        return getSourceName(orderSource);
    }

    /**
     * 根据订单来源映射获取展示名称
     *
     * @param orderSource 订单来源
     * @return 展示名称
     */
    public static String getSourceName(String orderSource) {
        // Maps a source code to its label by exact string match. Null, unknown codes and every
        // ZIYING_* code other than ZIYING_PLATFORM fall through to order_source_ziying.
        // DOUYIN_WAIMAI maps to order_source_douyin here, not to the order_source_douyin2 string
        // used for its filter tab.
        if ("BAIDU_WAIMAI".equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_baidu);
        }
        if ("MEITUAN_WAIMAI".equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_meituan);
        }
        if ("ELEME_WAIMAI".equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_tfs);
        }
        if ("KOUBEI_WAIMAI".equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_koubei);
        }
        if ("ELEBE_WAIMAI".equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_eleme_retail);
        }
        if ("ZIYING_PLATFORM".equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_ziying_platform);
        }
        if ("DOUYIN_WAIMAI".equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_douyin);
        }
        if ("DOUYIN_HOUR".equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_douyin_hour);
        }
        if ("JDDJ_MIAOSONG".equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_jingdong);
        }
        if ("AOXIANG".equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_aoxiang);
        }
        if ("UBER_EATS".equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_uber);
        }
        if ("FOOD_PANDA".equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_foodpanda);
        }
        if ("GRAB_FOOD".equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_grabfood);
        }
        if (isDouyinDiandan(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_douyin_diandan);
        }
        if ("HUNGRY_PANDA".equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_hungrypanda);
        }
        return ManagerApp.getInstance().getString(R.string.order_source_ziying);
    }

    /**
     * 通知服务器已收到新订单
     *
     * @param orderNo  订单号
     * @param state    订单状态
     * @param callback 回调
     */
    public static void notifyNewOrderReceived(String orderNo, Integer state, ApiCallback callback) {
        // An empty or null order number sends nothing, and the callback is then never invoked. The
        // state value is not put in the request body; requestOrderState hands it to ApiClient.post
        // in the slot that other calls here use for a request code.
        if (!TextUtils.isEmpty(orderNo)) {
            requestOrderState(ApiConfig.baseUrl + "pos/v1_02/order/NewOrderReceived", orderNo, state, callback);
        }
    }

    /**
     * 获取配送方式列表（配送、自提）
     */
    public static List<OrderDeliveryType> getDeliveryTypes() {
        // Always returns two entries, delivery first and pick-up second, each counted over all
        // sources.
        List<OrderDeliveryType> orderDeliveryTypes = new ArrayList<>();
        OrderDeliveryType delivery = createDeliveryType();
        OrderDeliveryType pickupSelf = createPickupSelfType();
        orderDeliveryTypes.add(delivery);
        orderDeliveryTypes.add(pickupSelf);
        return orderDeliveryTypes;
    }

    /**
     * 创建配送类型
     *
     * @return 配送类型
     */
    public static OrderDeliveryType createDeliveryType() {
        // The type list comes from OrderDeliveryType.buildDeliveryTypeList. Counting with a null
        // source makes countBySourceAndType skip the orderSource filter, so the number covers
        // every platform.
        String delivery = ManagerApp.getInstance().getString(R.string.order_delivery);
        OrderDeliveryType orderDeliveryType = new OrderDeliveryType(delivery);
        List<Integer> deliveryTypes = orderDeliveryType.buildDeliveryTypeList();
        orderDeliveryType.setDeliveryTypes(deliveryTypes);
        orderDeliveryType.setOrderNum(countBySourceAndType(null, orderDeliveryType));
        return orderDeliveryType;
    }

    /**
     * 创建自提类型
     *
     * @return 自提类型
     */
    public static OrderDeliveryType createPickupSelfType() {
        // Same as createDeliveryType but uses buildPickupSelfTypeList, so buildDeliveryTypeSql
        // includes the clause for type-3 orders that have a reservation time.
        String pickSelf = ManagerApp.getInstance().getString(R.string.appointment_pickup_self);
        OrderDeliveryType orderDeliveryType = new OrderDeliveryType(pickSelf);
        List<Integer> deliveryTypes = orderDeliveryType.buildPickupSelfTypeList();
        orderDeliveryType.setDeliveryTypes(deliveryTypes);
        orderDeliveryType.setOrderNum(countBySourceAndType(null, orderDeliveryType));
        return orderDeliveryType;
    }

    /**
     * 获取当前售卖商品中指定商品对应的促销通过商品uid
     *
     * @param productUid 商品uid
     * @return 找不到时返回0
     */
    public static long getPromotionPassProductUid(long productUid) {
        // Scans the current selling products in list order and returns the promotion pass product
        // uid of the first product whose SdkProduct uid matches. Returns 0 when there is no
        // selling state, when the product list is empty, or when nothing matches. createTicket
        // calls this only when the order has a customer id and the item names no pass product of
        // its own.
        SellingManager sellingManager = RamStatic.sdkUserState;
        if (sellingManager != null && ListUtils.isNotEmpty(sellingManager.products)) {
            for (Product product : RamStatic.sdkUserState.products) {
                if (product.getSdkProduct().getUid() == productUid) {
                    return product.getPromotionPassProductUid();
                }
            }
        }
        return 0L;
    }

    /**
     * 设置外卖状态
     *
     * @param orderSource 订单来源
     * @param delivery    配送类型
     * @return 订单状态
     */
    public static List<OrderState> getOrderStates(OrderSource orderSource, OrderDeliveryType delivery) {
        // Builds the state tabs. Each OrderState holds the list of state codes it covers and gets
        // its count from countByState, using the same source and delivery filters. State 8 sits
        // both in the KDS tab (catering industry only) and in the shipping tab, so such an order
        // is counted in both. The cancelled and completed tabs get no batch name.
        List<OrderState> orderStates = new ArrayList<>();
        String stayReceive = ManagerApp.getInstance().getString(R.string.stay_receive);
        String stayKds = ManagerApp.getInstance().getResources().getString(R.string.stay_kds);
        String stayShip = ManagerApp.getInstance().getResources().getString(R.string.stay_ship);
        String checkout = ManagerApp.getInstance().getResources().getString(R.string.stay_checkout);
        String canceled = ManagerApp.getInstance().getResources().getString(R.string.order_canceled);
        String completed = ManagerApp.getInstance().getResources().getString(R.string.order_completed);
        List<Integer> states;

        // 待接单
        states = new ArrayList<>();
        // The pending-receive tab covers state codes 0 and 1.
        states.add(0);
        states.add(1);
        OrderState orderState = new OrderState(states, stayReceive);
        orderState.setOrderNum(countByState(orderState, orderSource, delivery));
        orderState.setBatchName(ManagerApp.getInstance().getString(R.string.batch_receive));
        orderStates.add(orderState);
        if (isCateringIndustry()) {
            // 待KDS确认
            states = new ArrayList<>();
            states.add(8);
            OrderState orderStateKds = new OrderState(states, stayKds);
            orderStateKds.setOrderNum(countByState(orderStateKds, orderSource, delivery));
            orderStateKds.setBatchName(ManagerApp.getInstance().getString(R.string.batch_kitchen_print));
            orderStates.add(orderStateKds);
        }

        // 待配送
        states = new ArrayList<>();
        // The shipping tab groups four codes: 101, -1, 8 and 100. countByState turns them into an
        // OR of four state=? terms.
        states.add(101);
        states.add(-1);
        states.add(8);
        states.add(100);
        OrderState orderStateShip = new OrderState(states, stayShip);
        orderStateShip.setOrderNum(countByState(orderStateShip, orderSource, delivery));
        orderStateShip.setBatchName(ManagerApp.getInstance().getString(R.string.batch_delivery));
        orderStates.add(orderStateShip);

        // 待结单
        states = new ArrayList<>();
        states.add(2);
        OrderState orderStateCheckout = new OrderState(states, checkout);
        orderStateCheckout.setOrderNum(countByState(orderStateCheckout, orderSource, delivery));
        orderStateCheckout.setBatchName(ManagerApp.getInstance().getString(R.string.batch_checkout));
        orderStates.add(orderStateCheckout);

        // 已取消
        states = new ArrayList<>();
        states.add(3);
        OrderState orderStateCanceled = new OrderState(states, canceled);
        orderStateCanceled.setOrderNum(countByState(orderStateCanceled, orderSource, delivery));
        orderStates.add(orderStateCanceled);

        // 已完成
        states = new ArrayList<>();
        states.add(4);
        OrderState orderStateCompleted = new OrderState(states, completed);
        orderStateCompleted.setOrderNum(countByState(orderStateCompleted, orderSource, delivery));
        orderStates.add(orderStateCompleted);
        return orderStates;
    }

    /**
     * 配送方式计算单数
     *
     * @param orderDeliveryType 配送类型
     */
    public static void setDeliveryOrderNums(OrderSource source, List<OrderDeliveryType> orderDeliveryType) {
        // Refreshes the counts in place. A null source counts across every source.
        for (OrderDeliveryType orderDeliveryType1 : orderDeliveryType) {
            orderDeliveryType1.setOrderNum(countBySourceAndType(source, orderDeliveryType1));
        }
    }

    /**
     * 订单状态计算单数
     *
     * @param orderStates       订单状态
     * @param source            订单来源
     * @param orderDeliveryType 配送类型
     */
    public static void setStateOrderNums(List<OrderState> orderStates, OrderSource source, OrderDeliveryType orderDeliveryType) {
        // Recounts each tab in place with the given source and delivery type, either of which may
        // be null.
        for (OrderState orderState : orderStates) {
            orderState.setOrderNum(countByState(orderState, source, orderDeliveryType));
        }
    }

    /**
     * 获取支付方式展示名
     *
     * @param payMethod 支付方式
     * @return 展示名
     */
    public static String getPayDisplayName(String payMethod, OrderPayInfo payInfo, boolean isParentPay) {
        // Matches known method names case-insensitively and returns a localized label. Names that
        // start with the open-pay prefix first try the show name from
        // RamStatic.effectivePayMethods (parent pay only), then a three-part dotted name. When
        // neither applies, and for null or unmatched names, the pay info's own method name is
        // used, and failing that the online_pay label.
        if (payMethod != null) {
            if (payMethod.equalsIgnoreCase("Cash")) {
                return ManagerApp.getInstance().getString(R.string.pay_face);
            }
            if (payMethod.equalsIgnoreCase("CustomerBalance")) {
                return ManagerApp.getInstance().getString(R.string.pay_type_estore_customer);
            }
            if (payMethod.equalsIgnoreCase("AliPay") || payMethod.equalsIgnoreCase("FastAliPay")) {
                return ManagerApp.getInstance().getString(R.string.pay_type_estore_alipay);
            }
            if (payMethod.equalsIgnoreCase("Wxpay")) {
                return ManagerApp.getInstance().getString(R.string.pay_type_estore_weixin);
            }
            if (payMethod.startsWith("pospalopenpay")) {
                if (isParentPay) {
                    // 只取第一个同名支付方式的展示名
                    for (SdkCustomerPayMethod sdkCustomerPayMethod : RamStatic.effectivePayMethods) {
                        if (sdkCustomerPayMethod.getName().equals(payMethod)) {
                            if (!TextUtils.isEmpty(sdkCustomerPayMethod.getShowName())) {
                                return sdkCustomerPayMethod.getShowName();
                            }
                            break;
                        }
                    }
                }

                // A name with exactly three dot-separated parts returns its middle part, so
                // prefix.Card.code gives Card. Two or four parts give no label here.
                String[] payMethods = payMethod.split("\\.");
                if (payMethods.length == 3) {
                    return payMethods[1];
                }
                ManagerApp.getInstance().getString(R.string.online_pay);
            } else {
                // 购物卡付款
                if (payMethod.equalsIgnoreCase("\u8d2d\u7269\u5361")) {
                    return ManagerApp.getInstance().getString(R.string.pay_type_shopping_card);
                }
                // 自营平台余额
                if (payMethod.equalsIgnoreCase("PlatformBalance")) {
                    return ManagerApp.getInstance().getString(R.string.order_source_ziying_platform_pay);
                }
            }
        }
        // Reached for a null payMethod, for unmatched names, and for open-pay names without a
        // usable label.
        if (payInfo != null && payInfo.getPayMethodName() != null) {
            return payInfo.getPayMethodName();
        }
        return ManagerApp.getInstance().getString(R.string.online_pay);
    }

    /**
     * 订单是否符合来源和状态筛选
     *
     * @param productOrder 线上订单
     * @param source       订单来源，为空时不过滤
     * @param state        订单状态，为空时不过滤
     */
    public static boolean matchesFilter(ProductOrderAndItems productOrder, OrderSource source, OrderState state) {
        // The source test uses contains, so a filter whose code is ZIYING also matches
        // ZIYING_PLATFORM. An order with a null source passes any source filter, and a null state
        // filter accepts every state.
        String orderSource = productOrder.getOrderSource();
        int orderState = productOrder.getState();
        if (source != null && orderSource != null && !orderSource.contains(source.getOrderSource())) {
            return false;
        }
        return state == null || state.getOrderState().contains(orderState);
    }

    /**
     * 转单打印订单并通知
     *
     * @param productOrder 线上订单
     * @param printIndex   打印编号
     */
    public static void dispatchOrder(ProductOrderAndItems productOrder, int printIndex) {
        // Kitchen dispatch and the host forward notice are started in that order.
        // dispatchWithTables may finish later on a background task when the mark number has to be
        // fetched, so the notice can go out before the kitchen ticket exists. printIndex 0 and 3
        // send a kitchen notice, 1 sends an invalid-order notice, and other values send none.
        dispatchWithTables(productOrder, printIndex, null);
        notifyForwardOrder(productOrder, printIndex);
    }

    /**
     * 按倍数把外卖子商品转换为订单商品
     *
     * @param subItem  外卖子商品
     * @param multiple 数量和金额的倍数
     * @return 订单商品
     */
    private static Item toOrderItem(ProductOrderItemTakeawaySubItem subItem, BigDecimal multiple) {
        // Copies a takeaway sub-item into an Item and scales its quantity and total amount by the
        // parent's quantity. For example, a sub-item of quantity 1 and amount 5 under a parent of
        // quantity 3 becomes quantity 3 and amount 15. Prices, total profit, discounts and
        // attributes are copied as they are, without scaling.
        Item item = new Item();
        item.setId(subItem.getId());
        item.setOrderId(subItem.getProductOrderId());
        item.setProductName(subItem.getProductName());
        item.setProductUid(subItem.getProductUid());
        item.setProductBarcode(subItem.getProductBarcode());
        item.setComment(subItem.getComment());
        item.setEshopSellPrice(subItem.geteShopSellPrice());
        item.setProductEShopSellPrice(subItem.getProductEShopSellPrice());
        item.setProductBuyPrice(subItem.getProductBuyPrice());
        item.setProductTotalAmount(subItem.getProductTotalAmount().multiply(multiple));
        item.setProductTotalProfit(subItem.getProductTotalProfit());
        item.setProductQuantity(subItem.getProductQuantity().multiply(multiple));
        item.setManualDiscount(subItem.getManualDiscount());
        item.setDiscountTypes(subItem.getDiscountTypes());
        item.setAttributes(subItem.getAttributes());
        return item;
    }

    /**
     * 转单打印订单
     *
     * @param productOrder 线上订单
     * @param printIndex   打印编号
     * @param tables       餐台
     */
    public static void dispatchWithTables(ProductOrderAndItems productOrder, int printIndex, List<SdkRestaurantTable> tables) {
        // The raw products list is filled by createTicket with the ticket items, and payments are
        // built now, before the mark number is known. The ticket itself is built and routed in
        // dispatchKitchenTicket once resolveOrderMark delivers a mark, either immediately or after
        // a network call. A null tables list makes the kitchen ticket look up its table by name.
        List products = new ArrayList<>();
        List<SdkTicketPayment> payments = buildPayments(productOrder);
        resolveOrderMark(productOrder, s -> dispatchKitchenTicket(productOrder, payments, products, tables, printIndex, s));
    }

    /**
     * 把服务器返回的订单信息转换为线上订单
     *
     * @param orderInfo 订单信息
     * @param saveToDb  是否保存到本地
     * @return 线上订单，订单信息中无订单时返回null
     */
    public static ProductOrderAndItems convertOrderInfo(ProductOrderInfo orderInfo, boolean saveToDb) {
        // Returns null when the info has no product order. Otherwise it copies the order fields
        // reflectively, keeps only pay records whose refund state is not 1, takes items, weights
        // and packages from the info, and fills in derived totals before the optional save.
        ProductOrderAndItems productOrder = new ProductOrderAndItems();
        if (orderInfo.getProductOrder() != null) {
            // The extension is attached to the source order, so the reflective copy can carry it,
            // and is attached directly to the result afterwards as well.
            copyOrderExt(orderInfo, orderInfo.getProductOrder());
            copyOrderFields(orderInfo.getProductOrder(), productOrder);
            copyOrderExt(orderInfo, productOrder);
            List<OrderPayInfo> payInfos = new ArrayList<>(1);
            for (OrderPayInfo payInfo : orderInfo.getProductOrderPayInfoList()) {
                // 跳过退款状态为1的支付记录
                if (payInfo.getRefundState() == 1) {
                    continue;
                }
                payInfos.add(payInfo);
            }
            productOrder.setOrderPayinfos(payInfos);
            productOrder.setOrderItems(orderInfo.getProductOrderItemList());
            productOrder.setProductOrderItemWeightList(orderInfo.getProductOrderItemWeightList());
            List<SdkProductOrderPackage> productOrderPackageList = orderInfo.getProductOrderPackageList();
            productOrder.setOrderPackages(productOrderPackageList);
            // 没有打包费时按打包商品合计
            if (productOrder.getPackageFee() == null && ListUtils.isNotEmpty(productOrderPackageList)) {
                // Null package amounts are skipped, so packages of 2.00, null and 1.50 give a fee
                // of 3.50.
                BigDecimal packageFee = BigDecimal.ZERO;
                for (SdkProductOrderPackage orderPackage : productOrderPackageList) {
                    if (orderPackage.getProductTotalAmount() != null) {
                        packageFee = packageFee.add(orderPackage.getProductTotalAmount());
                    }
                }
                productOrder.setPackageFee(packageFee);
            }
            // The datetime is set explicitly from the info's order after the reflective copy.
            productOrder.setDatetime(orderInfo.getProductOrder().getDatetime());
            BigDecimal totalQuantity = BigDecimal.ZERO;
            // Total quantity is the plain sum of the item quantities; for example, 2 plus 0.5
            // gives 2.5.
            for (Item item : orderInfo.getProductOrderItemList()) {
                totalQuantity = totalQuantity.add(item.getProductQuantity());
            }
            productOrder.setTotalQuantity(totalQuantity);
            // Orders that arrive without a state are treated as state 0, the first code of the
            // pending-receive tab.
            if (productOrder.getState() == null) {
                productOrder.setState(0);
            }
            // Saving comes first, so applyRefundInfo, which receives the same object, works on a
            // stored order. For delivery-platform sources applyRefundInfo returns the object
            // untouched.
            if (saveToDb) {
                TakeoutOrderDao.getInstance().saveOrder(productOrder);
                productOrder = applyRefundInfo(orderInfo, productOrder);
            }
            return productOrder;
        }
        return null;
    }

    /**
     * 设置支付方式，订单有支付方式编码时按编码匹配，否则使用默认支付方式
     */
    private static void fillPayMethod(ProductOrderAndItems productOrder, SdkTicketPayment payment, String defaultPayMethod, int defaultPayMethodCode) {
        // A nonzero order pay code is copied to the payment, and the first entry of
        // RamStatic.customerPayMethods with the same code supplies the API name. Because && binds
        // tighter than ||, an entry is skipped when RamStatic.isDouyinPos flags it and the order
        // is not DOUYIN_DIANDAN, or when its code differs. With no match the code stays set and
        // the method name stays empty. A null or zero code takes both defaults.
        Integer payMethodCode = productOrder.getPayMethodCode();
        if (payMethodCode != null && payMethodCode.intValue() != 0) {
            payment.setPayMethodCode(payMethodCode);
            for (SdkCustomerPayMethod method : RamStatic.customerPayMethods) {
                if (RamStatic.isDouyinPos(method) && !isDouyinDiandan(productOrder.getOrderSource())
                        || !method.getCode().equals(payMethodCode)) {
                    continue;
                }
                payment.setPayMethod(method.getApiName());
                return;
            }
            return;
        }
        payment.setPayMethod(defaultPayMethod);
        payment.setPayMethodCode(defaultPayMethodCode);
    }

    /**
     * 一键接单开关刷新
     */
    public static void refreshOneKeySwitch() {
        // oneKeyOrderEnabled becomes true only when all four automatic steps are on.
        // autoHangTableOrders reads it to skip payType 2 orders.
        boolean isAutoReceive = PosSettings.isAutoReceive();
        boolean isAutoKds = PosSettings.isAutoKds();
        boolean isAutoDelivery = PosSettings.isAutoDelivery();
        boolean isAutoCheckOut = PosSettings.isAutoCheckOut();
        oneKeyOrderEnabled = isAutoReceive && isAutoKds && isAutoDelivery && isAutoCheckOut;

        AppLogger.getInstance().e("一键接单开关：" +
                "接单=" + isAutoReceive + ", " +
                "厨打：" + isAutoKds + ", " +
                "配送: " + isAutoDelivery + ", " +
                "收银: " + isAutoCheckOut);
    }

    /**
     * 创建挂单
     *
     * @return 挂单
     */
    private static HangReceipt buildHangReceipt(ProductOrderAndItems productOrder, List<SdkRestaurantTable> tables, List<Product> products) {
        // Builds a fresh hang receipt for an order placed on a table: a new uid and a separate new
        // sameId, the amount from getReceivedAmount, the guider from the current selling data, and
        // the cashier uid from the logged-in cashier when there is one. The customer is rebuilt
        // from the order's own fields rather than loaded. The receipt carries the web order
        // number, which addHangReceipt uses to reject duplicates.
        String now = DateUtils2.getNowDateTime();
        HangReceipt hangReceipt = new HangReceipt(MoneyUtil.generateUid(), now, "", products, null, tables);
        BigDecimal amount = getReceivedAmount(productOrder);
        hangReceipt.setAmount(amount);

        hangReceipt.setSameId(MoneyUtil.generateUid());

        long accountUid;
        hangReceipt.setSdkRestaurantTables(tables);
        if (RamStatic.sdkUserState != null) {
            if (RamStatic.sdkUserState.sellingData != null) {
                hangReceipt.setSdkGuider(RamStatic.sdkUserState.sellingData.sdkGuider);
            }
        }
        hangReceipt.setFlag(0);
        if (RamStatic.cashierData != null
                && RamStatic.cashierData.getLoginCashier() != null) {
            accountUid = RamStatic.cashierData.getLoginCashier().getUid();
            hangReceipt.setCashierUid(accountUid);
        }
        hangReceipt.setRemark(productOrder.getComment());
        hangReceipt.setWebOrderNo(productOrder.getOrderNo());
        SdkCustomer customer = new SdkCustomer(productOrder.getCustomerId());
        customer.setName(productOrder.getCustomerName());
        customer.setAddress(productOrder.getCustomerAddress());
        customer.setNumber(productOrder.getCustomerNumber());
        customer.setTel(productOrder.getCustomerTel());
        hangReceipt.setSdkCustomer(customer);
        hangReceipt.setDatetime(DateUtils2.formatDateTime(productOrder.getDatetime()));
        hangReceipt.setDeliverType(productOrder.getDeliveryType());
        hangReceipt.setReservationTime(productOrder.getReservationTimeStr());
        return hangReceipt;
    }
    /**
     * Maps the order numbers of self-service orders picked by attachSelfServiceOrders to the
     * elapsedRealtime of the pick. removeExpiredEntries drops an entry after ten seconds. Every
     * access shown here happens inside synchronized (lock).
     */
    private static final Map<String, Long> dispatchTimestamps = new HashMap<>();
    private static int orderLimit = 100;
    private static final LruMap<String, SdkTakeoutOrderExt> takeoutOrderExtCache = new LruMap<>(64, true);

    /**
     * 转单打印订单(去重)
     *
     * @param productOrder 线上订单
     */
    public static boolean dispatchOnce(ProductOrderAndItems productOrder, int printIndex, String reason) {
        // Dispatches once per order number and latest refund-request uid within ten seconds. The
        // first call for key A1#0 prints; a repeat within the window is logged as
        // duplicate_dispatch. A later refund request with uid 55 makes the new key A1#55, which
        // prints again. The forward notice is sent even for duplicates, and the return value tells
        // whether printing was started.
        if (productOrder == null) {
            logRefundDispatch(null, null, 0L, printIndex, reason, "empty_order");
            return false;
        }
        String orderNo = productOrder.getOrderNo();
        Integer state = productOrder.getState();
        long latestRefundUid = getLatestRefundUid(productOrder);
        if (TextUtils.isEmpty(orderNo)) {
            logRefundDispatch(orderNo, state, latestRefundUid, printIndex, reason, "empty_order_no");
            return false;
        }
        boolean markSuccess = markDispatched(orderNo, latestRefundUid);
        if (!markSuccess) {
            logRefundDispatch(orderNo, state, latestRefundUid, printIndex, reason, "duplicate_dispatch");
        } else {
            logRefundDispatch(orderNo, state, latestRefundUid, printIndex, reason, "none");
            dispatchWithTables(productOrder, printIndex, null);
        }
        notifyForwardOrder(productOrder, printIndex);
        return markSuccess;
    }

    public static boolean autoCashPay;

    /**
     * Builds selling-screen Products from the expanded sell items. Items in state 2 are skipped,
     * and so are items with zero or negative quantity, the latter with a log line. Each product
     * comes from the local table by barcode, or is a new SdkProduct marked with attribute2 "y"
     * when the barcode is unknown. Name, barcode and customer fields are then overwritten from the
     * order item on the object searchOneRow returned.
     */
    public static List<Product> createProductList(ProductOrderAndItems orderAndItems) {
        List<Product> products = new ArrayList<>();
        List<Item> sellProducts = buildSellItems(orderAndItems);
        orderAndItems.getProductOrderWeightRefundRequestItemList();

        for (Item item : sellProducts) {
            if (item.getState() == 2) {
                continue;
            }

            if (BigDecimal.ZERO.compareTo(item.getProductQuantity()) >= 0) {
                AppLogger.getInstance().write("createProductList网单商品数量=0但不是退回状态，网单号：" + orderAndItems.getWebOrderNo() + "，商品：" + item.getProductName() + "，条码：" + item.getProductBarcode());
                continue;
            }

            SdkProduct sdkProduct = ProductTable.getInstance().searchOneRow("barcode=?", new String[]{item.getProductBarcode() + ""});
            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(item.getProductUid());
                sdkProduct.setBuyPrice(item.getProductBuyPrice());
                sdkProduct.setAttribute2("y");
            }
            sdkProduct.setName(item.getProductName());
            sdkProduct.setBarcode(item.getProductBarcode());
            sdkProduct.setCustomerPrice(item.getCustomerPrice());
            sdkProduct.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
            if (item.getCustomerPoint() != null) {
                sdkProduct.setIsPoint(item.getCustomerPoint() ? 1 : 0);
            } else {
                sdkProduct.setIsPoint(null);
            }

            // The pay infos are scanned again for every item. Any pay record with code -171
            // switches the price to the local product's sell price instead of resolveItemPrice.
            List<OrderPayInfo> orderPayInfos = getPayInfos(orderAndItems);
            boolean isCash = false;
            if (ListUtils.isNotEmpty(orderPayInfos)) {
                for (OrderPayInfo orderPayInfo : orderPayInfos) {
                    if (orderPayInfo.getPayMethodCode() == -171) {
                        isCash = true;
                        break;
                    }
                }
            }
            if (isCash) {
                sdkProduct.setSellPrice(ProductTable.getInstance().findSellPrice(item.getProductUid()));
            } else {
                sdkProduct.setSellPrice(resolveItemPrice(orderAndItems.getOrderSource(), item));
            }

            // With useApiBuyPrice on, the order's buy price replaces the local one, even for known
            // products.
            if (FeatureSwitch.useApiBuyPrice()) {
                AppLogger.info("buyPrice......批发进货价使用接口返回的=" + item.getProductBuyPrice());
                sdkProduct.setBuyPrice(item.getProductBuyPrice());
            }

            Product product = new Product(sdkProduct, item.getProductQuantity());
            product.setUid(item.getId());
            product.setAmount(ItemAmountUtil.getItemAmount(item));
            if (item.getManualDiscount() != null) {
                product.setManualDiscount(item.getManualDiscount());
            }
            // The amount comes from ItemAmountUtil.getItemAmount, and the discounted unit price is
            // that amount over the quantity at two decimals, half-even; for example, 10.00 over 3
            // gives 3.33. The quantity is positive here because of the skip above.
            product.setDiscountedSellPrice(product.getAmount().divide(product.getQty(), 2, RoundingMode.HALF_EVEN));
            product.setProductUnitName(item.getUnit());
            product.setOrder(item.getOrderId());
            product.setTaxFee(BigDecimal.ZERO);
            product.setTags(buildProductAttributes(item, true));
            product.setSdkCustomerPassProductCost(buildCustomerPassProductCost(item));

            // discountTypes is a JSON array that Gson parses into discount details. Malformed JSON
            // makes Gson throw, which ends the whole list build.
            String discountStr = item.getDiscountTypes();
            if (discountStr != null) {
                Type type = new TypeToken<List<SdkDiscountDetail>>() {
                }.getType();
                product.setDiscountDetails(JsonUtil.getGson().fromJson(discountStr, type));
            }

            // Scene marketing rules are parsed only when the string is non-empty.
            String sceneRule = item.getSceneMarketingRule();
            if (!TextUtils.isEmpty(sceneRule)) {
                ArrayList<MatchSceneMarketingRule> sceneMarketingRuleList = JsonUtil.getGson().fromJson(sceneRule, new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
                }.getType());
                product.setMatchSceneMarketingRuleList(sceneMarketingRuleList);
            }

            // Group, package, cart, takeaway-number and batch fields pass through unchanged,
            // including the ones buildSellItems set on combo and package items.
            product.setGroupUid(item.getGroupUId());
            product.setGroupBatchUId(item.getGroupBatchUId());
            product.setTicketItemPackage(item.getTicketItemPackage());

            product.setCartId(item.getCartId());
            product.setTakeAwayNum(item.getTakeAwayNum());
            product.setProductBatches(item.getProductBatches());
            products.add(product);
        }

        return products;
    }

    /**
     * 获取订单号前缀
     *
     * @param orderSource 订单来源
     * @return 前缀
     */
    public static String getOrderNoPrefix(String orderSource, String syncOrderNo) {
        // Chooses the prefix for a day-sequence mark. The rule comes from the brand rule when
        // brandNoRuleEnabled is on, otherwise from the user rule. A brand rule whose prefixType is
        // not 1 gives one prefix, possibly empty, for every source. Otherwise each known source
        // has a default letter, which a non-empty per-source rule prefix replaces: MEITUAN_WAIMAI
        // gives "M", or "MT" when the rule's meituanPrefix is "MT". Unknown and empty sources get
        // an empty prefix.
        String prefix = "";
        if (StringUtil.isNotEmpty(orderSource)) {
            if (!StringUtil.isNotEmpty(orderSource)) {
                return prefix;
            }

            SyncUserBrandNoRule brandNoRule;
            if (AppSettings.brandNoRuleEnabled) {
                brandNoRule = BrandNoRuleHelper.getInstance().getBrandNoRule();
            } else {
                brandNoRule = BrandNoRuleHelper.getInstance().getUserNoRule();
            }

            // The single-prefix shortcut applies only when brand rules are enabled. A user rule
            // never takes this path and only supplies per-source prefixes.
            if (brandNoRule != null && AppSettings.brandNoRuleEnabled) {
                if (brandNoRule.getPrefixType() != 1) {
                    if (!TextUtils.isEmpty(brandNoRule.getPrefix())) {
                        return brandNoRule.getPrefix();
                    } else {
                        return prefix;
                    }
                }
            }

            // KOUBEI_WAIMAI has no rule override. ELEBE_WAIMAI and the other unlisted sources end
            // with an empty prefix.
            switch (orderSource) {
                case "DOUYIN_WAIMAI":
                    prefix = "D";
                    if (brandNoRule != null && !TextUtils.isEmpty(brandNoRule.getDouyinPrefix())) {
                        prefix = brandNoRule.getDouyinPrefix();
                    }
                    break;
                case "KOUBEI_WAIMAI":
                    prefix = "K";
                    break;
                case "MEITUAN_WAIMAI":
                    prefix = "M";
                    if (brandNoRule != null && !TextUtils.isEmpty(brandNoRule.getMeituanPrefix())) {
                        prefix = brandNoRule.getMeituanPrefix();
                    }
                    break;
                case "JDDJ_MIAOSONG":
                    prefix = "J";
                    if (brandNoRule != null && !TextUtils.isEmpty(brandNoRule.getJddjPrefix())) {
                        prefix = brandNoRule.getJddjPrefix();
                    }
                    break;
                case "ELEME_WAIMAI":
                    prefix = "E";
                    if (brandNoRule != null && !TextUtils.isEmpty(brandNoRule.getElemePrefix())) {
                        prefix = brandNoRule.getElemePrefix();
                    }
                    break;
                case "DOUYIN_HOUR":
                    prefix = "DH";
                    if (brandNoRule != null && !TextUtils.isEmpty(brandNoRule.getDouyinHourPrefix())) {
                        prefix = brandNoRule.getDouyinHourPrefix();
                    }
                    break;
                default:
                    break;
            }
        }
        return prefix;
    }

    /**
     * 同步未处理网单的状态
     */
    protected static void syncOrderStates(List<ProductOrderAndItems> webOrders) {
        // Reports only orders still in state 0 to the server as received. When the reply carries a
        // state, the local row is updated to it by order number. Failures are only logged, and the
        // local state stays as it was.
        for (final ProductOrderAndItems productorder : webOrders) {
            if (productorder.getState().intValue() == 0) {
                final String orderNo = productorder.getOrderNo();
                notifyNewOrderReceived(orderNo, null, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData apiRespondData) {
                        OrderStateResult result = (OrderStateResult) apiRespondData.getResult();
                        if (result != null) {
                            int state = result.getState();
                            TakeoutOrderDao.getInstance().updateStateByOrderNo(orderNo, state);
                        }
                    }

                    @Override
                    public void error(ApiRespondData apiRespondData) {
                        AppLogger.log("chl", "received error");
                    }
                });
            }
        }
    }

    /**
     * Throws IllegalStateException for a missing order; beyond that, only DOUYIN_DIANDAN orders
     * are checked. A cancelled one (state 3) is rejected, the pay-method conflict and cashier
     * checks run, the received amount is computed, and every item price goes through
     * resolveItemPrice, so a missing or negative original price throws here. validateOrder turns
     * these exceptions into error responses, and createTicket calls this method first.
     */
    public static void validateDiandanOrder(ProductOrderAndItems orderAndItems) {
        if (orderAndItems == null) {
            throw new IllegalStateException("未找到待收银订单");
        }

        if (!isDouyinDiandan(orderAndItems.getOrderSource())) {
            return;
        }

        if (Integer.valueOf(3).equals(orderAndItems.getState())) {
            throw new IllegalStateException("已取消的抖音团购在线点单订单不能再次收银");
        }

        RamStatic.checkDouyinConflict();
        CashierData cashierData = RamStatic.cashierData;
        if (cashierData != null) {
            cashierData.validateDouyinDiandanPayment();
        }
        orderAndItems.calculateDouyinDiandanReceivedAmount();

        List<Item> orderItems = orderAndItems.getOrderItems();
        if (orderItems == null) {
            return;
        }

        for (Item orderItem : orderItems) {
            if (orderItem == null) {
                throw new IllegalStateException("抖音团购在线点单商品数据缺失");
            }
            resolveItemPrice(orderAndItems.getOrderSource(), orderItem);
        }
    }

    /**
     * Turns the order item's attributes into sorted SdkProductAttributes, then appends one
     * attribute per comma-separated piece of the item comment. Each appended attribute is valued
     * "0" and placed after the sorted ones, so a comment "a,b" adds two entries named a and b.
     * countOnlyPositive first runs the list through ItemAmountUtil.filterPositiveAttributes;
     * createProductList passes true and createTicketItem passes false.
     */
    private static List<SdkProductAttribute> buildProductAttributes(Item item, boolean countOnlyPositive) {
        List<ItemAttribute> itemAttributes = item.getAttributes();
        List<SdkProductAttribute> sdkProductAttributes = new ArrayList<>();
        if (ListUtils.isNotEmpty(itemAttributes)) {
            if (countOnlyPositive) {
                itemAttributes = ItemAmountUtil.filterPositiveAttributes(itemAttributes);
            }
            SdkProductAttribute sdkProductAttribute;
            for (ItemAttribute itemAttribute : itemAttributes) {
                sdkProductAttribute = new SdkProductAttribute();
                sdkProductAttribute.setUid(itemAttribute.getProductAttributeUid());
                sdkProductAttribute.setAttributeGroup(itemAttribute.getAttributeGroup());
                sdkProductAttribute.setAttributeName(itemAttribute.getAttributeName());
                sdkProductAttribute.setAttributeValue(itemAttribute.getAttributeValue());
                sdkProductAttribute.setOriginalAttributeValue(itemAttribute.getAttributeValue());
                sdkProductAttribute.setSelectedQty(itemAttribute.getSelectedQty());
                sdkProductAttribute.setQuantity(itemAttribute.getQuantity());
                sdkProductAttribute.setAttributeCode(itemAttribute.getAttributeCode());
                sdkProductAttribute.setAttributeOriginalValue(itemAttribute.getAttributeOriginalValue());
                // This second assignment overwrites the one a few lines up, so the stored original
                // value is the plain-string form of getOriginalAttributeValue, or null.
                sdkProductAttribute.setOriginalAttributeValue(itemAttribute.getOriginalAttributeValue() == null ? null : itemAttribute.getOriginalAttributeValue().toPlainString());
                sdkProductAttributes.add(sdkProductAttribute);
            }
            ListUtil.sortAttributes(sdkProductAttributes);
        }

        String comment = item.getComment();
        if (!TextUtils.isEmpty(comment)) {
            String[] attr = comment.split(",");
            SdkProductAttribute sdkProductAttribute;
            for (int i = 0; i < attr.length; i++) {
                sdkProductAttribute = new SdkProductAttribute();
                sdkProductAttribute.setAttributeName(attr[i]);
                sdkProductAttribute.setAttributeValue("0");
                sdkProductAttribute.setOriginalAttributeValue("0");
                sdkProductAttributes.add(sdkProductAttribute);
            }
        }
        return sdkProductAttributes;
    }

    /**
     * Returns the print label for DOUYIN_DIANDAN and for its display name. Any other value, null
     * included, is returned unchanged.
     */
    public static String getOrderSourceDisplayName(String orderSource) {
        if (isDouyinDiandan(orderSource) || ManagerApp.getInstance().getString(R.string.order_source_douyin_diandan).equals(orderSource)) {
            return ManagerApp.getInstance().getString(R.string.order_source_douyin_diandan_print);
        }
        return orderSource;
    }

    /**
     * Copies ApiConfig.commonParams before adding orderNo, so the shared map stays unchanged.
     * Every order-state call in this helper that takes a callback goes through here with the
     * default retry policy.
     */
    private static void requestOrderState(String url, String orderNo, Integer state, ApiCallback apiCallback) {
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("orderNo", orderNo);
        ApiClient.post(url, ManagerApp.getInstance(), params, OrderStateResult.class, state, apiCallback, ApiRequest.defaultRetryPolicy());
    }

    /**
     * Posts a refund for a web order without a callback. The first argument is sent as cashierUid,
     * syncWebOrderNo becomes the request's tag, and no response class is given to ApiRequest.
     */
    public static void requestRefund(long ticket, String refundOrderNo, BigDecimal refundAmount, int payCode, String syncWebOrderNo) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/payment/refund");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("cashierUid", ticket);
        params.put("webOrderNo", refundOrderNo);
        params.put("totalAmount", refundAmount);
        params.put("paymethodCode", payCode);

        ApiRequest apiRequest = new ApiRequest(url,
                params, null, syncWebOrderNo);
        ManagerApp.getRequestQueue().add(apiRequest);
    }
// 将网店及外卖订单转换为小票，处理支付方式、商品折扣与费用

    /**
     * 将外卖订单生成小票
     *
     * @param webOrder 外送订单
     * @param items    小票商品列表
     * @param receipt  挂单信息
     * @return 生成小票结果
     */
    public static Ticket createTicket(ProductOrderAndItems webOrder, List<SdkTicketItem> items, HangReceipt receipt, SdkCashier cashier) {
        // Validation runs first and throws for an invalid DOUYIN_DIANDAN order. A mark number is
        // fetched only when the order is neither an area-plus-table order nor a ZIYING_PLATFORM or
        // DOUYIN_DIANDAN table order, and requestMarkNo may block this thread for up to three
        // seconds. The seven-argument createTicket then fills the items and the ticket, and the
        // code below rewrites amounts by source.
        validateDiandanOrder(webOrder);
        List<SdkTicketPayment> ticketPayments = buildPayments(webOrder);

        if (items == null) {
            items = new ArrayList<>();
        }
        String markNo = "";
        // 堂食桌台订单不生成取餐码
        boolean isInStoreOrder = (webOrder.getRestaurantAreaName() != null && webOrder.getRestaurantTableName() != null);
        boolean isTableOrder = !TextUtils.isEmpty(webOrder.getRestaurantTableName())
                && ("ZIYING_PLATFORM".equals(webOrder.getOrderSource()) || isDouyinDiandan(webOrder.getOrderSource()));

        if (!isInStoreOrder && !isTableOrder) {
            markNo = requestMarkNo(webOrder.getDaySeq(), "", webOrder.getOrderNo(), false);
        }
        webOrder.setMarkNo(markNo);

        // 主要逻辑：将网络订单转换为小票信息
        Ticket ticket = createTicket(webOrder, ticketPayments, items, true, receipt, cashier, markNo);
        // For DOUYIN_DIANDAN this amount is computed from the order; for every other source it is
        // the order's total amount. Non-platform sources that reach the middle branch skip its
        // inner block and keep the amounts the seven-argument createTicket set.
        BigDecimal receivedAmount = getReceivedAmount(webOrder);  // 实收金额

        // buildPayments gives delivery-platform sources, DOUYIN_DIANDAN included, exactly one
        // payment, so index 0 exists in this branch and in the platform branches below.
        if (isDouyinDiandan(webOrder.getOrderSource())) {
            // 抖音点单固定一种支付方式
            ticketPayments.get(0).setAmount(receivedAmount);
            ticket.setTakeMoney(receivedAmount);
            ticket.getSdkTicket().setTotalAmount(receivedAmount);
        } else if (!"JDDJ_MIAOSONG".equals(webOrder.getOrderSource())
                && !"DOUYIN_WAIMAI".equals(webOrder.getOrderSource())
                && !"DOUYIN_HOUR".equals(webOrder.getOrderSource())
                && !"AOXIANG".equals(webOrder.getOrderSource())
                && !"UBER_EATS".equals(webOrder.getOrderSource())
                && !"FOOD_PANDA".equals(webOrder.getOrderSource())
                && !"GRAB_FOOD".equals(webOrder.getOrderSource())
                && !"HUNGRY_PANDA".equals(webOrder.getOrderSource())) {
            // 外卖平台订单按配置把实收金额折算到各商品上（模式3时使用商品原值）
            if (isDeliveryPlatform(webOrder.getOrderSource()) && !AppSettings.deliveryFeeMode.equals("3")) {
                // Null package and shipping fees count as zero in the arithmetic below.
                BigDecimal packageFee = webOrder.getPackageFee(),
                        shippingFee = webOrder.getShippingFee();
                if (packageFee == null) {
                    packageFee = BigDecimal.ZERO;
                }
                if (shippingFee == null) {
                    shippingFee = BigDecimal.ZERO;
                }
                BigDecimal totalAmount = BigDecimal.ZERO,  // 最终总价
                        orderItemTotalAmount = BigDecimal.ZERO,  // 商品原始总金额
                        discountRate = BigDecimal.ZERO;  // 商品折扣率
                BigDecimal ticketDiscountRate = null;  // 整单折扣率，为空时与商品折扣率相同
                // totalAmount starts as the sum of the item amounts and is kept in
                // orderItemTotalAmount before the mode rules change it.
                List<Item> orderItems = webOrder.getOrderItems();
                if (ListUtils.isNotEmpty(orderItems)) {
                    for (Item item : orderItems) {
                        totalAmount = totalAmount.add(ItemAmountUtil.getItemAmount(item));
                    }
                }
                orderItemTotalAmount = totalAmount;
                // A configured percentage scales the item sum; for example, 80 on items worth
                // 50.00 gives 40.00. That percentage also becomes the item discount.
                if (AppSettings.discountRate != null) {
                    // 使用配置的固定折扣率，整单处理
                    totalAmount = totalAmount.multiply(AppSettings.discountRate).divide(MoneyUtil.HUNDRED);
                    discountRate = AppSettings.discountRate;
                } else {
                    // Mode 1: the amount is what the platform pays the shop plus the absolute
                    // service fee, and the rate is that amount over the item sum at five decimals,
                    // times 100. With 40.00 received, a fee of -5.00 and items of 50.00, the
                    // amount is 45.00 and the rate 90.00000.
                    if (AppSettings.deliveryFeeMode.equals("1")) {
                        BigDecimal realTakeMoney = webOrder.getPoiReceive(),
                                deliveryFee = webOrder.getServiceFee().abs();
                        totalAmount = realTakeMoney.add(deliveryFee);
                        if (orderItemTotalAmount.signum() > 0) {
                            discountRate = totalAmount.divide(orderItemTotalAmount, 5, RoundingMode.HALF_UP).multiply(MoneyUtil.HUNDRED);
                        }
                    } else if (AppSettings.deliveryFeeMode.equals("2")) {
                        // Mode 2 splits the rates. With items of 50.00, a package fee of 2.00,
                        // shipping of 3.00 counted in and 44.00 received, the ticket rate is
                        // 4400/55 = 80.00. The item rate uses 44 - 2 - 3 = 39, so 39/50 gives
                        // 78.00000, and the payment stays at 44.00. When shipping is counted, its
                        // fee is also written to the ticket.
                        BigDecimal realTakeMoney = webOrder.getPoiReceive();
                        // 整单折扣：实收金额相对于商品金额加费用的比例
                        BigDecimal orderTotalWithFees = orderItemTotalAmount.add(packageFee);
                        if (AppSettings.shippingFeeIncluded) {
                            orderTotalWithFees = orderTotalWithFees.add(shippingFee);
                        }
                        ticketDiscountRate = orderTotalWithFees.signum() > 0
                                ? realTakeMoney.multiply(MoneyUtil.HUNDRED).divide(orderTotalWithFees, 2, RoundingMode.HALF_UP)
                                : BigDecimal.ZERO;
                        totalAmount = realTakeMoney.subtract(packageFee);
                        if (AppSettings.shippingFeeIncluded) {
                            totalAmount = totalAmount.subtract(shippingFee);
                            ticket.getSdkTicket().setShippingFee(shippingFee);
                        }
                        // 商品折扣率只按扣除费用后的金额计算
                        if (orderItemTotalAmount.signum() > 0) {
                            discountRate = totalAmount.divide(orderItemTotalAmount, 5, RoundingMode.HALF_UP).multiply(MoneyUtil.HUNDRED);
                        }
                        totalAmount = realTakeMoney;
                    } else {
                        // In any other mode the amount is the item sum itself, so a positive sum
                        // gives a rate of 100.00000.
                        if (orderItemTotalAmount.signum() > 0) {
                            discountRate = totalAmount.divide(orderItemTotalAmount, 5, RoundingMode.HALF_UP).multiply(MoneyUtil.HUNDRED);
                        }
                    }
                }
                // Only mode 2 sets a separate whole-ticket rate; in every other mode it equals the
                // item rate.
                if (ticketDiscountRate == null) {
                    ticketDiscountRate = discountRate;
                }
                // The single platform payment and the taken money both carry the final amount,
                // which in mode 2 still includes the package and shipping fees.
                ticketPayments.get(0).setAmount(totalAmount);
                ticket.setTakeMoney(totalAmount);

                BigDecimal orderCostTotalAmount = BigDecimal.ZERO;
                BigDecimal orderProfitTotalAmount = BigDecimal.ZERO;
                BigDecimal usedTotalAmount = BigDecimal.ZERO;
                // Spreads the amount over the ticket lines. A line with no discount detail gets
                // one ENTIRE_DISCOUNT detail: for a line of 20.00, quantity 2 and rate 78, the
                // discount is 20.00 - 15.60 = 4.40, or 2.20 per unit.
                for (int i = 0; i < items.size(); i++) {
                    SdkTicketItem item = items.get(i);
                    item.setDiscount(discountRate);
                    if (item.getDiscountDetails() == null) {
                        SdkDiscountDetail detail = new SdkDiscountDetail();
                        detail.setDiscountRate(discountRate);
                        detail.setDiscountType(DiscountType.ENTIRE_DISCOUNT.name());
                        detail.setDiscountTotalAmount(item.getTotalAmount().subtract(item.getTotalAmount().multiply(discountRate).divide(MoneyUtil.HUNDRED, 2, RoundingMode.HALF_EVEN)));
                        detail.setDiscountAmount(detail.getDiscountTotalAmount().divide(item.getQuantity(), 2, RoundingMode.HALF_EVEN));

                        List<SdkDiscountDetail> discountDetails = new ArrayList<>(1);
                        discountDetails.add(detail);
                        item.setDiscountDetails(discountDetails);
                    }
                    // Each line except the last is rounded to two decimals, half-even, and the
                    // last line takes what is left, so rounding differences end up on it. At rate
                    // 78, with lines of 10.00, 10.00 and 30.00 and 39.00 to spread, the first two
                    // get 7.80 each and the last gets 39.00 - 15.60 = 23.40.
                    if (i < items.size() - 1) {
                        // 除了最后一项，其他都按折扣计算出金额，最后一项使用剩余金额
                        BigDecimal discountItemTotalAmount = item.getTotalAmount().multiply(discountRate).divide(MoneyUtil.HUNDRED, 2, RoundingMode.HALF_EVEN);
                        item.setTotalAmount(discountItemTotalAmount);
                        usedTotalAmount = usedTotalAmount.add(discountItemTotalAmount);
                    } else {
                        // 用总金额减去前面已分摊的金额，使各项之和等于总价
                        BigDecimal lastItemTotalAmount = totalAmount.add(BigDecimal.ZERO);
                        // 模式2时减去打包费（及配送费），只留商品金额
                        if (AppSettings.discountRate == null && AppSettings.deliveryFeeMode.equals("2")) {
                            lastItemTotalAmount = lastItemTotalAmount.subtract(packageFee);
                            if (AppSettings.shippingFeeIncluded) {
                                lastItemTotalAmount = lastItemTotalAmount.subtract(shippingFee);
                            }
                        }
                        item.setTotalAmount(lastItemTotalAmount.subtract(usedTotalAmount));
                    }
                    // 重新计算商品的成本与利润
                    BigDecimal itemCost = item.getBuyPrice().multiply(item.getQuantity());
                    // Cost uses the line's buy price, so profit is the spread amount minus buy
                    // price times quantity. The per-unit discounted price is recomputed from the
                    // new amount at two decimals.
                    BigDecimal profit = item.getTotalAmount().subtract(itemCost);
                    item.setTotalProfit(profit);
                    orderProfitTotalAmount = orderProfitTotalAmount.add(profit);
                    // 折后单价
                    item.setDiscountedSellPrice(item.getTotalAmount().divide(item.getQuantity(), 2, RoundingMode.HALF_EVEN));
                    orderCostTotalAmount = orderCostTotalAmount.add(itemCost);
                }
                // The whole-ticket fields are overwritten after the loop: the total, the
                // ticket-level rate, the summed profit, and a zero service fee.
                SdkTicket sdkTicket = ticket.getSdkTicket();
                sdkTicket.setTotalAmount(totalAmount);
                sdkTicket.setDiscount(ticketDiscountRate);
                sdkTicket.setTotalProfit(orderProfitTotalAmount);
                sdkTicket.setServiceFee(BigDecimal.ZERO);
            }
        } else {
            // 这些平台的实收金额取自支付信息
            BigDecimal totalAmount = BigDecimal.ZERO;
            // For these sources the amount is the sum of the pay records; for example, 30.00 and
            // 12.50 give 42.50. Any source other than HUNGRY_PANDA skips records with no amount.
            List<OrderPayInfo> orderPayInfos = getPayInfos(webOrder);

            // HungryPanda：实收必须来自支付信息，不生成零金额单
            boolean isHungryPandaSource = "HUNGRY_PANDA".equals(webOrder.getOrderSource());
            if (!ListUtils.isNotEmpty(orderPayInfos) && isHungryPandaSource) {
                throw new IllegalStateException("HungryPanda订单缺少实收支付信息，禁止生成零金额销售单，orderNo="
                        + webOrder.getOrderNo());
            }
            if (ListUtils.isNotEmpty(orderPayInfos)) {
                for (OrderPayInfo orderPayInfo : orderPayInfos) {
                    // HungryPanda：pay_amount 为 null 时禁止生成订单
                    if (orderPayInfo == null || orderPayInfo.getPayAmount() == null) {
                        if (isHungryPandaSource) {
                            throw new IllegalStateException("HungryPanda订单实收支付金额为空，禁止生成销售单，orderNo="
                                    + webOrder.getOrderNo());
                        }
                        continue;
                    }
                    totalAmount = totalAmount.add(orderPayInfo.getPayAmount());
                }
            }

            // The sum replaces the order's own total as well as the payment and ticket totals, so
            // later getReceivedAmount calls on this order return it.
            ticketPayments.get(0).setAmount(totalAmount);
            ticket.setTakeMoney(totalAmount);

            webOrder.setTotalAmount(totalAmount);
            SdkTicket sdkTicket = ticket.getSdkTicket();
            sdkTicket.setTotalAmount(totalAmount);
            // Of the sources in this branch, only JDDJ_MIAOSONG, DOUYIN_HOUR and AOXIANG reach the
            // fee display rules.
            if (!"UBER_EATS".equals(webOrder.getOrderSource())
                    && !"DOUYIN_WAIMAI".equals(webOrder.getOrderSource())
                    && !"FOOD_PANDA".equals(webOrder.getOrderSource())
                    && !"GRAB_FOOD".equals(webOrder.getOrderSource())
                    && !"HUNGRY_PANDA".equals(webOrder.getOrderSource())) {
                // 按配置决定是否显示打包费和配送费
                BigDecimal packageFee = webOrder.getPackageFee(),
                        shippingFee = webOrder.getShippingFee();

                // feeDisplayMode clears fees on both the order and the ticket. Values other than 1
                // to 3 fall to the default case, which keeps both fees.
                switch (AppSettings.feeDisplayMode) {
                    case 1:
                        // 不显示配送费
                        shippingFee = null;
                        break;
                    case 2:
                        // 不显示打包费
                        packageFee = null;
                        break;
                    case 3:
                        // 不显示打包费和配送费
                        packageFee = null;
                        shippingFee = null;
                        break;
                    default:
                    case 0:
                        // 显示打包费和配送费
                        break;
                }
                webOrder.setPackageFee(packageFee);
                webOrder.setShippingFee(shippingFee);
                sdkTicket.setPackageFee(packageFee);
                sdkTicket.setShippingFee(shippingFee);
            }
        }
        // 取出附加费金额
        BigDecimal surchargeAmount = BigDecimal.ZERO;
        // Only the first payment with code -506 or -5012 is taken; these are the surcharge lines
        // buildPayments splits off. Its amount becomes the ticket surcharge, or zero when there is
        // none.
        for (SdkTicketPayment payment : ticketPayments) {
            if (payment.getPayMethodCode() == -506 || payment.getPayMethodCode() == -5012) {
                surchargeAmount = payment.getAmount();
                break;
            }
        }
        ticket.setSurchargeAmount(surchargeAmount);

        // 计算会员奖励积分
        BigDecimal rewardPoint = computeRewardPoint(webOrder);
        ticket.setCustomerRewardPoint(rewardPoint);

        return ticket;
    }

    /**
     * 按订单类型选择对应的打印配置
     *
     * @param packageType 订单类型
     * @param pickUpTime  取餐时间
     * @return 配置结果
     */
    public static boolean isValidForDate(int packageType, Date pickUpTime) {
        // Package types 1 and 2, and type 3 with a pick-up time, follow the takeout receipt
        // setting. Type 3 without a time, and any other type, follow the in-store setting.
        if ((packageType == 1) || (packageType == 2) || ((packageType == 3) && (pickUpTime != null))) {
            return PosSettings.isTakeOutOrderPrintReceipt();
        } else {
            return PosSettings.isInStoreOrderPrintReceipt();
        }
    }

    /**
     * 解析 long，空字符串或无法解析时返回 0
     *
     * @param id id
     * @return long
     */
    public static long parseLongOrZero(String id) {
        // For example, "42" gives 42, while "12a" or a value beyond the long range gives 0.
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * @param order 订单
     * @param type  0、3 通知后厨接单，1 通知订单无效
     */
    public static void notifyForwardOrder(ProductOrderAndItems order, int type) {
        // Sends nothing unless FeatureSwitch.isEnabled() is true. Types 0 and 3 send the kitchen
        // notice keyed by order number, and type 1 sends the invalid notice keyed by order id.
        // Types such as 6, used by reverseWebOrder, send nothing.
        if (FeatureSwitch.isEnabled()) {
            ForwardBody requestBody = null;
            if (type == 0 || type == 3) {
                requestBody = new ForwardBody(NoticeType.WebOrderOfferKitchenV2.getValue(), order.getOrderNo());
            }
            if (type == 1) {
                requestBody = new ForwardBody(NoticeType.WebOrderInvalid.getValue(), order.getId());
            }
            if (requestBody != null) {
                ForwardRequest request = new ForwardRequest(JsonUtil.getGson().toJson(requestBody));
                ConnectionManager.getInstance().sendRequest(request);
            }
        }
    }

    /**
     * Delivery-platform sources get exactly one payment, whose amount is the received amount,
     * chosen in this order: DOUYIN_DIANDAN, HUNGRY_PANDA, cash on delivery (payType 1), AOXIANG
     * with pay records, per-source defaults when the payment method is empty, and otherwise
     * fillPayMethod. Other sources get one payment per pay record, or a single payment mapped from
     * the payment method name when there are no records.
     */
    public static List<SdkTicketPayment> buildPayments(ProductOrderAndItems webOrder) {
        List<SdkTicketPayment> payments = new ArrayList<>(1);
        String orderSource = webOrder.getOrderSource();
        if (isDeliveryPlatform(orderSource)) {
            SdkTicketPayment payment = new SdkTicketPayment();

            if (isDouyinDiandan(orderSource)) {
                RamStatic.checkDouyinConflict();
                // 设置抖音点单
                payment.setPayMethod("抖音点单");
                payment.setName("抖音点单");
                payment.setPayMethodCode(-1);
            } else if ("HUNGRY_PANDA".equals(orderSource)) {
                payment.setPayMethod("HungryPanda外卖");
                payment.setPayMethodCode(-4018);
            } else if (webOrder.getPayType() == 1) {
                // 货到付款，默认是现金支付
                webOrder.setPaymentMethod("Cash");
                // As a side effect the order's own paymentMethod is rewritten to Cash, which the
                // seven-argument createTicket later copies to the ticket.
                payment.setPayMethod("货到付款");
                payment.setPayMethodCode(6);
            } else if ("AOXIANG".equals(orderSource) && fillPaymentMethod(webOrder, payment)) {
                // 支付方式已由 fillPaymentMethod 填好
            } else if (TextUtils.isEmpty(webOrder.getPaymentMethod())) {
                // 支付方式为空时按订单来源设置默认支付方式
                if ("MEITUAN_WAIMAI".equals(orderSource)) {
                    payment.setPayMethod("美团外卖");
                    payment.setPayMethodCode(39);
                } else if ("ELEME_WAIMAI".equals(orderSource)) {
                    payment.setPayMethod("饿了么外卖");
                    payment.setPayMethodCode(40);
                } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
                    payment.setPayMethod("口碑外卖");
                    payment.setPayMethodCode(-193);
                } else if ("ELEBE_WAIMAI".equals(orderSource)) {
                    payment.setPayMethod("饿百零售");
                    payment.setPayMethodCode(-1014);
                } else if ("JDDJ_MIAOSONG".equals(orderSource)) {
                    payment.setPayMethod("京东秒送");
                    payment.setPayMethodCode(-1666);
                } else if ("DOUYIN_HOUR".equals(orderSource)) {
                    payment.setPayMethod("抖音小时达");
                    payment.setPayMethodCode(-1700);
                } else if ("DOUYIN_WAIMAI".equals(orderSource)) {
                    payment.setPayMethod("抖音外卖（随心团）");
                    payment.setPayMethodCode(-30000);
                } else if ("AOXIANG".equals(orderSource)) {
                    payment.setPayMethod("翱象");
                    payment.setPayMethodCode(68);
                } else if ("UBER_EATS".equals(orderSource)) {
                    payment.setPayMethod("优步外卖");
                    payment.setPayMethodCode(-1701);
                } else if ("FOOD_PANDA".equals(orderSource)) {
                    payment.setPayMethod("FoodPanda外卖");
                    payment.setPayMethodCode(-1702);
                } else if ("GRAB_FOOD".equals(orderSource)) {
                    payment.setPayMethod("GrabFood外卖");
                    payment.setPayMethodCode(-1705);
                } else if ("HUNGRY_PANDA".equals(orderSource)) {
                    // HungryPanda 支付方式
                    payment.setPayMethod("HungryPanda外卖");
                    payment.setPayMethodCode(-4018);
                } else {
                    // Platform sources without a case of their own, such as BAIDU_WAIMAI and
                    // sources with the dashed prefix, fall back to fillPayMethod with code 41.
                    fillPayMethod(webOrder, payment, "百度外卖", 41);
                }
            } else {
                // A non-empty payment method name on a platform order is ignored; only the order's
                // pay code or the -20001 default decides.
                fillPayMethod(webOrder, payment, "在线支付", -20001);
            }

            payment.setAmount(getReceivedAmount(webOrder));
            payments.add(payment);
        } else {
            // Pay records become payments. A record whose payment equals one already in the list,
            // as SdkTicketPayment.equals decides, adds its amount to that payment. New payments
            // are inserted at the front, and split-off surcharges are appended at the end.
            List<OrderPayInfo> payInfos = getPayInfos(webOrder);
            if (ListUtils.isNotEmpty(payInfos)) {
                for (OrderPayInfo payInfo : payInfos) {
                    SdkTicketPayment payment = new SdkTicketPayment();
                    int payMethodCode = payInfo.getPayMethodCode();
                    // 实收金额
                    BigDecimal payAmount = payInfo.getPayAmount();
                    // Codes -501 and -1633 have their surcharge split out. A record of 105.00 with
                    // a surcharge of 5.00 gives a 100.00 payment plus a separate 5.00 payment,
                    // coded -5012 for -501 or -506 for -1633. createTicket later reads these two
                    // codes back as the surcharge.
                    if (payMethodCode == -501 || payMethodCode == -1633) {
                        if (payInfo.getSurchargeAmount() != null) {
                            // 附加费拆成单独的一项支付
                            payAmount = payAmount.subtract(payInfo.getSurchargeAmount());
                            SdkTicketPayment surPayment = new SdkTicketPayment();
                            surPayment.setAmount(payInfo.getSurchargeAmount());
                            if (payMethodCode == -501) {
                                surPayment.setPayMethodCode(-5012);
                                surPayment.setPayMethod("Card Surcharge");
                                surPayment.setName("Card Surcharge");
                            } else {
                                surPayment.setPayMethodCode(-506);
                                surPayment.setPayMethod("Adyen Online Surcharge");
                                surPayment.setName("Adyen Online Surcharge");
                                // Only in the -1633 case does the main payment get the record's
                                // order number as its local order number.
                                payment.setLocalOrderNo(payInfo.getOrderNo());
                            }
                            payments.add(surPayment);
                        }
                    }
                    payment.setAmount(payAmount);
                    payment.setPayMethodCode(payInfo.getPayMethodCode());
                    // 没有名字的支付方式都记为在线支付
                    if (payInfo.getPayMethodName() == null) {
                        // A record without a method name also has its copied code replaced by
                        // -1048.
                        payment.setPayMethod("在线支付");
                        payment.setPayMethodCode(-1048);
                    } else {
                        payment.setName(payInfo.getPayMethodName());
                        payment.setPayMethod(payInfo.getPayMethodName());
                    }
                    payment.setExternalOrderNo(payInfo.getExtendOrderNo());
                    payment.setCouponFee(payInfo.getCouponFee());
                    // The merge adds payAmount, which is the amount after any surcharge was
                    // removed.
                    if (payments.contains(payment)) {
                        SdkTicketPayment sdkTicketPayment = payments.get(payments.indexOf(payment));
                        sdkTicketPayment.setAmount(sdkTicketPayment.getAmount().add(payAmount));
                    } else {
                        payments.add(0, payment);
                    }
                }
            } else {
                // Without pay records, the method name maps case-insensitively to fixed codes. An
                // unknown name goes through fillPayMethod with -20000, and an empty one is first
                // renamed 网店在线支付.
                String payMethod = webOrder.getPaymentMethod();
                SdkTicketPayment payment = new SdkTicketPayment();
                if ("Cash".equalsIgnoreCase(payMethod)) {
                    payment.setPayMethod("货到付款");
                    payment.setPayMethodCode(6);
                } else if ("CustomerBalance".equalsIgnoreCase(payMethod)) {
                    payment.setPayMethod("网店会员储值");
                    payment.setPayMethodCode(7);
                } else if ("AliPay".equalsIgnoreCase(payMethod) || "FastAliPay".equalsIgnoreCase(payMethod)) {
                    // 普通支付宝与免密支付使用同一种
                    payment.setPayMethod("网店支付宝");
                    payment.setPayMethodCode(8);
                } else if ("Wxpay".equalsIgnoreCase(payMethod)) {
                    payment.setPayMethod("网店微信");
                    payment.setPayMethodCode(17);
                } else if ("购物卡".equalsIgnoreCase(payMethod)) {
                    payment.setPayMethod(ManagerApp.getInstance().getString(R.string.pay_type_shopping_card));
                    payment.setPayMethodCode(19);
                } else {
                    if (TextUtils.isEmpty(payMethod)) {
                        payMethod = "网店在线支付";
                    }
                    fillPayMethod(webOrder, payment, payMethod, -20000);
                }
                if (TextUtils.isEmpty(payMethod) && "ZIYING_PLATFORM".equals(webOrder.getOrderSource())) {
                    payment.setPayMethod(ManagerApp.getInstance().getString(R.string.order_source_ziying_platform_pay));
                    payment.setPayMethodCode(-1048);
                }
                // Whichever branch chose the method, the amount is the received amount of the
                // whole order.
                payment.setAmount(getReceivedAmount(webOrder));
                payments.add(payment);
            }
        }
        return payments;
    }


    /**
     * Picks the unit sell price of an order item. DOUYIN_DIANDAN needs a non-null, non-negative
     * productEShopSellPrice and throws otherwise; HUNGRY_PANDA takes that price when present. The
     * other delivery platforms outside the listed exceptions divide total by quantity at two
     * decimals, half-up, so 10.00 for 3 gives 3.33. Everything else takes a positive
     * productEShopSellPrice, then the local sell price by product uid. In the division case a zero
     * quantity makes BigDecimal.divide throw ArithmeticException.
     */
    public static BigDecimal resolveItemPrice(String orderSource, Item orderItem) {
        if (isDouyinDiandan(orderSource)) {
            // 抖音点单直接使用零售原价
            BigDecimal sellPrice = orderItem.getProductEShopSellPrice();
            // 原价为空或小于0时视为异常数据
            if (sellPrice == null || sellPrice.signum() < 0) {
                throw new IllegalStateException("抖音团购在线点单商品原价无效，barcode="
                        + orderItem.getProductBarcode());
            }
            return sellPrice;
        }
        if ("HUNGRY_PANDA".equals(orderSource) && orderItem.getProductEShopSellPrice() != null) {
            // HungryPanda：优先使用 productEshopSellPrice
            return orderItem.getProductEShopSellPrice();
        }
        if (isDeliveryPlatform(orderSource)
                && !"JDDJ_MIAOSONG".equals(orderSource)
                && !"DOUYIN_WAIMAI".equals(orderSource)
                && !"DOUYIN_HOUR".equals(orderSource)
                && !"AOXIANG".equals(orderSource)
                && !"UBER_EATS".equals(orderSource)
                && !"FOOD_PANDA".equals(orderSource)
                && !"GRAB_FOOD".equals(orderSource)
                && !"HUNGRY_PANDA".equals(orderSource)) {
            // 其他外卖平台使用总金额除以数量
            return orderItem.getProductTotalAmount().
                    divide(orderItem.getProductQuantity(), 2, RoundingMode.HALF_UP);
        }
        if (orderItem.getProductEShopSellPrice() != null &&
                orderItem.getProductEShopSellPrice().compareTo(BigDecimal.ZERO) > 0) {
            return orderItem.getProductEShopSellPrice();
        }
        return ProductTable.getInstance().findSellPrice(orderItem.getProductUid());
    }

    /**
     * 解析 HungryPanda discountTypes JSON 字符串为 SdkDiscountDetail 列表
     *
     * @param discountTypesJson JSON 数组字符串
     * @return 折扣详情列表，为空或解析失败返回 null
     */
    private static List<SdkDiscountDetail> parseDiscountDetails(String discountTypesJson) {
        // createTicketItem calls this for every source, not only HUNGRY_PANDA. Any parse failure
        // is logged and yields null, so the caller keeps the item's numeric discount and sets no
        // details.
        if (TextUtils.isEmpty(discountTypesJson)) {
            return null;
        }
        try {
            Type listType = new TypeToken<List<SdkDiscountDetail>>() {}.getType();
            return JsonUtil.getGson().fromJson(discountTypesJson, listType);
        } catch (Exception e) {
            AppLogger.error("解析 HungryPanda discountTypes 失败，沿用商品数值折扣", e);
            return null;
        }
    }
// Turns web orders into tickets, ticket items and package items, and prints web order tickets.

    /**
     * 把网单转成 {@link Ticket}：解析导购，逐个商品转 {@link SdkTicketItem}，
     * 再组装 {@link SdkTicket} 与 {@link Ticket}。
     *
     * @param webOrder             网单，为空时返回 null
     * @param sdkTicketPayments    支付明细
     * @param sdkTicketItems       输出参数：转出的明细行
     * @param isAdded              为 true 时从数据库取客户并使用当前时间
     * @param rechargeCard         挂单，取其人数
     * @param remarkCustomerWaiter 收银员，为空时使用当前登录收银员
     * @param markMap              无桌台信息时使用的标记号
     */
    public static Ticket createTicket(
            ProductOrderAndItems webOrder,
            List<SdkTicketPayment> sdkTicketPayments,
            List<SdkTicketItem> sdkTicketItems,
            boolean isAdded,
            HangReceipt rechargeCard,
            SdkCashier remarkCustomerWaiter,
            String markMap
    ) {
        // A null order gives a null ticket, which printRefundTickets checks for.
        if (webOrder == null) {
            return null;
        }

        // The guider is the one in RamStatic.guiders whose uid matches the order's guiderUid.
        // Failing that, it is a guider with uid 0 and a fixed creation time when sale guiders are
        // off, or the selling state's default guider when they are on. The list therefore holds
        // exactly one entry, which is later read as guiders.get(0).
        List<SdkGuider> guiders = new ArrayList<>(1);
        Long guiderUid = webOrder.getGuiderUid();
        if (guiderUid != null && guiderUid != 0) {
            for (SdkGuider guider : RamStatic.guiders) {
                if (guider.getUid() == guiderUid) {
                    guiders.add(guider);
                    break;
                }
            }
        }
        if (guiders.size() == 0) {
            if (!AppSettings.saleGuiderEnabled) {
                //不支持导购，设置成0L
                SdkGuider sdkGuider = new SdkGuider(0L);
                sdkGuider.setCreatedDatetime("1970-01-01 00:00:00");
                guiders.add(sdkGuider);
            } else {
                guiders.add(RamStatic.sdkUserState.state.defaultGuider);
            }
        }
        BigDecimal profit = BigDecimal.ZERO;
        // Walks the expanded sell items, which buildSellItems may have split into sub-items and
        // tagged with package data. Items in state 2 and items with non-positive quantities are
        // left off the ticket.
        for (Item item : buildSellItems(webOrder)) {
            if (item.getState() == 2) {
                continue;
            }
            if (item.getProductQuantity().signum() <= 0) {
                AppLogger.getInstance().log("createTicketData网单商品数量=0但不是退回状态，网单号：" + webOrder.getWebOrderNo() + "，商品：" + item.getProductName() + "，条码：" + item.getProductBarcode());
                continue;
            }
            SdkTicketItem ticketItem = createTicketItem(webOrder, item, guiders);
            // The item's own pass product uid wins. Otherwise, for orders with a customer, the uid
            // comes from the matching product in the current selling state.
            if (item.getAppliedCustomerPassProductUid() > 0) {
                // 指定抵扣档
                ticketItem.setPromotionPassProductUid(item.getAppliedCustomerPassProductUid());
            } else if (webOrder.getCustomerId() != null) {
                ticketItem.setPromotionPassProductUid(getPromotionPassProductUid(item.getProductUid()));
            }
            // Profit is added once per item, before any serial-number split.
            profit = profit.add(ticketItem.getTotalProfit());
            List<String> sns = item.getProductSns();
            // With two or more serial numbers, the line is cloned into one line per serial. Each
            // clone has quantity 1 and an even share of amount and profit at nine decimals: 30.00
            // with three serials gives three lines of 10.000000000, each with a new uid.
            if (ListUtils.isNotEmpty(sns) && sns.size() > 1) {
                // 多个序列号时按序列号拆成数量为1的明细
                BigDecimal divisor = new BigDecimal(sns.size());
                for (String sn : sns) {
                    try {
                        SdkTicketItem ti = (SdkTicketItem) ticketItem.clone();
                        ti.setQuantity(BigDecimal.ONE);
                        ti.setTotalAmount(ticketItem.getTotalAmount().divide(divisor, 9, RoundingMode.HALF_UP));
                        ti.setTotalProfit(ticketItem.getTotalProfit().divide(divisor, 9, RoundingMode.HALF_UP));
                        ti.setUid(MoneyUtil.generateUid());
                        List<String> snsList = new ArrayList<>(1);
                        snsList.add(sn);
                        ti.setProductSns(snsList);
                        sdkTicketItems.add(ti);
                    } catch (CloneNotSupportedException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                ticketItem.setProductSns(sns);
                sdkTicketItems.add(ticketItem);
            }
            // Only batches with a positive quantity become batch costs, each carrying the quantity
            // setQty left on the batch.
            List<SdkProductBatch> batches = item.getProductBatches();
            if (ListUtils.isNotEmpty(batches)) {
                List<ProductBatchCost> costs = new ArrayList<>();
                for (SdkProductBatch batch : batches) {
                    if (batch.getQty().compareTo(BigDecimal.ZERO) > 0) {
                        ProductBatchCost cost = new ProductBatchCost();
                        cost.setBatchNo(batch.getProductBatch().getBatchNo());
                        cost.setBatchUid(batch.getProductBatch().getUid());
                        cost.setCost(batch.getQty());
                        cost.setProductUid(item.getProductUid());
                        costs.add(cost);
                    }
                }
                ticketItem.setBatchCosts(costs);
            }
        }


        // For a numeric order number, the ticket uid is derived from it (see
        // getTicketUidFromOrderNo), so the same order maps to the same uid on every build.
        SdkTicket sdkTicket = new SdkTicket(getTicketUidFromOrderNo(webOrder.getOrderNo()));
        // A null remarkCustomerWaiter falls back to the logged-in cashier, which needs
        // RamStatic.cashierData to be set. The ticket gets cashier.deepCopy() with its auth list
        // replaced by an empty one.
        SdkCashier cashier = remarkCustomerWaiter == null ? RamStatic.cashierData.getLoginCashier() : remarkCustomerWaiter;
        if(cashier!=null) {
            SdkCashier deepCopy = cashier.deepCopy();
            deepCopy.setSdkCashierAuths(new ArrayList<>());
            sdkTicket.setSdkCashier(deepCopy);
        }
        SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        // For a ticket being added at checkout, the customer comes from the stored TicketCustomer
        // for this order number, or is a customer with id 0, and the time is now. For preview and
        // print tickets, the customer is rebuilt from the order fields and the order's own time is
        // used.
        if (isAdded) {
            List<TicketCustomer> dbCustomers = TicketCustomerDao.getInstance().query("sn=?", new String[]{webOrder.getOrderNo()});
            SdkCustomer dbTicketCustomer = dbCustomers.size() > 0 ? dbCustomers.get(0).getSdkCustomer() : null;
            if (dbTicketCustomer != null) {
                sdkTicket.setSdkCustomer(dbTicketCustomer);
            } else {
                dbTicketCustomer = new SdkCustomer(0);
                dbTicketCustomer.setCreatedDate("1970-01-01 00:00:00");
                sdkTicket.setSdkCustomer(dbTicketCustomer);

            }
            sdkTicket.setDatetime(DateUtils2.getNowDateTime());
        } else {
            SdkCustomer customer = new SdkCustomer(webOrder.getCustomerId() != null ? webOrder.getCustomerId() : 0);
            customer.setNumber(webOrder.getCustomerNumber());
            customer.setName(webOrder.getCustomerName());
            customer.setTel(webOrder.getCustomerTel());
            customer.setMoney(webOrder.getCustomerMoneyAfterPayment());
            customer.setAddress(webOrder.getCustomerAddress());
            sdkTicket.setSdkCustomer(customer);
            if (webOrder.getDatetime() != null) {
                String datetime = smf.format(webOrder.getDatetime());
                sdkTicket.setDatetime(datetime);
            }
        }
        sdkTicket.setDiscount(resolveDiscount(webOrder));
        sdkTicket.setLocked(0);
        sdkTicket.setRefund(0);
        sdkTicket.setReversed(0);
        sdkTicket.setWebOrderNo(webOrder.getOrderNo());
        sdkTicket.setOrderId(webOrder.getId());
        // The total is the received amount; the four-argument createTicket may overwrite it
        // afterwards.
        sdkTicket.setTotalAmount(getReceivedAmount(webOrder));
        sdkTicket.setRounding(new BigDecimal(0));
        sdkTicket.setTotalProfit(profit);
        sdkTicket.setSpendOutStore(1);
        // Shipping fee is copied only for non-platform sources; for platforms the callers' fee
        // rules handle it.
        if(!isDeliveryPlatform(webOrder.getOrderSource())) {
            sdkTicket.setShippingFee(webOrder.getShippingFee());
        }
        String orderSource = webOrder.getOrderSource();
        // Only checkout tickets get a generated serial and print tickets carry an empty one, while
        // ZIYING_WHOLESALE always uses the order number.
        if (isAdded) {
            sdkTicket.setSn(OrderHelper.generateTicketSn(false, webOrder.getOrderSource(), webOrder.getWebOrderNo()));
        } else {
            sdkTicket.setSn("");
        }
        if("ZIYING_WHOLESALE".equals(orderSource)){
            sdkTicket.setSn(webOrder.getOrderNo());
        }
        // HUNGRY_PANDA tickets get no payment method name and DOUYIN_DIANDAN gets a fixed one;
        // other sources copy the order's.
        String payMethod = null;
        if(isDouyinDiandan(orderSource)){
            payMethod = "抖音点单";
        } else if ("HUNGRY_PANDA".equals(orderSource)) {
            payMethod = null;
        } else {
            payMethod = webOrder.getPaymentMethod();
        }
        sdkTicket.setPayMethod(payMethod);
        for (SdkTicketItem t : sdkTicketItems) {
            t.setSdkTicket(sdkTicket);
        }
        // The mark is area.table when both names exist, the bare table name for ZIYING_PLATFORM
        // and DOUYIN_DIANDAN table orders, and otherwise the markMap argument. Writing it back to
        // the order lets resolveOrderMark reuse it later without asking the network.
        String tableNo;
        if (webOrder.getRestaurantAreaName() != null && webOrder.getRestaurantTableName() != null) {
            tableNo = webOrder.getRestaurantAreaName() + "." + webOrder.getRestaurantTableName();
        } else if (!TextUtils.isEmpty(webOrder.getRestaurantTableName()) && ("ZIYING_PLATFORM".equals(orderSource) || isDouyinDiandan(orderSource))) {
            tableNo = webOrder.getRestaurantTableName();
        } else {
            tableNo = markMap;
        }
        webOrder.setMarkNo(tableNo);
        // 订单外卖类型
        boolean isDeliveryPlatform = isDeliveryPlatform(orderSource);
        // Platform orders map to KOUBEI_ORDER for KOUBEI_WAIMAI, to INSTORE_ORDER when
        // deliveryType is 2, and otherwise to TAKEOUT_ORDER. DOUYIN_DIANDAN and non-platform
        // orders go through toSdkDeliveryType.
        if (isDeliveryPlatform) {
            if (isDouyinDiandan(orderSource)) {
                sdkTicket.setSdkTicketDeliveryType(toSdkDeliveryType(webOrder.getDeliveryType()));
            } else if ("KOUBEI_WAIMAI".equals(orderSource)) {
                sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.KOUBEI_ORDER.getSdkTicketDeliveryType());
            } else {
                Integer deliveryType = webOrder.getDeliveryType();
                if (deliveryType != null && deliveryType == 2) {
                    sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.INSTORE_ORDER.getSdkTicketDeliveryType());
                } else {
                    sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType());
                }
            }
        } else {
            sdkTicket.setSdkTicketDeliveryType(toSdkDeliveryType(webOrder.getDeliveryType()));
        }
        // The people count comes from the hang receipt when one is given.
        if (rechargeCard != null) {
            sdkTicket.setPeopleNum(rechargeCard.getCnt());
        }
        sdkTicket.setServiceFee(webOrder.getServiceFee());

        sdkTicket.setDeliveryTime(webOrder.getReservationTime());

        // The original tax fee is zero with tax enabled and null without it.
        if (AppSettings.taxFeeEnabled) {
            sdkTicket.setTaxFeeOrign(BigDecimal.ZERO);
        }else {
            sdkTicket.setTaxFeeOrign(null);
        }
        Ticket ticket = new Ticket(sdkTicket, sdkTicket.getTotalAmount(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 1, -999);

        ItemAmountUtil.fillTicketFromOrder(ticket, webOrder, isAdded);

        ticket.setMarkNO(tableNo);
        ticket.setPaymentMethod(payMethod);
        ticket.setSdkTicketpayments(sdkTicketPayments);
        ticket.setCustomerRewardPoint(BigDecimal.ZERO);
        // The remark starts with the source label from getOrderSourceDisplayName(subOrderSource,
        // platType), followed by two spaces and the comment.
        ticket.setRemark(getOrderSourceDisplayName(webOrder.getSubOrderSource(), webOrder.getPlatType()) + "  " + (webOrder.getComment() != null ? webOrder.getComment() : ""));
        ticket.setSdkGuider(guiders.get(0));
        ticket.setSaleGuiderList(SaleGuiderHelper.toSaleGuiders(guiders));
        // The lookup by names returns a copy of the table, or nothing when no area matches, in
        // which case no table is set.
        List<SdkRestaurantArea> areas = findRestaurantAreasByName(webOrder.getRestaurantAreaName());
        SdkRestaurantTable table = findTableByName(webOrder.getRestaurantTableName(), areas);
        if (table != null) {
            ticket.setSdkRestaurantTables(Arrays.asList(table));
        }
        // Card costs and subsidies come from getPayInfos, so DOUYIN_DIANDAN uses its original pay
        // records.
        setCardCosts(ticket, getPayInfos(webOrder));
        attachSubsidies(ticket, webOrder);

        // Weight-refund amounts are taken off the matching payments for every source except
        // DOUYIN_DIANDAN.
        if (!TakeOutOrderHelper.isDouyinDiandan(webOrder.getOrderSource())) {
            applyWeightRefund(webOrder, sdkTicketPayments);
        }

        // A refund note is computed only when the order has a comment. When the weight refund is
        // in state 3 and the comment lacks the refund marker, the note is appended to the remark
        // after a semicolon.
        String refundNote = webOrder.getComment();
        if (refundNote != null) {
            refundNote = buildRefundNote(webOrder.getWeightRefundRequest(), webOrder.getComment());
        }
        if (refundNote != null) {
            String originRemark = ticket.getRemark();
            if (StringUtil.isNullOrEmpty(originRemark)) {
                ticket.setRemark(refundNote);
            } else {
                ticket.setRemark(originRemark + ";" + refundNote);
            }
        }

        // 预约时间
        ticket.setReservationTime(webOrder.getReservationTimeStr());
        // 核销订单
        ticket.setVerificationOrder(webOrder.isVerificationOrder);
        //祝福
        ticket.setGreetings(webOrder.getGreetings());
        return ticket;
    }

    /**
     * 换算商品单价：
     *  - 外卖平台：商品总额 / 商品数量；
     *  - 否则依次取大于 0 的 eshopSellPrice、productEShopSellPrice；
     *  - 都没有时返回本地售价。
     */
    public static BigDecimal getItemUnitPrice(String orderSource, Item item) {
        // Unlike resolveItemPrice, every delivery platform divides total by quantity here, and
        // eshopSellPrice is tried before productEShopSellPrice. A zero quantity makes the division
        // throw.
        if (isDeliveryPlatform(orderSource)) {
            return item.getProductTotalAmount().divide(item.getProductQuantity(), 2, RoundingMode.HALF_UP);
        }
        if (item.getEshopSellPrice() != null && item.getEshopSellPrice().compareTo(BigDecimal.ZERO) > 0) {
            return item.getEshopSellPrice();
        }
        if (item.getProductEShopSellPrice() != null && item.getProductEShopSellPrice().compareTo(BigDecimal.ZERO) > 0) {
            return item.getProductEShopSellPrice();
        }
        return ProductTable.getInstance().findSellPrice(item.getProductUid());
    }

    /**
     * Builds one ticket line. The product comes from the local table by barcode, or is a new
     * SdkProduct marked with attribute2 "y" and given a fresh uid when the item has none. Its
     * name, barcode and sell price are overwritten from the order. The line takes quantity,
     * discount, totals, attributes, guiders, scene rules and package data from the item.
     */
    private static SdkTicketItem createTicketItem(ProductOrderAndItems order, Item item, List<SdkGuider> guiders) {

        String orderSource = order.getOrderSource();
        SdkProduct product = ProductTable.getInstance().searchOneRow("barcode=?", new String[]{item.getProductBarcode() + ""});
        if (product == null) {
            long productUid = item.getProductUid();
            if (productUid == 0) {
                productUid = MoneyUtil.generateUid();
            }
            product = new SdkProduct(productUid);
            product.setBuyPrice(item.getProductBuyPrice());
            product.setAttribute2("y");
        }
        BigDecimal sellPrice = resolveItemPrice(orderSource, item);
        product.setName(item.getProductName());
        product.setBarcode(item.getProductBarcode());
        product.setSellPrice(sellPrice);
        product.setCustomerPrice(item.getCustomerPrice());
        product.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
        if (item.getCustomerPoint() != null) {
            product.setIsPoint(item.getCustomerPoint() ? 1 : 0);
        }

        SdkTicketItem ticketItem = new SdkTicketItem(MoneyUtil.generateUid());
        ticketItem.setKitchenOrderItemUid(item.getId());
        ticketItem.setBuyPrice(product.getBuyPrice());
        ticketItem.setName(product.getName());
        ticketItem.setCustomerDiscount(item.getCustomerDiscount());
        ticketItem.setCustomerPrice(item.getCustomerPrice());
        // 解析折扣原因
        List<SdkDiscountDetail> discountDetails = parseDiscountDetails(item.getDiscountTypes());
        // The line discount is the item discount, or for HUNGRY_PANDA the product of its detail
        // rates (see computeItemDiscount).
        ticketItem.setDiscount(computeItemDiscount(order.getOrderSource(), item, discountDetails));
        ticketItem.setIsCustomerDiscount(item.getIsCustomerDiscount() ? 1 : 0);
        if (item.getCustomerPoint() != null) {
            ticketItem.setIsCustomerPoint(item.getCustomerPoint() ? 1 : 0);
        }
        ticketItem.setQuantity(item.getProductQuantity());
        ticketItem.setSdkProduct(product);
        ticketItem.setSellPrice(sellPrice);
        // The discounted price is the raw product total over quantity at two decimals, half-even,
        // while the line total comes from ItemAmountUtil.getItemTotalAmount. Both expect a
        // non-zero quantity, which the seven-argument createTicket ensures by skipping other
        // items.
        ticketItem.setDiscountedSellPrice(item.getProductTotalAmount().divide(item.getProductQuantity(), 2, RoundingMode.HALF_EVEN));
        ticketItem.setTotalAmount(ItemAmountUtil.getItemTotalAmount(item));
        ticketItem.setTotalProfit(item.getProductTotalProfit());

        // 营业员
        if (AppSettings.saleGuiderEnabled) {
            Product saProduct = new Product(product, item.getProductQuantity());
            saProduct.setUid(item.getId());
            ticketItem.setSdkSaleGuiders(SaleGuiderHelper.toSaleGuiders(guiders));
        } else {
            ticketItem.setSdkGuiders(guiders);
        }

        ticketItem.setProductAttribute1(product.getAttribute1());
        ticketItem.setProductAttribute2(product.getAttribute2());
        ticketItem.setSdkProductAttributes(TakeOutOrderHelper.buildProductAttributes(item, false));

        //税和服务费
        ticketItem.setTaxFee(BigDecimal.ZERO);
        ticketItem.setServiceFee(BigDecimal.ZERO);

        if (ListUtils.isNotEmpty(discountDetails)) {
            ticketItem.setDiscountDetails(discountDetails);
        }


        //对应云端商品生产日期和保质期
        ticketItem.setProductionDate(product.getProductionDate());
        ticketItem.setShelfLife(product.getShelfLife());

        ticketItem.setSdkCustomerPassProductCost(TakeOutOrderHelper.buildCustomerPassProductCost(item));

        // 外卖订单明细编号
        ticketItem.setProductOrderItemId(item.getId());

        TicketItemRelateRealProduct relateRealProduct = buildRealProductRelation(order, item);
        if (relateRealProduct != null) {
            ticketItem.setRealProduct(relateRealProduct);
        }

        // Gson returns null for a null string, so items without scene rules get a null list.
        ticketItem.setMatchSceneMarketingRuleList((ArrayList<MatchSceneMarketingRule>) JsonUtil.getGson().fromJson(item.getSceneMarketingRule(), new TypeToken<ArrayList<MatchSceneMarketingRule>>() {
        }.getType()));
        ticketItem.setGroupUId(item.getGroupUId());
        ticketItem.setGroupBatchUId(item.getGroupBatchUId());
        ticketItem.setTicketItemPackage(item.getTicketItemPackage());
        ticketItem.setCartId(item.getCartId());
        ticketItem.setTakeAwayNum(item.getTakeAwayNum());

        //售价（售价的总额）
        ticketItem.setSellAmount(ItemAmountUtil.getSellAmount(ticketItem));

        // Side effect on shared state: when a selling state exists, the order's delivery type sets
        // RamStatic.sdkUserState.state.diningMode. Types 0 and 4 give 3, 1 gives 1, 2 gives 2, and
        // other values leave it unchanged. This happens for every line of every converted order,
        // print-only tickets included.
        SellingManager sellingManager = RamStatic.sdkUserState;
        if (sellingManager != null && sellingManager.state != null) {
            int type = order.getDeliveryType() == null ? -1 : order.getDeliveryType();
            switch (type) {
                case 0: {
                    RamStatic.sdkUserState.state.diningMode = 3;
                    break;
                }
                case 1: {
                    RamStatic.sdkUserState.state.diningMode = 1;
                    break;
                }
                case 2: {
                    RamStatic.sdkUserState.state.diningMode = 2;
                    break;
                }
                case 4: {
                    RamStatic.sdkUserState.state.diningMode = 3;
                    break;
                }
                default: {
                    break;
                }
            }
            ticketItem.setCaseProductDiningMode(product.getCaseProductDiningMode());
        }

        // Adds the price-difference refund remark when a weight-refund item names this line.
        setRefundRemark(order.getProductOrderWeightRefundRequestItemList(), item, ticketItem);
        return ticketItem;
    }

    /**
     * 称重商品（attribute9 为 "3"）按实际称重数量关联到组合商品的第一个扣减子商品，
     * 没有称重信息或组合明细时返回 null。
     */
    private static TicketItemRelateRealProduct buildRealProductRelation(ProductOrderAndItems order, Item item) {
        // The product is looked up by uid, not by barcode as createTicketItem does, and an order
        // without weight rows returns null before any lookup.
        TicketItemRelateRealProduct relateRealProduct = null;
        if (order != null && item != null && item.getId() != null) {
            List<ProductOrderItemWeight> weights = order.getProductOrderItemWeightList();
            if (ListUtils.isEmpty(weights)) {
                return null;
            }
            SdkProduct product = ProductTable.getInstance().searchOneRow("uid=?", new String[]{String.valueOf(item.getProductUid())});
            if (product != null && "3".equals(product.getAttribute9())) {
                BigDecimal actualWeight = null;
                for (ProductOrderItemWeight weight : weights) {
                    if (weight != null && weight.getProductOrderItemId() != null
                            && weight.getProductOrderItemId().longValue() == item.getId().longValue()) {
                        actualWeight = weight.getActualWeight();
                        break;
                    }
                }
                if (actualWeight == null) {
                    return null;
                }
                List<SdkCombProductItem> combItems = CombProductItemDao.getInstance()
                        .query("combProductUid=? AND deductType=?", new String[]{String.valueOf(item.getProductUid()), "1"});
                if (ListUtils.isEmpty(combItems)) {
                    return null;
                }
                relateRealProduct = new TicketItemRelateRealProduct();
                relateRealProduct.setProductUid(combItems.get(0).getCombItemProductUid());
                relateRealProduct.setQuantity(actualWeight);
                return relateRealProduct;
            }
        }
        return relateRealProduct;
    }

    /**
     * 打印网单小票
     */
    public static void printWebOrderTicket(ProductOrderAndItems items, int printType, boolean isReprint) {
        // printType 2 is printed whatever the delivery-ticket setting; other types stop when that
        // setting is off. Payments are built now, and the ticket is built after resolveOrderMark
        // delivers the mark, possibly on a background task.
        String orderNo = items.getOrderNo();
        String displayNo = TextUtils.isEmpty(orderNo) ? items.getWebOrderNo() : orderNo;
        if (AppSettings.verboseLog) {
            AppLogger.getInstance().log("网单小票-入口, orderNo=" + displayNo + ", printType=" + printType + ", isReprint=" + isReprint
                    + ", 接单小票开关=" + PosSettings.isAcceptOrderTicketEnabled());
        }
        if (printType != 2 && !PosSettings.isDeliveryTicketPrintEnabled()) {
            AppLogger.getInstance().log(displayNo + "配送小票打印已关闭，跳过打印任务, printType=" + printType + ", isReprint=" + isReprint);
            return;
        }
        List payments = buildPayments(items);
        List printItems = new ArrayList<>();
        resolveOrderMark(items, orderMark -> printKitchenTicket(items, payments, printItems, printType, isReprint, displayNo, orderMark));
    }

    /**
     * Turns a combo group into a ticket package; a null group gives null. Null quantity, subtotal
     * and attribute totals become zero. A missing sell price is subtotal over quantity at five
     * decimals, half-up, so 30.00 for 2 gives 15.00000 and a zero quantity gives 0. The batch uid
     * string is kept as the package uid and parsed into groupBatchUId, which is 0 when the string
     * is not a number.
     */
    public static TicketItemPackage buildTicketItemPackage(SyncProductOrderItemComboGroup group) {
        if (group == null) {
            return null;
        }
        BigDecimal quantity = nonNullAmount(group.getQuantity());
        BigDecimal subtotal = nonNullAmount(group.getSubtotal());
        BigDecimal sellPrice = group.getSellPrice();
        if (sellPrice == null) {
            sellPrice = safeDivide(subtotal, quantity);
        }
        BigDecimal oriSellPrice = group.getOriSellPrice();
        BigDecimal comboPrice = oriSellPrice == null ? sellPrice : oriSellPrice;
        TicketItemPackage tip = new TicketItemPackage(quantity);
        tip.setGroupPromotionRuleUid(group.getPromotionRuleUid());
        tip.setPromotionRuleUserId(group.getPromotionRuleUserId());
        tip.setPromotionComboGroupUId(group.getPromotionComboGroupUid());
        tip.setName(group.getComboName() == null ? "" : group.getComboName());
        tip.setGroupBatchUId(parseLongOrZero(group.getBatchUid()));
        tip.setUid(group.getBatchUid());
        tip.setPrice(subtotal);
        tip.setSellPrice(sellPrice);
        tip.setComboPrice(comboPrice);
        tip.setThirdPartySkuCode(group.getThirdPartySkuCode());
        tip.setAttributeTotalAmount(nonNullAmount(group.getProductAttributesTotalAmount()));
        tip.setPromotionRuleUid(group.getPromotionRuleUid());
        return tip;
    }
/**
 * 提供外卖订单的通用辅助逻辑。
 */

    private static final LruCacheMap<String, SdkTakeoutOrderExt> takeoutOrderCache = new LruCacheMap<>(64, true);

    /**
     * Queues one print of the whole ticket, then one print per label printer. Self-order tickets
     * without a reservation time are skipped entirely when extra kitchen printing is on and
     * self-order labels are off.
     */
    public static void printReceiptLabels(Ticket ticket, ProductOrderAndItems productOrderAndItems) {
        if (productOrderAndItems.getReservationTime() == null && AppSettings.isExtraKitchen() && !AppSettings.printSelfOrderLabel) {
            SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
            if (sdkTicketDeliveryType != null
                    && sdkTicketDeliveryType.equals(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType())) {
                AppLogger.getInstance().info("printReceiptLabel -》堂食不打印");
                return;
            }
        }

        List<Item> items = buildSellItems(productOrderAndItems);

        PrintManager appState = AppConfig.printManager;
        appState.addPrintJob(new TicketPrintDispatcher(ticket, items, productOrderAndItems, 0L));

        // 打印标签
        SqlQueryHelper queryHelper = SqlQueryHelper.getInstance();
        Map<Long, List<Item>> printerMap = new HashMap<>();
        // Groups items by label printer. Each category of the item lists printer uids separated by
        // commas, and the item is added once per uid per category. A non-numeric uid makes
        // Long.parseLong throw.
        for (Item orderItem : items) {
            List<SyncCate> cates = queryHelper.queryCates("productUid=?", new String[]{"" + orderItem.getProductUid()});
            if (cates.size() > 0) {
                for (SyncCate cate : cates) {
                    String labelPrinterUids = cate.getLabelPrinterUids();
                    if (!TextUtils.isEmpty(labelPrinterUids)) {
                        String[] strs = labelPrinterUids.split(",");
                        for (String str : strs) {
                            Long printerId = Long.parseLong(str);
                            List<Item> printerItems = printerMap.get(printerId);
                            if (printerItems == null) {
                                printerItems = new ArrayList<>(5);
                            }

                            printerItems.add(orderItem);
                            printerMap.put(printerId, printerItems);
                        }
                    }
                }
            }
        }

        // 只在标签打印机启用了该订单类型时才发送
        int orderTypeLabel = OrderSourceResolver.resolveSourceType(ticket, productOrderAndItems);

        // Only printers present in AppConfig.labelPrinters that have this order type enabled get a
        // job; a printer uid not configured there is dropped.
        for (Long printerId : printerMap.keySet()) {
            List<Item> printerItems = printerMap.get(printerId);
            if (printerItems == null || printerItems.size() == 0) {
                continue;
            }

            for (SdkUserLabelPrinter lp : AppConfig.labelPrinters) {
                long uid = lp.getUid();
                if (uid == printerId) {
                    if (!OrderSourceResolver.isOrderTypeEnabled(lp, orderTypeLabel)) {
                        break;
                    }
                    appState.addPrintJob(new TicketPrintDispatcher(ticket, printerItems, productOrderAndItems, uid), uid);
                    break;
                }
            }
        }
    }

    /**
     * 对自助单支付方式按 id、外部订单号或组合字段去重，保留首次出现的记录。
     */
    private static List<SyncSelfServiceOrderPayInfo> deduplicateSelfServicePayInfos(List<SyncSelfServiceOrderPayInfo> payInfos, String orderNo) {
        // Keeps the first record per key. The key is the positive id, else the external order
        // number, else the order number, pay code, time and state joined together. Two records
        // both with id 7 leave one, and null records are dropped. A null or empty input is
        // returned as it is.
        if (!ListUtils.isNotEmpty(payInfos)) {
            return payInfos;
        }

        Map<String, SyncSelfServiceOrderPayInfo> uniqueMap = new LinkedHashMap<>();
        for (SyncSelfServiceOrderPayInfo info : payInfos) {
            if (info == null) {
                continue;
            }

            String key;
            if (info.getId() != null && info.getId() > 0) {
                key = "id_" + info.getId();
            } else if (StringUtil.isNotEmpty(info.getExtendOrderNo())) {
                key = "ext_" + info.getExtendOrderNo();
            } else {
                key = "fallback_" + info.getOrderNo()
                        + "_" + info.getPayMethodCode()
                        + "_" + info.getDatetime()
                        + "_" + info.getState();
            }

            if (!uniqueMap.containsKey(key)) {
                uniqueMap.put(key, info);
            } else {
                AppLogger.getInstance().error("自助单支付方式去重过滤重复记录, orderNo=", orderNo + ", key=" + key);
            }
        }

        if (uniqueMap.size() != payInfos.size()) {
            AppLogger.getInstance().info("自助单支付方式去重, orderNo=", orderNo + ", before=" + payInfos.size() + ", after=" + uniqueMap.size());
        }

        return new ArrayList<>(uniqueMap.values());
    }

    /**
     * 根据桌态区域名字查找桌态区域
     */
    public static List<SdkRestaurantArea> findRestaurantAreasByName(String areaName) {
        // Returns every area with exactly this name, possibly several. An empty name, or no areas
        // loaded, gives an empty list, never null.
        List<SdkRestaurantArea> list = new ArrayList<>(1);

        if (TextUtils.isEmpty(areaName) || !ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
            return list;
        }

        for (SdkRestaurantArea area : RamStatic.restaurantAreas) {
            if (areaName.equals(area.getName())) {
                list.add(area);
            }
        }

        return list;
    }

    /**
     * 处理外卖订单的退款申请
     */
    public static void handleRefundRequest(ProductOrderInfo productOrderInfo) {
        // Handles refund pushes only for delivery-platform orders that have a state and a local
        // copy. The pushed refund lists and the new state are copied onto the stored order before
        // printing.
        if (productOrderInfo == null || productOrderInfo.getProductOrder() == null
                || !isDeliveryPlatform(productOrderInfo.getProductOrder().getOrderSource())) {
            return;
        }

        Integer state = productOrderInfo.getProductOrder().getState();
        if (state == null) {
            return;
        }

        // 根据id 查询本地已接收的订单详情
        ProductOrderAndItems products = TakeoutOrderDao.getInstance().findById(productOrderInfo.getProductOrder().getId());
        if (products == null) {
            return;
        }

        // A local order that lacks a day sequence takes the pushed one.
        if (TextUtils.isEmpty(products.getDaySeq())) {
            products.setDaySeq(productOrderInfo.getProductOrder().getDaySeq());
        }

        // 带上指令中的退款信息
        products.setProductOrderPayInfoRefundLogList(productOrderInfo.getProductOrderPayInfoRefundLogList());
        products.setWeightRefundRequest(productOrderInfo.getWeightRefundRequest());
        products.setProductOrderWeightRefundRequestItemList(productOrderInfo.getProductOrderWeightRefundRequestItemList());
        products.setProductOrderPayInfoWeightRefundLogList(productOrderInfo.getProductOrderPayInfoWeightRefundLogList());
        products.setProductOrderRefundRequestList(productOrderInfo.getProductOrderRefundRequestList());

        products.setState(state);
        // shouldCheckDeliveryType is given the order state here: state 3 passes, 4 passes only
        // with deliveryTypeFourEnabled, 0 and 1 never pass, and any other state passes. Refund
        // requests must also be present. A passing state other than 4 prints a refund slip; state
        // 4 reprints the stored ticket as a type-8 takeout job.
        if (shouldCheckDeliveryType(state) && ListUtils.isNotEmpty(productOrderInfo.getProductOrderRefundRequestList())) {

            if (state != 4) {
                // 外卖订单 -取消子单 有取消子单就直接发打印
                printRefundTicket(products);
            } else {

                // 外卖订单 -取消外卖单，按对应的小票打印
                List<Ticket> ticketList = TicketDao.getInstance().queryTickets("webOrderNo=?", new String[]{products.getOrderNo()});
                if (ListUtils.isNotEmpty(ticketList)) {
                    Ticket ticket = ticketList.get(0);
                    AppConfig.printManager.initReceiptPrinter();
                    List<SdkTicketItem> items = TicketItemTable.getInstance().queryItems("ticketUid=?", new String[]{ticket.getSdkTicket().getUid() + ""});

                    TakeoutPrintJob takeoutPrintTicket = new TakeoutPrintJob(ticket, products, items, 8);
                    AppConfig.printManager.addPrintJob(takeoutPrintTicket);
                }
            }
        }

    }

    /**
     * Only method 1 with state 3 or 4 removes anything. The first hang receipt carrying the order
     * number is taken. Hang mode 0 removes it locally with dispatchHangReceipt, mode 1 sends a
     * delete through deleteHangReceipt, and other modes keep it.
     */
    public static void deleteHangWebReceipt(int method, int state, String orderNo) {
        if (method == 1 && (state == 3 || state == 4)) {
            AppLogger.print("chl", "deleteHangeWebReceipt == " + orderNo);
            if (!TextUtils.isEmpty(orderNo)) {
                HangReceipt hangReceipt = null;
                for (HangReceipt r : RamStatic.hangReceipts) {
                    if (orderNo.equals(r.getWebOrderNo())) {
                        hangReceipt = r;
                        break;
                    }
                }
                if (hangReceipt != null) {
                    if (AppSettings.webOrderHangMode == 0) {
                        dispatchHangReceipt(hangReceipt);
                    } else if (AppSettings.webOrderHangMode == 1) {
                        deleteHangReceipt(hangReceipt);
                    }
                }
            }
        }
    }

    /**
     * 根据自助点餐扩展信息查询桌态信息
     */
    public static SdkRestaurantTable findTableForSelfServiceOrder(SyncSelfServiceOrder syncSelfServiceOrder) {
        // Finds the table for a self-service order and attaches a table status to the returned
        // copy. Lookup by the uids in the extension data comes first, then by area and table
        // names. With a status uid the exact status is read, falling back to the first ordered or
        // booked status of the table; without one, that fallback is used directly.
        // updateTableStatus then sets the status and split name, or clears both when no status was
        // found.
        if (syncSelfServiceOrder == null) {
            return null;
        }

        SelfServiceOrderExtData extData = SelfServiceOrderExtData.parse(syncSelfServiceOrder.getExtData());
        Long tableStatusUid = extData.getTableStatusUidValue();
        SdkRestaurantTable table = findTableByExtData(extData);
        if (table == null) {
            List<SdkRestaurantArea> areas = findRestaurantAreasByName(syncSelfServiceOrder.getRestaurantAreaName());
            table = findTableByNameAndStatus(syncSelfServiceOrder.getRestaurantTableName(), tableStatusUid, areas);
        }

        if (table == null) {
            return null;
        }

        TableStatus tableStatus;
        if (tableStatusUid != null) {
            tableStatus = findTableStatus(table.getUid(), tableStatusUid);
            if (tableStatus == null) {
                tableStatus = findActiveTableStatus(table.getUid());
                // The fallback is logged with both the requested and the found status uids and the
                // pending order uid.
                if (tableStatus != null) {
                    AppLogger.getInstance().info("selfServiceOrder tableStatus fallback by tableUid, orderNo=", syncSelfServiceOrder.getOrderNo(),
                            ", tableUid=", table.getUid(),
                            ", extTableUid=", extData.getTableUidValue(),
                            ", extTableStatusUid=", tableStatusUid,
                            ", fallbackTableStatusUid=", tableStatus.getUid(),
                            ", fallbackPendingOrderUid=", tableStatus.getPendingOrderUid());
                }
            }
        } else {
            tableStatus = findActiveTableStatus(table.getUid());
        }

        // A status uid that matched nothing is logged, and the table then comes back without a
        // status.
        if (tableStatus == null && tableStatusUid != null) {
            AppLogger.getInstance().info("selfServiceOrder tableStatus not matched, orderNo=", syncSelfServiceOrder.getOrderNo(),
                    ", tableUid=", table.getUid(),
                    ", extTableUid=", extData.getTableUidValue(),
                    ", extTableStatusUid=", tableStatusUid);
        }

        updateTableStatus(table, extData.getAreaUidValue(), tableStatus, RamStatic.restaurantAreas);
        return table;
    }

    /**
     * 打印外卖订单的退款小票
     */
    /** Prints the refund slip of the order's refund requests, under the order's mark number. */
    private static void printRefundTickets(ProductOrderAndItems order, List<SdkTicketPayment> payments, List<SdkTicketItem> printedItems, String markNo) {
        // isAdded is false here, so the slip has no serial, takes customer fields from the order,
        // and uses the order's time.
        Ticket ticket = createTicket(order, payments, printedItems, false, null, null, null);
        if (ticket == null) {
            return;
        }
        ticket.setMarkNO(markNo);
        AppConfig.printManager.addPrintJob(new TakeoutPrintJob(ticket, order, printedItems, 8));
    }

    /**
     * Payments are built now, and the slip is built once the mark number is known.
     */
    public static void printRefundTicket(ProductOrderAndItems productOrderAndItems) {
        List payments = buildPayments(productOrderAndItems);
        List printedItems = new ArrayList<>();
        resolveOrderMark(productOrderAndItems, markNo -> printRefundTickets(productOrderAndItems, payments, printedItems, markNo));
    }

    /**
     * 删除本地的自助点餐订单及其明细、明细附加信息和支付信息
     */
    public static void deleteSelfServiceOrder(SyncSelfServiceOrder syncSelfServiceOrder) {
        // Deletes attributes before their item, and all items and pay records before the order
        // row. A null order does nothing.
        if (syncSelfServiceOrder != null) {
            for (SyncSelfServiceOrderItem item : SelfServiceOrderItemDao.getInstance().queryItems("orderNo=?", new String[]{syncSelfServiceOrder.getOrderNo()})) {
                SelfServiceOrderItemAttributeDao.getInstance().deleteByItemId(item.getId());
                SelfServiceOrderItemDao.getInstance().delete(item);
            }
            SelfServiceOrderPayInfoDao.instance.deleteByOrderNo(syncSelfServiceOrder.getOrderNo());
            SyncSelfServiceOrderDao.getInstance().delete(syncSelfServiceOrder);
        }
    }

    /**
     * 根据桌态名字查找桌态信息，桌态名字可能会重复，返回的只是其中一个的副本
     */
    public static SdkRestaurantTable findTableByName(String tableName, List<SdkRestaurantArea> areas) {
        // Areas are scanned in list order and tables from last to first. Among tables with the
        // same name in one area the last listed wins, and across areas the first area containing
        // the name wins. The result is table.deepCopy().
        if (TextUtils.isEmpty(tableName) || !ListUtils.isNotEmpty(areas)) {
            return null;
        }

        for (SdkRestaurantArea area : areas) {
            List<SdkRestaurantTable> tables = area.getSdkRestaurantTables();
            if (!ListUtils.isNotEmpty(tables)) {
                continue;
            }
            for (int i = tables.size() - 1; i >= 0; i--) {
                SdkRestaurantTable table = tables.get(i);
                if (tableName.equals(table.getName())) {
                    return table.deepCopy();
                }
            }
        }
        return null;
    }

    /**
     * Only the first settings row counts; the option is on when its flag is exactly 1.
     */
    public static boolean isThirdOrderInvoiceEnabled() {
        ArrayList<SyncInvoiceUserSetting> syncInvoiceUserSettingArrayList = InvoiceSettingsManager.getInstance().querySettings(null, null);
        return ListUtils.isNotEmpty(syncInvoiceUserSettingArrayList) && syncInvoiceUserSettingArrayList.get(0).getThirdOrderInvoiceEnable() != null && syncInvoiceUserSettingArrayList.get(0).getThirdOrderInvoiceEnable() == 1;
    }

    /**
     * mealNum is passed as the request code, not as a body field.
     */
    public static void requestOrderShipping(String webOrderNo, Integer mealNum, ApiCallback callback){
        if (TextUtils.isEmpty(webOrderNo)) {
            return;
        }
        requestOrderState(ApiConfig.webOrderBaseUrl + "orderService/orderShipping", webOrderNo, mealNum, callback);
    }

    /**
     * 根据自助点餐扩展信息查找桌态
     */
    private static SdkRestaurantTable findTableByExtData(SelfServiceOrderExtData extData) {
        // Looks the table up in RamStatic.restaurantAreas by the table, area and status uids from
        // the extension data.
        return findRestaurantTable(
                extData.getTableUidValue(),
                extData.getAreaUidValue(),
                extData.getTableStatusUidValue(),
                RamStatic.restaurantAreas
        );
    }

    /**
     * Non-platform orders always print payments; platform orders print them only when third-order
     * invoices are enabled.
     */
    public static void printTicketWithItems(Ticket ticket, ProductOrderAndItems productOrderAndItems, List<SdkTicketItem> items) {
        ReceiptPrinter.printReceipt(ticket, createProductList(productOrderAndItems), items, isDeliveryPlatform(productOrderAndItems.getOrderSource()) ? isThirdOrderInvoiceEnabled() : true);
    }

    /**
     * Builds the local mark with buildMarkNo, passing hasTableNo as isAllOrder. It logs the reason
     * and the elapsed milliseconds: as a warning without an exception, or as an error with the
     * stack trace when there is one.
     */
    private static String logMarkNoFallback(String originalMarkNo, String sn, String webOrderNo, boolean hasTableNo,
                                            long startTimeMillis, String reason, Exception exception) {
        String markNo = buildMarkNo(originalMarkNo, webOrderNo, hasTableNo);
        String message = "获取网络牌号失败，使用本地牌号：localMarkNo=" + markNo
                + ", reason=" + reason
                + ", cost=" + (SystemClock.elapsedRealtime() - startTimeMillis) + "ms"
                + ", originalMarkNo=" + originalMarkNo
                + ", sn=" + sn
                + ", webOrderNo=" + webOrderNo
                + ", hasTableNo=" + hasTableNo;
        if (exception == null) {
            AppLogger.getInstance().warn(message);
        } else {
            AppLogger.getInstance().error(message + ", exception=" + Log.getStackTraceString(exception));
        }
        return markNo;
    }

    /**
     * Uses the item's applied pass product. The use count is the quantity truncated to an int, so
     * 2.5 counts as 2. An item with no pass product gives null.
     */
    private static SdkCustomerPassProductCost buildCustomerPassProductCost(Item item) {
        long uid = item.getAppliedCustomerPassProductUid();
        if (uid != 0L) {
            SdkCustomerPassProductCost cost = new SdkCustomerPassProductCost();
            cost.setUid(uid);
            cost.setUseTime(item.getProductQuantity().intValue());
            return cost;
        }

        return null;
    }

    /**
     * 打印小程序退款申请小票
     */
    public static void printMiniProgramRefundRequest(ProductOrderInfo productOrderInfo) {
        // Prints a refund-request slip for ZIYING orders, where an empty source also counts as
        // ZIYING. The local-receive setting, order, refund list, id and local copy checks must all
        // pass first. Unlike handleRefundRequest, there is no state filter.
        if (!LocalSettings.isReceiveWebOrderEnabled()) {
            AppLogger.getInstance().trace("本机未开启接收网单，跳过打印小程序退款申请小票");
            return;
        }

        Productorder productorder;
        if (productOrderInfo == null) {
            productorder = null;
        } else {
            productorder = productOrderInfo.getProductOrder();
        }
        if (productorder == null) {
            AppLogger.getInstance().error("小程序退款申请小票打印失败：订单信息为空");
            return;
        }

        String orderNo = productorder.getOrderNo();
        if (!isZiyingSource(productorder.getOrderSource())) {
            AppLogger.getInstance().trace(orderNo + "非小程序/自营网单，跳过打印退款申请小票");
            return;
        }
        if (!ListUtils.isNotEmpty(productOrderInfo.getProductOrderRefundRequestList())) {
            AppLogger.getInstance().trace(orderNo + "退款申请明细为空，跳过打印退款申请小票");
            return;
        }

        Long id = productorder.getId();
        if (id == null) {
            AppLogger.getInstance().trace(orderNo + "订单ID为空，跳过打印退款申请小票");
            return;
        }

        ProductOrderAndItems products = TakeoutOrderDao.getInstance().findById(id);
        if (products == null) {
            AppLogger.getInstance().trace(orderNo + "本地未找到对应网单，跳过打印退款申请小票");
            return;
        }

        products.setProductOrderPayInfoRefundLogList(productOrderInfo.getProductOrderPayInfoRefundLogList());
        products.setWeightRefundRequest(productOrderInfo.getWeightRefundRequest());
        products.setProductOrderWeightRefundRequestItemList(productOrderInfo.getProductOrderWeightRefundRequestItemList());
        products.setProductOrderPayInfoWeightRefundLogList(productOrderInfo.getProductOrderPayInfoWeightRefundLogList());
        products.setProductOrderRefundRequestList(productOrderInfo.getProductOrderRefundRequestList());
        products.setState(productorder.getState());
        printRefundTicket(products);
        AppLogger.getInstance().trace(orderNo + "小程序退款申请小票已发送打印");
    }

    /**
     * 查找桌台上处于已点单或已预订状态的桌态
     */
    private static TableStatus findActiveTableStatus(Long tableUid) {
        // Returns the first status in DAO order that is Ordered or BookedUp, or null when the
        // table has none.
        List tableStatuses = TableStatusDao.getInstance().queryTableStatuses("tableUid=?", new String[]{"" + tableUid});
        if (ListUtils.isEmpty(tableStatuses)) {
            return null;
        }

        for (TableStatus tableStatus : (List<TableStatus>) tableStatuses) {
            if (tableStatus.getStatus() != TableInStatus.Ordered && tableStatus.getStatus() != TableInStatus.BookedUp) {
                continue;
            }
            return tableStatus;
        }
        return null;
    }

    /**
     * 获取外卖订单扩展信息，优先从缓存读取
     */
    public static SdkTakeoutOrderExt getTakeoutOrderExt(ProductOrderAndItems productOrderAndItems) {
        // Caches found extensions by order number in an LRU of 64 entries. A miss that finds no
        // row is not cached, so the next call queries again.
        String orderNo = productOrderAndItems.getOrderNo();
        LruCacheMap<String, SdkTakeoutOrderExt> cache = takeoutOrderCache;
        SdkTakeoutOrderExt ext = cache.get(orderNo);
        if (ext == null) {
            List<SdkTakeoutOrderExt> exts = TakeoutOrderExtDao.INSTANCE.queryList("orderNo=?", new String[]{orderNo});
            if (ListUtils.isNotEmpty(exts)) {
                ext = exts.get(0);
                cache.put(orderNo, ext);
            }
        }
        return ext;
    }

    /**
     * No callback is attached; the tag is the only link to the reply.
     */
    public static void queryCustomerByNumber(String customerNumber, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerByNumber");
        Map params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerNumber", customerNumber);
        ApiRequest request = new ApiRequest<>(url, params, SdkCustomer.class, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 按桌台 uid（及可选的区域 uid）查找桌态；指定了桌态 uid 时优先返回与之匹配的桌态
     */
    public static SdkRestaurantTable findRestaurantTable(Long tableUid, Long areaUid, Long tableStatusUid, List<SdkRestaurantArea> areas) {
        // Copies the first table with this uid, within the given area when areaUid is set. Without
        // a status uid that copy is returned at once. With one, scanning continues for a table
        // entry whose own status has that uid and returns a copy of it. When none matches, the
        // first copy comes back with its split name cleared.
        if (tableUid == null || !ListUtils.isNotEmpty(areas)) {
            return null;
        }

        SdkRestaurantTable found = null;
        for (SdkRestaurantArea area : areas) {
            if (areaUid != null && area.getUid() != areaUid.longValue()) {
                continue;
            }
            List<SdkRestaurantTable> tables = area.getSdkRestaurantTables();
            if (!ListUtils.isNotEmpty(tables)) {
                continue;
            }
            for (SdkRestaurantTable table : tables) {
                if (table.getUid() != tableUid.longValue()) {
                    continue;
                }
                if (found == null) {
                    found = copyTable(table);
                }
                if (tableStatusUid == null) {
                    return found;
                }
                TableStatus tableStatus = table.getTableStatus();
                if (tableStatus != null && tableStatus.getUid() == tableStatusUid.longValue()) {
                    return copyTable(table);
                }
            }
        }

        if (found != null && tableStatusUid != null) {
            found.setSplitName(null);
        }
        return found;
    }

    /**
     * The reason is only used as the request tag; it is not sent in the body.
     */
    public static boolean requestOrderCancel(String webOrderNo, String reason) {
        return postOrderRequest(ApiConfig.webOrderBaseUrl + "orderService/orderCancel", webOrderNo, reason);
    }

    /**
     * 按桌台名字查找桌态；指定了桌态 uid 时优先返回与之匹配的桌态
     */
    static SdkRestaurantTable findTableByNameAndStatus(String tableName, Long tableStatusUid, List<SdkRestaurantArea> areas) {
        // Works like findRestaurantTable but matches by name, walking each area's tables from last
        // to first.
        if (TextUtils.isEmpty(tableName) || !ListUtils.isNotEmpty(areas)) {
            return null;
        }

        SdkRestaurantTable found = null;
        for (SdkRestaurantArea area : areas) {
            List<SdkRestaurantTable> tables = area.getSdkRestaurantTables();
            if (!ListUtils.isNotEmpty(tables)) {
                continue;
            }
            for (int i = tables.size() - 1; i >= 0; i--) {
                SdkRestaurantTable table = tables.get(i);
                if (tableName.equals(table.getName())) {
                    if (found == null) {
                        found = copyTable(table);
                    }
                    if (tableStatusUid == null) {
                        return found;
                    }
                    TableStatus tableStatus = table.getTableStatus();
                    if (tableStatus != null && tableStatus.getUid() == tableStatusUid.longValue()) {
                        return copyTable(table);
                    }
                }
            }
        }

        if (found != null && tableStatusUid != null) {
            found.setSplitName(null);
        }
        return found;
    }

    /**
     * 仅对指定外卖平台返回金额，其他来源返回 0
     */
    private static BigDecimal amountForDeliveryPlatform(String orderSource, BigDecimal amount) {
        // UBER_EATS, FOOD_PANDA, GRAB_FOOD and HUNGRY_PANDA keep their amount, with null read as
        // zero; every other source gets zero.
        if (!"UBER_EATS".equals(orderSource) && !"FOOD_PANDA".equals(orderSource)
                && !"GRAB_FOOD".equals(orderSource) && !"HUNGRY_PANDA".equals(orderSource)) {
            return BigDecimal.ZERO;
        }

        return amount == null ? BigDecimal.ZERO : amount;
    }
// Web and takeout order helpers: order state requests, discount and refund arithmetic,
// KDS notices and history order sync.


    private static int historyPageSize = 100;

    /**
     * Returns true when the request was queued or when a validation error was posted. The error is
     * posted to the bus on the main handler with the caller's tag. False means the order number
     * was empty.
     */
    public static boolean completeOrder(ProductOrderAndItems order, String requestTag) {
        ApiRespondData<OrderStateResult> errorResponse = validateOrder(order);
        if (errorResponse != null) {
            errorResponse.setTag(requestTag);
            ManagerApp.getInstance().getHandler().post(() -> postBusEvent(errorResponse));
            return true;
        }
        return postOrderRequest(ApiConfig.webOrderBaseUrl + "orderService/orderComplete", order.getOrderNo(), requestTag);
    }

    /**
     * Returns the first status row for this table and uid, or null.
     */
    private static TableStatus findTableStatus(Long tableUid, Long uid) {
        List<TableStatus> statusList = TableStatusDao.getInstance().query("tableUid=? and uid=?", new String[]{"" + tableUid, "" + uid});
        return ListUtils.isNotEmpty(statusList) ? statusList.get(0) : null;
    }

    /**
     * Returns the item discount in percent, defaulting to 100 when missing. For HUNGRY_PANDA with
     * details, the rates multiply: 90 and 80 give 90, then 72, at nine decimals, clamped to
     * 0..100. A null detail or rate makes the item discount win.
     */
    private static BigDecimal computeItemDiscount(String orderSource, Item orderItem, List<SdkDiscountDetail> discountDetailsList) {
        BigDecimal productDiscount = orderItem.getProductDiscount() == null ? MoneyUtil.HUNDRED : orderItem.getProductDiscount();
        // HungryPanda: combine all discount rates; any incomplete detail falls back to the item discount
        if ("HUNGRY_PANDA".equals(orderSource) && ListUtils.isNotEmpty(discountDetailsList)) {
            BigDecimal discountRate = MoneyUtil.HUNDRED;
            for (SdkDiscountDetail detail : discountDetailsList) {
                if (detail == null || detail.getDiscountRate() == null) {
                    return productDiscount;
                }
                discountRate = discountRate.multiply(detail.getDiscountRate()).divide(MoneyUtil.HUNDRED, 9, RoundingMode.HALF_UP);
            }
            if (discountRate.compareTo(BigDecimal.ZERO) < 0) {
                return BigDecimal.ZERO;
            } else if (discountRate.compareTo(MoneyUtil.HUNDRED) > 0) {
                return MoneyUtil.HUNDRED;
            }
            return discountRate;
        }
        return productDiscount;
    }

    /**
     * Same endpoint as requestOrderShipping, but with a tag and no callback.
     */
    public static boolean shipOrder(String orderNo, String requestTag) {
        return postOrderRequest(ApiConfig.webOrderBaseUrl + "orderService/orderShipping", orderNo, requestTag);
    }

    /**
     * For HUNGRY_PANDA the ticket discount is rebuilt from the discountInfo JSON. An original
     * total of 50.00 with discounts of -5.00 and 3.00 gives 50 - 8 = 42, and 42*100/50 = 84,
     * clamped to 0..100. A missing or non-positive original total, empty details, a null amount or
     * a parse error keeps the order's discount.
     */
    private static BigDecimal resolveDiscount(ProductOrderAndItems order) {
        BigDecimal discount = order.getDiscount();
        // HungryPanda
        if ("HUNGRY_PANDA".equals(order.getOrderSource()) && !TextUtils.isEmpty(order.getDiscountInfo())) {
            try {
                ProductOrderDiscountInfo discountInfo = JsonUtil.getGson().fromJson(order.getDiscountInfo(), new TypeToken<ProductOrderDiscountInfo>() {
                }.getType());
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
                    // Signs are dropped with abs, so negative and positive discount amounts both
                    // reduce the total.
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

    /**
     * Tag-based variant of reportOrderReceived, for the same endpoint.
     */
    public static boolean receiveOrder(String orderNo, String requestTag) {
        return postOrderRequest(ApiConfig.webOrderBaseUrl + "orderService/orderReceived", orderNo, requestTag);
    }

    /**
     * Priority: order id, then appointment uid, then the kitchen order uid; only positive values
     * count for the first two.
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
        // With a numeric order number, the uid is the number without its last three digits, so
        // "9876543210" gives 9876543. A null, empty, too short or non-numeric number leaves a
        // newly generated uid.
        long ticketUid = MoneyUtil.generateUid();
        AppLogger.debug("ord", "getWebOrderTicketUid orderNo === " + orderNo);

        if (!TextUtils.isEmpty(orderNo)) {
            try {
                ticketUid = Long.parseLong(orderNo.substring(0, orderNo.length() - 3));
                AppLogger.debug("ord", "getWebOrderTicketUid uid === " + ticketUid);
            } catch (Exception ignored) {
            }
        }

        return ticketUid;
    }

    /**
     * Returns false and sends nothing for an empty order number. Otherwise it queues the request
     * with the default retry policy and returns true before any reply arrives.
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
     * Priority: appointment order number, web order number, system appointment number, then the
     * uid.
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

    /**
     * Returns "退差价: " followed by the plain refund amount when the weight refund is in state 3 and
     * the summary does not already contain that marker; otherwise null. For example, an amount of
     * 1.50 gives "退差价: 1.50".
     */
    private static String buildRefundNote(WeightRefundRequest refundRequest, String refundSummary) {
        if (refundRequest != null && refundRequest.getState() == 3 && !refundSummary.contains("退差价: ")) {
            return "退差价: " + refundRequest.getRefundAmount().toPlainString();
        }
        return null;
    }

    /**
     * Fills only the order number, product uid and name, and quantity.
     */
    public static SyncSelfServiceOrderItem buildSelfServiceOrderItem(String orderNo, Product product) {
        SyncSelfServiceOrderItem item = new SyncSelfServiceOrderItem();
        item.setOrderNo(orderNo);
        item.setProductUid(product.getSdkProduct().getUid());
        item.setProductName(product.getSdkProduct().getName());
        item.setProductQuantity(product.getQty());
        return item;
    }

    /**
     * Priority: appointment uid, then order id. With neither it returns null, and pushNoticeToBake
     * then leaves orderSourceKey out.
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
     * Shopping card costs come from records with a positive card uid, and prepaid card costs from
     * records with pay code 48. Each list is set only when non-empty and is tagged with the ticket
     * uid or serial.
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

    /**
     * Pushes a KDS notice. The notice type comes from mapRefundType of the kitchen order state: -1
     * gives 2, 1 gives 6, and anything else gives 1. Type 2 also carries the order id, expected
     * time and notify time. The request id includes the current milliseconds, so each call is
     * distinct.
     */
    public static void pushNoticeToBake(KitchenOrder order, long toUserId, String requestTag) {
        if (order == null || toUserId <= 0) {
            AppLogger.getInstance().write("pushNoticeToNewBake--->>>" + "kitchenOrder == null || toUserId <= 0,跳过推送, toUserId=" + toUserId);
            return;
        }

        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "valririo-baking/public/kds/socket/push/notice");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("notifyUserId", toUserId);
        long sourceUserId = RamStatic.sdkUser == null ? 0 : RamStatic.sdkUser.getId();
        // Without a logged-in user id, the target user is also used as the source.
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
        if (noticeType == 2) {
            params.put("orderId", orderIdOf(order));
            params.put("expectTime", StringUtil.isNotEmpty(order.getReservationTime()) ? order.getReservationTime() : datetime);
            params.put("notifyDateTime", datetime);
        }
        params.put("content", buildOrderStatusMessage(noticeType, orderNo, billType));
        params.put("requestId", buildBakeNoticeKey(order, noticeType));
        params.put("targetTerminalType", "KDS");

        if (TextUtils.isEmpty(requestTag)) {
            requestTag = "printToBakeKds";
        }
        ApiRequest<SdkCustomer> request = new ApiRequest<>(url, params, SdkCustomer.class, requestTag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * Null means valid. An IllegalStateException from validateDiandanOrder becomes an error
     * response carrying its message.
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

    /**
     * Merges refund data from a fresh order info into the local order and persists it.
     * Delivery-platform orders come back untouched, and a missing info or order gives null. The
     * target is loaded by id when none is passed, and weight and self-take location data are
     * refreshed first.
     */
    public static ProductOrderAndItems applyRefundInfo(ProductOrderInfo orderInfo, ProductOrderAndItems workspaceOrder) {
        if (orderInfo != null && orderInfo.getProductOrder() != null && isDeliveryPlatform(orderInfo.getProductOrder().getOrderSource())) {
            return workspaceOrder;
        }

        if (orderInfo != null) {
            List<SdkProductOrderPackage> packages = orderInfo.getProductOrderPackageList();
            // Package rows from the info are inserted before the order itself is resolved.
            if (ListUtils.isNotEmpty(packages)) {
                for (SdkProductOrderPackage productOrderPackage : packages) {
                    ProductOrderPackageDao.instance.insert(productOrderPackage);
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

        // copyOrderExt runs before the null check and does nothing for a null target.
        copyOrderExt(orderInfo, targetOrder);

        List<Item> progressingItems = new ArrayList<>();
        if (targetOrder == null) {
            return null;
        }

        if (orderInfo.getProductOrderItemWeightList() != null) {
            targetOrder.setProductOrderItemWeightList(orderInfo.getProductOrderItemWeightList());
        }

        // A self-take location missing locally is taken from the info and saved at once.
        if (syncSelfTakeLocation(targetOrder, orderInfo.getProductOrder())) {
            TakeoutOrderDao.getInstance().updateSelfTakeLocation(targetOrder.getId(), targetOrder.getSelfTakelocationUid());
        }

        WeightRefundRequest weightRefundRequest = orderInfo.getWeightRefundRequest();
        boolean isRefunded = weightRefundRequest != null && weightRefundRequest.getState() == 3;

        List<ProductOrderWeightRefundRequestItemList> allRefundItemList = orderInfo.getProductOrderWeightRefundRequestItemList();
        List<Item> apiItems = orderInfo.getProductOrderItemList();
        List<Item> workspaceItems = targetOrder.getOrderItems();

        // For a finished weight refund (state 3), each refunded item is reduced by its refund. A
        // server total of 20.00 with a 4.00 refund becomes 16.00, the rate 16/20 = 0.8 scales the
        // sell prices (10.00 to 8.00), and profit drops by the same 4.00. Items missing on either
        // side are skipped, and the order totals drop by the refund sum.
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
            targetOrder.setTotalAmount(productOrder.getTotalAmount().subtract(totalRefundAmount));
            targetOrder.setTotalProfit(productOrder.getTotalProfit().subtract(totalRefundAmount));
        }

        // Every server item then updates its local twin by refund quantity. 30.00 for 3 with 1
        // refunded becomes 10.000000000 x 2 = 20.000000000 for quantity 2, with state 0. When
        // nothing is left, the server's item state is copied.
        for (Item refundedItem : apiItems) {
            for (Item item : workspaceItems) {
                if (refundedItem.getId().intValue() == item.getId().intValue()) {
                    BigDecimal remainQuantity = refundedItem.getProductQuantity().subtract(refundedItem.getRefundQuantity());
                    item.setRefundQuantity(refundedItem.getRefundQuantity());
                    if (remainQuantity.signum() > 0) {
                        // 还有剩余菜品，计算剩余金额
                        item.setProductTotalAmount(item.getProductTotalAmount().divide(item.getProductQuantity(), 9, RoundingMode.HALF_UP).multiply(remainQuantity));
                        item.setProductTotalProfit(item.getProductTotalProfit().divide(item.getProductQuantity(), 9, RoundingMode.HALF_UP).multiply(remainQuantity));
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
        ProductOrderPackageDao packageDao = ProductOrderPackageDao.instance;
        // The package fee is reloaded from stored packages whenever any exist for the order.
        if (!packageDao.query("orderNo=?", new String[]{targetOrder.getOrderNo()}).isEmpty()) {
            BigDecimal packageFee = packageDao.getPackageFee(targetOrder.getOrderNo());
            targetOrder.setPackageFee(packageFee);
        }
        // 退货退款信息
        List<ProductOrderPayInfoRefundLog> refundLogs = orderInfo.getProductOrderPayInfoRefundLogList();
        if (ListUtils.isNotEmpty(refundLogs)) {
            targetOrder.setProductOrderPayInfoRefundLogList(refundLogs);
        }

        // Items, refund logs, package fee and weight-refund data are written back in one DAO call.
        TakeoutOrderDao.getInstance().updateRefundDetails(
                targetOrder.getId(), targetOrder.getOrderItems(),
                targetOrder.getProductOrderPayInfoRefundLogList(),
                targetOrder.getPackageFee(), orderInfo.getWeightRefundRequest(),
                orderInfo.getProductOrderWeightRefundRequestItemList(),
                orderInfo.getProductOrderPayInfoWeightRefundLogList()
        );
        // Items in state 2 of an order in state 100 go to the kitchen again, as a deep copy
        // holding only those items, with print index 1.
        if (ListUtils.isNotEmpty(progressingItems) && targetOrder.getState().intValue() == 100) {
            ProductOrderAndItems dispatchOrder = ObjectCopyUtils.deepCopy(targetOrder);

            dispatchOrder.setOrderItems(progressingItems);
            dispatchOrder(dispatchOrder, 1);
        }
        // The weight-refund fields are set on the returned object after the save.
        targetOrder.setWeightRefundRequest(orderInfo.getWeightRefundRequest());
        targetOrder.setProductOrderWeightRefundRequestItemList(orderInfo.getProductOrderWeightRefundRequestItemList());
        targetOrder.setProductOrderPayInfoWeightRefundLogList(orderInfo.getProductOrderPayInfoWeightRefundLogList());
        return targetOrder;
    }

    /**
     * The platform is sent as platForm, and the reply is parsed as an array of cancel reasons.
     */
    public static void queryCancelReasons(Integer requestCode, String platform, ApiCallback callback) {
        String deliveryUrl = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/logisticsOrder/queryCancelReasons");
        Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
        params.put("platForm", platform);
        ApiClient.post(deliveryUrl, ManagerApp.getInstance(), params, DeliverOrderCancelReason[].class, requestCode, callback);
    }

    /**
     * Joins attribute names with commas, adding X and the count for counts above 1, then appends
     * the extra text. Attributes Ice (1) and Sugar (2) with "hot" give "Ice,SugarX2,hot". Without
     * attributes only the extra text is returned, and with neither an empty string.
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
     * Pages through missed orders after messageId. Orders already stored (matched by id) are
     * ignored. New ones get defaults for state, source and total quantity and go through
     * autoProcessOrders, whose newly saved results are synced and announced with a type-5 event.
     * RamStatic.sdkUser must be set.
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
                        WebOrderEvent event = new WebOrderEvent();
                        event.setType(5);
                        event.setProductOrderAndItems(processedOrders);
                        BusProvider.getInstance().post(event);
                    }

                    // A full page means more orders may follow
                    if (startIndex < total && array.length >= historyPageSize) {
                        // With total 800 and only full pages, the calls start at 0, 100, and so on
                        // up to 800, nine requests at most. callback.success runs once, after the
                        // last page.
                        queryHistoryOrders(total, startIndex + historyPageSize, messageId, callback);
                    } else {
                        callback.success();
                    }
                } else {
                    // An unsuccessful response stops paging and reports the Volley error message.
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

    /**
     * Receives one success after the final page, or one error from the first failed page.
     */
    public interface OrderSyncCallback {
        void success();

        void error(String errorMsg);
    }
    /**
     * Set by refreshOneKeySwitch; true only when automatic receive, kitchen, delivery and checkout
     * are all on.
     */
    public static boolean oneKeyOrderEnabled;

    /**
     * Counts by delivery type and optional source, leaving out rows with a non-zero
     * subscribeHangReceipt and ZIYING_QUEUE orders. The source like-pattern is concatenated into
     * the SQL text.
     */
    private static int countBySourceAndType(OrderSource orderSource, OrderDeliveryType orderDeliveryType) {
        StringBuffer sql = new StringBuffer();

        sql.append(buildDeliveryTypeSql(orderDeliveryType));

        if (orderSource != null) {
            sql.append(" AND orderSource like '" + orderSource.getOrderSourceByLikeSql() + "'");
        }

        int count = TakeoutOrderDao.getInstance().countOrders(sql.toString() + " AND subscribeHangReceipt = 0 AND orderSource != 'ZIYING_QUEUE'", null);

        return count;
    }

    /**
     * The first refund row with this item id sets the line remark to the refund marker, currency
     * symbol and formatted amount.
     */
    private static void setRefundRemark(List<ProductOrderWeightRefundRequestItemList> weightRefundRequestItemLogs, Item item, SdkTicketItem sdkTicketItem) {
        if (ListUtils.isNotEmpty(weightRefundRequestItemLogs)) {
            for (ProductOrderWeightRefundRequestItemList weightRefundRequestItemLog : weightRefundRequestItemLogs) {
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
        // Caps history paging at 800 orders.
        String selection = "messageType=?";
        String[] args = new String[]{"2000"};
        List<NotifyFlag> notifyFlags = NotifyFlagDao.getInstance().queryList(selection, args);
        // Resumes from the lastId of the first notify flag of message type 2000. With no flag (a
        // fresh till), it starts from message 0.
        long lastId = notifyFlags.size() > 0 ? notifyFlags.get(0).getLastId() : 0;
        queryHistoryOrders(800, 0, lastId, callback);
    }

    /**
     * Builds "(orderSource like ? OR takeoutorder.sourceType=N) AND ..." when the tab has a source
     * type, otherwise "(orderSource like ?) AND ...". The like pattern is the only argument.
     */
    private static int countBySource(OrderSource orderSource) {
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

    /**
     * For a finished weight refund, each log subtracts its amount from the first payment with the
     * same pay code and a non-null amount. A payment of 40.00 under code 39 and a 2.00 refund log
     * leave 38.00. Logs with no amount are skipped.
     */
    private static void applyWeightRefund(ProductOrderAndItems productOrderAndItem, List<SdkTicketPayment> sdkTicketPayments) {
        WeightRefundRequest weightRefundRequest = productOrderAndItem.getWeightRefundRequest();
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

    /**
     * Each subsidy of each pay record gets the ticket uid and the record's time and is collected.
     * The list is set only when there are pay records.
     */
    private static void attachSubsidies(Ticket ticket, ProductOrderAndItems productOrderAndItems) {
        if (ListUtils.isNotEmpty(getPayInfos(productOrderAndItems))) {
            List<SubsidyAmount> subsidyAmountList = new ArrayList<>();

            for (OrderPayInfo orderPayInfo : getPayInfos(productOrderAndItems)) {
                if (ListUtils.isNotEmpty(orderPayInfo.getSubsidys())) {
                    for (SubsidyAmount subsidyAmount : orderPayInfo.getSubsidys()) {
                        subsidyAmount.setTicketUid(ticket.getSdkTicket().getUid());
                        subsidyAmount.setSubsidyDateTime(orderPayInfo.getDatetime());
                        subsidyAmountList.add(subsidyAmount);
                    }
                }
            }

            ticket.setSubsidyAmoutList(subsidyAmountList);
        }
    }

    /**
     * Returns the queued request so the caller keeps a handle on it.
     */
    public static ApiRequest<ProductOrderInfo> fetchProductOrderInfo(String tag, String orderNo) {
        String url = ApiConfig.buildUrl(ApiConfig.webOrderBaseUrl, "orderService/queryProductOrderInfoForClient");
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("orderNo", orderNo);

        ApiRequest<ProductOrderInfo> apiRequest = new ApiRequest<>(url, map, ProductOrderInfo.class, tag);
        ManagerApp.getRequestQueue().add(apiRequest);
        return apiRequest;
    }

    /**
     * Callback variant of the number lookup, using sdkBusinessTag as the request code.
     */
    public static void queryCustomerByNumber(String sn, Integer sdkBusinessTag, ApiCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerByNumber");
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("customerNumber", sn);

        ApiClient.post(url, ManagerApp.getContext(), map, SdkCustomer.class, sdkBusinessTag, callback);
    }

    /**
     * Synchronized so that two threads cannot add the same web order twice. A receipt whose order
     * number is already held returns false before anything is saved. The new receipt needs a
     * non-null web order number.
     */
    public static synchronized boolean addHangReceipt(HangReceipt hangReceipt) {
        // 同一网单只加入一次
        for (HangReceipt hr : RamStatic.hangReceipts) {
            if (hangReceipt.getWebOrderNo().equals(hr.getWebOrderNo())) {
                return false;
            }
        }

        // The receipt is stored before the table state is updated.
        HangReceiptDao.getInstance().save(hangReceipt);

        List<SdkRestaurantTable> hangReceiptTables = hangReceipt.getSdkRestaurantTables();
        int cnt = hangReceipt.getCnt();
        String datetime = hangReceipt.getDatetime();
        long sameId = hangReceipt.getSameId();

        // 如果开启了餐饮模式就去更新餐台
        if (ListUtils.isNotEmpty(RamStatic.restaurantAreas)) {
            // With restaurant areas present, the sameId gets its own one-receipt group in
            // hangReceiptMap and is added to the id list of the first table. When that table has
            // no list yet, one shared list is put under every table of the receipt.
            List<HangReceipt> myhangReceipts = new ArrayList<>();
            myhangReceipts.add(hangReceipt);
            RamStatic.hangReceiptMap.put(sameId, myhangReceipts);
            if (ListUtils.isNotEmpty(hangReceiptTables)) {
                SdkRestaurantTable restaurantTable = hangReceiptTables.get(0);
                List<Long> sameIds = RamStatic.customerCouponIds.get(restaurantTable.getUid());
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

                // When the first table's area is missing, false is returned after the save.
                if (restaurantArea == null) {
                    return false;
                }

                List<SdkRestaurantTable> restaurantTables = restaurantArea.getSdkRestaurantTables();
                // Only single-table receipts update the table. A free table (show state 0) becomes
                // 5 with this receipt's people count, amount and time. A table already at 5 adds
                // them, so 2 people and 40.00 onto 3 and 60.00 give 5 and 100.00. Both cases get a
                // new sameId; the service state becomes 2 whatever the show state.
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

        RamStatic.hangReceipts.add(hangReceipt);

        return true;
    }

    /**
     * Queries one order's full info with the fixed request code 1233 and the default retry policy.
     */
    public static void queryProductOrderInfo(String orderNo, ApiCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.webOrderBaseUrl, "orderService/queryProductOrderInfoForClient");
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("orderNo", orderNo);

        ApiClient.post(url, ManagerApp.getContext(), map, ProductOrderInfo.class, 1233, callback, ApiRequest.defaultRetryPolicy());
    }

    /**
     * With the new cross-store print enabled, the kitchen order goes to pushNoticeToBake, which
     * skips a zero user id. Otherwise the whole kitchen order is sent as JSON in one print info,
     * addressed to the KDS client named in the printer's bake settings.
     */
    public static void addCrossStorePrint(KitchenOrder kitchenOrder, LocalUserPrinter printer, String tag) {
        KdsBakeResult kdsBakeResult = JsonUtil.getGson().fromJson(printer.getBakeKds(), KdsBakeResult.class);
        if (AppSettings.newCrossStorePrintEnabled) {
            AppLogger.getInstance().record("addCrossStorePrintInfo--->>>已开启新版裱花,不推送到旧版");
            pushNoticeToBake(kitchenOrder, kdsBakeResult == null ? 0L : kdsBakeResult.getUserId(), tag);
        } else {
            List<KdsBakePrintInfo> kdsBakePrintInfoList = new ArrayList<>();
            KdsBakePrintInfo kdsBakePrintInfo = new KdsBakePrintInfo();

            kdsBakePrintInfo.setUid(MoneyUtil.generateUid());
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

    /**
     * The order's reward point wins when present. Otherwise the product list is rebuilt and
     * calcRewardPoint computes the points.
     */
    private static BigDecimal computeRewardPoint(ProductOrderAndItems productOrderAndItem) {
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
        if (AppSettings.orderSyncMode == 0) {
            boolean isAutoPay = oneKeyOrderEnabled;
            int receAndKds = 0;
            if (PosSettings.isAutoReceive() && PosSettings.isAutoKds()) {
                receAndKds = 1;
            }

            if (ListUtils.isNotEmpty(autoOrderList)) {
                for (ProductOrderAndItems order : autoOrderList) {
                    if (order.getState() == 3 || order.getState() == 4 || (isAutoPay && order.getPayType() == 2)) {
                        continue;
                    }

                    List<SdkRestaurantTable> hangReceiptTables = new ArrayList<>(autoOrderList.size());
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
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/logisticsOrder/addByProductOrder");
            Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
            map.put("webOrderNo", orderNo);
            map.put("platForm", platForm);
            map.put("logisticsOrderUid", logisticsOrderUid);

            boolean isKeloop = !TextUtils.isEmpty(platForm) && Productorder.LogisticsPlatform.Keloop.name().equals(platForm);
            if (isKeloop) {
                map.put("source", "orderService");
            }

            map.put("cargoType", productOrderAndItem.getCargoType());
            BigDecimal cargoNum = productOrderAndItem.getCargoNum();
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

        List<TicketCustomer> ticketCustomers = TicketCustomerDao.getInstance().query("sn=?", new String[]{productOrderAndItem.getOrderNo()});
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
            if (insertResult == 1) {
                returnList.add(productOrderAndItem);
                fillWebOrderCustomer(productOrderAndItem);
            } else if (insertResult == 0) {
                if (autoOrderList != null) {
                    autoOrderList.add(productOrderAndItem);
                }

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
// Helper methods for takeout and web orders coming from delivery platforms.
    private static final long DEDUP_WINDOW = TimeUnit.SECONDS.toMillis(10);
    private static final Map<String, Long> PROCESSED_NOTIFY = new HashMap<>();

    public static void initSellData(ProductOrderAndItems items) {
        AppLogger.getInstance().log("TakeOutBaseHelper initSellData");
        List<Product> products = createProductList(items);
        RamStatic.sdkUserState.sellingData.products.clear();
        RamStatic.sdkUserState.sellingData.products.addAll(products);
        RamStatic.sdkUserState.sellingData.originalProducts.clear();
        RamStatic.sdkUserState.sellingData.originalProducts.addAll(products);
        RamStatic.sdkUserState.sellingData.totalQuantity = items.getTotalQuantity();
        RamStatic.sdkUserState.sellingData.amount = getReceivedAmount(items);
        String tableName = items.getDaySeq();
        if (items.getRestaurantAreaName() != null && items.getRestaurantTableName() != null) {
            tableName = items.getRestaurantAreaName() + "." + items.getRestaurantTableName();
        }
        RamStatic.sdkUserState.sellingData.tableName = tableName;
        List<TicketCustomer> customers = TicketCustomerDao.getInstance().query("sn=?", new String[] {items.getOrderNo()});
        if (customers.size() > 0) {
            RamStatic.sdkUserState.sellingData.customer = customers.get(0).getSdkCustomer();
        }
        RamStatic.sdkUserState.sellingData.rewardPoint = calcRewardPoint(items, products);
        RamStatic.sdkUserState.sellingData.discountInfo = null;
        RamStatic.sdkUserState.sellingData.promotionInfo = null;
        RamStatic.sdkUserState.sellingData.extraInfo = null;
        List<SdkRestaurantArea> restaurantAreas = findRestaurantAreasByName(items.getRestaurantAreaName());
        SdkRestaurantTable sdkRestaurantTable = findTableByName(items.getRestaurantTableName(), restaurantAreas);
        if (sdkRestaurantTable != null) {
            RamStatic.sdkUserState.sellingData.restaurantTables = Arrays.asList(sdkRestaurantTable);
        }
    }

    public static void reportOrderReceived(String orderNo, Integer orderType, ApiCallback callback) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiConfig.webOrderBaseUrl + "orderService/orderReceived";
            requestOrderState(url, orderNo, orderType, callback);
        }
    }

    static void updateTableStatus(SdkRestaurantTable table, Long tableUid, TableStatus tableStatus, List<SdkRestaurantArea> areas) {
        if (table == null) {
            return;
        }
        if (tableStatus == null) {
            table.setTableStatus(null);
            table.setSplitName(null);
            return;
        }

        SdkRestaurantTable tableWithStatus = findRestaurantTable(table.getUid(), tableUid, tableStatus.getUid(), areas);
        if ((tableWithStatus == null || tableWithStatus.getTableStatus() == null || tableWithStatus.getTableStatus().getUid() != tableStatus.getUid()) && tableUid != null) {
            tableWithStatus = findRestaurantTable(table.getUid(), null, tableStatus.getUid(), areas);
        }

        if (tableWithStatus != null && tableWithStatus.getTableStatus() != null && tableWithStatus.getTableStatus().getUid() == tableStatus.getUid()) {
            table.setSplitName(tableWithStatus.getSplitName());
        } else if (table.getTableStatus() == null || table.getTableStatus().getUid() != tableStatus.getUid()) {
            table.setSplitName(null);
        }
        table.setTableStatus(tableStatus);
    }

    public static String getDeliverTypeName(int deliverType) {
        String deliverTypeName;
        deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_merchant);
        switch (deliverType) {
            case 1:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_dada);
                break;
            case 2:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_fengniao);
                break;
            case 3:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_kfw);
                break;
            case 4:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_sf);
                break;
            case 5:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_fnpt);
                break;
            case 6:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_platform);
                break;
            case 7:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_mt);
                break;
            case 8:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_ss);
                break;
            case 9:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_uupt);
                break;
            case 10:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_myt);
                break;
            case 11:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_fnka);
                break;
            case 13:
                deliverTypeName = ManagerApp.getInstance().getString(R.string.deliver_keloop);
                break;
        }
        return deliverTypeName;
    }

    public static void initWebOrderSellData(ProductOrderAndItems info) {
        List<Product> sdkProducts = new ArrayList<>();
        for (Item info2 : info.getOrderItems()) {
            SdkProduct sdkProduct = ProductTable.getInstance().searchOneRow("barcode=?", new String[]{info2.getProductBarcode() + ""});
            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(info2.getProductUid());
                sdkProduct.setBuyPrice(info2.getProductBuyPrice());
            }
            sdkProduct.setName(info2.getProductName());
            sdkProduct.setBarcode(info2.getProductBarcode());
            sdkProduct.setSellPrice(resolveItemPrice(info.getOrderSource(), info2));
            sdkProduct.setCustomerPrice(info2.getCustomerPrice());
            sdkProduct.setIsCustomerDiscount(info2.getIsCustomerDiscount() ? 1 : 0);
            if (info2.getCustomerPoint() != null) {
                sdkProduct.setIsPoint(info2.getCustomerPoint() ? 1 : 0);
            }
            if (FeatureSwitch.isSellPrice2Enabled() && sdkProduct.getSellPrice2() != null) {
                sdkProduct.setSellPrice(sdkProduct.getSellPrice2());
            }
            Product sdkproduct2 = new Product(sdkProduct, info2.getProductQuantity());
            sdkproduct2.setUid(info2.getId());
            sdkproduct2.setAmount(ItemAmountUtil.getItemAmount(info2));
            if (sdkproduct2.getQty().compareTo(BigDecimal.ZERO) > 0) {
                sdkproduct2.setDiscountedSellPrice(sdkproduct2.getAmount().divide(sdkproduct2.getQty(), 2, RoundingMode.HALF_EVEN));
            } else {
                sdkproduct2.setDiscountedSellPrice(BigDecimal.ZERO);
            }

            if (info2.getManualDiscount() != null) {
                sdkproduct2.setManualDiscount(info2.getManualDiscount());
            }
            sdkproduct2.setProductUnitName(info2.getUnit());
            sdkproduct2.setOrder(info2.getOrderId());
            sdkproduct2.setTaxFee(BigDecimal.ZERO);
            sdkproduct2.setTags(buildProductAttributes(info2, true));
            sdkproduct2.setSdkCustomerPassProductCost(buildCustomerPassProductCost(info2));
            sdkproduct2.setProductOrderItemId(info2.getId());
            sdkProducts.add(sdkproduct2);
        }

        RamStatic.sdkUserState.sellingData.products.clear();
        RamStatic.sdkUserState.sellingData.products.addAll(sdkProducts);
        RamStatic.sdkUserState.sellingData.originalProducts.clear();
        RamStatic.sdkUserState.sellingData.originalProducts.addAll(sdkProducts);
        RamStatic.sdkUserState.sellingData.totalQuantity = info.getTotalQuantity();
        RamStatic.sdkUserState.sellingData.amount = getReceivedAmount(info);

        ArrayList<SdkGuider> guiders = SdkGuiderDao.getInstance().query("uid=?", new String[]{info.getGuiderUid() + ""});
        if (guiders != null && guiders.size() > 0) {
            RamStatic.sdkUserState.sellingData.guider = guiders.get(0);
        }
    }

    public static boolean isPlatformEnabled(String orderSource) {
        if (!PosSettings.isTakeoutEnabled() && !AppSettings.webOrderEnabled) {
            return false;
        }
        if (isDouyinDiandan(orderSource)) {
            return AppSettings.isDouyinDiandanSupported() && PosSettings.isDouyinDiandanEnabled();
        }
        if ("HUNGRY_PANDA".equals(orderSource) && !AppSettings.hungryPandaSupported) {
            return false;
        }
        if (isDeliveryPlatform(orderSource)) {
            switch (orderSource) {
                case "AOXIANG":
                    return PosSettings.isElemeEnabled() || PosSettings.isMeituanEnabled() || PosSettings.isJddjEnabled();
                case "MEITUAN_WAIMAI":
                    return PosSettings.isMeituanEnabled();
                case "ELEME_WAIMAI":
                    return PosSettings.isElemeEnabled();
                case "KOUBEI_WAIMAI":
                    return PosSettings.isKoubeiEnabled();
                case "DOUYIN_WAIMAI":
                    return PosSettings.isDouyinWaimaiEnabled();
                case "DOUYIN_HOUR":
                    return PosSettings.isDouyinHourEnabled();
                case "HUNGRY_PANDA":
                    return PosSettings.isHungryPandaEnabled();
                case "GRAB_FOOD":
                    return PosSettings.isGrabFoodEnabled();
                case "JDDJ_MIAOSONG":
                    return PosSettings.isJddjEnabled();
                case "FOOD_PANDA":
                    return PosSettings.isFoodPandaEnabled();
                case "UBER_EATS":
                    return PosSettings.isUberEatsEnabled();
                case "ELEBE_WAIMAI":
                    return PosSettings.isElebeEnabled();
                default:
                    return PosSettings.isOtherWebOrderEnabled();
            }
        }
        return PosSettings.isOtherWebOrderEnabled();
    }

    public static int getDeliverTypeFromName(String deliverTypeName) {
        if (TextUtils.isEmpty(deliverTypeName)) {
            return 0;
        }
        if (deliverTypeName.contains("DADA")) {
            return 1;
        } else if (deliverTypeName.contains("KFW")) {
            return 3;
        } else if (deliverTypeName.contains("ShunFeng")) {
            return 4;
        } else if (deliverTypeName.contains("FengNiaoPaoTui")) {
            return 5;
        } else if (deliverTypeName.contains("FengNiao")) {
            return 2;
        } else if (deliverTypeName.contains("SELF")) {
            return 6;
        } else if (deliverTypeName.contains("Keloop")) {
            return 13;
        }
        return 0;
    }

    public static boolean isDouyinDiandan(String orderSource) {
        return "DOUYIN_DIANDAN".equals(orderSource);
    }

    public static void deleteHangReceipt(HangReceipt despiteHangReceipt) {
        HangOrderDel print = new HangOrderDel();
        print.setIsNotKitchenPrint(false);
        List<Long> deleteUid = new ArrayList<>(1);
        deleteUid.add(despiteHangReceipt.getSameId());
        print.setDeleteReceiptUids(deleteUid);
        HangOrderSender.send(print);
    }

    private static boolean applyComboGroupToItem(Item item, SyncProductOrderItemComboGroup comboGroup) {
        TicketItemPackage ticketItemPackage = buildTicketItemPackage(comboGroup);
        if (comboGroup == null || ticketItemPackage == null) {
            return false;
        }

        item.setTicketItemPackage(ticketItemPackage);
        item.setGroupUId(comboGroup.getPromotionComboGroupUid());
        item.setGroupBatchUId(ticketItemPackage.getGroupBatchUId());
        if (TextUtils.isEmpty(item.getPackageNo())) {
            item.setPackageNo(comboGroup.getBatchUid());
        }
        if (item.getPackageComboGroupUid() == 0L) {
            item.setPackageComboGroupUid(comboGroup.getPromotionComboGroupUid());
        }
        if (item.getPackageUid() == 0L) {
            item.setPackageUid(comboGroup.getPromotionRuleUid());
        }
        if (item.getPackageCount() == null) {
            item.setPackageCount(comboGroup.getQuantity());
        }

        return true;
    }

    public static SdkTicketDeliveryType toSdkDeliveryType(Integer deliveryType) {
        if (deliveryType == null || deliveryType == 0) {
            return SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType();
        }
        if (deliveryType == 1) {
            return SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType();
        }
        if (deliveryType == 2) {
            return SdkTicketDeliveryTypeEnum.INSTORE_ORDER.getSdkTicketDeliveryType();
        }
        if (deliveryType == 3) {
            return SdkTicketDeliveryTypeEnum.SUBSCRIBE_ORDER.getSdkTicketDeliveryType();
        }
        return SdkTicketDeliveryTypeEnum.WEB_ORDER.getSdkTicketDeliveryType();
    }

    private static boolean shouldCheckDeliveryType(Integer deliveryType) {
        int type = deliveryType;
        if (type == 3) {
            return true;
        }
        if (type == 4) {
            return AppSettings.deliveryTypeFourEnabled;
        }
        return type != 0 && type != 1;
    }

    public static boolean isMeituanSelfDelivery(ProductOrderAndItems items) {
        return items.getDeliveryType() != null && items.getDeliveryType() == 0 && "MEITUAN_WAIMAI".equals(items.getOrderSource());
    }

    public static void dispatchHangReceipt(HangReceipt hangReceipt) {
        List<HangReceipt> hangReceipts = new ArrayList<>();
        hangReceipts.add(hangReceipt);
        List<SdkRestaurantArea> restaurantAreas = RamStatic.restaurantAreas;

        if (null != restaurantAreas && restaurantAreas.size() > 0) {
            HangReceiptManager.removeHangReceipts(hangReceipts);
        } else {
            HangReceiptManager.deleteHangReceipts(hangReceipts, true);
        }
        HangReceiptDao.getInstance().delete(hangReceipt);
    }

    public static SdkTicketDeliveryType getSdkDeliveryType(String orderSource, Integer deliveryType) {
        if (isDouyinDiandan(orderSource)) {
            return toSdkDeliveryType(deliveryType);
        }
        if (isDeliveryPlatform(orderSource)) {
            return SdkTicketDeliveryTypeEnum.TAKEOUT_ORDER.getSdkTicketDeliveryType();
        }
        return toSdkDeliveryType(deliveryType);
    }


    private static BigDecimal safeDivide(BigDecimal numerator, BigDecimal denominator) {
        if (numerator == null || denominator == null || denominator.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        return numerator.divide(denominator, 5, 4);
    }

    public static String getPaymentDescription(ProductOrderAndItems info) {
        try {
            return MoneyUtil.toAmountString(getReceivedAmount(info));
        } catch (IllegalStateException e) {
            AppLogger.log(e.getMessage());
            return ManagerApp.getInstance().getString(R.string.douyin_diandan_payment_invalid);
        }
    }

    private static boolean isRecentlyHandled(String dedupKey, long duration) {
        Long lastTime = PROCESSED_NOTIFY.get(dedupKey);
        return lastTime != null && duration - lastTime < DEDUP_WINDOW;
    }

    /**
     * Marks the order (at its latest refund) as dispatched now; false when it already was within
     * the dedup window.
     */
    private static boolean markDispatched(String orderNo, long latestRefundUid) {
        String key = orderNo + "#" + latestRefundUid;
        synchronized (PROCESSED_NOTIFY) {
            long now = SystemClock.elapsedRealtime();
            if (isRecentlyHandled(key, now)) {
                return false;
            }
            PROCESSED_NOTIFY.put(key, now);
            return true;
        }
    }

    private static long getLatestRefundUid(ProductOrderAndItems info) {
        List<ProductOrderRefundRequest> refunds = info.getProductOrderRefundRequestList();
        if (ListUtils.isNotEmpty(refunds)) {
            for (int i = refunds.size() - 1; i >= 0; i--) {
                ProductOrderRefundRequest refund = refunds.get(i);
                if (refund != null) {
                    return refund.getUid();
                }
            }
        }
        return 0;
    }

    private static void copyOrderExt(ProductOrderInfo src, Productorder dest) {
        if (src == null || dest == null || src.getProductOrderExt() == null) {
            return;
        }
        dest.setProductOrderExt(src.getProductOrderExt());
    }

    public static List<Item> buildSellItems(ProductOrderAndItems info) {
        List<Item> result = new ArrayList<>();
        List<Item> items = info.getOrderItems();
        long end;
        String start;
        if (isDeliveryPlatform(info.getOrderSource())) {
            if (AppSettings.splitTakeawaySubItems && isInConfigList(info.getOrderSource())) {
                for (Item productOrderItem : items) {
                    List<ProductOrderItemTakeawaySubItem> subItems = productOrderItem.getOrderItemTakeawaySubItems();
                    if (ListUtils.isNotEmpty(subItems)) {
                        end = MoneyUtil.generateUid();
                        start = String.valueOf(MoneyUtil.generateUid());
                        for (ProductOrderItemTakeawaySubItem orderItemTakeawaySubItem : subItems) {
                            Item convertOrderItem = toOrderItem(orderItemTakeawaySubItem, productOrderItem.getProductQuantity());
                            if (!hasTakeawayComboGroups(convertOrderItem, orderItemTakeawaySubItem)
                                    && !hasComboGroups(convertOrderItem, productOrderItem)) {
                                convertOrderItem.setGroupUId(end);
                                convertOrderItem.setGroupBatchUId(end);
                                TicketItemPackage ticketItemPackage = TicketItemPackage.createTicketItemPackage(0L, 0L, productOrderItem.getProductQuantity());
                                ticketItemPackage.setPrice(productOrderItem.getProductTotalAmount());
                                ticketItemPackage.setName(productOrderItem.getProductName());
                                ticketItemPackage.setGroupBatchUId(end);
                                ticketItemPackage.setUid(start);
                                convertOrderItem.setTicketItemPackage(ticketItemPackage);
                            }
                            convertOrderItem.setAttributes(orderItemTakeawaySubItem.getAttributes());
                            result.add(convertOrderItem);
                        }
                        AppLogger.getInstance().log("外卖商品有子商品orderId=" + productOrderItem.getOrderId() + ",itemId=" + productOrderItem.getId());
                    } else {
                        isComboItem(productOrderItem);
                        result.add(productOrderItem);
                    }
                }
            } else {
                for (Item productOrderItem : items) {
                    isComboItem(productOrderItem);
                }
                result.addAll(items);
            }
        } else {
            // Sum the total amount of each package by its package number
            Map<String, BigDecimal> packageTotals = new HashMap<>();
            Iterator<Item> iterator = items.iterator();
            while (iterator.hasNext()) {
                ProductOrderItem productOrderItem = iterator.next();
                if (!TextUtils.isEmpty(productOrderItem.getPackageNo()) && productOrderItem.getPackageComboGroupUid() != 0 && productOrderItem.getPackageUid() > 0) {
                    BigDecimal total = packageTotals.get(productOrderItem.getPackageNo());
                    if (total == null) {
                        packageTotals.put(productOrderItem.getPackageNo(), productOrderItem.getProductTotalAmount());
                        continue;
                    }
                    total = total.add(productOrderItem.getProductTotalAmount());
                    packageTotals.put(productOrderItem.getPackageNo(), total);
                }
            }
            Map<String, String> packageNames = new HashMap<>();
            for (Item item : items) {
                if (isComboItem(item)) {
                    result.add(item);
                } else if (!TextUtils.isEmpty(item.getPackageNo()) && item.getPackageComboGroupUid() != 0 && item.getPackageUid() > 0) {
                    item.setGroupUId(item.getPackageComboGroupUid());
                    end = item.getPackageComboGroupUid();
                    try {
                        end = Long.parseLong(item.getPackageNo());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    item.setGroupBatchUId(end);
                    start = packageNames.get(item.getPackageNo());
                    if (start == null) {
                        if (ListUtils.isNotEmpty(RamStatic.sdkUserState.promotionComboGroups)) {
                            for (SdkPromotionComboGroup sdkPromotionComboGroup : RamStatic.sdkUserState.promotionComboGroups) {
                                if (sdkPromotionComboGroup.getUid() == item.getPackageComboGroupUid()) {
                                    start = sdkPromotionComboGroup.getComboName();
                                    packageNames.put(item.getPackageNo(), start);
                                    break;
                                }
                            }
                        }
                        if (start == null) {
                            ArrayList<SdkPromotionComboGroup> sdkPromotionComboGroups = PromotionComboGroupDao.getInstance().query("uid=" + item.getPackageComboGroupUid(), null);
                            if (ListUtils.isNotEmpty(sdkPromotionComboGroups)) {
                                start = sdkPromotionComboGroups.get(0).getComboName();
                                packageNames.put(item.getPackageNo(), start);
                            } else {
                                start = ManagerApp.getInstance().getString(R.string.unknow_combo);
                            }
                        }
                    }
                    BigDecimal totalPrice = packageTotals.get(item.getPackageNo());
                    BigDecimal packageCount = item.getPackageCount();
                    TicketItemPackage ticketItemPackage = TicketItemPackage.createTicketItemPackage(item.getPackageUid(), item.getPackageComboGroupUid(), packageCount);
                    if (totalPrice == null) {
                        totalPrice = BigDecimal.ZERO;
                    }
                    BigDecimal unitPrice = totalPrice.divide(packageCount, 5, 4);
                    ticketItemPackage.setGroupBatchUId(end);
                    ticketItemPackage.setSellPrice(unitPrice);
                    ticketItemPackage.setPrice(totalPrice);
                    ticketItemPackage.setName(start);
                    ticketItemPackage.setUid(item.getPackageNo());
                    item.setTicketItemPackage(ticketItemPackage);
                    result.add(item);
                } else {
                    result.add(item);
                }
            }
        }
        return result;
    }

    static boolean syncSelfTakeLocation(ProductOrderAndItems info, Productorder p) {
        if (info == null || p == null || info.getId() == null || !info.getId().equals(p.getId())) {
            return false;
        }

        Long itemSelfTakeUid = info.getSelfTakelocationUid();
        Long orderSelfTakeUid = p.getSelfTakelocationUid();
        if ((itemSelfTakeUid == null || itemSelfTakeUid <= 0) && orderSelfTakeUid != null && orderSelfTakeUid > 0) {
            info.setSelfTakelocationUid(orderSelfTakeUid);
            return true;
        }
        return false;
    }

    public static boolean isWithinPrepareWindow(ProductOrderAndItems info) {
        if (AppSettings.prepareMinutes <= 0) {
            return true;
        }

        boolean hasTime = info.getReservationTime() != null || info.getDeliveryTime() != null;
        if (!hasTime) {
            return true;
        }

        long windowMillis = AppSettings.prepareMinutes * 60 * 1000L;
        if (info.getReservationTime() != null) {
            return info.getReservationTime().getTime() - System.currentTimeMillis() < windowMillis;
        }
        if (info.getDeliveryTime() != null) {
            return info.getDeliveryTime().getTime() - System.currentTimeMillis() < windowMillis;
        }
        return false;
    }

    public static SyncProductOrderItemComboGroup getFirstComboGroup(List<SyncProductOrderItemComboGroup> packages) {
        return ListUtils.isNotEmpty(packages) ? packages.get(0) : null;
    }

    private static final long TEN_SECONDS_MILLIS = TimeUnit.SECONDS.toMillis(10L);
    private static int defaultLimit = 100;

    public static boolean isDeliveryTypeEnabled(ProductOrderAndItems items) {
        if (RamStatic.deliverBeans.size() == 1) {
            return false;
        }
        Integer deliveryType = items.getDeliveryType();
        if (deliveryType == null || deliveryType != 0 && deliveryType != 4) {
            return false;
        }
        String orderSource = items.getOrderSource();
        if (RamStatic.pathNames == null) {
            if (TextUtils.isEmpty(orderSource) || orderSource.contains("ZIYING_") || "MEITUAN_WAIMAI".equals(orderSource) || "ELEME_WAIMAI".equals(orderSource) || "ELEBE_WAIMAI".equals(orderSource)) {

                return true;
            }
            return false;
        }

        String deliveryPlatform = null;
        if (TextUtils.isEmpty(orderSource) || orderSource.contains("ZIYING_")) {
            deliveryPlatform = DeliveryOrderType.ZIYING.getCode();
        } else if ("MEITUAN_WAIMAI".equals(orderSource)) {
            deliveryPlatform = DeliveryOrderType.MEITUAN.getCode();
        } else if ("ELEME_WAIMAI".equals(orderSource) || "ELEBE_WAIMAI".equals(orderSource)) {
            deliveryPlatform = DeliveryOrderType.ELE.getCode();
        } else if ("DOUYIN_WAIMAI".equals(orderSource)) {
            deliveryPlatform = DeliveryOrderType.DOUYIN.getCode();
        } else if ("JDDJ_MIAOSONG".equals(orderSource)) {
            deliveryPlatform = DeliveryOrderType.JD_MS.getCode();
        } else if ("DOUYIN_HOUR".equals(orderSource)) {
            deliveryPlatform = DeliveryOrderType.DOUYIN_HOUR.getCode();
        } else if ("openApi".equals(orderSource)) {
            deliveryPlatform = DeliveryOrderType.ZIYING_OPEN.getCode();
        }
        if (deliveryPlatform != null) {
            for (String deliveryTypeStr : RamStatic.pathNames) {
                if (deliveryPlatform.equals(deliveryTypeStr)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void reverseWebOrder(ProductOrderAndItems productOrder) {
        if (isDeliveryPlatform(productOrder.getOrderSource()) && productOrder.getState().equals(3)) {
            List<Ticket> tickets = TicketDao.getInstance().queryTickets("reversed=? AND webOrderNo=?", new String[]{"0", productOrder.getOrderNo()});
            if (tickets.size() > 0) {
                Ticket ticket = tickets.get(0);
                List<SdkTicketItem> ticketItems = TicketItemTable.getInstance().queryItems("ticketUid=?", new String[]{"" + ticket.getSdkTicket().getUid()});
                if (TextUtils.isEmpty(ticket.getDaySeq())) {
                    String daySeq = productOrder.getDaySeq();
                    if (TextUtils.isEmpty(daySeq) && !TextUtils.isEmpty(productOrder.getOrderNo())) {
                        Productorder dbProductOrder = TakeoutOrderDao.getInstance().findByOrderNo(productOrder.getOrderNo());
                        if (dbProductOrder != null) {
                            daySeq = dbProductOrder.getDaySeq();
                        }
                    }
                    ticket.setDaySeq(daySeq);
                }
                Context ctx = ManagerApp.getInstance();
                ticket.setReverRemark(ctx.getString(R.string.customer_cancel_web_order));
                if ("AOXIANG".equals(productOrder.getOrderSource())) {
                    ticket.setOrderSource(getSourceDisplayName(productOrder.getSubOrderSource(), productOrder.getPlatType(), productOrder.getBusinessType()));
                }
                BigDecimal taxFee = amountForDeliveryPlatform(productOrder.getOrderSource(), ticket.getSdkTicket().getTaxFee());
                BigDecimal serviceFee = calcPlaceholderAmount(productOrder.getOrderSource(), ticket.getSdkTicket().getServiceFee());
                RamStatic.sdkUserState.reverseTicket(false, ticket, ticketItems, taxFee, serviceFee);
                TicketReceiptRenderer request = new TicketReceiptRenderer(ticket, ticketItems, 6, null);
                AppConfig.printManager.addPrintJob(request);
                dispatchOnce(productOrder, 6, "pollingReverse");
            }
        }
    }

    private static String buildOrderStatusMessage(int printType, String orderNo, int orderType) {
        String orderNoText = StringUtil.isNotEmpty(orderNo) ? orderNo : "-";
        switch (printType) {
            case 2:
                return "订单号：" + orderNoText + "，订单已取消";
            case 3:
                return "订单号：" + orderNoText + "，订单已转单，请及时处理";
            case 6:
                String reason = orderType == 1 ? "预订单已修改" : "订单已修改";
                return "订单号：" + orderNoText + "，原因：" + reason;
            default:
                return "订单号：" + orderNoText + "，新订单已进入生产队列";
        }
    }

    public static String buildMarkNo(String daySeq, String orderNo, boolean isAllOrder) {
        String markNo = "0";
        if (daySeq == null) {
            return markNo;
        }

        if (!FeatureSwitch.isTakeoutVersion() && !FeatureSwitch.isCateringVersion() && !FeatureSwitch.isRestaurantVersion()) {
            markNo = AppSettings.markNoPrefix + daySeq;
        } else if (!isAllOrder) {
            if (!StringUtil.isEmpty(orderNo)) {
                Productorder productorder = TakeoutOrderDao.getInstance().findDeliveryInfoByOrderNo(orderNo);
                String prefix = getOrderNoPrefix(productorder.getAllOrderSource(), productorder.getDaySeq());
                markNo = prefix + daySeq;
            } else {
                if (StringUtil.isEmpty(AppSettings.markNoPrefix)) {
                    markNo = "P" + daySeq;
                } else {
                    markNo = AppSettings.markNoPrefix + daySeq;
                }
            }
        } else {
            markNo = AppSettings.markNoPrefix + daySeq;
        }
        if (!TextUtils.isEmpty(markNo)) {
            return markNo;
        }
        return "0";
    }

    public static boolean isDeliveryPlatform(String orderSource) {
        if (isDouyinDiandan(orderSource)) {
            return true;
        }
        if ("BAIDU_WAIMAI".equals(orderSource) || "ELEME_WAIMAI".equals(orderSource) || "MEITUAN_WAIMAI".equals(orderSource) || "KOUBEI_WAIMAI".equals(orderSource) ||
                "ELEBE_WAIMAI".equals(orderSource) || "DOUYIN_WAIMAI".equals(orderSource) || "JDDJ_MIAOSONG".equals(orderSource) ||
                "DOUYIN_HOUR".equals(orderSource) || "AOXIANG".equals(orderSource) ||
                "UBER_EATS".equals(orderSource) || "FOOD_PANDA".equals(orderSource) || "GRAB_FOOD".equals(orderSource) || "HUNGRY_PANDA".equals(orderSource)) {
            return true;
        }
        if (StringUtil.isNotEmpty(orderSource)) {
            return orderSource.startsWith("Deliverect-");
        }
        return false;
    }

    public static void resolveOrderMark(ProductOrderAndItems po, ResultListener listener) {
        if (po == null) {
            listener.onResult("");
            return;
        }

        if (po.getRestaurantAreaName() != null && po.getRestaurantTableName() != null) {
            listener.onResult(po.getRestaurantAreaName() + "." + po.getRestaurantTableName());
            return;
        }

        if (!TextUtils.isEmpty(po.getRestaurantTableName()) && ("ZIYING_PLATFORM".equals(po.getOrderSource()) || isDouyinDiandan(po.getOrderSource()))) {
            listener.onResult(po.getRestaurantTableName());
            return;
        }

        if (!TextUtils.isEmpty(po.getMarkNo())) {
            listener.onResult(po.getMarkNo());
            return;
        }

        if (AppSettings.useNetworkMarkNo && !TextUtils.isEmpty(po.getDaySeq())) {
            SyncUserBrandNoRule deliveryTabNo = BrandNoRuleTable.getInstance().getRule();
            if (deliveryTabNo != null && deliveryTabNo.getPrefixType() != 1) {
                String prefix = deliveryTabNo.getPrefix();
                if (!TextUtils.isEmpty(prefix)) {
                    if (po.getDaySeq().startsWith(prefix)) {
                        listener.onResult(po.getDaySeq());
                        return;
                    }
                }
            }
        }
        asyncTranslate(po.getDaySeq(), "", po.getOrderNo(), false, listener);
    }

    public static boolean isInConfigList(String src) {
        String enablePlatforms = PosSettings.getEnabledPlatforms();
        return !TextUtils.isEmpty(enablePlatforms) && enablePlatforms.contains(src);
    }

    public static synchronized Ticket saveLocalOrder(ProductOrderAndItems productOrder, List<SdkTicketItem> ticketItems, HangReceipt hangReceipt, SdkCashier tmpCashier) {
        long start = System.currentTimeMillis();
        AppLogger.getInstance().log("网单收银orderNo=", productOrder.getOrderNo());
        if (TicketDao.getInstance().existsWebOrderNo(productOrder.getOrderNo())) {
            AppLogger.getInstance().log("网单收银：订单已收银过，orderNo=", productOrder.getOrderNo());
            return null;
        }
        Ticket ticket = null;
        if (ticketItems == null) {
            ticketItems = new ArrayList<>();
        }
        try {
            ticket = createTicket(productOrder, ticketItems, hangReceipt, tmpCashier);
        } catch (Exception e) {
            AppLogger.print(e.getMessage());
            AppLogger.getInstance().error(e.getMessage());
        }

        if (ticket == null) {
            AppLogger.getInstance().log("网单收银出现异常orderNo=", productOrder.getOrderNo());
            return null;
        }

        // 收银记录
        BigDecimal taxFee = amountForDeliveryPlatform(productOrder.getOrderSource(), productOrder.getTaxFee());
        BigDecimal serviceFee = calcPlaceholderAmount(productOrder.getOrderSource(), productOrder.getServiceFee());
        RamStatic.cashierData.saveReceiptData(false, false, ticket.getSdkTicket().getTotalAmount(), ticket.getSdkTicketpayments(),
                productOrder.getOrderNo(), taxFee,
                serviceFee, null, 0L, productOrder.getOrderSource(), ticket.getSurchargeAmount(), ticket.getSdkTicket().getCreditAmount());
        BluetoothTransport.processTicket(ticket, ticketItems, null);
        BluetoothTransport.processItems(ticketItems, true);

        if (!StringUtil.isEmpty(productOrder.getCustomerNumber())) {
            List<TicketCustomer> ticketCustomers = TicketCustomerDao.getInstance().query("sn=?", new String[]{productOrder.getOrderNo()});
            if (ticketCustomers.size() > 0) {
                for (TicketCustomer ticketCustomer : ticketCustomers) {
                    TicketCustomerDao.getInstance().delete(ticketCustomer);
                }
            }
        }
        OrderHelper.refresh();
        TicketUtil.commitBackgroundRightNow(ticket.getSdkTicket().getUid(), ticket, productOrder, null, null, false);
        long cost = System.currentTimeMillis() - start;
        if (cost >= 1000L) {
            AppLogger.getInstance().log("TakeOutBaseHelper saveLocalOrder slow cost=", cost + "ms,itemSize=", ticketItems.size() + ",orderNo=", productOrder.getOrderNo());
        }
        return ticket;
    }

    public static boolean isPairOrderMode() {
        if (RamStatic.deliverBeans.size() == 2) {
            if (!AppSettings.masterOnlyDelivery || FeatureSwitch.isMasterDevice()) {
                return true;
            }
        }
        return false;
    }

    private static void dispatchKitchenTicket(ProductOrderAndItems po, List payments, List<SdkTicketItem> ticketItems, List<SdkRestaurantTable> specifiedTables, int printType, String source) {
        Ticket ticket = createTicket(po, payments, ticketItems, false, null, null, source);

        if (ListUtils.isNotEmpty(specifiedTables)) {
            ticket.setSdkRestaurantTables(specifiedTables);
        } else {
            List<SdkRestaurantArea> sdkRestaurantAreas = findRestaurantAreasByName(po.getRestaurantAreaName());

            SdkRestaurantTable th = findTableByName(po.getRestaurantTableName(), sdkRestaurantAreas);
            if (th != null) {
                ticket.setSdkRestaurantTables(Arrays.asList(th));
            }
        }

        if (printType == 0) {
            printReceiptLabels(ticket, po);
        }

        int kitChenPrinterRole = 0;
        if (printType == 1) {
            kitChenPrinterRole = -1;
        }

        if (printType == 6) {
            kitChenPrinterRole = -164135;
        }
        int labelPrinterRole = printType == 1 || printType == 6 ? 1 : 0;
        if (printType == 3) {
            labelPrinterRole = 8;
        }

        if (ListUtils.isNotEmpty(ticketItems)) {
            if (AppSettings.kitchenRouteMode > 0) {
                KitchenDisplayRouter.routeWebOrderItems(po, ticket, ticketItems, printType);
            } else {
                TicketPrintRouter.routeKitchenItems(ticket, ticketItems, kitChenPrinterRole, labelPrinterRole);
            }
        }
    }

    public static void cancelLogisticsOrder(long logisticsOrderUid, int cancelReason, String customReason, Integer tag, ApiCallback callback) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/logisticsOrder/cancelLogisticsOrder");
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("logisticsOrderUid", logisticsOrderUid);
        map.put("cancelReasonId", cancelReason);
        map.put("cancelReason", customReason);

        ApiClient.post(url, ManagerApp.getInstance(), map, null, tag, callback);
    }

    public static String requestMarkNo(String daySeq, String sn, String orderNo, boolean isAllOrder) {
        if (!AppSettings.useNetworkMarkNo) {
            return buildMarkNo(daySeq, orderNo, isAllOrder);
        }

        long startTime = SystemClock.elapsedRealtime();
        Request request = null;
        String markNo = null;
        if (!NetworkUtil.isNetworkAvailable()) {
            return logMarkNoFallback(daySeq, sn, orderNo, isAllOrder, startTime, "net not alive", null);
        }
        try {
            String markReqUrl = ApiConfig.buildUrl(ApiConfig.baseUrl, "/orderNumber/generateOrderTableNumber");
            Map<String, Object> params = new HashMap<>(ApiConfig.commonParams);
            params.put("account", RamStatic.valririoAccount.getAccount());
            Productorder productorder = null;
            if (!TextUtils.isEmpty(orderNo)) {
                productorder = TakeoutOrderDao.getInstance().findDeliveryInfoByOrderNo(orderNo);
            }
            if (productorder != null) {
                params.put("webNo", orderNo);
                if (!TextUtils.isEmpty(productorder.getMannerStyle())) {
                    params.put("mannerStyle", productorder.getMannerStyle());
                } else {
                    params.put("deliveryPlatform", productorder.getDeliveryPlatform());
                }
            } else {
                params.put("sn", sn);
            }
            RequestFuture requestFuture = RequestFuture.newFuture();
            request = new FutureApiRequest<>(markReqUrl, params, null, requestFuture, RamStatic.valririoAccount.getValririoTocken().getAccessToken());
            request.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 0));
            ManagerApp.getRequestQueue().add(request);
            // 设置 3 秒超时
            ApiRespondData respData = (ApiRespondData) requestFuture.get(3000, TimeUnit.MILLISECONDS);
            if (respData != null && respData.isSuccess()) {
                markNo = JsonFieldUtil.getString(respData.getRaw(), "result");
                AppLogger.getInstance().info("获取网络牌号成功：markNo=" + markNo + ", cost=" + (SystemClock.elapsedRealtime() - startTime) + "ms" + ", params=" + params);
                return markNo;
            } else {
                return logMarkNoFallback(daySeq, sn, orderNo, isAllOrder, startTime, "response error, messages=" + (respData == null ? "null" : Arrays.toString(respData.getMessages())), null);
            }
        } catch (Exception e) {
            if (request != null) {
                request.cancel();
            }
            return logMarkNoFallback(daySeq, sn, orderNo, isAllOrder, startTime, "request exception", e);
        }
    }

    private static void printKitchenTicket(ProductOrderAndItems po, List payments, List<SdkTicketItem> ticketItems, int printType, boolean isReprint, String logKey, String source) {
        Ticket ticket = createTicket(po, payments, ticketItems, false, null, null, source);

        PrintManager state = AppConfig.printManager;
        WebOrderTicketPrinter request = new WebOrderTicketPrinter(ticket, ticketItems, printType);
        if (isDeliveryPlatform(po.getOrderSource())) {
            request.setPrintPayments(isThirdOrderInvoiceEnabled());
            request.setTakeoutMode(true);
        } else {
            request.setPrintPayments(true);
        }
        request.setReprint(isReprint);
        if (AppSettings.debugLog) {
            AppLogger.getInstance().log("网单小票-准备入队, orderNo=" + logKey + ", taskId=" + request.getTaskId()
                    + ", jobUid=" + request.getUid() + ", printType=" + printType
                    + ", isReprint=" + isReprint + ", 份数=" + request.getPrintTimes());
        }
        state.addPrintJob(request);
        String typeLabel;
        if (printType == 2) {
            typeLabel = isReprint ? "补打接单小票" : "接单小票";
        } else {
            typeLabel = (printType == 1 || isReprint) ? "补打配送小票" : "配送小票";
        }
        AppLogger.getInstance().log(logKey + typeLabel + "打印任务已提交"
                + ", printType=" + printType
                + ", printTimes=" + request.getPrintTimes()
                + ", jobUid=" + request.getUid());
    }

    public static boolean isPrepareTimeReached(ProductOrderAndItems productOrder) {
        boolean isPrepareTimeReached = true;
        SdkTakeoutOrderExt takeoutOrderExt = getTakeoutOrderExt(productOrder);
        Integer state = productOrder.getState();
        String nowDateTime = DateUtils2.getNowDateTime();
        if (takeoutOrderExt != null) {
            SdkWaimaiTimes waimaiTimes = takeoutOrderExt.getWaimaiTimes();
            if ((state == 8 || state == 5) && waimaiTimes != null && waimaiTimes.getSelfTakeAvgPrepareDate() != null) {
                isPrepareTimeReached = waimaiTimes.getSelfTakeAvgPrepareDate().compareTo(nowDateTime) <= 0;
                if (!isPrepareTimeReached) {
                    logTakeoutActionTime(productOrder, state, waimaiTimes, nowDateTime, "厨打制作时间未到，selfTakeAvgPrepareDate>now");
                }
                return isPrepareTimeReached;
            } else if (state == 100) {
                if (waimaiTimes != null && !TextUtils.isEmpty(waimaiTimes.getSelfTakeAvgPrepareDate())) {
                    isPrepareTimeReached = waimaiTimes.getSelfTakeAvgPrepareDate().compareTo(nowDateTime) <= 0;
                    if (!isPrepareTimeReached) {
                        logTakeoutActionTime(productOrder, state, waimaiTimes, nowDateTime, "预约制作时间未到，selfTakeAvgPrepareDate>now");
                    }
                    return isPrepareTimeReached;
                } else if (waimaiTimes != null && !TextUtils.isEmpty(waimaiTimes.getPreparationDate())) {
                    isPrepareTimeReached = waimaiTimes.getPreparationDate().compareTo(nowDateTime) <= 0;
                    if (!isPrepareTimeReached) {
                        logTakeoutActionTime(productOrder, state, waimaiTimes, nowDateTime, "配送时间未到，preparationDate>now");
                    }
                    return isPrepareTimeReached;
                }
            }
        }
        if (isMeituanSelfDelivery(productOrder) && (state != 8 && state != 5 && state == 100)) {
            logTakeoutActionTime(productOrder, state, null, nowDateTime, "美团自配送无配送时间，拦截配送");
            return false;
        }
        return isPrepareTimeReached;
    }

    public static String appendOrderPrefix(String orderSource, String daySeq) {
        if (!AppSettings.useNetworkMarkNo) {
            if (isDeliveryPlatform(orderSource)) {
                String prefix = getOrderNoPrefix(orderSource, daySeq);
                daySeq = prefix + daySeq;
            } else if (StringUtil.isNotEmpty(orderSource) && orderSource.startsWith("ZIYING")) {
                String prefix = getOrderNoPrefix(orderSource, daySeq);
                daySeq = prefix + daySeq;
            }
        }
        return daySeq;
    }

    private static void sendKitchenTicket(ProductOrderAndItems productOrder, List payments, List<SdkTicketItem> newKitChenItems, String pushType) {
        Ticket ticket = createTicket(productOrder, payments, newKitChenItems, false, null, null, pushType);

        PrintManager state = AppConfig.printManager;
        KitchenTicketPrinter request = new KitchenTicketPrinter(ticket, newKitChenItems, 8, false);
        state.addPrintJob(request);
    }
// Helpers for web and takeout orders: converting socket orders, completing orders, auto-hanging
// self-service orders, building delivery-type SQL and resolving order source names.

    private static final Object lock = new Object();
    private static final long dedupWindowMillis = TimeUnit.SECONDS.toMillis(10);

    /**
     * 将socket订单转成普通的订单实体列表
     */
    public static List<ProductOrderAndItems> convertSocketOrders(List<SdkSocketOrder> sdkSocketOrders) {
        if (ListUtils.isNotEmpty(sdkSocketOrders)) {
            List<ProductOrderAndItems> productOrderAndItemses = new ArrayList<>(sdkSocketOrders.size());
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            for (SdkSocketOrder sdkSocketOrder : sdkSocketOrders) {
                ProductOrderAndItems productOrderAndItems = new ProductOrderAndItems();
                productOrderAndItems.setId(sdkSocketOrder.getId());

                try {
                    if (sdkSocketOrder.getDatetime() != null && !sdkSocketOrder.getDatetime().isEmpty()) {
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

                productOrderAndItems.setState(1);

                if (sdkSocketOrder.getOrderSource() != null && !sdkSocketOrder.getOrderSource().isEmpty()) {
                    productOrderAndItems.setOrderSource(sdkSocketOrder.getOrderSource());
                } else {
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
                productOrderAndItems.setWarehouseUserName(sdkSocketOrder.getWarehouseUserName() == null ? "" : sdkSocketOrder.getWarehouseUserName());
                productOrderAndItems.setWarehouseUserId(sdkSocketOrder.getWarehouseUserId());
                productOrderAndItems.setGuiderUid(sdkSocketOrder.getGuiderUid());
                productOrderAndItems.setDeliveryTime(sdkSocketOrder.getDeliveryTime());
                productOrderAndItems.setReservationOrDeliveryTimeEnd(sdkSocketOrder.getReservationOrDeliveryTimeEnd());
                productOrderAndItems.setUsedPoint(sdkSocketOrder.getUsedPoint());
                productOrderAndItems.setPointToMoney(sdkSocketOrder.getPointToMoney());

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
                        item.setOrderId(productOrderAndItems.getId());
                        item.setProductName(sdkSocketOrderItem.getProductName());
                        item.setProductBarcode(sdkSocketOrderItem.getProductBarcode());
                        item.setProductUid(sdkSocketOrderItem.getProductUid());
                        item.setProductPrice(MoneyUtil.toBigDecimal(sdkSocketOrderItem.getProductPrice()));
                        item.setProductSellPrice(MoneyUtil.toBigDecimal(sdkSocketOrderItem.getProductPrice()));
                        item.setProductQuantity(MoneyUtil.toBigDecimal(sdkSocketOrderItem.getProductQuantity()));
                        item.setProductDiscount(MoneyUtil.toBigDecimal(sdkSocketOrderItem.getProductDiscount()));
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
                                attribute.setProductAttributeUid(sdkProductAttribute.getUid());
                                attribute.setAttributeGroup(sdkProductAttribute.getAttributeGroup());
                                attribute.setAttributeName(sdkProductAttribute.getAttributeName());
                                attribute.setAttributeValue(sdkProductAttribute.getAttributeValue());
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
        ApiRespondData<OrderStateResult> orderStateResultApiRespondData = validateOrder(productOrderAndItems);
        if (orderStateResultApiRespondData != null) {
            orderStateResultApiRespondData.setRequestType(requestType);
            callback.error(orderStateResultApiRespondData);
            return;
        }

        String url = ApiConfig.webOrderBaseUrl + "orderService/orderComplete";
        String orderNo = productOrderAndItems.getOrderNo();
        requestOrderState(url, orderNo, requestType, callback);
    }

    protected static String buildDeliveryTypeSql(OrderDeliveryType orderDeliveryType) {
        boolean needPickUpSql = false;
        boolean needDeliverySql = false;

        StringBuffer orderDeliverySql = new StringBuffer();

        if (orderDeliveryType != null) {
            List<Integer> types = orderDeliveryType.getDeliveryTypes();
            if (types.size() == 1) {
                orderDeliverySql.append("(" + "deliveryType" + " = " + types.get(0));
            } else {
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
        if (RamStatic.cashierData == null || RamStatic.cashierData.getLoginCashier() == null) {
            AppLogger.getInstance().record("收银员未登录，自助单放弃自动挂单");
            return;
        }

        if (attachTaskCount <= 0) {
            return;
        }

        int queryLimit = Math.max(attachTaskCount + 2, attachTaskCount * 2);
        List<SyncSelfServiceOrder> selfServiceOrderList = SyncSelfServiceOrderDao.getInstance().queryOrders("restaurantTableName IS NOT NULL", null, queryLimit);
        List<SyncSelfServiceOrder> dispatchOrders = new ArrayList<>(attachTaskCount);

        synchronized (lock) {
            long now = SystemClock.elapsedRealtime();
            long nowDateTime = System.currentTimeMillis();
            removeExpiredEntries(now);

            if (ListUtils.isNotEmpty(selfServiceOrderList)) {
                for (SyncSelfServiceOrder selfServiceOrder : selfServiceOrderList) {
                    if (dispatchOrders.size() >= attachTaskCount) {
                        break;
                    }
                    if (selfServiceOrder == null || TextUtils.isEmpty(selfServiceOrder.getOrderNo())) {
                        continue;
                    }
                    // 跳过2天前订单
                    Date date = DateUtils2.parseDateTime(selfServiceOrder.getCreateTime());
                    if (date != null && nowDateTime - date.getTime() > TimeUnit.DAYS.toMillis(2)) {
                        AppLogger.getInstance().record("自助单自动挂单跳过48小时前订单，orderNo=", selfServiceOrder.getOrderNo(), "，createTime=", selfServiceOrder.getCreateTime());
                        continue;
                    }
                    if (dispatchTimestamps.containsKey(selfServiceOrder.getOrderNo())) {
                        continue;
                    }

                    putOrderTimestamp(selfServiceOrder.getOrderNo(), now);
                    dispatchOrders.add(selfServiceOrder);
                }
            }
        }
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
                    FutureApiRequest<ApiRespondData> apiRequest = new FutureApiRequest(requestUrl, params, null, future, RamStatic.valririoAccount.getValririoTocken().getAccessToken());
                    ManagerApp.getRequestQueue().add(apiRequest);
                    try {
                        ApiRespondData apiRespondData = future.get();
                        if (apiRespondData.isSuccess()) {
                            String raw = apiRespondData.getRaw();
                            if (!TextUtils.isEmpty(raw)) {
                                SdkCustomerGet sdkCustomerGet = JsonUtil.getGson().fromJson(raw, SdkCustomerGet.class);
                                autoHangSelfServiceOrder(selfServiceOrder, sdkCustomerGet.getSdkCustomer());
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
        List<String> expiredKeys = new ArrayList<>();
        for (Map.Entry<String, Long> entry : dispatchTimestamps.entrySet()) {
            Long value = entry.getValue();
            if (value == null || now - value >= dedupWindowMillis) {
                expiredKeys.add(entry.getKey());
            }
        }
        for (String key : expiredKeys) {
            dispatchTimestamps.remove(key);
        }
    }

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
            return ManagerApp.getContext().getString(R.string.takeout_order_from, takeout_tfs);
        } else if ("ZIYING_MINIAPP".equals(orderSource)) {
            return "";
        } else if ("ZIYING_WHOLESALE".equals(orderSource)) {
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


    public static synchronized void autoHangSelfServiceOrder(SyncSelfServiceOrder order, SdkCustomer customer) {
        SdkRestaurantTable table = findTableForSelfServiceOrder(order);
        if (table != null) {
            SelfOrderSellingHelper helper = new SelfOrderSellingHelper();
            List<SdkRestaurantTable> tables = new ArrayList<>();
            tables.add(table);
            List<SyncSelfServiceOrderPayInfo> payInfos = SelfServiceOrderPayInfoDao.instance.query("orderNo=?", new String[]{order.getOrderNo()});
            payInfos = deduplicateSelfServicePayInfos(payInfos, order.getOrderNo());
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
            if (showState == 1) {
                hangReceipts = OrderService.findHangReceipts(table);
                existingHangReceipt = HangReceiptManager.findHangReceiptByPayFlag(ListUtils.isNotEmpty(payInfos), hangReceipts);
            }
            boolean diningTableEnabled = FeatureSwitch.isEnabled();
            boolean autoHangEnabled = PosSettings.isSelfOrderAutoHangAdd();
            if ((existingHangReceipt == null || !autoHangEnabled) && !diningTableEnabled && order.getSeatingFee() != null && order.getSeatingFee().compareTo(BigDecimal.ZERO) > 0) {
                Product seatFeeProduct = HangReceiptManager.buildSeatFeeProduct(table, order.getPeopleNum(), table.getSeatingFee());
                if (seatFeeProduct != null) {
                    products.add(seatFeeProduct);
                }
            }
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
            if (FeatureSwitch.isEnabled()) {
                helper.handleHangOrder(sellingData, order, payInfos);
            } else if (showState == 0) {
                int peopleNum = order.getPeopleNum();
                TableInputConfigVo tableInputConfigVo = new TableInputConfigVo.Builder().peopleCnt(peopleNum).seatFee(table.getSeatingFee()).print(true).selfOrder(true).build();
                HangReceiptManager.openTables(sellingData, tables, tableInputConfigVo);
                deleteSelfServiceOrder(order);
                OrderService.updateStatus(order.getOrderNo(), 2);
            } else if (showState == 1) {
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
                    HangReceiptManager.openTables(sellingData, tables, tableInputConfigVo3);
                    deleteSelfServiceOrder(order);
                    OrderService.updateStatus(order.getOrderNo(), 2);
                }
            } else if (showState == 2) {
                int peopleNum4 = order.getPeopleNum();
                TableInputConfigVo tableInputConfigVo4 = new TableInputConfigVo.Builder().peopleCnt(peopleNum4).print(true).build();
                HangReceiptManager.openTables(sellingData, tables, tableInputConfigVo4);
                deleteSelfServiceOrder(order);
                OrderService.updateStatus(order.getOrderNo(), 2);
            }
        } else {
            AppLogger.getInstance().error("自助单自动挂单，找不到桌台");
        }
    }


    public static String getOrderSourceDisplayName(String from, int deliveryType) {
        String name;
        if ("ELEME_WAIMAI".equals(from) && deliveryType == 8) {
            String tfsName = ManagerApp.getInstance().getString(R.string.order_source_tfs);
            name = ManagerApp.getInstance().getString(R.string.takeout_order_from, tfsName);
        } else {
            name = getOrderSourceName(from);
        }
        return name;
    }

    public static void fillWebOrderCustomer(final ProductOrderAndItems webOrder) {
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
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }
        dispatchTimestamps.put(orderNo, timestamp);
    }


    private static boolean fillPaymentMethod(ProductOrderAndItems order, SdkTicketPayment payment) {
        List<OrderPayInfo> payInfos = getPayInfos(order);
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
        copy.setTableStatus(table.getTableStatus());
        copy.setSplitName(table.getSplitName());
        return copy;
    }

    public static String getTicketOrderSource(Ticket ticket) {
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
        boolean needPrint = deliveryType != null && !(deliveryType.intValue() != 0 && deliveryType.intValue() != 4 && ((!isDeliveryPlatform(webOrder.getOrderSource()) || (deliveryType.intValue() != 2 && deliveryType.intValue() != 3)) && (!isZiyingSource(webOrder.getOrderSource()) || deliveryType.intValue() != 3 || webOrder.getDeliveryTime() == null)));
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
                List<SdkProductBatch> batches = ProductBatchTable.getInstance().querySdkBatches("productUid=? and enabled=? and currentStock>?", new String[]{"" + productUid, "1", "0"});
                if (ListUtils.isNotEmpty(batches)) {
                    BigDecimal totalStock = BigDecimal.ZERO;
                    for (SdkProductBatch batch : batches) {
                        totalStock = totalStock.add(batch.getProductBatch().getCurrentStock());
                    }
                    if (totalStock.compareTo(item.getProductQuantity()) >= 0) {
                        BigDecimal remaining = item.getProductQuantity();
                        List<SdkProductBatch> batches2 = new ArrayList<>();
                        for (SdkProductBatch batch2 : batches) {
                            BigDecimal batchStock = batch2.getProductBatch().getCurrentStock();
                            if (batchStock.compareTo(BigDecimal.ZERO) > 0) {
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
        return isDouyinDiandan(webOrder.getOrderSource()) ? webOrder.calculateDouyinDiandanReceivedAmount() : webOrder.getTotalAmount();
    }


    private static BigDecimal calcPlaceholderAmount(String orderNo, BigDecimal payAmount) {
        return BigDecimal.ZERO;
    }


    private static int getAppointmentType(KitchenOrder kitchenOrder) {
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
        return TextUtils.isEmpty(orderSource) || orderSource.startsWith("ZIYING");
    }

    private static BigDecimal nonNullAmount(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    private static String buildBakeNoticeKey(KitchenOrder kitchenOrder, int index) {
        return "bake-notice-" + kitchenOrder.getUid() + "-" + index + "-" + System.currentTimeMillis();
    }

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
                final Ticket ticket = buildTicket(order, items, hangReceipt);
                if (ticket != null && callback != null) {
                    ManagerApp.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTicketCreated(ticket);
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
        return isDouyinDiandan(webOrder.getOrderSource()) ? webOrder.copyOriginalOrderPayinfos() : webOrder.getOrderPayinfos();
    }
}
