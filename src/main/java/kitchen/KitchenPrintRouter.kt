/*
 * Splits the products of one kitchen print request across printers and turns each printer's share
 * into queued receipt jobs or KDS orders. routeAndPrint opens a trace and stores its id in
 * traceId, which every helper reads when it logs, so routeAndPrint must run before any of them.
 * Products reach printer uids through category rows. They then go to the configured general
 * printer and to matching local printers. Printers with deviceType 1 get JSON orders through
 * noticeKds and addKdsTaskForBatch; the others get receipts through printByRules, dispatchPrint
 * and submitPrintTask. The returned PrintHandleResult counts queued receipt jobs only, not KDS
 * tasks.
 */
package kitchen

import cn.valririo.www.android_phone_pos.valririo.R
import android.os.SystemClock
import android.util.Log
import app.common.AppConfig
import app.common.AppSettings
import app.common.RamStatic
import app.db.CashierDao
import app.db.ProductImageDao
import app.db.RestaurantTableDao
import app.db.SqlQueryHelper
import app.display.AppLogger
import app.hang.HangPrintSwitches
import app.hang.HangReceiptManager
import kitchen.KitchenPrintInfo
import app.raltalix.RaltaLixLog
import app.print.queue.JobResult
import app.print.queue.PrintJob
import app.print.queue.PrintTaskManager
import app.print.queue.KdsPrintTask
import app.print.task.PrintCallbacks
import app.print.task.PrintManager
import app.print.task.PrintTask
import app.printer.CategorySorter
import app.printer.OrderPrintRuleParser
import app.printer3.UserPrinterTarget
import app.promotion.coupon.PendingOrderConverterImpl
import app.print.PrintAction
import selling.SellingManager
import cn.garravan.valririo.checkout.vo.DiscountType
import cn.valririo.www.hostclient.objects.ClientPrintData
import cn.valririo.www.hostclient.objects.PrintDataSource
import cn.valririo.www.hostclient.objects.print.KitchenPrintReceiptModel
import cn.valririo.www.hostclient.objects.print.PrintHandleResult
import cn.valririo.www.hostclient.objects.print.ProductPrintWrapper
import cn.valririo.www.mo.KitchenOrder
import cn.valririo.www.mo.LocalUserPrinter
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.SdkKitchenProductItem
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.ListUtils
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.OrderPrintTypeRule
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.web_order.ProductOrderAndItems
import java.math.BigDecimal
import java.util.Collections
import java.util.Stack

/**
 * Routes kitchen print jobs to the correct printer queues.
 */
class KitchenPrintRouter {
    /**
     * Set at the start of each routeAndPrint call, so trace entries written by the helpers belong
     * to the latest request on this instance. Being lateinit, reading it before the first
     * routeAndPrint call throws UninitializedPropertyAccessException.
     */
    private lateinit var traceId: String
    companion object {
        /**
         * Completion callback attached to each KDS job in addKdsTaskForBatch. It records the ack
         * result with false, while addKdsTaskForBatch records the same job with true just before
         * it enqueues it.
         */
        private fun sendKdsTask(trace: String, jobResult: JobResult) {
            RaltaLixLog.recordAckResult(jobResult.job, trace, false)
        }
    }

    /**
     * Main entry: build per-printer content and enqueue print jobs.
     *
     * @param kitchenPrintData kitchen payload
     * @param products products to route
     * @param printDataSource order info
     */
    fun routeAndPrint(
        kitchenPrintData: ClientPrintData.KitchenPrint,
        products: List<Product>,
        printDataSource: PrintDataSource,
        printContext: String?,
        printFailedCallBack: PrintCallbacks.FailedCallback?,
        printSuccessCallBack: PrintCallbacks.SuccessCallback?,
        sourceDeviceId: String?
    ): PrintHandleResult {
        // Start a trace for this request
        traceId = RaltaLixLog.serialize(
            RaltaLixLog.startRequest(
                printDataSource.orderUid,
                printDataSource.webOrderNo,
                products,
                kitchenPrintData.kitchenOrderState,
                kitchenPrintData.flag,
                "host"
            )
        )
        // Products that match no printer-bearing category row and lack attribute2 "y". They are
        // only written to the trace log near the end and produce no job.
        val unroutedProducts: MutableList<Product> = ArrayList()
        // Deep copies meant for the general kitchen printer, at most one copy per source product.
        val generalPrinterProducts: MutableList<Product> = ArrayList()
        // Printer uid to that printer's deep copies, filled by the category loop and read by the
        // category-based routing loop below.
        val map = HashMap<Long, MutableList<Product>>()
        // Category rows are looked up by productUid; each row's printerUids field holds a
        // comma-separated list of printer uids.
        val cateQueryList = SqlQueryHelper.getInstance()
        // Table rows for the order's table, used only by isTableInPrinterArea; an empty result
        // lets every printer's area check pass.
        val query =
            RestaurantTableDao.getInstance().query("uid=?", arrayOf<String?>("${printDataSource.tableUid}"))
        // Each product is matched against category rows by product uid. For every row that names
        // printers, one copy goes to the general-printer list, and one copy per listed printer uid
        // goes into the map. A product found in two such rows is still added to the general
        // list, and to each printer, only once.
        val returnProducIt = products.iterator()
        while (returnProducIt.hasNext()) {
            val product = returnProducIt.next()
            val qs = cateQueryList.query("productUid=?", arrayOf("${product.sdkProduct.uid}"))
            val isExist = if (ListUtils.isNotEmpty(qs)) {
                run {
                    var isExist = false
                    val addedPrinterUids = HashSet<Long>()
                    for (cate in qs) {
                        if (!cate.printerUids.isNullOrEmpty()) {
                            // Each printer and the general list get their own deep copy, so later
                            // in-place changes such as sorting or reversal on one printer's list
                            // do not touch another's products. orderBatchUid is set on the copy
                            // explicitly because KDS sending groups by it.
                            val generalCopy = product!!.deepCopy()
                            generalCopy.orderBatchUid = product!!.orderBatchUid
                            if (!isExist) generalPrinterProducts.add(generalCopy)
                            isExist = true
                            // Entries that fail toLong, such as "abc" or an empty piece from
                            // "12,", are caught below and skipped one by one. For example
                            // "12,abc,12" yields one copy for printer 12: abc is skipped and the
                            // second 12 is rejected by addedPrinterUids.
                            val split = cate.printerUids.split(",".toRegex()).toTypedArray()
                            for (unitName in split) {
                                try {
                                    val printerUid = unitName.toLong()
                                    // HashSet.add returns false when this product was already
                                    // given to that printer by an earlier row, so the copy is
                                    // skipped.
                                    if (!addedPrinterUids.add(printerUid)) continue
                                    var printUids = map[printerUid]
                                    if (printUids == null) {
                                        printUids = java.util.ArrayList<Product>()
                                        map[printerUid] = printUids
                                    }
                                    val printerCopy = product.deepCopy()
                                    printerCopy.orderBatchUid = product.orderBatchUid
                                    printUids.add(printerCopy)
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                    // True as soon as one row has a non-empty printerUids, even if none of its
                    // entries parse. Such a product reaches the general list but no specific
                    // printer.
                    isExist
                }
            } else {
                false
            }
            // Fallback for products with no printer-bearing row: attribute2 equal to "y" in any
            // case sends the product to the general printer only; otherwise it is left unrouted.
            if (!isExist) {
                val attr2 = product.sdkProduct.attribute2
                if (attr2 != null && attr2.equals("y", ignoreCase = true)) {
                    val generalCopy = product.deepCopy()
                    generalCopy.orderBatchUid = product.orderBatchUid
                    generalPrinterProducts.add(generalCopy)
                } else {
                    unroutedProducts.add(product)
                }
            }
        }

        // Sum of the job counts returned by dispatchPrint and printByRules; KDS sends add nothing
        // to it.
        var jobCount = 0
        // General kitchen printer handling (supports NET + KDS on general printer)
        val generalPrinter = AppConfig.generalKitchenPrinter
        // The general printer is used only when one is configured and at least one product was
        // routed to it.
        if (generalPrinter != null && ListUtils.isNotEmpty(generalPrinterProducts)) {
            val generalUserPrinter = generalPrinter.userPrinter
            if (generalUserPrinter != null) {
                RaltaLixLog.logRouteByTrace(
                    traceId,
                    generalUserPrinter.uid,
                    "matched",
                    "通用厨打分流",
                    generalPrinterProducts
                )
                // A non-KDS general printer prints with cut type 1, which puts every product on
                // one ticket. dispatchPrint is called directly here, so this printer's order print
                // rules, print quantities and sort setting do not apply.
                if (generalPrinter.deviceType != 1) {
                    jobCount += dispatchPrint(
                        kitchenPrintData,
                        generalPrinterProducts,
                        generalPrinter,
                        1,
                        kitchenPrintData.flag,
                        printDataSource,
                        printContext,
                        printFailedCallBack,
                        printSuccessCallBack,
                        sourceDeviceId
                    )
                } else {
                    // KDS devices are notified only when the request asks for it; otherwise the
                    // skip is traced with the printer uid.
                    if (kitchenPrintData.isNoticeKDS) {
                        noticeKds(kitchenPrintData, generalPrinterProducts, generalPrinter, printDataSource)
                    } else {
                        RaltaLixLog.logRouteByTrace(
                            traceId,
                            generalUserPrinter.uid,
                            "skipped",
                            "本次不通知KDS",
                            generalPrinterProducts
                        )
                    }
                }
            }
        }
        // General-printer products with no general printer configured are traced under the fixed
        // uid 10000 and produce no job.
        if (generalPrinter == null && generalPrinterProducts.isNotEmpty()) {
            RaltaLixLog.logRouteByTrace(
                traceId,
                10000L,
                "unmatched",
                "未配置通用厨打机",
                generalPrinterProducts
            )
        }

        // category-based routing
        val cateit = map.keys.iterator()
        while (cateit.hasNext()) {
            val printerUid = cateit.next()
            // The keys come from this same map, so the continue only guards against a null list.
            var printerKitchenProducts: List<Product> = map[printerUid] ?: continue
            var matched = false
            // Finds the local printer whose userPrinter uid equals this map key. A printer with no
            // userPrinter compares as uid 0.
            if (ListUtils.isNotEmpty(AppConfig.localUserPrinters)) {
                val kitchenPrinters = AppConfig.localUserPrinters
                for (kitchenPrinter in kitchenPrinters) {
                    val localPrinterUid = kitchenPrinter.userPrinter?.uid ?: 0L
                    if (localPrinterUid == printerUid) {
                        matched = true
                        // The table must lie in one of the printer's areas, or the printer has no
                        // area set, or no table row was found.
                        if (isTableInPrinterArea(query, kitchenPrinter)) {
                            // Rules are resolved for the order type computed from the request flag
                            // and any socket order. An empty list means this printer must not
                            // print this order type, and the skip is traced.
                            val printRules = resolvePrintRules(
                                kitchenPrinter,
                                kitchenPrintData,
                                kitchenPrinter.userPrinter.printType
                            )
                            if (printRules.isNotEmpty()) {
                                RaltaLixLog.logRouteByTrace(
                                    traceId,
                                    printerUid,
                                    "matched",
                                    "分类分流且区域与订单规则匹配",
                                    printerKitchenProducts
                                )
                                // Sorting is applied before the KDS/receipt split, so both paths
                                // see the printer's ordering.
                                printerKitchenProducts = sortForPrinter(kitchenPrinter, printerKitchenProducts)
                                if (kitchenPrinter.deviceType == 1) {
                                    if (kitchenPrintData.isNoticeKDS) {
                                        noticeKds(
                                            kitchenPrintData,
                                            printerKitchenProducts,
                                            kitchenPrinter,
                                            printDataSource
                                        )
                                    } else {
                                        RaltaLixLog.logRouteByTrace(
                                            traceId,
                                            printerUid,
                                            "skipped",
                                            "本次不通知KDS",
                                            printerKitchenProducts
                                        )
                                    }
                                } else {
                                    // Each rule may produce several dispatchPrint passes, so one
                                    // printer can add many jobs here.
                                    val ruleJobCount = printByRules(
                                        kitchenPrintData,
                                        printerKitchenProducts,
                                        kitchenPrinter,
                                        printRules,
                                        kitchenPrintData.flag,
                                        printDataSource,
                                        printContext,
                                        printFailedCallBack,
                                        printSuccessCallBack,
                                        sourceDeviceId
                                    )
                                    jobCount += ruleJobCount
                                }
                            } else {
                                RaltaLixLog.logRouteByTrace(
                                    traceId,
                                    printerUid,
                                    "skipped",
                                    "订单打印规则禁止",
                                    printerKitchenProducts
                                )
                            }
                        } else {
                            RaltaLixLog.logRouteByTrace(
                                traceId,
                                printerUid,
                                "skipped",
                                "桌台区域不匹配",
                                printerKitchenProducts
                            )
                        }
                        // Only the first local printer with a matching uid is used; later entries
                        // with the same uid are ignored.
                        break
                    }
                }
            }
            // No local printer carries this uid, so the products meant for it are traced as
            // unmatched and not printed.
            if (!matched) {
                RaltaLixLog.logRouteByTrace(
                    traceId,
                    printerUid,
                    "unmatched",
                    "本机未找到对应打印机",
                    printerKitchenProducts
                )
            }
        }
        // Unrouted products are traced under uid -1 after all printing has been queued.
        if (unroutedProducts.isNotEmpty()) {
            RaltaLixLog.logRouteByTrace(
                traceId,
                -1L,
                "unmatched",
                "未配置有效厨打分流",
                unroutedProducts
            )
        }
        // Marks the end of routing in the trace; results of queued jobs are reported later by
        // their callbacks.
        RaltaLixLog.logRequestByTrace(
            traceId,
            "routing_finished",
            "分流结束，设备结果由任务回调记录"
        )
        // Only receipt job counts are returned; a request that went entirely to KDS returns 0.
        return PrintHandleResult(jobCount = jobCount)
    }
    /**
     * Send the products to a KDS device, one task per order batch.
     */

    private fun noticeKds(
        kitchenPrintData: ClientPrintData.KitchenPrint,
        returnProducts: List<Product>,
        kitchenPrinter: LocalUserPrinter,
        printDataSource: PrintDataSource
    ) {
        // The printer IP is trimmed and checked with ClickGuard.isValidIp. A null, empty or
        // invalid IP skips this printer with a trace and a warning, and no exception is thrown.
        val ipt = kitchenPrinter.ip?.trim()?.toString()
        if (ipt.isNullOrEmpty() || !ClickGuard.isValidIp(ipt)) {
            RaltaLixLog.logRouteByTrace(
                traceId,
                kitchenPrinter.userPrinter.uid,
                "skipped",
                "KDS地址为空或不合法",
                returnProducts
            )
            AppLogger.getInstance().warn(
                "【主分机】",
                "KDS打印机IP为空或不合法，跳过发送打印任务, printerUid:", kitchenPrinter.userPrinter.uid,
                ", printerName:", kitchenPrinter.userPrinter.name,
                ", printerIp:", kitchenPrinter.ip,
                ", orderUid:", printDataSource.orderUid
            )
            return
        }
        // 换桌场景下为旧桌与新桌分别构建任务。
        if (kitchenPrintData.kitchenOrderState == 4 && kitchenPrintData.changeTableInfo != null) {
            sendChangeTableTasks(kitchenPrintData, returnProducts, kitchenPrinter, printDataSource)
            return
        }
        // 按批次拆分并发送；批次异常记录日志后继续抛出。
        val realProductsMap = returnProducts.groupBy { it.orderBatchUid }
        for ((orderBatchUid, itemKitchenProducts) in realProductsMap) {
            // A batch uid of zero or below is not sent; it is traced and logged, and the loop
            // moves to the next batch.
            if (orderBatchUid <= 0L) {
                RaltaLixLog.logRouteByTrace(
                    traceId,
                    kitchenPrinter.userPrinter.uid,
                    "skipped",
                    "KDS菜品批次无效",
                    itemKitchenProducts
                )
                logSkippedBatch(
                    orderBatchUid,
                    printDataSource.orderUid,
                    kitchenPrintData.tableInfo,
                    itemKitchenProducts.size
                )
                continue
            }
            try {
                // For flags 0 and 4 the full batch is sent first, followed by a second task that
                // repeats the batch's flag-5 products.
                if (shouldSendKdsFirst(kitchenPrintData.flag)) {
                    addKdsTaskForBatch(
                        kitchenPrintData,
                        itemKitchenProducts,
                        kitchenPrinter,
                        orderBatchUid,
                        kitchenPrintData.kitchenOrderState,
                        printDataSource.orderUid,
                        kitchenPrintData.tableInfo
                    )
                    // This filter runs over the products of the current batch only.
                    val waitList = itemKitchenProducts.filter { it.flag == 5 }
                    if (waitList.isNotEmpty()) {
                        // The 2000 ms pause blocks the calling thread before the follow-up task.
                        // The follow-up uses a fresh uid and state 5. For example, batch 7 with
                        // three products, one of them flag 5, gives task 7 with all three, then a
                        // new-uid task with that one product.
                        SystemClock.sleep(2000)
                        addKdsTaskForBatch(
                            kitchenPrintData,
                            waitList,
                            kitchenPrinter,
                            MoneyUtil.nextUid(),
                            5,
                            printDataSource.orderUid,
                            kitchenPrintData.tableInfo
                        )
                    }
                } else {
                    addKdsTaskForBatch(
                        kitchenPrintData,
                        itemKitchenProducts,
                        kitchenPrinter,
                        orderBatchUid,
                        kitchenPrintData.kitchenOrderState,
                        printDataSource.orderUid,
                        kitchenPrintData.tableInfo
                    )
                }
            } catch (ex: Exception) {
                AppLogger.getInstance().warn(
                    "【主分机】",
                    "KDS批次打印异常, orderBatchUid:",
                    orderBatchUid,
                    ", orderUid:",
                    printDataSource.orderUid,
                    ", kitchenFlag:",
                    kitchenPrintData.flag,
                    ", kitchenOrderState:",
                    kitchenPrintData.kitchenOrderState,
                    ", printerUid:",
                    kitchenPrinter.userPrinter.uid,
                    ", printerName:",
                    kitchenPrinter.userPrinter.name,
                    ", tableInfo:",
                    kitchenPrintData.tableInfo,
                    ", productsSize:",
                    itemKitchenProducts.size,
                    ", error:",
                    Log.getStackTraceString(ex)
                )
                // Rethrowing stops the remaining batches and passes the error to routeAndPrint's
                // caller; batches already enqueued stay queued.
                throw ex
            }
        }
    }

    /**
     * Build print jobs for each cut type rule.
     */
    private fun printByRules(
        kitchenPrintData: ClientPrintData.KitchenPrint,
        itemKitchenProducts: List<Product>,
        kitchenPrinter: LocalUserPrinter,
        printRule: List<OrderPrintTypeRule>,
        kitchenPrintStatus: Int,
        printDataSource: PrintDataSource,
        printContext: String?,
        printFailedCallBack: PrintCallbacks.FailedCallback?,
        printSuccessCallBack: PrintCallbacks.SuccessCallback?,
        sourceDeviceId: String?
    ): Int {
        // No rules means no job; routeAndPrint already filters empty rule lists, so this guards
        // other callers.
        if(printRule.isEmpty()) return 0
        
        var jobCount = 0
        // The rule's print quantity applies only to flags 0, 4 and 7
        val applyPlanCounts =
            kitchenPrintStatus == 0 || kitchenPrintStatus == 4 || kitchenPrintStatus == 7
        for (orderPrintType in printRule) {
            val printQuantity = orderPrintType.printQuantity
            // Outside flags 0, 4 and 7, or when printQuantity is null, each rule runs once. A
            // quantity of 0 or below makes repeat run zero times, skipping the rule. Example:
            // rules cut 1 qty 2 and cut 3 qty 1 give three dispatchPrint passes under flag 0, and
            // two under flag 2.
            val repeat = if (applyPlanCounts && printQuantity != null) printQuantity else 1
            repeat(repeat) {
                val internal = dispatchPrint(
                    kitchenPrintData,
                    itemKitchenProducts,
                    kitchenPrinter,
                    orderPrintType.printType,
                    kitchenPrintStatus,
                    printDataSource,
                    printContext,
                    printFailedCallBack,
                    printSuccessCallBack,
                    sourceDeviceId
                )
                jobCount += internal
            }
        }
        return jobCount
    }

    /**
     * Build kitchen receipts by cut type and submit them.
     */
    private fun dispatchPrint(
        kitchenPrintData: ClientPrintData.KitchenPrint,
        returnProducts: List<Product>,
        kitchenPrinter: LocalUserPrinter,
        cutType: Int,
        kitchenPrintStatus: Int,
        printDataSource: PrintDataSource,
        printContext: String?,
        printFailedCallBack: PrintCallbacks.FailedCallback?,
        printSuccessCallBack: PrintCallbacks.SuccessCallback?,
        sourceDeviceId: String?
    ): Int {
        // Flags 5, 6 and 8 print product detail only if their HangPrintSwitches switch is on;
        // every other flag prints detail.
        val needDetailInThisSituation = isDetailedPrint(kitchenPrintStatus)
        var jobCount = 0
        // Title, notice, footer and cashier name are computed once per call and shared by all
        // receipts built below.
        val ticketTitle = buildTicketTitle(kitchenPrintStatus, printDataSource)
        val notice = resolveNotice(kitchenPrintData, kitchenPrintStatus)
        val footerNotice = buildFooterNotice(kitchenPrintData, kitchenPrintStatus, needDetailInThisSituation)
        // Looks up the cashier in the database on each dispatchPrint call, including each repeat
        // from printByRules.
        val openTableCashier = resolveOpenTableCashier(kitchenPrintData)
        // Skip product lines for non-detailed prints
        if (!needDetailInThisSituation && (cutType == 0 || cutType == 2 || cutType == 3)) {
            val kitchenReceipt = KitchenPrintReceiptModel(
                kitchenData = kitchenPrintData,
                ip = kitchenPrinter,
                list = emptyList(),
                source = printDataSource,
                printType = cutType
            )
            kitchenReceipt.ticketStatus = ticketTitle
            kitchenReceipt.setOnlyPrintNotice(true)
            kitchenReceipt.systemNotice = footerNotice
            kitchenReceipt.openTableCashier = openTableCashier
            // Assigned rather than added because this branch builds exactly one receipt.
            jobCount = submitPrintTask(kitchenPrinter, kitchenReceipt, printContext, printFailedCallBack, printSuccessCallBack, sourceDeviceId)
        } else {
            // Cut types other than 0 to 3 build no receipt, and the method returns 0.
            when (cutType) {
                // Cut 0 gives one ticket per product, numbered by its position in the whole list,
                // so the third product prints as item 3.
                0 -> for ((index, product) in returnProducts.withIndex()) {
                    // One product per ticket
                    val kitchenReceipt = KitchenPrintReceiptModel(
                        kitchenData = kitchenPrintData,
                        ip = kitchenPrinter,
                        list = ArrayList<ProductPrintWrapper>().apply {
                            add(wrapProduct(product, index + 1))
                        },
                        source = printDataSource,
                        printType = cutType
                    )
                    kitchenReceipt.ticketStatus = ticketTitle
                    kitchenReceipt.systemNotice = notice
                    kitchenReceipt.openTableCashier = openTableCashier
                    jobCount += submitPrintTask(kitchenPrinter, kitchenReceipt, printContext, printFailedCallBack, printSuccessCallBack, sourceDeviceId)
                }

                // Cut 1 puts all products on a single ticket numbered 1 to n.
                1 -> {
                    val kitchenReceipt = KitchenPrintReceiptModel(
                        kitchenData = kitchenPrintData,
                        ip = kitchenPrinter,
                        list = returnProducts.mapIndexed { index, product ->
                            wrapProduct(product, index + 1)
                        },
                        source = printDataSource,
                        printType = cutType
                    )
                    kitchenReceipt.ticketStatus = ticketTitle
                    // Without detail, cut 1 still lists the products but marks the ticket
                    // notice-only and uses the footer text in place of the normal notice.
                    if (!needDetailInThisSituation) {
                        kitchenReceipt.setOnlyPrintNotice(true)
                        kitchenReceipt.systemNotice = footerNotice
                    } else {
                        kitchenReceipt.systemNotice =
                            notice
                    }
                    kitchenReceipt.openTableCashier = openTableCashier
                    jobCount = submitPrintTask(kitchenPrinter, kitchenReceipt, printContext, printFailedCallBack, printSuccessCallBack, sourceDeviceId)
                }

                // Products are grouped by categoryUid, and a null product or category falls into
                // group 0. Groups print in first-seen order, and numbering restarts in each group:
                // A1, B1, A2 gives tickets [A1 as 1, A2 as 2] and [B1 as 1].
                3 ->                     // Group by category
                    returnProducts.groupBy { it.sdkProduct?.categoryUid ?: 0L }.forEach { entry ->
                        val products = entry.value
                        val kitchenReceipt = KitchenPrintReceiptModel(
                            kitchenData = kitchenPrintData,
                            ip = kitchenPrinter,
                            list = products.mapIndexed { index, product -> wrapProduct(product, index + 1) },  // 使用分类内的商品序号
                            source = printDataSource,
                            printType = cutType
                        )
                        kitchenReceipt.ticketStatus = ticketTitle
                        kitchenReceipt.systemNotice = notice
                        kitchenReceipt.openTableCashier = openTableCashier
                        jobCount += submitPrintTask(kitchenPrinter, kitchenReceipt, printContext, printFailedCallBack, printSuccessCallBack, sourceDeviceId)
                    }

                // Cut 2 prints one ticket per unit for counted products and one ticket per line
                // for weighed products.
                2 -> {
                    // Weighted products print once; regular products are expanded by qty=1
                    for ((index, product) in returnProducts.withIndex()) {
                        // Weighed products keep their fractional quantity on a single ticket,
                        // because their quantity cannot be split into units.
                        if (product.sdkProduct.isWeighting) {
                            val kitchenReceipt = KitchenPrintReceiptModel(
                                kitchenData = kitchenPrintData,
                                ip = kitchenPrinter,
                                list = arrayListOf(wrapProduct(product, index + 1)),
                                source = printDataSource,
                                printType = cutType
                            )
                            kitchenReceipt.ticketStatus = ticketTitle
                            kitchenReceipt.systemNotice = notice
                            kitchenReceipt.openTableCashier = openTableCashier
                            jobCount += submitPrintTask(kitchenPrinter, kitchenReceipt, printContext, printFailedCallBack, printSuccessCallBack, sourceDeviceId)
                        } else {
                            // Non-weighted: expand by qty to single-qty lines
                            val unitProduct = product.deepCopy()
                            unitProduct!!.qty = BigDecimal.ONE
                            // Each single-unit ticket carries the unit amount with qty shown as 1.
                            // For example, amount 36 and qty 3 gives 12 on each of three tickets.
                            unitProduct!!.amount =
                                MoneyUtil.divide(product.amount, product.qty)
                            unitProduct!!.originalAmount =
                                MoneyUtil.divide(product.originalAmount, product.qty)

                            // intValueExact accepts 3.00 as 3 but throws ArithmeticException for a
                            // non-zero fraction or a value beyond Int range. A quantity of 0
                            // yields no ticket, and tickets are numbered 1 to n.
                            val singleQuantity: Int = product.qty.intValueExact()
                            for (j in 0 until singleQuantity) {
                                val kitchenReceipt = KitchenPrintReceiptModel(
                                    kitchenData = kitchenPrintData,
                                    ip = kitchenPrinter,
                                    list = ArrayList<ProductPrintWrapper>().apply {
                                        add(
                                            wrapProduct(unitProduct, j + 1)
                                        )
                                    },
                                    source = printDataSource,
                                    printType = cutType
                                )
                                kitchenReceipt.ticketStatus = ticketTitle
                                kitchenReceipt.systemNotice = notice
                                kitchenReceipt.openTableCashier = openTableCashier
                                jobCount += submitPrintTask(kitchenPrinter, kitchenReceipt, printContext, printFailedCallBack, printSuccessCallBack, sourceDeviceId)
                            }
                        }
                    }
                }
            }
        }
        
        // Sum of the counts returned by submitPrintTask for every receipt built in this call.
        return jobCount
    }

    /**
     * Add a kitchen receipt print task to the queue; returns the number of queued jobs.
     */
    private fun submitPrintTask(
        kitchenPrinter: LocalUserPrinter,
        kitchenReceipt: KitchenPrintReceiptModel,
        printContext: String?,
        printFailedCallBack: PrintCallbacks.FailedCallback?,
        printSuccessCallBack: PrintCallbacks.SuccessCallback?,
        sourceDeviceId: String?
    ): Int {
        // Each receipt carries its own printer trace, built from the request trace, the printer
        // uid and the products wrapped on that receipt.
        kitchenReceipt.raltaLix = RaltaLixLog.buildPrinterTrace(
            traceId,
            kitchenPrinter.userPrinter.uid,
            kitchenReceipt.productItems?.map { it.product } ?: emptyList()
        )
        kitchenReceipt.propertyPrintContext = printContext
        // The task targets the printer by its userPrinter uid, not by the IP held on the local
        // printer.
        val printTask = PrintTask(
            PrintAction.KitchenTicket,
            kitchenReceipt,
            UserPrinterTarget(kitchenPrinter.userPrinter.uid)
        )
        printTask.setSourceDeviceId(sourceDeviceId)
        printTask.setTraceEnabled(true)
        printTask.setFailedCallback(printFailedCallBack)
        printTask.setSuccessCallback(printSuccessCallBack)
        // PrintManager reports how many jobs it queued for the task; zero or below is traced as a
        // failed ticket and logged, then returned unchanged.
        val jobCount = PrintManager.getInstance().addTask(printTask)
        if (jobCount <= 0) {
            RaltaLixLog.logFailedTask(
                kitchenReceipt.raltaLix,
                kitchenPrinter.userPrinter.uid,
                kitchenReceipt.productItems?.map { it.product } ?: emptyList(),
                "小票任务创建失败"
            )
            AppLogger.getInstance().warn(
                "【主分机】",
                "Kitchen add print task failed, printerUid:",
                kitchenPrinter.userPrinter.uid,
                ", printerName:",
                kitchenPrinter.userPrinter.name,
                ", printerIp:",
                kitchenPrinter.ip,
                ", printContext:",
                printContext ?: ""
            )
        }
        return jobCount
    }

    /**
     * Build and enqueue a KDS task for a batch.
     */
    private fun addKdsTaskForBatch(
        kitchenPrintData: ClientPrintData.KitchenPrint,
        itemKitchenProducts: List<Product>,
        kitchenPrinter: LocalUserPrinter,
        orderBatchUid: Long,
        orderState: Int,
        orderUid: Long,
        tableName: String?
    ) {
        try {
            // Stack is used here as an ordered list; add appends, so items keep the batch's
            // product order.
            val itemKpProduct = Stack<SdkKitchenProductItem?>()
            for (kpProduct in itemKitchenProducts) {
                itemKpProduct.add(
                    buildKitchenItem(
                        kpProduct,
                        orderState,
                        kitchenPrinter,
                        orderUid,
                        kitchenPrintData.dateTime
                    )
                )
            }

            val item = KitchenOrder()
            item.productItems = itemKpProduct
            // The KDS order uid is the batch uid the caller passes: the real batch uid, or a fresh
            // uid for follow-up and new-table tasks.
            item.uid = orderBatchUid
            item.account = RamStatic.valririoAccount?.account
            item.cashierName = kitchenPrintData.cashierName
            item.mealnotice = 0
            item.datetime = kitchenPrintData.dateTime
            // Only the order-level state is normalized. Each item's quantity in buildKitchenItem
            // is derived from the raw state passed in.
            item.orderState = normalizeOrderState(orderState)
            // markNo takes the order uid, and numberName takes the caller's table name.
            item.markNo = orderUid
            item.numberName = tableName
            item.customerInfo = kitchenPrintData.customerName
            val kdsDriver: KitchenPrintInfo = KitchenPrintInfo()
            kdsDriver.setPrinterUid(kitchenPrinter.userPrinter.uid)
            kdsDriver.setPrinterName(kitchenPrinter.userPrinter.name)
            kdsDriver.setIp(kitchenPrinter.ip)
            kdsDriver.setCashierName(kitchenPrintData.cashierName)
            kdsDriver.setTableInfo(tableName)
            val kdsOrderMsg: String = JsonUtil.getInstance().toJson(item)
            AppLogger.getInstance().info("【主分机】", "addKdsTask,content:", kdsOrderMsg)
            // The payload is the JSON order followed by CRLF, addressed to the printer's IP.
            val job = PrintJob(kdsDriver, kitchenPrinter.ip, "$kdsOrderMsg\r\n")
            val finalTrace = RaltaLixLog.buildOrderTrace(
                traceId,
                kitchenPrinter.userPrinter.uid,
                itemKitchenProducts,
                orderBatchUid,
                orderUid,
                orderState
            )
            // The callback captures this task's own trace, so ack results are recorded against the
            // right batch even after later tasks are built.
            job.setCallback({ c -> sendKdsTask(finalTrace, c) })
            job.prepareRecord()
            // The job is prepared and its ack recorded as true before it is enqueued, so the
            // record exists before the queue can run the callback.
            RaltaLixLog.recordAckResult(job, finalTrace, true)
            PrintTaskManager.getInstance().enqueue(KdsPrintTask(job))
        } catch (ex: Exception) {
            RaltaLixLog.logFailedTask(
                traceId,
                kitchenPrinter.userPrinter.uid,
                itemKitchenProducts,
                "KDS任务创建异常"
            )
            AppLogger.getInstance().warn("【主分机】",
                "addKdsTaskForBatch异常, orderBatchUid:",
                orderBatchUid,
                ", orderUid:",
                orderUid,
                ", orderState:",
                orderState,
                ", finalOrderState:",
                normalizeOrderState(orderState),
                ", printerUid:",
                kitchenPrinter.userPrinter.uid,
                ", printerName:",
                kitchenPrinter.userPrinter.name,
                ", printerIp:",
                kitchenPrinter.ip,
                ", tableInfo:",
                tableName,
                ", productsSize:",
                itemKitchenProducts.size,
                ", products:",
                describeProducts(itemKitchenProducts),
                ", error:",
                Log.getStackTraceString(ex)
            )
            throw ex
        }
    }

    /**
     * Convert POS order state to KDS order state.
     */
    private fun normalizeOrderState(orderState: Int): Int {
        // Maps the two groups of listed codes to -1 and 1 and passes every other state through.
        // For example -164134 becomes -1, -164131 becomes 1, and 3 stays 3.
        return when (orderState) {
            -164135, -164134 -> -1
            -164133, -164132, -164131 -> 1
            else -> orderState
        }
    }

    /**
     * Send KDS tasks for a table change: per batch, the old-table items and the new-table items.
     */
    private fun sendChangeTableTasks(
        kitchenPrintData: ClientPrintData.KitchenPrint,
        returnProducts: List<Product>,
        kitchenPrinter: LocalUserPrinter,
        printDataSource: PrintDataSource
    ) {
        // Without change-table info there is nothing to split, so nothing is sent.
        val changeInfo = kitchenPrintData.changeTableInfo ?: return

        // 将 modifyItems 转换为商品
        val converter = PendingOrderConverterImpl()
        // The modify items are converted into products, and these form the old-table side of each
        // batch.
        val returnProductsReturnFromModify = converter.convertItems(changeInfo.modifyItems)
 
        val returnBatchProductsReturnFromModify = returnProductsReturnFromModify.groupBy { it.orderBatchUid }
        val returnBatchProducts = returnProducts.groupBy { it.orderBatchUid }
        // Batch uids from both sides are merged without duplicates, so a batch that appears on
        // only one side is still processed.
        val batchNos = returnBatchProductsReturnFromModify.keys union returnBatchProducts.keys

        // Old and new order uids fall back to the request's order uid when the pending order, or
        // its order, is missing.
        val orderUidReturnFromModify = changeInfo.oldPendingOrderExtend?.order?.uid ?: printDataSource.orderUid
        val orderUidReturnProducts = changeInfo.newPendingOrderExtend?.order?.uid ?: printDataSource.orderUid
        val tableUid = changeInfo.oldPendingOrderExtend?.order?.tableUid ?: 0L
        // The old side is labelled with the old order's table name; with no old table uid, or no
        // table row found, it falls back to the request's table info.
        val tableName = resolveTableName(tableUid, kitchenPrintData.tableInfo)

        for (batchNo in batchNos) {
            // A batch uid of zero or below is skipped. The skip log counts products from both
            // sides, for example 2 old plus 3 new gives 5.
            if (batchNo <= 0L) {
                RaltaLixLog.logRouteByTrace(
                    traceId,
                    kitchenPrinter.userPrinter.uid,
                    "skipped",
                    "换桌KDS菜品批次无效",
                    (returnBatchProductsReturnFromModify[batchNo] ?: emptyList()) + (returnBatchProducts[batchNo] ?: emptyList())
                )
                val fromCount = returnBatchProductsReturnFromModify[batchNo]?.size ?: 0
                val toCount = returnBatchProducts[batchNo]?.size ?: 0
                logSkippedBatch(batchNo, orderUidReturnProducts, kitchenPrintData.tableInfo, fromCount + toCount)
                continue
            }
            val fromBatchProducts = returnBatchProductsReturnFromModify[batchNo]
            if (ListUtils.isNotEmpty(fromBatchProducts)) {
                // The old-table side keeps the batch uid and is sent with state 1, under the old
                // order uid.
                addKdsTaskForBatch(
                    kitchenPrintData,
                    fromBatchProducts!!,
                    kitchenPrinter,
                    batchNo,
                    1,
                    orderUidReturnFromModify,
                    tableName
                )
            }
            val toBatchProducts = returnBatchProducts[batchNo]
            if (ListUtils.isNotEmpty(toBatchProducts)) {
                // The new-table side gets a fresh uid and state 0, under the new order uid and the
                // request's table info. A batch present on both sides therefore yields two KDS
                // tasks.
                addKdsTaskForBatch(
                    kitchenPrintData,
                    toBatchProducts!!,
                    kitchenPrinter,
                    MoneyUtil.nextUid(),
                    0,
                    orderUidReturnProducts,
                    kitchenPrintData.tableInfo
                )
            }
        }
    }

    /**
     * Flags for which wait-call products get an extra KDS task after the batch task.
     */
    private fun shouldSendKdsFirst(kitchenPrintStatus: Int): Boolean {
        return kitchenPrintStatus == 0 || kitchenPrintStatus == 4
    }

    /**
     * Decides whether a flag's receipts list products or only the notice; the three hang flags
     * follow their switches, and every other flag is detailed.
     */
    private fun isDetailedPrint(kitchenPrintStatus: Int): Boolean {
        return when (kitchenPrintStatus) {
            5 -> HangPrintSwitches.instance.isFlag5Enabled()
            6 -> HangPrintSwitches.instance.isFlag6Enabled()
            8 -> HangPrintSwitches.instance.isFlag8Enabled()
            else -> true
        }
    }

    /**
     * Build a KDS product item for batch sending.
     */
    private fun buildKitchenItem(
        kpProduct: Product,
        orderState: Int,
        kitchenPrinter: LocalUserPrinter,
        orderUid: Long,
        kitchenDateTime: String
    ): SdkKitchenProductItem {
        val product = SdkKitchenProductItem()
        val sdkProduct = kpProduct.sdkProduct
        val hangItemUid = kpProduct.hangItemUid
        // A hang item uid of 0 is replaced with a fresh uid, so every KDS item carries a non-zero
        // uid.
        product.uid = if (hangItemUid == 0L) MoneyUtil.nextUid() else hangItemUid
        product.name = SellingManager.getFullName(sdkProduct, true)
        product.price = kpProduct.amount
        // Quantity depends on the raw state: -164133 sends oldQty minus qty, so oldQty 5 and qty 2
        // send 3. The other two listed codes send 0, and any other state sends qty.
        product.qty = when (orderState) {
            -164133 -> kpProduct.oldQty.subtract(kpProduct.qty)
            -164132, -164131 -> BigDecimal.ZERO
            else -> kpProduct.qty
        }
        product.remarks = kpProduct.remarks
        product.sdkProductAttributes = kpProduct.tags
        product.orderUid = orderUid
        product.datetime = kitchenDateTime
        product.productUid = sdkProduct.uid
        product.materialRecipes = HangReceiptManager.getMaterialRecipes(sdkProduct, kitchenPrinter.userPrinter.uid)
        product.productImgPath = ProductImageDao.getInstance().getImagePath(sdkProduct.uid)

        // The combo name is added only for combo-promotion products while combo groups are loaded.
        // The first group whose promotion rule uid matches is used; if none matches, no combo name
        // is set.
        if (kpProduct.discountTypes.contains(DiscountType.PROMOTION_COMBO)
            && ListUtils.isNotEmpty(RamStatic.sdkUserState.comboGroups)
        ) {
            val promotionUid = kpProduct.promotionUid
            val sdkComboGroup = RamStatic.sdkUserState.comboGroups.firstOrNull { group ->
                group.sdkPromotionRule.uid == promotionUid
            }
            if (sdkComboGroup != null) {
                product.comboName = sdkComboGroup.comboName
            }
        }
        return product
    }

    /**
     * Wrap product with item number.
     */
    private fun wrapProduct(product: Product, productOrder: Int): ProductPrintWrapper {
        // The item number shown on the ticket is the 1-based index chosen by the dispatchPrint
        // branch.
        return ProductPrintWrapper(product).apply { this.productOrder = productOrder }
    }

    /**
     * Check whether the table belongs to the printer area.
     */
    private fun isTableInPrinterArea(
        sdkRestaurantTables: List<SdkRestaurantTable?>,
        kitchenPrinter: LocalUserPrinter
    ): Boolean {
        // With no table row the order is not tied to a table, so every printer accepts it.
        if (ListUtils.isEmpty(sdkRestaurantTables)) {
            return true
        }
        val areaUidsResource = kitchenPrinter.userPrinter.restaurantArea
        // A printer without configured areas accepts orders from every table.
        if (areaUidsResource.isNullOrEmpty()) {
            return true
        }
        val areaUids: MutableList<Long?> = java.util.ArrayList()
        // Unparsable entries are dropped: "3,x,5" gives [3, 5], so a table in area 5 matches. A
        // single unparsable value leaves the list empty, and the check then returns false.
        if (areaUidsResource.contains(",")) {
            val array = areaUidsResource.split(",".toRegex()).toTypedArray()
            for (uid in array) {
                try {
                    areaUids.add(uid.toLong())
                } catch (ignore: NumberFormatException) {
                }
            }
        } else {
            try {
                areaUids.add(areaUidsResource.toLong())
            } catch (ignore: NumberFormatException) {
            }
        }
        val it: Iterator<SdkRestaurantTable?> = sdkRestaurantTables.iterator()
        while (it.hasNext()) {
            // One table row in any listed area is enough; a null row compares as a null area uid.
            if (areaUids.contains(it.next()?.restaurantAreaUid)) {
                return true
            }
        }
        return false
    }

    /**
     * Resolve the order type code from order source, delivery type and flag.
     */
    private fun resolveDeliveryType(
        kitchenPrintStatus: Int,
        socketOrder: ProductOrderAndItems?
    ): Int {
        if (socketOrder != null) {
            // Known order sources map straight to fixed codes. An unknown source falls through to
            // the delivery-type mapping.
            when (socketOrder.orderSource) {
                "MEITUAN_WAIMAI" -> return 2
                "ELEME_WAIMAI" -> return 1
                "BAIDU_WAIMAI" -> return 3
                "ZIYING_PLATFORM" -> return 6
                "JDDJ_MIAOSONG" -> return 10
                "DOUYIN_HOUR" -> return 9
            }
            // Delivery type 1 gives 4, 2 gives 7, 3 with a reservation time gives 7, and anything
            // else, including 3 without a reservation time, gives 5.
            val deliveryType = socketOrder.deliveryType.toInt()
            return if (deliveryType == 1) {
                4
            } else if (deliveryType == 2) {
                7
            } else if (deliveryType == 3 && socketOrder.reservationTime != null) {
                7
            } else {
                5
            }
        }
        // Without a socket order only the flag matters: 6 gives 11 and every other flag gives 8.
        return if (kitchenPrintStatus == 6) {
            11
        } else {
            8
        }
    }

    /**
     * Resolve the printer's print rules for the order type.
     */
    private fun resolvePrintRules(
        kitchenPrinter: LocalUserPrinter,
        kitchenPrintData: ClientPrintData.KitchenPrint,
        defaultCutType: Int
    ): List<OrderPrintTypeRule> {
        val rules = kitchenPrinter.userPrinter.orderPrintTypeRule
        val orderCutType = resolveDeliveryType(kitchenPrintData.flag, kitchenPrintData.ticketPrintData?.socketOrder)
        // The parser receives the printer's rule setting, the computed order type code, and the
        // printer's own print type as the default cut type.
        return OrderPrintRuleParser.parseRules(rules, orderCutType, defaultCutType)
    }

    /**
     * Custom notice if set, else the default notice for the flag.
     */
    private fun resolveNotice(
        kitchenPrintData: ClientPrintData.KitchenPrint,
        kitchenPrintStatus: Int
    ): String {
        val systemNotice = kitchenPrintData.systemNotice
        // A blank or whitespace-only custom notice counts as unset, so the flag's default notice
        // is used.
        if (!systemNotice.isNullOrBlank()) {
            return systemNotice
        }
        return defaultNoticeForFlag(kitchenPrintStatus)
    }

    /**
     * Build the tail notice text.
     */
    private fun buildNoticeText(
        kitchenPrintData: ClientPrintData.KitchenPrint,
        kitchenPrintStatus: Int
    ): String {
        // Flag 8 uses the custom notice as given, even if blank. Every other flag uses the table
        // info plus a flag suffix.
        return if (kitchenPrintStatus == 8) {
            kitchenPrintData.systemNotice ?: ""
        } else {
            buildTableNotice(kitchenPrintData.tableInfo, kitchenPrintStatus)
        }
    }

    /**
     * Resolve the open table cashier name.
     */
    private fun resolveOpenTableCashier(kitchenPrintData: ClientPrintData.KitchenPrint): String {
        val cashiers = CashierDao.getInstance().query(
            "uid=?",
            arrayOf("${kitchenPrintData.openTableCashierUid}")
        )
        // The first cashier row matching the open-table cashier uid supplies the name; with no
        // match the name is empty.
        return if (cashiers.isNotEmpty()) cashiers[0].name else ""
    }

    /**
     * Default notice text for certain statuses.
     */
    private fun defaultNoticeForFlag(kitchenPrintStatus: Int): String {
        // Flags 1 and 12 share the same notice text, and flags not listed get an empty notice.
        return when (kitchenPrintStatus) {
            2 -> ItemAmountUtil.getString(R.string.receipt_quick_str)
            1 -> ItemAmountUtil.getString(R.string.receipt_undo_str)
            5 -> ItemAmountUtil.getString(R.string.kitchen_receipt_wait_desc)
            6 -> ItemAmountUtil.getString(R.string.kitchen_receipt_wake_up_desc)
            14 -> ItemAmountUtil.getString(R.string.kitchen_receipt_serve_at_once_desc)
            7 -> ItemAmountUtil.getString(R.string.kitchen_receipt_reprint_desc)
            12 -> ItemAmountUtil.getString(R.string.receipt_undo_str)
            else -> ""
        }
    }

    /**
     * Build table notice text.
     */
    private fun buildTableNotice(
        tableInfo: String?,
        kitchenPrintStatus: Int
    ): String {
        // Table info comes first, then a suffix for flags 5, 6 and 14; other flags return the
        // table info alone, or empty when it is null.
        val noticeBuilder = StringBuilder()
        noticeBuilder.append(tableInfo ?: "")
        when (kitchenPrintStatus) {
            5 -> noticeBuilder.append(ItemAmountUtil.getString(R.string.wait_call))
            6 -> noticeBuilder.append(ItemAmountUtil.getString(R.string.activate))
            14 -> noticeBuilder.append(ItemAmountUtil.getString(R.string.dish_serve_at_once))
        }
        return noticeBuilder.toString()
    }

    /**
     * Resolve table name by uid, or fallback.
     */
    private fun resolveTableName(tableUid: Long, fallback: String?): String {
        // A zero or negative uid, or no matching row, returns the fallback, with null turned into
        // empty.
        if (tableUid <= 0L) {
            return fallback ?: ""
        }
        val tables = RestaurantTableDao.getInstance().query(
            "uid=?",
            arrayOf("$tableUid")
        )
        if (tables.isNullOrEmpty()) {
            return fallback ?: ""
        }
        val table = tables[0]
        val builder = StringBuilder()
        // Area name and table name are joined with no separator; a null area name adds nothing.
        builder.append(table.restaurantAreaName ?: "")
            .append(table.name)
        return builder.toString()
    }

    /**
     * Build title for kitchen print receipt.
     */
    private fun buildTicketTitle(
        kitchenPrintStatus: Int,
        printDataSource: PrintDataSource
    ): String {
        // Flags 1 and 12 share the return title, 3 and 11 the modify title, and 8 and 10 the
        // change-table title; unlisted flags start with an empty title.
        var title = when (kitchenPrintStatus) {
            2 -> ItemAmountUtil.getString(R.string.kitchen_receipt_urge_serve)
            5 -> ItemAmountUtil.getString(R.string.kitchen_receipt_wait)
            6 -> ItemAmountUtil.getString(R.string.kitchen_receipt_wake_up)
            8, 10 -> ItemAmountUtil.getString(R.string.exchange_table_receipt)
            1 -> ItemAmountUtil.getString(R.string.kitchen_receipt_return)
            4 -> ItemAmountUtil.getString(R.string.kitchen_receipt_add)
            3 -> ItemAmountUtil.getString(R.string.kitchen_receipt_modify)
            14 -> ItemAmountUtil.getString(R.string.kitchen_receipt_serve_at_once)
            12 -> ItemAmountUtil.getString(R.string.kitchen_receipt_return)
            7 -> ItemAmountUtil.getString(R.string.kitchen_receipt_reprint)
            11 -> ItemAmountUtil.getString(R.string.kitchen_receipt_modify)
            else -> ""
        }

        // Reservation text is added only when both the web order number and the reservation time
        // are non-empty. Flag 4 gives the add title followed by it, while an unlisted flag gives
        // the reservation text alone.
        if (printDataSource.webOrderNo != null && printDataSource.reservationTime != null && printDataSource.webOrderNo.isNotEmpty() &&
            printDataSource.reservationTime.isNotEmpty()
        ) {
            val reserve = ItemAmountUtil.getString(R.string.kitchen_receipt_reservations)
            title = if (title.isEmpty()) reserve else title + reserve
        }
        return title
    }
    /**
     * printSort 1 returns CategorySorter's result. Otherwise the reverse-list setting reverses the
     * given list in place and returns that same list, which in routeAndPrint is the map's own
     * list.
     */
    private fun sortForPrinter(kitchenPrinter: LocalUserPrinter, kitchenProducts: List<Product>): List<Product> {
        val printSort = kitchenPrinter.userPrinter.printSort

        return if (printSort != null && printSort == 1) {
            CategorySorter.sortProducts(kitchenProducts)
        } else {
            if (AppSettings.isReverseKitchenList && ListUtils.isNotEmpty(kitchenProducts)) {
                Collections.reverse(kitchenProducts)
            }
            kitchenProducts
        }
    }
    /**
     * Combines the notice text with a trailing spacer: non-detailed flag 5 or 6 gets two extra
     * newlines, so "A1" becomes "A1" plus a suffix plus "\n\n".
     */
    private fun buildFooterNotice(
        kitchenPrintData: ClientPrintData.KitchenPrint,
        kitchenPrintStatus: Int,
        needDetailInThisSituation: Boolean
    ): String {
        val noticeText = buildNoticeText(kitchenPrintData, kitchenPrintStatus)
        val addLine = !needDetailInThisSituation &&
            (kitchenPrintStatus == 5 || kitchenPrintStatus == 6)

        return noticeText + if (addLine) "\n\n" else ""
    }
    /**
     * Lists at most the first eight products so warning lines stay short; missing fields print as
     * empty name, qty 0, flag -1 and uid 0.
     */
    private fun describeProducts(list: List<Product>): String {
        if (list.isEmpty()) return "[]"
        return list.take(8).joinToString(",") { p ->
            val name = p.sdkProduct?.name ?: ""
            val qty = p.qty ?: BigDecimal.ZERO
            val flag = p.flag ?: -1
            "{uid=${p.sdkProduct?.uid ?: 0L},name=$name,qty=$qty,flag=$flag}"
        }
    }

    /**
     * Info-level log for KDS batches dropped because their batch uid is zero or below; size is the
     * number of products in the skipped batch.
     */
    private fun logSkippedBatch(orderBatchUid: Long, orderUid: Long, tableInfo: String?, size: Int) {
        AppLogger.getInstance().info(
            "【主分机】",
            "KDS skip invalid batch, orderBatchUid=",
            orderBatchUid,
            ", orderUid=",
            orderUid,
            ", table=",
            tableInfo,
            ", productsSize=",
            size
        )
    }
}
