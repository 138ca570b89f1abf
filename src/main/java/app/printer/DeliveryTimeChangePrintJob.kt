/*
 * Formats the slip that announces a changed delivery time for a pre-ordered takeaway order. It
 * prints a title and platform header, then the new time between solid lines. After that come the
 * order number, the previous time read from a JSON field of orderInfo, and the print time.
 */
package app.printer

import cn.valririo.www.hardware.printer.oject.BasePrintJob
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.JsonFieldUtil
import cn.valririo.www.vo.web_order.ProductOrderAndItems

class DeliveryTimeChangePrintJob(
    private val order: ProductOrderAndItems,
    private val orderInfo: String
) : BasePrintJob() {

    private fun buildDeliveryChangeHeader(): List<String> = buildList {
        addAll(printUtil.emphasizeCentered("外卖预订单送达时间修改"))
        add(printer.newlineText)
        // The platform label is chosen by the Eleme flag first, then the Meituan flag, and falls
        // back to orderSource; daySeq follows it.
        addAll(printUtil.emphasizeCentered("${if (order.isElemeWaimai) "淘宝闪购" else if (order.isMeituanWaimai) "美团外卖" else order.orderSource}：${order.daySeq}"))
        add(printer.newlineText)
    }

    private fun buildDeliveryTimeLines(): List<String> = buildList {
        add(printUtil.solidLine())
        addAll(printUtil.emphasizeCentered("变更后的送达时间：${DateUtil.formatDateTime(order.deliveryTime)}"))
        add(printUtil.solidLine())
    }

    private fun buildOrderInfoLines(): List<String> = buildList {
        add("网单号：${order.orderNo}${printer.newlineText}")
        add("原送达时间：${JsonFieldUtil.getField(orderInfo, "historyEstimateDeliveryTime")}${printer.newlineText}")
        add("打印时间：${DateUtil.now()}${printer.newlineText}${printer.newlineText}")
    }

    override fun toPrintStrings(printer: BasePrinter): List<String> {
        // printer and printUtil are set before any builder runs, because every builder reads them.
        this.printer = printer
        printUtil = PrintLayout(printer)
        return buildList {
            addAll(buildDeliveryChangeHeader())
            addAll(buildDeliveryTimeLines())
            addAll(buildOrderInfoLines())
        }
    }
}
