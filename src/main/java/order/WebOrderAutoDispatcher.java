/*
 * Runs a background worker that takes web and takeout orders off a shared blocking queue one at a
 * time and moves each through an automatic chain of steps, calling the order server at each step
 * and re-entering autoProcessOrder while the new state allows another step. autoProcessOrder
 * chooses the step from the order's state and the PosSettings switches. handleOrderStateResult
 * stores the state the server returns, posts a bus event and continues the chain, while
 * handleOrderFailure stores whatever state a failed call still reports. Orders that are not yet
 * due go to a daemon scheduler and are offered back to the queue later, keyed by order number plus
 * state. currentOrder, the delay maps and the skip-log map are shared between the worker thread,
 * the scheduler thread and callers of isAlreadyQueued, and stopDispatcher ends both the loop and
 * the scheduler.
 */
package order;

import cn.valririo.www.android_phone_pos.valririo.R;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import app.db.CustomerSearchCache;
import app.db.TicketCustomerDao;
import app.db.TakeoutOrderDao;

import app.display.AppLogger;
import app.display.TvMarkFun;
import app.display.TvMarkHelper;

import app.config.ApiConfig;
import app.config.ApiRequest;
import app.config.FutureApiRequest;

import app.hang.PosSettings;

import app.raltalix.RaltaLix;

import app.common.AppSettings;
import app.common.RamStatic;



import app.receipt.ReceiptPrinter;
import checkout.CheckoutResultChecker;
import app.weborder.TakeOutOrderHelper;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.mo.kdsV2Valririo.TvMarkVo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkTakeoutOrderExt;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkWaimaiTimes;
import cn.valririo.www.vo.TakeoutDeliverOrder;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAddItem;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderInfo;
import cn.valririo.www.vo.web_order.ProductOrderTakeAwayInfo;
import cn.valririo.www.vo.web_order.Productorder;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller constructs it with the queue its producers fill and then starts it as a thread. All
 * network calls below block this worker thread until they answer.
 */
public class WebOrderAutoDispatcher extends Thread {
    /**
     * The same queue is written by outside producers and by the delayed tasks scheduled in
     * delayDispatch, which offer postponed orders back into it.
     */
    private LinkedBlockingQueue<ProductOrderAndItems> queue;

    /**
     * Set by run when an order is taken and cleared in its finally block. It is volatile because
     * the scheduler thread and callers of isAlreadyQueued read it to avoid putting an order back
     * while it is being processed. In the state-1 branch, printing and the display update read
     * this field, which holds the same object the run loop passed to autoProcessOrder.
     */
    private volatile ProductOrderAndItems currentOrder;

    /**
     * Checked by run after an interrupted take, by delayDispatch before scheduling, and by each
     * delayed task before it re-queues an order.
     */
    private volatile boolean stopped = false;

    /**
     * A deep copy is taken once in the constructor and used as the cashier on every local ticket
     * this dispatcher saves. A later change of login is not picked up, and the field stays null if
     * no cashier was logged in at construction.
     */
    private SdkCashier loginCashier;

    /**
     * Holds the order number of the last order that went through local checkout in
     * handleOrderStateResult. It lets the dispatcher drop a repeat of the same order arriving
     * twice in a row.
     */
    private String lastCheckoutOrderNo;

    /**
     * A single thread runs all delayed re-queue tasks in deadline order. The daemon flag keeps
     * this thread from holding the process alive, and stopDispatcher shuts it down with
     * shutdownNow.
     */
    private final ScheduledExecutorService delayExecutor =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // The fixed name makes the scheduler thread easy to find in thread dumps and
                    // logs.
                    Thread t = new Thread(r, "WebOrderAutoDispatcher-Delay");
                    t.setDaemon(true);
                    return t;
                }
            });

    /**
     * Live delayed tasks keyed by buildOrderKey, so each order-and-state pair has at most one task
     * registered here at a time.
     */
    private final Map<String, ScheduledFuture<?>> delayTasks = new ConcurrentHashMap<>();

    /**
     * Absolute deadlines in epoch milliseconds for the tasks in delayTasks, under the same keys.
     * delayDispatch compares them to decide whether a new, earlier deadline should replace an
     * existing task.
     */
    private final Map<String, Long> delayDeadlines = new ConcurrentHashMap<>();

    /**
     * Maps the order key plus the skip reason to the last time that skip was logged.
     * shouldRecordSkip uses it to throttle repeated skip logs and records.
     */
    private final Map<String, Long> skipLogTimes = new ConcurrentHashMap<>();

    public WebOrderAutoDispatcher(LinkedBlockingQueue<ProductOrderAndItems> queue) {
        this.queue = queue;

        // Both the cashier data and its login cashier must be present. Otherwise loginCashier
        // stays null.
        if (RamStatic.cashierData != null && RamStatic.cashierData.getLoginCashier() != null) {
            loginCashier = RamStatic.cashierData.getLoginCashier().deepCopy();
        }
    }

    /**
     * Two orders match only when both are non-null and their states are equal and non-null. After
     * that, a non-empty matching order number decides, and the numeric id is the fallback. For
     * example, two copies of order "A1" at states 2 and 100 do not match. Two copies with empty
     * order numbers, ids 7 and 7, and the same state do match.
     */
    public static boolean isSameOrder(ProductOrderAndItems a, ProductOrderAndItems b) {
        if (a == null || b == null) return false;
        Integer s1 = a.getState();
        Integer s2 = b.getState();
        // equals returns false when s2 is null, so a null state on either side rules out a match.
        if (s1 == null || !s1.equals(s2)) return false;

        String na = a.getOrderNo();
        String nb = b.getOrderNo();
        // An empty order number never matches through this branch, even when both sides are empty,
        // so such orders fall through to the id comparison.
        if (!TextUtils.isEmpty(na) && TextUtils.equals(na, nb)) return true;

        Long ida = a.getId();
        Long idb = b.getId();
        return ida != null && ida.equals(idb);
    }

    /**
     * Logs why an order stopped moving and records the skip through RaltaLix.recordSkip under a
     * stage tag from getOrderStageTag. Both steps are throttled per order, state and reason by
     * shouldRecordSkip. A null order is logged every time without throttling.
     */
    private void skipOrder(ProductOrderAndItems a, String reason) {
        if (a == null) {
            AppLogger.getInstance().info("WebOrderAutoDispatcher,订单为空，跳过原因=" + reason);
            return;
        }

        if (!shouldRecordSkip(a, reason)) {
            return;
        }

        AppLogger.getInstance().info("WebOrderAutoDispatcher," + TakeOutOrderHelper.getSourceName(a.getOrderSource())
                + "外卖orderNo=" + a.getOrderNo() + ",state=" + a.getState() + " 跳过原因=" + reason);

        // The current state is passed as both the from-state and the to-state, because a skip does
        // not change the order.
        int state = a.getState().intValue();
        RaltaLix.recordSkip(a.getOrderNo(), a.getId(), null,
                getOrderStageTag(state), "auto_task", a.getOrderSource(), state, state, reason);
    }

    // Records the same order/reason pair at most once per minute
    private boolean shouldRecordSkip(ProductOrderAndItems a, String reason) {
        // The key includes the state through buildOrderKey, so the same reason logged at a new
        // state is recorded again right away.
        String key = buildOrderKey(a) + "|" + reason;
        long now = System.currentTimeMillis();
        Long last = skipLogTimes.get(key);
        // For example, a first log at t=0 ms blocks the same key at t=59,999 ms and allows it
        // again at t=60,000 ms.
        if (last != null && now - last < 60000L) {
            return false;
        }
        // Pruning runs only once the map holds more than 512 entries, and it removes only entries
        // at least 60 seconds old. ConcurrentHashMap lets the loop remove entries while iterating.
        // The two-argument remove leaves an entry alone if another thread has just refreshed its
        // time.
        if (skipLogTimes.size() > 512) {
            for (Map.Entry<String, Long> entry : skipLogTimes.entrySet()) {
                Long old = entry.getValue();
                if (old != null && now - old >= 60000L) {
                    skipLogTimes.remove(entry.getKey(), old);
                }
            }
        }
        // The new time is stored after pruning, so the current key is never removed by the sweep
        // above.
        skipLogTimes.put(key, Long.valueOf(now));
        return true;
    }

    /**
     * Shared by the receive, accept, complete and ship calls. It copies the common parameters,
     * adds orderNo, queues a Volley request with the default retry policy, and then blocks on the
     * future with no time limit. A server-side failure is logged and still returned, so callers
     * can read its state and messages. An exception yields null, which callers treat as a pause.
     */
    private ApiRespondData<OrderStateResult> requestOrderState(String url, String orderNo) {
        // Copying into a new map keeps the shared commonParams from picking up this request's
        // orderNo.
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("orderNo", orderNo);
        RequestFuture<ApiRespondData<OrderStateResult>> future = RequestFuture.newFuture();
        FutureApiRequest<OrderStateResult> apiRequest = new FutureApiRequest<>(
                url,
                map,
                OrderStateResult.class,
                future,
                RamStatic.valririoAccount.getValririoTocken().getAccessToken());
        apiRequest.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);

        try {
            ApiRespondData<OrderStateResult> resp = future.get();
            logRequestFailure(url, map, resp);
            return resp;
        } catch (Exception e) {
            // Restoring the interrupt flag lets run and stopDispatcher see the interrupt after
            // this method swallows the exception.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logRequestError(url, map, e);
            return null;
        }
    }

    /**
     * Whether a delivery receipt is printed is decided by TakeOutOrderHelper.needsDeliveryPrint.
     * The inputs are logged on every call so the decision can be traced afterwards. This runs
     * after a successful shipping call and after a platform delivery order is created.
     */
    private void printDeliveryReceiptIfNeeded(ProductOrderAndItems a) {
        boolean shouldPrint = TakeOutOrderHelper.needsDeliveryPrint(a);
        AppLogger.getInstance().info("配送小票自动打印判断 orderNo=", a.getOrderNo(),
                ", deliveryType=" + a.getDeliveryType(), ", orderSource=" + a.getOrderSource(),
                ", needPrintDeliveryReceipt=" + shouldPrint,
                ", printDeliverReceipts=" + PosSettings.isPrintReceiveReceiptsDeliver());
        if (shouldPrint) {
            TakeOutOrderHelper.dispatchOrderNoPrint(a);
        }
    }

    /**
     * Public and static so other classes can use the same request-error log format. The parameters
     * are serialized with the shared Gson instance.
     */
    public static void logRequestError(String url, Map<String, Object> map, Exception error) {
        StringBuilder sb = new StringBuilder();
        sb.append("请求出错：url: ").append(url);
        sb.append(", 参数：").append(JsonUtil.getGson().toJson(map));
        sb.append(", 错误：").append(error);

        AppLogger.getInstance().error(sb.toString());
    }

    /**
     * Does nothing for a null or successful response. A Volley transport error is preferred over
     * the server's combined error messages because it is set when the request failed before any
     * server reply.
     */
    public static void logRequestFailure(String url, Map<String, Object> map, ApiRespondData<?> respondData) {
        if (respondData != null && !respondData.isSuccess()) {
            VolleyError volleyError = respondData.getVolleyError();
            String errorMsg;
            if (volleyError != null) {
                errorMsg = volleyError.toString();
            } else {
                errorMsg = respondData.getAllErrorMessage();
            }

            StringBuilder sb = new StringBuilder();
            sb.append("请求出错：url: ").append(url);
            sb.append(", 参数：").append(JsonUtil.getGson().toJson(map));
            sb.append(", 错误：").append(errorMsg);

            AppLogger.getInstance().error(sb.toString());
        }
    }

    /**
     * Fetches the latest order detail from the server before automatic checkout. It returns null
     * when the order number is empty, the call fails, or the reply has no product order. Otherwise
     * it merges refund information through applyRefundInfo and falls back to the order it was
     * given when the merge returns null.
     */
    private ProductOrderAndItems queryOrderDetail(ProductOrderAndItems a) {
        String orderNo = a.getOrderNo();
        if (TextUtils.isEmpty(orderNo)) {
            return null;
        }

        String url = ApiConfig.buildUrl(ApiConfig.webOrderBaseUrl, "orderService/queryProductOrderInfoForClient");
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("orderNo", orderNo);
        RequestFuture<ApiRespondData<ProductOrderInfo>> future = RequestFuture.newFuture();
        FutureApiRequest<ProductOrderInfo> apiRequest = new FutureApiRequest<>(
                url,
                map,
                ProductOrderInfo.class,
                future,
                RamStatic.valririoAccount.getValririoTocken().getAccessToken());
        // This lookup uses the order retry policy, while the state-change calls use the default
        // one.
        apiRequest.setRetryPolicy(ApiRequest.orderRetryPolicy());
        ManagerApp.getRequestQueue().add(apiRequest);

        try {
            ApiRespondData<ProductOrderInfo> resp = future.get();
            logRequestFailure(url, map, resp);
            if (resp == null || !resp.isSuccess()) {
                return null;
            }

            ProductOrderInfo productOrderInfo = resp.getResult();
            if (productOrderInfo == null || productOrderInfo.getProductOrder() == null) {
                return null;
            }

            ProductOrderAndItems merged = TakeOutOrderHelper.applyRefundInfo(productOrderInfo, a);
            // A non-null result here is what lets the checkout branch continue, so the fallback to
            // the passed order still counts as a successful refresh.
            return merged != null ? merged : a;
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            logRequestError(url, map, e);
            return null;
        }
    }

    /**
     * Reads the raw "result" string from the accept response, parses it into SdkTakeoutOrderExt,
     * stamps it with the order's state and saves it through TakeOutOrderHelper. The state-1 branch
     * calls it before handleOrderStateResult, so the stamped state is the one the order had when
     * it was taken from the queue.
     */
    public static void saveTakeoutOrderExt(ProductOrderAndItems a, ApiRespondData<OrderStateResult> respondData) {
        try {
            JSONObject dataJson = respondData.getRawJson();
            // A response with no "result" key saves nothing and returns quietly.
            if (dataJson.has("result")) {
                String resultStr = dataJson.getString("result");
                AppLogger.print("result = " + resultStr);

                SdkTakeoutOrderExt ext = JsonUtil.getGson().fromJson(resultStr, SdkTakeoutOrderExt.class);
                ext.setState(a.getState());
                TakeOutOrderHelper.saveTakeoutOrder(ext);
            }
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked, so it leaves autoProcessOrder instead of being
            // logged here.
            throw new RuntimeException(e);
        }
    }

    /**
     * A non-null error from validateOrder is returned in place of a server reply, so the caller
     * handles it through the same success and failure paths. An empty order number yields null,
     * which the caller treats as a paused flow.
     */
    private ApiRespondData<OrderStateResult> completeOrder(ProductOrderAndItems a) {
        ApiRespondData<OrderStateResult> err = TakeOutOrderHelper.validateOrder(a);
        if (err != null) return err;

        String orderNo = a.getOrderNo();
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiConfig.webOrderBaseUrl + "orderService/orderComplete";
            return requestOrderState(url, orderNo);
        }
        return null;
    }

    /**
     * Posts to the shipping endpoint. It returns null without any request when the order number is
     * empty.
     */
    private ApiRespondData<OrderStateResult> requestShipping(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiConfig.webOrderBaseUrl + "orderService/orderShipping";
            return requestOrderState(url, orderNo);
        }
        return null;
    }

    /**
     * Creates a third-party logistics order for the web order. The body carries the order's
     * logistics platform, the locally generated uid, the cargo type, cargo count and weight (zero
     * when unset), and every order item converted with the order's packaging flag. The order items
     * list must be non-null. The call blocks until it answers, and an interrupt or execution error
     * returns null after printing the stack trace.
     */
    private ApiRespondData<TakeoutDeliverOrder> requestLogisticsOrder(ProductOrderAndItems a,
                                                                      long logisticsOrderUid,
                                                                      Integer cargoType) {
        String orderNo = a.getOrderNo();
        if (TextUtils.isEmpty(orderNo)) {
            return null;
        }

        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/logisticsOrder/addByProductOrder");
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("webOrderNo", orderNo);
        map.put("platForm", a.getLogisticsPlatform());
        map.put("logisticsOrderUid", logisticsOrderUid);
        map.put("cargoType", cargoType);
        BigDecimal cargoNum = a.getCargoNum();
        map.put("cargoNum", cargoNum == null ? BigDecimal.ZERO : cargoNum);
        BigDecimal cargoWeight = a.getCargoWeight();
        map.put("cargoWeight", cargoWeight == null ? BigDecimal.ZERO : cargoWeight);

        List<Item> items = a.getOrderItems();
        List<ProductOrderAddItem> addItems = new ArrayList<>(items.size());
        for (Item item : items) {
            addItems.add(ProductOrderAddItem.fromProductOrderItem(item, a.getIsNeedPackage()));
        }
        map.put("items", addItems);

        RequestFuture<ApiRespondData<TakeoutDeliverOrder>> future = RequestFuture.newFuture();
        FutureApiRequest<TakeoutDeliverOrder> apiRequest =
                new FutureApiRequest<>(url, map, TakeoutDeliverOrder.class, future,
                        RamStatic.valririoAccount.getValririoTocken().getAccessToken());
        ManagerApp.getRequestQueue().add(apiRequest);
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up a member by number for the checkout branch. A missing result, a failure or an
     * interrupt lead the caller to skip automatic checkout.
     */
    private ApiRespondData<SdkCustomer> queryCustomer(String customerNumber) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerByNumber");
        Map<String, Object> map = new HashMap<>(ApiConfig.commonParams);
        map.put("customerNumber", customerNumber);
        RequestFuture<ApiRespondData<SdkCustomer>> future = RequestFuture.newFuture();
        FutureApiRequest<SdkCustomer> apiRequest =
                new FutureApiRequest<>(url, map, SdkCustomer.class, future,
                        RamStatic.valririoAccount.getValririoTocken().getAccessToken());
        ManagerApp.getRequestQueue().add(apiRequest);
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The central state machine. Each call acts on the order's current state, and a successful
     * step re-enters this method with the new state, either through handleOrderStateResult or by
     * setting the state locally as the 5/8 branch does. The chain stops at the first skip, delay,
     * failure, null reply, manual hand-off or finished checkout. A single order can therefore pass
     * through several states within one call from run.
     */
    private void autoProcessOrder(final ProductOrderAndItems a) {
        if (a == null) {
            AppLogger.getInstance().info("WebOrderAutoDispatcher,订单为空，跳过自动流程");
            return;
        }

        int state = a.getState().intValue();
        AppLogger.debug("chl", "一键设置  state  = " + state);

        final String orderNo = a.getOrderNo();
        // Unboxing the id here needs a non-null id on every order that reaches this point.
        final long id = a.getId();
        // An order counts as an appointment if either a reservation time or a delivery time is
        // set. Several branches below use this to decide whether manual-confirmation settings
        // apply.
        boolean isAppointment = (a.getReservationTime() != null) || (a.getDeliveryTime() != null);
        // The low-income check applies only to the two marketplace sources tested here, and only
        // while automatic setting is on. Other sources skip it.
        if (a.isMeituanWaimai() || a.isElemeWaimai()) {
            ProductOrderTakeAwayInfo takeAwayInfo = a.getTakeAwayInfo();
            if (PosSettings.isAutoSetting()
                    && takeAwayInfo != null
                    && takeAwayInfo.getLowIncomeOrder() != null
                    && takeAwayInfo.getLowIncomeOrder() == 1) {
                skipOrder(a, "低收入订单，不进入自动处理流程");
                return;
            }
        }
        final String orderSource = a.getOrderSource();
        // The third-party cancellation check runs on every entry, including each recursive step,
        // so a cancellation recorded in the local database stops the chain between steps.
        if (handleCancelledByThirdParty(a)) return;

        switch (state) {
            // Calls the new-order receive endpoint. On success, handleOrderStateResult moves the
            // order to whatever state the server returns and continues from there.
            case 0: {
                RaltaLix.recordReceiveStart(orderNo, a.getId(), null, "auto_task",
                        orderSource, state, "一键确认收到");
                ApiRespondData<OrderStateResult> resp = requestNewOrderReceived(orderNo);
                if (resp != null) {
                    if (resp.isSuccess()) {
                        RaltaLix.recordReceive(orderNo, a.getId(), null, "success",
                                "auto_task", orderSource, state,
                                resp.getResult() != null ? resp.getResult().getState() : null,
                                "确认收到成功", null);
                        handleOrderStateResult(a, resp, false, false);
                    } else {
                        RaltaLix.recordReceive(orderNo, a.getId(), null, "fail",
                                "auto_task", orderSource, state,
                                null, "确认收到失败", RaltaLix.joinMessages(resp.getMessages()));
                        handleOrderFailure(a, resp, false);
                    }
                } else {
                    skipOrder(a, "确认收到接口返回空，流程暂停");
                }
            }
            break;
            // Accepting needs the auto-receive switch. After success, the extension data is saved,
            // the chain continues, and only then the receive ticket is printed and the display
            // marks updated, because handleOrderStateResult returns only once the rest of the
            // chain has run.
            case 1: {
                if (PosSettings.isAutoReceive()) {
                    RaltaLix.recordReceiveStart(orderNo, a.getId(), null, "auto_task",
                            orderSource, state, "一键接单");
                    ApiRespondData<OrderStateResult> resp = requestReceived(orderNo);
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            RaltaLix.recordReceive(orderNo, a.getId(), null, "success",
                                    "auto_task", orderSource, state,
                                    resp.getResult() != null ? resp.getResult().getState() : null,
                                    "接单成功", null);
                            saveTakeoutOrderExt(a, resp);
                            handleOrderStateResult(a, resp, false, false);

                            boolean shouldPrintReceiveReceipt = PosSettings.isPrintReceiveReceipts();
                            AppLogger.getInstance().info("接单小票自动打印判断 orderNo=", orderNo,
                                    ", printReceiveReceipts=" + shouldPrintReceiveReceipt);
                            if (shouldPrintReceiveReceipt) {
                                TakeOutOrderHelper.printWebOrderTicket(currentOrder, 2, false);
                            } else {
                                AppLogger.getInstance().info(orderNo + "接单小票打印已关闭，跳过打印任务, printType=2, isReprint=false");
                            }

                            TvMarkFun.getInstance().updateOrder(TvMarkVo.buildByProductOrderAndItems(currentOrder, false), TvMarkHelper.collectOrderMarks(currentOrder));
                        } else {
                            RaltaLix.recordReceive(orderNo, a.getId(), null, "fail",
                                    "auto_task", orderSource, state,
                                    null, "接单失败", RaltaLix.joinMessages(resp.getMessages()));
                            handleOrderFailure(a, resp, false);
                        }
                    } else {
                        skipOrder(a, "自动接单接口返回空，流程暂停");
                    }
                } else {
                    skipOrder(a, "已关闭自动接单，停留在待接单状态");
                }
            }
            break;
            // Automatic checkout. The prepare-window and downgrade checks run on the queued copy
            // first, to avoid a network call, and again on the refreshed copy, because the refresh
            // can change those fields.
            case 2: {
                if (PosSettings.isAutoCheckOut()) {
                    if (!TakeOutOrderHelper.isWithinPrepareWindow(a)) {
                        skipOrder(a, "预约单未到处理时间，跳过自动收银");
                        return;
                    }

                    if (a.getDowngraded() == 1) {
                        skipOrder(a, "降级单不执行自动收银");
                        return;
                    }

                    ProductOrderAndItems latest = queryOrderDetail(a);
                    if (latest == null) {
                        skipOrder(a, "收银前刷新网单详情失败，跳过自动收银");
                        return;
                    }

                    // On this device model with serial numbers enabled, any item not in state 2,
                    // with positive quantity and with rows for its productUid in
                    // CustomerSearchCache, sends the whole order to manual checkout.
                    if (AppSettings.sunmiSpecialModel && FeatureSwitch.isSerialNumberEnabled()) {
                        for (Item item : latest.getOrderItems()) {
                            if (item.getState() != 2
                                    && item.getProductQuantity().signum() > 0
                                    && ListUtils.isNotEmpty(CustomerSearchCache.getInstance().
                                            queryByWhere("productUid=?",
                                                    new String[]{"" + item.getProductUid()}))) {
                                skipOrder(latest, "存在序列号商品，需人工收银");
                                return;
                            }
                        }
                    }

                    if (!TakeOutOrderHelper.isWithinPrepareWindow(latest)) {
                        skipOrder(latest, "预约单未到处理时间，跳过自动收银");
                        return;
                    }

                    if (latest.getDowngraded() == 1) {
                        skipOrder(latest, "降级单不执行自动收银");
                        return;
                    }

                    Integer payType = latest.getPayType();
                    // Only pay type 2 is checked out automatically. Any other value is skipped,
                    // and a null pay type cannot pass the unboxing on this line.
                    if (payType.intValue() == 2) {
                        RaltaLix.recordCheckoutStart(orderNo, a.getId(), null, "auto_task",
                                orderSource, state, "一键收银");
                        // The start is recorded before the one-second pause and the member lookup,
                        // so a failed lookup later leaves a start record followed only by a skip.
                        SystemClock.sleep(1000);

                        String customerNumber = latest.getCustomerNumber();
                        // With a member number, the member lookup must succeed before the order is
                        // completed. A found member is saved as a TicketCustomer under this order
                        // number first. With no member number, the order is completed directly.
                        if (!TextUtils.isEmpty(customerNumber)) {
                            ApiRespondData<SdkCustomer> queryCustomer = queryCustomer(customerNumber);
                            if (queryCustomer != null && queryCustomer.isSuccess()) {
                                SdkCustomer result = queryCustomer.getResult();
                                if (result != null) {
                                    TicketCustomer ticketCustomer = new TicketCustomer(result, latest.getOrderNo());
                                    TicketCustomerDao.getInstance().saveCustomer(ticketCustomer);
                                }
                                ApiRespondData<OrderStateResult> resp = completeOrder(latest);
                                if (resp != null) {
                                    if (resp.isSuccess()) {
                                        RaltaLix.recordPayment(orderNo, a.getId(), null, "success",
                                                "auto_task", orderSource, state,
                                                resp.getResult() != null ? resp.getResult().getState() : null,
                                                "收银接口成功", null);
                                        // canDoAfterComplete is true here, so
                                        // handleOrderStateResult performs the local checkout and
                                        // does not continue the chain.
                                        handleOrderStateResult(latest, resp, false, true);
                                    } else {
                                        RaltaLix.recordPayment(orderNo, a.getId(), null, "fail",
                                                "auto_task", orderSource, state,
                                                null, "收银接口失败", RaltaLix.joinMessages(resp.getMessages()));
                                        handleOrderFailure(latest, resp, true);
                                    }
                                } else {
                                    skipOrder(latest, "自动收银接口返回空，流程暂停");
                                }
                            } else {
                                skipOrder(latest, "会员信息查询失败，跳过自动收银");
                            }
                        } else {
                            ApiRespondData<OrderStateResult> resp = completeOrder(latest);
                            if (resp != null) {
                                if (resp.isSuccess()) {
                                    RaltaLix.recordPayment(orderNo, a.getId(), null, "success",
                                            "auto_task", orderSource, state,
                                            resp.getResult() != null ? resp.getResult().getState() : null,
                                            "收银接口成功", null);
                                    handleOrderStateResult(latest, resp, false, true);
                                } else {
                                    RaltaLix.recordPayment(orderNo, a.getId(), null, "fail",
                                            "auto_task", orderSource, state,
                                            null, "收银接口失败", RaltaLix.joinMessages(resp.getMessages()));
                                    handleOrderFailure(latest, resp, true);
                                }
                            } else {
                                skipOrder(latest, "自动收银接口返回空，流程暂停");
                            }
                        }
                    } else {
                        skipOrder(latest, "非线上支付，跳过自动收银");
                    }
                } else {
                    skipOrder(a, "已关闭自动收银，停留在待收银状态");
                }
            }
            break;
            case 3:
            // These states are terminal for the dispatcher. It only logs a skip.
            case 4: {
                skipOrder(a, "订单已完成或已取消，无需继续自动流转");
            }
            break;
            case 5:
            // The kitchen path runs when auto-KDS is on and the delivery type is not 3, or the KDS
            // weigh mode is 1 or 6, or the flow-in feature is on for this device model. Otherwise
            // the else branch decides between moving straight to the dispatch state and going to
            // checkout.
            case 8: {
                if (PosSettings.isAutoKds()
                        && (a.getDeliveryType() == null || a.getDeliveryType().intValue() != 3 || AppSettings.kdsWeighMode == 1 || AppSettings.kdsWeighMode == 6 || (AppSettings.sunmiSpecialModel && FeatureSwitch.isFlowInSupported()))) {
                    if (isAppointment && !PosSettings.isAppointmentOrderManualCb()) {
                        skipOrder(a, "预约单未开启自动处理，跳过自动厨打");
                        return;
                    }

                    if (!TakeOutOrderHelper.isWithinPrepareWindow(a)) {
                        skipOrder(a, "预约单未到处理时间，跳过自动厨打");
                        return;
                    }

                    // When the preparation time has not been reached, the order is put back on the
                    // queue later instead of being dropped.
                    if (!TakeOutOrderHelper.isPrepareTimeReached(a)) {
                        delayDispatch(a, "当前不在厨打允许时间，已延迟回队列");
                        return;
                    }

                    RaltaLix.recordCookStart(orderNo, a.getId(), null, "auto_task",
                            orderSource, state, "一键厨打");
                    TakeOutOrderHelper.dispatchOrderDefault(a);
                    // The new state is set both in memory and in the database before the event is
                    // posted, so subscribers reading either source see it.
                    a.setState(100);
                    TakeoutOrderDao.getInstance().updateState(id, 100);

                    RaltaLix.recordCook(orderNo, a.getId(), null, "success", "auto_task",
                            orderSource, state, 100, "厨打完成", null);
                    postBusEvent(new TakeOutOrderAutoEvent(orderNo, 100));

                    // AppLogger.currentOrderNo is set only for this 100 ms pause, so log lines
                    // written meanwhile can be tied to this order.
                    AppLogger.currentOrderNo = a.getOrderNo();
                    SystemClock.sleep(100);
                    AppLogger.currentOrderNo = null;

                    // Re-checked after the pause because another thread may have changed the order
                    // object meanwhile. The state is forced back so the recursive call goes down
                    // the dispatch branch.
                    if (a.getState() != 100) {
                        AppLogger.warn("网络订单状态被修改，单号：" + a.getOrderNo() + "，状态:" + a.getState());
                        a.setState(100);
                    }
                    autoProcessOrder(a);
                } else {
                    if (TakeOutOrderHelper.isMeituanSelfDelivery(a)) {
                        skipOrder(a, "美团自配送订单，厨打后不继续自动流转");
                        return;
                    }

                    // With auto-delivery on, printing is skipped. Only the in-memory state moves
                    // on before recursing, and the database is not updated here.
                    if (PosSettings.isAutoDelivery()) {
                        if (isAppointment && !PosSettings.isAppointmentOrderManualCb()) {
                            skipOrder(a, "预约单未开启自动处理，跳过自动配送");
                            return;
                        }

                        if (!TakeOutOrderHelper.isPrepareTimeReached(a)) {
                            delayDispatch(a, "预约单制作时间未到，已延迟自动配送");
                            return;
                        }

                        a.setState(100);
                        autoProcessOrder(a);
                    } else {
                        // isAutoDelivery is already false in this branch, so this test reduces to
                        // auto-KDS being off. For example, with auto-KDS on, delivery type 3,
                        // weigh mode 0 and the flow-in feature off, the order reaches here, passes
                        // this test and goes to checkout if that switch is on.
                        if (!(PosSettings.isAutoKds() || PosSettings.isAutoDelivery())) {
                            skipOrder(a, "已关闭自动厨打和自动配送，停留在待厨打状态，不执行自动收银");
                            return;
                        }

                        if (PosSettings.isAutoCheckOut()) {
                            if (isAppointment && !PosSettings.isAppointmentOrderManualCb()) {
                                skipOrder(a, "预约单未开启自动处理，跳过自动收银");
                                return;
                            }

                            // The state is rewritten in memory only, so the recursive call runs
                            // the checkout branch.
                            a.setState(2);
                            autoProcessOrder(a);
                        } else {
                            skipOrder(a, "当前订单不满足自动厨打条件，且自动配送和自动收银均未开启，流程暂停");
                        }
                    }
                }
            }
            break;
            // Dispatch step. The branch order is: window and timing checks, then a direct shipping
            // call for orders with a shipping template, then pair-order mode, which picks the
            // delivery type from the second entry of RamStatic.deliverBeans, then a manual choice
            // of delivery method. Orders whose delivery type is not enabled go straight to the
            // shipping call after a source and type filter.
            case 100: {
                if (PosSettings.isAutoDelivery()) {
                    if (!TakeOutOrderHelper.isWithinPrepareWindow(a)) {
                        skipOrder(a, "预约单未到处理时间，跳过自动配送");
                        return;
                    }

                    if (!TakeOutOrderHelper.isPrepareTimeReached(a)) {
                        // For this self-delivery case, a delay is scheduled only when the
                        // extension data has a preparation date that getDelayMillis can use.
                        // Otherwise the order is skipped.
                        if (TakeOutOrderHelper.isMeituanSelfDelivery(a)) {
                            SdkTakeoutOrderExt ext = TakeOutOrderHelper.getTakeoutOrderExt(a);
                            if (ext != null) {
                                if (ext.getWaimaiTimes() != null
                                        && ext.getWaimaiTimes().getPreparationDate() != null) {
                                    delayDispatch(a, "美团自配送未到配送时间，已延迟回队列");
                                } else {
                                    skipOrder(a, "美团自配送缺少备餐时间，跳过自动配送");
                                }
                            } else {
                                skipOrder(a, "美团自配送扩展信息为空，跳过自动配送");
                            }
                        } else {
                            delayDispatch(a, "当前不在配送允许时间，已延迟回队列");
                        }
                        return;
                    }

                    RaltaLix.recordStart(orderNo, a.getId(), null, "auto_task",
                            orderSource, state, "一键配送");
                    if (TakeOutOrderHelper.isDeliveryTypeEnabled(a)) {
                        // A positive shipping template uid sends the order through the shipping
                        // endpoint, and none of the delivery-method choices below apply to it.
                        if (a.getShippingtemplateUid() > 0L) {
                            ApiRespondData<OrderStateResult> resp = requestShipping(orderNo);
                            if (resp != null) {
                                if (resp.isSuccess()) {
                                    RaltaLix.record(orderNo, a.getId(), null, "success",
                                            "auto_task", orderSource, state,
                                            resp.getResult() != null ? resp.getResult().getState() : null,
                                            "配送成功", null);
                                    handleOrderStateResult(a, resp, true, false);
                                } else {
                                    RaltaLix.record(orderNo, a.getId(), null, "fail",
                                            "auto_task", orderSource, state,
                                            null, "配送失败", RaltaLix.joinMessages(resp.getMessages()));
                                    handleOrderFailure(a, resp, false);
                                }
                            } else {
                                skipOrder(a, "自动配送接口返回空，流程暂停");
                            }
                            return;
                        }

                        if (TakeOutOrderHelper.isPairOrderMode()) {
                            // deliverBeans must hold at least two entries when pair-order mode is
                            // on.
                            final int deliveryTypeId = RamStatic.deliverBeans.get(1).getTypeId();
                            // Types 4 and 8 need goods info from the user; 2, 5 and 11 go to the parcel flow
                            switch (deliveryTypeId) {
                                case 4:
                                case 8:
                                    // The RefreshEvent is posted through the main-thread handler,
                                    // so subscribers run on the UI thread while this worker moves
                                    // on to the skip record at once.
                                    ManagerApp.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            RefreshEvent event = new RefreshEvent();
                                            event.setType(39);
                                            event.setContent(a.getOrderNo());
                                            event.setDeliveryTypeId(deliveryTypeId);
                                            BusProvider.getInstance().post(event);
                                        }
                                    });
                                    skipOrder(a, "需人工选择商品信息后继续配送");
                                    break;
                                case 2:
                                case 5:
                                case 11:
                                    ManagerApp.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            RefreshEvent event = new RefreshEvent();
                                            event.setType(43);
                                            event.setContent(a.getOrderNo());
                                            Intent intent = new Intent();
                                            intent.putExtra("id", deliveryTypeId);
                                            event.setData(intent);
                                            BusProvider.getInstance().post(event);
                                        }
                                    });
                                    // This hand-off only logs, with no skipOrder call, so it
                                    // leaves no RaltaLix skip record.
                                    AppLogger.getInstance().info("WebOrderAutoDispatcher," + TakeOutOrderHelper.getSourceName(a.getOrderSource())
                                            + "外卖orderNo=" + a.getOrderNo() + ",state=" + a.getState() + " 自动配送转交蜂鸟包裹处理流程,deliveryTypeId=" + deliveryTypeId
                                            + ",fnNeedWeight=" + AppSettings.needWeight);
                                    break;
                                default:
                                    dispatchToPlatform(a);
                                    break;
                            }

                        } else {
                            // The type-40 event asks the UI to pick a delivery method. The worker
                            // records the skip and the order waits there.
                            ManagerApp.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    RefreshEvent event = new RefreshEvent();
                                    event.setType(40);
                                    event.setContent(a.getOrderNo());
                                    BusProvider.getInstance().post(event);
                                }
                            });
                            skipOrder(a, "需人工选择配送方式后继续流程");
                        }
                    } else {
                        String source = a.getOrderSource();
                        Integer deliveryType = a.getDeliveryType();
                        // The filter applies only to empty or ZIYING_ sources with a known
                        // delivery type while voice is off. For example, delivery type 3 with no
                        // delivery time is shipped. Delivery type 3 with a delivery time set, or
                        // delivery type 6, is skipped. Types 1 and 2 always pass.
                        if ((TextUtils.isEmpty(source) || source.contains("ZIYING_"))
                                && deliveryType != null
                                && !AppSettings.useVoice
                                && deliveryType != 1
                                && deliveryType != 2
                                && (deliveryType != 3 || a.getDeliveryTime() != null)) {
                            skipOrder(a, "当前配送类型不在自动配送范围，跳过配送");
                            return;
                        }

                        ApiRespondData<OrderStateResult> resp = requestShipping(orderNo);
                        if (resp != null) {
                            if (resp.isSuccess()) {
                                RaltaLix.record(orderNo, a.getId(), null, "success",
                                        "auto_task", orderSource, state,
                                        resp.getResult() != null ? resp.getResult().getState() : null,
                                        "配送成功", null);
                                handleOrderStateResult(a, resp, true, false);
                            } else {
                                RaltaLix.record(orderNo, a.getId(), null, "fail",
                                        "auto_task", orderSource, state,
                                        null, "配送失败", RaltaLix.joinMessages(resp.getMessages()));
                                handleOrderFailure(a, resp, false);
                            }
                        } else {
                            skipOrder(a, "自动配送接口返回空，流程暂停");
                        }
                    }
                } else {
                    skipOrder(a, "已关闭自动配送，停留在厨打完成状态");
                }
            }
            break;
            case 102: {
                // Goes straight to the platform logistics order. isAlreadyDispatched guards
                // against creating a second one.
                dispatchToPlatform(a);
            }
            break;
            case 103: {
                // Ships with no checks on settings or timing.
                RaltaLix.recordStart(orderNo, a.getId(), null, "auto_task",
                        orderSource, state, "一键配送(通用)");
                ApiRespondData<OrderStateResult> resp = requestShipping(orderNo);
                if (resp != null) {
                    if (resp.isSuccess()) {
                        RaltaLix.record(orderNo, a.getId(), null, "success",
                                "auto_task", orderSource, state,
                                resp.getResult() != null ? resp.getResult().getState() : null,
                                "配送成功", null);
                        handleOrderStateResult(a, resp, true, false);
                    } else {
                        RaltaLix.record(orderNo, a.getId(), null, "fail",
                                "auto_task", orderSource, state,
                                null, "配送失败", RaltaLix.joinMessages(resp.getMessages()));
                        handleOrderFailure(a, resp, false);
                    }
                } else {
                    skipOrder(a, "通用配送接口返回空，流程暂停");
                }
            }
            break;
            default:
                skipOrder(a, "未匹配到可自动处理状态，state=" + state);
                break;
        }
    }

    /**
     * Accept call against the web-order base URL. An empty order number returns null without a
     * request.
     */
    private ApiRespondData<OrderStateResult> requestReceived(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiConfig.webOrderBaseUrl + "orderService/orderReceived";
            return requestOrderState(url, orderNo);
        }
        return null;
    }

    /**
     * Receive call for new orders against the main base URL, unlike requestReceived.
     */
    private ApiRespondData<OrderStateResult> requestNewOrderReceived(String orderNo) {
        if (!TextUtils.isEmpty(orderNo)) {
            String url = ApiConfig.baseUrl + "pos/v1_02/order/NewOrderReceived";
            return requestOrderState(url, orderNo);
        }
        return null;
    }

    /**
     * Saves a local sale ticket for the web order with the snapshot cashier. The same item list
     * passed to saveLocalOrder is handed to the printer together with the product list. Printing
     * happens only when isValidForDate accepts the delivery type, with -1 used when it is unset,
     * and the reservation time. If no ticket is saved, nothing is recorded or printed.
     */
    private void checkoutAndPrintTicket(ProductOrderAndItems a) {
        List<Product> products = TakeOutOrderHelper.createProductList(a);
        ArrayList<SdkTicketItem> sdkTicketItems = new ArrayList<>();
        Ticket ticket = TakeOutOrderHelper.saveLocalOrder(a, sdkTicketItems, null, loginCashier);
        if (ticket != null) {
            RaltaLix.recordCreateTicket(a.getOrderNo(), a.getId(), null, "success",
                    "auto_task", a.getOrderSource(), a.getState(),
                    4, "一键收银出单完成", null);
            if (TakeOutOrderHelper.isValidForDate(a.getDeliveryType() == null ? -1 : a.getDeliveryType(), a.getReservationTime())) {
                ReceiptPrinter.print(ticket, products, sdkTicketItems);
            }
        }
    }

    /**
     * Creates a logistics order on the delivery platform unless the local copy already shows a
     * later state. Each attempt uses a fresh uid from MoneyUtil.nextUid, and the same uid is
     * stored on the order when the call succeeds.
     */
    private void dispatchToPlatform(ProductOrderAndItems a) {
        if (isAlreadyDispatched(a)) {
            return;
        }

        long id = MoneyUtil.nextUid();
        ApiRespondData<TakeoutDeliverOrder> resp = requestLogisticsOrder(a, id, a.getCargoType());
        if (resp != null) {
            if (resp.isSuccess()) {
                RaltaLix.record(a.getOrderNo(), a.getId(), null, "success",
                        "auto_task", a.getOrderSource(), a.getState(),
                        101, "平台配送下单成功", null);
                applyDeliveryResult(a, id, resp);
            } else {
                RaltaLix.record(a.getOrderNo(), a.getId(), null, "fail",
                        "auto_task", a.getOrderSource(), a.getState(),
                        null, "平台配送下单失败", RaltaLix.joinMessages(resp.getMessages()));
                AppLogger.debug("chl", "data status ==== " + resp.getStatus());
                // The messages array is captured by the main-thread runnable, and only its first
                // entry is shown.
                String[] messages = resp.getMessages();
                if (messages != null && messages.length > 0) {
                    ManagerApp.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ManagerApp.getInstance().showToast(messages[0]);
                        }
                    });
                }
            }
        } else {
            skipOrder(a, "平台配送下单接口返回空，流程暂停");
        }
    }

    /**
     * Reads the local database copy by order number. A missing local row counts as not dispatched.
     * A local state of 101, 2, 3, 4 or -1 blocks a new logistics order and records a skip naming
     * that state.
     */
    private boolean isAlreadyDispatched(ProductOrderAndItems a) {
        Productorder localProductOrder = TakeoutOrderDao.getInstance().findByOrderNo(a.getOrderNo());
        if (localProductOrder == null) {
            return false;
        }

        int localState = localProductOrder.getState().intValue();
        if (localState == 101
                || localState == 2
                || localState == 3
                || localState == 4
                || localState == -1) {
            skipOrder(a, "本地订单已进入配送/完成/取消状态，跳过自动配送，state=" + localState);
            return true;
        }
        return false;
    }

    /**
     * Moves the order to state 101 and copies the logistics uid and the platform fields from the
     * response, with logistics type 0. It then saves the whole order, posts an event carrying the
     * uid and platform, and checks whether a delivery receipt is due. The response result must be
     * non-null.
     */
    private void applyDeliveryResult(ProductOrderAndItems a, long logisticsOrderUid,
                                     ApiRespondData<TakeoutDeliverOrder> resp) {
        TakeoutDeliverOrder result = resp.getResult();
        a.setState(101);
        a.setLogisticsOrderUid(logisticsOrderUid);
        a.setLogisticsOrderType(0);
        a.setLogisticsPlatform(result.getLogisticsPlatform());
        a.setLogisticsPlatformKey(result.getLogisticsPlatformKey());
        TakeoutOrderDao.getInstance().updateOrder(a);
        postBusEvent(new TakeOutOrderAutoEvent(a.getOrderNo(), a.getState(), a.getLogisticsOrderUid(),
                a.getLogisticsPlatform()));
        printDeliveryReceiptIfNeeded(a);
    }

    /**
     * A failed call can still carry a server state. That state is stored through
     * updateStateIfAllowed, and the stored value becomes the order's state. When a checkout call
     * fails but reports state 4, CheckoutResultChecker decides between creating the local ticket
     * and showing the already-checked-out notice.
     */
    private void handleOrderFailure(ProductOrderAndItems a, ApiRespondData<OrderStateResult> resp, boolean canDoAfterComplete) {
        int checkoutResultCode = -1;
        if (resp.getResult() != null) {
            OrderStateResult stateResult = resp.getResult();
            if (stateResult != null) {
                int state = stateResult.getState();
                if (canDoAfterComplete && state == 4) {
                    checkoutResultCode = stateResult.getIsDirty();
                    int escPosResult = CheckoutResultChecker.check(resp.isSuccess(), stateResult);
                    if (escPosResult == 0) {
                        checkoutAndPrintTicket(a);
                    } else {
                        ManagerApp.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showCheckoutedNotice();
                            }
                        });
                    }
                }
                // updateStateIfAllowed returns the state actually stored, which can differ from
                // the server's. Using it keeps the in-memory order and the hang receipt cleanup in
                // step with the database.
                int updateState = TakeoutOrderDao.getInstance().updateStateIfAllowed(a.getId(), state);
                a.setState(updateState);
                TakeOutOrderHelper.deleteHangWebReceipt(a.getDeliveryType() == null ? -1 : a.getDeliveryType(), updateState, a.getOrderNo());
            }
        }

        // Messages are shown only while the code is still -1. For example, a failed checkout
        // reporting state 4 with isDirty 0 shows no message, while a failure reporting state 2
        // shows the first server message.
        if (checkoutResultCode == -1) {
            final String[] messages = resp.getMessages();
            if (messages != null && messages.length > 0) {
                ManagerApp.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showMessages(messages);
                    }
                });
            }
        }
    }

    /**
     * Stores the server's new state locally and on the order object, then posts an event. For
     * shipping it checks the delivery receipt, and for checkout it creates and prints the local
     * ticket when CheckoutResultChecker returns 0. The result must be non-null.
     */
    private void handleOrderStateResult(ProductOrderAndItems a, ApiRespondData<OrderStateResult> resp,
                                        boolean isShipping, boolean canDoAfterComplete) {
        OrderStateResult stateResult = resp.getResult();
        long id = a.getId();
        int state = stateResult.getState();
        TakeoutOrderDao.getInstance().updateState(id, state);
        a.setState(state);
        postBusEvent(new TakeOutOrderAutoEvent(a.getOrderNo(), a.getState()));

        if (isShipping) {
            printDeliveryReceiptIfNeeded(a);
        } else if (canDoAfterComplete) {
            int escPosResult = CheckoutResultChecker.check(resp.isSuccess(), stateResult);
            if (escPosResult == 0) {
                // Only a back-to-back repeat is dropped. For example, checking out A then A stops
                // the second, but A, B, A prints A twice, because the field then holds B. The
                // early return also skips the hang receipt cleanup below.
                if (lastCheckoutOrderNo != null && lastCheckoutOrderNo.equals(a.getOrderNo())) {
                    AppLogger.getInstance().info("一键接单收银遇到连续相同订单，orderNo=", a.getOrderNo());
                    return;
                } else {
                    lastCheckoutOrderNo = a.getOrderNo();
                }
                TakeOutOrderHelper.allocateProductBatches(a);
                checkoutAndPrintTicket(a);
            } else {
                ManagerApp.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showCheckoutedAlert();
                    }
                });
            }
            TakeOutOrderHelper.deleteHangWebReceipt(a.getDeliveryType() == null ? -1 : a.getDeliveryType(), state, a.getOrderNo());
        }

        // Continuing the chain from here is what carries an order through several states in one
        // pass. Checkout ends the chain.
        if (!canDoAfterComplete) {
            SystemClock.sleep(100);
            autoProcessOrder(a);
        }
    }

    /**
     * Despite its name, this returns an absolute epoch time from DateUtil.parseToMillis, or -1
     * when there is nothing to use. States 5 and 8 read the self-take average prepare date. State
     * 100 prefers that date and falls back to the preparation date. Any other state returns -1.
     */
    private long getPrepareDelayMillis(ProductOrderAndItems a) {
        SdkTakeoutOrderExt ext = TakeOutOrderHelper.getTakeoutOrderExt(a);
        if (ext == null || ext.getWaimaiTimes() == null) {
            return -1;
        }

        SdkWaimaiTimes waimaiTimes = ext.getWaimaiTimes();

        String time = null;
        Integer state = a.getState();
        if (state != null && (state == 8 || state == 5)) {
            time = waimaiTimes.getSelfTakeAvgPrepareDate();
        } else if (state != null && state == 100) {
            if (!TextUtils.isEmpty(waimaiTimes.getSelfTakeAvgPrepareDate())) {
                time = waimaiTimes.getSelfTakeAvgPrepareDate();
            } else {
                time = waimaiTimes.getPreparationDate();
            }
        }

        if (TextUtils.isEmpty(time)) {
            return -1;
        }

        return DateUtil.parseToMillis(time);
    }

    /**
     * The key is the order number, or the id when that is empty, or the object's identity hash as
     * a last resort, followed by "_" and the state. For example, "A1_100". A delay set for A1 at
     * state 5 therefore does not block one at state 100.
     */
    private static String buildOrderKey(ProductOrderAndItems a) {
        if (a == null) {
            return "null";
        }
        String orderNo = a.getOrderNo();
        if (TextUtils.isEmpty(orderNo)) {
            Long id = a.getId();
            orderNo = id != null ? String.valueOf(id) : String.valueOf(System.identityHashCode(a));
        }
        return orderNo + "_" + a.getState();
    }

    /**
     * For example, a preparation time 90,000 ms from now gives 90,000. A time already past, or a
     * missing one (-1), gives the default 30,000 ms retry.
     */
    private long getDelayMillis(ProductOrderAndItems a) {
        long prepareAt = getPrepareDelayMillis(a);
        if (prepareAt > 0) {
            long delay = prepareAt - System.currentTimeMillis();
            if (delay > 0) {
                return delay;
            }
        }
        return 30_000L;
    }

    /**
     * Keeps at most one live delayed task per key. When a running task already has the same or an
     * earlier deadline, the new request is only logged. A new deadline that is earlier cancels the
     * old task and replaces it. For example, an existing deadline 30 s out is replaced by a new
     * one 10 s out.
     */
    private void delayDispatch(final ProductOrderAndItems a, final String reason) {
        if (a == null || stopped) {
            return;
        }

        final String key = buildOrderKey(a);
        final long delayMillis = getDelayMillis(a);
        final long deadline = System.currentTimeMillis() + delayMillis;
        ScheduledFuture<?> old = delayTasks.get(key);
        Long oldDeadline = delayDeadlines.get(key);
        if (old != null && !old.isCancelled() && !old.isDone()) {
            if (oldDeadline == null || oldDeadline <= deadline) {
                skipOrder(a, reason + "，已存在延迟任务");
                return;
            }
            old.cancel(false);
        }

        ScheduledFuture<?> task = delayExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // The task removes its own map entries first, so a later delayDispatch for the
                // same key can schedule again.
                delayTasks.remove(key);
                delayDeadlines.remove(key);
                // Re-queueing is skipped when the dispatcher has stopped, the same order at the
                // same state is being processed, or it already waits in the queue. In those cases
                // it is simply dropped.
                if (stopped || isSameOrder(a, currentOrder) || isQueued(a)) {
                    return;
                }
                queue.offer(a);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
        // The task is registered only after scheduling succeeds, and the deadline is stored
        // alongside it for the comparison above.
        delayTasks.put(key, task);
        delayDeadlines.put(key, Long.valueOf(deadline));
        skipOrder(a, reason);
    }

    /**
     * A linear scan through the queue's iterator, comparing each entry with isSameOrder, so state
     * must match too.
     */
    private boolean isQueued(ProductOrderAndItems a) {
        for (ProductOrderAndItems item : queue) {
            if (isSameOrder(a, item)) return true;
        }
        return false;
    }

    /**
     * Checks the queued copy first and then the local database copy. When only the database shows
     * the cancellation, its state and logistics fields are copied onto the queued object so any
     * later reader of it sees the cancelled values.
     */
    private boolean handleCancelledByThirdParty(ProductOrderAndItems a) {
        if (isCancelledByThirdParty(a)) {
            skipOrder(a, "已手动取消第三方配送，停止一键接单后续自动配送流程");
            return true;
        }

        ProductOrderAndItems local = TakeoutOrderDao.getInstance().findByOrderNo(a.getOrderNo());
        if (isCancelledByThirdParty(local)) {
            a.setState(local.getState());
            a.setLogisticsOrderUid(local.getLogisticsOrderUid());
            a.setLogisticsOrderType(local.getLogisticsOrderType());
            a.setLogisticsPlatform(local.getLogisticsPlatform());
            skipOrder(a, "本地订单已手动取消第三方配送，停止一键接单后续自动配送流程");
            return true;
        }

        return false;
    }

    /**
     * Both must hold: state -1 and logistics order type 1. Any other combination is not treated as
     * cancelled here.
     */
    private boolean isCancelledByThirdParty(ProductOrderAndItems a) {
        return a != null
                && a.getState().intValue() == -1
                && a.getLogisticsOrderType() == 1;
    }

    /**
     * The flag is set before the interrupt, so the interrupted take in run sees stopped and
     * returns. shutdownNow drops pending delayed tasks. If the worker is blocked in a request,
     * that request returns null with the interrupt flag restored, the order is skipped, and the
     * next take ends the loop.
     */
    public void stopDispatcher() {
        stopped = true;
        delayExecutor.shutdownNow();
        delayTasks.clear();
        delayDeadlines.clear();
        skipLogTimes.clear();
        this.interrupt();
    }

    /**
     * The loop blocks on take. An interrupt without stopped set is logged and the loop waits
     * again. SystemClock.sleep does not throw on interrupt, so the 300 ms pause after each take
     * always completes.
     */
    @Override
    public void run() {
        while (true) {
            try {
                AppLogger.debug("chl", "queue Take！！！！！！！！！！！！！");
                currentOrder = queue.take();
                SystemClock.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
                AppLogger.debug("chl", "InterruptedException!!!!!!!!!!!!!!!");
                if (stopped) {
                    return;
                }
                continue;
            }

            AppLogger.debug("chl", "autoProcessOrders: " + currentOrder);

            try {
                // The finally block clears currentOrder even if processing throws, so
                // isAlreadyQueued and delayed tasks stop matching this order.
                autoProcessOrder(currentOrder);
            } finally {
                currentOrder = null;
            }
        }
    }

    /**
     * Lets producers check before offering an order. It returns true when the same order at the
     * same state is being processed or has a live delayed task. It does not scan the queue itself.
     */
    public boolean isAlreadyQueued(ProductOrderAndItems a) {
        if (isSameOrder(a, currentOrder)) return true;
        ScheduledFuture<?> task = delayTasks.get(buildOrderKey(a));
        return task != null && !task.isCancelled() && !task.isDone();
    }

    private static void showCheckoutedNotice() {
        ManagerApp.getInstance().showToast(R.string.takeout_order_have_checkouted);
    }

    /**
     * Shows only the first message. The callers pass a non-empty array.
     */
    private static void showMessages(String[] messages) {
        ManagerApp.getInstance().showToast(messages[0]);
    }

    private static void showCheckoutedAlert() {
        ManagerApp.getInstance().showToast(R.string.takeout_order_have_checkouted);
    }

    /**
     * Posts on the calling thread, which is the worker thread, unlike the RefreshEvent posts that
     * go through the main-thread handler.
     */
    private void postBusEvent(TakeOutOrderAutoEvent event) {
        BusProvider.getInstance().post(event);
    }

    /**
     * Groups states into the stage tags used in skip records. Any state not listed, including 0, 1
     * and -1, falls to the receive tag.
     */
    private String getOrderStageTag(int state) {
        switch (state) {
            case 5:
            case 8:
                return "WebOrderProduction";
            case 100:
            case 101:
            case 102:
            case 103:
                return "WebOrderDispatch";
            case 2:
                return "WebOrderCashier";
            case 3:
            case 4:
                return "WebOrderComplete";
            default:
                return "WebOrderReceive";
        }
    }
}
