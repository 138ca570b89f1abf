/*
 * Builds the values for a bill or refund receipt from a BillPrint record, a local printer and a
 * PrintDataSource, computing each amount and text once in property initializers during
 * construction. The annotated getters hand those precomputed values to the print template by field
 * name. The overridden PrintOrderInfo and PrintTaskProvider properties describe the task for
 * routing. They read first from a snapshot that beforeSerialize fills, and fall back to the live
 * source objects, so beforeSerialize must run before serialization for those values to be kept.
 * Declaration order matters, because later initializers read earlier properties.
 */
package cn.valririo.www.hostclient.objects.print

import app.db.CashierDao
import app.common.AppSettings
import app.lanritro.PrintOrderInfo
import app.print.PrintAction
import cn.valririo.www.hostclient.objects.ClientPrintData
import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.hostclient.objects.PrintDataSource
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.LocalClientPrinter
import cn.valririo.www.vo.SdkCashier
import java.math.BigDecimal
import printtemplate.ElementFilter
import printtemplate.PrintArgs
import printtemplate.PrintField
import printtemplate.PrintFieldAliases
import printtemplate.PrintTaskProvider

/**
 * Every constructor parameter has a default, so an empty model can be built; then the amounts
 * resolve to zero and most texts to empty or null.
 */
class BillPrintReceiptModel(
    billData: ClientPrintData.BillPrint? = null,
    clientPrinter: LocalClientPrinter? = null,
    productList: List<ProductPrintWrapper>? = null,
    isRePrint: Boolean = false,
    dataSource: PrintDataSource? = null
) : BasePrintReceiptModel(), ProductPrintContainer, PrintOrderInfo, PrintTaskProvider {

    /**
     * Constructor parameters are copied into properties so that the loaders and calculators below,
     * which run during initialization, can read them; each must stay declared above the first
     * initializer that uses it.
     */
    private val billData = billData
    private val localClientPrinter = clientPrinter
    private val rePrint = isRePrint
    private val printDataSource = dataSource
    /**
     * Queried from CashierDao during construction; null when the bill has no positive cashierUid.
     */
    private val cashier = loadCashier()
    private val openTableCashierInfo = loadOpenTableCashier()
    private val deposit = safeAmount(dataSource?.deposit)
    private val paidAmountValue = safeAmount(dataSource?.paidAmount)
    private val totalAmountValue = safeAmount(dataSource?.totalAmount)
    /**
     * For a refund, the receivable, original and saved amounts are forced to zero; otherwise the
     * receivable is total plus deposit, e.g. total 100 and deposit 20 give 120.
     */
    private val balancePaymentValue = if (billData?.isRefund == true) {
        BigDecimal.ZERO
    } else {
        totalAmountValue.add(deposit)
    }
    private val originalAmountValue = if (billData?.isRefund == true) {
        BigDecimal.ZERO
    } else {
        safeAmount(dataSource?.originalAmount)
    }
    /**
     * Must stay below originalAmountValue and totalAmountValue, since calculateSaveAmount reads
     * them and would otherwise see them before they are set.
     */
    private val saveAmountValue = if (billData?.isRefund == true) {
        BigDecimal.ZERO
    } else {
        calculateSaveAmount()
    }
    private val productList = productList
    private val balancePayment = MoneyUtil.dcm2AmountString(balancePaymentValue)
    /**
     * The remaining balance is receivable minus paid: a receivable of 120 with 50 paid gives 70.
     */
    private val newBalancePayment = MoneyUtil.dcm2AmountString(balancePaymentValue.subtract(paidAmountValue))
    /**
     * The paid-so-far value adds the deposit to paidAmount, so 50 paid with a deposit of 20 prints
     * 70.
     */
    private val partialPayment = MoneyUtil.dcm2AmountString(paidAmountValue.add(deposit))
    private val payMethodForPartialPayment = buildPayMethod()
    private val originalAmount = MoneyUtil.dcm2AmountString(originalAmountValue)
    /**
     * The discount prints as a plain number with a percent sign appended; a null discount prints
     * as zero.
     */
    private val totalDiscount = "${MoneyUtil.dcm2String(safeAmount(dataSource?.discount))}%"
    private val totalQty = MoneyUtil.dcm2String(calculateTotalQuantity())
    private val saveAmount = MoneyUtil.dcm2AmountString(saveAmountValue)
    private val createTime = dataSource?.dateTime ?: DateUtils2.getDateTimeStr()
    /**
     * The order number prints only when it is positive; zero, a negative value or null yields an
     * empty string.
     */
    private val orderIdx = dataSource?.orderNo?.takeIf { it > 0 }?.toString().orEmpty()
    private val orderOperationName = billData?.orderOperationName
    private val customerRewardPoint = MoneyUtil.dcm2String(safeAmount(dataSource?.customerRewardPoint))
    /**
     * Unlike balancePayment, this is the bare totalAmount without the deposit, and it is not
     * zeroed for refunds.
     */
    private val totalAmountForAll = MoneyUtil.dcm2AmountString(safeAmount(dataSource?.totalAmount))
    private val refundTime = ItemAmountUtil.formatDateTime(billData?.refundTime)
    private val refundContent = billData?.refundRemark
    private val cashierName = cashier?.name
    private val cashierNumber = cashier?.jobNumber
    private val openTableCashier = openTableCashierInfo?.name
    private val areaInfo = dataSource?.areaName
    private val tableName = resolveTableName(billData?.tablet, dataSource?.areaName, dataSource?.tableName)
    /**
     * A non-blank tablet text from the bill wins; null or blank falls back to the area and table
     * from the data source via buildTableInfo.
     */
    private val tableInfo = when (val value = billData?.tablet) {
        null -> buildTableInfo(dataSource?.areaName, dataSource?.tableName)
        else -> if (value.isBlank()) buildTableInfo(dataSource?.areaName, dataSource?.tableName) else value
    }
    private val delivery = "无"
    /**
     * A positive people count prints as a number; otherwise the same fixed text as delivery is
     * used.
     */
    private val peopleQty = dataSource?.peopleCount?.takeIf { it > 0 }?.toString() ?: "无"
    /**
     * Minutes from the order time until now, taken once at construction, so a model printed later
     * keeps the earlier figure; empty when there is no dateTime.
     */
    private val diningDuration = dataSource?.dateTime?.let {
        "${DateUtils2.minutesSinceDateTime(it)}分钟"
    }.orEmpty()
    private val remark = dataSource?.ticketRemark
    /**
     * Tax and service fees print only when greater than zero; otherwise they are empty strings.
     */
    private val taxFee = safeAmount(dataSource?.taxFee).takeIf { it > BigDecimal.ZERO }?.let(MoneyUtil::dcm2AmountString).orEmpty()
    private val serviceFee = safeAmount(billData?.serviceFee).takeIf { it > BigDecimal.ZERO }?.let(MoneyUtil::dcm2AmountString).orEmpty()
    private val customerName = dataSource?.customerName
    private val customerNo = dataSource?.customerNo
    private val customerMoney = dataSource?.customerMoney?.let(MoneyUtil::dcm2AmountString)
    private val customerPoint = dataSource?.customerPoint?.let(MoneyUtil::dcm2String)
    private val customerAddress = dataSource?.customerAddress
    private val customerTel = dataSource?.customerTel
    private val guiderName = dataSource?.guiderNames.orEmpty()
    /**
     * Filled once by beforeSerialize; while null, the task properties below derive their values
     * from the live sources.
     */
    private var printTaskSourceSnapshot: LanriTroTaskSourceSnapshot? = null

    init {
        // The label is chosen by isRefund and is passed with the reprint flag to
        // buildTicketStatus.
        val ticketType = if (billData?.isRefund == true) "退菜单" else "压桌单"
        // Without a printer, the device id is 0.
        propertyDeviceId = localClientPrinter?.clientPrinter?.uid ?: 0L
        propertyDeviceName = localClientPrinter?.clientPrinter?.name
        propertyAddress = localClientPrinter?.ip
        propertyOrderSn = dataSource?.orderUid?.takeIf { it > 0L }?.toString()
        propertyDescription = tableInfo
        propertyCashierInfo = cashierName
        propertyTableInfo = tableInfo
        ticketStatus = buildTicketStatus(ticketType, rePrint)
    }

    /**
     * Collects product names, dropping null and blank ones and duplicates, and joins them with
     * CRLF; returns null when the list is null or nothing remains.
     */
    private fun buildProductDesc(): String? {
        return productList
            ?.mapNotNull {
                it.product?.sdkProduct?.getName(false)
            }
            ?.filter { it.isNotBlank() }
            ?.distinct()
            ?.joinToString("\r\n")
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * Positive, distinct product uids; returns null rather than an empty list when none remain.
     */
    private fun buildProductUids(): List<Long>? {
        return productList
            ?.mapNotNull { it.product?.sdkProduct?.uid }
            ?.filter { it > 0L }
            ?.distinct()
            ?.takeIf { it.isNotEmpty() }
    }

    override val productDesc: String?
        get() = printTaskSourceSnapshot?.productDesc ?: buildProductDesc()

    override val productUids: List<Long>?
        get() = printTaskSourceSnapshot?.productUids ?: buildProductUids()

    /**
     * Wraps the order uid in a one-element list only when it is positive.
     */
    override val hangOrderUids: List<Long>?
        get() = printTaskSourceSnapshot?.hangOrderUids
            ?: printDataSource?.orderUid?.takeIf { it > 0L }?.let { listOf(it) }

    override val printerUid: Long?
        get() = printTaskSourceSnapshot?.printerUid ?: localClientPrinter?.clientPrinter?.uid?.takeIf { it > 0L }

    /**
     * The snapshot stores the action's value, which is mapped back with PrintAction.valueFrom;
     * without a snapshot this is always BillTicket.
     */
    override val printAction: PrintAction
        get() = printTaskSourceSnapshot?.printAction?.let(PrintAction::valueFrom) ?: PrintAction.BillTicket

    override val tableUid: Long?
        get() = printTaskSourceSnapshot?.tableUid ?: printDataSource?.tableUid?.takeIf { it > 0L }

    /**
     * Only a WebOrder source supplies its sourceNumber; any other source or a null source yields
     * an empty string rather than null.
     */
    override val webOrderNo: String?
        get() = printTaskSourceSnapshot?.webOrderNo
            ?: printDataSource?.takeIf { it.sourceType == PendingOrderSourceType.WebOrder }?.sourceNumber.orEmpty()

    /**
     * There is no live fallback here, and beforeSerialize passes no sn when it builds the
     * snapshot.
     */
    override val sn: String?
        get() = printTaskSourceSnapshot?.sn

    // Keeps the print source data, since the source objects are transient and not serialized
    override fun beforeSerialize() {
        // The null check makes the capture happen once, so later calls keep the first values even
        // if the sources change. webOrderNo is read through its getter, which still uses the live
        // path because the snapshot is null, and a blank value becomes null.
        if (printTaskSourceSnapshot == null) {
            printTaskSourceSnapshot = LanriTroTaskSourceSnapshot(
                hangOrderUids = printDataSource?.orderUid?.takeIf { it > 0L }?.let { listOf(it) },
                webOrderNo = webOrderNo?.takeIf { it.isNotBlank() },
                tableUid = printDataSource?.tableUid?.takeIf { it > 0L },
                printerUid = localClientPrinter?.clientPrinter?.uid?.takeIf { it > 0L },
                printAction = PrintAction.BillTicket.value,
                productDesc = buildProductDesc(),
                productUids = buildProductUids()
            )
        }
    }

    /**
     * Returns the raw list, possibly null, which PackageElementFilter filters when the template
     * renders it; getProductPrintList returns an empty list instead of null.
     */
    @ElementFilter(elementFilter = PackageElementFilter::class)
    fun getProductList() = productList

    override fun getProductPrintList(): List<ProductPrintWrapper> = productList ?: emptyList<ProductPrintWrapper>()

    /**
     * Setting the template argument IgnoreTableNo to true blanks this field; by default it prints
     * tableInfo.
     */
    @PrintField(name = "牌号", nullText = "")
    fun formatLineUP(args: PrintArgs): String {
        return if (args.getBoolean("IgnoreTableNo", false)) {
            ""
        } else {
            tableInfo
        }
    }

    @PrintField(name = "网单流水号")
    fun getWebOrderNoText(): String? = webOrderNo

    /**
     * PrintFieldAliases maps several template names to one value, so each name here prints
     * balancePayment.
     */
    @PrintFieldAliases(PrintField(name = "应收"), PrintField(name = "订单金额"))
    fun getBalancePayment() = balancePayment

    @PrintField(name = "尾款")
    fun getNewBalancePayment() = newBalancePayment

    @PrintField(name = "已付")
    fun getPartialPayment() = partialPayment

    @PrintField(name = "支付方式")
    fun getPayMethodForPartialPayment() = payMethodForPartialPayment

    @PrintFieldAliases(PrintField(name = "总计"), PrintField(name = "原价"), PrintField(name = "现价"))
    fun getOriginalAmount() = originalAmount

    @PrintField(name = "整单折扣")
    fun getTotalDiscount() = totalDiscount

    @PrintFieldAliases(PrintField(name = "总数"), PrintField(name = "商品数"))
    fun getTotalQty() = totalQty

    @PrintFieldAliases(PrintField(name = "备注"), PrintField(name = "整单备注"))
    fun getRemark() = remark

    @PrintField(name = "节省金额")
    fun getSaveAmount() = saveAmount

    @PrintFieldAliases(PrintField(name = "下单时间"), PrintField(name = "时间"))
    fun getCreateTime() = createTime

    @PrintField(name = "下单序号")
    fun getOrderIdx() = orderIdx

    @PrintField(name = "下单人员姓名")
    fun getOrderOperationName() = orderOperationName

    @PrintField(name = "本次积分")
    fun getCustomerRewardPoint() = customerRewardPoint

    @PrintField(name = "整单总计")
    fun getTotalAmountForAll() = totalAmountForAll

    @PrintField(name = "退菜时间")
    fun getRefundTime() = refundTime

    @PrintField(name = "退单商品明细")
    fun getRefundContent() = refundContent

    @PrintFieldAliases(PrintField(name = "收银员"), PrintField(name = "收银员姓名"))
    fun getCashierName() = cashierName

    @PrintField(name = "收银员工号")
    fun getCashierNumber() = cashierNumber

    @PrintField(name = "开台员工")
    fun getOpenTableCashier() = openTableCashier

    @PrintField(name = "桌台区域名", nullText = "")
    fun getAreaInfo() = areaInfo

    @PrintField(name = "桌号(不包含区域名)", nullText = "")
    fun getTableName() = tableName

    @PrintFieldAliases(
        PrintField(name = "桌号(包含区域名)", nullText = ""),
        PrintField(name = "桌号", nullText = "")
    )
    fun getTableInfo() = tableInfo

    @PrintField(name = "点送方式")
    fun getDelivery() = delivery

    @PrintField(name = "就餐人数")
    fun getPeopleQty() = peopleQty

    @PrintField(name = "就餐时长")
    fun getDiningDuration() = diningDuration

    @PrintField(name = "税费")
    fun getTaxFee() = taxFee

    @PrintField(name = "服务费")
    fun getServiceFee() = serviceFee

    @PrintField(name = "会员姓名")
    fun getCustomerName() = customerName

    @PrintField(name = "会员号")
    fun getCustomerNo() = customerNo

    @PrintField(name = "余额")
    fun getCustomerMoney() = customerMoney

    @PrintField(name = "积分")
    fun getCustomerPoint() = customerPoint

    @PrintField(name = "地址")
    fun getCustomerAddress() = customerAddress

    @PrintField(name = "电话")
    fun getCustomerTel() = customerTel

    @PrintFieldAliases(PrintField(name = "导购员"), PrintField(name = "导购员姓名"))
    fun getGuiderName() = guiderName

    /**
     * Joins area and table with a hyphen, e.g. area A and table 3 give A-3. No table gives an
     * empty string even if an area is set, and no area gives the table alone.
     */
    private fun buildTableInfo(areaName: String?, tableName: String?): String {
        if (tableName.isNullOrEmpty()) {
            return ""
        }
        return if (areaName.isNullOrEmpty()) tableName else "$areaName-$tableName"
    }

    /**
     * The saved amount is the original minus the total rounded by MoneyUtil.roundAmount, plus tax
     * when AppSettings says prices exclude it, plus the service fee. With original 150, total 100,
     * tax 5 and service 10, this gives 65 when tax is excluded and 60 when it is included.
     */
    private fun calculateSaveAmount(): BigDecimal {
        var result = originalAmountValue.subtract(MoneyUtil.roundAmount(totalAmountValue))
        if (!AppSettings.taxIncluded) {
            result = result.add(safeAmount(printDataSource?.taxFee))
        }
        return result.add(safeAmount(billData?.serviceFee))
    }

    /**
     * Sums product.qty over the wrappers, skipping wrappers without a product and counting a null
     * qty as zero; a null list gives zero.
     */
    private fun calculateTotalQuantity(): BigDecimal {
        return productList
            ?.fold(BigDecimal.ZERO) { acc, wrapper ->
                wrapper.product?.let { product ->
                    acc.add(safeAmount(product.qty))
                } ?: acc
            }
            ?: BigDecimal.ZERO
    }

    /**
     * Looks up the cashier by uid with a parameterized query and takes the first match; a uid of
     * zero or less skips the query.
     */
    private fun loadCashier(): SdkCashier? {
        val cashierUid = billData?.cashierUid ?: 0L
        if (cashierUid <= 0) {
            return null
        }
        return CashierDao.getInstance().query("uid=?", arrayOf(cashierUid.toString())).firstOrNull()
    }

    /**
     * Does the same lookup for the cashier who opened the table, reading the uid from the data
     * source rather than the bill.
     */
    private fun loadOpenTableCashier(): SdkCashier? {
        val openTableCashierUid = printDataSource?.openTableCashierUid ?: 0L
        if (openTableCashierUid <= 0L) {
            return null
        }
        return CashierDao.getInstance().query("uid=?", arrayOf(openTableCashierUid.toString())).firstOrNull()
    }

    private fun buildPayMethod(): String {
        return printDataSource?.payMethod.orEmpty()
    }

    /**
     * Turns null amounts into zero, so the arithmetic above never works on null.
     */
    private fun safeAmount(amount: BigDecimal?): BigDecimal = amount ?: BigDecimal.ZERO
}
