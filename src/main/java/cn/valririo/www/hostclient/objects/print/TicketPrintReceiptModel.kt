/*
 * Builds the data that a receipt template prints for one sale or refund ticket, read through
 * getters tagged with PrintField or PrintFieldAliases. The constructor reads the ticket, its
 * payments and items, the product wrappers, the local printer and the print data source, and fills
 * nearly every print field once, as formatted text. Cashiers are loaded from CashierDao. The
 * customer and the stored-card usage log are parsed from the ticket, and these must be resolved
 * before any field that reads them. The task-identity values (sn, webOrderNo, productDesc,
 * productUids, tableUid, printAction) come from a snapshot that beforeSerialize captures, with the
 * live inputs as fallback. The snapshot lets them outlive the @Transient constructor inputs.
 */
package cn.valririo.www.hostclient.objects.print

import cn.valririo.www.android_phone_pos.valririo.R
import cn.garravan.valririo.checkout.vo.ActivityType
import cn.valririo.www.app.ManagerApp
import cn.valririo.www.hardware.printer.oject.StoredValueCardHelper
import cn.valririo.www.hostclient.objects.ClientPrintData
import cn.valririo.www.hostclient.objects.PrintDataSource
import cn.valririo.www.hostclient.objects.clientPrint.ClientPrintTicket.ClientPrintCustomer
import cn.valririo.www.mo.CustomerBalanceUsedLogData
import cn.valririo.www.mo.CustomerBalanceUsedLogData.CustomerBalanceUsedLogsBean
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.DiscountNameFormatter
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.StringUtil
import cn.valririo.www.vo.LocalClientPrinter
import cn.valririo.www.vo.SdkCashier
import app.config.ApiConfig
import app.db.CashierDao
import app.lanritro.PrintOrderInfo
import app.hang.PosSettings
import app.print.PrintAction
import selling.SellingManager
import app.common.AppSettings
import app.common.CurrencyConfig
import app.common.RamStatic
import template.ElementFilter
import template.PrintArgs
import template.PrintField
import template.PrintFieldAliases
import template.PrintTaskProvider
import java.math.BigDecimal

class TicketPrintReceiptModel(
    @Transient private val ticketData: ClientPrintData.TicketPrint? = null,
    @Transient private val localClientPrinter: LocalClientPrinter? = null,
    @get:ElementFilter(elementFilter = PackageElementFilter::class) val productList: List<ProductPrintWrapper>? = null,
    @Transient private val printDataSource: PrintDataSource? = null
) : BasePrintReceiptModel(), ProductPrintContainer, PrintOrderInfo, PrintTaskProvider {

    /**
     * Stays null until beforeSerialize fills it. Once set, it is never replaced, and the
     * snapshot-backed getters below prefer its values over the live inputs.
     */
    private var printTaskSourceSnapshot: LanriTroTaskSourceSnapshot? = null

    /**
     * This is the only print field that can still change after construction. The init block sets
     * it to the ticket title, or to empty text when there is no title.
     */
    @get:PrintFieldAliases(value = [PrintField(name = ""), PrintField(name = "")])
    var flagTitle: String? = null
    /**
     * Found by the ticket's cashierId. It is null when that id is zero or below, or when no row
     * matches, and cashierName then falls back to the cashier embedded in the ticket.
     */
    private val cashier: SdkCashier?
    private val openTableCashierInfo: SdkCashier?
    private val ticketCustomer: ClientPrintCustomer?
    private val customerBalanceUsedLog: CustomerBalanceUsedLogsBean?

    @get:PrintFieldAliases(value = [PrintField(name = ""), PrintField(name = "")])
    val orderDateTime: String?
    @get:PrintFieldAliases(value = [PrintField(name = ""), PrintField(name = "")])
    val dateTime: String?
    @get:PrintFieldAliases(value = [PrintField(name = ""), PrintField(name = "")])
    val currentTime: String
    /**
     * currentTime and consumeTime are both read from the clock during construction, not when the
     * template is rendered, so a model printed later shows its build time.
     */
    @get:PrintField(name = "")
    val consumeTime: String
    @get:PrintFieldAliases(value = [PrintField(name = ""), PrintField(name = "")])
    val orderIdx: String?
    @get:PrintField(name = "", nullText = "")
    val dayNo: String?
    @get:PrintField(name = "", nullText = "")
    val newTabletNumber: String?
    @get:PrintFieldAliases(value = [PrintField(name = "", nullText = ""), PrintField(name = "", nullText = "")])
    val cashierName: String?
    @get:PrintField(name = "", nullText = "")
    val cashierNumber: String?
    @get:PrintField(name = "")
    val openTableCashier: String?
    @get:PrintField(name = "", nullText = "")
    val areaInfo: String?
    @get:PrintField(name = "桌号(不包含区域名)", nullText = "")
    val tableName: String?
    @get:PrintFieldAliases(value = [PrintField(name = ""), PrintField(name = "")])
    val guiderName: String?
    @get:PrintField(name = "")
    val guiderNumber: String?
    @get:PrintField(name = "")
    val customerName: String?
    @get:PrintField(name = "")
    val customerNo: String?
    @get:PrintField(name = "")
    val customerLevel: String?
    @get:PrintFieldAliases(value = [PrintField(name = ""), PrintField(name = "")])
    val customerAddress: String?
    @get:PrintFieldAliases(value = [PrintField(name = ""), PrintField(name = "")])
    val customerTel: String?
    @get:PrintFieldAliases(value = [PrintField(name = "会员模糊手机号"), PrintField(name = "")])
    val customerVagueTel: String
    /**
     * This is an Int with 0 as its fallback, so it is never null even when the ticket is missing.
     */
    @get:PrintFieldAliases(value = [PrintField(name = "", nullText = "0"), PrintField(name = "")])
    val peopleQuantity: Int
    /**
     * pickUpType is given the same value. Both are null only when the ticket's deliveryType is
     * empty and reservationDeliveryType is neither 1 nor 2.
     */
    @get:PrintField(name = "")
    val delivery: String?
    @get:PrintField(name = "")
    val receiverName: String?
    @get:PrintField(name = "")
    val receiverPhone: String?
    @get:PrintField(name = "团餐取餐方式")
    val pickUpType: String?
    @get:PrintFieldAliases(value = [PrintField(name = ""), PrintField(name = "")])
    val remark: String?
    val lineUp: String?
    @get:PrintField(name = "")
    val lineUpLianTai: String?
    @get:PrintFieldAliases(value = [PrintField(name = "", nullText = ""), PrintField(name = "", nullText = "")])
    val socketOrderSource: String?
    @get:PrintField(name = "")
    val orderPlatform: String
    @get:PrintField(name = "")
    val guaranteedOrder: String
    /**
     * Filled by buildCloudHost, which prefers the dispatch host for "newUserBase" and falls back
     * to the store web host.
     */
    @get:PrintFieldAliases(value = [PrintField(name = "valririo://userBeta/"), PrintField(name = "valririo://云端/")])
    val cloudHost: String
    @get:PrintFieldAliases(value = [PrintField(name = "valririo://weidian/"), PrintField(name = "valririo://微店/")])
    val weidianHost: String
    @get:PrintField(name = "")
    val zdwlApiHost: String
    /**
     * The ticket's reservationTime, passed through the same date formatter as the order times.
     */
    @get:PrintFieldAliases(value = [PrintField(name = "预约送达时间"), PrintField(name = ""), PrintField(name = "")])
    val deliveryTime: String?
    @get:PrintFieldAliases(value = [
        PrintField(name = "外卖出餐一维码", nullText = ""),
        PrintField(name = "美团外卖一维码", nullText = ""),
        PrintField(name = "美团订单一维码", nullText = "")
    ])
    /**
     * Empty unless buildTakeOutMealBarcode recognises the order source and can derive a code from
     * the source serial number.
     */
    val takeOutMealBarcode: String
    @get:PrintField(name = "")
    val productInfo: String
    @get:PrintFieldAliases(value = [
        PrintField(name = ""),
        PrintField(name = ""),
        PrintField(name = ""),
        PrintField(name = "")
    ])
    /**
     * The product quantities are summed as BigDecimal, and quantity text that does not parse
     * counts as zero. For example, "2", "1.5" and "x" add up to 3.5.
     */
    val productTotalQuantity: String
    @get:PrintField(name = "")
    val diningDuration: String?
    @get:PrintField(name = "")
    val mealCode: String?
    @get:PrintField(name = "")
    val serialNo: String?
    @get:PrintField(name = "")
    val taxFee: String
    /**
     * serviceFee and taxFee use formatAmount, while packageFee uses formatPrintAmount, so their
     * formatting can differ for the same value.
     */
    @get:PrintField(name = "")
    val serviceFee: String
    @get:PrintField(name = "")
    val packageFee: String
    /**
     * This is the pre-discount total from calculateOriginalAmount. The ticket's own totalAmount is
     * printed by totalAmountWithTax and receivableAmount instead.
     */
    @get:PrintFieldAliases(value = [PrintField(name = ""), PrintField(name = "")])
    val totalAmount: String
    @get:PrintField(name = "")
    val totalAmountWithTax: String
    @get:PrintFieldAliases(value = [
        PrintField(name = ""),
        PrintField(name = ""),
        PrintField(name = ""),
        PrintField(name = "")
    ])
    val receivableAmount: String
    /**
     * The ticket total with the tax and the service fee taken off. For example, 110 − 8 − 2 prints
     * 100.
     */
    @get:PrintField(name = "")
    val productSellTotalAmount: String
    /**
     * Filled by buildActualReceiveAmount, which sums the received amounts of the payments and
     * falls back to the ticket's takeMoney.
     */
    @get:PrintFieldAliases(value = [PrintField(name = ""), PrintField(name = ""), PrintField(name = "")])
    val actualReceiveAmount: String
    @get:PrintField(name = "")
    val changeAmount: String
    @get:PrintField(name = "")
    val transferDeposit: String
    @get:PrintFieldAliases(value = [PrintField(name = ""), PrintField(name = "")])
    val roundingAmount: String
    /**
     * Payments whose amount is null are skipped, not counted as zero.
     */
    @get:PrintFieldAliases(value = [PrintField(name = ""), PrintField(name = "")])
    val paidAmount: String
    @get:PrintFieldAliases(value = [
        PrintField(name = ""),
        PrintField(name = ""),
        PrintField(name = "")
    ])
    /**
     * Computed as the ticket total minus the same sum of payments as paidAmount. For example, a
     * total of 100 with payments of 60 and 30 prints 10, and an overpayment prints a negative
     * number.
     */
    val balanceAmount: String
    /**
     * One line per discount detail, with rounding shown as its own line. See
     * buildOrderDiscountDesc.
     */
    @get:PrintField(name = "")
    val orderDiscountDesc: String
    @get:PrintField(name = "")
    val discountWithRounding: String
    @get:PrintField(name = "")
    val discountNoRounding: String
    /**
     * One "name:amount" line per payment, or the ticket's plain payMethod text when there are no
     * payments.
     */
    @get:PrintField(name = "")
    val payMethod: String
    @get:PrintField(name = "本次使用购物卡余额")
    val usedShoppingCardBalance: String
    @get:PrintField(name = "支付方式券售价")
    val payMethodForSellingPrice: String
    @get:PrintField(name = "")
    val paymentExternalOrderNo: String
    @get:PrintField(name = "")
    val paymentDiscountAmount: String
    @get:PrintField(name = "")
    val customerTotalAmount: String
    @get:PrintField(name = "商品抹零后总计")
    val weightBarcodeTotalAmount: String
    /**
     * Derived by calculateSaveAmount from the original amount, the whole-unit total, the tax and
     * the service fee.
     */
    @get:PrintField(name = "")
    val saveAmount: String
    @get:PrintField(name = "")
    val customerPointCost: String
    /**
     * Empty without a customer, and "--" when notNeedRewardPoint is 1. Otherwise it prints the
     * signed points from calculateCustomerRewardPoint.
     */
    @get:PrintField(name = "")
    val customerRewardPoint: String
    /**
     * customerPoint and customerBalance are null, not "0", when no customer was resolved. This
     * lets a template tell "no customer" apart from "zero".
     */
    @get:PrintField(name = "")
    val customerPoint: String?
    @get:PrintFieldAliases(value = [PrintField(name = ""), PrintField(name = "")])
    val customerBalance: String?
    @get:PrintField(name = "")
    val prepaidCardBalance: String
    @get:PrintField(name = "")
    val creditAmount: String
    @get:PrintField(name = "")
    val creditAccountName: String?
    @get:PrintField(name = "")
    val accountInfo: String
    @get:PrintField(name = "UserId")
    val userId: String
    /**
     * Nine CRLF-joined lines covering the card balance before, during and after this payment. See
     * buildCustomerBalanceUsedDetail.
     */
    @get:PrintField(name = "")
    val customerBalanceUsedDetail: String
    /**
     * The invoice title and the taxpayer id are filled only when the socket order's hasInvoiced is
     * 1, and are otherwise empty.
     */
    @get:PrintField(name = "网单发票抬头")
    val socketOrderInvoiceTitle: String
    @get:PrintField(name = "网单发票税号")
    val socketOrderTaxpayerId: String
    /**
     * Exactly one of saleTicketTitle and refundTicketTitle carries the ticket title, chosen by
     * isRejectTicket. The other one is empty.
     */
    @get:PrintField(name = "")
    val saleTicketTitle: String
    @get:PrintField(name = "")
    val refundTicketTitle: String
    /**
     * The local invoice link and the English invoice link. Both go through the same gates in
     * buildInvoiceQrContent.
     */
    @get:PrintField(name = "")
    val invoiceQrContent: String
    @get:PrintField(name = "E-Invoice")
    val eInvoiceQrContent: String
    @get:PrintField(name = "邀请散客转会员文案")
    val inviteGuestText: String
    @get:PrintField(name = "")
    val inviteGuestQrCode: String
    @get:PrintField(name = "")
    val mailQrCode: String
    @get:PrintField(name = "")
    val nutrientContent: String
    @get:PrintField(name = "会员剩余优惠券")
    val customerUnusedCouponsInfo: String
    @get:PrintField(name = "办会员卡优惠提示")
    val customerCardHint: String
    /**
     * The card fields below read the usage log. "Before" is used plus after, and the principal
     * part is the total minus the gift part. For example, used 30 (gift 10) and after 70 (gift 20)
     * give before 100, before gift 30, before principal 70, used principal 20 and after principal
     * 50.
     */
    @get:PrintField(name = "支付前卡余额")
    val beforeUsedMoney: String
    @get:PrintField(name = "")
    val beforeUsedGiftMoney: String
    @get:PrintField(name = "")
    val beforeCustomerMoney: String
    @get:PrintField(name = "本次支付卡余额")
    val usedMoney: String
    @get:PrintField(name = "本次支付赠金")
    val usedGiftMoney: String
    @get:PrintField(name = "本次支付本金")
    val usedCustomerMoney: String
    @get:PrintField(name = "支付后卡余额")
    val afterUsedMoney: String
    @get:PrintField(name = "")
    val afterUsedGiftMoney: String
    @get:PrintField(name = "")
    val afterCustomerMoney: String

    /**
     * Exposes lineUp to templates as a function field. The args parameter does not affect the
     * result.
     */
    @PrintField(name = "")
    fun getLineUP(args: PrintArgs): String? {
        return lineUp
    }

    /**
     * The snapshot keeps the action as a number, which is converted back through
     * PrintAction.valueFrom. PrintAction.Ticket is used when there is no snapshot or no stored
     * action.
     */
    override val printAction: PrintAction
        get() = printTaskSourceSnapshot?.printAction?.let { PrintAction.valueFrom(it.toInt()) }
            ?: PrintAction.Ticket

    /**
     * A data-source tableUid of zero or below is treated as "no table" and gives null.
     */
    override val tableUid: Long?
        get() = printTaskSourceSnapshot?.tableUid
            ?: printDataSource?.tableUid?.takeIf { it > 0 }

    /**
     * Null when the ticket has no discount or when the discount compares equal to
     * MoneyUtil.DEFAULT_DISCOUNT, scale ignored. Any other value prints as its formatted quantity
     * followed by "%".
     */
    @get:PrintField(name = "")
    val ticketDiscount: String?
        get() {
            val discount = ticketData?.ticket?.discount ?: return null
            return if (discount.compareTo(MoneyUtil.DEFAULT_DISCOUNT) == 0) {
                null
            } else {
                MoneyUtil.formatQuantity(discount) + "%"
            }
        }

    /**
     * Before a snapshot exists this is rebuilt from productList on every read. After
     * beforeSerialize, the captured text is returned.
     */
    override val productDesc: String?
        get() = printTaskSourceSnapshot?.productDesc ?: buildProductDesc()

    override val productUids: List<Long>?
        get() = printTaskSourceSnapshot?.productUids ?: buildProductUids()

    /**
     * snText and webOrderNoText below only re-expose sn and webOrderNo under print-field names, so
     * they also follow the snapshot.
     */
    override val sn: String?
        get() = printTaskSourceSnapshot?.sn ?: ticketData?.ticket?.sn

    @get:PrintFieldAliases(value = [PrintField(name = "", nullText = ""), PrintField(name = "", nullText = "")])
    val snText: String?
        get() = sn

    override val webOrderNo: String?
        get() = printTaskSourceSnapshot?.webOrderNo ?: ticketData?.ticket?.webOrderNO

    @get:PrintField(name = "", nullText = "")
    val webOrderNoText: String?
        get() = webOrderNo

    /**
     * The order of steps matters: cashier, openTableCashierInfo, ticketCustomer and
     * customerBalanceUsedLog are assigned first. hasCustomerInfo, buildCustomerBalanceUsedAmount
     * and the name fields read them later in this block.
     */
    init {
        val title = ticketData?.title.orEmpty()
        val ticket = ticketData?.ticket
        cashier = loadCashier()
        openTableCashierInfo = loadOpenTableCashier()
        ticketCustomer = resolveTicketCustomer()
        customerBalanceUsedLog = resolveCustomerBalanceUsedLog()
        flagTitle = title
        orderDateTime = ItemAmountUtil.formatDateTime(ticket?.hangOrderTime)
        dateTime = ItemAmountUtil.formatDateTime(ticket?.datetime)
        currentTime = DateUtils2.getNowDateTime()
        consumeTime = DateUtils2.getNowDateTime()
        orderIdx = ticket?.daySeq
        dayNo = printDataSource?.ticketDayNo
        newTabletNumber = ticket?.tabletNO
        // The cashier loaded from the database wins. If there is none, the name and job number
        // come from the cashier embedded in the ticket.
        cashierName = cashier?.name ?: ticket?.sdkCashier?.name
        cashierNumber = cashier?.jobNumber ?: ticket?.sdkCashier?.jobNumber
        openTableCashier = openTableCashierInfo?.name
        areaInfo = printDataSource?.areaName
        // resolveTableName receives the tablet number together with the area name and the table
        // name from the data source.
        tableName = resolveTableName(ticket?.tabletNO, printDataSource?.areaName, printDataSource?.tableName)
        guiderName = ticket?.saleGuiderList?.firstOrNull()?.guiderName
        guiderNumber = ticket?.saleGuiderList?.firstOrNull()?.guiderJobNumber
        customerName = ticketCustomer?.name
        // The customer number uses the resolved customer first, then the ticket's customerNumber.
        // The phone number below uses the opposite order, with the ticket first.
        customerNo = ticketCustomer?.number ?: ticket?.customerNumber
        customerLevel = ticketCustomer?.sdkCustomerCategory?.name
        customerAddress = ticketCustomer?.address
        customerTel = ticket?.customerTel ?: ticketCustomer?.tel
        // The masked phone comes from ItemAmountUtil.toVaguePhone, and it is empty text, not null,
        // when there is no phone.
        customerVagueTel = customerTel?.let(ItemAmountUtil::toVaguePhone).orEmpty()
        peopleQuantity = ticket?.peoples ?: 0
        // A non-empty deliveryType from the print data wins. Otherwise a reservationDeliveryType
        // of 1 or 2 picks a fixed label, and any other value, including a missing one, gives null.
        delivery = ticketData?.deliveryType?.takeIf { it.isNotEmpty() } ?: when (ticket?.reservationDeliveryType ?: 0) {
            1 -> ""
            2 -> ""
            else -> null
        }
        // The raw customer text is used as a name only when it does not look like a JSON object,
        // so serialized customer data is never printed as the receiver.
        receiverName = ticketData?.socketOrder?.customerName
            ?: ticketCustomer?.name
            ?: ticketData?.ticket?.customer?.takeUnless { it.isJsonObjectText() }
        receiverPhone = ticketData?.socketOrder?.customerTel ?: ticket?.customerTel
        pickUpType = delivery
        remark = ticket?.remark
        // A non-empty tablet number takes priority over the queue number.
        lineUp = if (!ticket?.tabletNO.isNullOrEmpty()) ticket?.tabletNO else ticket?.lineUp
        lineUpLianTai = ticket?.hangOrderDetail?.lineUP_LianTai
        socketOrderSource = ticket?.orderSource
        // The order source is wrapped in 《》, and it is empty text when there is no source.
        orderPlatform = ticket?.orderSource?.let { "《$it》" } ?: ""
        guaranteedOrder = ""
        cloudHost = buildCloudHost()
        weidianHost = buildStoreWebHost()
        zdwlApiHost = getDispatchHost("")
        deliveryTime = ItemAmountUtil.formatDateTime(ticket?.reservationTime)
        takeOutMealBarcode = buildTakeOutMealBarcode()
        productInfo = buildProductInfo()
        // A null productList sums to zero, so this field always has text.
        productTotalQuantity = MoneyUtil.formatQuantity(
            productList?.fold(BigDecimal.ZERO) { acc, wrapper ->
                acc.add(wrapper.quantity.toBigDecimalOrNull() ?: BigDecimal.ZERO)
            } ?: BigDecimal.ZERO
        )
        // Whole minutes from the ticket time to construction time, as text. It is null when the
        // ticket has no datetime.
        diningDuration = ticket?.datetime?.let { "${DateUtils2.minutesSinceDateTime(it)}" }
        mealCode = ticket?.daySeq ?: ticket?.lineUp
        // The web order number is used when it has text, otherwise the ticket sn.
        serialNo = if (StringUtil.isEmptyText(ticket?.webOrderNO)) ticket?.sn else ticket?.webOrderNO
        taxFee = MoneyUtil.formatAmount(ticket?.taxFee ?: BigDecimal.ZERO)
        serviceFee = MoneyUtil.formatAmount(ticket?.serviceFee ?: BigDecimal.ZERO)
        packageFee = MoneyUtil.formatPrintAmount(ticket?.packageFee ?: BigDecimal.ZERO)
        totalAmount = MoneyUtil.formatAmount(calculateOriginalAmount())
        totalAmountWithTax = MoneyUtil.formatAmount(ticket?.totalAmount ?: BigDecimal.ZERO)
        receivableAmount = MoneyUtil.formatAmount(ticket?.totalAmount ?: BigDecimal.ZERO)
        // Worked above: subtract the tax, then the service fee, from the ticket total, with each
        // missing value treated as zero.
        productSellTotalAmount = MoneyUtil.formatAmount(
            (ticket?.totalAmount ?: BigDecimal.ZERO)
                .subtract(ticket?.taxFee ?: BigDecimal.ZERO)
                .subtract(ticket?.serviceFee ?: BigDecimal.ZERO)
        )
        actualReceiveAmount = buildActualReceiveAmount()
        changeAmount = MoneyUtil.formatAmount(ticket?.changeMoney ?: BigDecimal.ZERO)
        transferDeposit = MoneyUtil.formatAmount(ticket?.transferDeposit ?: BigDecimal.ZERO)
        roundingAmount = MoneyUtil.formatAmount(ticket?.rounding ?: BigDecimal.ZERO)
        paidAmount = run {
            var paid = BigDecimal.ZERO
            ticketData?.ticketPayments?.forEach { payment ->
                if (payment.amount != null) {
                    paid = paid.add(payment.amount)
                }
            }
            MoneyUtil.formatAmount(paid)
        }
        // This repeats the payment sum from paidAmount and subtracts it from the ticket total.
        balanceAmount = run {
            val total = ticket?.totalAmount ?: BigDecimal.ZERO
            var paid = BigDecimal.ZERO
            ticketData?.ticketPayments?.forEach { payment ->
                if (payment.amount != null) {
                    paid = paid.add(payment.amount)
                }
            }
            MoneyUtil.formatAmount(total.subtract(paid))
        }
        orderDiscountDesc = buildOrderDiscountDesc()
        discountWithRounding = MoneyUtil.formatAmount(ticket?.discountAmountWithRounding ?: BigDecimal.ZERO)
        discountNoRounding = MoneyUtil.formatAmount(ticket?.discountAmountNoWithRounding ?: BigDecimal.ZERO)
        payMethod = buildPayMethod()
        usedShoppingCardBalance = StoredValueCardHelper.buildCardTextFromPrint(ticket)
        payMethodForSellingPrice = buildPayMethodForSellingPrice()
        paymentExternalOrderNo = buildPaymentExternalOrderNo()
        paymentDiscountAmount = buildPaymentDiscountAmount()
        customerTotalAmount = MoneyUtil.formatAmount(ticket?.totalAmount ?: BigDecimal.ZERO)
        weightBarcodeTotalAmount = MoneyUtil.formatAmount(ticket?.totalAmount ?: BigDecimal.ZERO)
        saveAmount = MoneyUtil.formatAmount(calculateSaveAmount())
        customerPointCost = MoneyUtil.formatQuantity(ticket?.customerPoint ?: BigDecimal.ZERO)
        // The when branches are checked in order, so a ticket without a customer prints empty text
        // even when notNeedRewardPoint is 1.
        customerRewardPoint = when {
            !hasCustomerInfo() -> ""
            ticket?.notNeedRewardPoint == 1 -> "--"
            else -> MoneyUtil.formatQuantity(calculateCustomerRewardPoint())
        }
        customerPoint = if (hasCustomerInfo()) {
            MoneyUtil.formatQuantity(ticketCustomer?.point ?: BigDecimal.ZERO)
        } else {
            null
        }
        customerBalance = if (hasCustomerInfo()) {
            MoneyUtil.formatAmount(ticketCustomer?.money ?: BigDecimal.ZERO)
        } else {
            null
        }
        // Only the first prepaid card cost is read. Any further prepaid cards do not contribute to
        // this balance.
        prepaidCardBalance = MoneyUtil.formatAmount(
            ticket?.prepaidCardCosts?.firstOrNull()?.canUseAmount ?: BigDecimal.ZERO
        )
        creditAmount = MoneyUtil.formatAmount(ticket?.creditAmount ?: BigDecimal.ZERO)
        creditAccountName = ticketCustomer?.name
        // The account comes from the signed-in user in RamStatic, not from the ticket.
        accountInfo = RamStatic.sdkUser?.account.orEmpty()
        userId = ticket?.userId?.toString().orEmpty()
        customerBalanceUsedDetail = buildCustomerBalanceUsedDetail()
        socketOrderInvoiceTitle = ticketData?.socketOrder?.takeIf { it.hasInvoiced == 1 }?.invoiceTitle.orEmpty()
        socketOrderTaxpayerId = ticketData?.socketOrder?.takeIf { it.hasInvoiced == 1 }?.taxpayerId.orEmpty()
        // isRejectTicket is evaluated once for each of the two title fields.
        saleTicketTitle = if (!isRejectTicket()) {
            ticketData?.title.orEmpty()
        } else {
            ""
        }
        refundTicketTitle = if (isRejectTicket()) {
            ticketData?.title.orEmpty()
        } else {
            ""
        }
        invoiceQrContent = buildInvoiceQrContent(false)
        eInvoiceQrContent = buildInvoiceQrContent(true)
        inviteGuestText = ""
        inviteGuestQrCode = ""
        mailQrCode = ""
        nutrientContent = ""
        customerUnusedCouponsInfo = ""
        customerCardHint = ""
        // Each of these is empty text when there is no usage log. Values print through
        // BigDecimal.toString, not MoneyUtil, so they keep the scale they were parsed with.
        beforeUsedMoney = buildCustomerBalanceUsedAmount { safeAmount(it.usedMoney).add(safeAmount(it.afterUsedMoney)) }
        beforeUsedGiftMoney = buildCustomerBalanceUsedAmount { safeAmount(it.usedGiftMoney).add(safeAmount(it.afterUsedGiftMoney)) }
        beforeCustomerMoney = buildCustomerBalanceUsedAmount {
            safeAmount(it.usedMoney).add(safeAmount(it.afterUsedMoney)).subtract(
                safeAmount(it.usedGiftMoney).add(safeAmount(it.afterUsedGiftMoney))
            )
        }
        usedMoney = buildCustomerBalanceUsedAmount { safeAmount(it.usedMoney) }
        usedGiftMoney = buildCustomerBalanceUsedAmount { safeAmount(it.usedGiftMoney) }
        usedCustomerMoney = buildCustomerBalanceUsedAmount {
            safeAmount(it.usedMoney).subtract(safeAmount(it.usedGiftMoney))
        }
        afterUsedMoney = buildCustomerBalanceUsedAmount { safeAmount(it.afterUsedMoney) }
        afterUsedGiftMoney = buildCustomerBalanceUsedAmount { safeAmount(it.afterUsedGiftMoney) }
        afterCustomerMoney = buildCustomerBalanceUsedAmount {
            safeAmount(it.afterUsedMoney).subtract(safeAmount(it.afterUsedGiftMoney))
        }
        // The device id falls back to 0 when there is no local printer or client printer.
        propertyDeviceId = localClientPrinter?.clientPrinter?.uid ?: 0L
        propertyDeviceName = localClientPrinter?.clientPrinter?.name
        propertyAddress = localClientPrinter?.ip
        // The order-level properties are set only when a ticket exists, and keep their inherited
        // values otherwise.
        ticketData?.ticket?.let { ticketInfo ->
            propertyOrderSn = ticketInfo.sn
            // The tablet number (or empty text), then a newline, then an escape-prefixed product
            // count when productList is non-empty.
            propertyDescription =
                (ticketInfo.tabletNO ?: "") + "\n" + (if (productList.isNullOrEmpty()) "" else "\u5171" + productList.size + "")
            propertyCashierInfo = cashierName
            propertyTableInfo = ticketInfo.tabletNO ?: ""
            propertyMarkNo = ticketInfo.lineUp
        }
    }

    /**
     * A payment counts when its receivedAmount is non-null, even when it is zero. The ticket's
     * takeMoney is used only if no payment had one. For example, received amounts [null, 50] give
     * 50, and [null, null] give takeMoney.
     */
    private fun buildActualReceiveAmount(): String {
        var sum = BigDecimal.ZERO
        var counted = false
        ticketData?.ticketPayments?.forEach { payment ->
            if (payment.receivedAmount != null) {
                sum = sum.add(payment.receivedAmount)
                counted = true
            }
        }
        if (!counted) {
            sum = ticketData?.ticket?.takeMoney ?: BigDecimal.ZERO
        }
        return MoneyUtil.formatAmount(sum)
    }

    /**
     * A non-empty dispatch host for "newUserBase" wins. Otherwise the trimmed store web host is
     * used, which may itself be empty.
     */
    private fun buildCloudHost(): String {
        val userBase = getDispatchHost("newUserBase")
        return if (userBase.isNotEmpty()) {
            userBase
        } else {
            buildStoreWebHost()
        }
    }

    /**
     * Returns empty text without a usage log. Otherwise it gives nine lines in the order before
     * total, principal and gift, then used total, principal and gift, then after total, principal
     * and gift. The values are the same ones the separate card fields print.
     */
    private fun buildCustomerBalanceUsedDetail(): String {
        val log = customerBalanceUsedLog ?: return ""
        // Applies one formula to the log and prints the raw BigDecimal text.
        fun amount(usedLog: CustomerBalanceUsedLogsBean, block: (CustomerBalanceUsedLogsBean) -> BigDecimal): String =
            block(usedLog).toString()
        return listOf(
            "支付前卡余额:${amount(log) { safeAmount(it.usedMoney).add(safeAmount(it.afterUsedMoney)) }}",
            "${amount(log) { safeAmount(it.usedMoney).add(safeAmount(it.afterUsedMoney)).subtract(safeAmount(it.usedGiftMoney).add(safeAmount(it.afterUsedGiftMoney))) }}",
            "${amount(log) { safeAmount(it.usedGiftMoney).add(safeAmount(it.afterUsedGiftMoney)) }}",
            "本次支付卡余额:${amount(log) { safeAmount(it.usedMoney) }}",
            "本次支付本金:${amount(log) { safeAmount(it.usedMoney).subtract(safeAmount(it.usedGiftMoney)) }}",
            "本次支付赠金:${amount(log) { safeAmount(it.usedGiftMoney) }}",
            "支付后卡余额:${amount(log) { safeAmount(it.afterUsedMoney) }}",
            "${amount(log) { safeAmount(it.afterUsedMoney).subtract(safeAmount(it.afterUsedGiftMoney)) }}",
            "${amount(log) { safeAmount(it.afterUsedGiftMoney) }}"
        ).joinToString("\r\n")
    }

    /**
     * The URL is built from ApiConfig.baseUrl, the account in RamStatic.valririoAccount and the
     * ticket sn. It is empty only when there is no ticket.
     */
    private fun buildEnInvoiceApiUrl(): String {
        val ticketInfo = ticketData?.ticket ?: return ""
        val account = RamStatic.valririoAccount?.account.orEmpty()
        return "${ApiConfig.baseUrl}invoice/Home/abroad?account=$account&ticketSn=${ticketInfo.sn.orEmpty()}"
    }

    /**
     * The web order number is sent when present, so online orders are identified by it instead of
     * by the ticket sn.
     */
    private fun buildInvoiceApiUrl(): String {
        val ticketInfo = ticketData?.ticket ?: return ""
        val account = RamStatic.valririoAccount?.account.orEmpty()
        val webOrderNo = ticketInfo.webOrderNO
        val suffix = if (!webOrderNo.isNullOrEmpty()) {
            "&webOrderNo=$webOrderNo"
        } else {
            "&ticketSn=${ticketInfo.sn.orEmpty()}"
        }
        return "${ApiConfig.baseUrl}invoice/Home/MyInvoice?account=$account$suffix"
    }

    /**
     * The gates run in order and return empty text: no ticket, takeMoney zero or below, refunded
     * or reversed, SellingManager.needInvoicePrint false, and, for the English variant only,
     * hasMyrNoPrintQrcodePayMethod. When third-party mode is on, both QR fields get the English
     * URL.
     */
    private fun buildInvoiceQrContent(useEnglishInvoice: Boolean): String {
        val ticketInfo = ticketData?.ticket ?: return ""
        if (safeAmount(ticketInfo.takeMoney).compareTo(BigDecimal.ZERO) <= 0) {
            return ""
        }
        if (ticketInfo.refund == 1 || ticketInfo.reversed == 1) {
            return ""
        }
        if (!SellingManager.needInvoicePrint(ticketInfo.orderSource)) {
            return ""
        }
        if (useEnglishInvoice && hasMyrNoPrintQrcodePayMethod()) {
            return ""
        }
        return if (useEnglishInvoice || AppSettings.isThirdPartyEnabled()) {
            buildEnInvoiceApiUrl()
        } else {
            buildInvoiceApiUrl()
        }
    }

    /**
     * When the rounding amount normalises to a non-zero value, detail entries of the
     * ROUND_DISCOUNT type are dropped and one rounding line is appended. That line uses the raw
     * rounding value, not the normalised one.
     */
    private fun buildOrderDiscountDesc(): String {
        val ticketInfo = ticketData?.ticket ?: return ""
        val roundDiscountAmount = ticketInfo.rounding
            ?.takeIf { MoneyUtil.normalizeRounding(it).compareTo(BigDecimal.ZERO) != 0 }
        return ticketInfo.discountDetails.orEmpty()
            .filterNot { discountDetail ->
                roundDiscountAmount != null && discountDetail.activityType == ActivityType.ROUND_DISCOUNT.type
            }
            .map { discountDetail ->
                MoneyUtil.formatAmount(discountDetail.discountTotalAmount ?: BigDecimal.ZERO)
                    .let { amountText ->
                        val activityName = DiscountNameFormatter.format(
                            discountDetail.activityName,
                            discountDetail.activityType,
                            ticketData?.ticket?.discount
                        )
                        // A blank formatted activity name leaves only the amount, for example
                        // "5.00" instead of "Member 5.00".
                        if (activityName.isBlank()) amountText else "$activityName $amountText"
                    }
            }
            .toMutableList()
            .apply {
                if (roundDiscountAmount != null) {
                    add(
                        ManagerApp.getInstance().getString(R.string.rounding) + ": " +
                            CurrencyConfig.symbol + MoneyUtil.formatAmount(roundDiscountAmount)
                    )
                }
            }
            .joinToString("\r\n")
    }

    /**
     * Payments that have neither a payMethodName nor a payMethod are skipped. For example, cash
     * 50, card 30 and 5 of money from points give three lines, the last built from the
     * point_ex_money_str resource.
     */
    private fun buildPayMethod(): String {
        val payments = ticketData?.ticketPayments
        if (payments.isNullOrEmpty()) {
            return ticketData?.ticket?.payMethod.orEmpty()
        }
        return payments.mapNotNull { payment ->
            val payMethodName = payment.payMethodName ?: payment.payMethod ?: return@mapNotNull null
            "$payMethodName:${CurrencyConfig.symbol + MoneyUtil.formatPrintAmount(payment.amount ?: BigDecimal.ZERO)}"
        }.toMutableList().apply {
            val pointExMoney = ticketData?.ticket?.appliedCustomerMoneyFromPoint ?: BigDecimal.ZERO
            if (pointExMoney > BigDecimal.ZERO) {
                add(
                    ManagerApp.getInstance().getString(R.string.point_ex_money_str) + CurrencyConfig.symbol +
                        MoneyUtil.formatPrintAmount(pointExMoney)
                )
            }
        }.joinToString("\r\n")
    }

    /**
     * Payments whose selling price is null or compares equal to zero are left out. A payment with
     * no name prints its amount alone. A null payment list gives empty text.
     */
    private fun buildPayMethodForSellingPrice(): String {
        return ticketData?.ticketPayments
            ?.mapNotNull { payment ->
                val sellingPrice = payment.paySellingPrice ?: BigDecimal.ZERO
                if (sellingPrice.compareTo(BigDecimal.ZERO) == 0) {
                    null
                } else {
                    val payMethodName = payment.payMethodName ?: payment.payMethod.orEmpty()
                    val amountText = MoneyUtil.formatAmount(sellingPrice)
                    if (payMethodName.isEmpty()) {
                        amountText
                    } else {
                        "$payMethodName:$amountText"
                    }
                }
            }
            ?.joinToString("\r\n")
            .orEmpty()
    }

    /**
     * Adds both the payment discount and the additional-rate discount of every payment. The result
     * is empty text when the sum compares equal to zero, so 0.00 is hidden as well. For example, 2
     * + 0.5 prints 2.50 in formatAmount's format.
     */
    private fun buildPaymentDiscountAmount(): String {
        var discountAmount = BigDecimal.ZERO
        ticketData?.ticketPayments?.forEach { payment ->
            discountAmount = discountAmount
                .add(payment.paymentDiscountAmount ?: BigDecimal.ZERO)
                .add(payment.additionalRateDiscountAmount ?: BigDecimal.ZERO)
        }
        return if (discountAmount.compareTo(BigDecimal.ZERO) == 0) {
            ""
        } else {
            MoneyUtil.formatAmount(discountAmount)
        }
    }

    /**
     * Numbers are trimmed and blanks are dropped. Duplicates are removed with their first position
     * kept, so two payments sharing one external number print it once.
     */
    private fun buildPaymentExternalOrderNo(): String {
        return ticketData?.ticketPayments
            ?.mapNotNull { payment ->
                payment.externalOrderNo?.trim()
                    ?.takeIf { externalOrderNo -> externalOrderNo.isNotEmpty() }
            }
            ?.distinct()
            ?.joinToString("\r\n")
            .orEmpty()
    }

    /**
     * Unlike buildProductInfo, this removes duplicate names and returns null instead of empty text
     * when no name is left. That null lets the snapshot record "no description".
     */
    private fun buildProductDesc(): String? {
        return productList
            ?.mapNotNull { it.product?.sdkProduct?.getName(false) }
            ?.filter { it.isNotBlank() }
            ?.distinct()
            ?.joinToString("\r\n")
            ?.takeIf { it.isNotBlank() }
    }

    private fun buildProductInfo(): String {
        return productList
            ?.mapNotNull { productWrapper -> productWrapper.product?.sdkProduct?.getName(false) }
            ?.filter { name -> name.isNotBlank() }
            ?.joinToString("\r\n")
            .orEmpty()
    }

    /**
     * Only positive uids are kept, duplicates are removed, and an empty result becomes null.
     */
    private fun buildProductUids(): List<Long>? {
        return productList
            ?.mapNotNull { it.product?.sdkProduct?.uid?.takeIf { uid -> uid > 0 } }
            ?.distinct()
            ?.takeIf { it.isNotEmpty() }
    }

    /**
     * Both the order source and a source serial number are required. The ticket's serial number is
     * preferred over the socket order's. Parser exceptions are caught and give empty text. The
     * isJdOrder branch uses the raw serial number, so "123" gives "_WAIMAI_123".
     */
    private fun buildTakeOutMealBarcode(): String {
        val orderSource = ticketData?.ticket?.orderSource
        val orderSourceSn = ticketData?.ticket?.orderSourceSn ?: ticketData?.socketOrder?.orderSourceSn
        if (orderSource.isNullOrEmpty() || orderSourceSn.isNullOrEmpty()) {
            return ""
        }
        return when {
            isMeituanOrder(orderSource) -> runCatching {
                StringUtil.parseMeituanNo(orderSourceSn)
            }.getOrNull().takeUnless { it.isNullOrEmpty() }?.let { "_WAIMAI_M$it" } ?: ""
            isElemeOrder(orderSource) -> runCatching {
                StringUtil.parseElemeNo(orderSourceSn)
            }.getOrNull().takeUnless { it.isNullOrEmpty() }?.let { "_WAIMAI_$it" } ?: ""
            isJdOrder(orderSource) -> "_WAIMAI_$orderSourceSn"
            else -> ""
        }
    }

    // Points are negative when exactly one of refund or reversal applies to the ticket.
    private fun calculateCustomerRewardPoint(): BigDecimal {
        val ticketInfo = ticketData?.ticket ?: return BigDecimal.ZERO
        val gainPoint = ticketInfo.ticketGaintPoint ?: BigDecimal.ZERO
        // A refund value of 0 or 2 counts as not refunded. For example, refund 1 with reversed 0
        // gives false == true, which is false, so the points are negated. Refund 1 with reversed 1
        // gives false == false, which is true, so they stay positive.
        val isPositive = (ticketInfo.refund == 0 || ticketInfo.refund == 2) == (ticketInfo.reversed == 0)
        return if (isPositive) gainPoint else gainPoint.negate()
    }

    /**
     * Each item adds its totalOriginalMoney, or else its totalAmount. Only a positive sum is used.
     * Otherwise, for example with no items, a total of 90 and a discount of 10 give 100.
     */
    private fun calculateOriginalAmount(): BigDecimal {
        var originalAmount = BigDecimal.ZERO
        ticketData?.items?.forEach { item ->
            originalAmount = originalAmount.add(
                item.totalOriginalMoney ?: item.totalAmount ?: BigDecimal.ZERO
            )
        }
        if (originalAmount > BigDecimal.ZERO) {
            return originalAmount
        }
        return (ticketData?.ticket?.totalAmount ?: BigDecimal.ZERO)
            .add(ticketData?.ticket?.discountAmountWithRounding ?: BigDecimal.ZERO)
    }

    /**
     * For example, an original amount of 100 with toWholeAmount(total) at 95, a tax of 5 (added
     * only when tax is not included) and a service fee of 2 gives 100 − 95 + 5 + 2 = 12.
     */
    private fun calculateSaveAmount(): BigDecimal {
        var saveAmount = calculateOriginalAmount()
            .subtract(MoneyUtil.toWholeAmount(ticketData?.ticket?.totalAmount ?: BigDecimal.ZERO))
        if (!AppSettings.taxIncluded) {
            saveAmount = saveAmount.add(ticketData?.ticket?.taxFee ?: BigDecimal.ZERO)
        }
        return saveAmount.add(ticketData?.ticket?.serviceFee ?: BigDecimal.ZERO)
    }

    // Builds "protocol://domain[:port]" from the first domain config whose context path matches; default ports are left out.
    private fun getDispatchHost(contextPath: String): String {
        val configs = PosSettings.getDispatchConfigs() ?: return ""
        val matched = configs.firstOrNull { item ->
            val itemContextPath = item?.contextpath
            itemContextPath != null && (
                itemContextPath.contains(contextPath, ignoreCase = true) ||
                    contextPath.contains(itemContextPath, ignoreCase = true)
                )
        } ?: return ""
        val protocol = matched.protocol.takeUnless { it.isNullOrBlank() } ?: "https"
        val domain = matched.domain?.trim()?.trimEnd(*charArrayOf()) ?: return ""
        val port = matched.port
        return if (port > 0 && !(protocol.equals("http", ignoreCase = true) && port == 80) &&
            !(protocol.equals("https", ignoreCase = true) && port == 443)
        ) {
            "$protocol://$domain:$port"
        } else {
            "$protocol://$domain"
        }
    }

    /**
     * Null or empty payment lists give false, because of the comparison with true.
     */
    private fun hasMyrNoPrintQrcodePayMethod(): Boolean {
        return ticketData?.ticketPayments?.any { payment ->
            val payName = payment.payMethodName ?: payment.payMethod
            payName != null && (payName.contains("") || payName.contains(""))
        } == true
    }

    /**
     * This is an exact, case-sensitive comparison against localized string resources and one fixed
     * code. It is used only to pick a barcode format.
     */
    private fun isElemeOrder(orderSource: String?): Boolean {
        return orderSource == ManagerApp.getInstance().getString(R.string.order_source_ele) ||
            orderSource == "ELEME_WAIMAI" ||
            orderSource == ManagerApp.getInstance().getString(R.string.order_source_tfs) ||
            orderSource == ManagerApp.getInstance().getString(R.string.order_source_ele_baopintuan) ||
            orderSource == ManagerApp.getInstance().getString(R.string.order_source_ele_baopintuan_show)
    }

    private fun isJdOrder(orderSource: String?): Boolean {
        return orderSource == ManagerApp.getInstance().getString(R.string.order_source_jingdong) ||
            orderSource == "JDDJ_MIAOSONG"
    }

    /**
     * Looks only at the outer braces after trimming and does not parse the JSON, so malformed JSON
     * still counts and is left for Gson to reject.
     */
    private fun String.isJsonObjectText(): Boolean {
        val text = trim()
        return text.startsWith("{") && text.endsWith("}")
    }

    private fun isMeituanOrder(orderSource: String?): Boolean {
        return orderSource == ManagerApp.getInstance().getString(R.string.order_source_meituan) ||
            orderSource == "MEITUAN_WAIMAI"
    }

    /**
     * Only refund equal to 1 or reversed equal to 1 marks a reject ticket. A refund value of 2
     * prints as a sale.
     */
    private fun isRejectTicket(): Boolean {
        return ticketData?.ticket?.let { ticket ->
            ticket.reversed == 1 || ticket.refund == 1
        } ?: false
    }

    /**
     * Runs a database query during construction. A cashierId of zero or below skips the query, and
     * only the first matching row is used.
     */
    private fun loadCashier(): SdkCashier? {
        val cashierUid = ticketData?.ticket?.cashierId ?: 0L
        if (cashierUid <= 0) {
            return null
        }
        return CashierDao.getInstance().query("uid=?", arrayOf(cashierUid.toString())).firstOrNull()
    }

    /**
     * The same lookup, driven by the data source's openTableCashierUid instead of the ticket.
     */
    private fun loadOpenTableCashier(): SdkCashier? {
        val cashierUid = printDataSource?.openTableCashierUid ?: 0L
        if (cashierUid <= 0) {
            return null
        }
        return CashierDao.getInstance().query("uid=?", arrayOf(cashierUid.toString())).firstOrNull()
    }

    /**
     * Reversed tickets get no usage log. Empty or unparsable JSON also gives null, because the
     * Gson exception is caught, and only the first log entry is used.
     */
    private fun resolveCustomerBalanceUsedLog(): CustomerBalanceUsedLogsBean? {
        val ticket = ticketData?.ticket ?: return null
        if (ticket.reversed == 1) {
            return null
        }
        val raw = ticket.customerBalanceUsedLog
        if (raw.isNullOrEmpty()) {
            return null
        }
        return runCatching {
            JsonUtil.gson()
                .fromJson(raw, CustomerBalanceUsedLogData::class.java)
                ?.customerBalanceUsedLogsBean
                ?.firstOrNull()
        }.getOrNull()
    }

    /**
     * An embedded customer with a positive uId wins. Otherwise the customer text is parsed only
     * when it looks like a JSON object, and plain text or a parse failure gives null.
     */
    private fun resolveTicketCustomer(): ClientPrintCustomer? {
        val customerData = ticketData?.ticket?.sdkCustomer
        if (customerData != null && customerData.uId > 0) {
            return customerData
        }
        val customerJson = ticketData?.ticket?.customer
        if (!customerJson.isNullOrBlank() && customerJson.isJsonObjectText()) {
            return runCatching { JsonUtil.gson().fromJson(customerJson, ClientPrintCustomer::class.java) }.getOrNull()
        }
        return null
    }

    /**
     * Captures the snapshot only once, so repeated calls keep the first values. The recorded
     * action is always PrintAction.Ticket. Zero or blank ids are stored as null.
     */
    override fun beforeSerialize() {
        if (printTaskSourceSnapshot == null) {
            printTaskSourceSnapshot = LanriTroTaskSourceSnapshot(
                printDataSource?.orderUid?.takeIf { it > 0 }?.let { listOf(it) },
                webOrderNo?.takeIf { it.isNotBlank() },
                sn?.takeIf { it.isNotBlank() },
                printDataSource?.tableUid?.takeIf { it > 0 },
                localClientPrinter?.clientPrinter?.uid?.takeIf { it > 0 },
                PrintAction.Ticket.value,
                buildProductDesc(),
                buildProductUids()
            )
        }
    }

    /**
     * The snapshot's list wins. Otherwise a positive order uid becomes a one-element list, and
     * anything else gives null.
     */
    override fun getHangOrderUids(): List<Long>? {
        return printTaskSourceSnapshot?.hangOrderUids ?: printDataSource?.orderUid?.takeIf { it > 0 }?.let { listOf(it) }
    }

    override fun getPrinterUid(): Long? {
        return null
    }

    /**
     * Never returns null, so callers get an empty list when no products were passed.
     */
    override fun getProductPrintList(): List<ProductPrintWrapper> {
        return productList.orEmpty()
    }

    /**
     * Returns empty text without a log. Otherwise it prints the block's BigDecimal result with
     * toString, unformatted.
     */
    private fun buildCustomerBalanceUsedAmount(block: (CustomerBalanceUsedLogsBean) -> BigDecimal): String {
        return customerBalanceUsedLog?.let { block(it).toString() } ?: ""
    }

    /**
     * Returns empty text when the store web host setting is null.
     */
    private fun buildStoreWebHost(): String {
        return PosSettings.getStoreWebHost()?.trim()?.trimEnd(*charArrayOf()) ?: ""
    }

    private fun hasCustomerInfo(): Boolean {
        return ticketCustomer != null
    }

    private fun safeAmount(amount: BigDecimal?): BigDecimal {
        return amount ?: BigDecimal.ZERO
    }
}
