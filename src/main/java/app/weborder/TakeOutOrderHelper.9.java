package app.weborder;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import app.common.AppConfig;
import app.common.AppSettings;
import app.common.RamStatic;
import app.config.ApiConfig;
import app.config.FutureApiRequest;
import app.db.BrandNoRuleTable;
import app.db.TakeoutOrderDao;
import app.db.TicketCustomerDao;
import app.db.TicketDao;
import app.db.TicketItemTable;
import app.display.AppLogger;
import app.display.AppState;
import app.hang.BluetoothTransport;
import app.hang.NetworkUtil;
import app.hang.PosSettings;
import app.http.ApiCallback;
import app.http.ApiClient;
import app.printer.TicketPrintRouter;
import app.promotion.coupon.KitchenDisplayRouter;
import app.selling.OrderHelper;
import app.selling.TicketUtil;

import cn.garravan.valririo.sync.entity.SyncUserBrandNoRule;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.TicketReceiptRenderer;
import cn.valririo.www.hardware.printer.oject.WebOrderKitchenPrinter;
import cn.valririo.www.hardware.printer.oject.WebOrderTicketPrinter;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.DeliveryOrderType;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.util.DateUtils2;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.JsonFieldUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTakeoutOrderExt;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkWaimaiTimes;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.Productorder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class TakeOutOrderHelper {
    private static final Object lock = new Object();
    private static final long TEN_SECONDS_MILLIS = TimeUnit.SECONDS.toMillis(10L);
    private static int defaultLimit = 100;

    public static boolean isDeliveryTypeEnabled(ProductOrderAndItems items) {
        // Exactly one configured delivery bean disables this check outright. Only delivery types 0
        // and 4 can pass after that.
        if (RamStatic.deliverBeans.size() == 1) {
            return false;
        }
        Integer deliveryType = items.getDeliveryType();
        if (deliveryType != 0 && deliveryType != 4) {
            return false;
        }
        String orderSource = items.getOrderSource();
        // With no pathNames loaded, only self-run, Meituan and Ele sources are accepted. Douyin,
        // JD and openApi need an explicit pathNames entry.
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
        // A source that maps to no platform code is never enabled, whatever pathNames contains.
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
            // Only the first non-reversed ticket for this web order is reversed. With none found,
            // the cancellation does nothing locally.
            List<Ticket> tickets = TicketDao.getInstance().queryTickets("reversed=? AND webOrderNo=?", new String[]{"0", productOrder.getOrderNo()});
            if (tickets.size() > 0) {
                Ticket ticket = tickets.get(0);
                List<SdkTicketItem> ticketItems = TicketItemTable.getInstance().queryItems("ticketUid=?", new String[]{"" + ticket.getSdkTicket().getUid()});
                // The ticket's missing daySeq comes from the incoming order first, then from the
                // stored order with the same orderNo.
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
                // Tax and service fee go through the same platform-aware adjustment as in
                // saveLocalOrder, so a reversal books the same fee figures as the original
                // checkout.
                BigDecimal taxFee = zeroForDeliveryPlatform(productOrder.getOrderSource(), ticket.getSdkTicket().getTaxFee());
                BigDecimal serviceFee = calcPlaceholderAmount(productOrder.getOrderSource(), ticket.getSdkTicket().getServiceFee());
                // The reversal is saved before printing and dispatch. A failure here leaves no
                // cancel slip and nothing dispatched for the order.
                RamStatic.sdkUserState.saveReversedReceipt(false, ticket, ticketItems, taxFee, serviceFee);
                TicketReceiptRenderer request = new TicketReceiptRenderer(ticket, ticketItems, 6, null);
                AppConfig.appState.addPrintJob(request);
                dispatchOnce(productOrder, 6, "pollingReverse");
            }
        }
    }

    private static String buildOrderStatusMessage(int printType, String orderNo, int orderType) {
        // An empty orderNo is shown as "-". Type 6 words the message differently for orderType 1.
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
        // A null daySeq, like an empty result, always yields "0".
        if (daySeq == null) {
            return markNo;
        }

        // Builds without the takeout, catering or restaurant feature always use the global prefix
        // plus daySeq.
        if (!FeatureSwitch.isTakeoutVersion() && !FeatureSwitch.isCateringVersion() && !FeatureSwitch.isRestaurantVersion()) {
            markNo = AppSettings.markNoPrefix + daySeq;
        } else if (!isAllOrder) {
            if (!StringUtil.isEmpty(orderNo)) {
                Productorder productorder = TakeoutOrderDao.getInstance().findDeliveryInfoByOrderNo(orderNo);
                // For a single order the prefix follows the stored order's source, for example
                // source prefix "M" with daySeq "12" gives "M12".
                String prefix = getOrderNoPrefix(productorder.getAllOrderSource(), productorder.getDaySeq());
                markNo = prefix + daySeq;
            } else {
                if (StringUtil.isEmpty(AppSettings.markNoPrefix)) {
                    // With no prefix configured and no orderNo, "P" is used, so daySeq "7" gives
                    // "P7".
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
            // Any source with the "Deliverect-" prefix counts as a delivery platform besides the
            // fixed list. An empty source never does.
            return orderSource.startsWith("Deliverect-");
        }
        return false;
    }

    public static void resolveOrderMark(ProductOrderAndItems po, ResultListener listener) {
        if (po == null) {
            listener.onResult("");
            return;
        }

        // Priority order: "area.table", then the bare table for self-run platform or Douyin
        // dine-in orders, then the order's own markNo, then a daySeq that already carries the
        // network prefix, and only then async translation.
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
                    // A daySeq that already starts with the configured prefix is used as is, so
                    // the prefix is not added twice. Prefix type 1 never takes this shortcut.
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
        // This is a substring test on the raw setting string. An unset or empty setting enables no
        // platform.
        return !TextUtils.isEmpty(enablePlatforms) && enablePlatforms.contains(src);
    }

    /**
     * The class-wide lock makes the existsWebOrderNo check and the ticket creation one step. Two
     * concurrent calls for the same orderNo therefore produce one ticket; the later call returns
     * null.
     */
    public static synchronized Ticket saveLocalOrder(ProductOrderAndItems productOrder, List<SdkTicketItem> ticketItems, HangReceipt hangReceipt, SdkCashier tmpCashier) {
        long start = System.currentTimeMillis();
        AppLogger.getInstance().log("网单收银orderNo=", productOrder.getOrderNo());
        if (TicketDao.getInstance().existsWebOrderNo(productOrder.getOrderNo())) {
            AppLogger.getInstance().log("网单收银：订单已收银过，orderNo=", productOrder.getOrderNo());
            return null;
        }
        Ticket ticket = null;
        // A null item list becomes empty, so the ticket creation, the transport calls and the
        // slow-save log can all run on it.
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
        BigDecimal taxFee = zeroForDeliveryPlatform(productOrder.getOrderSource(), productOrder.getTaxFee());
        BigDecimal serviceFee = calcPlaceholderAmount(productOrder.getOrderSource(), productOrder.getServiceFee());
        RamStatic.cashierData.saveReceiptData(false, false, ticket.getSdkTicket().getTotalAmount(), ticket.getSdkTicketpayments(),
                productOrder.getOrderNo(), taxFee,
                serviceFee, null, 0L, productOrder.getOrderSource(), ticket.getSurchargeAmount(), ticket.getSdkTicket().getCreditAmount());
        BluetoothTransport.processTicket(ticket, ticketItems, null);
        BluetoothTransport.processItems(ticketItems, true);

        // Earlier customer rows stored under this orderNo are removed once the order is checked
        // out.
        if (!StringUtil.isEmpty(productOrder.getCustomerNumber())) {
            List<TicketCustomer> ticketCustomers = TicketCustomerDao.getInstance().query("sn=?", new String[]{productOrder.getOrderNo()});
            if (ticketCustomers.size() > 0) {
                for (TicketCustomer ticketCustomer : ticketCustomers) {
                    TicketCustomerDao.getInstance().delete(ticketCustomer);
                }
            }
        }
        OrderHelper.refresh();
        TicketUtil.saveTicket(ticket.getSdkTicket().getUid(), ticket, productOrder, null, null, false);
        long cost = System.currentTimeMillis() - start;
        // Only saves taking a second or more are logged, together with the item count.
        if (cost >= 1000L) {
            AppLogger.getInstance().log("TakeOutBaseHelper saveLocalOrder slow cost=", cost + "ms,itemSize=", ticketItems.size() + ",orderNo=", productOrder.getOrderNo());
        }
        return ticket;
    }

    public static boolean isPairOrderMode() {
        // Pair mode needs exactly two delivery beans. With master-only delivery set, only the
        // master device runs in pair mode.
        if (RamStatic.deliverBeans.size() == 2) {
            if (!AppSettings.masterOnlyDelivery || FeatureSwitch.isMasterDevice()) {
                return true;
            }
        }
        return false;
    }

    private static void dispatchKitchenTicket(ProductOrderAndItems po, List payments, List<SdkTicketItem> ticketItems, List<SdkRestaurantTable> specifiedTables, int printType, String source) {
        Ticket ticket = createTicket(po, payments, ticketItems, false, null, null, source);

        // Explicitly given tables override the lookup by the order's area and table names. When
        // the lookup finds nothing, the ticket keeps no table.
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
        // Label printer role: 1 for print types 1 and 6, 8 for type 3, otherwise 0. Type 6 also
        // uses its own kitchen role value.
        int labelPrinterRole = printType == 1 || printType == 6 ? 1 : 0;
        if (printType == 3) {
            labelPrinterRole = 8;
        }

        // With no items nothing is routed. A positive kitchenRouteMode sends items to the kitchen
        // display router instead of the printers.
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
        // The common params are copied so the per-call keys never end up in the shared map.
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("logisticsOrderUid", logisticsOrderUid);
        map.put("cancelReasonId", cancelReason);
        map.put("cancelReason", customReason);

        ApiClient.post(url, ManagerApp.getInstance(), map, null, tag, callback);
    }

    public static String requestMarkNo(String daySeq, String sn, String orderNo, boolean isAllOrder) {
        // With network mark numbers off, no request is made and the number is built locally.
        if (!AppSettings.useNetworkMarkNo) {
            return buildMarkNo(daySeq, orderNo, isAllOrder);
        }

        long startTime = SystemClock.elapsedRealtime();
        Request request = null;
        String markNo = null;
        if (!NetworkUtil.isNetworkAvailable()) {
            return buildFallbackMarkNo(daySeq, sn, orderNo, isAllOrder, startTime, "net not alive", null);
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
                // mannerStyle takes precedence. deliveryPlatform is sent only when mannerStyle is
                // empty, and orders not found locally are identified by sn instead.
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
                return buildFallbackMarkNo(daySeq, sn, orderNo, isAllOrder, startTime, "response error, messages=" + (respData == null ? "null" : Arrays.toString(respData.getMessages())), null);
            }
        } catch (Exception e) {
            if (request != null) {
                // Cancelling after a timeout or failure stops a late response from being delivered
                // after the fallback mark number was already returned.
                request.cancel();
            }
            return buildFallbackMarkNo(daySeq, sn, orderNo, isAllOrder, startTime, "request exception", e);
        }
    }

    private static void printKitchenTicket(ProductOrderAndItems po, List payments, List<SdkTicketItem> ticketItems, int printType, boolean isReprint, String logKey, String source) {
        Ticket ticket = createTicket(po, payments, ticketItems, false, null, null, source);

        AppState state = AppConfig.appState;
        WebOrderTicketPrinter request = new WebOrderTicketPrinter(ticket, ticketItems, printType);
        // Delivery-platform orders print payments only when third-party invoices are enabled. All
        // other orders always print them.
        if (isDeliveryPlatform(po.getOrderSource())) {
            request.setPrintPayments(isThirdOrderInvoiceEnabled());
            request.setTakeoutMode(true);
        } else {
            request.setPrintPayments(true);
        }
        request.setIsReprint(isReprint);
        if (AppSettings.debugLog) {
            AppLogger.getInstance().log("网单小票-准备入队, orderNo=" + logKey + ", taskId=" + request.getTaskId()
                    + ", jobUid=" + request.getUid() + ", printType=" + printType
                    + ", isReprint=" + isReprint + ", 份数=" + request.getPrintTimes());
        }
        state.addPrintJob(request);
        String typeLabel;
        // Print type 2 is logged as an acceptance slip. Every other type is logged as a delivery
        // slip, marked as a reprint for type 1 or when isReprint is set.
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
                // The dates are compared as plain strings, so this holds only while both values
                // share the same zero-padded date-time layout. In states 8 and 5 an empty date
                // sorts before now and counts as reached.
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
        // Only state 100 gets here. It is reached when a Meituan self-delivery order has no usable
        // prepare or preparation date, and then the action is held back instead of falling through
        // to true.
        if (isMeituanSelfDelivery(productOrder) && (state != 8 && state != 5 && state == 100)) {
            logTakeoutActionTime(productOrder, state, null, nowDateTime, "美团自配送无配送时间，拦截配送");
            return false;
        }
        return isPrepareTimeReached;
    }

    public static String appendOrderPrefix(String orderSource, String daySeq) {
        // Prefixes are added here only when network mark numbers are off, and only for delivery
        // platforms or sources starting with "ZIYING". Any other source keeps its daySeq
        // unchanged.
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

        AppState state = AppConfig.appState;
        // Kitchen slips sent from here always use print type 8, and pushType is passed on as the
        // ticket source.
        WebOrderKitchenPrinter request = new WebOrderKitchenPrinter(ticket, productOrder, newKitChenItems, 8);
        state.addPrintJob(request);
    }
}
