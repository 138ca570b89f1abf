/*
 * Fills a distribution-order label template with the order number, store, route, expected arrival
 * date, order-number QR markup, print time and packing progress. It returns the filled text
 * followed by a "finish" entry.
 */
package cn.valririo.www.hardware.printer.oject

import app.printer.BasePrinter
import cn.valririo.www.mo.warehose.ProductRequestOrder
import cn.valririo.www.util.DateUtils2
import java.util.LinkedList

/**
 * 配货单标签打印
 */
class ProductRequestPrintJob(
    private var productRequestOrder: ProductRequestOrder,
    private var packageTotal: Int,
    private var packedCount: Int,
    private var template: String?,
) : AbstractLabelPrinter() {

    override fun toPrintStrings(printer: BasePrinter?): List<String> {
        val stringList = LinkedList<String>()
        // A null template throws here; each contains check tests the unmodified template, and the
        // replacements apply to temp in the order listed.
        var temp = template!!
        if (template!!.contains("#{订单号}")) {
            temp = temp.replace("#{订单号}", productRequestOrder.productRequestOrderNumber)
        }
        if (template!!.contains("#{订货门店}")) {
            temp = temp.replace("#{订货门店}", productRequestOrder.requestOrganizationName)
        }
        if (template!!.contains("#{配送线路}")) {
            temp = temp.replace("#{配送线路}", productRequestOrder.deliveryRouteName)
        }
        if (template!!.contains("#{期望到货日期}")) {
            temp = temp.replace("#{期望到货日期}", productRequestOrder.specifiedArriveTime)
        }
        if (template!!.contains("#{订单号二维码}")) {
            temp = temp.replace("#{订单号二维码}", "#QRC{${productRequestOrder.productRequestOrderNumber}}")
        }
        if (template!!.contains("#{打印时间}")) {
            val nowDateTime = DateUtils2.getNowDateTime()
            temp = temp.replace("#{打印时间}", nowDateTime)
        }
        if (template!!.contains("#{打包数量}")) {
            // Progress is shown as packed over total; for example, 3 of 5 packages prints 3/5.
            temp = temp.replace("#{打包数量}", "$packedCount/${packageTotal}")
        }

        // The filled text passes through stripPlaceholders and becomes the first of the two
        // returned entries.
        stringList.add(stripPlaceholders(temp))

        //结束标签
        stringList.add("finish")
        return stringList
    }
}
