package app.weborder;
import cn.valririo.www.android_phone_pos.valririo.R;
import android.text.TextUtils;
import app.db.TakeoutOrderDao;

import app.transport.TransportType;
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


/**
 * Static helper for the takeout order screens: source, delivery-type and state filter lists with
 * their counts, display names, and conversion and dispatch of online orders.
 */
public class TakeOutOrderHelper {

    /**
     * 获取订单来源
     *
     * @return 订单来源
     */
    public static List<OrderSource> getOrderSources() {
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
        // The list order is the tab order: Eleme retail first when enabled, ZIYING always last.
        if (FeatureSwitch.isRetailVersion() || AppSettings.elemeRetailEnabled) {
            orderSource = new OrderSource(eleBe, "ELEBE_WAIMAI");
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }

        // ELEME_WAIMAI/MEITUAN_WAIMAI
        boolean isNotCateringFlag = !FeatureSwitch.isStoreVersion() && !FeatureSwitch.isRetailVersion();
        // 美团外卖
        if (isNotCateringFlag || AppSettings.meituanEnabled || AppSettings.instantRetailEnabled) {
            orderSource = new OrderSource(meituan, "MEITUAN_WAIMAI");
            // The source type is set before countBySource runs, so the count sees it. Without
            // instant retail the source type stays unset.
            if (AppSettings.instantRetailEnabled) {
                orderSource.setSourceType(Productorder.SourceTypeEnum.MEITUAN_SHANGOU.getSourceType());
            }
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // 饿了么外卖
        if (isNotCateringFlag || AppSettings.elemeEnabled || AppSettings.instantRetailEnabled) {
            orderSource = new OrderSource(tfsCode, "ELEME_WAIMAI");
            if (AppSettings.instantRetailEnabled) {
                orderSource.setSourceType(Productorder.SourceTypeEnum.ELE_LINGSHOU.getSourceType());
            }
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // 抖音外卖
        if (AppSettings.douyinWaimaiEnabled) {
            orderSource = new OrderSource(douyinWaimai, "DOUYIN_WAIMAI");
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // 抖音小时达
        if (AppSettings.douyinHourEnabled || AppSettings.instantRetailEnabled) {
            orderSource = new OrderSource(douyinHour, "DOUYIN_HOUR");
            if (AppSettings.instantRetailEnabled) {
                orderSource.setSourceType(Productorder.SourceTypeEnum.DOUYIN_HOUR.getSourceType());
            }
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // 京东到家
        if (AppSettings.jingdongEnabled || AppSettings.instantRetailEnabled) {
            orderSource = new OrderSource(jingDong, "JDDJ_MIAOSONG");
            if (AppSettings.instantRetailEnabled) {
                orderSource.setSourceType(Productorder.SourceTypeEnum.JINGDONG.getSourceType());
            }
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // UberEats
        if (AppSettings.uberEatsEnabled) {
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
            orderSource = new OrderSource(
                    ManagerApp.getInstance().getString(R.string.order_source_douyin_diandan_filter),
                    "DOUYIN_DIANDAN"
            );
            orderSource.setOrderNum(countBySource(orderSource));
            orderSources.add(orderSource);
        }
        // 自营
        orderSource = new OrderSource(ziying, "ZIYING");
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
        // Source type 10 gives a group-order name only for Eleme and Meituan; any other source
        // with type 10 falls through to the normal mapping.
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
            // Eleme in state 8 returns the same string getSourceName returns for Eleme.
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
        // Unknown or null sources fall back to the ZIYING name at the end, so this never returns
        // null from its own branches.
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
        // Douyin diandan is matched through isDouyinDiandan rather than an exact string, so it can
        // cover more than one source value.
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
        // A null or empty order number sends no request, and the callback is never invoked.
        if (!TextUtils.isEmpty(orderNo)) {
            postOrderRequest(ApiConfig.baseUrl + "pos/v1_02/order/NewOrderReceived", orderNo, state, callback);
        }
    }

    /**
     * 获取配送方式列表（配送、自提）
     */
    public static List<OrderDeliveryType> getDeliveryTypes() {
        // Always two entries, delivery then pickup, each counted across all sources because the
        // source passed is null.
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
        SellingManager sellingManager = RamStatic.sdkUserState;
        // The first product whose uid matches wins. It returns 0 when there is no selling manager,
        // no products or no match.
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
        // A state code can sit in more than one bucket: 8 is in both "pending KDS" and "pending
        // delivery", so with catering on, such an order is counted in both tabs.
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
        // States 0 and 1 both count as pending receipt; convertOrderInfo stores a missing state as
        // 0 so those orders land here.
        states.add(0);
        states.add(1);
        OrderState orderState = new OrderState(states, stayReceive);
        orderState.setOrderNum(countByState(orderState, orderSource, delivery));
        orderState.setBatchName(ManagerApp.getInstance().getString(R.string.batch_receive));
        orderStates.add(orderState);
        // The KDS tab exists only for catering; otherwise state 8 orders show only under pending
        // delivery.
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
        // The canceled and completed tabs get no batch name; only the first four have a batch
        // action.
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
        // Recounts each delivery type for the given source, unlike createDeliveryType, which
        // counts with a null source.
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
        // Checks run in order, and the first match wins. Cash, balance, Alipay and WeChat are
        // matched case-insensitively.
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
            // Open-pay methods look up a show name only for a parent payment. The name match here
            // is exact and case-sensitive, and only the first method with that name is used. An
            // empty show name stops the search and falls through to the split below.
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

                // A three-part dotted name returns its middle part, e.g. "pospalopenpay.X.Y" gives
                // "X". Any other shape falls through to the payInfo name and then the generic
                // online-pay label.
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
        // A null payMethod, or one matched by no branch above, ends here.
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
        // getState is unboxed into an int, so the order's state must be non-null here.
        String orderSource = productOrder.getOrderSource();
        int orderState = productOrder.getState();
        // The source test is a substring match, not equality. An order with a null source passes
        // any source filter.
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
        // Printing and the forward notification both run unconditionally. dispatchOnce adds the
        // duplicate check.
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
        // The payments are built now. The products list starts empty and is handed to
        // dispatchOrderProducts from the callback given to loadOrderProducts.
        List products = new ArrayList<>();
        List<SdkTicketPayment> payments = buildTicketPayments(productOrder);
        loadOrderProducts(productOrder, s -> dispatchOrderProducts(productOrder, payments, products, tables, printIndex, s));
    }

    /**
     * 把服务器返回的订单信息转换为线上订单
     *
     * @param orderInfo 订单信息
     * @param saveToDb  是否保存到本地
     * @return 线上订单，订单信息中无订单时返回null
     */
    public static ProductOrderAndItems convertOrderInfo(ProductOrderInfo orderInfo, boolean saveToDb) {
        ProductOrderAndItems productOrder = new ProductOrderAndItems();
        // It returns null when the info carries no order. The pay info list and the item list are
        // iterated without null checks, so both must be non-null.
        if (orderInfo.getProductOrder() != null) {
            // The info is applied to the server order, then again to the copy after
            // copyProductOrder, so those values win over whatever copying set.
            applyOrderInfo(orderInfo, orderInfo.getProductOrder());
            copyProductOrder(orderInfo.getProductOrder(), productOrder);
            applyOrderInfo(orderInfo, productOrder);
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
                BigDecimal packageFee = BigDecimal.ZERO;
                for (SdkProductOrderPackage orderPackage : productOrderPackageList) {
                    if (orderPackage.getProductTotalAmount() != null) {
                        packageFee = packageFee.add(orderPackage.getProductTotalAmount());
                    }
                }
                productOrder.setPackageFee(packageFee);
            }
            productOrder.setDatetime(orderInfo.getProductOrder().getDatetime());
            BigDecimal totalQuantity = BigDecimal.ZERO;
            // The total quantity is the plain sum of item quantities, so each item quantity must
            // be non-null.
            for (Item item : orderInfo.getProductOrderItemList()) {
                totalQuantity = totalQuantity.add(item.getProductQuantity());
            }
            productOrder.setTotalQuantity(totalQuantity);
            // A missing state defaults to 0, which puts the order in the pending-receipt bucket.
            if (productOrder.getState() == null) {
                productOrder.setState(0);
            }
            if (saveToDb) {
                // The order is saved before the merge. The returned object is the merge result,
                // which may be a different instance from the one saved.
                TakeoutOrderDao.getInstance().saveOrder(productOrder);
                productOrder = mergeWithLocalOrder(orderInfo, productOrder);
            }
            return productOrder;
        }
        return null;
    }

    /**
     * 设置支付方式，订单有支付方式编码时按编码匹配，否则使用默认支付方式
     */
    private static void fillPayMethod(ProductOrderAndItems productOrder, SdkTicketPayment payment, String defaultPayMethod, int defaultPayMethodCode) {
        Integer payMethodCode = productOrder.getPayMethodCode();
        // A code of null or 0 means no code, and the defaults are used. With a code, the code is
        // always set, but the pay method is set only if a configured method matches.
        if (payMethodCode != null && payMethodCode.intValue() != 0) {
            payment.setPayMethodCode(payMethodCode);
            for (SdkCustomerPayMethod method : RamStatic.sdkCustomerPayMethods) {
                // && binds tighter than ||. A method is skipped when it is a Douyin diandan method
                // and the order is not a Douyin diandan order, or when its code differs. The first
                // remaining match wins.
                if (RamStatic.isDouyinDiandanPayMethod(method) && !isDouyinDiandan(productOrder.getOrderSource())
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
     * 一键接单是否开启
     */
    public static boolean oneKeyOrderEnabled;

    /**
     * 一键接单开关刷新
     */
    public static void refreshOneKeySwitch() {
        boolean isAutoReceive = PosSettings.isAutoReceive();
        boolean isAutoKds = PosSettings.isAutoKds();
        boolean isAutoDelivery = PosSettings.isAutoDelivery();
        boolean isAutoCheckOut = PosSettings.isAutoCheckOut();
        // One-key ordering counts as on only when all four automatic steps are on.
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
        String now = DateUtils2.getNowDateTime();
        // The receipt uid and sameId come from two separate generateUid calls. The amount is the
        // received amount, not the sum of products.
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
        // The cashier uid is set only when a cashier is logged in; otherwise it keeps whatever
        // HangReceipt starts with.
        if (RamStatic.cashierData != null
                && RamStatic.cashierData.getLoginCashier() != null) {
            accountUid = RamStatic.cashierData.getLoginCashier().getUid();
            hangReceipt.setCashierUid(accountUid);
        }
        hangReceipt.setRemark(productOrder.getComment());
        hangReceipt.setWebOrderNo(productOrder.getOrderNo());
        // The customer is built from the order's own fields and carries the order's customer id.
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

    private static final Object lock = new Object();
    private static final Map<String, Long> dispatchTimestamps = new HashMap<>();
    private static final long dedupWindowMillis = TimeUnit.SECONDS.toMillis(10);
    private static int orderLimit = 100;
    private static final LruMap<String, SdkTakeoutOrderExt> takeoutOrderExtCache = new LruMap<>(64, true);

    /**
     * 转单打印订单(去重)
     *
     * @param productOrder 线上订单
     */
    public static boolean dispatchOnce(ProductOrderAndItems productOrder, int printIndex, String reason) {
        // A null order or an empty order number is logged and returns false without printing or
        // notifying.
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
        // Deduplication is keyed on the order number plus the latest refund uid, so a new refund
        // on the same order allows one more print.
        boolean markSuccess = TransportType.markDispatched(orderNo, latestRefundUid);
        if (!markSuccess) {
            logRefundDispatch(orderNo, state, latestRefundUid, printIndex, reason, "duplicate_dispatch");
        } else {
            logRefundDispatch(orderNo, state, latestRefundUid, printIndex, reason, "none");
            dispatchWithTables(productOrder, printIndex, null);
        }
        // The forward notification is sent even for a duplicate. The return value tells only
        // whether this call printed.
        notifyForwardOrder(productOrder, printIndex);
        return markSuccess;
    }
}
