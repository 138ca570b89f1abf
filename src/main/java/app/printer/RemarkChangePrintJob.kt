/*
 * Formats the slip for an edited takeaway order remark. It prints a title and platform header,
 * then, between solid lines, the new remark emphasized and the old one from the oldMemo field of
 * orderInfo. It ends with the order number, modification time, order time and print time.
 */
package app.printer

import cn.valririo.www.hardware.printer.oject.BasePrintJob
import cn.valririo.www.util.DateUtil
import cn.valririo.www.util.JsonFieldUtil
import cn.valririo.www.vo.web_order.ProductOrderAndItems

class RemarkChangePrintJob(
    private val order: ProductOrderAndItems,
    private val orderInfo: String
) : BasePrintJob() {

    private fun buildRemarkHeader(): List<String> = buildList {
        addAll(printUtil.emphasizeCentered("外卖订单备注修改"))
        add(printer.newlineText)
        addAll(printUtil.emphasizeCentered("${if (order.isElemeWaimai) "淘宝闪购" else if (order.isMeituanWaimai) "美团外卖" else order.orderSource}：${order.daySeq}"))
        add(printer.newlineText)
    }

    private fun buildRemarkLines(): List<String> = buildList {
        add(printUtil.solidLine())
        addAll(printUtil.emphasizeCentered("修改备注：${order.comment}"))
        add(printer.newlineText)
        add("原备注：${JsonFieldUtil.getField(orderInfo, "oldMemo")}${printer.newlineText}")
        add(printUtil.solidLine())
    }

    private fun buildOrderTimeLines(): List<String> = buildList {
        add("网单号：${order.orderNo}${printer.newlineText}")
        // The modification time line appears only when getField returns a value for modifyTime; if
        // the field is missing, the line is dropped rather than printed empty.
        JsonFieldUtil.getField(orderInfo, "modifyTime")?.let { add("修改时间：$it${printer.newlineText}") }
        add("下单时间：${DateUtil.formatDateTime(order.datetime)}${printer.newlineText}")
        add("打印时间：${DateUtil.now()}${printer.newlineText}${printer.newlineText}")
    }

    override fun toPrintStrings(printer: BasePrinter): List<String> {
        // Must run first, because each builder reads printer and printUtil.
        this.printer = printer
        printUtil = PrintLayout(printer)
        return buildList {
            addAll(buildRemarkHeader())
            addAll(buildRemarkLines())
            addAll(buildOrderTimeLines())
        }
    }
}
