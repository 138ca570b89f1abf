package app.printer;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.common.AppConfig;
import app.common.AppSettings;
import app.db.SqlQueryHelper;
import app.display.AppLogger;
import app.display.AppState;
import app.hang.HangReceiptManager;
import app.raltalix.RaltaLixLog;
import app.raltalix.RaltaLixLog.RaltaLixEnvelope;
import app.weborder.TakeOutOrderHelper;

import cn.garravan.valririo.sync.entity.SyncCate;
import cn.valririo.www.hardware.printer.oject.BasePrintJob;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrinter;
import cn.valririo.www.hardware.printer.oject.TicketPrintDispatcher;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BakeKdsEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtils;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.LocalClientPrinter;
import cn.valririo.www.vo.ReceiptPrintContext;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkUserLabelPrinter;
import cn.valririo.www.vo.SdkUserPrinter;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小票与厨房票按商品分类打印机 UID 路由。
 * <p>所有方法均为无状态 {@code static} 方法，通过参数接收 Ticket。
 */
public class TicketPrintRouter {

    // ================================================================
    // 查找工具方法
    // ================================================================

    /**
     * 按 printerIndex 找到对应的 LocalClientPrinter 配置，找不到返回 null（触发默认配置）。
     */
    private static LocalClientPrinter findClientPrinter(BasePrinter printer) {
        // A null result here means "no network configuration"; buildPrintContext then treats the
        // printer as a local one and gives it the default context.
        if (printer == null || ListUtils.isEmpty(AppConfig.localClientPrinters)) {
            return null;
        }
        // Linear scan in list order, comparing the printer's job id with each client printer UID.
        // If two entries share a UID, the earlier one wins.
        for (LocalClientPrinter lcp : AppConfig.localClientPrinters) {
            if (lcp == null || lcp.getClientPrinter() == null) {
                continue;
            }
            long localUid = lcp.getClientPrinter().getUid();
            if (printer.getJobId() == localUid) {
                return lcp;
            }
        }
        return null;
    }

    /**
     * 读取本机厨打机 UID 列表，用于未匹配诊断。
     */
    private static String getUserPrinterUids() {
        // The "无" placeholder is only used inside diagnostic log text, so an empty or unset list
        // still produces a readable log line.
        if (ListUtils.isEmpty(AppConfig.localUserPrinters)) {
            return "无";
        }
        List<String> uids = new ArrayList<>();
        // Null entries and entries without a user printer are skipped, and the rest are joined
        // with commas; printers with UIDs 5 and 7 give "5,7".
        for (LocalUserPrinter printer : AppConfig.localUserPrinters) {
            if (printer != null && printer.getUserPrinter() != null) {
                uids.add(String.valueOf(printer.getUserPrinter().getUid()));
            }
        }
        return uids.isEmpty() ? "无" : TextUtils.join(",", uids);
    }

    /**
     * 拼接商品 UID 列表，只用于日志诊断。
     */
    private static String joinProductUids(List<Product> products) {
        // Same shape as the printer variant: products without an SdkProduct are dropped, and an
        // input list that yields no UID still logs as "无".
        if (ListUtils.isEmpty(products)) {
            return "无";
        }
        List<String> uids = new ArrayList<>();
        for (Product product : products) {
            if (product != null && product.getSdkProduct() != null) {
                uids.add(String.valueOf(product.getSdkProduct().getUid()));
            }
        }
        return uids.isEmpty() ? "无" : TextUtils.join(",", uids);
    }

    /**
     * 拼接桌台区域 UID 列表，只用于日志诊断。
     */
    private static String joinTableAreaUids(List<SdkRestaurantTable> tables) {
        // Each non-null table contributes its area UID, repeats included, so two tables in area 3
        // give "3,3".
        if (ListUtils.isEmpty(tables)) {
            return "无";
        }
        List<String> uids = new ArrayList<>();
        for (SdkRestaurantTable table : tables) {
            if (table != null) {
                uids.add(String.valueOf(table.getRestaurantAreaUid()));
            }
        }
        return uids.isEmpty() ? "无" : TextUtils.join(",", uids);
    }

    /**
     * 如果已有匹配的网络小票打印机，就跳过默认本机兜底。
     */
    private static boolean hasMatchingNetworkPrinter(List<SdkRestaurantTable> tables,
                                                     int printType,
                                                     int orderType) {
        // Only consulted for an unconfigured printer at portIndex 0. With no client printers
        // configured, that default printer keeps printing.
        if (ListUtils.isEmpty(AppConfig.localClientPrinters)) {
            return false;
        }

        for (LocalClientPrinter lcp : AppConfig.localClientPrinters) {
            if (lcp == null || lcp.getClientPrinter() == null) {
                continue;
            }
            // A client printer whose configured IP is not valid is not counted, so a
            // half-configured network entry cannot suppress the local default printer.
            if (!ClickGuard.isValidIp(lcp.getIp())) {
                continue;
            }
            // These are the same print-type, order-type and area filters that buildPrintContext
            // applies to a configured printer, so the default printer is skipped only when some
            // reachable network printer would accept this receipt.
            if (!isPrintTypeEnabled(tables, lcp, printType)) {
                continue;
            }
            if (!isOrderTypeEnabled(lcp, orderType)) {
                continue;
            }
            if (!isClientPrinterAreaMatched(tables, lcp)) {
                continue;
            }
            // The first accepting network printer is enough; the remaining entries are not
            // examined.
            return true;
        }
        return false;
    }

    /**
     * 订单类型是否启用。
     */
    private static boolean isOrderTypeEnabled(LocalClientPrinter localClientPrinter, int orderType) {
        // An empty rule string enables every order type, so printers without this setting accept
        // all orders.
        String rule = localClientPrinter.getClientPrinter().getPrintOrderTypeRule();
        if (TextUtils.isEmpty(rule)) {
            return true;
        }
        // The anonymous TypeToken subclass keeps the generic element type at runtime, which Gson
        // needs to build a list of ClientOrderTypeRule objects rather than untyped maps.
        Type type = new TypeToken<ArrayList<LocalClientPrinter.ClientOrderTypeRule>>() {
        }.getType();
        // The rule is stored as a JSON array and parsed on every call; nothing is cached between
        // receipts.
        List<LocalClientPrinter.ClientOrderTypeRule> rules = JsonUtil.getGson().fromJson(rule, type);
        // A rule that parses to no entries, such as "[]", disables every order type, unlike the
        // empty string, which enables all of them.
        if (ListUtils.isEmpty(rules)) {
            return false;
        }
        // Only the first rule whose order type matches decides the result, and only enable == 1
        // counts as on. With rules {2, enable 0} then {2, enable 1}, order type 2 is rejected.
        for (LocalClientPrinter.ClientOrderTypeRule item : rules) {
            if (item != null && item.getPrintOrderType() == orderType) {
                return item.getEnable() == 1;
            }
        }
        // An order type that has no rule in a non-empty list is treated as disabled.
        return false;
    }

    /**
     * 小票类型是否启用，含打印区域匹配。
     */
    private static boolean isPrintTypeEnabled(List<SdkRestaurantTable> tables,
                                              LocalClientPrinter localClientPrinter,
                                              int printType) {
        if (printType == 8) {
            // 小票类型 8 一律不打印
            return false;
        }
        // The print-type rule string is checked after the type-8 short circuit, so type 8 is
        // rejected even when no rule is configured.
        String rule = localClientPrinter.getClientPrinter().getClientPrintTypeRule();
        if (TextUtils.isEmpty(rule)) {
            // With no rule the area check is not done here, which is why callers run
            // isClientPrinterAreaMatched separately as well.
            return true;
        }
        Type type = new TypeToken<ArrayList<LocalClientPrinter.ClientPrintTypeRule>>() {
        }.getType();
        List<LocalClientPrinter.ClientPrintTypeRule> rules = JsonUtil.getGson().fromJson(rule, type);
        if (ListUtils.isEmpty(rules)) {
            return false;
        }
        // Both fields are compared as strings: print type 3 matches an entry whose type is "3" and
        // whose enable is "1"; an enable of "true" or 1.0 does not count.
        for (LocalClientPrinter.ClientPrintTypeRule item : rules) {
            if (String.valueOf(printType).equals(item.getClientPrintType())
                    && String.valueOf(1).equals(item.getEnable())) {
                // An enabled matching type still needs the printer's area to cover one of the
                // tables before it returns true.
                return isClientPrinterAreaMatched(tables, localClientPrinter);
            }
        }
        // A print type with no enabled rule falls through to false, so it is filtered out.
        return false;
    }

    /**
     * Writes a filtered-receipt reason only when AppSettings.printDebugLog is on; printer must be
     * non-null because its name and job id are read unconditionally, while a null task logs as
     * "无".
     */
    private static void logReceiptFiltered(BasePrinter printer,
                                           BasePrintJob task,
                                           int printType,
                                           int orderType,
                                           String reason) {
        if (!AppSettings.printDebugLog) {
            return;
        }
        AppLogger.getInstance().log("小票打印-过滤"
                + ", taskId=" + (task == null ? "无" : task.getTaskId())
                + ", printer=" + printer.getPrinterName()
                + ", printerIndex=" + printer.getJobId()
                + ", printType=" + printType
                + ", orderType=" + orderType
                + ", 原因=" + reason);
    }

    /**
     * 创建厨房任务，并按配置决定是否入打印队列。
     */
    private static KitchenOrder createKitchenOrder(RaltaLixEnvelope trace, Ticket ticket,
                                                   List<Product> products,
                                                   List<SdkTicketItem> ticketItems,
                                                   long printerUid,
                                                   int source,
                                                   String tag,
                                                   String remarks,
                                                   boolean enqueue) {
        // Exactly one of products or ticketItems is expected to be non-null; the trace records
        // whichever list is present, preferring products.
        KitchenOrder kitchenOrder = HangReceiptManager.buildKitchenOrder(ticket, products, ticketItems, printerUid, source, tag, remarks, false);
        RaltaLixLog.routeToKitchen(kitchenOrder, trace, printerUid, products == null ? ticketItems : products);
        // Passing enqueue false lets the caller deliver the order some other way (the deviceType 5
        // path posts it on the event bus) instead of the print queue.
        if (enqueue) {
            AppConfig.printManager.addPrintJob(kitchenOrder, printerUid);
        }
        return kitchenOrder;
    }

    /**
     * 区域匹配：无桌台 / 空配置 / 有交集均返回 true。
     */
    private static boolean isUserPrinterAreaMatched(List<SdkRestaurantTable> tables, LocalUserPrinter printer) {
        // No tables, for example a takeout ticket, or no area configured on the printer, both
        // count as a match, so area limits only apply to table orders.
        if (ListUtils.isEmpty(tables)) {
            return true;
        }
        // The area setting is a list of area UIDs; "3,7" matches any ticket with a table in area 3
        // or 7. Each piece must be plain decimal digits, because Long.parseLong throws on anything
        // else, including spaces.
        String restaurantArea = printer.getUserPrinter().getRestaurantArea();
        if (StringUtil.isNullOrEmpty(restaurantArea)) {
            return true;
        }

        List<Long> areaUids = new ArrayList<>();
        // A value without a comma is parsed as a single UID; the split branch handles lists.
        if (restaurantArea.contains(",")) {
            String[] areaArr = restaurantArea.split(",");
            for (String area : areaArr) {
                areaUids.add(Long.parseLong(area));
            }
        } else {
            areaUids.add(Long.parseLong(restaurantArea));
        }

        // One table in a configured area is enough; the remaining tables are not checked.
        for (SdkRestaurantTable table : tables) {
            if (areaUids.contains(table.getRestaurantAreaUid())) {
                return true;
            }
        }
        return false;
    }

    // ================================================================
    // 厨打分流主方法
    // ================================================================

    /**
     * 厨打分流，按商品数据进行。
     *
     * @param ticket  流程中的订单对象。
     * @param source  厨房单来源。
     * @param state   厨房任务状态。
     * @param isSplit 厨打模式。
     */
    public static void routeKitchenProducts(Ticket ticket, List<Product> totalProductList, int source, int state, Integer isSplit) {
        // Opens the trace envelope that every later routeToKitchen and logRoute call writes into;
        // it is finished by the "routing_finished" request log at the end of the method.
        RaltaLixEnvelope trace = RaltaLixLog.startTicketRequest(ticket, totalProductList, state, isSplit, "local_products");

        // Products that no route claims collect here; the list is only used for the final
        // unmatched trace entry.
        List<Product> extraPrintList = new ArrayList<>();
        // Despite its name, appState is the shared print manager that every kitchen job in this
        // method is queued on.
        PrintManager appState = AppConfig.printManager;
        // Category mode: printers come from the categories each product belongs to, with the
        // general and default delivery printers as extra targets.
        if (AppSettings.useCategoryKitchenPrinter) {
            List<Product> specifyPrintList = new ArrayList<>();

            SqlQueryHelper sqlQueryHelper = SqlQueryHelper.getInstance();
            // Both strings are computed once per ticket and reused in every diagnostic log line
            // below.
            String userPrinterUids = getUserPrinterUids();
            String tableAreaUids = joinTableAreaUids(ticket.getSdkRestaurantTables());
            // Keyed by printer UID; each value lists the products that go to that printer.
            Map<Long, List<Product>> productUidPrinterUidMap = new HashMap<>();
            List<Product> waiMaiProductList = new ArrayList<>();
            // The delivery-platform decision is made once per ticket from its web original order
            // source and applies to every product.
            boolean isWaimai = TakeOutOrderHelper.isDeliveryPlatform(ticket.getWebOriginalOrderSource());
            for (Product product : totalProductList) {
                // 先分拣特殊商品
                boolean isSpecifyProduct = false; // 商品属性是否单独打厨打
                boolean productAttribute2 = false; // 商品是否换通用厨打属性
                // Raw printerUids strings, one per category, kept only for the log line;
                // routedPrinterUids instead deduplicates actual UIDs per product.
                List<String> printerUidList = new ArrayList<>();
                List<Long> routedPrinterUids = new ArrayList<>();
                // A product may belong to several categories, so several rows can come back, each
                // with its own printer list.
                List<SyncCate> syncCateList = sqlQueryHelper.query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
                if (syncCateList.size() > 0) {
                    for (SyncCate cate : syncCateList) {
                        String printerUids = cate.getPrinterUids();
                        if (!TextUtils.isEmpty(printerUids)) {
                            // A product is added to specifyPrintList at most once, even when
                            // several categories bind printers. This list also feeds the general
                            // printer, so category-bound products print there too.
                            if (!isSpecifyProduct) {
                                specifyPrintList.add(product);
                            }
                            isSpecifyProduct = true;
                            printerUidList.add(printerUids);
                            // 分拣相同打印机id的商品
                            String[] printerUidArr = printerUids.split(",");
                            for (String printerUid : printerUidArr) {
                                Long productPrinterUid = Long.parseLong(printerUid);
                                // Skips a printer already reached through another category of the
                                // same product. Two categories both bound to printer 4 give
                                // printer 4 one copy, not two.
                                if (routedPrinterUids.contains(productPrinterUid)) {
                                    continue;
                                }
                                routedPrinterUids.add(productPrinterUid);
                                // Get-or-create: the first product for a UID starts a new list,
                                // and the put stores it back for later products.
                                List<Product> productList = productUidPrinterUidMap.get(productPrinterUid);
                                if (productList == null) {
                                    productList = new ArrayList<>(5);
                                }
                                productList.add(product);
                                productUidPrinterUidMap.put(productPrinterUid, productList);
                            }
                        }
                    }
                }

                /*
                 * 如果没找到分类绑定的专门打印机，则找下商品属性上有没有绑定专门打印机
                 */
                if (!isSpecifyProduct) {
                    // Only products without any category printer reach this check; attribute2
                    // equal to "y", in any case, marks them for the general printer.
                    if (product.getSdkProduct().getAttribute2() != null && product.getSdkProduct().getAttribute2().equalsIgnoreCase("y")) {
                        // 启用了通用厨打
                        productAttribute2 = true;
                        specifyPrintList.add(product);
                    }
                    // On delivery-platform tickets every product without a category printer also
                    // goes to the delivery list, even when attribute2 already sent it to the
                    // general printer.
                    if (isWaimai) {
                        // 外卖单独处理
                        waiMaiProductList.add(product);
                    }
                }

                // Per-category lists are joined with ";" for the log: categories "4,9" and "12"
                // give "4,9;12".
                String printerUids = TextUtils.join(";", printerUidList);
                if (printerUidList.isEmpty()) {
                    printerUids = "无";
                }
                if (isSpecifyProduct) {
                    AppLogger.getInstance().log("新厨打商品路由：" + "商品UID=" + product.getSdkProduct().getUid()
                            + "，配置printerUids=" + printerUids
                            + "，本地打印机UID=" + userPrinterUids
                            + "，桌台区域UID=" + tableAreaUids
                    );
                } else if (!productAttribute2 && !isWaimai) {
                    extraPrintList.add(product);
                    AppLogger.getInstance().log("新厨打未匹配：" + "商品UID=" + product.getSdkProduct().getUid()
                            + "，配置printerUids=" + "无"
                            + "，本地打印机UID=" + userPrinterUids
                            + "，桌台区域UID=" + tableAreaUids
                            + "，原因=未关联分类打印机且未启用通用厨打"
                    );
                }
            }

            /*
             * 通用厨打
             */
            if (AppConfig.generalUserPrinter != null) {
                // 有配置通用厨打
                if (!specifyPrintList.isEmpty()) {
                    // The general printer receives one job holding every product in
                    // specifyPrintList, both category-bound and attribute2 ones.
                    SdkUserPrinter generalPrinterInfo = AppConfig.generalUserPrinter.getUserPrinter();
                    // Device types 0, 2, 3 and 4 get a KitchenTicketPrinter job. Any other type
                    // gets a KitchenOrder, built and queued by sendKitchenOrder, which does not
                    // pass state or kitchen mode.
                    if (AppConfig.generalUserPrinter.getDeviceType() == 0
                            || AppConfig.generalUserPrinter.getDeviceType() == 2
                            || AppConfig.generalUserPrinter.getDeviceType() == 3
                            || AppConfig.generalUserPrinter.getDeviceType() == 4) {
                        KitchenTicketPrinter kitchenTicketPrinter = new KitchenTicketPrinter(ticket, specifyPrintList, generalPrinterInfo.getUid());
                        RaltaLixLog.routeToKitchen(kitchenTicketPrinter, trace, generalPrinterInfo.getUid(), specifyPrintList);
                        // State and kitchen mode are set before the job is queued so the printer
                        // sees them when the job runs.
                        kitchenTicketPrinter.setState(state);
                        kitchenTicketPrinter.setKitchenMode(isSplit);
                        appState.addPrintJob(kitchenTicketPrinter, generalPrinterInfo.getUid());
                    } else {
                        sendKitchenOrder(trace, ticket, specifyPrintList, null, generalPrinterInfo.getUid(), source, null, null);
                    }
                }
            } else {
                // Without a general printer the specifyPrintList is only logged; category-bound
                // products are still routed to their own printers below.
                if (!specifyPrintList.isEmpty()) {
                    // 有需要厨打的商品，但是却没有配置通用打印机
                    RaltaLixLog.logRoute(trace, 10000L, "unmatched", "未配置通用厨打机", specifyPrintList);
                    AppLogger.getInstance().log("新厨打未匹配：" + "商品UID=" + joinProductUids(specifyPrintList)
                            + "，配置printerUids=" + "已配置分类或通用厨打属性"
                            + "，本地打印机UID=" + userPrinterUids
                            + "，桌台区域UID=" + tableAreaUids
                            + "，原因=未配置通用厨打机"
                    );
                }
            }

            // Works on a copy so that entries can be removed once a local printer takes them;
            // anything left at the end is reported as unmatched.
            Map<Long, List<Product>> unmatchedProductMap = new HashMap<>(productUidPrinterUidMap);
            // Set as soon as any printer carries the default delivery flag, even if its area check
            // then fails, so the "no default delivery printer" report below only fires when no
            // printer is flagged.
            boolean matchedWaimaiPrinter = false;
            // Each local user printer builds at most one job, combining delivery products and the
            // category products routed to its UID.
            for (LocalUserPrinter localUserPrinter : AppConfig.localUserPrinters) {
                long uid = localUserPrinter.getUserPrinter().getUid();
                List<Product> printerProductList = new ArrayList<>();

                // 处理默认外卖打印机
                if (localUserPrinter.getUserPrinter().getIsDefaultWaiMaiPrinter() == 1 && !waiMaiProductList.isEmpty()) {
                    matchedWaimaiPrinter = true;
                    if (isUserPrinterAreaMatched(ticket.getSdkRestaurantTables(), localUserPrinter)) {
                        printerProductList.addAll(waiMaiProductList);
                    } else {
                        RaltaLixLog.logRoute(trace, uid, "skipped", "外卖兜底打印机区域不匹配", waiMaiProductList);
                        AppLogger.getInstance().log("新厨打未匹配：" + "商品UID=" + joinProductUids(waiMaiProductList)
                                + "，配置printerUids=" + "无（外卖兜底）"
                                + "，本地打印机UID=" + uid
                                + "，打印机区域=" + localUserPrinter.getUserPrinter().getRestaurantArea()
                                + "，桌台区域UID=" + tableAreaUids
                                + "，区域匹配=false"
                                + "，原因=外卖兜底打印机区域不匹配"
                        );
                    }
                }

                // 处理按分类打印机配置
                List<Product> unmatchedProductList = unmatchedProductMap.get(uid);
                // The entry is removed only after an area match. An area mismatch leaves it in the
                // map, so it is reported again in the final unmatched pass. A second local printer
                // with the same UID finds the entry already gone.
                if (unmatchedProductList != null && !unmatchedProductList.isEmpty()) {
                    if (isUserPrinterAreaMatched(ticket.getSdkRestaurantTables(), localUserPrinter)) {
                        printerProductList.addAll(unmatchedProductList);
                        unmatchedProductMap.remove(uid);
                    } else {
                        RaltaLixLog.logRoute(trace, uid, "skipped", "分类打印机区域不匹配", unmatchedProductList);
                        AppLogger.getInstance().log("新厨打未匹配：" + "商品UID=" + joinProductUids(unmatchedProductList)
                                + "，配置printerUids=" + uid
                                + "，本地打印机UID=" + uid
                                + "，打印机区域=" + localUserPrinter.getUserPrinter().getRestaurantArea()
                                + "，桌台区域UID=" + tableAreaUids
                                + "，区域匹配=false"
                                + "，原因=分类打印机区域不匹配"
                        );
                    }
                }

                // Delivery products come first in the job, followed by category products; an empty
                // combined list sends nothing.
                if (!printerProductList.isEmpty()) {
                    int deviceType = localUserPrinter.getDeviceType();
                    AppLogger.getInstance().log("新厨打路由成功：" + "商品UID=" + joinProductUids(printerProductList)
                            + "，打印机UID=" + uid
                            + "，打印机区域=" + localUserPrinter.getUserPrinter().getRestaurantArea()
                            + "，桌台区域UID=" + tableAreaUids
                            + "，区域匹配=true"
                            + "，设备类型=" + deviceType
                    );
                    // A second log line through the static AppLogger.log, giving device type and
                    // item count per printer.
                    app.display.AppLogger.log("localUserPrinter.getDeviceType() = " + deviceType
                            + ", Printing for UID: " + uid
                            + ", Items Count: " + printerProductList.size()
                    );
                    // 处理厨打
                    if (deviceType == 0
                            || deviceType == 2
                            || deviceType == 3
                            || deviceType == 4) {
                        KitchenTicketPrinter kitchenTicketPrinter = new KitchenTicketPrinter(ticket, printerProductList, uid);
                        RaltaLixLog.routeToKitchen(kitchenTicketPrinter, trace, uid, printerProductList);
                        kitchenTicketPrinter.setState(state);
                        kitchenTicketPrinter.setKitchenMode(isSplit);
                        appState.addPrintJob(kitchenTicketPrinter, uid);
                    } else {
                        sendKitchenOrder(trace, ticket, printerProductList, null, uid, source, null, null);
                    }
                }
            }
            // What remains are printer UIDs with no matching local printer, plus those whose
            // printer failed the area check.
            for (Map.Entry<Long, List<Product>> entry : unmatchedProductMap.entrySet()) {
                AppLogger.getInstance().log("新厨打未匹配：" + "商品UID=" + joinProductUids(entry.getValue())
                        + "，配置printerUids=" + entry.getKey()
                        + "，本地打印机UID=" + userPrinterUids
                        + "，桌台区域UID=" + tableAreaUids
                        + "，区域匹配=未校验"
                        + "，原因=本机未找到对应打印机"
                );
            }
            // Delivery products with no flagged default delivery printer are logged here; this
            // does not fire when a flagged printer was skipped for its area.
            if (!waiMaiProductList.isEmpty() && !matchedWaimaiPrinter) {
                RaltaLixLog.logRoute(trace, -1L, "unmatched", "未配置默认外卖打印机", waiMaiProductList);
                AppLogger.getInstance().log("新厨打未匹配：" + "商品UID=" + joinProductUids(waiMaiProductList)
                        + "，配置printerUids=" + "无（外卖兜底）"
                        + "，本地打印机UID=" + userPrinterUids
                        + "，桌台区域UID=" + tableAreaUids
                        + "，区域匹配=未校验"
                        + "，原因=未配置默认外卖打印机"
                );
            }

            // Hands the leftover UID-to-products map to the trace, so the same unmatched groups
            // appear there as in the log lines above.
            RaltaLixLog.logUnmatchedPrinters(trace, unmatchedProductMap);
        } else {
            // Fixed mode: attribute2 maps to slot 1, attribute3 to slot 2 and attribute4 to slot
            // 3, and slot 0 gets every flagged product once.
            List<Product> needToPrintList = new ArrayList<>();
            List<Product> print1List = new ArrayList<>(); // 打印机1的厨打
            List<Product> print2List = new ArrayList<>(); // 打印机2的厨打
            List<Product> print3List = new ArrayList<>(); // 打印机3的厨打
            for (Product product : totalProductList) {
                boolean hasPrintProduct = false;
                // A product with attribute2 and attribute4 set lands in print1List and print3List,
                // and once in needToPrintList; hasPrintProduct stops the duplicate.
                if (product.getSdkProduct().getAttribute2() != null && product.getSdkProduct().getAttribute2().equalsIgnoreCase("y")) {
                    hasPrintProduct = true;
                    print1List.add(product);
                    needToPrintList.add(product);
                }
                if (product.getSdkProduct().getAttribute3() != null && product.getSdkProduct().getAttribute3().equalsIgnoreCase("y")) {
                    print2List.add(product);
                    if (!hasPrintProduct) {
                        needToPrintList.add(product);
                        hasPrintProduct = true;
                    }
                }
                if (product.getSdkProduct().getAttribute4() != null && product.getSdkProduct().getAttribute4().equalsIgnoreCase("y")) {
                    print3List.add(product);
                    if (!hasPrintProduct) {
                        needToPrintList.add(product);
                        hasPrintProduct = true;
                    }
                }
                // No flag set at all: the product is only reported in the closing unmatched trace
                // entry.
                if (!hasPrintProduct) {
                    extraPrintList.add(product);
                }
            }


            // Both keys are reused: each later block changes their id with setId before checking,
            // so the blocks must keep their order and each must set both ids.
            PrintJobKey supportPrintType = new PrintJobKey(KitchenTicketPrinter.class, 1L);
            PrintJobKey supportOrderPrintType = new PrintJobKey(KitchenOrder.class, 1L);
            if (print1List.size() > 0) {
                // Only traced when neither kind of device is supported for the slot. When both are
                // supported the slot gets a KitchenOrder and a KitchenTicketPrinter job.
                if (!appState.isSupported(supportOrderPrintType) && !appState.isSupported(supportPrintType)) {
                    RaltaLixLog.logRoute(trace, 1L, "unmatched", "未启用对应厨房设备", print1List);
                }
                if (appState.isSupported(supportOrderPrintType)) {
                    sendKitchenOrder(trace, ticket, print1List, null, 1L, source, null, null);
                }
                if (appState.isSupported(supportPrintType)) {
                    KitchenTicketPrinter printer = new KitchenTicketPrinter(ticket, print1List, 1L);
                    RaltaLixLog.routeToKitchen(printer, trace, 1L, print1List);
                    printer.setState(state);
                    printer.setKitchenMode(isSplit);
                    appState.addPrintJob(printer, 1L);
                }
            }
            if (print2List.size() > 0) {
                // Moves both keys to slot 2 before checking support; the print2List block does not
                // depend on slot 1 having had products.
                supportPrintType.setId(2L);
                supportOrderPrintType.setId(2L);
                if (!appState.isSupported(supportOrderPrintType) && !appState.isSupported(supportPrintType)) {
                    RaltaLixLog.logRoute(trace, 2L, "unmatched", "未启用对应厨房设备", print2List);
                }
                if (appState.isSupported(supportOrderPrintType)) {
                    sendKitchenOrder(trace, ticket, print2List, null, 2L, source, null, null);
                }
                if (appState.isSupported(supportPrintType)) {
                    KitchenTicketPrinter printer = new KitchenTicketPrinter(ticket, print2List, 2L);
                    RaltaLixLog.routeToKitchen(printer, trace, 2L, print2List);
                    printer.setState(state);
                    printer.setKitchenMode(isSplit);
                    appState.addPrintJob(printer, 2L);
                }
            }
            if (print3List.size() > 0) {
                supportPrintType.setId(3L);
                supportOrderPrintType.setId(3L);
                if (!appState.isSupported(supportOrderPrintType) && !appState.isSupported(supportPrintType)) {
                    RaltaLixLog.logRoute(trace, 3L, "unmatched", "未启用对应厨房设备", print3List);
                }
                if (appState.isSupported(supportOrderPrintType)) {
                    sendKitchenOrder(trace, ticket, print3List, null, 3L, source, null, null);
                }
                if (appState.isSupported(supportPrintType)) {
                    KitchenTicketPrinter printer = new KitchenTicketPrinter(ticket, print3List, 3L);
                    RaltaLixLog.routeToKitchen(printer, trace, 3L, print3List);
                    printer.setState(state);
                    printer.setKitchenMode(isSplit);
                    appState.addPrintJob(printer, 3L);
                }
            }
            if (needToPrintList.size() > 0) {
                // Slot 0 receives the combined list of every flagged product, one job per kind of
                // supported device.
                supportPrintType.setId(0L);
                supportOrderPrintType.setId(0L);
                if (!appState.isSupported(supportOrderPrintType) && !appState.isSupported(supportPrintType)) {
                    RaltaLixLog.logRoute(trace, 0L, "unmatched", "未启用对应厨房设备", needToPrintList);
                }
                if (appState.isSupported(supportOrderPrintType)) {
                    sendKitchenOrder(trace, ticket, needToPrintList, null, 0L, source, null, null);
                }
                if (appState.isSupported(supportPrintType)) {
                    KitchenTicketPrinter printer = new KitchenTicketPrinter(ticket, needToPrintList, 0L);
                    RaltaLixLog.routeToKitchen(printer, trace, 0L, needToPrintList);
                    printer.setState(state);
                    printer.setKitchenMode(isSplit);
                    appState.addPrintJob(printer, 0L);
                }
            }
        }

        // Shared by both modes; in category mode only non-delivery products with no route end up
        // here.
        if (!extraPrintList.isEmpty()) {
            RaltaLixLog.logRoute(trace, -1L, "unmatched", "未配置有效厨打分流", extraPrintList);
        }
        // Closes the trace; only routing is recorded here, while device results are written later
        // by the jobs' own callbacks.
        RaltaLixLog.logRequest(trace, "routing_finished", "分流结束，设备结果由任务回调记录");
    }

    /**
     * 厨打分流，按订单数据进行，即 {@link SdkTicketItem}
     *
     * @param ticket       流程中的订单对象。
     * @param ticketItems  待拆分和打印的订单明细。
     * @param source  厨房单来源。
     */
    public static void routeKitchenItems(Ticket ticket, List<SdkTicketItem> ticketItems, int source, int state) {
        // Same routing as routeKitchenProducts, applied to SdkTicketItem entries. Its trace is
        // tagged "local_ticket_items" and carries no kitchen mode.
        RaltaLixEnvelope trace = RaltaLixLog.startTicketRequest(ticket, ticketItems, state, null, "local_ticket_items");
        List<SdkTicketItem> extraPrintList = new ArrayList<>();
        PrintManager appState = AppConfig.printManager;
        // Branch order is the reverse of routeKitchenProducts: fixed mode comes first here, with
        // the same attribute-to-slot mapping.
        if (!AppSettings.useCategoryKitchenPrinter) {
            List<SdkTicketItem> needToPrintList = new ArrayList<>();
            List<SdkTicketItem> print1List = new ArrayList<>(); // 打印机1的厨打
            List<SdkTicketItem> print2List = new ArrayList<>(); // 打印机2的厨打
            List<SdkTicketItem> print3List = new ArrayList<>(); // 打印机3的厨打
            // An item with attribute3 and attribute4 set goes to print2List and print3List, and
            // once to needToPrintList.
            for (SdkTicketItem item : ticketItems) {
                boolean hasPrintProduct = false;
                if (item.getSdkProduct().getAttribute2() != null && item.getSdkProduct().getAttribute2().equalsIgnoreCase("y")) {
                    hasPrintProduct = true;
                    print1List.add(item);
                    needToPrintList.add(item);
                }
                if (item.getSdkProduct().getAttribute3() != null && item.getSdkProduct().getAttribute3().equalsIgnoreCase("y")) {
                    print2List.add(item);
                    if (!hasPrintProduct) {
                        needToPrintList.add(item);
                        hasPrintProduct = true;
                    }
                }
                if (item.getSdkProduct().getAttribute4() != null && item.getSdkProduct().getAttribute4().equalsIgnoreCase("y")) {
                    print3List.add(item);
                    if (!hasPrintProduct) {
                        needToPrintList.add(item);
                        hasPrintProduct = true;
                    }
                }
                if (!hasPrintProduct) {
                    // 当前商品从未配置厨打
                    extraPrintList.add(item);
                }
            }
            // The keys are mutated between slots just as in the product variant, so the per-slot
            // blocks depend on running in this order.
            PrintJobKey supportPrintType = new PrintJobKey(KitchenTicketPrinter.class, 1L);
            PrintJobKey supportOrderPrintType = new PrintJobKey(KitchenOrder.class, 1L);
            if (print1List.size() > 0) {
                if (!appState.isSupported(supportOrderPrintType) && !appState.isSupported(supportPrintType)) {
                    RaltaLixLog.logRoute(trace, 1L, "unmatched", "未启用对应厨房设备", print1List);
                }
                if (appState.isSupported(supportOrderPrintType)) {
                    sendKitchenOrder(trace, ticket, null, print1List, 1L, source, null, null);
                }
                if (appState.isSupported(supportPrintType)) {
                    // The four-argument constructor with true is used for ticket items; unlike the
                    // product path, no kitchen mode is set.
                    KitchenTicketPrinter printer = new KitchenTicketPrinter(ticket, print1List, 1L, true);
                    RaltaLixLog.routeToKitchen(printer, trace, 1L, print1List);
                    printer.setState(state);
                    appState.addPrintJob(printer, 1L);
                }
            }
            if (print2List.size() > 0) {
                supportPrintType.setId(2L);
                supportOrderPrintType.setId(2L);
                if (!appState.isSupported(supportOrderPrintType) && !appState.isSupported(supportPrintType)) {
                    RaltaLixLog.logRoute(trace, 2L, "unmatched", "未启用对应厨房设备", print2List);
                }
                if (appState.isSupported(supportOrderPrintType)) {
                    sendKitchenOrder(trace, ticket, null, print2List, 2L, source, null, null);
                }
                if (appState.isSupported(supportPrintType)) {
                    KitchenTicketPrinter printer = new KitchenTicketPrinter(ticket, print2List, 2L, true);
                    RaltaLixLog.routeToKitchen(printer, trace, 2L, print2List);
                    printer.setState(state);
                    appState.addPrintJob(printer, 2L);
                }
            }
            if (print3List.size() > 0) {
                supportPrintType.setId(3L);
                supportOrderPrintType.setId(3L);
                if (!appState.isSupported(supportOrderPrintType) && !appState.isSupported(supportPrintType)) {
                    RaltaLixLog.logRoute(trace, 3L, "unmatched", "未启用对应厨房设备", print3List);
                }
                if (appState.isSupported(supportOrderPrintType)) {
                    sendKitchenOrder(trace, ticket, null, print3List, 3L, source, null, null);
                }
                if (appState.isSupported(supportPrintType)) {
                    KitchenTicketPrinter printer = new KitchenTicketPrinter(ticket, print3List, 3L, true);
                    RaltaLixLog.routeToKitchen(printer, trace, 3L, print3List);
                    printer.setState(state);
                    appState.addPrintJob(printer, 3L);
                }
            }
            if (needToPrintList.size() > 0) {
                supportPrintType.setId(0L);
                supportOrderPrintType.setId(0L);
                if (!appState.isSupported(supportOrderPrintType) && !appState.isSupported(supportPrintType)) {
                    RaltaLixLog.logRoute(trace, 0L, "unmatched", "未启用对应厨房设备", needToPrintList);
                }
                if (appState.isSupported(supportOrderPrintType)) {
                    sendKitchenOrder(trace, ticket, null, needToPrintList, 0L, source, null, null);
                }
                if (appState.isSupported(supportPrintType)) {
                    KitchenTicketPrinter printer = new KitchenTicketPrinter(ticket, needToPrintList, 0L, true);
                    RaltaLixLog.routeToKitchen(printer, trace, 0L, needToPrintList);
                    printer.setState(state);
                    appState.addPrintJob(printer, 0L);
                }
            }
        } else {
            // needToPrintList plays the role of specifyPrintList here: category-bound and
            // attribute2 items, each added once, all sent to the general printer.
            List<SdkTicketItem> needToPrintList = new ArrayList<>();
            SqlQueryHelper sqlQueryHelper = SqlQueryHelper.getInstance();
            Map<Long, List<SdkTicketItem>> productUidPrinterUidMap = new HashMap<>();
            List<SdkTicketItem> waiMaiProductList = new ArrayList<>();
            boolean isWaimai = TakeOutOrderHelper.isDeliveryPlatform(ticket.getWebOriginalOrderSource());
            for (SdkTicketItem item : ticketItems) {
                boolean hasPrintProduct = false;
                boolean productAttribute2 = false; // 商品是否换通用厨打属性
                // Per-item deduplication, so an item reached through two categories bound to the
                // same printer is added only once.
                List<Long> routedPrinterUids = new ArrayList<>();
                List<SyncCate> syncCateList = sqlQueryHelper.query("productUid=?", new String[]{"" + item.getSdkProduct().getUid()});
                if (syncCateList.size() > 0) {
                    for (SyncCate cate : syncCateList) {
                        String printerUids = cate.getPrinterUids();
                        if (!TextUtils.isEmpty(printerUids)) {
                            if (!hasPrintProduct) {
                                needToPrintList.add(item);
                            }
                            hasPrintProduct = true;
                            // Each comma-separated piece must parse as a long; "4,9" sends the
                            // item to printers 4 and 9.
                            String[] printerUidArr = printerUids.split(",");
                            for (String printerUid : printerUidArr) {
                                Long productPrinterUid = Long.parseLong(printerUid);
                                if (routedPrinterUids.contains(productPrinterUid)) {
                                    continue;
                                }
                                routedPrinterUids.add(productPrinterUid);
                                List<SdkTicketItem> productList = productUidPrinterUidMap.get(productPrinterUid);
                                if (productList == null) {
                                    productList = new ArrayList<>(5);
                                }
                                productList.add(item);
                                productUidPrinterUidMap.put(productPrinterUid, productList);
                            }
                        }
                    }
                }
                // 看看商品属性中有没有
                if (!hasPrintProduct) {
                    if (item.getSdkProduct().getAttribute2() != null && item.getSdkProduct().getAttribute2().equalsIgnoreCase("y")) {
                        productAttribute2 = true;
                        // 绑定了通用打印机
                        needToPrintList.add(item);
                    }
                    // Delivery tickets send every item without a category printer to the delivery
                    // list; on other tickets, only items that are also not attribute2 become
                    // unmatched.
                    if (isWaimai) {
                        //外卖单独处理
                        waiMaiProductList.add(item);
                    } else if (!productAttribute2) {
                        extraPrintList.add(item);
                    }
                }
            }

            /*
             * 通用厨打
             */
            if (AppConfig.generalUserPrinter != null) {
                // 有配置通用厨打
                if (!needToPrintList.isEmpty()) {
                    // One job for the general printer with every collected item; the device type
                    // decides between a ticket job and a KitchenOrder.
                    SdkUserPrinter generalPrinterInfo = AppConfig.generalUserPrinter.getUserPrinter();
                    if (AppConfig.generalUserPrinter.getDeviceType() == 0
                            || AppConfig.generalUserPrinter.getDeviceType() == 2
                            || AppConfig.generalUserPrinter.getDeviceType() == 3
                            || AppConfig.generalUserPrinter.getDeviceType() == 4) {
                        KitchenTicketPrinter kitchenTicketPrinter = new KitchenTicketPrinter(ticket, needToPrintList, generalPrinterInfo.getUid(), true);
                        RaltaLixLog.routeToKitchen(kitchenTicketPrinter, trace, generalPrinterInfo.getUid(), needToPrintList);
                        kitchenTicketPrinter.setState(state);
                        appState.addPrintJob(kitchenTicketPrinter, generalPrinterInfo.getUid());
                    } else {
                        sendKitchenOrder(trace, ticket, null, needToPrintList, generalPrinterInfo.getUid(), source, null, null);
                    }
                }
            } else {
                // No general printer: items are only traced, with no log line, unlike the product
                // variant.
                if (!needToPrintList.isEmpty()) {
                    RaltaLixLog.logRoute(trace, 10000L, "unmatched", "未配置通用厨打机", needToPrintList);
                }
            }

            // A copy of the map; entries are removed as local printers take them, and what remains
            // goes to logUnmatchedPrinters.
            Map<Long, List<SdkTicketItem>> unmatchedProductMap = new HashMap<>(productUidPrinterUidMap);
            boolean matchedWaimaiPrinter = false;
            for (LocalUserPrinter p : AppConfig.localUserPrinters) {
                long uid = p.getUserPrinter().getUid();
                List<SdkTicketItem> printerTicketItemList = new ArrayList<>();
                // 处理默认外卖打印机
                if (p.getUserPrinter().getIsDefaultWaiMaiPrinter() == 1 && !waiMaiProductList.isEmpty()) {
                    matchedWaimaiPrinter = true;
                    if (isUserPrinterAreaMatched(ticket.getSdkRestaurantTables(), p)) {
                        printerTicketItemList.addAll(waiMaiProductList);
                    } else {
                        RaltaLixLog.logRoute(trace, uid, "skipped", "外卖兜底打印机区域不匹配", waiMaiProductList);
                    }
                }
                List<SdkTicketItem> unmatchedTicketItemList = unmatchedProductMap.get(uid);
                // Removed from the leftover map only on an area match; a mismatched UID stays and
                // is reported as unmatched.
                if (unmatchedTicketItemList != null && !unmatchedTicketItemList.isEmpty()) {
                    if (isUserPrinterAreaMatched(ticket.getSdkRestaurantTables(), p)) {
                        printerTicketItemList.addAll(unmatchedTicketItemList);
                        unmatchedProductMap.remove(uid);
                    } else {
                        RaltaLixLog.logRoute(trace, uid, "skipped", "分类打印机区域不匹配", unmatchedTicketItemList);
                    }
                }

                if (!printerTicketItemList.isEmpty()) {
                    int deviceType = p.getDeviceType();
                    app.display.AppLogger.log("localUserPrinter.getDeviceType() = " + deviceType + ", Printing for UID: " + uid + ", Items Count: " + printerTicketItemList.size());
                    // Types 0, 2, 3 and 4 print a kitchen ticket, type 5 takes the event-bus path
                    // below, and any other type gets a queued KitchenOrder.
                    if (deviceType == 0
                            || deviceType == 2
                            || deviceType == 3
                            || deviceType == 4) {
                        KitchenTicketPrinter kitchenTicketPrinter = new KitchenTicketPrinter(ticket, printerTicketItemList, uid, true);
                        RaltaLixLog.routeToKitchen(kitchenTicketPrinter, trace, uid, printerTicketItemList);
                        kitchenTicketPrinter.setState(state);
                        appState.addPrintJob(kitchenTicketPrinter, uid);
                    } else if (deviceType == 5) {
                        // Built with enqueue false, so this order never reaches the print queue;
                        // it is either posted on the bus or only traced.
                        KitchenOrder kitchenOrder = createKitchenOrder(trace, ticket, null, printerTicketItemList, uid, source, null, null, false);
                        // Posted only when the order has a web order number and the ticket is not
                        // a verification order; otherwise the trace records it as skipped.
                        if (!TextUtils.isEmpty(kitchenOrder.getWebOrderNo()) && !ticket.isVerificationOrder()) {
                            // The order's UID is replaced with the ticket's own UID before the
                            // event is built, and its event properties come from the ticket.
                            kitchenOrder.setUid(ticket.getSdkTicket().getUid());
                            kitchenOrder.setToBakeKdsPropertyByTicket(ticket);
                            BakeKdsEvent bakeKdsEvent = new BakeKdsEvent(110);
                            bakeKdsEvent.setKitchenOrder(kitchenOrder);
                            bakeKdsEvent.setLocalUserPrinter(p);
                            BusProvider.getInstance().post(bakeKdsEvent);
                            // Posting is fire-and-forget: the trace marks the order as forwarded,
                            // and whether it was received is not known at this point.
                            RaltaLixLog.logTaskEvent(kitchenOrder, "forwarded", "已转交裱花间通知流程，接收结果未知");
                        } else {
                            RaltaLixLog.logTaskEvent(kitchenOrder, "skipped", "核销单据或缺少网单号，不通知裱花间");
                        }
                    } else {
                        sendKitchenOrder(trace, ticket, null, printerTicketItemList, uid, source, null, null);
                    }
                }
            }

            // A report appears only when no printer carries the default delivery flag; flagged
            // printers skipped for area are traced separately above.
            if (!waiMaiProductList.isEmpty() && !matchedWaimaiPrinter) {
                RaltaLixLog.logRoute(trace, -1L, "unmatched", "未配置默认外卖打印机", waiMaiProductList);
            }
            // Leftover printer UIDs, either missing locally or failing the area check, go into the
            // trace.
            RaltaLixLog.logUnmatchedPrinters(trace, unmatchedProductMap);
        }

        // Items with no flag in fixed mode, or non-delivery items with no category printer and no
        // attribute2 in category mode.
        if (!extraPrintList.isEmpty()) {
            RaltaLixLog.logRoute(trace, -1L, "unmatched", "未配置有效厨打分流", extraPrintList);
        }
        RaltaLixLog.logRequest(trace, "routing_finished", "分流结束，设备结果由任务回调记录");
    }

    /**
     * 打印所有标签单。
     *
     * @param ticket          流程中的订单对象。
     * @param labelTicketItem 标签单打印的商品。
     * @param state           厨房任务状态。
     */
    public static void printLabels(Ticket ticket, List<Product> labelTicketItem, int state) {
        // Non-forced call; the delivery-type restriction below still applies.
        printLabelsWithForce(ticket, labelTicketItem, state, false);
    }

    /**
     * 打印所有标签单。
     *
     * @param ticket          流程中的订单对象。
     * @param labelTicketItem 标签单打印的商品。
     * @param state           厨房任务状态。
     * @param forcePrint      是否强制打印。
     */
    public static void printLabelsWithForce(Ticket ticket, List<Product> labelTicketItem, int state, boolean forcePrint) {
        // When not forced, label printing is restricted and not enabled for all types, tickets
        // whose delivery type is CURRENT, HANG or SELF_ORDER print no labels at all. A null
        // delivery type still prints.
        if (!forcePrint && AppSettings.isLabelPrintRestricted() && !AppSettings.labelPrintForAllTypes) {
            SdkTicketDeliveryType currentEntryDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
            if (currentEntryDeliveryType != null) {
                if (currentEntryDeliveryType.equals(SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType())
                        || currentEntryDeliveryType.equals(SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType())
                        || currentEntryDeliveryType.equals(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType())) {
                    return;
                }
            }
        }

        // The UID 0 job holds every label product and is queued through the one-argument
        // addPrintJob before any category label printer.
        TicketPrintDispatcher labelPrintTask = new TicketPrintDispatcher(ticket, labelTicketItem, 0L);
        labelPrintTask.setStartLine(state);
        AppConfig.printManager.addPrintJob(labelPrintTask);

        // 按分类上配置的标签打印机分拣商品
        SqlQueryHelper sqlQueryHelper = SqlQueryHelper.getInstance();
        Map<Long, List<Product>> productUidPrinterUidMap = new HashMap<>();
        // Unlike kitchen routing there is no per-product deduplication: a product in two
        // categories bound to the same label printer appears twice in that printer's list.
        for (Product product : labelTicketItem) {
            List<SyncCate> syncCateList = sqlQueryHelper.query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
            if (syncCateList.size() > 0) {
                for (SyncCate cate : syncCateList) {
                    String printerUids = cate.getLabelPrinterUids();
                    if (!TextUtils.isEmpty(printerUids)) {
                        // Uses the categories' label printer UIDs, not their kitchen printer UIDs;
                        // each piece must parse as a long.
                        String[] printerUidArr = printerUids.split(",");
                        for (String printerUid : printerUidArr) {
                            Long productPrinterUid = Long.parseLong(printerUid);
                            List<Product> productList = productUidPrinterUidMap.get(productPrinterUid);
                            if (productList == null) {
                                productList = new ArrayList<>(5);
                            }
                            productList.add(product);
                            productUidPrinterUidMap.put(productPrinterUid, productList);
                        }
                    }
                }
            }
        }
        // The order source is mapped once and reused for every label printer's order-type check.
        int orderSource = OrderSourceResolver.mapTicketSource(ticket);
        for (Long printerUid : productUidPrinterUidMap.keySet()) {
            List<Product> productList = productUidPrinterUidMap.get(printerUid);
            if (productList != null) {
                if (productList.size() != 0) {
                    // Searches the configured label printers for the first one with this UID; a
                    // UID with no configured printer gets no job.
                    for (SdkUserLabelPrinter userLabelPrinter : AppConfig.userLabelPrinters) {
                        if (userLabelPrinter.getUid() == printerUid) {
                            // A disabled order type stops the search for this UID, so later label
                            // printers with the same UID are not tried.
                            if (!OrderSourceResolver.isOrderTypeEnabled(userLabelPrinter, orderSource)) {
                                break;
                            }
                            TicketPrintDispatcher p = new TicketPrintDispatcher(ticket, productList, printerUid);
                            p.setStartLine(state);
                            AppConfig.printManager.addPrintJob(p, printerUid);
                            // Stops after the first matching printer, giving one job per UID.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same rule as isUserPrinterAreaMatched, applied to a client printer's area: no tables or no
     * area means a match, otherwise any table area in the comma-separated list matches.
     */
    private static boolean isClientPrinterAreaMatched(List<SdkRestaurantTable> tables, LocalClientPrinter printer) {
        if (ListUtils.isEmpty(tables)) {
            return true;
        }
        String restaurantArea = printer.getClientPrinter().getRestaurantArea();
        if (StringUtil.isNullOrEmpty(restaurantArea)) {
            return true;
        }

        // Each area piece must be plain decimal digits; "2,5" matches a ticket with a table in
        // area 2 or 5.
        List<Long> areaUids = new ArrayList<>();
        if (restaurantArea.contains(",")) {
            String[] areaArr = restaurantArea.split(",");
            for (String area : areaArr) {
                areaUids.add(Long.parseLong(area));
            }
        } else {
            areaUids.add(Long.parseLong(restaurantArea));
        }

        for (SdkRestaurantTable table : tables) {
            if (areaUids.contains(table.getRestaurantAreaUid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Characters per line: without configuration it is the printer's own maximum (or 48 with no
     * printer); with configuration, printSize 0 gives 32, 2 gives 64 and any other value 48.
     */
    private static int getPrintWidth(BasePrinter printer, LocalClientPrinter localClientPrinter) {
        int maxLineLen = printer == null ? 48 : printer.getMaxLineLength();
        if (localClientPrinter != null && localClientPrinter.getClientPrinter() != null) {
            switch (localClientPrinter.getClientPrinter().getPrintSize()) {
                case 0:
                    maxLineLen = 32;
                    break;
                case 2:
                    maxLineLen = 64;
                    break;
                default:
                    // 默认
                    maxLineLen = 48;
                    break;
            }
        }
        return maxLineLen;
    }

    /**
     * 构造小票打印上下文。
     *
     * @return null 表示该本地/网络打印机无匹配的打印配置，应跳过不打印。
     */
    public static ReceiptPrintContext buildPrintContext(@NonNull BasePrinter printer,
                                                        List<SdkRestaurantTable> tables,
                                                        int printType,
                                                        int orderType,
                                                        BasePrintJob task) {
        // The printer's native width is set first; for a configured network printer it is replaced
        // below with the configured print size.
        if (task != null) {
            task.setMaxLineLen(printer.getMaxLineLength());
        }
        // The result decides the path: no configuration means a local printer that prints with the
        // default context unless it is the default printer being displaced.
        LocalClientPrinter localClientPrinter = findClientPrinter(printer);
        if (localClientPrinter == null) {
            // 可能是本地打印机，只需要判断是否为默认打印机
            if (printer != null && printer.portIndex == 0
                    && hasMatchingNetworkPrinter(tables, printType, orderType)) {
                logReceiptFiltered(printer, task, printType, orderType, "已有匹配的网络小票打印机，跳过默认打印机");
                return null;
            }
            // The configured path below passes the printer's print sort and false instead of 1 and
            // true.
            return new ReceiptPrintContext(1, true);
        }

        if (task != null) {
            task.setMaxLineLen(getPrintWidth(printer, localClientPrinter));
        }

        // Checks run in this order and the first failure is the logged reason. A matching
        // print-type rule already checks area, so the area step mainly catches printers without a
        // print-type rule.
        if (!isPrintTypeEnabled(tables, localClientPrinter, printType)) {
            logReceiptFiltered(printer, task, printType, orderType, "未启用此小票类型");
            return null;
        }
        if (!isOrderTypeEnabled(localClientPrinter, orderType)) {
            logReceiptFiltered(printer, task, printType, orderType, "未启用此订单类型");
            return null;
        }
        if (!isClientPrinterAreaMatched(tables, localClientPrinter)) {
            logReceiptFiltered(printer, task, printType, orderType, "打印区域不匹配");
            return null;
        }
        // findClientPrinter only returns entries with a client printer, so this branch is taken;
        // printSort may still be a null Integer.
        Integer printSort = null;
        if (localClientPrinter.getClientPrinter() != null) {
            printSort = localClientPrinter.getClientPrinter().getPrintSort();
        }
        return new ReceiptPrintContext(printSort, false);
    }

    /**
     * 判断订单来源。
     */
    public static int getTicketType(Ticket ticket) {
        // Thin wrapper: the same source mapping the label path uses for its order-type filter.
        return OrderSourceResolver.mapTicketSource(ticket);
    }

    private static void sendKitchenOrder(RaltaLixEnvelope trace, Ticket ticket,
                                         List<Product> products,
                                         List<SdkTicketItem> ticketItems,
                                         long printerUid, int source,
                                         String tag,
                                         String remarks) {
        // The order returned by createKitchenOrder is dropped; callers only need it queued on the
        // given printer UID.
        createKitchenOrder(trace, ticket, products, ticketItems, printerUid, source, tag, remarks, true);
    }

    /**
     * 返回该打印机是否有可用的小票打印上下文。
     */
    public static boolean hasPrintContext(BasePrinter printer,
                                          List<SdkRestaurantTable> tables,
                                          int printType,
                                          int orderType,
                                          BasePrintJob task) {
        // Runs the full buildPrintContext, so it also sets the task's line length and may write a
        // filter log, not just answer yes or no.
        return buildPrintContext(printer, tables, printType, orderType, task) != null;
    }

}
