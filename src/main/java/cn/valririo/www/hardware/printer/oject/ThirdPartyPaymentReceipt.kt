/*
 * Adds bank payment slip lines to a ticket receipt. This happens only in the listed app builds and
 * only when the ticket has a payment with method code -1186. The stored sale response JSON is
 * parsed and printed by BankReceiptPrinter.
 */
package cn.valririo.www.hardware.printer.oject

import app.common.AppSettings
import app.db.ThirdPartyPaymentDao
import app.printer.BankReceiptPrinter
import app.printer.BasePrinter
import cn.valririo.www.util.JsonUtil
import cn.valririo.www.vo.weebo.SaleResponse

private fun TicketReceiptRenderer.hasThirdPartyPayment(): Boolean =
    ticket.sdkTicketpayments.any {
        it.payMethodCode == -1186
    }

fun TicketReceiptRenderer.appendThirdPartyReceipt(
    printStrings: ArrayList<String>,
    printer: BasePrinter
) {
    if ((AppSettings.appName == "pax" || AppSettings.appName == "elc" || AppSettings.appName == "kybiopos") && hasThirdPartyPayment()) {
        // Records are looked up by ticket sn, and payList[0] expects at least one record.
        val payList = ThirdPartyPaymentDao.instance().query("sn=?", arrayOf(ticket.sdkTicket.sn))
        // Reversed tickets print the response stored in reserve2, all others the one in reserve1.
        val saleResultJson = if (ticket.sdkTicket.reversed == 1) payList[0].reserve2 else payList[0].reserve1
        val gson = JsonUtil.gson()
        val saleResponse = gson.fromJson(saleResultJson, SaleResponse::class.java)
        val bankPrinter = BankReceiptPrinter(saleResponse)
        printStrings.addAll(bankPrinter.toPrintStrings(printer))
    }
}
