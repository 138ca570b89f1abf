/*
 * Formats a cooking reminder for a pre-ordered takeaway order. It prints a title and platform
 * header, then the estimated delivery time between solid lines. It ends with the order number, the
 * suggested cooking start and rider arrival times read from JSON fields of orderInfo, and the
 * print time.
 */
package app.printer

import cn.valririo.www.hardware.printer.oject.BasePrintJob
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.JsonFieldUtil
import cn.valririo.www.vo.web_order.ProductOrderAndItems

class ReservationPrintJob(
    private val order: ProductOrderAndItems,
    private val orderInfo: String
) : BasePrintJob() {

    private fun buildReserveNotice(): List<String> = buildList {
        addAll(printUtil.emphasizeCentered("外卖预订单备餐提醒"))
        add(printer.newlineText)
        addAll(printUtil.emphasizeCentered("${if (order.isElemeWaimai) "淘宝闪购" else if (order.isMeituanWaimai) "美团外卖" else order.orderSource}：${order.daySeq}"))
        add(printer.newlineText)
    }

    private fun buildEstimatedTimeLines(): List<String> = buildList {
        add(printUtil.solidLine())
        addAll(printUtil.emphasizeCentered("预计送达时间：${DateUtil.formatDateTime(order.deliveryTime)}"))
        add(printUtil.solidLine())
    }

    private fun buildCookingTimeLines(): List<String> = buildList {
        add("网单号：${order.orderNo}${printer.newlineText}")
        // Both times are inserted exactly as read from orderInfo, unlike the delivery time, which
        // goes through DateUtil.formatDateTime.
        add("建议备餐时间：${JsonFieldUtil.getField(orderInfo, "startCookingTime")}${printer.newlineText}")
        add("骑手预计到店时间：${JsonFieldUtil.getField(orderInfo, "knightArriveTime")}${printer.newlineText}")
        // The doubled newline leaves a blank line after the slip.
        add("打印时间：${DateUtil.now()}${printer.newlineText}${printer.newlineText}")
    }

    override fun toPrintStrings(printer: BasePrinter): List<String> {
        // Set before the builders run, since they all read printer and printUtil.
        this.printer = printer
        printUtil = PrintLayout(printer)
        return buildList {
            addAll(buildReserveNotice())
            addAll(buildEstimatedTimeLines())
            addAll(buildCookingTimeLines())
        }
    }
}
