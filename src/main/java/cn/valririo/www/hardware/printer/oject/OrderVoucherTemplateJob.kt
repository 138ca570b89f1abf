/*
 * Fills the pickup voucher template with barcode and QR markup for a voucher code, the mark
 * number, the order amount, the item count and cashier details, then returns it as printer lines.
 * toPrintStrings picks a template by line width and stops with an empty list when no template text
 * or no voucher code is available. Otherwise it substitutes placeholders one after another on a
 * single string before splitting it on newlines.
 */
package cn.valririo.www.hardware.printer.oject

import android.text.TextUtils
import app.common.AppSettings
import app.printer.BasePrinter
import app.printer.PrintLayout
import cn.valririo.www.mo.HangReceipt
import cn.valririo.www.mo.Product
import cn.valririo.www.mo.Ticket
import cn.valririo.www.util.ItemAmountUtil
import cn.valririo.www.util.MoneyUtil
import cn.valririo.www.util.VoucherCodeUtil
import app.display.AppLogger
import java.math.BigDecimal

/**
 * 取单凭证模板打印：填充取单条码/二维码、牌号、订单金额、商品数及收银员信息
 */
class OrderVoucherTemplateJob(
    private val hangReceipt: HangReceipt,
    private val printTicket: Ticket,
    private val printProducts: List<Product>?,
) : AbstractPrinter() {

    private fun cleanText(text: String?): String {
        return ItemAmountUtil.normalizeText(text ?: "") ?: ""
    }

    private fun getProductQuantity2(): BigDecimal {
        // A null product list or a null qty counts as zero; for example, quantities 2, null and
        // 1.5 sum to 3.5.
        var quantity = BigDecimal.ZERO
        printProducts?.forEach { product ->
            quantity = quantity.add(product.qty ?: BigDecimal.ZERO)
        }
        return quantity
    }

    override fun toPrintStrings(printer: BasePrinter): List<String> {
        this.printer = printer
        printUtil = PrintLayout(printer)
        // The template for the current width is tried first and the other width's template is only
        // the fallback: at width 32 it is template32 then template48, and at any other width the
        // reverse.
        val t32 = if (maxLineLen == 32) AppSettings.template32 else AppSettings.template48
        val t48 = if (maxLineLen == 32) AppSettings.template48 else AppSettings.template32
        template = cleanText(t32)
        if (TextUtils.isEmpty(template)) {
            template = cleanText(t48)
        }
        if (TextUtils.isEmpty(template)) {
            AppLogger.logError("OrderVoucherPrinterTemplateJob template is empty, maxLineLen = $maxLineLen")
            return ArrayList()
        }

        val voucherCode = VoucherCodeUtil.buildVoucherCode(hangReceipt.markNO, hangReceipt.sameId)
        if (voucherCode == null) {
            AppLogger.logError("OrderVoucherPrinterTemplateJob voucherCode is null, markNo = ${hangReceipt.markNO}, sameId = ${hangReceipt.sameId}")
            return ArrayList()
        }

        var printContent = template
        printContent = ItemAmountUtil.normalizeTemplate(printContent)
        // Stripping carriage returns lets the later split on \n produce lines without a stray \r
        // from CRLF templates.
        printContent = printContent.replace("\r", "")
        printContent = fillStoreInfo(printContent)
        printContent = printContent.replace("#{取单条形码}", "##BARCODE$voucherCode" + "BARCODE##")
        printContent = printContent.replace("#{取单二维码}", "#QRC{${voucherCode}}")
        printContent = printContent.replace("#{牌号}", hangReceipt.markNO ?: "")
        printContent = printContent.replace("#{订单金额}", MoneyUtil.formatPrintAmount(hangReceipt.amount ?: BigDecimal.ZERO))
        printContent = printContent.replace("#{商品数}", MoneyUtil.formatQuantity(getProductQuantity2()))

        val cashierName = printTicket.sdkTicket?.sdkCashier?.name ?: ""
        val cashierJobNumber = printTicket.sdkTicket?.sdkCashier?.jobNumber ?: ""
        printContent = printContent.replace("#{收银员姓名}", cashierName)
        printContent = printContent.replace("#{收银员}", cashierName)
        printContent = printContent.replace("#{收银员工号}", cashierJobNumber)

        // The appended marker becomes the last split element and is removed below, so every
        // template line, including the last, ends with newlineText; for example, "A\nB" yields A
        // plus newline and B plus newline.
        printContent = "$printContent\nGSKDL"
        val result = ArrayList<String>()
        val split = printContent.split("\n")
        for (line in split) {
            result.add(line + printer.newlineText)
        }
        if (result.isNotEmpty()) {
            result.removeAt(result.size - 1)
        }
        return result
    }

}
