/*
 * Builds the printable fields for an invoice receipt from optional invoice data, ticket data and
 * the target printer, and exposes them through getters tagged with template field names.
 * Properties are computed in declaration order at construction, and the init block then copies the
 * printer and order details into the base class's task properties. beforeSerialize captures the
 * order numbers, device id and print action into a snapshot once. After that, the PrintOrderInfo
 * getters read the snapshot first and fall back to the transient constructor data.
 */
package cn.valririo.www.hostclient.objects.print

import app.print.PrintAction

import cn.valririo.www.hostclient.objects.ClientPrintData
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.vo.LocalClientPrinter

import app.lanritro.PrintOrderInfo

import app.config.ApiConfig

import app.common.RamStatic

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.random.Random

import n4.PrintField
import n4.PrintFieldAliases
import n4.PrintTaskProvider

/**
 * All three constructor values are transient, so a serializer that honors that flag drops them.
 * After a round trip, only the snapshot and the string properties computed at construction still
 * carry the data.
 */
class InvoicePrintReceiptModel(
    @Transient private val invoiceData: ClientPrintData.InvoicePrint? = null,
    @Transient private val ticketData: ClientPrintData.TicketPrint? = null,
    @Transient private val localClientPrinter: LocalClientPrinter? = null,
) : BasePrintReceiptModel(), PrintOrderInfo, PrintTaskProvider {
    @get:PrintFieldAliases(
        PrintField(name = "时间"),
        PrintField(name = "下单时间"),
        PrintField(name = "结账时间")
    )
    val dateTime: String? = invoiceData?.ticketDateTime

    @get:PrintFieldAliases(
        PrintField(name = "实收"),
        PrintField(name = "订单金额"),
    )
    /**
     * A missing amount is formatted as zero rather than left null, so this field always prints a
     * value.
     */
    val takeMoney: String = MoneyUtil.dcm2AmountString(safeAmount(invoiceData?.takeMoney))

    /**
     * Computed once at construction, so the date part and the random digit stay fixed for this
     * receipt.
     */
    @get:PrintField(name = "电子发票")
    val invoiceApiUrl: String = buildInvoiceApiUrl()

    @get:PrintField(name = "牌号")
    val lineUp: String? = invoiceData?.lineUp

    @get:PrintField(name = "开票金额")
    val invoiceAmount: String = MoneyUtil.dcm2AmountString(safeAmount(invoiceData?.invoiceAmount))

    // 根据打印机与票据信息填充打印任务属性
    init {
        propertyDeviceId = localClientPrinter?.clientPrinter?.uid ?: 0L
        propertyDeviceName = localClientPrinter?.clientPrinter?.name
        propertyAddress = localClientPrinter?.ip
        // The snapshot is not set yet at this point, so sn resolves to invoiceData.sn.
        propertyOrderSn = sn
        propertyDescription = "开票小票"
        propertyTableInfo = lineUp
        ticketStatus = "开票小票"
    }

    @PrintFieldAliases(
        PrintField(name = "订单号"),
        PrintField(name = "单据号"),
    )
    fun getSnText(): String? = sn

    @PrintField(name = "网单流水号")
    fun getWebOrderNoText(): String? = webOrderNo

    private var printTaskSourceSnapshot: LanriTroTaskSourceSnapshot? = null

    override fun beforeSerialize() {
        // Only the first call captures values; later calls keep the original snapshot even if the
        // live data has changed since.
        if (printTaskSourceSnapshot == null) {
            printTaskSourceSnapshot = LanriTroTaskSourceSnapshot(
                webOrderNo = webOrderNo?.takeIf { it.isNotBlank() },
                sn = sn?.takeIf { it.isNotBlank() },
                deviceId = localClientPrinter?.clientPrinter?.uid?.takeIf { it > 0 },
                printAction = PrintAction.InvoiceTicket.value,
                productDesc = propertyDescription
            )
        }
    }

    override fun getPrintAction(): PrintAction =
        printTaskSourceSnapshot?.printAction?.let {
            PrintAction.valueFrom(it.toInt())
        } ?: PrintAction.InvoiceTicket

    override val sn: String?
        get() {
            // Blank values were stored as null in the snapshot, so they fall through to the live
            // invoice data.
            printTaskSourceSnapshot?.sn?.let { return it }
            return invoiceData?.sn
        }

    override val productDesc: String?
        get() = printTaskSourceSnapshot?.productDesc ?: propertyDescription

    override val printerUid: Long?
        get() = null

    override val webOrderNo: String?
        get() {
            // As with sn, a blank web order number was stored as null and falls through to the
            // ticket data.
            printTaskSourceSnapshot?.webOrderNo?.let { return it }
            return ticketData?.ticket?.webOrderNO
        }

    /**
     * This class builds its snapshot without a table uid, hang order uids or product uids, so
     * these three getters return whatever the snapshot holds by default.
     */
    override val tableUid: Long?
        get() = printTaskSourceSnapshot?.tableUid

    override val hangOrderUids: List<Long>?
        get() = printTaskSourceSnapshot?.hangOrderUids

    override val productUids: List<Long>?
        get() = printTaskSourceSnapshot?.productUids

    private fun safeAmount(amount: BigDecimal?): BigDecimal = amount ?: BigDecimal.ZERO

    /**
     * 功能：构建发票二维码链接。
     * 参数：无。
     * 返回：完整的发票 URL。
     */
    private fun buildInvoiceApiUrl(): String {
        // A missing account or ticket sn becomes an empty query value instead of the text null.
        val account = RamStatic.valririoAccount?.account ?: ""
        val ticketSn = invoiceData?.sn ?: ""
        // nextInt(0, 10) yields a single digit from 0 to 9. pt is the six-digit ddMMyy date
        // followed by that digit, seven characters in all.
        val randomSuffix = Random.nextInt(0, 10)
        val datePart = SimpleDateFormat("ddMMyy", Locale.getDefault()).format(Date())
        val pt = "$datePart$randomSuffix"
        return ApiConfig.baseUrl + "invoice/Home/MyInvoice?account=$account&ticketSn=$ticketSn&pt=$pt"
    }
}
