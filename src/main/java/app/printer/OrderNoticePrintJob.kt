/*
 * Formats a reminder that a low-income takeaway order must be accepted by hand on the POS. It
 * prints an emphasized title, the platform and daily sequence, then the instruction text followed
 * by two blank lines.
 */
package app.printer

import cn.valririo.www.hardware.printer.oject.BasePrintJob
import cn.valririo.www.vo.web_order.ProductOrderAndItems

class OrderNoticePrintJob(private val order: ProductOrderAndItems) : BasePrintJob() {

    private fun buildLowIncomeNotice(): List<String> = buildList {
        addAll(printUtil.emphasizeCentered("低收入外卖单手动接单提醒"))
        add(printer.newlineText)
    }

    private fun buildSourceHeader(): List<String> = buildList {
        // Uses the same platform choice as the other order slips: the Eleme flag, then the Meituan
        // flag, otherwise orderSource.
        addAll(printUtil.emphasizeCentered("${if (order.isElemeWaimai) "淘宝闪购" else if (order.isMeituanWaimai) "美团外卖" else order.orderSource}：${order.daySeq}"))
        add(printer.newlineText)
    }

    private fun buildManualAcceptNotice(): List<String> = buildList {
        add("低收入外卖订单，按外卖平台要求需手动接单，请及时到POS-网单，进行手动确认接单")
        add(printer.newlineText)
        add(printer.newlineText)
    }

    override fun toPrintStrings(printer: BasePrinter): List<String> {
        // Set before the builders run, since they all use printer and printUtil.
        this.printer = printer
        printUtil = PrintLayout(printer)
        return buildList {
            addAll(buildLowIncomeNotice())
            addAll(buildSourceHeader())
            addAll(buildManualAcceptNotice())
        }
    }
}
