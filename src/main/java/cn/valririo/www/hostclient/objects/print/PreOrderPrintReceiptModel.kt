/*
 * Turns a pre-order and its print data source into template fields for the pre-settlement ticket.
 * The top-level function formats the balance line. The class derives the deposit, due, paid and
 * remaining amounts in private BigDecimal fields, which are initialised in declaration order
 * before the string fields that print them. The init block fills the base class's task properties,
 * cashier names are looked up through CashierDao during construction, and beforeSerialize freezes
 * order, table, device, product and web-order values into a snapshot that the PrintOrderInfo
 * getters prefer over the transient constructor data.
 */
package cn.valririo.www.hostclient.objects.print

import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.MoneyUtil
import java.math.BigDecimal
import app.print.PrintAction
import cn.valririo.www.hostclient.objects.ClientPrintData
import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.hostclient.objects.PrintDataSource
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.DiscountNameFormatter
import cn.valririo.www.util.FormatUtil
import cn.valririo.www.vo.LocalClientPrinter
import cn.valririo.www.vo.SdkCashier
import app.db.CashierDao
import app.hang.PosSettings
import app.lanritro.PrintOrderInfo
import template.ElementFilter
import template.PrintArgs
import template.PrintField
import template.PrintFieldAliases
import template.PrintTaskProvider

/**
 * 预订单字段：支付落账。
 *
 * 参数：
 * - remainingPaymentValue：尾款金额。
 * - depositValue：已收定金金额。
 * - depositReceivedText：定金已收标签文本。
 *
 * 返回值：
 * - 格式化后的支付落账文本；定金不大于 0 时只返回尾款金额。
 *
 * 异常：
 * - 无。
 */
fun buildPreOrderBalancePaymentText(
    remainingPaymentValue: BigDecimal,
    depositValue: BigDecimal,
    depositReceivedText: String = ItemAmountUtil.getString(R.string.str_deposit) +
            ItemAmountUtil.getString(R.string.deposit_status_received),
): String {
    val balanceText = MoneyUtil.dcm2AmountString(remainingPaymentValue)
    // compareTo treats 0.00 as zero, and a zero or negative deposit prints only the balance. For
    // example, remaining 70 and deposit 20 give the formatted 70, a comma and a space, the label,
    // then the formatted 20.
    if (depositValue.compareTo(BigDecimal.ZERO) <= 0) {
        return balanceText
    }
    return "$balanceText, $depositReceivedText${MoneyUtil.dcm2AmountString(depositValue)}"
}

/**
 * The amounts are chained as follows. The deposit is preOrderData.deposit when above zero, else
 * printDataSource.deposit. The due amount is balancePayment, else totalAmount, and if that is not
 * above zero it becomes totalAmount plus the deposit. The remaining amount is due minus
 * partialPayment, floored at zero. Example: balancePayment null, totalAmount 100 and
 * partialPayment 30 give due 100 and remaining 70; totalAmount 0 with deposit 50 gives due 50.
 */
class PreOrderPrintReceiptModel(
    @field:Transient private val preOrderData: ClientPrintData.PreOrderPrint? = null,
    @field:Transient private val localClientPrinter: LocalClientPrinter? = null,
    private val productList: List<ProductPrintWrapper>? = null,
    private val rePrint: Boolean = false,
    @field:Transient private val printDataSource: PrintDataSource? = null
) : BasePrintReceiptModel(), ProductPrintContainer, PrintOrderInfo, PrintTaskProvider {

    /**
     * Null until beforeSerialize runs; the getters below check it first.
     */
    private var printTaskSourceSnapshot: LanriTroTaskSourceSnapshot? = null

    /** 收银员 */
    private val cashier: SdkCashier? = loadCashier()

    /** 开台员工 */
    private val openTableCashierInfo: SdkCashier? = loadOpenTableCashier()

    /** 定金 - 优先使用大于 0 的 preOrderData.deposit，否则使用 printDataSource.deposit */
    private val depositValue: BigDecimal = safeAmount(
        preOrderData?.deposit?.takeIf { it > BigDecimal.ZERO } ?: printDataSource?.deposit
    )

    /** 订单总额 */
    private val totalAmountValue: BigDecimal = safeAmount(preOrderData?.totalAmount)

    /** 已支付 */
    private val partialPaymentValue: BigDecimal = safeAmount(preOrderData?.partialPayment)

    /** 已收 */
    private val receivedAmountValue: BigDecimal = partialPaymentValue

    /** 应收：balancePayment 或 totalAmount，不大于 0 时取 totalAmount + deposit */
    private val balancePaymentValue: BigDecimal = safeAmount(
        preOrderData?.balancePayment ?: preOrderData?.totalAmount
    ).takeIf { it > BigDecimal.ZERO }
        ?: (totalAmountValue.add(depositValue))

    /** 待支付：应收 - 已收 */
    private val remainingPaymentValue: BigDecimal =
        balancePaymentValue.subtract(receivedAmountValue).max(BigDecimal.ZERO)

    /** 省钱总额 */
    private val saveAmountValue: BigDecimal = safeAmount(preOrderData?.savingPrice)

    /** 原价 */
    private val originalAmountValue: BigDecimal = safeAmount(printDataSource?.originalAmount)

    /**
     * Prints the remaining amount rather than the due total, with the received deposit appended
     * when it is positive.
     */
    @get:PrintFieldAliases([PrintField(name = "应收"), PrintField(name = "订单金额")])
    val balancePayment: String = buildPreOrderBalancePaymentText(remainingPaymentValue, depositValue)

    @get:PrintFieldAliases([PrintField(name = "尾款"), PrintField(name = "待支付")])
    val newBalancePayment: String = MoneyUtil.dcm2AmountString(remainingPaymentValue)

    /**
     * This field and the 实收 group below both print partialPayment, because the received amount is
     * defined as the partial payment.
     */
    @get:PrintFieldAliases([PrintField(name = "已付"), PrintField(name = "已支付")])
    val partialPayment: String = MoneyUtil.dcm2AmountString(receivedAmountValue)

    /** 实收/实付 */
    @get:PrintFieldAliases([PrintField(name = "实收"), PrintField(name = "实付"), PrintField(name = "支付合计")])
    val actualReceiveAmount: String = MoneyUtil.dcm2AmountString(receivedAmountValue)

    /** 定金 */
    @get:PrintFieldAliases([PrintField(name = "定金"), PrintField(name = "押金")])
    val deposit: String = MoneyUtil.dcm2AmountString(depositValue)

    /** 支付方式 */
    @get:PrintField(name = "支付方式")
    val payMethodForPartialPayment: String = buildPayMethod()

    /**
     * All three aliases print printDataSource.originalAmount, which is zero when missing.
     */
    @get:PrintFieldAliases([PrintField(name = "总计"), PrintField(name = "原价"), PrintField(name = "现价")])
    val originalAmount: String = MoneyUtil.dcm2AmountString(originalAmountValue)

    /** 优惠详情 */
    @get:PrintField(name = "订单优惠")
    val discountDetails: String = buildDiscountDetails()

    /**
     * Formatted with dcm2String instead of the amount formatter, because the value is an item
     * count.
     */
    @get:PrintFieldAliases([PrintField(name = "总数"), PrintField(name = "商品数")])
    val totalQty: String = MoneyUtil.dcm2String(calculateTotalQuantity())

    @get:PrintField(name = "节省金额")
    val saveAmount: String = MoneyUtil.dcm2AmountString(saveAmountValue)

    @get:PrintFieldAliases([PrintField(name = "下单时间"), PrintField(name = "到店时间"), PrintField(name = "时间")])
    val createTime: String = FormatUtil.formatDateTime(printDataSource?.dateTime)

    /**
     * Empty when the order number is missing or not positive.
     */
    @get:PrintField(name = "下单序号")
    val orderIdx: String = printDataSource?.orderNo?.takeIf { it > 0 }?.toString().orEmpty()

    @get:PrintField(name = "订单序号", nullText = "")
    val dayNo: String? = printDataSource?.ticketDayNo

    @get:PrintField(name = "本次积分")
    val customerRewardPoint: String = MoneyUtil.dcm2String(safeAmount(printDataSource?.customerRewardPoint))

    @get:PrintField(name = "整单总计")
    val totalAmountForAll: String = MoneyUtil.dcm2AmountString(totalAmountValue)

    @get:PrintFieldAliases([PrintField(name = "收银员"), PrintField(name = "收银员姓名")])
    val cashierName: String? = cashier?.name

    @get:PrintField(name = "收银员工号")
    val cashierNumber: String? = cashier?.jobNumber

    @get:PrintField(name = "开台员工")
    val openTableCashier: String? = openTableCashierInfo?.name

    /** 桌台区域名 */
    @get:PrintField(name = "桌台区域名", nullText = "")
    val areaInfo: String? = printDataSource?.areaName

    /** 桌号(不包含区域名) */
    @get:PrintField(name = "桌号(不包含区域名)", nullText = "")
    val tableName: String = resolveTableName(preOrderData?.tablet, printDataSource?.areaName, printDataSource?.tableName)

    /**
     * Prefers a non-blank preOrderData.tablet and otherwise joins the area and table name. The
     * same value feeds the init block and the 牌号 field.
     */
    @get:PrintFieldAliases([PrintField(name = "桌号(包含区域名)", nullText = ""), PrintField(name = "桌号", nullText = "")])
    val tableInfo: String =
        preOrderData?.tablet?.takeIf { it.isNotBlank() }
            ?: buildTableInfo(printDataSource?.areaName, printDataSource?.tableName)

    /** 联台桌台明细 */
    @get:PrintField(name = "联台桌台明细")
    val lineUpLianTai: String? = preOrderData?.lianTaiTableInfo

    /** 点送方式 */
    @get:PrintField(name = "点送方式")
    val delivery: String = "无"

    /**
     * Prints 无 when the people count is missing or zero.
     */
    @get:PrintFieldAliases([PrintField(name = "人数"), PrintField(name = "就餐人数")])
    val peopleQty: String = printDataSource?.peopleCount?.takeIf { it > 0 }?.toString() ?: "无"

    /** 就餐时长(分钟) */
    @get:PrintField(name = "就餐时长")
    val diningDuration: String =
        printDataSource?.dateTime?.let { "${DateUtils2.minutesSinceDateTime(it)}分钟" }.orEmpty()

    @get:PrintFieldAliases([PrintField(name = "备注"), PrintField(name = "整单备注")])
    val remark: String? = printDataSource?.ticketRemark

    /** 税费 */
    @get:PrintField(name = "税费")
    val taxFee: String = safeAmount(printDataSource?.taxFee).takeIf { it > BigDecimal.ZERO }
        ?.let { MoneyUtil.dcm2AmountString(it) }.orEmpty()

    /** 服务费 */
    @get:PrintField(name = "服务费")
    val serviceFee: String = safeAmount(preOrderData?.serviceFee).takeIf { it > BigDecimal.ZERO }
        ?.let { MoneyUtil.dcm2AmountString(it) }.orEmpty()

    /** 会员姓名 */
    @get:PrintField(name = "会员姓名")
    val customerName: String? = printDataSource?.customerName

    /** 会员号 */
    @get:PrintField(name = "会员号")
    val customerNo: String? = printDataSource?.customerNo

    /** 会员等级 */
    @get:PrintField(name = "会员等级")
    val customerLevel: String? = printDataSource?.customerLevel

    /** 会员余额 */
    @get:PrintField(name = "余额")
    val customerMoney: String? = printDataSource?.customerMoney?.let { MoneyUtil.dcm2AmountString(it) }

    /** 会员积分 */
    @get:PrintField(name = "积分")
    val customerPoint: String? = printDataSource?.customerPoint?.let { MoneyUtil.dcm2String(it) }

    /** 会员地址 */
    @get:PrintField(name = "地址", nullText = "")
    val customerAddress: String? = printDataSource?.customerAddress

    /** 会员电话 */
    @get:PrintField(name = "电话")
    val customerTel: String? = printDataSource?.customerTel

    /**
     * Relies on customerTel being initialised above it; empty when there is no phone number.
     */
    @get:PrintFieldAliases([PrintField(name = "会员模糊手机号"), PrintField(name = "模糊手机号")])
    val customerVagueTel: String = customerTel?.let { FormatUtil.maskTel(it) }.orEmpty()

    @get:PrintFieldAliases([PrintField(name = "导购员"), PrintField(name = "导购员姓名")])
    val guiderName: String = printDataSource?.guiderNames.orEmpty()

    /** 导购员编号 */
    @get:PrintField(name = "导购员编号")
    val guiderNumber: String = printDataSource?.guiderNumbers.orEmpty()

    /** 付款二维码 */
    @get:PrintField(name = "付款二维码")
    val payBarcode: String = buildPayBarcode()

    /**
     * Runs after every property initializer above, so tableInfo and cashierName are already set.
     */
    init {
        setPropertyDeviceId(localClientPrinter?.clientPrinter?.uid ?: 0L)
        setPropertyDeviceName(localClientPrinter?.clientPrinter?.name)
        setPropertyAddress(localClientPrinter?.ip)
        // The order uid is used only when positive; otherwise the order sn stays null.
        setPropertyOrderSn(printDataSource?.orderUid?.takeIf { it > 0 }?.toString())
        setPropertyDescription(tableInfo)
        setPropertyCashierInfo(cashierName)
        setPropertyTableInfo(tableInfo)
        val title = "预结单"
        setTicketStatus(buildTicketStatus(title, rePrint))
    }

    @ElementFilter(elementFilter = PackageElementFilter::class)
    fun getProductList(): List<ProductPrintWrapper>? = productList

    /**
     * Never null: a missing list becomes empty for ProductPrintContainer callers.
     */
    override fun getProductPrintList(): List<ProductPrintWrapper> = productList ?: emptyList()

    @PrintField(name = "牌号", nullText = "")
    fun formatLineUP(args: PrintArgs): String {
        // The template can pass IgnoreTableNo to blank this field; by default it prints tableInfo.
        val ignoreTableNo = args.getBoolean("IgnoreTableNo", false)
        return if (ignoreTableNo) "" else tableInfo
    }

    @PrintField(name = "整单折扣")
    fun getTotalDiscount(): String? {
        val total = preOrderData?.totalDiscount ?: return null
        // compareTo makes both 0 and 0.00 count as no discount, and the null result leaves the
        // field empty.
        if (total.compareTo(MoneyUtil.ZERO) == 0) {
            return null
        }
        return MoneyUtil.dcm2String(total) + "%"
    }

    private fun buildDiscountDetails(): String {
        // Produces one line per discount entry joined with CRLF; a null list gives an empty
        // string.
        return preOrderData?.discountDetails?.let { dtoList ->
            dtoList.joinToString(separator = "\r\n") { dto ->
                val discountAmount = MoneyUtil.dcm2AmountString(safeAmount(dto.discountTotalAmount))
                val displayName = DiscountNameFormatter.format(
                    dto.activityName,
                    dto.activityType,
                    preOrderData?.totalDiscount
                )
                // When the formatter yields a blank name, only the amount is printed.
                if (displayName.isNotBlank()) "$displayName $discountAmount" else discountAmount
            }
        }.orEmpty()
    }

    private fun buildPayBarcode(): String {
        // Trailing slashes are stripped so the domain and path join with a single slash.
        val domain = PosSettings.getStoreWebSizeFullDomain()?.trim()?.trimEnd('/')
        val tableUid = printDataSource?.tableUid ?: 0L
        // A missing domain or a table uid of zero or less gives an empty code.
        if (domain.isNullOrEmpty() || tableUid <= 0L) {
            return ""
        }
        return "https://$domain/m/table?tableno=$tableUid"
    }

    /**
     * 计算商品总数（件）
     * 剔除两个特定商品：88881238886947888L 和 999912388869479999L
     */
    private fun calculateTotalQuantity(): BigDecimal {
        var total = BigDecimal.ZERO
        // Wrappers without a product are skipped. A product with no sdkProduct gets uid 0 and is
        // still counted, and a null qty adds zero.
        productList?.forEach { productWrapper ->
            val product = productWrapper.product ?: return@forEach
            val productUid = product.sdkProduct?.uid ?: 0L
            
            // 剔除特定商品
            if (productUid == 88881238886947888L || productUid == 999912388869479999L) {
                return@forEach
            }
            
            total = total.add(safeAmount(product.qty))
        }
        return total
    }

    /**
     * 加载收银员信息
     */
    private fun loadCashier(): SdkCashier? {
        // A missing or non-positive uid returns null without querying the database.
        val cashierUid = preOrderData?.cashierUid ?: return null
        if (cashierUid <= 0L) return null
        
        val cashierList = CashierDao.getInstance().query("uid=?", arrayOf("$cashierUid"))
        // Returns the first matching row, or null when no cashier has that uid.
        return cashierList.firstOrNull()
    }

    /**
     * 序列化前，将打印任务来源字段固化为快照。
     */
    override fun beforeSerialize() {
        // The guard keeps the first capture, which is taken while the transient constructor data
        // is still present.
        if (printTaskSourceSnapshot != null) return
        // getWebOrderNo still reads live data here because the snapshot is not yet assigned. Blank
        // web order numbers and non-positive uids are stored as null.
        printTaskSourceSnapshot = LanriTroTaskSourceSnapshot(
            hangOrderUids = printDataSource?.orderUid?.takeIf { it > 0 }?.let { listOf(it) },
            webOrderNo = getWebOrderNo().takeIf { it.isNotBlank() },
            tableUid = printDataSource?.tableUid?.takeIf { it > 0 },
            deviceId = localClientPrinter?.clientPrinter?.uid?.takeIf { it > 0 },
            printAction = PrintAction.PreOrderTicket.value,
            productDesc = buildProductDesc(),
            productUids = buildProductUids()
        )
    }

    /**
     * 加载开台员工信息
     */
    private fun loadOpenTableCashier(): SdkCashier? {
        // Same lookup as loadCashier, keyed by the data source's open-table cashier uid.
        val cashierUid = printDataSource?.openTableCashierUid ?: return null
        if (cashierUid <= 0L) return null
        
        val cashierList = CashierDao.getInstance().query("uid=?", arrayOf("$cashierUid"))
        return cashierList.firstOrNull()
    }

    override fun getWebOrderNo(): String {
        printTaskSourceSnapshot?.webOrderNo?.let { return it }
        // Only web-order sources yield a number, taken from sourceNumber. Any other source type,
        // or a missing data source, gives an empty string.
        return when (printDataSource?.sourceType) {
            PendingOrderSourceType.WebOrder -> printDataSource?.sourceNumber ?: ""
            else -> ""
        }
    }

    @PrintField(name = "网单流水号")
    fun getWebOrderNoText(): String {
        return getWebOrderNo()
    }

    override fun getTableUid(): Long? {
        // Uses the snapshot first, then the live table uid when it is positive.
        printTaskSourceSnapshot?.tableUid?.let { return it }
        return printDataSource?.tableUid?.takeIf { it > 0 }
    }

    override fun getHangOrderUids(): List<Long>? {
        printTaskSourceSnapshot?.hangOrderUids?.let { return it }
        // Wraps the positive order uid in a one-element list, or returns null.
        return printDataSource?.orderUid?.takeIf { it > 0 }?.let { listOf(it) }
    }

    /**
     * Always null for this model.
     */
    override fun getPrinterUid(): Long? = null

    override fun getPrintAction(): PrintAction {
        // The stored action value is mapped back through PrintAction.valueFrom; without a snapshot
        // the action is PreOrderTicket.
        return printTaskSourceSnapshot?.printAction
            ?.let { PrintAction.valueFrom(it.toInt()) }
            ?: PrintAction.PreOrderTicket
    }

    /**
     * Reads only the snapshot, which this class builds without an sn, so there is no live
     * fallback.
     */
    override fun getSn(): String? = printTaskSourceSnapshot?.sn

    override fun getProductDesc(): String? {
        printTaskSourceSnapshot?.productDesc?.let { return it }
        // Before serialization, the description is rebuilt from the product list on every call.
        return buildProductDesc()
    }

    override fun getProductUids(): List<Long>? {
        printTaskSourceSnapshot?.productUids?.let { return it }
        return buildProductUids()
    }

    private fun buildProductDesc(): String? {
        // Collects product names and drops blanks and duplicates; for example, names A, A, B
        // become A and B on CRLF-joined lines. A null list gives null, and so does an empty
        // result.
        val descList = productList
            ?.mapNotNull { productPrintWrapper ->
                productPrintWrapper.product
                    ?.sdkProduct
                    ?.getName(false)
            }
            ?.filter { it.isNotBlank() }
            ?.distinct()
            ?: return null
        return descList.joinToString("\r\n").takeIf { it.isNotBlank() }
    }

    private fun buildProductUids(): List<Long>? {
        // Keeps positive product uids, de-duplicated; returns null when none remain.
        return productList
            ?.mapNotNull { productPrintWrapper ->
                productPrintWrapper.product?.sdkProduct?.uid?.takeIf { it > 0 }
            }
            ?.distinct()
            ?.takeIf { it.isNotEmpty() }
    }

    private fun buildTableInfo(areaName: String?, tableName: String?): String {
        // No table name gives an empty string even if an area is set. Area Hall with table 5 gives
        // Hall-5.
        if (tableName.isNullOrEmpty()) return ""
        return if (areaName.isNullOrEmpty()) tableName else "$areaName-$tableName"
    }

    private fun buildPayMethod(): String {
        // A blank payment method becomes an empty string.
        return preOrderData?.paymethod?.takeIf { it.isNotBlank() } ?: ""
    }

    /**
     * Missing amounts count as zero.
     */
    private fun safeAmount(amount: BigDecimal?): BigDecimal = amount ?: BigDecimal.ZERO
}
