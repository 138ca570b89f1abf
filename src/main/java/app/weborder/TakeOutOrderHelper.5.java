package app.weborder;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import app.db.InvoiceSettingsManager;
import app.db.TicketItemTable;
import app.db.TakeoutOrderDao;
import app.db.TakeoutOrderExtDao;
import app.db.SelfServiceOrderItemDao;
import app.db.SelfServiceOrderItemAttributeDao;
import app.db.SelfServiceOrderPayInfoDao;
import app.db.SyncSelfServiceOrderDao;
import app.db.SqlQueryHelper;
import app.db.TicketDao;

import app.display.AppState;
import app.display.PrintPreparation;

import dao.TableStatusDao;

import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncInvoiceUserSetting;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderPayInfo;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.TakeoutPrintJob;
import cn.valririo.www.hardware.printer.oject.TicketPrintDispatcher;
import cn.valririo.www.hostclient.objects.TableInStatus;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.LruCacheMap;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTakeoutOrderExt;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkUserLabelPrinter;
import cn.valririo.www.vo.SelfServiceOrderExtData;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderInfo;
import cn.valririo.www.vo.web_order.Productorder;

import app.printer.OrderSourceResolver;
import app.config.ApiConfig;
import app.config.ApiRequest;
import app.display.AppLogger;
import app.http.ApiCallback;
import app.receipt.ReceiptPrinter;
import app.settings.LocalSettings;
import app.common.AppSettings;
import app.common.AppConfig;
import app.common.RamStatic;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashMap;

/**
 * 提供外卖订单的通用辅助逻辑。
 */
public class TakeOutOrderHelper {

    /**
     * Shared by all callers and keyed by order number. Only extensions that were found are stored,
     * so an order with no extension row is queried from the database on every call.
     */
    private static final LruCacheMap<String, SdkTakeoutOrderExt> takeoutOrderCache = new LruCacheMap<>(64, true);

    public static void printReceiptLabels(Ticket ticket, ProductOrderAndItems productOrderAndItems) {
        // Dine-in self orders are skipped only when there is no reservation time, extra kitchen is
        // on, and self-order label printing is off. All other orders print.
        if (productOrderAndItems.getReservationTime() == null && AppSettings.isExtraKitchen() && !AppSettings.printSelfOrderLabel) {
            SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
            if (sdkTicketDeliveryType != null
                    && sdkTicketDeliveryType.equals(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType())) {
                AppLogger.getInstance().info("printReceiptLabel -》堂食不打印");
                return;
            }
        }

        List<Item> items = buildSellItems(productOrderAndItems);

        AppState appState = AppConfig.appState;
        // The receipt job is queued with printer uid 0 before any label job.
        appState.addPrintJob(new TicketPrintDispatcher(ticket, items, productOrderAndItems, 0L));

        // 打印标签
        SqlQueryHelper queryHelper = SqlQueryHelper.getInstance();
        // Maps a label printer uid to the items it should print. An item in two categories that
        // list the same printer is added twice.
        Map<Long, List<Item>> printerMap = new HashMap<>();
        for (Item orderItem : items) {
            List<SyncCate> cates = queryHelper.queryCates("productUid=?", new String[]{"" + orderItem.getProductUid()});
            if (cates.size() > 0) {
                for (SyncCate cate : cates) {
                    String labelPrinterUids = cate.getLabelPrinterUids();
                    if (!TextUtils.isEmpty(labelPrinterUids)) {
                        String[] strs = labelPrinterUids.split(",");
                        for (String str : strs) {
                            // Entries must be bare numbers. A non-numeric entry or one with spaces
                            // (for example " 13" from "12, 13") throws NumberFormatException, and
                            // no label jobs are queued.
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

        for (Long printerId : printerMap.keySet()) {
            List<Item> printerItems = printerMap.get(printerId);
            if (printerItems == null || printerItems.size() == 0) {
                continue;
            }

            // A printer uid absent from AppConfig.labelPrinters gets no job. A printer whose order
            // type is disabled is skipped.
            for (SdkUserLabelPrinter lp : AppConfig.labelPrinters) {
                long uid = lp.getUid();
                if (uid == printerId) {
                    if (!OrderSourceResolver.isOrderTypeEnabled(lp, orderTypeLabel)) {
                        break;
                    }
                    appState.addLabelPrintJob(new TicketPrintDispatcher(ticket, printerItems, productOrderAndItems, uid), uid);
                    break;
                }
            }
        }
    }

    /**
     * 对自助单支付方式按 id、外部订单号或组合字段去重，保留首次出现的记录。
     */
    private static List<SyncSelfServiceOrderPayInfo> deduplicateSelfServicePayInfos(List<SyncSelfServiceOrderPayInfo> payInfos, String orderNo) {
        // A null or empty list is returned as the same object, not a copy.
        if (!ListUtils.isNotEmpty(payInfos)) {
            return payInfos;
        }

        // LinkedHashMap keeps the first record for each key and preserves the original order.
        Map<String, SyncSelfServiceOrderPayInfo> uniqueMap = new LinkedHashMap<>();
        for (SyncSelfServiceOrderPayInfo info : payInfos) {
            // Null records are dropped. They therefore also count toward the before/after size
            // difference below.
            if (info == null) {
                continue;
            }

            String key;
            // Key precedence is a positive id, then a non-empty extendOrderNo, then the composite
            // key. Two records with the same id are duplicates even if their other fields differ.
            // In the composite key, null fields appear as the text "null".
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
        // Never returns null. An empty name or no loaded areas yields an empty list.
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
        // Only delivery-platform orders with a state that were already received locally are
        // handled.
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

        // The local daySeq is kept; the command's value is used only when the local one is empty.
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
        if (shouldCheckDeliveryType(state) && ListUtils.isNotEmpty(productOrderInfo.getProductOrderRefundRequestList())) {

            // Any state other than 4 prints the refund ticket directly. State 4 reprints against
            // the first ticket linked to the order, and nothing is printed if no ticket exists.
            if (state != 4) {
                // 外卖订单 -取消子单 有取消子单就直接发打印
                printRefundTicket(products);
            } else {

                // 外卖订单 -取消外卖单，按对应的小票打印
                List<Ticket> ticketList = TicketDao.getInstance().queryTickets("webOrderNo=?", new String[]{products.getOrderNo()});
                if (ListUtils.isNotEmpty(ticketList)) {
                    Ticket ticket = ticketList.get(0);
                    PrintPreparation.prepare();
                    List<SdkTicketItem> items = TicketItemTable.getInstance().queryItems("ticketUid=?", new String[]{ticket.getSdkTicket().getUid() + ""});

                    TakeoutPrintJob takeoutPrintTicket = new TakeoutPrintJob(ticket, products, items, 8);
                    AppConfig.appState.addPrintJob(takeoutPrintTicket);
                }
            }
        }

    }

    public static void deleteHangWebReceipt(int method, int state, String orderNo) {
        // Only method 1 with state 3 or 4 acts. Only the first hang receipt with this order number
        // is handled. Hang mode 0 dispatches it, mode 1 deletes it, and any other mode leaves it
        // untouched.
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
        if (syncSelfServiceOrder == null) {
            return null;
        }

        // Lookup order is the uids in the ext data first, then the area name plus table name.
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

        // The status is taken by its uid when one is given. Otherwise, or when that uid is not
        // found, the first Ordered or BookedUp status of the table is used.
        TableStatus tableStatus;
        if (tableStatusUid != null) {
            tableStatus = findTableStatus(table.getUid(), tableStatusUid);
            if (tableStatus == null) {
                tableStatus = findActiveTableStatus(table.getUid());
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

        if (tableStatus == null && tableStatusUid != null) {
            AppLogger.getInstance().info("selfServiceOrder tableStatus not matched, orderNo=", syncSelfServiceOrder.getOrderNo(),
                    ", tableUid=", table.getUid(),
                    ", extTableUid=", extData.getTableUidValue(),
                    ", extTableStatusUid=", tableStatusUid);
        }

        // Runs even when no status was matched, so the table is updated with a null status.
        updateTableStatus(table, extData.getAreaUidValue(), tableStatus, RamStatic.restaurantAreas);
        return table;
    }

    /**
     * 打印外卖订单的退款小票
     */
    public static void printRefundTicket(ProductOrderAndItems productOrderAndItems) {
        List payments = buildTicketPayments(productOrderAndItems);
        List printedItems = new ArrayList<>();
        // Printing happens in the callback once a mark number is available, so it may run after
        // this method returns.
        fetchMarkNo(productOrderAndItems, markNo -> printRefundTickets(productOrderAndItems, payments, printedItems, markNo));
    }

    /**
     * 删除本地的自助点餐订单及其明细、明细附加信息和支付信息
     */
    public static void deleteSelfServiceOrder(SyncSelfServiceOrder syncSelfServiceOrder) {
        if (syncSelfServiceOrder != null) {
            // Each item's attributes are deleted before the item. Pay infos are then deleted, and
            // the order row is deleted last.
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
        if (TextUtils.isEmpty(tableName) || !ListUtils.isNotEmpty(areas)) {
            return null;
        }

        for (SdkRestaurantArea area : areas) {
            List<SdkRestaurantTable> tables = area.getSdkRestaurantTables();
            if (!ListUtils.isNotEmpty(tables)) {
                continue;
            }
            // Tables are scanned from last to first, so within an area the last table with the
            // name wins. A deep copy is returned, so changes by the caller leave RamStatic
            // untouched.
            for (int i = tables.size() - 1; i >= 0; i--) {
                SdkRestaurantTable table = tables.get(i);
                if (tableName.equals(table.getName())) {
                    return table.deepCopy();
                }
            }
        }
        return null;
    }

    public static boolean isThirdOrderInvoiceEnabled() {
        ArrayList<SyncInvoiceUserSetting> syncInvoiceUserSettingArrayList = InvoiceSettingsManager.getInstance().querySettings(null, null);
        // Only the first settings row counts, and only a value of exactly 1 enables invoices.
        return ListUtils.isNotEmpty(syncInvoiceUserSettingArrayList) && syncInvoiceUserSettingArrayList.get(0).getThirdOrderInvoiceEnable() != null && syncInvoiceUserSettingArrayList.get(0).getThirdOrderInvoiceEnable() == 1;
    }

    public static void requestOrderShipping(String webOrderNo, Integer mealNum, ApiCallback callback){
        // An empty order number sends no request and never invokes the callback.
        if (TextUtils.isEmpty(webOrderNo)) {
            return;
        }
        requestOrderState(ApiConfig.webOrderBaseUrl + "orderService/orderShipping", webOrderNo, mealNum, callback);
    }

    /**
     * 根据自助点餐扩展信息查找桌态
     */
    private static SdkRestaurantTable findTableByExtData(SelfServiceOrderExtData extData) {
        return findRestaurantTable(
                extData.getTableUidValue(),
                extData.getAreaUidValue(),
                extData.getTableStatusUidValue(),
                RamStatic.restaurantAreas
        );
    }

    public static void printTicketWithItems(Ticket ticket, ProductOrderAndItems productOrderAndItems, List<SdkTicketItem> items) {
        // Invoices are always allowed for non-delivery sources. For delivery platforms they follow
        // the third-order invoice setting.
        ReceiptPrinter.printReceipt(ticket, createProductList(productOrderAndItems), items, isDeliveryPlatform(productOrderAndItems.getOrderSource()) ? isThirdOrderInvoiceEnabled() : true);
    }

    private static String logMarkNoFallback(String originalMarkNo, String sn, String webOrderNo, boolean hasTableNo,
                                            long startTimeMillis, String reason, Exception exception) {
        // The local mark number is always returned. The fallback is logged as a warning without an
        // exception, or as an error with its stack trace.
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

    private static SdkCustomerPassProductCost buildCustomerPassProductCost(Item item) {
        long uid = item.getAppliedCustomerPassProductUid();
        // A uid of 0 means no customer pass applies. intValue truncates the quantity, so 1.5
        // becomes a use time of 1.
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
        // Each check returns early and logs the reason. Nothing prints unless this device receives
        // web orders, the source passes isZiyingSource, refund requests exist, and the order is
        // stored locally.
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
        // The state comes from the incoming command rather than the stored order.
        products.setState(productorder.getState());
        printRefundTicket(products);
        AppLogger.getInstance().trace(orderNo + "小程序退款申请小票已发送打印");
    }

    /**
     * 查找桌台上处于已点单或已预订状态的桌态
     */
    private static TableStatus findActiveTableStatus(Long tableUid) {
        List tableStatuses = TableStatusDao.getInstance().queryTableStatuses("tableUid=?", new String[]{"" + tableUid});
        if (ListUtils.isEmpty(tableStatuses)) {
            return null;
        }

        for (TableStatus tableStatus : (List<TableStatus>) tableStatuses) {
            // Returns the first Ordered or BookedUp status in the order the DAO gives, and null if
            // there is none.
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
        String orderNo = productOrderAndItems.getOrderNo();
        LruCacheMap<String, SdkTakeoutOrderExt> cache = takeoutOrderCache;
        SdkTakeoutOrderExt ext = cache.get(orderNo);
        if (ext == null) {
            List<SdkTakeoutOrderExt> exts = TakeoutOrderExtDao.instance.queryList("orderNo=?", new String[]{orderNo});
            if (ListUtils.isNotEmpty(exts)) {
                ext = exts.get(0);
                cache.put(orderNo, ext);
            }
        }
        return ext;
    }

    public static void queryCustomerByNumber(String customerNumber, String tag) {
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/customer/queryCustomerByNumber");
        // Copies the common params so that adding customerNumber does not change the shared map.
        Map params = new HashMap<>(ApiConfig.commonParams);
        params.put("customerNumber", customerNumber);
        ApiRequest request = new ApiRequest<>(url, params, SdkCustomer.class, tag);
        ManagerApp.getRequestQueue().add(request);
    }

    /**
     * 按桌台 uid（及可选的区域 uid）查找桌态；指定了桌态 uid 时优先返回与之匹配的桌态
     */
    public static SdkRestaurantTable findRestaurantTable(Long tableUid, Long areaUid, Long tableStatusUid, List<SdkRestaurantArea> areas) {
        // A table uid is required. When areaUid is given, only that area is searched. The first
        // table with a matching uid is kept as a copy. With no tableStatusUid, that copy is
        // returned at once. Otherwise a table whose current status uid matches wins. If none
        // matches, the first copy is returned with its split name cleared. Example: table 7 is
        // listed with statuses 100 and 101. Asking for 101 returns the second entry. Asking for
        // 102 returns the first entry without a split name.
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

    public static boolean requestOrderCancel(String webOrderNo, String reason) {
        return postOrderRequest(ApiConfig.webOrderBaseUrl + "orderService/orderCancel", webOrderNo, reason);
    }

    /**
     * 按桌台名字查找桌态；指定了桌态 uid 时优先返回与之匹配的桌态
     */
    static SdkRestaurantTable findTableByNameAndStatus(String tableName, Long tableStatusUid, List<SdkRestaurantArea> areas) {
        // Same matching rules as findRestaurantTable, but by name. Areas are scanned in list order
        // and tables from last to first.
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
        // Only these four platform codes keep their amount, and a null amount becomes zero.
        if (!"UBER_EATS".equals(orderSource) && !"FOOD_PANDA".equals(orderSource)
                && !"GRAB_FOOD".equals(orderSource) && !"HUNGRY_PANDA".equals(orderSource)) {
            return BigDecimal.ZERO;
        }

        return amount == null ? BigDecimal.ZERO : amount;
    }

}
